/*
 * Drives the layout editor through its dialogs to place global, multi, print and aux buttons and
 * to set up a digital input, then checks what the clicks leave on layer 0. Each test starts the
 * program, opens a dialog from a layer menu or popup, ticks boxes on the event thread, and arms
 * placing with place. The global tests go through choose, which picks a device type in one dialog
 * and returns the device chooser that follows; its checkboxes, applet.globalChecked, are indexed
 * by device. Buttons made with cmdButton sit at y 300 with height 24, so a popup at y 305 lands on
 * them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.Arrays;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import org.junit.Test;

/** Global, multi, print and aux buttons, and the digital-input setup of the global page. */
public class ButtonsTest extends LaJoutHarness {

    /** The showing dialog titled t. */
    private static <T> T find(Container c, Class<T> k, String text) {
        // Depth-first search of the component tree that returns the first component of kind k in
        // child order. When text is not null it is compared as a JLabel's text, so callers pass
        // null for other kinds.
        for (Component x : c.getComponents()) {
            if (k.isInstance(x) && (text == null || text.equals(((JLabel) x).getText()))) return k.cast(x);
            if (x instanceof Container) {
                T t = find((Container) x, k, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** globalWindow's type "All" (or type), then the chooser it builds. */
    private JDialog chooseAll(LaJout.Piano p) throws Exception {
        // Picks the type entry langStrings[103] for every layer; p plays no part in the choice.
        return choose(applet.langStrings[103]);
    }

    private JDialog choose(String type) throws Exception {
        // The combo box found first in the global window is taken to be the type selector. The
        // device chooser only appears after the selection has been handled.
        JDialog gw = dialog(applet.langStrings[49]);
        edt(() -> find(gw.getContentPane(), JComboBox.class, null).setSelectedItem(type));
        return dialog(applet.langStrings[104]);
    }

    /** Place<kind> in cmdWindow, OK in the warning, then the click that creates and the one that drops. */
    private void place(LaJout.Piano p, String cmd, int x, int y) throws Exception {
        // The sum of the four drawing flags must reach exactly 1 before clicking. A click that
        // comes before placing is armed would reach the layer as a plain click.
        click(button(applet.cmdWindow.getContentPane(), cmd));
        answer("PC2OK");
        waitFor(() -> applet.drawing_cmd + applet.drawing_mulcmd + applet.drawing_stampa + applet.drawing_aux == 1, "placing armed");
        leftClick(p, x, y);
        leftClick(p, x, y);
    }

    /**
     * Builds a 100 x 24 button at (x, 300) with the layer's next button ID. It is added on the
     * event thread together with the dispcmd_nr bump, so the count always matches the vector,
     * which the dialogs read. For example, x = 100 spans 100 to 200, so a click at (110, 305) hits
     * it.
     */
    private LaJout.DispCmd cmdButton(LaJout.Piano p, String name, int x) throws Exception {
        LaJout.DispCmd c = applet.new DispCmd(x, 300, 100, 24, 0, 0, Color.lightGray, true, Color.black, (short) 0,
                new short[1], name, 12, "000", false, 1, new int[] {0}, 0, true, p.getButtonID());
        edt(() -> {
            p.dispcmd.addElement(c);
            p.dispcmd_nr++;
        });
        return c;
    }

    /**
     * After ticking devices 0 and 1, the dialog titled langStrings[135] offers only the commands
     * they share. A button placed from it gets cDev -1, which marks it as global, and it stores
     * the device uids in globalUids with globalNR as their count. The point (410, 305) falls
     * inside the button placed at (400, 300), so ELISTMI reopens the chooser for that button.
     * Ticking device 2 appends uid 2, and the chooser closes.
     */
    @Test
    public void globalButtonForTwoDevicesThenItsListEditedToAddTheThird() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        menu(p, "insglobal");
        JDialog ch = chooseAll(p);
        assertEquals(3, applet.globalNumber);
        edt(() -> {
            applet.globalChecked[0].setSelected(true);
            applet.globalChecked[1].setSelected(true);
        });
        click(button(ch.getContentPane(), "global_place"));
        dialog(applet.langStrings[135]);
        // the two cold rooms share ON, OFF and DEF
        assertEquals(3, p.total_cmd);
        edt(() -> applet.cmdCB[0].setSelected(true));
        place(p, "PlaceCom", 400, 300);
        LaJout.DispCmd c = p.dispcmd.elementAt(0);
        assertEquals(-1, c.cDev);
        assertEquals(0, c.cCmd);
        assertEquals(2, c.globalNR);
        assertArrayEquals(new short[] {0, 1}, Arrays.copyOf(c.globalUids, 2));

        popup(p, 410, 305, "ELISTMI");
        JDialog ch2 = chooseAll(p);
        // only devices with ON are listed (all three), its own two ticked
        assertEquals(3, applet.globalNumber);
        assertTrue(applet.globalChecked[0].isSelected() && applet.globalChecked[1].isSelected());
        assertFalse(applet.globalChecked[2].isSelected());
        edt(() -> applet.globalChecked[2].setSelected(true));
        click(button(ch2.getContentPane(), "global_place"));
        waitFor(() -> c.globalNR == 3, "list written back");
        assertEquals(2, c.globalUids[2]);
        assertFalse(ch2.isShowing());
    }

    /**
     * The multi-button dialog lists the layer's command buttons in dispcmd order, so cmdCB[1] is
     * "Off". Grouping stores both buttonIDs in ids, with idNR as their count, hides the grouped
     * buttons and marks the layout changed.
     */
    @Test
    public void twoCommandButtonsGroupedUnderAMultiButton() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        LaJout.DispCmd a = cmdButton(p, "On", 100), b = cmdButton(p, "Off", 250);
        menu(p, "newMbut");
        dialog(applet.langStrings[215]);
        assertEquals(2, p.total_cmd);
        assertEquals("Off", applet.cmdCB[1].getText());
        edt(() -> {
            applet.cmdCB[0].setSelected(true);
            applet.cmdCB[1].setSelected(true);
        });
        place(p, "Place10", 500, 100);
        LaJout.MultiButton m = p.multibutcmd.elementAt(0);
        assertEquals(2, m.idNR);
        assertArrayEquals(new int[] {a.buttonID, b.buttonID}, Arrays.copyOf(m.ids, 2));
        assertFalse(a.isVisible || b.isVisible);
        assertTrue(applet.has_changed);
    }

    /**
     * The print button stores the index of the chosen stampaList entry, not its text; entry 1
     * reads "(2)".
     */
    @Test
    public void printButtonForTheSecondPrintEntry() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        menu(p, "insstampa");
        dialog(applet.langStrings[206]);
        edt(() -> applet.stampaList.setSelectedIndex(1));
        place(p, "Place8", 300, 100);
        LaJout.DispStampa s = p.dispstampa.elementAt(0);
        assertEquals(1, s.printIdx);
        assertEquals("(2)", applet.stampaList.getItemAt(1));
    }

    @Test
    public void withNoPrintListThereIsNothingToPlace() throws Exception {
        // An empty syssc.prn in the server state is read as an empty print list. The dialog then
        // shows the label langStrings[201] and offers no Place8 button at all.
        startServer();
        Files.write(state.toPath().resolve("syssc.prn"), new byte[0]);
        start("");
        menu(layer(0), "insstampa");
        JDialog d = dialog(applet.langStrings[206]);
        edt(() -> {
            assertTrue(find(d.getContentPane(), JLabel.class, applet.langStrings[201]) != null);
            assertNull(button(d.getContentPane(), "Place8"));
        });
    }

    /**
     * Only the aux2 reset box is ticked, so the placed aux button resets aux 2 and not aux 1. It
     * takes the default name langStrings[211].
     */
    @Test
    public void auxButtonResettingAux2() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        menu(p, "insaux");
        dialog(applet.langStrings[208]);
        edt(() -> p.aux2reset.setSelected(true));
        place(p, "Place9", 300, 100);
        LaJout.DispAux x = p.dispaux.elementAt(0);
        assertTrue(x.resetAux2);
        assertFalse(x.resetAux1);
        assertEquals(applet.langStrings[211], x.myname);
    }

    /**
     * With ISGLOBAL=1 the closed-contact setup asks for devices after di-ok1. Entry 0 of dicmds is
     * filled with command 0 for uids 0 and 2, and dienable[0] becomes 1. Entry 1 stays disabled
     * with cCmd -2, and ditype remains 0.
     */
    @Test
    public void closedContactEnabledWithACommandForTwoDevices() throws Exception {
        start("ISGLOBAL=1");
        LaJout.Piano p = layer(0);
        menu(p, "di-close");
        dialog(applet.langStrings[112]);
        edt(() -> {
            applet.dicb_enabled.setSelected(true);
            applet.cmdCB[0].setSelected(true);
        });
        answer("di-ok1");
        // every device has ON
        JDialog ch = chooseAll(p);
        assertEquals(3, applet.globalNumber);
        edt(() -> {
            applet.globalChecked[0].setSelected(true);
            applet.globalChecked[2].setSelected(true);
        });
        click(button(ch.getContentPane(), "global_place"));
        waitFor(() -> applet.dicmds[0].globalNR == 2, "devices stored");
        assertEquals(1, applet.dienable[0]);
        assertEquals(0, applet.dicmds[0].cCmd);
        assertArrayEquals(new short[] {0, 2}, Arrays.copyOf(applet.dicmds[0].globalUids, 2));
        assertEquals(0, applet.dienable[1]);
        assertEquals(-2, applet.dicmds[1].cCmd);
        assertEquals(0, applet.ditype);
    }

    /**
     * Button a is made global over uids {0, 1, 2} and grouped alone in multi button M at (400,
     * 300). Choosing XR60C lists only 2 of those devices. Unticking the first listed one leaves
     * {2, 1}: the unlisted uid 2 comes first and the still-ticked one follows.
     */
    @Test
    public void editedListKeepsDevicesNotShownAndEditedMultiRegroups() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        LaJout.DispCmd a = cmdButton(p, "On", 100), b = cmdButton(p, "Off", 250);
        edt(() -> {
            a.cDev = -1;
            a.globalUids = new short[] {0, 1, 2};
            a.globalNR = 3;
            p.multibutcmd.addElement(applet.new MultiButton(400, 300, 100, 24, Color.white, Color.black, "M", 12, new int[] {a.buttonID}, 1, "000", false, true));
            p.multibut_nr++;
        });
        popup(p, 110, 305, "ELISTMI");
        JDialog ch = choose("XR60C");
        assertEquals(2, applet.globalNumber);
        edt(() -> applet.globalChecked[0].setSelected(false));
        click(button(ch.getContentPane(), "global_place"));
        waitFor(() -> a.globalNR == 2, "list written back");
        // Pack 1, not listed for the type, stays
        assertArrayEquals(new short[] {2, 1}, Arrays.copyOf(a.globalUids, 2));

        // The point (410, 305) is inside M. Its edit dialog opens with "On" ticked because a is a
        // member. Swapping the tick to "Off" regroups M: b is hidden, a shows again, and ids[0]
        // becomes b's buttonID.
        popup(p, 410, 305, "EDITMI");
        JDialog d = dialog(applet.langStrings[154]);
        edt(() -> {
            assertTrue(applet.cmdCB[0].isSelected());
            applet.cmdCB[0].setSelected(false);
            applet.cmdCB[1].setSelected(true);
        });
        click(button(d.getContentPane(), "EditCom"));
        waitFor(() -> !b.isVisible, "Off grouped");
        assertTrue(a.isVisible);
        assertEquals(b.buttonID, p.multibutcmd.elementAt(0).ids[0]);
    }
}
