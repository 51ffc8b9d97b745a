/*
 * Exercises the device dialog and the layer's mouse handling: placing a device box, then command
 * buttons and a motion rectangle tied to it, plus moving, editing and deleting objects through the
 * popup menu and resizing an image by its corner. pick opens the device list from the menu and
 * returns the DispData whose dialog then shows; placeDevice builds on it to drop device 0 with one
 * value. Events that open a modal dialog are posted with later, so the test thread stays free to
 * answer the dialog with answer or answerLater. Deleted and replaced objects leave null slots in
 * the layer's vectors, so indexes and counts such as device_nr do not shrink.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class DevicesTest extends LaJoutHarness {

    /** Tools > device, then the type and the device in deviceListWin; returns the device's data. */
    private LaJout.DispData pick(LaJout.Piano p, String type, int dev) throws Exception {
        // The device list window is found by scanning every window for a showing JDialog titled
        // langStrings[189]; the result travels out of the lambda in a one-slot array.
        menu(p, "add_device");
        JDialog[] w = new JDialog[1];
        waitFor(() -> {
            for (Window k : Window.getWindows())
                if (k.isShowing() && k instanceof JDialog && applet.langStrings[189].equals(((JDialog) k).getTitle())) w[0] = (JDialog) k;
            return w[0] != null;
        }, "device list");
        edt(() -> {
            JComboBox[] c = new JComboBox[2];
            // The first combo box found is the type and the second is the device; the device is
            // chosen by its original name nomeDisp_orig.
            combos(w[0].getContentPane(), c, 0);
            c[0].setSelectedItem(type);
            c[1].setSelectedItem(applet.devData[dev].nomeDisp_orig);
        });
        LaJout.DispData dd = applet.devData[dev];
        waitFor(() -> dd.valJDialog != null && dd.valJDialog.isShowing(), "device dialog");
        return dd;
    }

    /**
     * Fills found in depth-first order and returns the count. The array must have room for every
     * combo box under c, or the store runs past its end.
     */
    private static int combos(Container c, JComboBox[] found, int n) {
        for (Component k : c.getComponents())
            if (k instanceof JComboBox) found[n++] = (JComboBox) k;
            else if (k instanceof Container) n = combos((Container) k, found, n);
        return n;
    }

    /** Places device 0 with its first analog value, the box's right edge at x. */
    private LaJout.DispData placeDevice(LaJout.Piano p, int x, int y) throws Exception {
        // The box's right edge lands on x; a drop at 300 gives xd + wd == 300, and a click at
        // (290, 205) is inside it. Two clicks at one point are used, as when placing buttons.
        LaJout.DispData dd = pick(p, "XR60C", 0);
        edt(() -> dd.valCB[0].setSelected(true));
        click(dd.butPlace);
        waitFor(() -> applet.adding_device == 1, "placing armed");
        leftClick(p, x, y);
        leftClick(p, x, y);
        return dd;
    }

    /** Like mouse(), but does not wait, for events that open a modal dialog. */
    private static void later(LaJout.Piano p, int id, int x, int y) {
        // invokeLater returns at once, whereas a waiting dispatch would block inside the modal
        // dialog the event opens. A drag carries BUTTON1_DOWN_MASK with NOBUTTON; any other event
        // carries BUTTON1 with no modifiers.
        SwingUtilities.invokeLater(() -> p.myDrawArea.dispatchEvent(new MouseEvent(p.myDrawArea, id,
                System.currentTimeMillis(), id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
                id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
    }

    /**
     * One click drops the box, and device_nr becomes 1. Ticked value 1 and input 1 are stored by
     * position, with input 1 blinking. Of the two ticked digital outputs only output 0 becomes an
     * image, because output 1 is marked as Motion. Colour index 2 gives yellow.
     */
    @Test
    public void deviceBoxThenItsMotionRectangleThenResetAndFinish() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        LaJout.DispData dd = pick(p, "XR60C", 0);
        edt(() -> {
            dd.valCB[1].setSelected(true);
            dd.inputsCB[1].setSelected(true);
            dd.inputsBlink[1].setSelected(true);
            dd.digioCB[0].setSelected(true);
            dd.digioCB[1].setSelected(true);
            dd.digioCBTypeMot[1].setSelected(true);
            dd.devColor.setSelectedIndex(2);
        });
        click(dd.butPlace);
        waitFor(() -> applet.adding_device == 1, "placing armed");
        leftClick(p, 300, 200);
        assertEquals(1, p.device_nr);
        LaJout.Dispositivo d = p.devices.elementAt(0);
        assertEquals(dd.nomeDisp.getText(), d.labeld);
        assertEquals(1, d.labels_nr);
        assertEquals(1, d.values_pos.elementAt(0));
        assertEquals(1, d.inputs_nr);
        assertEquals(1, d.inputs_pos.elementAt(0));
        assertTrue(d.inputs_blink[0]);
        assertEquals(1, d.images_nr);
        assertEquals(0, d.images_pos.elementAt(0));
        assertEquals(Color.yellow, d.colord);
        assertEquals(300, d.xd + d.wd);
        // the drop starts the Motion output's rectangle
        later(p, MouseEvent.MOUSE_CLICKED, 300, 200);
        answer("close_place");
        waitFor(() -> applet.drawing_rect == 1, "rectangle armed");
        mouse(p, MouseEvent.MOUSE_PRESSED, 100, 300, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 200, 380, MouseEvent.NOBUTTON, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_RELEASED, 200, 380, MouseEvent.BUTTON1, 0);
        leftClick(p, 150, 340);
        assertEquals(1, p.disprect_nr);
        LaJout.DispRect r = p.disprect.elementAt(0);
        assertEquals(0, r.cDev);
        assertEquals(1, r.cBit);
        assertEquals(100, r.wd);
        assertEquals(80, r.hd);
        assertTrue(applet.has_changed);

        edt(() -> dd.nomeDisp.setText("renamed"));
        // Reset restores the original name and clears the ticks. Finish closes the dialog and
        // disarms adding_device.
        click(dd.butReset);
        waitFor(() -> !dd.valCB[1].isSelected(), "reset");
        assertEquals(dd.nomeDisp_orig, dd.nomeDisp.getText());
        click(dd.butFinish);
        waitFor(() -> !dd.valJDialog.isShowing(), "dialog closed");
        assertEquals(0, applet.adding_device);
    }

    /**
     * Two ticked commands make a button with commandNR 2 and cCmd -1, holding the device's
     * commands in commandList. Colour indexes 3 and 0 give red and white, size index 2 gives font
     * 18, and the code box stores "123".
     */
    @Test
    public void commandButtonWithTwoCommandsAndOneWithNone() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        placeDevice(p, 300, 200);
        leftClick(p, 290, 205);
        waitFor(() -> applet.cmdWindow != null && applet.cmdWindow.isShowing(), "command window");
        edt(() -> {
            applet.cmdCB[0].setSelected(true);
            applet.cmdCB[1].setSelected(true);
            applet.cmdBgColor.setSelectedIndex(3);
            applet.cmdTextColor.setSelectedIndex(0);
            applet.cmdDimension.setSelectedIndex(2);
            applet.cmdCode.setSelected(true);
            applet.cmdCodeVal.setText("123");
        });
        click(button(applet.cmdWindow.getContentPane(), "PlaceCom"));
        answer("PC2OK");
        waitFor(() -> applet.drawing_cmd == 1, "button armed");
        assertFalse(applet.cmdWindow.isShowing());
        leftClick(p, 500, 100);
        leftClick(p, 500, 100);
        assertEquals(1, p.dispcmd_nr);
        LaJout.DispCmd c = p.dispcmd.elementAt(0);
        assertEquals(0, c.cDev);
        assertEquals(2, c.commandNR);
        assertEquals(applet.devData[0].commands[1], c.commandList[1]);
        assertEquals(-1, c.cCmd);
        assertEquals(Color.red, c.bgColor);
        assertEquals(Color.white, c.textColor);
        assertEquals(applet.langStrings[109], c.myname);
        assertEquals(18, c.fontSize);
        assertEquals(500, c.xd);
        // size 2 of the row for the screen's resolution
        assertEquals(new int[] {112, 150, 192, 240, 300}[applet.currentres], c.wd);
        assertEquals(new int[] {36, 45, 58, 77, 90}[applet.currentres], c.hd);
        assertTrue(c.usecode);
        assertEquals("123", c.code);

        // no command ticked: Cancel in the warning leaves the window, OK places nothing
        leftClick(p, 290, 205);
        waitFor(() -> applet.cmdWindow.isShowing() && !applet.cmdCB[0].isSelected(), "new command window");
        click(button(applet.cmdWindow.getContentPane(), "PlaceCom"));
        answer("PC2EX");
        Thread.sleep(300);
        assertEquals(0, applet.drawing_cmd);
        assertTrue(applet.cmdWindow.isShowing());
        click(button(applet.cmdWindow.getContentPane(), "PlaceCom"));
        answer("PC2OK");
        waitFor(() -> applet.drawing_cmd == 1, "button armed");
        leftClick(p, 500, 300);
        assertEquals(1, p.dispcmd_nr);
        assertEquals(0, applet.drawing_cmd);
        click(button(applet.cmdWindow.getContentPane(), "ExitBut"));
        waitFor(() -> !applet.cmdWindow.isShowing(), "command window closed");
    }

    /**
     * Button c is 100 x 24 at (400, 300) with button ID 1, and rectangle r is 80 x 60 at (100,
     * 100). Both are added on the event thread with their counts.
     */
    @Test
    public void popupMovesEditsAndDeletes() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        placeDevice(p, 300, 200);
        LaJout.DispCmd c = applet.new DispCmd(400, 300, 100, 24, 0, 0, Color.lightGray, true, Color.black, (short) 0,
                new short[1], "On", 12, "000", false, 1, new int[] {0}, 0, true, 1);
        LaJout.DispRect r = applet.new DispRect(100, 100, 80, 60, 0, 1, null, Color.blue, (byte) 1);
        edt(() -> {
            p.dispcmd.addElement(c);
            p.dispcmd_nr++;
            p.disprect.addElement(r);
            p.disprect_nr++;
        });

        // The move keeps the offset between the pointer and the button. The pointer goes from
        // (425, 312) to (525, 412), 100 further on each axis, so the button lands at (500, 400).
        // The click ends the drag.
        popup(p, 420, 310, "MOVEMI");
        waitFor(() -> applet.dragging_cmd == 1, "move armed");
        mouse(p, MouseEvent.MOUSE_MOVED, 425, 312, MouseEvent.NOBUTTON, 0);
        mouse(p, MouseEvent.MOUSE_MOVED, 525, 412, MouseEvent.NOBUTTON, 0);
        leftClick(p, 525, 412);
        assertEquals(500, c.xd);
        assertEquals(400, c.yd);
        assertEquals(0, applet.dragging_cmd);

        // The edit dialog opens on c's current state: background index 7 and command 0 ticked.
        // Index 5 gives green, and size index 3 of cmdDimension2 picks the size row by currentres;
        // one ticked command gives cCmd 0.
        popup(p, 520, 410, "EDITMI");
        answerLater("EditCom", () -> {
            assertEquals(7, applet.cmdBgColor.getSelectedIndex());
            assertTrue(applet.cmdCB[0].isSelected());
            applet.cmdBgColor.setSelectedIndex(5);
            applet.cmdDimension2.setSelectedIndex(3);
        });
        waitFor(() -> c.bgColor == Color.green, "button colour");
        assertEquals(new int[] {150, 200, 256, 320, 400}[applet.currentres], c.wd);
        assertEquals(new int[] {56, 70, 90, 119, 140}[applet.currentres], c.hd);
        assertEquals(1, c.commandNR);
        assertEquals(0, c.cCmd);

        // The rectangle dialog opens on indexes 9 and 1. Setting the second colour to index 3 and
        // the thickness to index 2 gives thick 3, a red outline and no fill.
        popup(p, 140, 130, "EDITMI");
        answerLater("close_place", () -> {
            assertEquals(9, applet.drectColor.getSelectedIndex());
            assertEquals(1, applet.drectColor1.getSelectedIndex());
            applet.drectColor1.setSelectedIndex(3);
            applet.drectThick.setSelectedIndex(2);
        });
        waitFor(() -> r.thick == 3, "rectangle thickness");
        assertEquals(Color.red, r.fgColor);
        assertNull(r.bgColor);

        // the device's dialog comes back filled from its box; Place puts the edited box anew
        popup(p, 290, 205, "EDITMI");
        LaJout.DispData dd = applet.devData[0];
        waitFor(() -> dd.valJDialog.isShowing() && dd.valCB[0].isSelected() && applet.modify_device == 1, "device dialog filled");
        edt(() -> dd.valCB[1].setSelected(true));
        click(dd.butPlace);
        waitFor(() -> p.devices.elementAt(0) == null && applet.adding_device == 1, "old box taken away");
        leftClick(p, 300, 500);
        leftClick(p, 300, 500);
        assertEquals(2, p.devices.elementAt(1).labels_nr);

        // The point (290, 505) is inside the box whose right edge is at 300. Deletion nulls slot
        // 1, so device_nr stays 2.
        popup(p, 290, 505, "DELETEMI");
        waitFor(() -> p.devices.elementAt(1) == null, "device deleted");
        assertEquals(2, p.device_nr);

        // a button grouped in a multi button shows again when the multi button goes
        edt(() -> {
            p.multibutcmd.addElement(applet.new MultiButton(50, 400, 100, 24, Color.white, Color.black, "M", 12, new int[] {1}, 1, "000", false, true));
            p.multibut_nr++;
            p.doButtonVisibility();
        });
        assertFalse(c.isVisible);
        popup(p, 60, 410, "DELETEMI");
        waitFor(() -> c.isVisible, "button shown again");
        assertNull(p.multibutcmd.elementAt(0));
    }

    /** Waits for a showing dialog with a button cmd, runs fill on the event thread, then clicks it. */
    private static void answerLater(String cmd, Runnable fill) throws Exception {
        // The button found is handed out of the lambda in a one-slot array. fill runs on the event
        // thread, so its checks and changes meet the dialog's Swing state there before the click.
        AbstractButton[] b = new AbstractButton[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && (b[0] = showing(w, cmd)) != null) return true;
            return false;
        }, "a dialog with " + cmd);
        edt(fill);
        click(b[0]);
    }

    /**
     * The image covers (50, 50) to (150, 100), so a press at (148, 98) grabs its lower right
     * corner. With PROP-YES the width follows the pointer, 250 - 50 = 200, and the height keeps
     * the 2:1 ratio at 100 instead of 110. With PROP-NO both sides follow the pointer: 300 - 50 =
     * 250. The top left corner stays at (50, 50).
     */
    @Test
    public void imageCornerResizeKeepsOrDropsItsProportion() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        LaJout.DispImage m = applet.new DispImage(50, 50, 100, 50, "plant.jpg");
        edt(() -> {
            p.dispimage.addElement(m);
            p.dispimage_nr++;
        });
        mouse(p, MouseEvent.MOUSE_PRESSED, 148, 98, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 250, 160, MouseEvent.NOBUTTON, MouseEvent.BUTTON1_DOWN_MASK);
        later(p, MouseEvent.MOUSE_RELEASED, 250, 160);
        answer("PROP-YES");
        waitFor(() -> m.wd == 200, "resized");
        assertEquals(100, m.hd);
        assertEquals(50, m.xd);

        mouse(p, MouseEvent.MOUSE_PRESSED, 248, 148, MouseEvent.BUTTON1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_DRAGGED, 300, 300, MouseEvent.NOBUTTON, MouseEvent.BUTTON1_DOWN_MASK);
        later(p, MouseEvent.MOUSE_RELEASED, 300, 300);
        answer("PROP-NO");
        waitFor(() -> m.wd == 250, "resized");
        assertEquals(250, m.hd);
        assertEquals(0, applet.drawing_image);
        assertTrue(applet.has_changed);
    }
}
