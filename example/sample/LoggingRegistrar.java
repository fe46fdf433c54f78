/*
 * Logs, at info level, the id of each session that the registry reports as created or destroyed;
 * WebAppTest collects these messages through a java.util.logging logger of this class's name and
 * counts them.
 */
package sample;

import com.ibm.tivoli.unitas.config.jsonrpc.JsonRpcRegistrar;
import com.ibm.tivoli.unitasLite.rpc.json.TBSMBridge;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Example registrar: logs each session that starts and ends.
 */
public class LoggingRegistrar implements JsonRpcRegistrar {

    private static final Log LOGGER = LogFactory.getLog(LoggingRegistrar.class);

    public void sessionCreated(TBSMBridge bridge, HttpSession session) {
        LOGGER.info("session created: " + session.getId());
    }

    public void sessionDestroyed(TBSMBridge bridge, HttpSession session) {
        LOGGER.info("session destroyed: " + session.getId());
    }
}
