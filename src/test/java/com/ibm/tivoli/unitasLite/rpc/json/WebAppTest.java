/*
 * Starts the application once for the whole class on a free port and drives it over HTTP. send
 * makes each request and extracts the session cookie, and openSession turns that cookie into the
 * live session. The tests then check session attributes, the bridge's services, the service
 * answers and the LoggingRegistrar messages collected in LOGGED. LOGGED is shared and never
 * cleared, so each test counts only the messages that carry its own session id. Two tests build
 * small servers of their own, one for a broken registration file and one for JsonRpcListener
 * alone.
 */
package com.ibm.tivoli.unitasLite.rpc.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.unitas.config.jsonrpc.JsonRpcListener;
import com.ibm.tivoli.unitas.config.jsonrpc.JsonRpcRegistryXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

import sample.ItemService;

/**
 * Runs the web application of src/main/webapp in embedded Jetty, as `mvn jetty:run` does.
 */
public class WebAppTest {

    /**
     * Four maps with a name each, which the service tests filter and page by name.
     */
    private static final String ITEMS = "[{\"name\":\"beta\"},{\"name\":\"Alpha\"},"
            + "{\"name\":\"gamma\"},{\"name\":\"alpine\"}]";

    /** What the example registrar logs. */
    private static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<String>());
    /**
     * This strong reference keeps the logger, and the handler added to it, from being collected;
     * its name is the class name that LoggingRegistrar logs under.
     */
    private static final Logger REGISTRAR_LOG = Logger.getLogger("sample.LoggingRegistrar");

    private static Server server;
    private static WebAppContext webapp;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Only the message text is kept, so the tests compare exact strings.
        REGISTRAR_LOG.addHandler(new Handler() {
            public void publish(LogRecord record) {
                LOGGED.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        // Set before start and cleared in stop; the session test expects a devMode attribute of
        // TRUE.
        System.setProperty("devMode", "");
        // Port 0 lets the system choose a free port; send reads the one actually bound.
        server = new Server(0);
        Configuration.ClassList.setServerDefault(server).addBefore(
                JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
        webapp = new WebAppContext("src/main/webapp", "/");
        // Limits the container jars scanned to the apache-jsp jar, which carries the JSP support
        // that index.jsp needs.
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(webapp);
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        System.clearProperty("devMode");
        server.stop();
    }

    /** Sends a request; answers the status, the body and the session id. */
    private static String[] send(Server to, String method, String path, String body) throws Exception {
        int port = ((NetworkConnector) to.getConnectors()[0]).getLocalPort();
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + path)
                .openConnection();
        http.setRequestMethod(method);
        if (body != null) {
            http.setDoOutput(true);
            OutputStream out = http.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = http.getResponseCode();
        // HttpURLConnection throws on getInputStream for error codes, so their body is read from
        // the error stream.
        InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            read.write(b);
        }
        String cookie = http.getHeaderField("Set-Cookie");
        // The cookie value is cut at the first semicolon or dot, dropping the node suffix that
        // Jetty appends: JSESSIONID=abc.node0; Path=/ gives abc, the id the session handler looks
        // up. Without a cookie the third element is null.
        return new String[] { String.valueOf(status), read.toString("UTF-8"),
                cookie == null ? null : cookie.replaceAll(".*JSESSIONID=([^;.]*).*", "$1") };
    }

    /** Opens index.jsp, as a user does first, and answers the new session. */
    private static HttpSession openSession() throws Exception {
        // Requesting / makes index.jsp create the session, and its id then finds the live
        // HttpSession object.
        return webapp.getSessionHandler().getSession(send(server, "GET", "/", null)[2]);
    }

    private static int logged(String message) {
        return Collections.frequency(LOGGED, message);
    }

    @Test
    public void startStoresTheValidatedRegistry() {
        assertTrue(webapp.getServletContext().getAttribute("registry") instanceof JsonRpcRegistryXML);
    }

    @Test
    public void sessionRunsTheRegistrarsAndRegistersTheServices() throws Exception {
        HttpSession session = openSession();
        String id = session.getId();

        // once by the session listener, once for the addedToSession mark that index.jsp sets
        assertEquals(2, logged("session created: " + id));
        assertEquals(Boolean.TRUE, session.getAttribute("devMode"));
        assertTrue(TBSMBridge.getGlobalBridge().getObjectMap().get("items") instanceof ItemService);

        session.invalidate();
        // Invalidation logs the end twice, matching the two starts.
        assertEquals(2, logged("session destroyed: " + id));
    }

    @Test
    public void markedSessionAppliesTheRegistryOnlyWhenLoadServicesIsListed() throws Exception {
        HttpSession session = openSession();
        String id = session.getId();
        try {
            // With any value other than loadServices, resetting the mark must neither end nor
            // start the session again in the registrars.
            webapp.setInitParameter("myInitParam", "other");
            session.removeAttribute("addedToSession");
            session.setAttribute("addedToSession", Boolean.TRUE);
            assertEquals(0, logged("session destroyed: " + id));
            assertEquals(2, logged("session created: " + id));
        } finally {
            // Restored in finally, because the shared app must keep loadServices for the other
            // tests.
            webapp.setInitParameter("myInitParam", "loadServices");
        }
        session.removeAttribute("addedToSession");
        // With loadServices listed, removing the mark runs the end once, and setting it again runs
        // the start a third time.
        assertEquals(1, logged("session destroyed: " + id));
        session.setAttribute("addedToSession", Boolean.TRUE);
        assertEquals(3, logged("session created: " + id));
    }

    @Test
    public void getAnswersTheServiceDescription() throws Exception {
        openSession();
        JSONObject smd = JSONObject.parse(send(server, "GET", "/JSON-RPC", null)[1]);

        assertEquals("/JSON-RPC", smd.get("target"));
        assertEquals("{\"items.list\":{}}", smd.get("services").toString());
    }

    @Test
    public void postCallsTheServiceInBothForms() throws Exception {
        openSession();
        // Positional params follow list: items, attribute, pattern, offset, page size. al* keeps
        // Alpha and alpine for a total of 2, and page size 1 returns Alpha.
        String[] positional = send(server, "POST", "/JSON-RPC",
                "{\"method\":\"items.list\",\"params\":[" + ITEMS + ",\"name\",\"al*\",0,1]}");
        assertEquals("{\"total\":2,\"items\":[{\"name\":\"Alpha\"}]}", positional[1]);

        // A single object with javaClass UnitasFormalFilter carries the same arguments in
        // methodParams. *A keeps the names ending in a (Alpha, beta and gamma) for a total of 3,
        // and offset 1 with page size 0 leaves beta and gamma.
        String[] filterForm = send(server, "POST", "/JSON-RPC", "{\"method\":\"items.list\",\"params\":"
                + "[{\"javaClass\":\"com.ibm.tivoli.unitas.filter.UnitasFormalFilter\",\"methodParams\":["
                + ITEMS + ",\"name\",\"*A\",1,0]}]}");
        assertEquals("{\"total\":3,\"items\":[{\"name\":\"beta\"},{\"name\":\"gamma\"}]}", filterForm[1]);

        String[] unknown = send(server, "POST", "/JSON-RPC", "{\"method\":\"nothing.list\",\"params\":[]}");
        // Errors still come back with status 200 and an error string in the body.
        assertEquals("200", unknown[0]);
        assertTrue(unknown[1], JSONObject.parse(unknown[1]).get("error") instanceof String);
        unknown = send(server, "POST", "/JSON-RPC", "{\"method\":\"items.nothing\",\"params\":[]}");
        assertEquals("{\"error\":\"no such method: items.nothing\"}", unknown[1]);
    }

    @Test
    public void startFailsWhenTheRegistrationFileBreaksTheSchema() throws Exception {
        // A Registrar without classname fails the real schema, which is copied next to the file.
        File webInf = folder.newFolder("WEB-INF");
        Files.copy(Paths.get("src/main/webapp/WEB-INF/jsonrpc.xsd"), webInf.toPath().resolve("jsonrpc.xsd"));
        Files.write(webInf.toPath().resolve("jsonrpc.xml"),
                "<JsonRpcRegistry><Registrar/></JsonRpcRegistry>".getBytes(StandardCharsets.UTF_8));
        Server broken = new Server(0);
        ServletContextHandler context = new ServletContextHandler(broken, "/");
        context.setResourceBase(folder.getRoot().getPath());
        ServletHolder servlet = context.addServlet(TBSMLinkServlet.class, "/JSON-RPC");
        servlet.setInitParameter("jsonrpc.xml.file", "/WEB-INF/jsonrpc.xml");
        servlet.setInitParameter("jsonrpc.xsd.file", "/WEB-INF/jsonrpc.xsd");
        // A positive init order makes the servlet start with the server, so the parse failure
        // surfaces from start.
        servlet.setInitOrder(1);
        try {
            broken.start();
            fail("the start must fail");
        } catch (Exception e) {
            Throwable cause = e;
            // The failure may arrive wrapped, so the cause chain is searched for the SAXException.
            while (cause != null && !(cause instanceof SAXException)) {
                cause = cause.getCause();
            }
            assertTrue(String.valueOf(cause), cause instanceof SAXException);
        } finally {
            broken.stop();
        }
    }

    @Test
    public void jsonRpcListenerGivesEachSessionItsOwnBridge() throws Exception {
        Server alone = new Server(0);
        // Sessions are enabled and the file locations are given as context parameters, since only
        // the listener is deployed.
        ServletContextHandler context = new ServletContextHandler(alone, "/", ServletContextHandler.SESSIONS);
        context.setResourceBase("src/main/webapp");
        context.setInitParameter("jsonrpc.xml.file", "/WEB-INF/jsonrpc.xml");
        context.setInitParameter("jsonrpc.xsd.file", "/WEB-INF/jsonrpc.xsd");
        context.addEventListener(new JsonRpcListener());
        // A servlet that only creates a session is enough to make the listener run.
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) {
                request.getSession(true);
            }
        }), "/");
        alone.start();
        try {
            HttpSession session = context.getSessionHandler().getSession(send(alone, "GET", "/", null)[2]);
            TBSMBridge bridge = (TBSMBridge) session.getAttribute("JSONRPCBridge");

            // Each session gets a bridge of its own under JSONRPCBridge, yet with the same
            // registered services.
            assertNotSame(TBSMBridge.getGlobalBridge(), bridge);
            assertTrue(bridge.getObjectMap().get("items") instanceof ItemService);
            String id = session.getId();
            session.invalidate();
            // Without the mark that index.jsp sets, the end is logged once.
            assertEquals(1, logged("session destroyed: " + id));
        } finally {
            alone.stop();
        }
    }
}
