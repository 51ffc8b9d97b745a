/*
 * Hosts the real LaJout applet for tests. A separate Java process serves the applet's pages and
 * files on a free local port from a temporary state folder. An AppletStub and an AppletContext
 * give the applet that server's URL and the parameters scraped from its JNLP page, and init() and
 * start() run as they would in a browser. Tests then reach the applet's windows through component
 * searches by action command or title, post clicks with invokeLater so that modal dialogs cannot
 * block them, send mouse events synchronously on the event thread, and poll with waitFor. stopAll
 * tears down the applet, every window and the server after each test.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import org.junit.After;

/**
 * Runs the real applet as its host does: the stand-in server on a free port of 127.0.0.1, the
 * parameters of its JNLP page, an AppletStub with an http codebase, then init() and start().
 */
public abstract class LaJoutHarness {

    /**
     * The server process: null until startServer runs, which start does on first use, and killed
     * in stopAll.
     */
    protected Process server;
    protected int port;
    /**
     * The temporary folder the server keeps its files in. A test may create and fill it before
     * startServer, which then reuses it.
     */
    protected File state;
    protected LaJout applet;
    /**
     * Applet parameters read from the JNLP page; the stub's getParameter returns null for names
     * that are not present.
     */
    protected Map<String, String> params = new HashMap<>();
    /**
     * The last URL passed to showDocument, kept so that tests can see where the applet navigated.
     */
    protected URL shown;

    /** Starts the stand-in with a fresh state folder; query picks the page variant, e.g. "RUNRT=1". */
    protected void startServer() throws Exception {
        if (state == null) state = Files.createTempDirectory("lajout-state").toFile();
        // Binding port 0 picks a free port. The socket is closed before the server starts so that
        // the child process can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // Runs the server from source, passing its port and the state folder as arguments; the
        // combined output goes to server.out in the state folder.
        server = new ProcessBuilder("java", "stubs/StubServer.java", "" + port, state.getPath())
                .redirectErrorStream(true).redirectOutput(new File(state, "server.out")).start();
        // get throws until the server answers, both on a refused connection and on an error
        // status, so this polls until a page is served or the waitFor limit runs out.
        waitFor(() -> { try { get("/closew.html"); return true; } catch (Exception e) { return false; } }, "stand-in up");
    }

    /** Starts the stand-in (unless running) and the applet on its page; returns when layer 0 shows. */
    protected LaJout start(String query) throws Exception {
        if (server == null) startServer();
        // Cleared so that a second start within one test does not keep parameters from an earlier
        // page variant.
        params.clear();
        // Only param tags with the name before the value, both in double quotes, are picked up.
        Matcher m = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(get("/lajout.jnlp?" + query));
        while (m.find()) params.put(m.group(1), m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        applet = new LaJout();
        // The document base and the code base are both the server root, so any relative URLs the
        // applet builds from them point at the server.
        final URL base = new URL("http://127.0.0.1:" + port + "/");
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int w, int h) { }
        });
        // init and start are called on the test thread, not the event thread, and readiness is
        // judged by layer 0 becoming visible.
        applet.init();
        applet.start();
        waitFor(() -> applet.pianos.size() > 0 && layer(0) != null && layer(0).isShowing(), "layer 0 shown");
        return applet;
    }

    /**
     * getImage delegates to the default toolkit, getAudioClip and the stream methods return
     * nothing, and getApplet answers every name with this applet.
     */
    private final AppletContext context = new AppletContext() {
        public AudioClip getAudioClip(URL url) { return null; }
        public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
        public Applet getApplet(String name) { return applet; }
        public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList((Applet) applet)); }
        public void showDocument(URL url) { shown = url; }
        public void showDocument(URL url, String target) { shown = url; }
        public void showStatus(String status) { }
        public void setStream(String key, InputStream stream) { }
        public InputStream getStream(String key) { return null; }
        public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
    };

    @After
    public void stopAll() throws Exception {
        // Exceptions from destroy are swallowed so that the window and server cleanup below always
        // runs.
        if (applet != null) {
            applet.stop();
            try { applet.destroy(); } catch (Exception e) { }
        }
        // Disposing every window keeps one test's dialogs out of the Window.getWindows searches of
        // the next test.
        for (Window w : Window.getWindows()) w.dispose();
        // destroyForcibly followed by waitFor ensures the process has exited, freeing its port,
        // before the next test starts.
        if (server != null) server.destroyForcibly().waitFor();
    }

    protected String get(String path) throws Exception {
        // getInputStream throws on a refused connection or an error status, which the polling in
        // startServer relies on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    protected String stateFile(String name) throws Exception {
        File f = new File(state, name);
        // A missing file yields the empty string.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    protected LaJout.Piano layer(int i) {
        // Returns null past the end and also for a slot emptied by deleting a layer, since pianos
        // keeps such slots as null.
        return i < applet.pianos.size() ? (LaJout.Piano) applet.pianos.elementAt(i) : null;
    }

    protected static void waitFor(BooleanSupplier cond, String what) throws Exception {
        // Polls every 50 ms for up to 30 seconds; cond runs on the test thread, not the event
        // thread.
        long end = System.currentTimeMillis() + 30000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Runs on the event thread and waits for it. */
    protected static void edt(Runnable r) throws Exception {
        // invokeAndWait must not be called from the event thread itself, and an assertion error
        // thrown in r comes back wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** Clicks without waiting, so that a modal dialog the click opens does not block the test. */
    protected static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The button (or menu item) under c whose action command is cmd, or null. */
    protected static AbstractButton button(Container c, String cmd) {
        // A JMenu keeps its items in a popup, so getMenuComponents is used instead of
        // getComponents. JMenus themselves are never returned, only searched, so a submenu sharing
        // the command is skipped.
        Component[] cs = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component k : cs) {
            if (k instanceof AbstractButton && cmd.equals(((AbstractButton) k).getActionCommand())
                    && !(k instanceof JMenu)) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = button((Container) k, cmd);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Clicks the item of the layer's menu bar whose action command is cmd. */
    protected static void menu(LaJout.Piano p, String cmd) {
        // Menus are searched in order and the first match is clicked asynchronously; a missing
        // command fails at once instead of timing out.
        JMenuBar mb = p.getJMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            AbstractButton b = button(mb.getMenu(i), cmd);
            if (b != null) { click(b); return; }
        }
        throw new AssertionError("no menu item " + cmd);
    }

    /** Waits for the showing dialog holding a button with command cmd. */
    protected static JDialog dialogWith(String cmd) throws Exception {
        JDialog[] d = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && button(((JDialog) w).getContentPane(), cmd) != null) { d[0] = (JDialog) w; return true; }
            return false;
        }, "a dialog with " + cmd);
        return d[0];
    }

    /** Waits for a showing dialog that holds a button with command cmd and clicks it; returns the dialog. */
    protected static Window answer(String cmd) throws Exception {
        JDialog d = dialogWith(cmd);
        click(button(d.getContentPane(), cmd));
        return d;
    }

    /** Waits for a showing dialog titled title. */
    protected static JDialog dialog(String title) throws Exception {
        JDialog[] d = new JDialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) d[0] = (JDialog) w;
            return d[0] != null;
        }, "dialog " + title);
        return d[0];
    }

    /** The showing button under c whose action command is cmd, or null. */
    protected static AbstractButton showing(Container c, String cmd) {
        for (Component k : c.getComponents()) {
            // Only showing buttons count, so items of popups built earlier but now hidden are
            // skipped.
            if (k instanceof AbstractButton && k.isShowing() && cmd.equals(((AbstractButton) k).getActionCommand())) return (AbstractButton) k;
            if (k instanceof Container) {
                AbstractButton b = showing((Container) k, cmd);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Right click at x, y and the popup item cmd. */
    protected static void popup(LaJout.Piano p, int x, int y, String cmd) throws Exception {
        // Press, release and click are all sent, and only the press carries popupTrigger, which
        // mouse sets.
        mouse(p, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, MouseEvent.BUTTON3_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3, 0);
        mouse(p, MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON3, 0);
        AbstractButton[] b = new AbstractButton[1];
        // Every showing window is searched because the popup may appear in a window of its own.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (b[0] = showing(w, cmd)) != null) return true;
            return false;
        }, "popup item " + cmd);
        click(b[0]);
    }

    /** Sends a mouse event to the layer's drawing area, as the user's pointer would. */
    protected static void mouse(LaJout.Piano p, int id, int x, int y, int button, int modifiers) throws Exception {
        // Dispatched synchronously on the event thread with a click count of 1; popupTrigger is
        // true only for a right-button press.
        edt(() -> p.myDrawArea.dispatchEvent(new MouseEvent(p.myDrawArea, id, System.currentTimeMillis(), modifiers, x, y, 1,
                id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button)));
    }

    /** A left click: press, release and click at one point. */
    protected static void leftClick(LaJout.Piano p, int x, int y) throws Exception {
        mouse(p, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, 0);
        mouse(p, MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1, 0);
    }
}
