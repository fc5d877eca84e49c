/*
 * Exercises CGIApplet through a stub that supplies its server and key parameters, then fires its
 * listeners directly with hand-built ActionEvents rather than through a shown window. An embedded
 * HttpServer on a free local port records each raw query in a shared list. The tests can then
 * check both what the applet sent and what it displayed. A server is started before and stopped
 * after every test. The last test calls CGIClient directly to check how it rebuilds response
 * lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives CGIApplet as its host does, against an HTTP server on 127.0.0.1 that replies "got",
 * the query it received, then "bye", with "\r\n" endings; with no query the body is empty.
 */
public class CGIAppletTest
{
    private HttpServer server;
    private String url;
    private final List<String> queries = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            queries.add(query);
            byte[] body = (query == null ? "" : "got " + query + "\r\nbye\r\n").getBytes("UTF-8");
            // For HttpServer, a length of -1 means no body is sent, while 0 would mean chunked
            // encoding, so the empty reply must use -1.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The handler is registered at "/", so it matches this path and any query appended to it.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/reply";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // An applet whose host hands it these parameters, initialised; init's failure is returned.
    private RuntimeException init(CGIApplet applet, String server, String key) {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("server", server);
        parameters.put("key", key);
        // Only getParameter carries data, and an absent map entry yields null, which is how a test
        // makes a parameter missing.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return parameters.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // Catching the failure instead of letting it propagate lets a test check both its message
        // and whatever layout init built before throwing.
        try {
            applet.init();
            return null;
        }
        catch (RuntimeException e) {
            return e;
        }
    }

    /**
     * Searches depth-first through nested containers, since buttons may sit inside panels, and
     * returns the first match or null.
     */
    private static Button button(Container container, String label) {
        for (Component c : container.getComponents()) {
            if (c instanceof Button && ((Button) c).getLabel().equals(label))
                return (Button) c;
            if (c instanceof Container) {
                Button b = button((Container) c, label);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /**
     * Calls each listener synchronously with an empty command, bypassing the AWT event queue, so
     * the reply is already set when this returns.
     */
    private static void press(Component source, ActionListener[] listeners) {
        for (ActionListener l : listeners)
            l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
    }

    private static void pressButton(CGIApplet applet, String label) {
        Button b = button(applet, label);
        // Throws NullPointerException if no button has the label.
        press(b, b.getActionListeners());
    }

    @Test
    public void initShowsHeaderFieldsAndButtons() {
        CGIApplet applet = new CGIApplet();
        assertEquals(null, init(applet, url, "msg"));
        // Two header labels, the panels holding the send and reply fields, and a fifth child that
        // is checked only through the button lookup below.
        assertEquals(5, applet.getComponentCount());
        assertEquals("Send a message to:", ((Label) applet.getComponent(0)).getText());
        assertEquals(url, ((Label) applet.getComponent(1)).getText());
        assertTrue(applet.getComponent(2) == applet.getSendLine().getParent());
        assertTrue(applet.getComponent(3) == applet.getReplyLine().getParent());
        assertTrue(button(applet, "Send") != null && button(applet, "Clear") != null);
    }

    @Test
    public void enterAndSendButtonSendTheLineAndShowTheReply() {
        CGIApplet applet = new CGIApplet();
        init(applet, url, "msg");
        applet.getSendLine().setText("a b&c");
        press(applet.getSendLine(), applet.getSendLine().getActionListeners());
        // "a b&c" is form-encoded to "a+b%26c" after "msg=", and the server's two reply lines are
        // joined with each line end shown as a space.
        assertEquals("got msg=a+b%26c bye ", applet.getReplyLine().getText());

        applet.getSendLine().setText("hi");
        pressButton(applet, "Send");
        assertEquals("got msg=hi bye ", applet.getReplyLine().getText());
        // The recorded queries show that Enter in the field and the Send button each sent exactly
        // one request, in order.
        assertEquals(List.of("msg=a+b%26c", "msg=hi"), queries);
    }

    @Test
    public void clearEmptiesBothFields() {
        CGIApplet applet = new CGIApplet();
        init(applet, url, "msg");
        applet.getSendLine().setText("hi");
        applet.getReplyLine().setText("there");
        pressButton(applet, "Clear");
        assertEquals("", applet.getSendLine().getText());
        assertEquals("", applet.getReplyLine().getText());
    }

    @Test
    public void initRefusesMissingParameters() {
        CGIApplet applet = new CGIApplet();
        assertEquals("Parameter: server is missing.", init(applet, null, "msg").getMessage());
        // A missing server fails before the two header labels are added, leaving only three
        // children with the send field's panel first.
        assertEquals(3, applet.getComponentCount());
        assertTrue(applet.getComponent(0) == applet.getSendLine().getParent());

        applet = new CGIApplet();
        assertEquals("Parameter: key is missing.", init(applet, url, null).getMessage());
        // A missing key fails only after all five children are in place.
        assertEquals(5, applet.getComponentCount());
    }

    @Test
    public void sendFailuresShowInTheReplyField() throws Exception {
        CGIApplet applet = new CGIApplet();
        // The init failure is ignored here, and Send still runs, showing the exception's toString
        // in the reply field.
        init(applet, url, null);
        pressButton(applet, "Send");
        assertEquals("java.lang.RuntimeException: Missing `key' parameter.",
                     applet.getReplyLine().getText());

        applet = new CGIApplet();
        init(applet, null, "msg");
        pressButton(applet, "Send");
        assertEquals("java.lang.RuntimeException: Missing `server' parameter.",
                     applet.getReplyLine().getText());
        // Neither parameter failure reached the server.
        assertTrue(queries.isEmpty());

        // Binding and then closing a socket gives a port with no listener, so the connection is
        // expected to be refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        applet = new CGIApplet();
        init(applet, "http://127.0.0.1:" + closed.getLocalPort() + "/", "msg");
        pressButton(applet, "Send");
        assertTrue(applet.getReplyLine().getText(),
                   applet.getReplyLine().getText().startsWith("java.net.ConnectException"));
    }

    @Test
    public void clientReturnsBodyLinesEndedByNewline() throws Exception {
        // The server's "\r\n" endings come back as "\n", and an empty body gives an empty string.
        assertEquals("got x\nbye\n", new CGIClient(url + "?x").getResponse());
        assertEquals("", new CGIClient(url).getResponse());
    }
}
