/*
 * Holds the parsed registration map and applies it to a session's bridge. On session creation it
 * instantiates every listed registrar class by name and calls each one. It then registers each
 * configured class under its alias, and each service instance, built through its no-argument
 * constructor, under its alias. On session destruction it notifies the registrars held in the same
 * array. That array exists once per registry, sized once from the REGISTRAR list, and is refilled
 * by every sessionCreated call.
 */
package com.ibm.tivoli.unitas.config.jsonrpc;

import com.ibm.tivoli.unitas.config.parser.helper.ClassToRegister;
import com.ibm.tivoli.unitas.config.parser.helper.Registration;
import com.ibm.tivoli.unitas.config.parser.helper.ServiceToRegister;
import com.ibm.tivoli.unitasLite.rpc.json.TBSMBridge;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonRpcRegistryXML {

    private static final Log            LOGGER              = LogFactory.getLog(JsonRpcRegistryXML.class);

    private final JsonRpcRegistrar[] registrars;
    private Map<String, List> registeringObjects;
    
    public JsonRpcRegistryXML(Map <String, List> registeringObjects) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JsonRpcRegistry: init");
        }
        this.registeringObjects = registeringObjects;
        // Expects a REGISTRAR entry in the map, which RpcParser's constructor puts in place. An
        // empty list gives a zero-length array, so the loops then call no registrars.
        int size = registeringObjects.get(Registration.REGISTRAR.toString()).size();
        registrars = new JsonRpcRegistrar[size];
    }

    public void sessionCreated(TBSMBridge bridge, HttpSession session) {
    	List registrarsToRegister = registeringObjects.get(Registration.REGISTRAR.toString());
    	int h=0;
		try {
			for(Object o : registrarsToRegister){
				// Class.forName plus newInstance needs an accessible no-argument constructor. Any
				// failure, including a class that does not implement JsonRpcRegistrar, is rethrown
				// unchecked.
				Class clazz = Class.forName(o.toString());
	        	registrars[h++]=((JsonRpcRegistrar) clazz.newInstance()) ;
	        }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    	
        // Registrars run before any class or service is registered on the bridge.
        for (JsonRpcRegistrar registrar : registrars) {
            registrar.sessionCreated(bridge, session);
        }

    	try {
    		List classesToRegister = registeringObjects.get(Registration.CLASS.toString());
        	int size = classesToRegister.size();
        	for ( int i = 0; i < size; i++ ) {
        		ClassToRegister reg = (ClassToRegister)classesToRegister.get(i);
        		bridge.registerClass(reg.getAlias(), Class.forName(reg.getClassname()));
        	}
        	
        	List servicesToRegister = registeringObjects.get(Registration.SERVICE.toString());
        	int size1 = servicesToRegister.size();
        	for ( int i = 0; i < size1; i++ ) {
        		ServiceToRegister reg = (ServiceToRegister)servicesToRegister.get(i);        		
        		bridge.registerObject(reg.getAlias(), Class.forName(reg.getServiceImplName()).newInstance());
        	}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures other than a missing class, such as instantiation errors or a list element
			// of the wrong helper type, are rethrown as an Error.
			throw new java.lang.Error(e);
		}
    }

    public void sessionDestroyed(TBSMBridge bridge, HttpSession session) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("JsonRpcRegistry: sessionDestroyed");
        }
        // Calls the registrar instances currently held in the shared array.
        for (JsonRpcRegistrar registrar : registrars) {
            registrar.sessionDestroyed(bridge, session);
        }
    }
}
