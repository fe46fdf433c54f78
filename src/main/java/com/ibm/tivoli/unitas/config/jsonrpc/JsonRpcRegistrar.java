/*
 * Defines per-session callbacks, created by class name from the config, that run when a session
 * starts or ends.
 */
package com.ibm.tivoli.unitas.config.jsonrpc;

import com.ibm.tivoli.unitasLite.rpc.json.TBSMBridge;

import javax.servlet.http.HttpSession;

public interface JsonRpcRegistrar {

    void sessionCreated(TBSMBridge bridge, HttpSession session);

    void sessionDestroyed(TBSMBridge bridge, HttpSession session);
}
