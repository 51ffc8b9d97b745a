/*
 * Drives the applet's run time through its real Swing components. Each test builds items straight
 * into layers, starts run time from the menu, then rewrites the server's values file or clicks on
 * the drawing area. It then polls until the applet's fields, its dialogs or the commands log show
 * the expected effect. The helpers cmd and code read the shared field p, so each test sets it
 * first. Clicks that may open a modal dialog are posted without waiting, and the dialog is then
 * answered from the test thread. Every other step waits on a condition, except where a test must
 * show that nothing happens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Run time: live values, command, multi, print and aux buttons, quick window, alarms, areas, RUNRT. */
public class RuntimeTest extends LaJoutHarness {

    /**
     * Layer that cmd() and code() work on; each test sets it from layer(0) before calling them.
     */
    LaJout.Piano p;

    // ---- items put straight into a layer, as the placement dialogs would ----
    LaJout.Dispositivo device(LaJout.Piano l, int x, int y, int dev) throws Exception {
        // A device box with one analog label, one digital input named Door and a 128-entry blink
        // table. The tests tie index dev to a server uid: index 0 is logged and rewritten as 12,
        // and index 1 as 13.
        LaJout.Dispositivo d = applet.new Dispositivo("dev", x, y, 0, 60, Color.white, new String[] {"Probe 1"}, 1, 0,
                Color.black, dev, new int[] {0}, new int[0], 1, new String[] {"Door"}, new int[] {0}, null, Color.black, null, null,
                12, 12, 12, new boolean[128]);
        // Gives the box a width before any paint measures it, so clicks such as (50, 40) land
        // inside the box drawn from (20, 20) at once.
        d.wd = 150;
        // The item and the layer's counter change in one event-thread step, so the counter always
        // equals the number of items added.
        edt(() -> { l.devices.addElement(d); l.device_nr++; });
        return d;
    }

    LaJout.DispCmd cmd(int x, int y, int dev, int c, String code) throws Exception {
        // An 80 by 30 button at (x, y), so a press at (x+20, y+10) hits it. The code flag is set
        // only when a code is given, and with a null code a press sends without any dialog, as the
        // failed-command and model 500 tests rely on.
        LaJout.DispCmd b = applet.new DispCmd(x, y, 80, 30, dev, c, Color.gray, true, Color.black, (short) 0,
                new short[250], "B", 9, code, code != null, 0, new int[150], 0, true, 0);
        edt(() -> { p.dispcmd.addElement(b); p.dispcmd_nr++; });
        return b;
    }

    void startRT() throws Exception {
        // Returns only once runRT is set, so later clicks are handled as run-time clicks.
        menu(p, "startRT");
        waitFor(() -> applet.runRT, "run time");
    }

    /** A left click that may open a modal dialog: the test does not wait for it. */
    void press(LaJout.Piano l, int x, int y) {
        // Posted with invokeLater rather than run and awaited, because a modal dialog opened by
        // the click would block that call until the dialog closed.
        SwingUtilities.invokeLater(() -> {
            // Pressed, released and clicked in that order, as a real left click delivers them,
            // with a click count of one.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                l.myDrawArea.dispatchEvent(new MouseEvent(l.myDrawArea, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    void rightClick(LaJout.Piano l, int x, int y) throws Exception {
        // In run time a right click on a device opens the quick window, as the set point tests
        // show.
        mouse(l, MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
    }

    /** Waits for the code dialog, types the code and answers with the button cmd, or Enter if cmd is null. */
    void code(String code, String cmd) throws Exception {
        // press() returns before the event thread opens the dialog, so this waits until the dialog
        // is on screen before typing.
        waitFor(() -> p.codeJDialog != null && p.codeJDialog.isShowing(), "code dialog");
        edt(() -> p.codeValue.setText(code));
        // With no button given, the text field's action is fired, which the command test shows
        // acts as OK.
        if (cmd != null) answer(cmd);
        else edt(() -> p.codeValue.postActionEvent());
        // Waiting for the close keeps the next press from finding the old dialog still showing.
        waitFor(() -> !p.codeJDialog.isShowing(), "code dialog closed");
    }

    void values(String uid, String line) throws Exception {
        File f = new File(state, "values.txt");
        // (?m) makes ^ and $ match at each line, so only the line starting with this uid and a
        // space is replaced. The uid goes into the regex unescaped and must be plain digits. A uid
        // with no line leaves the file as it was. ISO-8859-1 maps every byte to one char and back,
        // so the other lines keep their bytes.
        String s = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1").replaceAll("(?m)^" + uid + " .*$", uid + " " + line);
        Files.write(f.toPath(), s.getBytes("ISO-8859-1"));
    }

    String log() throws Exception { return stateFile("commands.log"); }

    void waitLog(String line) throws Exception {
        // The trailing newline makes a whole line match, not a prefix. A read that fails while the
        // file is being written counts as not yet.
        waitFor(() -> { try { return log().contains(line + "\n"); } catch (Exception e) { return false; } }, line);
    }

    void waitResult(int key) throws Exception {
        // Requires the label to equal the given language string, so it checks which outcome was
        // reported, not just that a window opened.
        waitFor(() -> applet.cmdWindowSend != null && applet.cmdWindowSend.isShowing()
                && applet.langStrings[key].equals(applet.cmdWindowJLabel.getText()), "send window " + applet.langStrings[key]);
    }

    /**
     * Depth-first search for a JLabel with exactly this text. && binds tighter than ||, so a
     * non-matching label falls through to the container test, and its own children are searched
     * too, since JLabel is a Container.
     */
    static boolean hasText(Container c, String t) {
        for (Component k : c.getComponents())
            if (k instanceof JLabel && t.equals(((JLabel) k).getText()) || k instanceof Container && hasText((Container) k, t)) return true;
        return false;
    }

    /**
     * Returns null when no menu has a button with this action command, which the run-time-only
     * test uses to prove that a start item is absent.
     */
    static AbstractButton item(LaJout.Piano l, String cmd) {
        JMenuBar mb = l.getJMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            AbstractButton b = button(mb.getMenu(i), cmd);
            if (b != null) return b;
        }
        return null;
    }

    // ---- one test per job ----

    @Test
    public void runTimeShowsTheServersValuesBlinksAndMarksAreas() throws Exception {
        start("BLTIMEOUT=200");
        p = layer(0);
        // Only the first digital input blinks; that alone should make globalInputsBlink toggle
        // once run time runs.
        device(p, 20, 20, 0).inputs_blink[0] = true;
        LaJout.Piano q = applet.addPiano(1, "Room", Color.white, null, "", 400, 300);
        device(q, 20, 20, 1);
        // An area on layer 0 that leads to layer 1, where device index 1 sits; the area is
        // expected to follow that device's alarm.
        LaJout.SensibleArea a = applet.new SensibleArea(300, 20, 100, 80, 1, null);
        edt(() -> { p.senses.addElement(a); p.senses_nr++; });
        values("12", "AN=7.5,-1.0 ON=1 IN=0 OUT=0 NOLINK=0 ALARM=");
        startRT();
        assertTrue(item(p, "stopRT").isEnabled());
        assertFalse(item(p, "startRT").isEnabled());
        // The value string carries more text after the number and a space, so only the prefix is
        // compared.
        waitFor(() -> applet.devData[0].values[0].startsWith("7.5 "), "value 7.5");
        waitFor(() -> a.inAlarm, "area in alarm (device 13 on its layer)");
        assertTrue(p.needsFastRefresh);
        // Blinking is proved by the flag changing from the sampled value, whichever way it
        // started.
        boolean b0 = applet.globalInputsBlink;
        waitFor(() -> applet.globalInputsBlink != b0, "inputs blink");
        values("12", "AN=8.25,-1.0 ON=1 IN=0 OUT=0 NOLINK=0 ALARM=");
        // Rewriting uid 13 with an empty alarm list is what should clear the area, which shows
        // that it follows the device on its linked layer.
        values("13", "AN=1,2 ON=1 IN= OUT= NOLINK=0 ALARM=");
        waitFor(() -> applet.devData[0].values[0].startsWith("8.25 "), "value follows");
        waitFor(() -> !a.inAlarm, "area alarm cleared");
    }

    @Test
    public void commandButtonSendsOnlyWithTheRightCode() throws Exception {
        start("");
        p = layer(0);
        LaJout.DispCmd b = cmd(100, 100, 0, 0, "123");
        startRT();
        // (120, 110) lies inside the 80 by 30 button at (100, 100).
        press(p, 120, 110);
        code("123", null); // Enter acts as OK
        // Device 0 and command 0 go out as uid 12 and ON.
        waitLog("CMD 12|ON|3|1");
        waitResult(146);
        press(p, 120, 110);
        // A wrong code answered with OK and the right code answered with exit must both send
        // nothing. The log is checked only after both, since neither gives an event to wait for.
        code("999", "c-ok");
        press(p, 120, 110);
        code("123", "c-exit");
        assertEquals("CMD 12|ON|3|1\n", log());
        // Run-time presses must leave the button's position and size unchanged.
        assertEquals(100, b.xd);
        assertEquals(80, b.wd);
    }

    @Test
    public void quickWindowSendsASetPointAndRefusesANonNumber() throws Exception {
        start("");
        p = layer(0);
        device(p, 20, 20, 0);
        startRT();
        rightClick(p, 50, 40);
        // Ticks the first set point and gives it 5.5; OK sends it as one SP line and closes the
        // window.
        edt(() -> { applet.spCB[0].setSelected(true); applet.spCBvals[0].setText("5.5"); });
        click(button(applet.cmdWindow.getContentPane(), "c-ok2"));
        waitLog("SP 12|0|5|1|5.5");
        waitFor(() -> !applet.cmdWindow.isShowing(), "quick window closed");
        rightClick(p, 50, 40);
        // A non-number must not be sent: the window reports the refusal, the log keeps its single
        // line, and the window stays open until Exit.
        edt(() -> { applet.spCB[0].setSelected(true); applet.spCBvals[0].setText("abc"); });
        click(button(applet.cmdWindow.getContentPane(), "c-ok2"));
        waitResult(196);
        assertEquals("SP 12|0|5|1|5.5\n", log());
        answer("ExitBut");
        waitFor(() -> !applet.cmdWindow.isShowing(), "quick window closed by Exit");
    }

    @Test
    public void multiPrintAndAuxButtonsSendTheirActions() throws Exception {
        start("");
        p = layer(0);
        // Two single buttons with ids 1 and 2, which the multi button lists in that order; only
        // the first has a code.
        cmd(10, 10, 0, 0, "333").buttonID = 1;
        cmd(10, 60, 2, 3, null).buttonID = 2;
        LaJout.MultiButton m = applet.new MultiButton(200, 10, 80, 30, Color.gray, Color.black, "M", 9, new int[] {1, 2}, 2, "111", true, true);
        LaJout.DispStampa s = applet.new DispStampa(200, 60, 80, 30, Color.gray, true, Color.black, "P", 9, "222", true, 0);
        LaJout.DispAux x = applet.new DispAux(200, 110, 80, 30, Color.gray, true, Color.black, "A", 9, "000", false, true, false);
        edt(() -> {
            p.multibutcmd.addElement(m); p.multibut_nr++;
            p.dispstampa.addElement(s); p.dispstampa_nr++;
            p.dispaux.addElement(x); p.dispaux_nr++;
        });
        startRT();
        // The multi button's own code sends both listed commands in list order, without asking for
        // the first button's code 333.
        press(p, 220, 20);
        code("111", "mc-ok");
        waitLog("CMD 21|RESET|6|1");
        assertEquals("CMD 12|ON|3|1\nCMD 21|RESET|6|1\n", log());
        // the code dialog now answers "mc-ok" for every press: a single button stays single, a print a print
        press(p, 20, 20);
        code("333", "mc-ok");
        // The third line repeats the first, so waitLog would already hold; the wait is on the line
        // count instead.
        waitFor(() -> { try { return log().split("\n").length > 2; } catch (Exception e) { return false; } }, "third line");
        assertEquals("CMD 12|ON|3|1\nCMD 21|RESET|6|1\nCMD 12|ON|3|1\n", log());
        press(p, 220, 70);
        code("222", "mc-ok");
        waitLog("PRINT 1|0|Daily report|x/1");
        waitResult(204);
        press(p, 220, 120);
        // No code dialog is answered for the aux button; the press alone sends it.
        waitLog("AUX 1|0");
        waitResult(213);
        // After the print and aux sends both kind flags are back to 0, so nothing carries over to
        // the next press.
        assertEquals(0, applet.cmd_pressed_is_aux);
        assertEquals(0, applet.cmd_pressed_is_stampa);
        assertEquals(200, m.xd);
        assertEquals(200, s.xd);
        assertEquals(80, x.wd);
    }

    @Test
    public void failedCommandsAreListedWithTheirTexts() throws Exception {
        // The server comes up first so that values() has a file to edit before start().
        startServer();
        values("12", "AN=4.5,-18.2 ON=1 IN= OUT=0,1 NOLINK=1 ALARM=");
        start("");
        p = layer(0);
        LaJout.DispCmd b = cmd(100, 100, -1, 2, null); // DEF to all three: 12 unreachable, 21 lacks it
        // With device -1, the button reaches devices 0, 1 and 2 through globalNR and globalUids.
        b.globalNR = 3;
        b.globalUids = new short[] {0, 1, 2};
        startRT();
        press(p, 120, 110);
        waitLog("CMD 21|DEF|4|1");
        // One-slot array so the lambda can hand back the window it finds.
        Window[] w = {null};
        // The error list is found by its title among all windows, since no field is read for it
        // here.
        waitFor(() -> {
            for (Window k : Window.getWindows())
                if (k.isShowing() && k instanceof JDialog && applet.langStrings[139].equals(((JDialog) k).getTitle())) w[0] = k;
            return w[0] != null;
        }, "error list");
        Container c = ((JDialog) w[0]).getContentPane();
        assertTrue(hasText(c, applet.langStrings[142]));
        assertTrue(hasText(c, applet.langStrings[140]));
        assertTrue(hasText(c, "009 Pack 1 - Start defrost"));
        assertFalse(hasText(c, "008 Cold room 2 - Start defrost"));
        // Closed by a window-closing event, as the title bar's close box would do.
        edt(() -> w[0].dispatchEvent(new WindowEvent(w[0], WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !w[0].isShowing(), "error list closed");
    }

    @Test
    public void aClickOnADeviceInAlarmListsItsAlarms() throws Exception {
        start("");
        p = layer(0);
        // Device index 1, which the server reports in alarm, so a left click lists its alarms
        // instead of sending.
        device(p, 20, 20, 1);
        startRT();
        leftClick(p, 50, 40);
        waitFor(() -> applet.alarmsJDialog != null && applet.alarmsJDialog.isShowing(), "alarm list");
        assertTrue(hasText(applet.alarmsJDialog.getContentPane(), "High temperature"));
        assertTrue(hasText(applet.alarmsJDialog.getContentPane(), "Door open"));
        JDialog d = applet.alarmsJDialog;
        answer("closeal");
        waitFor(() -> !d.isShowing() && applet.alarmsJDialog == null, "alarm list closed");
    }

    @Test
    public void anAreaOpensItsLayerAndEmptySpaceReturns() throws Exception {
        start("");
        p = layer(0);
        LaJout.Piano q = applet.addPiano(1, "Room", Color.white, null, "", 400, 300);
        edt(() -> { p.senses.addElement(applet.new SensibleArea(300, 20, 100, 80, 1, null)); p.senses_nr++; });
        // Layer 1 starts hidden, so only the click on the area can show it.
        edt(() -> q.setVisible(false));
        startRT();
        // (350, 60) lies inside the area at (300, 20), which is 100 by 80.
        leftClick(p, 350, 60);
        waitFor(q::isShowing, "area's layer shown");
        // A click on empty space in the linked layer hides it and brings back the main layer.
        leftClick(q, 200, 200);
        waitFor(() -> !q.isShowing() && p.isShowing(), "back on the main layer");
    }

    @Test
    public void stopEndsRunTime() throws Exception {
        start("BLTIMEOUT=50");
        p = layer(0);
        startRT();
        menu(p, "stopRT");
        waitFor(() -> !applet.runRT, "run time stopped");
        waitFor(() -> item(p, "startRT").isEnabled() && !item(p, "stopRT").isEnabled(), "menus back");
        // The first menu is enabled again once run time ends.
        assertTrue(p.getJMenuBar().getMenu(0).isEnabled());
        // The first pause lets any poll already under way finish. The second is long enough that a
        // poll still running would have picked up 9.5.
        Thread.sleep(500);
        values("12", "AN=9.5,-1.0 ON=1 IN= OUT=0 NOLINK=0 ALARM=");
        Thread.sleep(2000);
        assertFalse(applet.devData[0].values[0].startsWith("9.5 "));
    }

    @Test
    public void runTimeOnlyPageStartsByItselfAndOffersOnlyExit() throws Exception {
        start("RUNRT=1&BLTIMEOUT=100");
        p = layer(0);
        // With RUNRT=1 run time starts with no menu step, and the menu offers exit but no start
        // item.
        waitFor(() -> applet.runRT, "run time by itself");
        assertTrue(item(p, "exitall") != null);
        assertNull(item(p, "startRT"));
        values("12", "AN=6.5,-1.0 ON=1 IN= OUT=0 NOLINK=0 ALARM=");
        waitFor(() -> applet.devData[0].values[0].startsWith("6.5 "), "values polled");
    }

    @Test
    public void model500SendsWithItsOwnData() throws Exception {
        start("XWEB=500&BLTIMEOUT=100");
        p = layer(0);
        device(p, 20, 20, 0);
        // With XWEB=500 the same device index goes out as uid 7 with other command numbers, and
        // the set point line has two fields fewer.
        cmd(100, 100, 0, 1, null).show_lcd = 1;
        values("12", "AN=3.5,-1.0 ON=1 IN= OUT=0 NOLINK=0 ALARM=");
        startRT();
        waitFor(() -> applet.devData[0].values[0].startsWith("3.5 "), "model 500 values");
        press(p, 120, 110);
        waitLog("CMD 7|OFF|18|1");
        rightClick(p, 50, 40);
        edt(() -> { applet.spCB[0].setSelected(true); applet.spCBvals[0].setText("5.5"); });
        click(button(applet.cmdWindow.getContentPane(), "c-ok2"));
        waitLog("SP 7|0|5.5");
    }

    // ---- rule faults ----

    @Test
    public void noPermissionBlocksSending() throws Exception {
        // With LOPERM=0 neither the button click nor the right click may send, open the quick
        // window or move the button.
        start("LOPERM=0");
        p = layer(0);
        LaJout.DispCmd b = cmd(100, 100, 0, 0, null);
        device(p, 20, 200, 0);
        startRT();
        leftClick(p, 120, 110);
        rightClick(p, 50, 220);
        // A fixed pause, as there is no event to wait for when nothing should happen.
        Thread.sleep(1000);
        assertEquals("", log());
        assertEquals(100, b.xd);
        assertTrue(applet.cmdWindow == null || !applet.cmdWindow.isShowing());
    }
}
