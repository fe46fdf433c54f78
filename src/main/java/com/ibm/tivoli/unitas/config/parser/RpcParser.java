/*
 * Validates an XML registration document against a supplied XSD, then walks it with SAX to collect
 * what to register. The results go into a map of three lists keyed by the REGISTRAR, CLASS and
 * SERVICE names of Registration. Registrar elements contribute their classname string, class
 * elements a ClassToRegister, and service elements a ServiceToRegister whose nested method and
 * parameter elements are attached through the current-object fields. Those fields make the handler
 * stateful: start events create the current object and end events add it to its parent or list, so
 * one instance handles one document at a time. processFile returns the live map, which keeps
 * growing across calls.
 */
package com.ibm.tivoli.unitas.config.parser;

import com.ibm.tivoli.unitas.config.parser.helper.ClassToRegister;
import com.ibm.tivoli.unitas.config.parser.helper.Registration;
import com.ibm.tivoli.unitas.config.parser.helper.ServiceMethodParameter;
import com.ibm.tivoli.unitas.config.parser.helper.ServiceMethodToCache;
import com.ibm.tivoli.unitas.config.parser.helper.ServiceToRegister;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RpcParser extends DefaultHandler {
	// instance variables
	    Map<String, List> myRegisters = new HashMap<String, List>(); 
		
	// local processing variables
	private String tempVal;
    /**
     * Current-element holders. Each is set at an element's start and read at its end or by nested
     * child elements.
     */
    private ClassToRegister currentClassToReg;
    private ServiceToRegister currentServiceToReg;
    private ServiceMethodToCache currentServiceMethod;
  
    /**
     * Creating all three lists up front means handlers and callers get a list back for each kind,
     * even when the document contains none of it.
     */
    public RpcParser() {
    	myRegisters.put(Registration.REGISTRAR.toString(), new ArrayList());
    	myRegisters.put(Registration.CLASS.toString(), new ArrayList());
    	myRegisters.put(Registration.SERVICE.toString(), new ArrayList());
	}
    	
    public Map <String, List> getMyRegisters(){
    	return myRegisters;
    }
    
    public Map <String, List> processFile(String xmlFileContent, InputStream xmlXsd) 
    		throws SAXException, IOException, ParserConfigurationException {
        parseValidateDocument(xmlFileContent, xmlXsd);
        return getMyRegisters();
    }
    
    /**
     * Reads the whole file into a string first, then takes the same validate-then-parse path as
     * the string variant.
     */
    public Map <String, List> processFile(File xmlDoc, InputStream xmlXsd) 
    		throws SAXException, IOException, ParserConfigurationException {
    	parseValidateDocument(getXmlContent(xmlDoc), xmlXsd);
    	return getMyRegisters();
    }

    private void parseValidateDocument(String xmlDocContent, InputStream xmlXsd) 
    		            throws SAXException, IOException, ParserConfigurationException{
        // Create a SAXParserFactory    
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {
        	// Do not resolve external entities in the parsed document
        	spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	        // The schema is compiled from the caller's stream. The finally block closes that
	        // stream whatever the outcome, so callers cannot reuse it.
	        Schema schema = factory.newSchema(new StreamSource(xmlXsd));
	        Validator validator = schema.newValidator();
	        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	        // The content is held as a string so it can be streamed twice: once to the schema
	        // validator here and once to the SAX parser below. Both conversions to bytes use the
	        // platform default charset.
	        validator.validate(new StreamSource(new ByteArrayInputStream(xmlDocContent.getBytes())));
            // Use the default (non-validating) parser
            SAXParser sp = spf.newSAXParser();
            // Finally, tell the parser to parse the input and notify the handler            
            sp.parse(new ByteArrayInputStream(xmlDocContent.getBytes()), this);

        } catch (SAXException se) {
        	se.printStackTrace();
            // Each checked exception is printed and rethrown unchanged, so callers still see its
            // original type.
            throw se;
        } catch (IOException ie) {
            ie.printStackTrace();
            throw ie;
        } catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (xmlXsd != null)
					xmlXsd.close();
			} catch (IOException e) {
				e.printStackTrace();				
			}
		}
    }
  
    //Event Handlers  
    @Override
	public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
        //reset  
        tempVal = "";
    	// Tags are matched case-insensitively against the enum constants' toString values, using
    	// the qualified name. Any other tag is ignored.
    	if(tag.equalsIgnoreCase(Registration.REGISTRAR.toString())){
    		handleRegistrarStart( attributes);
    	}
    	else if(tag.equalsIgnoreCase(Registration.CLASS.toString())){
    		handleClassToRegisterStart(attributes);
    	}
    	else if(tag.equalsIgnoreCase(Registration.SERVICE.toString())){
    		handleServiceToRegisterStart(attributes);
    	}
    	else if(tag.equalsIgnoreCase(Registration.SERVICEMETHOD.toString())){
    		handleServiceMethodStart(attributes);
    	}
    	else if(tag.equalsIgnoreCase(Registration.SERVICEMETHODPARAM.toString())){
    		handleServiceMethodParameterStart(attributes);
    	}
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    			// Each call overwrites rather than appends, so only the last text chunk before the
    			// next event is kept.
    			tempVal = new String(ch, start, length);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	// Registrar and parameter elements need no end handling, because their start handlers have
    	// already stored them.
    	if (qName.equalsIgnoreCase(Registration.CLASS.toString())) {
    		handleClassToRegisterEnd();
        } else if (qName.equalsIgnoreCase(Registration.SERVICE.toString())) {
        	handleServiceToRegisterEnd();
        } else if (qName.equalsIgnoreCase(Registration.SERVICEMETHOD.toString())) {
        	handleServiceMethodEnd();
        }
    }
    
    private void handleRegistrarStart( Attributes attributes){
    	List registers = myRegisters.get(Registration.REGISTRAR.toString());
    	// Stores only the classname attribute string. If the attribute is absent, getValue returns
    	// null and null is added.
    	registers.add(attributes.getValue("classname"));
    }

    private void handleServiceMethodStart( Attributes attributes){
    	// obj creation and information retrieval    	
		currentServiceMethod = new ServiceMethodToCache();
    	currentServiceMethod.setName(attributes.getValue("name"));
    	currentServiceMethod.setCacheType(attributes.getValue("cacheType"));
    }

    private void handleServiceMethodEnd(){
    	// Depends on the enclosing service element having started, since the method is attached to
    	// the current service.
    	List<ServiceMethodToCache> methods = currentServiceToReg.getServiceMethods();
    	methods.add(currentServiceMethod);
    }
    
    private void handleServiceToRegisterStart(Attributes attributes) {
    	currentServiceToReg = new ServiceToRegister();
    	currentServiceToReg.setAlias(attributes.getValue("alias"));
    	currentServiceToReg.setServiceImplName(attributes.getValue("serviceimplname"));    	
    }

    private void handleServiceToRegisterEnd() {
    	// A service joins the SERVICE list only at its end tag, after all its nested methods have
    	// been attached.
    	List servicesToRegister = myRegisters.get(Registration.SERVICE.toString());
    	servicesToRegister.add(currentServiceToReg); 
	}

    private void handleClassToRegisterStart(Attributes attributes) {
    	currentClassToReg = new ClassToRegister();
    	currentClassToReg.setAlias(attributes.getValue("alias"));
    	currentClassToReg.setClassname(attributes.getValue("classname"));    	
    }
        
    private void handleClassToRegisterEnd() {
    	List classesToRegister = myRegisters.get(Registration.CLASS.toString());
    	classesToRegister.add(currentClassToReg);     	
    }
    
    
    private void handleServiceMethodParameterStart(Attributes attributes) {
    	ServiceMethodParameter serviceMethodParameter = new ServiceMethodParameter();
    	String name = attributes.getValue("name");
    	String dataType = attributes.getValue("dataType");
    	serviceMethodParameter.setName(name);
    	serviceMethodParameter.setDataType(dataType);
    	// Parameter indexes are 1-based by position within the current method. The first parameter
    	// gets 1 (size 0 plus 1), and the third gets 3.
    	serviceMethodParameter.setIndex( currentServiceMethod.getParameters().size() + 1);
    	currentServiceMethod.addParameter(serviceMethodParameter);
    }

	private String getXmlContent(File xmlDoc){
    	// The buffer is sized to the file's length, cast to int, and filled by one read call. If
    	// opening or reading throws, the exception is printed and the buffer is still decoded and
    	// returned.
    	byte[] buffer = new byte[(int) xmlDoc.length()];
        BufferedInputStream f;
		try {
			f = new BufferedInputStream(new FileInputStream(xmlDoc));
			f.read(buffer);
			f.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return new String(buffer);
    }
}
