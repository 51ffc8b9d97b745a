/*
 * Checks the File menu's export to a local folder, running the program from that export, and
 * importing an export back to the server. export serves the two-layer LAYOUT, exports it through a
 * file chooser into a temporary folder, and waits for the "Export done" status. startLocal reads
 * the exported page's param tags into an applet stub whose bases point at the page's folder, then
 * starts a fresh LaJout on them. choose answers each file chooser from the test thread, finding it
 * by scanning the showing dialogs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import org.junit.Test;

public class ExportTest extends LaJoutHarness {

    /**
     * Layer 0 has plant.jpg as background and logo.gif as an image; layer 1 has racks.gif and one
     * text. Together they give the three images that every export must carry.
     */
    static final List<String> LAYOUT = Arrays.asList("MAIN|0", "LAYER|0|Ground|0|plant.jpg|800|600", "IMAGE|0|10|20|0|0|logo.gif",
            "LAYER|1|Racks|2||640|480", "IMAGE|1|30|40|0|0|racks.gif", "TEXT|1|Hello|5|200|1|2|1|3");

    private File dir;

    /** Waits for a showing file chooser, picks f in it and approves. */
    private static void choose(File f) throws Exception {
        // The chooser is searched for again on every poll until a showing dialog holds one;
        // selecting and approving then happen on the event thread.
        JFileChooser[] fc = new JFileChooser[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && (fc[0] = chooser(w)) != null) return true;
            return false;
        }, "a file chooser");
        edt(() -> { fc[0].setSelectedFile(f); fc[0].approveSelection(); });
    }

    /**
     * Depth-first search that returns the first JFileChooser under c, or null.
     */
    private static JFileChooser chooser(Container c) {
        for (Component k : c.getComponents()) {
            if (k instanceof JFileChooser) return (JFileChooser) k;
            if (k instanceof Container && chooser((Container) k) != null) return chooser((Container) k);
        }
        return null;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The served program on the two-layer layout, exported to a fresh folder through File>Export. */
    private void export() throws Exception {
        // The layer-1 image count tells that the whole layout was read, not only the first layer.
        // The status text on cmdWindowJLabel is the only signal that the export has finished.
        startServer();
        Files.write(new File(state, "layout-910.txt").toPath(), LAYOUT);
        start("");
        waitFor(() -> layer(1) != null && layer(1).dispimage_nr == 1, "the layout loaded");
        dir = Files.createTempDirectory("lajout-export").toFile();
        menu(layer(0), "explocal");
        choose(dir);
        waitFor(() -> applet.cmdWindowJLabel != null && applet.cmdWindowJLabel.getText().equals("Export done"), "EXPOK");
    }

    /**
     * The page's param tags become the stub's parameters. init opens a chooser for the page, so
     * another thread waits for it and picks the page while init runs on this one.
     */
    private void startLocal(File page) throws Exception {
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(read(page));
        while (m.find()) p.put(m.group(1), m.group(2));
        applet = new LaJout();
        URL base = page.getParentFile().toURI().toURL();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return p.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
        });
        new Thread(() -> { try { choose(page); } catch (Exception e) { } }).start();
        applet.init();
        applet.start();
        waitFor(() -> layer(1) != null && layer(1).dispimage_nr == 1, "the local layout");
    }

    /**
     * The exported page carries the same parameters the harness started with. The language file
     * has 230 lines. The print list and the layout are copied, the layout matching layoutLines.
     * The three images and the status icons are byte-equal. With unsaved changes, the export is
     * refused with the PREEXPORT text.
     */
    @Test
    public void exportWritesWhatLocalModeReads() throws Exception {
        export();
        Map<String, String> page = new HashMap<>();
        Matcher m = Pattern.compile("<param name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(read(new File(dir, "lajout.html")));
        while (m.find()) page.put(m.group(1), m.group(2));
        assertEquals(params, page);
        List<String> lng = Files.readAllLines(new File(dir, "bin/lngfile").toPath());
        assertEquals(230, lng.size());
        assertEquals("Export", lng.get(216));
        assertEquals(stateFile("syssc.prn").trim(), read(new File(dir, "savedata/syssc.prn")).trim());
        String[] lo = new String[1];
        edt(() -> lo[0] = String.join("\n", layer(0).layoutLines()));
        assertEquals(lo[0], read(new File(dir, "savedata/layout-910.txt")).trim());
        assertTrue(lo[0].contains("LAYER|1|Racks|2||640|480"));
        for (String n : new String[] {"plant.jpg", "logo.gif", "racks.gif"})
            assertArrayEquals(n, Files.readAllBytes(new File(state, "images/" + n).toPath()), Files.readAllBytes(new File(dir, "images/" + n).toPath()));
        assertEquals(3, new File(dir, "images").list().length);
        for (String n : new String[] {"on", "off", "nolink", "comp_on", "comp_off", "fan_on", "fan_off"})
            assertArrayEquals(n, Files.readAllBytes(new File("stubs/www/Datashow/icons/" + n + ".gif").toPath()),
                    Files.readAllBytes(new File(dir, "Datashow/icons/" + n + ".gif").toPath()));
        // unsaved changes are not exported
        edt(() -> applet.has_changed = true);
        menu(layer(0), "explocal");
        waitFor(() -> applet.cmdWindowJLabel.getText().equals("Save the layout before exporting"), "PREEXPORT");
    }

    @Test
    public void localModeRunsOnTheExportAndSavesThere() throws Exception {
        export();
        // appletRunning is cleared before stop, and every window is disposed, so later scans of
        // showing dialogs cannot find the first program's windows.
        applet.appletRunning = false;
        applet.stop();
        for (Window w : Window.getWindows()) w.dispose();
        startLocal(new File(dir, "lajout.html"));
        LaJout a = applet;
        LaJout.Piano p0 = layer(0), p1 = layer(1);
        // In local mode localfileDir ends with a separator, export and import are disabled, and
        // Save writes into the export's savedata folder; the save clears has_changed.
        assertTrue(a.iAmLocal);
        assertEquals(dir.getPath() + "/", a.localfileDir);
        assertEquals("Racks", p1.getTitle());
        assertEquals("plant.jpg", p0.mybgimageName);
        waitFor(() -> p0.mybgimage.getWidth(null) > 0 && p1.dispimage.get(0).myImage.getWidth(null) > 0 && a.icona_on.getWidth(null) > 0, "images read");
        assertEquals("File", p0.getJMenuBar().getMenu(0).getText());
        assertEquals("Daily report", a.stampaList.getItemAt(0));
        assertFalse(button(p0.getJMenuBar().getMenu(0), "explocal").isEnabled());
        assertFalse(button(p0.getJMenuBar().getMenu(0), "implocal").isEnabled());
        assertTrue(button(p0.getJMenuBar().getMenu(0), "SAVE-YES").isEnabled());
        edt(() -> {
            p1.ctexts.add(a.new DescText("Local", 5, 50, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
            p1.ctexts_nr++;
            a.has_changed = true;
        });
        menu(p0, "SAVE-YES");
        waitFor(() -> !a.has_changed, "the save");
        assertTrue(read(new File(dir, "savedata/layout-910.txt")).contains("TEXT|1|Local|5|50|0|0|0|0"));
    }

    @Test
    public void importSendsTheExportToTheServer() throws Exception {
        export();
        // a folder with a page but no export in it
        File none = Files.createTempDirectory("lajout-none").toFile();
        Files.write(new File(none, "x.html").toPath(), Arrays.asList("<html></html>"));
        menu(layer(0), "implocal");
        choose(new File(none, "x.html"));
        waitFor(() -> applet.cmdWindowJLabel.getText().equals("Import error: file not found"), "IMPERR1");
        // the export, changed as local mode would change it
        Files.copy(new File(dir, "images/logo.gif").toPath(), new File(dir, "images/extra.gif").toPath());
        Files.write(new File(dir, "savedata/layout-910.txt").toPath(), Arrays.asList("MAIN|0", "LAYER|0|Imported|1|extra.gif|500|400"));
        new File(state, "images/racks.gif").delete();
        menu(layer(0), "implocal");
        choose(new File(dir, "lajout.html"));
        answer("cont_imgup");
        waitFor(() -> layer(0) != null && layer(0).getTitle().startsWith("Imported"), "the import loaded");
        assertEquals("MAIN|0\nLAYER|0|Imported|1|extra.gif|500|400\n", stateFile("layout-910.txt"));
        assertTrue(new File(state, "images/extra.gif").isFile() && new File(state, "images/racks.gif").isFile());
        assertEquals(1, applet.pianos.size());
    }
}
