/*
 * Exercises the layer menu of the applet's layer windows. It covers creating layers with and
 * without a name or background image, renaming, recolouring, setting and removing a background
 * image, moving the main mark, deleting, and switching layers through the windows menu. Layer
 * windows are reached through the harness's layer index, and dialogs are found by the command of
 * one of their buttons. After each action the tests check the applet's shared state: the pianos
 * vector, whose slots become null on delete; the checkbox array pianos_ncb; and each window's JW
 * menu list. Private fields are read by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.List;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import org.junit.Test;

/** Layers menu of a layer window: new, rename, colour, background image, set main, delete, Windows menu. */
public class LayersTest extends LaJoutHarness {

    /** The first component of kind k under c. */
    static <T> T find(Container c, Class<T> k) {
        // Searches depth first and returns the first match, so among several components of the
        // kind, the earliest in nesting order wins.
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) return k.cast(x);
            if (x instanceof Container) { T t = find((Container) x, k); if (t != null) return t; }
        }
        return null;
    }

    /** Layers menu "new": types the name, optionally picks a background image, presses OK. */
    LaJout.Piano newLayer(LaJout.Piano from, String name, String image) throws Exception {
        // The new layer is expected in the first null slot of pianos, or appended when no slot is
        // free; deletionKeepsOtherIndexesValid checks the reuse.
        int k = applet.pianos.indexOf(null) < 0 ? applet.pianos.size() : applet.pianos.indexOf(null);
        menu(from, "newp");
        JDialog d = dialogWith("new_yes");
        edt(() -> find(d.getContentPane(), JTextField.class).setText(name));
        // loadimg opens the image loader from within the new-layer dialog, and pickImage finishes
        // before new_yes is pressed.
        if (image != null) { click(button(d.getContentPane(), "loadimg")); pickImage(image); }
        click(button(d.getContentPane(), "new_yes"));
        waitFor(() -> layer(k) != null, "the new layer");
        // An empty task on the event thread runs only after the events queued before it, so work
        // the applet posted while creating the layer is done before the caller asserts.
        edt(() -> { });
        return layer(k);
    }

    /** Picks the image in the showing image loader and presses OK. */
    static void pickImage(String name) throws Exception {
        JDialog l = dialogWith("ok_limg");
        // Selects every item equal to name; if none matches, nothing is selected before OK is
        // pressed.
        edt(() -> { List f = find(l.getContentPane(), List.class); for (int i = 0; i < f.getItemCount(); i++) if (f.getItem(i).equals(name)) f.select(i); });
        answer("ok_limg");
    }

    static boolean inMenu(LaJout.Piano p, String cmd, String text) {
        // Looks in the window's menu list for the button with command cmd, such as JW1 for layer
        // 1, and compares its label with text.
        AbstractButton b = button(p.winJMenuList, cmd);
        return b != null && b.getText().equals(text);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared by the runtime class itself, not inherited
        // ones, and setAccessible allows reading private fields.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void newLayerWithImageAndOneWithEmptyName() throws Exception {
        start("");
        LaJout.Piano g = newLayer(layer(0), "Ground", "plant.jpg");
        assertEquals(g, layer(1));
        assertEquals("Ground", g.getTitle());
        assertEquals("plant.jpg", g.mybgimageName);
        assertTrue(g.mybgimage.getWidth(null) > 0);
        assertEquals("Ground", applet.pianos_ncb[1].getActionCommand());
        LaJout.Piano u = newLayer(g, "", null);
        assertEquals(u, layer(2));
        // An empty name falls back to langStrings[45] followed by the layer's index, here 2.
        assertEquals(applet.langStrings[45] + " 2", u.getTitle());
        assertNull(u.mybgimage);
        // Every layer window, including the two created here, lists both new layers in its windows
        // menu.
        for (int i = 0; i < 3; i++) {
            assertTrue(inMenu(layer(i), "JW1", "Ground"));
            assertTrue(inMenu(layer(i), "JW2", applet.langStrings[45] + " 2"));
        }
        assertTrue(applet.pianiList.isAncestorOf(applet.pianos_ncb[2]));
        assertTrue(applet.has_changed);
    }

    @Test
    public void renameChangesTitleMenusAndAreaChoice() throws Exception {
        start("");
        LaJout.Piano f = newLayer(layer(0), "First", null);
        menu(f, "lname");
        JDialog d = dialogWith("lname_ok");
        edt(() -> find(d.getContentPane(), JTextField.class).setText("Roof"));
        answer("lname_ok");
        waitFor(() -> f.getTitle().equals("Roof"), "the new title");
        assertTrue(inMenu(layer(0), "JW1", "Roof") && inMenu(f, "JW1", "Roof"));
        // After the rename, the menu entry still has a maximum size of 196 by 20.
        assertEquals(new java.awt.Dimension(196, 20), button(layer(0).winJMenuList, "JW1").getMaximumSize());
        assertEquals("Roof", applet.pianos_ncb[1].getText());
        assertEquals("Roof", applet.pianos_ncb[1].getActionCommand());
        assertTrue(applet.has_changed);
    }

    @Test
    public void colourChangesTheBackground() throws Exception {
        start("");
        menu(layer(0), "lcolor");
        JDialog d = dialogWith("lcolor_ok");
        // Index 3 of the colour combo is asserted below as red.
        edt(() -> find(d.getContentPane(), JComboBox.class).setSelectedIndex(3));
        answer("lcolor_ok");
        waitFor(() -> !d.isShowing(), "the colour dialog to close");
        assertEquals(Color.red, field(layer(0), "myBgcolor"));
        assertTrue(applet.has_changed);
    }

    @Test
    public void backgroundImageSetThenRemoved() throws Exception {
        start("");
        LaJout.Piano p = layer(0);
        menu(p, "loadimg");
        // Cancelling the loader leaves the layer without an image and has_changed false.
        Window c = answer("canc_limg");
        waitFor(() -> !c.isShowing(), "cancel");
        assertNull(p.mybgimage);
        assertFalse(applet.has_changed);
        menu(p, "loadimg");
        pickImage("racks.gif");
        waitFor(() -> p.mybgimage != null, "the background image");
        assertEquals("racks.gif", p.mybgimageName);
        assertTrue(applet.has_changed);
        menu(p, "lrimage");
        waitFor(() -> p.mybgimage == null, "the image removed");
        // Removing the image resets its name to the empty string rather than null.
        assertEquals("", p.mybgimageName);
    }

    @Test
    public void setMainMovesTheMarkAndKeepsTheFsmMark() throws Exception {
        // The server is started first so that its state folder exists. Writing "1" to the fsm file
        // before start makes every layer title carry the FSM mark.
        startServer();
        try (FileWriter w = new FileWriter(new File(state, "fsm"))) { w.write("1"); }
        start("");
        String on = " " + applet.langStrings[226], main = " " + applet.langStrings[46];
        LaJout.Piano r = newLayer(layer(0), "Roof", null);
        waitFor(() -> r.getTitle().equals("Roof" + on), "the FSM mark");
        menu(r, "lsetmain");
        // The title order is name, main mark, FSM mark. Layer 0 loses the main mark but keeps its
        // default name and the FSM mark.
        waitFor(() -> r.getTitle().equals("Roof" + main + on), "the main mark");
        assertEquals(1, field(applet, "mainLayer"));
        assertEquals(applet.langStrings[45] + " 0" + on, layer(0).getTitle());
        assertTrue(applet.has_changed);
    }

    @Test
    public void deleteAfterACancelledAttempt() throws Exception {
        start("");
        LaJout.Piano g = newLayer(layer(0), "Ground", null);
        LaJout.Piano f = newLayer(layer(0), "First", null);
        menu(g, "ldelete");
        Window c = answer("ldeletecanc");
        waitFor(() -> !c.isShowing(), "cancel");
        assertEquals(g, layer(1));
        menu(g, "ldelete");
        answer("ldeleteok");
        // Deleting leaves a null slot in place, so the later layer keeps index 2.
        waitFor(() -> applet.pianos.elementAt(1) == null, "the layer deleted");
        assertFalse(g.isDisplayable());
        assertEquals(f, layer(2));
        // JW1 disappears from every window's menu while First keeps JW2, so the indexes of the
        // other layers do not shift.
        assertNull(button(layer(0).winJMenuList, "JW1"));
        assertNull(button(f.winJMenuList, "JW1"));
        assertTrue(inMenu(layer(0), "JW2", "First"));
        assertNull(applet.pianos_ncb[1]);
        assertTrue(applet.has_changed);
        menu(layer(0), "ldelete");
        answer("dmok"); // the main layer is refused, not asked for
        assertTrue(layer(0).isDisplayable());
    }

    @Test
    public void switchThroughTheWindowsMenu() throws Exception {
        start("");
        LaJout.Piano g = newLayer(layer(0), "Ground", null);
        edt(() -> g.setVisible(false));
        // Choosing JW1 from another window's menu shows the hidden layer again.
        menu(layer(0), "JW1");
        waitFor(g::isShowing, "layer 1 shown");
    }

    /** Deleting keeps the other indexes valid: areas to the deleted layer go, a rename finds its button, a new layer reuses the slot. */
    @Test
    public void deletionKeepsOtherIndexesValid() throws Exception {
        start("");
        LaJout.Piano g = newLayer(layer(0), "Ground", null);
        LaJout.Piano f = newLayer(layer(0), "First", null);
        LaJout.Piano z = layer(0);
        edt(() -> {
            // One area links to layer 1, which is about to be deleted, and the other links to
            // layer 2.
            z.senses.addElement(applet.new SensibleArea(10, 10, 50, 50, 1, Color.red));
            z.senses.addElement(applet.new SensibleArea(80, 10, 50, 50, 2, Color.red));
            z.senses_nr = 2;
        });
        menu(g, "ldelete");
        answer("ldeleteok");
        waitFor(() -> applet.pianos.elementAt(1) == null, "the layer deleted");
        // The area linked to the deleted layer is set to null in place, not removed, so the other
        // area stays at index 1 and keeps pIdx 2.
        assertNull(z.senses.elementAt(0));
        assertEquals(2, z.senses.elementAt(1).pIdx);
        menu(f, "lname");
        JDialog d = dialogWith("lname_ok");
        edt(() -> find(d.getContentPane(), JTextField.class).setText("Roof"));
        answer("lname_ok");
        waitFor(() -> inMenu(z, "JW2", "Roof"), "renamed button");
        // Two entries remain after the delete, JW0 and the renamed JW2.
        assertEquals(2, z.winJMenuList.getComponentCount());
        LaJout.Piano n = newLayer(f, "Cellar", null);
        // The new layer takes slot 1, so pianos keeps size 3 and the commands run JW0 JW1 JW2 with
        // no gap.
        assertEquals(n, layer(1));
        assertEquals(3, applet.pianos.size());
        assertEquals("JW0 JW1 JW2", cmds(f));
    }

    static String cmds(LaJout.Piano p) {
        StringBuilder s = new StringBuilder();
        // Joins the action commands of the menu list in order, separated by single spaces.
        for (Component c : p.winJMenuList.getComponents()) s.append(s.length() > 0 ? " " : "").append(((AbstractButton) c).getActionCommand());
        return s.toString();
    }
}
