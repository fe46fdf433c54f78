/*
 * Session listener that hooks each new and each ending servlet session into the JsonRpcRegistryXML
 * kept in the servlet context under "registry". For each event it picks a bridge and passes it,
 * together with the session, to the registry. The bridge is the session's "JSONRPCBridge"
 * attribute, or the global bridge when that attribute is absent.
 */
package com.ibm.tivoli.unitas.config.startup;

import com.ibm.tivoli.unitas.config.jsonrpc.JsonRpcRegistryXML;
import com.ibm.tivoli.unitasLite.rpc.json.TBSMBridge;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpSession implements HttpSessionListener {
    /** Logger */
    private static final Log LOGGER = LogFactory.getLog(HttpSession.class);

    /** devMode key */
    private static final String debugKey = "devMode";

    public HttpSession() {
        super();
    }

    public void sessionCreated(HttpSessionEvent event) {
        // Any value of the devMode system property, even an empty one, marks the session with a
        // true devMode attribute; without the property the attribute is removed.
        String isDebMode = System.getProperty(debugKey);
        if (isDebMode != null) {
            event.getSession().setAttribute(debugKey, Boolean.valueOf(true));
        } else {
            event.getSession().removeAttribute(debugKey);
        }

        // register the JSONRPCBridge with the registry

        TBSMBridge bridge = findBridge(event.getSession());
        JsonRpcRegistryXML registry = (JsonRpcRegistryXML) event.getSession()
                .getServletContext().getAttribute("registry");

        registry.sessionCreated(bridge, event.getSession());
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        // unregister the JSONRPCBridge
        TBSMBridge bridge = findBridge(event.getSession());
        JsonRpcRegistryXML registry = (JsonRpcRegistryXML) event.getSession()
                .getServletContext().getAttribute("registry");

        registry.sessionDestroyed(bridge, event.getSession());
    }

    /**
     * Falls back to TBSMBridge.getGlobalBridge() when the session is null or holds no bridge.
     */
    private TBSMBridge findBridge(javax.servlet.http.HttpSession session) {
        TBSMBridge json_bridge = null;
        if (session != null) {
            json_bridge = (TBSMBridge) session.getAttribute("JSONRPCBridge");
        }
        if (json_bridge == null) {
            json_bridge = TBSMBridge.getGlobalBridge();
        }

        return json_bridge;
    }
}
