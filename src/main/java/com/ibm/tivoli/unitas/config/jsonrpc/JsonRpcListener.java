/*
 * Serves as both a servlet-context listener and an HTTP-session listener. At context start it
 * reads the XML and XSD resources named by the jsonrpc.xml.file and jsonrpc.xsd.file init
 * parameters, has RpcParser validate and parse them into a map of registration lists, prints a
 * summary and builds one JsonRpcRegistryXML held in a field. Each new session then gets a bridge
 * object stored under a session attribute, which that shared registry fills. At session end the
 * registry is told first and the attribute is removed afterwards. contextInitialized must run
 * before any session event, because both session handlers dereference the registry field.
 */
package com.ibm.tivoli.unitas.config.jsonrpc;

import com.ibm.tivoli.unitas.config.parser.RpcParser;
import com.ibm.tivoli.unitasLite.rpc.json.TBSMBridge;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the RPC registration config once at context start and gives each HTTP session a
 * TBSMBridge, kept as a session attribute under BRIDGE_ATTRIBUTE.
 */
public class JsonRpcListener implements HttpSessionListener, ServletContextListener {

    private static final Log            LOGGER              = LogFactory.getLog(JsonRpcListener.class);
    private static final String         BRIDGE_ATTRIBUTE    = "JSONRPCBridge";

    /**
     * Set only by contextInitialized and cleared by contextDestroyed. One instance is shared by
     * all sessions of the context, and both session handlers require it to be non-null.
     */
    private JsonRpcRegistryXML                registry            = null;

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JsonRpcListener: contextDestroyed");
        }
        
        registry = null;
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JsonRpcListener: contextInitialized");
        }
        
        ServletContext context = event.getServletContext();
        String xmlFileName = context.getInitParameter("jsonrpc.xml.file");
        // getResourceAsStream returns null when no resource matches the path, which is why the
        // finally block checks each stream before closing it.
        InputStream inXml = context.getResourceAsStream(xmlFileName);
        String xsd = context.getInitParameter("jsonrpc.xsd.file");
        InputStream inXsd = context.getResourceAsStream(xsd);
        try {
        	RpcParser parser = new RpcParser();
        	String xmlContent = getXmlContent(inXml);
        	// The parser validates against the schema before parsing and closes the XSD stream
        	// itself. The map holds the REGISTRAR, CLASS and SERVICE lists keyed by their
        	// Registration names.
        	Map <String, List> parsedObjects = parser.processFile(xmlContent, inXsd);
            printData(parsedObjects);
            registry = new JsonRpcRegistryXML(parsedObjects);
        } catch(Exception e) {
            LOGGER.error(e);
            // Wrapping in an unchecked exception lets the failure leave contextInitialized, whose
            // signature allows no checked exceptions.
            throw new RuntimeException(e);
        } finally {
        	// inXsd has already been closed inside RpcParser; it is closed again here along with
        	// inXml.
        	try {
        		if (inXml != null)
        			inXml.close();
        		if (inXsd != null)
					inXsd.close();
			} catch (IOException e) {
				LOGGER.error(e);
			}
        }
    }
    
    /**
     * Prints the entry count summed over all lists, then each key with its entries' toString
     * values and a blank separator. For example, lists of sizes 2, 3 and 0 print a total of 5.
     */
    private void printData(Map <String,List> m){
    	int totalCount = 0;
    		
    	for( Map.Entry <String, List> e : m.entrySet()){
    		totalCount += e.getValue().size();
    	}
    	
    	System.out.println("No of Registerable things '"+ totalCount +"'.");
    	
    	for( Map.Entry <String, List> e : m.entrySet()){
    		String k = e.getKey();
    		List eEntries = e.getValue();
    		System.out.println(k);
    		for(int i=0; i<eEntries.size(); i++) System.out.println(eEntries.get(i).toString());
    		System.out.println("\n");
    	}
    }
    
    /**
     * Copies the stream into memory one byte at a time until read returns -1, then decodes the
     * bytes with the platform default charset. The caller closes the stream.
     */
    private String getXmlContent(InputStream xmlDoc) throws IOException {
    	// read file
    	BufferedInputStream bis = new BufferedInputStream(xmlDoc);
    	ByteArrayOutputStream buf = new ByteArrayOutputStream();
    	int result = bis.read();
    	while(result != -1) {
    	  buf.write(result);
    	  result = bis.read();
    	}
    	return buf.toString();
	}

	@Override
    public void sessionCreated(HttpSessionEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JsonRpcListener: sessionCreated");
        }
        HttpSession session = event.getSession();
        // Reuses a bridge already stored under the attribute, so at most one is created per
        // session.
        TBSMBridge bridge = (TBSMBridge) session.getAttribute(BRIDGE_ATTRIBUTE);
        if (bridge == null) {
            bridge = new TBSMBridge();
            session.setAttribute(BRIDGE_ATTRIBUTE, bridge);
        }
        // The registry runs every registrar and then registers the configured classes and services
        // on this bridge.
        registry.sessionCreated(bridge, session);
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JsonRpcListener: sessionDestroyed");
        }
        HttpSession session = event.getSession();
        // The bridge is read before the attribute is removed, so registrars still receive it
        // during cleanup.
        TBSMBridge bridge = (TBSMBridge) session.getAttribute(BRIDGE_ATTRIBUTE);
        registry.sessionDestroyed(bridge, session);
        session.removeAttribute(BRIDGE_ATTRIBUTE);
    }
}
