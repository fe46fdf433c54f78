/*
 * Attribute listener that registers a session with the JsonRpcRegistryXML in the servlet context
 * when an attribute named "addedToSession" is added, and unregisters it when that attribute is
 * removed. It acts only if the context init parameter "myInitParam" lists "loadServices" among its
 * comma-separated values. The bridge comes from the session attribute "JSONRPCBridge", or from the
 * global bridge when that attribute is absent.
 */
package com.ibm.tivoli.unitas.config.startup;

import com.ibm.tivoli.unitas.config.jsonrpc.JsonRpcRegistryXML;
import com.ibm.tivoli.unitasLite.rpc.json.TBSMBridge;

import javax.servlet.http.HttpSessionBindingEvent;

public class HttpSessionAttributeListener implements javax.servlet.http.HttpSessionAttributeListener {

    @Override
    public void attributeAdded(HttpSessionBindingEvent event) {
        // The name match ignores case, so "AddedToSession" also triggers registration.
        if (event.getName().equalsIgnoreCase("addedToSession")) {
            String initParam = event.getSession().getServletContext().getInitParameter("myInitParam");
            String[] initValues = splitValues(initParam);
            int len = initValues.length;
            // Each value is compared ignoring case but without trimming; "a,loadServices" matches,
            // while "a, loadServices" does not, because the second value keeps its leading space.
            for (int i = 0; i < len; i++) {
                if (initValues[i].equalsIgnoreCase("loadServices")) {

                    TBSMBridge bridge = findBridge(event.getSession());
                    JsonRpcRegistryXML registry = (JsonRpcRegistryXML) event.getSession()
                            .getServletContext().getAttribute("registry");

                    registry.sessionCreated(bridge, event.getSession());
                    // Stopping at the first match keeps a repeated loadServices value from
                    // registering the session twice.
                    break;
                }
            }
        }
    }

    @Override
    public void attributeRemoved(HttpSessionBindingEvent event) {
        if (event.getName().equalsIgnoreCase("addedToSession")) {
            String initParam = event.getSession().getServletContext().getInitParameter("myInitParam");
            String[] initValues = splitValues(initParam);
            int len = initValues.length;
            for (int i = 0; i < len; i++) {
                if (initValues[i].equalsIgnoreCase("loadServices")) {

                    TBSMBridge bridge = findBridge(event.getSession());
                    JsonRpcRegistryXML registry = (JsonRpcRegistryXML) event.getSession()
                            .getServletContext().getAttribute("registry");

                    registry.sessionDestroyed(bridge, event.getSession());
                    break;
                }
            }

        }
    }

    /**
     * This method does nothing.
     * 
     * @see javax.servlet.http.HttpSessionAttributeListener#attributeReplaced(javax.servlet.http.HttpSessionBindingEvent)
     */
    @Override
    public void attributeReplaced(HttpSessionBindingEvent event) {
        // nothing to do here
    }

    /**
     * An empty result makes the callers' loops run zero times, so nothing is registered or
     * unregistered.
     */
    private String[] splitValues(String s) {
        String[] s1 = new String[0];
        // nothing to split for a missing or empty value
        if (s == null || (s.length() == 0)) {
            return s1;
        }
        s1 = s.split(",");
        return s1;
    }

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
