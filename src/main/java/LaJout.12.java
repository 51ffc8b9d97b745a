import java.applet.Applet;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Applet whose public fields hold the editing state that the inner Piano frame and its DrawArea
 * read and write. In the shown code each drawing_* and dragging_* int is set only to 0 or 1, and
 * each *_which field holds the index, in its Vector, of the item being reshaped.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

	/**
	 * Set true whenever a press lands on the resize handle of any item.
	 */
	public boolean				doMouseHand = false;
	/**
	 * While true, a press only updates hasCTRL and changes no layout state.
	 */
	public boolean				runRT = false;
	private boolean				changing_rect = false;
	private boolean				changing_srect = false;
	private boolean				changing_cmd = false;
	private boolean				changing_mulcmd = false;
	private boolean				changing_moved = false;
	private boolean				changing_sense = false;
	private boolean				changing_image = false;

	public int					dragging_text = 0;
	public int					adding_sens = 0;
	public int					dragging_sense_which = 0;
	public int					dragging_sense = 0;
	public int					dragging_rect = 0;
	public int					sens_x;
	public int					sens_y;
	public int					dragging = 0;
	public int					drawing_rect = 0;
	public int					rect_x;
	public int					rect_y;
	public int					drawing_rect_which = 0;
	public int					drawing_srect = 0;
	public int					srect_x;
	public int					srect_y;
	public int					drawing_srect_which = 0;
	public int					drawing_aux = 0;
	public int					drawing_aux_which = 0;
	public int					drawing_stampa = 0;
	public int					drawing_stampa_which = 0;
	public int					drawing_cmd = 0;
	public int					cmd_x;
	public int					cmd_y;
	public int					drawing_cmd_which = 0;
	public int					drawing_mulcmd = 0;
	public int					drawing_mulcmd_which = 0;
	public int					drawing_image = 0;
	public int					image_x;
	public int					image_y;
	public int					drawing_image_which = 0;

	/**
	 * pIdx and color come from the constructor; inAlarm always starts false.
	 */
	protected class SensibleArea
	{
		public int		xd, yd, wd, hd, pIdx;
		public Color	color;
		public boolean	inAlarm = false;

		public SensibleArea(int xx, int yy, int ww, int hh, int pp, Color cc)
		{
			xd = xx;
			yd = yy;
			wd = ww;
			hd = hh;
			pIdx = pp;
			color = cc;
		}
	}

	protected class SimpleRect
	{
		public int		xd, yd, wd, hd;
		public Color	bgColor;
		public boolean	hasShadow;

		public SimpleRect(int x, int y, int w, int h, Color bgColor, boolean has_shadow)
		{
			super();
			this.xd = x;
			this.yd = y;
			this.wd = w;
			this.hd = h;
			this.bgColor = bgColor;
			this.hasShadow = has_shadow;
		}
	}

	/**
	 * The constructor sets every field except strlen and printName, so those stay 0 and "" until
	 * assigned elsewhere. The defaults for fontSize and usecode are always replaced by the
	 * constructor arguments.
	 */
	public class DispStampa {
		public int		xd, yd, wd, hd;
		public int		strlen;
		public Color	bgColor;
		public Color	textColor;
		public boolean	has_text;
		public String	myname;
		public String	code;
		public boolean	usecode = false;
		public String	printName = "";
		public int		printIdx = 0;
		public int		fontSize = 9;

		public DispStampa(int x, int y, int w, int h, Color bgColor, boolean has_text, Color textColor, String myname, int fontSize, String code, boolean usecode, int printIdx)
		{
			this.xd = x;
			this.yd = y;
			this.wd = w;
			this.hd = h;
			this.bgColor = bgColor;
			this.has_text = has_text;
			this.textColor = textColor;
			this.myname = myname;
			this.fontSize = fontSize;
			this.code = code;
			this.usecode = usecode;
			this.printIdx = printIdx;
		}
	}

	/**
	 * The constructor sets every field except strlen, which stays 0. The defaults for fontSize,
	 * usecode and both reset flags are always replaced by the constructor arguments.
	 */
	public class DispAux {
		public int		xd, yd, wd, hd;
		public int		strlen;
		public Color	bgColor;
		public Color	textColor;
		public boolean	has_text;
		public String	myname;
		public String	code;
		public boolean	usecode = false;
		public boolean	resetAux1 = false;
		public boolean	resetAux2 = false;
		public int		fontSize = 9;

		public DispAux(int x, int y, int w, int h, Color bgColor, boolean has_text, Color textColor, String myname, int fontSize, String code, boolean usecode, boolean resetAux1, boolean resetAux2)
		{
			this.xd = x;
			this.yd = y;
			this.wd = w;
			this.hd = h;
			this.bgColor = bgColor;
			this.has_text = has_text;
			this.textColor = textColor;
			this.myname = myname;
			this.fontSize = fontSize;
			this.code = code;
			this.usecode = usecode;
			this.resetAux1 = resetAux1;
			this.resetAux2 = resetAux2;
		}
	}

	protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {

		public boolean		hasCTRL = false;

		/**
		 * Each *_nr count, not the Vector's size, bounds its loop in mousePressed. It must never
		 * exceed the element count, or elementAt throws ArrayIndexOutOfBoundsException.
		 */
		int					disprect_nr = 0;
		/**
		 * Starts with room for one element and grows by one slot each time it fills.
		 */
		public Vector		disprect = new Vector(1, 1);

		int					simplerect_nr = 0;
		public Vector		simplerect = new Vector(1, 1);

		int					senses_nr = 0;
		public Vector		senses = new Vector(1, 1);

		int					dispcmd_nr = 0;
		public Vector		dispcmd = new Vector(1, 1);

		int					multibut_nr = 0;
		public Vector		multibutcmd = new Vector(1, 1);

		int					dispstampa_nr = 0;
		public Vector		dispstampa = new Vector(1, 1);

		int					dispaux_nr = 0;
		public Vector		dispaux = new Vector(1, 1);

		int					dispimage_nr = 0;
		public Vector		dispimage = new Vector(1, 1);

		public int			hd, wd;

		/*************************************************************************/
		/**                                                                     **/
		/**                     DrawArea class                                  **/
		/**                                                                     **/
		/*************************************************************************/

		public class DrawArea extends JPanel implements MouseListener, MouseMotionListener {

			@Override
			public void mouseEntered(MouseEvent e) { }

			@Override
			public void mouseExited(MouseEvent e) { }

			// A press near the lower right corner of an item starts resizing that item
			@Override
			public void mousePressed(MouseEvent e) { // mouse down

				int x = e.getX();
				int y = e.getY();

				// Read before the runRT test, so the CTRL state is refreshed on every press, in
				// both modes.
				hasCTRL = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK) != 0 ? true : false;

				if (!runRT) {

					// Only one branch runs. A pending rect draw wins over srect, which wins over
					// cmd, stampa and mulcmd. The press point stored here is the corner the new
					// shape grows from.
					if (drawing_rect == 1) {
						rect_x = x;
						rect_y = y;
					}
					else if(drawing_srect == 1) {
						srect_x = x;
						srect_y = y;
					}
					else if (drawing_cmd == 1 || drawing_stampa == 1 || drawing_mulcmd == 1) {
						cmd_x = x;
						cmd_y = y;
					} else {
						// A nonzero adding_sens means this press fixes the start corner of a new
						// sensible area instead.
						if (adding_sens == 0) {
							// While any drag is in progress, a press only repaints and no handle
							// search starts.
							if (dragging + dragging_text + dragging_sense + dragging_rect != 0) {
								repaint();
                            } else {

                                // The handle reaches 12 px inside and 3 px outside the lower right
                                // corner. With xd=100 and wd=50, x may run from 138 to 153. Null
                                // slots are skipped. None of these loops stops at a hit: a later
                                // index overwrites *_which, and hits in different lists each turn
                                // on their own mode.
                                for (int i = 0; i < disprect_nr; i++) {
                                    if (disprect.elementAt(i) != null) {
                                        if (x >= ((DispRect) disprect.elementAt(i)).xd + ((DispRect) disprect.elementAt(i)).wd - 12 &&
                                            x <= ((DispRect) disprect.elementAt(i)).xd + ((DispRect) disprect.elementAt(i)).wd + 3 &&
                                            y >= ((DispRect) disprect.elementAt(i)).yd + ((DispRect) disprect.elementAt(i)).hd - 12 &&
                                            y <= ((DispRect) disprect.elementAt(i)).yd + ((DispRect) disprect.elementAt(i)).hd + 3) {
                                            drawing_rect_which = i;
                                            drawing_rect = 1;
                                            // changing_moved starts false at every grab, in every
                                            // list below.
                                            changing_rect = true;
                                            changing_moved = false;
                                            // The anchor is the item's top-left corner, in the
                                            // same fields a fresh draw fills with the press point.
                                            // The resize then continues as a draw from that
                                            // corner.
                                            rect_x = ((DispRect) disprect.elementAt(i)).xd;
                                            rect_y = ((DispRect) disprect.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                for (int i = 0; i < simplerect_nr; i++) {
                                    if (simplerect.elementAt(i) != null) {
                                        if (x >= ((SimpleRect) simplerect.elementAt(i)).xd + ((SimpleRect) simplerect.elementAt(i)).wd - 12 &&
                                            x <= ((SimpleRect) simplerect.elementAt(i)).xd + ((SimpleRect) simplerect.elementAt(i)).wd + 3 &&
                                            y >= ((SimpleRect) simplerect.elementAt(i)).yd + ((SimpleRect) simplerect.elementAt(i)).hd - 12 &&
                                            y <= ((SimpleRect) simplerect.elementAt(i)).yd + ((SimpleRect) simplerect.elementAt(i)).hd + 3) {
                                            // Same handle zone and anchoring as for disprect,
                                            // using the srect fields.
                                            drawing_srect_which = i;
                                            drawing_srect = 1;
                                            changing_srect = true;
                                            changing_moved = false;
                                            srect_x = ((SimpleRect) simplerect.elementAt(i)).xd;
                                            srect_y = ((SimpleRect) simplerect.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                for (int i = 0; i < dispimage_nr; i++) {
                                    if (dispimage.elementAt(i) != null) {
                                        if (x >= ((DispImage) dispimage.elementAt(i)).xd + ((DispImage) dispimage.elementAt(i)).wd - 12 &&
                                            x <= ((DispImage) dispimage.elementAt(i)).xd + ((DispImage) dispimage.elementAt(i)).wd + 3 &&
                                            y >= ((DispImage) dispimage.elementAt(i)).yd + ((DispImage) dispimage.elementAt(i)).hd - 12 &&
                                            y <= ((DispImage) dispimage.elementAt(i)).yd + ((DispImage) dispimage.elementAt(i)).hd + 3) {
                                            // Same handle zone and anchoring as for disprect,
                                            // using the image fields.
                                            drawing_image_which = i;
                                            drawing_image = 1;
                                            changing_image = true;
                                            changing_moved = false;
                                            image_x = ((DispImage) dispimage.elementAt(i)).xd;
                                            image_y = ((DispImage) dispimage.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                for (int i = 0; i < dispcmd_nr; i++) {
                                    if (dispcmd.elementAt(i) != null) {
                                        if (x >= ((DispCmd) dispcmd.elementAt(i)).xd + ((DispCmd) dispcmd.elementAt(i)).wd - 12 &&
                                            x <= ((DispCmd) dispcmd.elementAt(i)).xd + ((DispCmd) dispcmd.elementAt(i)).wd + 3 &&
                                            y >= ((DispCmd) dispcmd.elementAt(i)).yd + ((DispCmd) dispcmd.elementAt(i)).hd - 12 &&
                                            y <= ((DispCmd) dispcmd.elementAt(i)).yd + ((DispCmd) dispcmd.elementAt(i)).hd + 3) {
                                            drawing_cmd_which = i;
                                            drawing_cmd = 1;
                                            changing_cmd = true;
                                            changing_moved = false;
                                            // cmd_x and cmd_y are shared by commands,
                                            // multibuttons, stampa and aux items. A hit in a later
                                            // list overwrites the anchor set by an earlier one.
                                            cmd_x = ((DispCmd) dispcmd.elementAt(i)).xd;
                                            cmd_y = ((DispCmd) dispcmd.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                for (int i = 0; i < multibut_nr; i++) {
                                    if (multibutcmd.elementAt(i) != null) {
                                        if (x >= ((MultiButton) multibutcmd.elementAt(i)).xd + ((MultiButton) multibutcmd.elementAt(i)).wd - 12 &&
                                            x <= ((MultiButton) multibutcmd.elementAt(i)).xd + ((MultiButton) multibutcmd.elementAt(i)).wd + 3 &&
                                            y >= ((MultiButton) multibutcmd.elementAt(i)).yd + ((MultiButton) multibutcmd.elementAt(i)).hd - 12 &&
                                            y <= ((MultiButton) multibutcmd.elementAt(i)).yd + ((MultiButton) multibutcmd.elementAt(i)).hd + 3) {
                                            drawing_mulcmd_which = i;
                                            drawing_mulcmd = 1;
                                            // Multibuttons have their own changing_mulcmd flag but
                                            // share the cmd anchor fields.
                                            changing_mulcmd = true;
                                            changing_moved = false;
                                            cmd_x = ((MultiButton) multibutcmd.elementAt(i)).xd;
                                            cmd_y = ((MultiButton) multibutcmd.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                for (int i = 0; i < dispstampa_nr; i++) {
                                    if (dispstampa.elementAt(i) != null) {
                                        if (x >= ((DispStampa) dispstampa.elementAt(i)).xd + ((DispStampa) dispstampa.elementAt(i)).wd - 12 &&
                                            x <= ((DispStampa) dispstampa.elementAt(i)).xd + ((DispStampa) dispstampa.elementAt(i)).wd + 3 &&
                                            y >= ((DispStampa) dispstampa.elementAt(i)).yd + ((DispStampa) dispstampa.elementAt(i)).hd - 12 &&
                                            y <= ((DispStampa) dispstampa.elementAt(i)).yd + ((DispStampa) dispstampa.elementAt(i)).hd + 3) {
                                            drawing_stampa_which = i;
                                            drawing_stampa = 1;
                                            // Stampa items reuse changing_cmd rather than a flag
                                            // of their own.
                                            changing_cmd = true;
                                            changing_moved = false;
                                            cmd_x = ((DispStampa) dispstampa.elementAt(i)).xd;
                                            cmd_y = ((DispStampa) dispstampa.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                for (int i = 0; i < dispaux_nr; i++) {
                                    if (dispaux.elementAt(i) != null) {
                                        if (x >= ((DispAux) dispaux.elementAt(i)).xd + ((DispAux) dispaux.elementAt(i)).wd - 12 &&
                                            x <= ((DispAux) dispaux.elementAt(i)).xd + ((DispAux) dispaux.elementAt(i)).wd + 3 &&
                                            y >= ((DispAux) dispaux.elementAt(i)).yd + ((DispAux) dispaux.elementAt(i)).hd - 12 &&
                                            y <= ((DispAux) dispaux.elementAt(i)).yd + ((DispAux) dispaux.elementAt(i)).hd + 3) {
                                            drawing_aux_which = i;
                                            drawing_aux = 1;
                                            // Aux items also reuse changing_cmd and the cmd anchor
                                            // fields.
                                            changing_cmd = true;
                                            changing_moved = false;
                                            cmd_x = ((DispAux) dispaux.elementAt(i)).xd;
                                            cmd_y = ((DispAux) dispaux.elementAt(i)).yd;
                                            doMouseHand = true;
                                        }
                                    }
                                }

                                // Unlike the other lists, the zone has no 3 px margin outside and
                                // ends on the area's edge. With xd=100 and wd=50, x may run from
                                // 138 to 150.
                                for (int i = 0; i < senses_nr; i++) {
                                    if (senses.elementAt(i) != null) {
                                        if (x >= ((SensibleArea) senses.elementAt(i)).xd + ((SensibleArea) senses.elementAt(i)).wd - 12 &&
                                            x <= ((SensibleArea) senses.elementAt(i)).xd + ((SensibleArea) senses.elementAt(i)).wd   &&
                                            y >= ((SensibleArea) senses.elementAt(i)).yd + ((SensibleArea) senses.elementAt(i)).hd - 12 &&
                                            y <= ((SensibleArea) senses.elementAt(i)).yd + ((SensibleArea) senses.elementAt(i)).hd) {
                                            dragging_sense_which = i;
                                            dragging_sense = 1;
                                            changing_sense = true;
                                            changing_moved = false;
                                            sens_x = ((SensibleArea) senses.elementAt(i)).xd;
                                            sens_y = ((SensibleArea) senses.elementAt(i)).yd;
                                            // The anchor goes to sens_x and sens_y, the same
                                            // fields a new area's start corner uses.
                                            doMouseHand = true;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The press point becomes the first corner of the sensible area being
                            // added.
                            sens_x = x;
                            sens_y = y;
                        }
                    }
                }
			}
		}
	}
}
