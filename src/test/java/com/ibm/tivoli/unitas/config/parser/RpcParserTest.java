/*
 * Checks RpcParser.processFile against the real jsonrpc.xsd. Each test writes a registry file into
 * a temporary folder, then reads back either the map of parsed entries or the schema failure.
 */
package com.ibm.tivoli.unitas.config.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.tivoli.unitas.config.parser.helper.ClassToRegister;
import com.ibm.tivoli.unitas.config.parser.helper.ServiceMethodToCache;
import com.ibm.tivoli.unitas.config.parser.helper.ServiceToRegister;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class RpcParserTest {

    private static final String XSD = "src/main/webapp/WEB-INF/jsonrpc.xsd";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Wraps the given elements in a JsonRpcRegistry root and answers the parser's map from element
     * name to the list of parsed entries.
     */
    private Map<String, List> parse(String body) throws Exception {
        File xml = folder.newFile();
        Files.write(xml.toPath(), ("<JsonRpcRegistry>" + body + "</JsonRpcRegistry>")
                .getBytes(StandardCharsets.UTF_8));
        // The schema path is relative, so the tests must run from the project root.
        return new RpcParser().processFile(xml, new FileInputStream(XSD));
    }

    @Test
    public void parsesRegistrarsClassesAndServices() throws Exception {
        // One entry of each kind, with a cached method of two parameters.
        Map<String, List> parsed = parse("<Registrar classname=\"a.Reg\"/>"
                + "<ClassToRegister alias=\"Result\" classname=\"a.Result\"/>"
                + "<ServiceToRegister alias=\"items\" serviceimplname=\"a.Items\">"
                + "<ServiceMethodToCache name=\"list\" cacheType=\"session\">"
                + "<ServiceMethodParameter name=\"offset\" dataType=\"int\"/>"
                + "<ServiceMethodParameter name=\"pattern\" dataType=\"String\"/>"
                + "</ServiceMethodToCache></ServiceToRegister>");

        // Registrar entries come back as bare class names rather than helper objects.
        assertEquals("[a.Reg]", parsed.get("Registrar").toString());
        ClassToRegister clazz = (ClassToRegister) parsed.get("ClassToRegister").get(0);
        assertEquals("Result", clazz.getAlias());
        assertEquals("a.Result", clazz.getClassname());
        ServiceToRegister service = (ServiceToRegister) parsed.get("ServiceToRegister").get(0);
        assertEquals("items", service.getAlias());
        assertEquals("a.Items", service.getServiceImplName());
        ServiceMethodToCache method = service.getServiceMethods().get(0);
        // Parameters are numbered from 1 in the order they appear in the file.
        assertEquals("ServiceMethodToCache: list(1 : offset : int, 2 : pattern : String)"
                + " cacheType : session", method.toString());
    }

    @Test
    public void rejectsAFileThatBreaksTheSchema() throws Exception {
        try {
            // Omitting classname breaks the schema, so parsing must end in SAXException; any other
            // exception fails the test.
            parse("<ClassToRegister alias=\"Result\"/>");
            fail("a ClassToRegister without classname must not validate");
        } catch (SAXException expected) {
        }
    }
}
