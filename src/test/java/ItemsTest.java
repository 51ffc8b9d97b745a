/*
 * Drives the applet's layer window through its menus, dialogs and synthetic mouse events. It
 * checks that sensitive areas, texts, images and plain rectangles are added with the chosen
 * settings, that grid snapping applies, and that right-click edits reopen prefilled dialogs and
 * change items in place. Each test starts the server and applet through the harness and opens a
 * second layer so that areas have a layer to link to. It then posts clicks that may open modal
 * dialogs and polls with waitFor until the applet's flags or item vectors reach the expected
 * state. Assertions on item fields run on the event thread through edt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Issue 5: sensitive areas, texts, images, plain rectangles, grid and snap, and their edits. */
public class ItemsTest extends LaJoutHarness {

    /**
     * Layer 0 of the running applet, set by startWithTwoLayers and used by drag and addText, so
     * that method must run before either of them.
     */
    LaJout.Piano p;

    /**
     * Adds layer 1, named "Cellar", next to layer 0 so the layer list of the area dialog has a
     * second entry to link. It then clears has_changed so that a later assertTrue on it reflects
     * only the action under test.
     */
    private LaJout.Piano startWithTwoLayers() throws Exception {
        start("");
        p = layer(0);
        edt(() -> applet.addPiano(1, "Cellar", Color.white, null, "", 600, 400));
        applet.has_changed = false;
        return p;
    }

    /** The components of class k under c, depth first. */
    @SuppressWarnings("unchecked")
    private static <T> List<T> all(Container c, Class<T> k) {
        // Collects matches depth first, each match before its own descendants, so the index n used
        // by combo follows the nesting order of the dialog's combo boxes.
        List<T> l = new ArrayList<>();
        for (Component x : c.getComponents()) {
            if (k.isInstance(x)) l.add((T) x);
            if (x instanceof Container) l.addAll(all((Container) x, k));
        }
        return l;
    }

    /**
     * Index n counts combo boxes in the order produced by all; addText and the edit test rely on
     * indexes 0 to 3 being font, style, size and colour, which the font and colour assertions
     * confirm.
     */
    private static JComboBox<?> combo(JDialog d, int n) {
        return all(d.getContentPane(), JComboBox.class).get(n);
    }

    /** Press, drag and release; the release is posted, as it may open a modal dialog. */
    private void drag(int x, int y, int xe, int ye) throws Exception {
        // Press and drag are dispatched synchronously on the event thread. The release goes
        // through invokeLater because a handler that shows a modal dialog would otherwise block
        // inside invokeAndWait and hang the test, so callers must wait for the dialog or a flag
        // afterwards.
        mouse(p, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        mouse(p, MouseEvent.MOUSE_DRAGGED, xe, ye, MouseEvent.NOBUTTON, InputEvent.BUTTON1_DOWN_MASK);
        SwingUtilities.invokeLater(() -> p.myDrawArea.dispatchEvent(new MouseEvent(p.myDrawArea, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, xe, ye, 1, false, MouseEvent.BUTTON1)));
    }

    /** Insert text through the menu and its dialog, then click to place it and click again to drop it. */
    private void addText(String text, int font, int style, int size, int col, int x, int y, int dropMods) throws Exception {
        // The font, style, size and colour arguments are combo indexes, not values: in
        // twoTextsInDifferentFonts, style 1 with size 3 gives Font.BOLD at 16 points, and colour 3
        // gives red.
        menu(p, "instext");
        JDialog d = dialog(applet.langStrings[59]);
        edt(() -> {
            p.ctextTF.setText(text);
            combo(d, 0).setSelectedIndex(font);
            combo(d, 1).setSelectedIndex(style);
            combo(d, 2).setSelectedIndex(size);
            combo(d, 3).setSelectedIndex(col);
        });
        answer("okinstext");
        // Waiting for adding_text to become 1 ensures that the OK handler has run before the
        // placing click is sent.
        waitFor(() -> applet.adding_text == 1, "text armed");
        // The first click places the text at x, y; the following press, release and click drop it.
        // dropMods travels with these three events so that a drop with Ctrl held can be tested.
        leftClick(p, x, y);
        mouse(p, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK | dropMods);
        mouse(p, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, dropMods);
        mouse(p, MouseEvent.MOUSE_CLICKED, x, y, MouseEvent.BUTTON1, dropMods);
    }

    @Test
    public void areaLinksTheCheckedLayerAndASecondIsCancelledAtTheList() throws Exception {
        startWithTwoLayers();
        menu(p, "adds");
        JDialog s = dialog(applet.langStrings[54]);
        // Index 3 of the first combo is the colour that the assertions below expect to be red.
        edt(() -> combo(s, 0).setSelectedIndex(3));
        answer("okaddsens");
        waitFor(() -> applet.adding_sens == 1, "area armed");
        // Dragging from (50,60) to (150,130) should give an area at 50,60 with width 150-50=100
        // and height 130-60=70, as asserted below.
        drag(50, 60, 150, 130);
        dialog(applet.langStrings[60]);
        // Releasing the drag opens the layer list; ticking the checkbox of layer 1 makes it the
        // link target, which is checked below as pIdx 1.
        edt(() -> applet.pianos_ncb[1].setSelected(true));
        answer("procpl");
        waitFor(() -> applet.adding_sens == 0, "area added");
        edt(() -> {
            assertEquals(1, p.senses_nr);
            LaJout.SensibleArea a = p.senses.elementAt(0);
            assertEquals(1, a.pIdx);
            assertSame(Color.red, a.color);
            assertEquals("50 60 100 70", a.xd + " " + a.yd + " " + a.wd + " " + a.hd);
        });
        assertTrue(applet.has_changed);

        // The second area is armed with the dialog's current settings. Cancelling at the layer
        // list drops the drawn area, so senses_nr stays 1.
        menu(p, "adds");
        answer("okaddsens");
        waitFor(() -> applet.adding_sens == 1, "second area armed");
        drag(200, 200, 260, 240);
        dialog(applet.langStrings[60]);
        answer("cancpl");
        waitFor(() -> applet.adding_sens == 0, "second area dropped");
        edt(() -> assertEquals(1, p.senses_nr));
    }

    @Test
    public void twoTextsInDifferentFonts() throws Exception {
        startWithTwoLayers();
        // The asserted Font objects show the mapping: style 1 is BOLD and 2 is ITALIC, size index
        // 3 is 16 points and index 0 is 10, and colour 3 is red while colour 1 is blue.
        addText("Hall", 0, 1, 3, 3, 30, 40, 0);
        addText("Note", 1, 2, 0, 1, 80, 200, 0);
        edt(() -> {
            assertEquals(2, p.ctexts_nr);
            LaJout.DescText a = p.ctexts.elementAt(0), b = p.ctexts.elementAt(1);
            assertEquals("Hall 30 40", a.text + " " + a.xd + " " + a.yd);
            assertEquals(new Font(applet.decodeFont(0), Font.BOLD, 16), a.myFont);
            assertSame(Color.red, a.color);
            assertEquals("Note 80 200", b.text + " " + b.xd + " " + b.yd);
            assertEquals(new Font(applet.decodeFont(1), Font.ITALIC, 10), b.myFont);
            assertSame(Color.blue, b.color);
            // dragging_text back at 0 shows that the drop ended the drag mode after the second
            // text.
            assertEquals(0, applet.dragging_text);
        });
        assertTrue(applet.has_changed);
    }

    @Test(timeout = 60000)
    public void imageFromTheServerListAtItsOwnSizeFollowsThePointerUntilDropped() throws Exception {
        // The state folder is created before the server starts so that startServer reuses it, and
        // the image written into it appears as dot.gif in the server's image list.
        state = Files.createTempDirectory("lajout-state").toFile();
        new File(state, "images").mkdir(); // 10x10: its top-left corner lies in its own resize handle
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "gif", new File(state, "images/dot.gif"));
        startWithTwoLayers();
        edt(() -> { p.dispimage.addElement(null); p.dispimage_nr = 1; }); // a deleted image's slot
        menu(p, "insimage");
        JDialog d = dialog(applet.langStrings[37]);
        edt(() -> {
            java.awt.List l = all(d.getContentPane(), java.awt.List.class).get(0);
            for (int i = 0; i < l.getItemCount(); i++) if (l.getItem(i).equals("dot.gif")) l.select(i);
        });
        answer("ok_limg");
        // The wait targets slot 0, so the new image is expected to fill the null slot rather than
        // be appended; dispimage_nr staying at 1 is checked below.
        waitFor(() -> p.dispimage.elementAt(0) != null, "image added");
        // After it is added, the image follows the pointer. The two moves end at (150,130), and a
        // left click there drops it with its top-left corner at 150,130 and its own 10x10 size.
        mouse(p, MouseEvent.MOUSE_MOVED, 100, 100, MouseEvent.NOBUTTON, 0);
        mouse(p, MouseEvent.MOUSE_MOVED, 150, 130, MouseEvent.NOBUTTON, 0);
        leftClick(p, 150, 130);
        edt(() -> {
            LaJout.DispImage i = p.dispimage.elementAt(0);
            assertEquals("dot.gif", i.imageName);
            assertEquals("10x10", i.wd + "x" + i.hd);
            assertEquals("150 130", i.xd + " " + i.yd);
            assertEquals(0, applet.dragging_image);
            assertEquals(1, p.dispimage_nr);
        });
        assertTrue(applet.has_changed);
    }

    @Test
    public void shadowedRedRectangleIsDrawnByADrag() throws Exception {
        startWithTwoLayers();
        menu(p, "insrect");
        dialog(applet.langStrings[47]);
        // Background index 3 is asserted as red, and ticking the shadow box sets hasShadow.
        edt(() -> { p.rectBgColor.setSelectedIndex(3); p.rectShadow.setSelected(true); });
        answer("okaddrect");
        waitFor(() -> applet.drawing_srect == 1, "rectangle armed");
        // Dragging from (40,50) to (140,110) gives width 100 and height 60.
        drag(40, 50, 140, 110);
        waitFor(() -> p.simplerect_nr == 1, "rectangle added");
        edt(() -> {
            LaJout.SimpleRect r = p.simplerect.elementAt(0);
            assertSame(Color.red, r.bgColor);
            assertTrue(r.hasShadow);
            assertEquals("40 50 100 60", r.xd + " " + r.yd + " " + r.wd + " " + r.hd);
        });
        assertTrue(applet.has_changed);
    }

    @Test
    public void gridColourAndStepThenASnappedDropAndCtrlInvertsIt() throws Exception {
        startWithTwoLayers();
        // These two menu items use a localised string as their action command, so they are looked
        // up through langStrings.
        menu(p, applet.langStrings[86]);
        dialog(applet.langStrings[62]);
        // Colour index 3 is red, which the wait below keys on; gridWidth index 1 picks the grid
        // setting that the snap assertions below depend on.
        edt(() -> { p.gridColorCh.setSelectedIndex(3); p.gridWidth.setSelectedIndex(1); });
        answer("okgrid");
        waitFor(() -> p.gridColor == Color.red, "grid colour");
        assertTrue(p.hasGrid);
        menu(p, applet.langStrings[229]);
        waitFor(() -> p.hasSnap, "snap on");
        // With snap on, a drop at (33,47) is expected to land on (30,40). The next drop at (63,77)
        // is made with Ctrl held and stays where it is, so Ctrl inverts the snap setting.
        addText("Snap", 0, 0, 0, 6, 33, 47, 0);
        addText("Free", 0, 0, 0, 6, 63, 77, InputEvent.CTRL_DOWN_MASK);
        edt(() -> {
            assertEquals("30 40", p.ctexts.elementAt(0).xd + " " + p.ctexts.elementAt(0).yd);
            assertEquals("63 77", p.ctexts.elementAt(1).xd + " " + p.ctexts.elementAt(1).yd);
        });
    }

    @Test
    public void editsOfTextAreaAndRectangleReopenTheirDialogsPrefilled() throws Exception {
        startWithTwoLayers();
        edt(() -> {
            // Items are added directly on the event thread, without the dialogs, and each _nr
            // count is raised alongside its vector to keep the two in step.
            p.ctexts.addElement(applet.new DescText("Old", 20, 40, (byte) 0, (byte) 0, (byte) 0, (byte) 6));
            p.ctexts_nr = 1;
            p.senses.addElement(applet.new SensibleArea(100, 100, 50, 50, 0, null));
            p.senses_nr = 1;
            p.simplerect.addElement(applet.new SimpleRect(200, 200, 60, 40, Color.blue, false));
            p.simplerect_nr = 1;
        });

        // A right click at (25,35) lands on the text placed at (20,40) and opens the item popup,
        // whose EDITMI entry reopens the text dialog prefilled.
        mouse(p, MouseEvent.MOUSE_CLICKED, 25, 35, MouseEvent.BUTTON3, 0);
        click(button(p.getRootPane(), "EDITMI"));
        JDialog d = dialog(applet.langStrings[59]);
        edt(() -> {
            assertEquals("Old", p.ctextTF.getText());
            // The colour combo shows 6, matching the colour byte 6 passed to the DescText.
            assertEquals(6, combo(d, 3).getSelectedIndex());
            p.ctextTF.setText("New");
            combo(d, 0).setSelectedIndex(2);
            combo(d, 3).setSelectedIndex(3);
        });
        answer("okinstext");
        waitFor(() -> p.ctexts.elementAt(0).text.equals("New"), "text edited");
        edt(() -> {
            LaJout.DescText t = p.ctexts.elementAt(0);
            // The edit keeps the position 20,40 and applies font index 2 and colour index 3 (red)
            // to the same element.
            assertEquals("20 40 2", t.xd + " " + t.yd + " " + t.idx_font);
            assertSame(Color.red, t.color);
        });
        assertTrue(applet.has_changed);

        mouse(p, MouseEvent.MOUSE_CLICKED, 120, 120, MouseEvent.BUTTON3, 0);
        click(button(p.getRootPane(), "EDITMI"));
        JDialog s = dialog(applet.langStrings[54]);
        // A null area colour preselects index 7, and index 5 is asserted as green after the edit.
        edt(() -> { assertEquals(7, combo(s, 0).getSelectedIndex()); combo(s, 0).setSelectedIndex(5); });
        answer("okaddsens");
        dialog(applet.langStrings[60]);
        // The layer list preselects the area's current link, layer 0; ticking layer 1 relinks the
        // area to it.
        edt(() -> { assertTrue(applet.pianos_ncb[0].isSelected()); applet.pianos_ncb[1].setSelected(true); });
        answer("procpl");
        waitFor(() -> p.senses.elementAt(0).pIdx == 1, "area relinked");
        // Waits for the edit mode to end before the next right click.
        waitFor(() -> applet.modify_sens == 0, "area edit over");
        assertSame(Color.green, p.senses.elementAt(0).color);

        mouse(p, MouseEvent.MOUSE_CLICKED, 220, 220, MouseEvent.BUTTON3, 0);
        click(button(p.getRootPane(), "EDITMI"));
        dialog(applet.langStrings[47]);
        edt(() -> {
            // The rectangle's blue background shows as index 1 in the prefilled colour combo.
            assertEquals(1, p.rectBgColor.getSelectedIndex());
            assertFalse(p.rectShadow.isSelected());
            p.rectBgColor.setSelectedIndex(3);
            p.rectShadow.setSelected(true);
        });
        answer("okaddrect");
        waitFor(() -> p.simplerect.elementAt(0).bgColor == Color.red, "rectangle edited");
        edt(() -> {
            LaJout.SimpleRect r = p.simplerect.elementAt(0);
            assertTrue(r.hasShadow);
            // The rectangle is changed in place: its position is unchanged, the count is still 1,
            // and drawing_srect at 0 shows that no new drawing was armed.
            assertEquals("200 200 1", r.xd + " " + r.yd + " " + p.simplerect_nr);
            assertEquals(0, applet.drawing_srect);
        });
    }

    @Test
    public void cancelledEditsChangeNothingAndTheNextInsertAdds() throws Exception {
        startWithTwoLayers();
        edt(() -> {
            p.ctexts.addElement(applet.new DescText("Old", 20, 40, (byte) 0, (byte) 0, (byte) 0, (byte) 6));
            p.ctexts_nr = 1;
            p.simplerect.addElement(applet.new SimpleRect(200, 200, 60, 40, Color.blue, false));
            p.simplerect_nr = 1;
        });
        mouse(p, MouseEvent.MOUSE_CLICKED, 25, 35, MouseEvent.BUTTON3, 0);
        click(button(p.getRootPane(), "EDITMI"));
        dialog(applet.langStrings[59]);
        edt(() -> p.ctextTF.setText("Changed"));
        // cinstext and caddrect cancel the two edit dialogs after changes were typed into them.
        answer("cinstext");
        mouse(p, MouseEvent.MOUSE_CLICKED, 220, 220, MouseEvent.BUTTON3, 0);
        click(button(p.getRootPane(), "EDITMI"));
        dialog(applet.langStrings[47]);
        edt(() -> p.rectBgColor.setSelectedIndex(3));
        answer("caddrect");
        // has_changed still being false shows that neither cancel touched the layout. modify_text
        // back at 0 and the closed rectangle window mean that the next insert starts as a new
        // item.
        waitFor(() -> !applet.has_changed && applet.modify_text == 0 && !p.rectWindow.isShowing(), "edits cancelled");
        // With the edit mode cleared, this insert appends a second text instead of replacing the
        // first: text 0 stays "Old" and ctexts_nr becomes 2.
        addText("Added", 0, 0, 0, 6, 300, 300, 0);
        edt(() -> {
            assertEquals("Old 2", p.ctexts.elementAt(0).text + " " + p.ctexts_nr);
            assertSame(Color.blue, p.simplerect.elementAt(0).bgColor);
            assertEquals(0, applet.drawing_srect);
        });
    }
}
