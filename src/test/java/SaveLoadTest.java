/*
 * Checks that a layout survives a save and a load. The first test builds items straight into
 * layers, saves through the menu, checks the saved text line by line, then compares each item
 * field by field with what a fresh applet reads back. The other tests write layout files by hand,
 * or change the server's parameters between two runs, to see how the loader reports unreadable
 * lines and gone or changed commands and devices. They also cover how the new-layout and exit
 * dialogs handle unsaved changes. restart() joins the two runs: the state directory outlives the
 * applet, so the file the first instance saved is the one the second loads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import javax.swing.JLabel;
import javax.swing.JDialog;
import org.junit.Test;

public class SaveLoadTest extends LaJoutHarness {

    /** Stops the running applet and starts a fresh one on the same stand-in and state. */
    private void restart(String query) throws Exception {
        // Clearing appletRunning, stopping and disposing every window leaves nothing of the old
        // instance on screen. Later answer() calls and title lookups then find only the new
        // applet's dialogs, and resetting shown keeps an earlier exit page from satisfying a later
        // wait.
        applet.appletRunning = false;
        applet.stop();
        for (Window w : Window.getWindows()) w.dispose();
        shown = null;
        start(query);
    }

    /** Field by field equality of two items, leaving out what the paint measures or loads anew. */
    private static void assertSameItem(Object a, Object b) throws Exception {
        // Fields filled by painting or by loading images differ between instances, so they are
        // skipped. wd is skipped only for device boxes, whose width the paint measures; every
        // other item must keep its saved width.
        List<String> measured = Arrays.asList("strlen", "len", "labels_dim", "labeld_dim", "myImage", "proportion", "wd");
        for (Field f : a.getClass().getDeclaredFields()) {
            // Synthetic fields, such as an inner class's reference to its enclosing applet, and
            // static fields point at different instances or at shared state, so they are left out.
            if (f.isSynthetic() || Modifier.isStatic(f.getModifiers())) continue;
            if (measured.contains(f.getName()) && (!f.getName().equals("wd") || a instanceof LaJout.Dispositivo)) continue;
            f.setAccessible(true);
            // deepEquals compares arrays by content; the message names the class and field that
            // differ.
            assertTrue(a.getClass().getSimpleName() + "." + f.getName(), Objects.deepEquals(f.get(a), f.get(b)));
        }
    }

    private static short[] shorts(int... v) {
        // Pads to 250 entries, the length the buttons are built with, so a loaded button's array
        // compares equal; shorts() alone gives 250 zeros.
        short[] r = new short[250];
        for (int i = 0; i < v.length; i++) r[i] = (short) v[i];
        return r;
    }

    private static int[] ints(int... v) {
        // copyOf pads with zeros, e.g. ints(0, 2) gives 0, 2 and then 248 zeros.
        return Arrays.copyOf(v, 250);
    }

    @Test
    public void savedLayoutComesBackInAFreshApplet() throws Exception {
        start("CANSAVEFAST=1");
        LaJout a = applet;
        LaJout.Piano p0 = layer(0);
        // Filled on the event thread and read afterwards, hence the one-slot holder.
        Object[][] made = new Object[1][];
        edt(() -> {
            LaJout.Piano p1 = a.addPiano(1, "Second", Color.yellow, null, "", 400, 300);
            boolean[] blink = new boolean[128];
            blink[0] = true;
            LaJout.Dispositivo d = a.new Dispositivo("Cold room 1", 10, 20, 100, 50, Color.white, new String[] {"Probe 1", "Probe 2"}, 2, 1,
                    Color.black, 0, new int[] {0, 1}, new int[] {1}, 1, new String[] {"Door"}, new int[] {0},
                    Color.blue, Color.black, Color.white, Color.yellow, 12, 14, 16, blink);
            LaJout.DispRect r = a.new DispRect(10, 80, 60, 40, 0, 1, Color.red, Color.blue, (byte) 2);
            LaJout.SimpleRect s = a.new SimpleRect(200, 10, 50, 30, Color.gray, true);
            LaJout.SensibleArea sa = a.new SensibleArea(300, 10, 40, 40, 1, null);
            LaJout.DescText t = a.new DescText("Hello", 5, 200, (byte) 1, (byte) 2, (byte) 1, (byte) 3);
            LaJout.DispCmd c1 = a.new DispCmd(20, 300, 56, 24, 2, 3, Color.green, true, Color.black, (short) 0, shorts(), "Reset",
                    10, "123", true, 1, ints(3), 0, true, 1);
            LaJout.DispCmd c2 = a.new DispCmd(90, 300, 56, 24, -1, -1, Color.lightGray, false, null, (short) 2, shorts(0, 1), "Both",
                    9, "000", false, 2, ints(0, 2), 0, false, 2);
            LaJout.MultiButton m = a.new MultiButton(10, 10, 75, 30, Color.pink, Color.black, "Group", 12, ints(1, 2), 2, "000", false, true);
            LaJout.DispStampa st = a.new DispStampa(100, 10, 75, 30, Color.white, true, Color.blue, "Print", 10, "999", true, 1);
            LaJout.DispAux ax = a.new DispAux(200, 10, 75, 30, Color.yellow, true, Color.red, "Aux", 8, "000", false, true, false);
            LaJout.DispImage im = a.new DispImage(50, 100, 0, 0, "logo.gif");
            p0.devices.add(d); p0.device_nr = 1;
            p0.disprect.add(r); p0.disprect_nr = 1;
            // A null slot ahead of the rectangle: it is not saved, so the loaded layer counts one
            // rectangle and simplerect.get(0) matches s.
            p0.simplerect.add(null); p0.simplerect.add(s); p0.simplerect_nr = 2;
            p0.senses.add(sa); p0.senses_nr = 1;
            p0.ctexts.add(t); p0.ctexts_nr = 1;
            p0.dispcmd.add(c1); p0.dispcmd.add(c2); p0.dispcmd_nr = 2;
            p1.multibutcmd.add(m); p1.multibut_nr = 1;
            p1.dispstampa.add(st); p1.dispstampa_nr = 1;
            p1.dispaux.add(ax); p1.dispaux_nr = 1;
            p1.dispimage.add(im); p1.dispimage_nr = 1;
            made[0] = new Object[] {d, r, s, sa, t, c1, c2, m, st, ax, im};
            // Setting the flag gives the save something to clear, and its fall is what marks the
            // save as done.
            a.has_changed = true;
        });
        menu(p0, "SAVE-YES");
        waitFor(() -> !a.has_changed, "the save");
        List<String> saved = Arrays.asList(stateFile("layout-910.txt").split("\n"));
        // The file opens with the main layer and then one DEV line per server device in index
        // order, with uids 12, 13 and 21.
        assertEquals("MAIN|0", saved.get(0));
        assertTrue(saved.toString(), saved.get(1).matches("DEV\\|0\\|12\\|-?\\d+,-?\\d+,-?\\d+,-?\\d+,-?\\d+,-?\\d+\\|007 Cold room 1"));
        assertTrue(saved.get(2).startsWith("DEV|1|13|") && saved.get(3).startsWith("DEV|2|21|"));
        // Only commands that buttons use are listed: c2's list 0, 2 gives ON and DEF, and c1's
        // command 3 gives RESET.
        assertEquals(Arrays.asList("CMD|0|ON|3|1|null", "CMD|2|DEF|4|1|null", "CMD|3|RESET|6|1|null"), saved.subList(4, 7));
        assertTrue(saved.contains("LAYER|1|Second|2||400|300"));
        // the box's width is measured at its first paint, which may come before or after the save
        assertTrue(saved.toString(), saved.stream().anyMatch(l -> l.matches("DEVBOX\\|0\\|10\\|20\\|\\d+\\|50\\|0\\|6\\|0\\|1\\|6\\|0\\|1\\|12\\|14\\|16\\|2\\|1\\|1\\|0,1\\|1\\|0\\|true\\|Cold room 1\\|Probe 1\\|Probe 2\\|Door")));
        // Colours are saved as palette numbers, as these lines show: red 3, blue 1, gray 8, green
        // 5 and black 6.
        assertTrue(saved.contains("DISPRECT|0|10|80|60|40|0|1|3|1|2"));
        assertTrue(saved.contains("SRECT|0|200|10|50|30|8|true"));
        assertTrue(saved.contains("SENSE|0|300|10|40|40|1|7"));
        assertTrue(saved.contains("TEXT|0|Hello|5|200|1|2|1|3"));
        // Lists are saved only up to their counts: c2's count 2 keeps 0,1 of its 250 shorts, while
        // c1's count 1 keeps just 3 and its empty short list saves as an empty field.
        assertTrue(saved.contains("BUTTON|0|20|300|56|24|2|3|5|true|6|0||Reset|10|123|true|1|3|0|true|1"));
        assertTrue(saved.contains("BUTTON|0|90|300|56|24|-1|-1|7|false|9|2|0,1|Both|9|000|false|2|0,2|0|false|2"));
        assertTrue(saved.contains("MULTI|1|10|10|75|30|4|6|Group|12|1,2|2|000|false|true"));
        assertTrue(saved.contains("PRINT|1|100|10|75|30|0|true|1|Print|10|999|true|1"));
        assertTrue(saved.contains("AUX|1|200|10|75|30|2|true|3|Aux|8|000|false|true|false"));
        // The image's size is read from the item itself, since it may come from the loaded image.
        assertTrue(saved.toString(), saved.contains("IMAGE|1|50|100|" + ((LaJout.DispImage) made[0][10]).wd + "|" + ((LaJout.DispImage) made[0][10]).hd + "|logo.gif"));

        restart("");
        // The load is awaited through the items placed last on each layer.
        waitFor(() -> layer(1) != null && layer(1).dispimage_nr == 1 && layer(0).dispcmd_nr == 2, "the layout back");
        LaJout.Piano q0 = layer(0), q1 = layer(1);
        Object[] back = {q0.devices.get(0), q0.disprect.get(0), q0.simplerect.get(0), q0.senses.get(0), q0.ctexts.get(0),
                q0.dispcmd.get(0), q0.dispcmd.get(1), q1.multibutcmd.get(0), q1.dispstampa.get(0), q1.dispaux.get(0), q1.dispimage.get(0)};
        for (int i = 0; i < back.length; i++) assertSameItem(made[0][i], back[i]);
        // One rectangle comes back, not two, because the null slot was not saved.
        assertEquals(1, q0.simplerect_nr);
        assertEquals("Second", q1.getTitle());
        assertEquals(400, q1.wd);
        // After a load only the main layer is shown; the second comes back hidden.
        assertTrue(q0.isShowing());
        assertFalse(q1.isVisible());
        assertFalse(applet.has_changed);
        // the device box gets measured by the paint
        waitFor(() -> ((LaJout.Dispositivo) q0.devices.get(0)).wd > 0, "the box measured");
    }

    @Test
    public void loadReportsGoneCommandsAndDevicesAndChangedDevices() throws Exception {
        start("");
        LaJout a = applet;
        edt(() -> {
            LaJout.Piano p0 = layer(0);
            p0.devices.add(a.new Dispositivo(null, 10, 20, 100, 50, Color.white, new String[] {"Probe 1"}, 1, 0, Color.black, 0,
                    new int[] {0}, new int[0], 0, new String[0], new int[0], Color.blue, Color.black, Color.white, Color.white, 12, 12, 12, new boolean[128]));
            p0.device_nr = 1;
            // The buttons are device 0 with command 2, device 2 with command 0, and device 1 with
            // command 0. After the next load one has a gone command, one a device with a new uid,
            // and one is untouched.
            p0.dispcmd.add(a.new DispCmd(20, 300, 56, 24, 0, 2, Color.green, true, Color.black, (short) 0, shorts(), "Defrost", 10, "000", false, 1, ints(2), 0, true, 1));
            p0.dispcmd.add(a.new DispCmd(90, 300, 56, 24, 2, 0, Color.green, true, Color.black, (short) 0, shorts(), "Pack on", 10, "000", false, 1, ints(0), 0, true, 2));
            p0.dispcmd.add(a.new DispCmd(20, 350, 56, 24, 1, 0, Color.green, true, Color.black, (short) 0, shorts(), "Room 2 on", 10, "000", false, 1, ints(0), 0, true, 3));
            p0.dispcmd_nr = 3;
            a.has_changed = true;
        });
        // Exit asks to save first; Yes saves and exits
        menu(layer(0), "exitall");
        answer("saveall");
        waitFor(() -> shown != null, "the exit");
        // The exit ends on the close page, and the layout was written before it.
        assertTrue(shown.toString().endsWith("/closew.html"));
        assertTrue(stateFile("layout-910.txt").contains("|Room 2 on|"));

        // the device renamed its first analog label, DEF is gone from the commands, Pack 1 has a new uid
        restart("AN-VALS-0=" + URLEncoder.encode("Sensor 1|°C|Probe 2|°C", "UTF-8") + "&CMD-2=" + URLEncoder.encode("ES2|7|2|Saving|ES2", "UTF-8")
                + "&UIDDISP-2=22");
        // The load error dialog is answered first; its text area still holds the report.
        answer("okloaderr");
        String errors = applet.errorsTA.getText();
        // Each entry is a language string followed by the command, the device or the button
        // concerned.
        assertTrue(errors, errors.contains(applet.langStrings[121] + " DEF"));
        assertTrue(errors, errors.contains(applet.langStrings[123] + " 009 Pack 1"));
        assertTrue(errors, errors.contains(applet.langStrings[122] + " Pack on"));
        // The device settings dialog comes next, and its labels name the device whose analog
        // labels changed.
        Window set = answer("setok");
        assertTrue(labels(set).contains(applet.langStrings[133] + " 007 Cold room 1 " + applet.langStrings[134]));
        // Only device 0, whose first label was renamed, is marked as changed.
        assertTrue(applet.devData[0].loadChanged);
        assertFalse(applet.devData[1].loadChanged);
        LaJout.Piano p0 = layer(0);
        // Both buttons tied to the gone command or to the device with a new uid are dropped,
        // leaving Room 2 on, while the device box stays.
        assertEquals(1, p0.dispcmd_nr);
        assertEquals("Room 2 on", p0.dispcmd.get(0).myname);
        assertEquals(1, p0.device_nr);
    }

    private static String labels(Window w) {
        StringBuilder s = new StringBuilder();
        // Collects label texts one level below the content pane, one per line; labels placed
        // directly on the pane or nested deeper are missed.
        for (java.awt.Component c : ((JDialog) w).getContentPane().getComponents())
            if (c instanceof java.awt.Container)
                for (java.awt.Component l : ((java.awt.Container) c).getComponents())
                    if (l instanceof JLabel) s.append(((JLabel) l).getText()).append('\n');
        return s.toString();
    }

    @Test
    public void unreadableLineStopsNothingButIsReported() throws Exception {
        startServer();
        java.nio.file.Files.write(new java.io.File(state, "layout-910.txt").toPath(),
                "MAIN|0\nLAYER|0|Plan|0||640|480\nSRECT|0|1|2|x|4|0|false\nWHAT|0\nTEXT|0|Kept|1|2|0|0|1|6\n".getBytes("UTF-8"));
        start("");
        answer("okloaderrfin");
        String errors = applet.errorsTA.getText();
        assertTrue(errors, errors.contains(applet.langStrings[128] + " (3)") && errors.contains(applet.langStrings[132] + " (4)"));
        assertEquals(1, layer(0).ctexts_nr);
        assertEquals(0, layer(0).simplerect_nr);
        // After the load the layer's title carries a suffix from the language strings.
        assertEquals("Plan " + applet.langStrings[46], layer(0).getTitle());
    }

    @Test
    public void aBoxOnAHiddenLayerKeepsItsSavedWidth() throws Exception {
        startServer();
        // A box on layer 1 saved with width 123.
        java.nio.file.Files.write(new java.io.File(state, "layout-910.txt").toPath(), String.join("\n", "MAIN|0", "DEV|0|12|x|007 Cold room 1",
                "LAYER|0|Plan|0||640|480", "LAYER|1|Second|0||640|480", "DEVBOX|1|10|20|123|50|0|6|0|1|6|0|1|12|14|16|1|0|0|0|||||Probe 1", "").getBytes("UTF-8"));
        start("");
        answer("setok");
        // a hidden layer is not painted, so nothing measures the box again
        assertFalse(layer(1).isShowing());
        assertEquals(123, ((LaJout.Dispositivo) layer(1).devices.get(0)).wd);
    }

    @Test
    public void newLayoutAfterOneCancelledAttempt() throws Exception {
        start("");
        LaJout a = applet;
        // The array lets the event-thread lambda hand back the new layer.
        LaJout.Piano[] p = {layer(0), null};
        edt(() -> {
            p[1] = a.addPiano(1, "Second", Color.yellow, null, "", 400, 300);
            p[0].simplerect.add(a.new SimpleRect(1, 2, 3, 4, null, false));
            p[0].simplerect_nr = 1;
        });
        menu(p[0], "newlayout");
        // Refusing leaves every layer and item as it was.
        answer("NEWLO-NO");
        // Waits until no dialog shows, so the second attempt's dialog is the only one answer() can
        // find.
        waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing()), "the dialog gone");
        assertEquals(1, p[0].simplerect_nr);
        assertTrue(p[1].isDisplayable());
        menu(p[0], "newlayout");
        answer("NEWLO-YES");
        // Accepting replaces both layers with one new empty main layer, disposes the old windows,
        // shrinks both layer lists to one entry, clears the second layer's slot and marks the
        // layout as changed.
        waitFor(() -> layer(0) != null && layer(0) != p[0] && layer(0).isShowing(), "the new empty layer");
        assertEquals(1, applet.pianos.size());
        assertEquals(0, layer(0).simplerect_nr);
        assertFalse(p[0].isDisplayable() || p[1].isDisplayable());
        assertEquals(1, layer(0).winJMenuList.getComponentCount());
        assertEquals(1, applet.pianiList.getComponentCount());
        assertNull(applet.pianos_ncb[1]);
        assertTrue(applet.has_changed);
    }

    @Test
    public void exitWithUnsavedChangesAnsweringNoThenYes() throws Exception {
        start("");
        applet.has_changed = true;
        menu(layer(0), "exitall");
        // Declining the save and then confirming the exit closes every layer.
        answer("SAVE-NO");
        answer("EXIT-YES");
        waitFor(() -> shown != null, "the exit");
        // An empty read shows that nothing was written during this test.
        assertEquals("", stateFile("layout-910.txt"));
        assertEquals(0, applet.pianos.size());
    }
}
