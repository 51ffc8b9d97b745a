/*
 * Tests the Images menu against the served state folder: uploading from a local folder through the
 * upload window, deleting, and downloading. Private parts of the program are read by reflection
 * through field, with java.awt.List for the file lists. In the upload window, navigate fires the
 * row action of the left list (fromList), queue moves a file to the right list (toList), and
 * "..send" uploads the queue. Each outcome then appears in the layer's nospaceWin, which message
 * reads and closes. Uploads and deletions must show in flistMain and in the flist of every layer.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.TreeSet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import org.junit.Test;

/** Images menu: upload (sendimage), delete (deleteimg) and download (dnloadimg) through the server. */
public class ImagesTest extends LaJoutHarness {

    /**
     * Rows are compared with the platform separator because the lists show folder rows and queued
     * paths with it.
     */
    static final String SEP = File.separator;
    /**
     * Set by folder; the tests write their upload files here.
     */
    File dir;

    @Test
    public void uploadTwoThenReplaceOneAfterAsking() throws Exception {
        start("");
        edt(() -> applet.addPiano(1, "Second", Color.white, null, "", 400, 300));
        folder();
        // c.txt is written only to show that the left list offers image files alone.
        byte[] a = write("a.jpg", 300), b = write("b.gif", 200);
        write("c.txt", 10);
        JDialog up = openUpload(layer(0));
        navigate("target" + SEP);
        navigate(".." + SEP);
        navigate("target" + SEP);
        navigate(dir.getName() + SEP);
        assertEquals(new TreeSet<>(Arrays.asList(".." + SEP, "a.jpg", "b.gif")), new TreeSet<>(Arrays.asList(from().getItems())));
        queue("a.jpg");
        queue("b.gif");
        click(button(up.getContentPane(), "..send"));
        assertEquals(applet.langStrings[161], message(layer(0)));
        assertArrayEquals(a, Files.readAllBytes(new File(state, "images/a.jpg").toPath()));
        assertArrayEquals(b, Files.readAllBytes(new File(state, "images/b.gif").toPath()));
        for (int i = 0; i < 2; i++) assertEquals(Arrays.asList(1, 1), Arrays.asList(count(list(layer(i), "flist"), "a.jpg"), count(list(layer(i), "flist"), "b.gif")));

        // again with a.jpg only, changed: asked, first cancelled, then replaced
        byte[] a2 = write("a.jpg", 400);
        openUpload(layer(1));
        edt(() -> to().select(Arrays.asList(to().getItems()).indexOf(dir.getAbsolutePath() + SEP + "b.gif")));
        click(button(up.getContentPane(), "..pbr"));
        waitFor(() -> to().getItemCount() == 1, "b.gif off the queue");
        click(button(up.getContentPane(), "..send"));
        answer("canc_imgup");
        waitFor(() -> (int) field(layer(1), "sendingBool") == 0, "upload done");
        assertArrayEquals(a, Files.readAllBytes(new File(state, "images/a.jpg").toPath()));
        openUpload(layer(1));
        click(button(up.getContentPane(), "..send"));
        answer("cont_imgup");
        assertEquals(applet.langStrings[156] + " a.jpg " + applet.langStrings[157], ((JLabel) field(applet, "doppioTitle")).getText());
        assertEquals(applet.langStrings[161], message(layer(1)));
        assertArrayEquals(a2, Files.readAllBytes(new File(state, "images/a.jpg").toPath()));
        assertEquals(1, count((List) field(applet, "flistMain"), "a.jpg"));
        for (int i = 0; i < 2; i++) assertEquals(1, count(list(layer(i), "flist"), "a.jpg"));
    }

    @Test
    public void oversizeRefusedAndServerAnswersShowTheirTexts() throws Exception {
        start("MAXJPGSIZE=1000&XWEB=500");
        folder();
        String longName = "a_name_longer_than_thirty_two_chars.gif";
        write("big.jpg", 2000);
        write(longName, 100);
        write("small.gif", 500);
        JDialog up = openUpload(layer(0));
        // At most 40 steps up reach the root; one more ".." stays there. The temporary folder is
        // then entered from the root in a single step, by its absolute path without the leading
        // separator.
        for (int i = 0; i < 40 && !SEP.equals(field(applet, "currentDir")); i++) navigate(".." + SEP);
        navigate(".." + SEP); // at the root: stays there
        assertEquals(SEP, field(applet, "currentDir"));
        navigate(dir.getAbsolutePath().substring(1) + SEP);
        queue("big.jpg");
        queue(longName);
        click(button(up.getContentPane(), "..send"));
        assertEquals(applet.langStrings[164] + " big.jpg", message(layer(0)));
        assertEquals(applet.langStrings[166] + ": " + longName, message(layer(0)));
        Files.write(new File(state, "quota").toPath(), "1".getBytes());
        openUpload(layer(0));
        edt(() -> { to().select(0); to().select(1); });
        click(button(up.getContentPane(), "..pbr"));
        waitFor(() -> to().getItemCount() == 0, "queue emptied");
        queue("small.gif");
        click(button(up.getContentPane(), "..send"));
        assertEquals(applet.langStrings[167] + ": small.gif", message(layer(0)));
        assertEquals(new TreeSet<>(Arrays.asList("logo.gif", "plant.jpg", "racks.gif")), new TreeSet<>(Arrays.asList(new File(state, "images").list())));
        assertEquals(3, ((List) field(applet, "flistMain")).getItemCount());
    }

    @Test
    public void deleteLeavesTheServerAndEveryList() throws Exception {
        start("");
        edt(() -> applet.addPiano(1, "Second", Color.white, null, "", 400, 300));
        pick(layer(1), "deleteimg", "logo.gif");
        waitFor(() -> !new File(state, "images/logo.gif").exists(), "logo.gif deleted on the server");
        waitFor(() -> count((List) field(applet, "flistMain"), "logo.gif") == 0, "logo.gif off the main list");
        for (int i = 0; i < 2; i++) {
            assertEquals(0, count(list(layer(i), "flist"), "logo.gif"));
            assertEquals(1, count(list(layer(i), "flist"), "plant.jpg"));
        }
        assertTrue(new File(state, "images/plant.jpg").exists());
    }

    @Test
    public void downloadWritesTheImageWhereTheChooserSays() throws Exception {
        start("");
        folder();
        pick(layer(0), "dnloadimg", "plant.jpg");
        JFileChooser fc = (JFileChooser) field(applet, "dnlJDialog");
        waitFor(fc::isShowing, "the save chooser");
        assertEquals("plant.jpg", fc.getSelectedFile().getName());
        File out = new File(dir, "copy.jpg");
        edt(() -> { fc.setSelectedFile(out); fc.approveSelection(); });
        byte[] orig = Files.readAllBytes(Paths.get("stubs/data/images/plant.jpg"));
        waitFor(() -> out.length() == orig.length, "the downloaded file");
        assertArrayEquals(orig, Files.readAllBytes(out.toPath()));
    }

    // ---- helpers ----

    void folder() throws Exception {
        // The temporary folder is made under target, which the tests reach through the upload
        // window's relative rows.
        Files.createDirectories(Paths.get("target"));
        dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "upl").toFile();
    }

    /**
     * Random contents make a rewritten file almost surely differ from the copy already uploaded.
     */
    byte[] write(String name, int size) throws Exception {
        byte[] d = new byte[size];
        new Random().nextBytes(d);
        Files.write(new File(dir, name).toPath(), d);
        return d;
    }

    /**
     * Looks for the field from the object's class upward. NoSuchFieldException is thrown again
     * only once Object has been checked, and every failure comes out as a RuntimeException.
     */
    static Object field(Object o, String name) {
        try {
            for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException e) { if (c == Object.class) throw e; }
            }
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    static List list(LaJout.Piano p, String name) { return (List) field(p, name); }
    List from() { return (List) field(applet, "fromList"); }
    List to() { return (List) field(applet, "toList"); }
    /**
     * Counts exact row matches, so a doubled entry after an upload shows as 2.
     */
    static int count(List l, String s) { return Collections.frequency(Arrays.asList(l.getItems()), s); }

    /**
     * menu is called first because the upload window is read from uploadWin only after the menu
     * has run; the window object found there is the one reused across openings.
     */
    JDialog openUpload(LaJout.Piano p) throws Exception {
        menu(p, "sendimage");
        JDialog up = (JDialog) field(applet, "uploadWin");
        waitFor(up::isShowing, "the upload window");
        return up;
    }

    /** What the user's double click on a folder row of the left list fires. */
    void navigate(String row) throws Exception {
        edt(() -> from().dispatchEvent(new ActionEvent(from(), ActionEvent.ACTION_PERFORMED, row)));
    }

    /** Selects a file row of the left list and moves it to the queue with ">". */
    void queue(String name) throws Exception {
        // The queue must grow by exactly one row, and the new row is the file's absolute path.
        int n = to().getItemCount();
        edt(() -> from().select(Arrays.asList(from().getItems()).indexOf(name)));
        click(button(((JDialog) field(applet, "uploadWin")).getContentPane(), "..pba"));
        waitFor(() -> to().getItemCount() == n + 1, name + " queued");
        assertEquals(dir.getAbsolutePath() + SEP + name, to().getItem(n));
    }

    /** Opens the image loader through the menu, picks name and presses its OK. */
    void pick(LaJout.Piano p, String cmd, String name) throws Exception {
        // The loader is p's own imgloader, and the image is chosen in p's flist before ok_limg is
        // pressed.
        menu(p, cmd);
        waitFor(() -> ((JDialog) field(p, "imgloader")).isShowing(), "the image loader");
        edt(() -> list(p, "flist").select(Arrays.asList(list(p, "flist").getItems()).indexOf(name)));
        answer("ok_limg");
    }

    /** Waits for the upload outcome dialog, returns its text and presses its OK (hidden on return). */
    static String message(LaJout.Piano p) throws Exception {
        // The outcome text is read from the first component of the content pane before nsp_ok is
        // pressed on the event thread.
        waitFor(() -> field(p, "nospaceWin") != null && ((JDialog) field(p, "nospaceWin")).isShowing(), "the outcome dialog");
        JDialog w = (JDialog) field(p, "nospaceWin");
        String s = ((JLabel) w.getContentPane().getComponent(0)).getText();
        edt(button(w.getContentPane(), "nsp_ok")::doClick);
        return s;
    }
}
