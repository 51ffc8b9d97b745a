import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.VolatileImage;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LaJout extends Applet implements ActionListener, ItemListener {
  /**
   * Indexed by fixed message numbers such as 28, 29, 30 and 197.
   */
  public String[] langStrings = new String[240];
  public boolean has_changed = false;
  /**
   * Piano windows, indexed by myIndex and by SensibleArea.pIdx. Slots may be null.
   */
  public Vector pianos = new Vector(1,1);
  public ButtonGroup pianiGroup;
  public boolean doMouseNormal = false;

  public JDialog propJDialog;
  private int mainLayer=0;
  public int currDev = 0;
  private Color blu_chiaro = new Color(0x6593b1);

  /**
   * Indexed by currDev, so currDev must stay below 250.
   */
  public DispData[] devData = new DispData[250];

  public Cursor defaultCur = new Cursor(Cursor.DEFAULT_CURSOR);
  
  public boolean just_added_drawrect=false;

  private GridLayout gr_lo_2_1 = new GridLayout(2, 1);
  private boolean  changing_rect = false,
                   changing_srect = false,
                   changing_cmd = false,
                   changing_mulcmd = false,
                   changing_moved = false,
                   changing_sense = false;
  public int adding_sens = 0, dragging_sense_which = 0, dragging_sense = 0, dragging_rect = 0, dragging_srect = 0;
  public int sens_x,sens_y,sens_x_end,sens_y_end;
  public int modify_device = 0;
  public int drawing_rect = 0;
  public int rect_x, rect_y, rect_x_end, rect_y_end,drawing_rect_which=0,checking_rect_which=0;
  public int drawing_srect = 0, srect_x, srect_y, srect_x_end, srect_y_end,drawing_srect_which=0;
  public int drawing_aux = 0, drawing_aux_which = 0;
  public int drawing_stampa = 0, drawing_stampa_which = 0;
  public int drawing_cmd = 0, cmd_x, cmd_y, cmd_x_end, cmd_y_end,drawing_cmd_which=0,dragging_cmd=0,dragging_stampa=0,dragging_aux=0;
  public int drawing_mulcmd = 0, drawing_mulcmd_which=0, dragging_mulcmd=0;
  public int drawing_image = 0;

  public JDialog pianiListWin;
  public int pianiDone = 0;

  public JComboBox drectColor;
  public JComboBox drectColor1;
  public JComboBox drectThick;

  /**
   * A clickable region whose click shows the Piano at index pIdx in pianos.
   */
  protected class SensibleArea {
    public int xd;
    public int yd;
    public int wd;
    public int hd;

    public int pIdx;

    public Color color;

    public boolean inAlarm = false;
    public SensibleArea(int x, int y, int w, int h, int pIdx, Color c) {
      this.xd = x;
      this.yd = y;
      this.wd = w;
      this.hd = h;

      this.pIdx = pIdx;

      this.color = c;
    }
  }

  public class DispAux {
    public int xd, yd, wd, hd, strlen;
    public Color bgColor;
    public Color textColor;
    public boolean has_text;
    public String myname;
    public String code;
    public boolean usecode = false;
    public boolean resetAux1=false;
    public boolean resetAux2=false;

    public int fontSize = 9;

    public DispAux(int x, int y, int w, int h, Color bg, boolean has, Color tc, String l, int s, String toexe, boolean usetoexe, boolean r, boolean r2) {
      this.xd = x;
      this.yd = y;
      this.wd = w;
      this.hd = h;

      this.bgColor = bg;
      this.has_text = has;
      this.textColor = tc;
      this.myname = l;
      this.fontSize = s;
      this.code = toexe;
      this.usecode = usetoexe;
      this.resetAux1 = r;
      this.resetAux2 = r2;

    }
  }

  protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {
    public Piano myself = this;
    public boolean hasCTRL = false;

    public int hd,wd;
    /**
     * Counts slots in disprect, including nulls left by deletions. The same holds for
     * simplerect_nr and senses_nr.
     */
    int disprect_nr = 0;
    public Vector disprect = new Vector(1,1);
    int simplerect_nr = 0;
    public Vector simplerect = new Vector(1,1);
    int senses_nr = 0;
    public Vector senses = new Vector(1,1);
    public Vector dispcmd = new Vector(1,1);
    public Vector multibutcmd = new Vector(1,1);
    public Vector dispstampa = new Vector(1,1);

    public Vector dispaux = new Vector(1,1);

    public JComboBox rectBgColor;
    public JCheckBox rectShadow;
    private JComboBox sensaColor;
    /**
     * This window's index in pianos. It is compared with mainLayer, which is never hidden on a
     * layer switch.
     */
    private int myIndex=0;

    private String pianoName;
    public VolatileImage buffer;
    public Graphics gg;
    public boolean firstDTdrag=false;
    private boolean doFontMetrics = false;
    private boolean firstdragging=false;
    private int onWhat=0;

    public class DrawArea extends JPanel implements MouseListener, MouseMotionListener {
      public void mouseReleased(MouseEvent e) {
        // The CTRL state is taken from the release event, not from the press.
        hasCTRL = (e.getModifiersEx()&InputEvent.CTRL_DOWN_MASK)!=0;

        boolean inserted = true;
        if (drawing_rect==1) {
          repaint(); //Repaint the dummy rectangle (remove it)
          setCursor(defaultCur);
          doMouseNormal = true;

          int x, y, xe, ye;
          // Normalise so x <= xe and y <= ye, whatever direction the drag went. Example: a drag
          // from (50,40) to (10,20) gives x=10, y=20, width 40, height 20.
          if (rect_x < rect_x_end) { x = rect_x; xe = rect_x_end; } else { xe = rect_x; x = rect_x_end; }
          if (rect_y < rect_y_end) { y = rect_y; ye = rect_y_end; } else { ye = rect_y; y = rect_y_end; }

          if (changing_rect) {
            changing_rect = false;
            if (changing_moved) {
              ((DispRect)disprect.elementAt(drawing_rect_which)).xd = x; ((DispRect)disprect.elementAt(drawing_rect_which)).yd = y;
              ((DispRect)disprect.elementAt(drawing_rect_which)).wd = xe - x; ((DispRect)disprect.elementAt(drawing_rect_which)).hd = ye - y;
            }

            // Zero the rubber-band coordinates so later paints do not draw it again.
            rect_x_end=rect_y_end=rect_x=rect_y=0;
            drawing_rect=0;
            repaint(); //Repaint the dummy rectangle (remove it)
            // After an edit, the same rectangle stays in dragging mode (onWhat 4) with the
            // first-drag flags set.
            dragging_rect=1;
            firstdragging = true;
            onWhat = 4;
            firstDTdrag = true;
            has_changed = true;
          } else {
            // Reuse the first free slot, otherwise append
            int k;
            // The loop also tests inserted, so it stops at the first null slot and fills it. A
            // deleted entry leaves a null in disprect, which this search reuses.
            for (k = 0; k < disprect_nr && inserted; k++) {
              if (disprect.elementAt(k) == null) {
                // The thickness combo index is shifted by one, so the first entry gives thickness
                // 1.
                disprect.setElementAt(new DispRect(x, y, xe - x, ye - y, currDev, checking_rect_which, decodeColorExt(drectColor.getSelectedIndex()), decodeColorExt(drectColor1.getSelectedIndex()), (byte)(drectThick.getSelectedIndex()+1)), k); inserted = false;
              }
            }
            // The loop's k++ still runs after the slot is filled, so k ends one past it. Example:
            // slot 2 is null, it is filled at k=2, k becomes 3, and the decrement brings it back
            // to 2. If nothing was reused, the next line overwrites k.
            --k;
            // Appending at disprect_nr and then incrementing keeps disprect_nr as the count of
            // slots, nulls included. k takes the new index before the increment.
            if (inserted) { disprect.insertElementAt(new DispRect(x, y, xe - x, ye - y, currDev, checking_rect_which, decodeColorExt(drectColor.getSelectedIndex()), decodeColorExt(drectColor1.getSelectedIndex()), (byte)(drectThick.getSelectedIndex()+1)), disprect_nr); k = disprect_nr; ++disprect_nr; }
            has_changed = true;
            rect_x_end=rect_y_end=rect_x=rect_y=0;
            drawing_rect=0;
            // A freshly added rectangle goes straight into dragging mode on slot k. Otherwise the
            // value dialog of the current device comes to the front.
            if (just_added_drawrect) {

              dragging_rect=1;
              firstdragging = true;
              drawing_rect_which = k;
              onWhat = 4;
              firstDTdrag = true;
            } else {
              // drawing_rect was just set to 0, so only modify_device decides whether the device
              // dialog is raised. devData[currDev] must be non-null here.
              if (drawing_rect==0 && modify_device==0) {
                devData[currDev].valJDialog.toFront();
              }
            }
          }
        } else
        if (drawing_srect==1) {
          repaint(); //Repaint the dummy rectangle (remove it)
          setCursor(defaultCur);
          doMouseNormal = true;

          int x, y, xe, ye;
          if (srect_x < srect_x_end) { x = srect_x; xe = srect_x_end; } else { xe = srect_x; x = srect_x_end; }
          if (srect_y < srect_y_end) { y = srect_y; ye = srect_y_end; } else { ye = srect_y; y = srect_y_end; }

          if (changing_srect) {
            changing_srect = false;
            if (changing_moved) {
              ((SimpleRect)simplerect.elementAt(drawing_srect_which)).xd = x; ((SimpleRect)simplerect.elementAt(drawing_srect_which)).yd = y;
              ((SimpleRect)simplerect.elementAt(drawing_srect_which)).wd = xe - x; ((SimpleRect)simplerect.elementAt(drawing_srect_which)).hd = ye - y;
            }

            repaint();
          } else {
            int k;
            for (k = 0; k < simplerect_nr && inserted; k++) {
              if (simplerect.elementAt(k) == null) {
                simplerect.setElementAt(new SimpleRect(x, y, xe - x, ye - y, decodeColorExt(rectBgColor.getSelectedIndex()),rectShadow.isSelected()), k); inserted = false;
              }
            }
            --k;
            if (inserted) { simplerect.insertElementAt(new SimpleRect(x, y, xe - x, ye - y, decodeColorExt(rectBgColor.getSelectedIndex()),rectShadow.isSelected()), simplerect_nr); k = simplerect_nr; ++simplerect_nr; }
            // A new simple rectangle becomes the selected one. In the changing path
            // drawing_srect_which keeps its old index. Both paths then enter dragging mode with
            // onWhat 6.
            drawing_srect_which = k;
          }
          srect_x_end=srect_y_end=srect_x=srect_y=0;
          drawing_srect=0;
          has_changed = true;
          dragging_srect=1;
          firstdragging = true;
          onWhat = 6;
          firstDTdrag = true;
        } else
        if (drawing_image==1) {
          repaint(); //Repaint the dummy image (remove it)
          setCursor(defaultCur);
          doMouseNormal = true;

          // This modal dialog is answered through the PROP-YES and PROP-NO action commands sent to
          // this Piano. The bounds centre the 360x100 dialog on the release point.
          propJDialog = new JDialog(myself, langStrings[28], true);
          propJDialog.setBounds(e.getX()-180, e.getY()-50, 360, 100);
          propJDialog.getContentPane().setBackground(blu_chiaro);
          propJDialog.getContentPane().setForeground(Color.black);

          // The shared 2x1 grid puts the label in the first row and the button panel in the
          // second.
          propJDialog.getContentPane().setLayout(gr_lo_2_1);
          propJDialog.getContentPane().add(new JLabel(langStrings[197], JLabel.CENTER));
          JPanel jpp = new JPanel();
          JButton jButton;
          jButton = new JButton(langStrings[29]);
          jButton.setActionCommand("PROP-YES");
          jButton.addActionListener(myself); jpp.add(jButton);
          jButton = new JButton(langStrings[30]);
          jButton.setActionCommand("PROP-NO");
          jButton.addActionListener(myself); jpp.add(jButton);
          jpp.setBackground(blu_chiaro);

          propJDialog.getContentPane().add(jpp);

          propJDialog.setVisible(true);
        } else
        if (drawing_cmd==1) {
          int x, y, xe, ye;
          if (cmd_x < cmd_x_end) { x = cmd_x; xe = cmd_x_end; } else { xe = cmd_x; x = cmd_x_end; }
          if (cmd_y < cmd_y_end) { y = cmd_y; ye = cmd_y_end; } else { ye = cmd_y; y = cmd_y_end; }
          if (changing_cmd) {
            changing_cmd = false;
            if (changing_moved) {
              ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).xd = x; ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).yd = y;
              ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).wd = xe - x; ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).hd = ye - y;
            }
            cmd_x_end=cmd_y_end=cmd_x=cmd_y=0;
            drawing_cmd=0;
            doFontMetrics = true;
            repaint();
            dragging_cmd=1;
            firstdragging = true;
            onWhat = 5;
            firstDTdrag = true;
          }
          // has_changed is set whether or not an existing command was being changed.
          has_changed = true;
        } else
        if (drawing_mulcmd==1) {
          int x, y, xe, ye;
          if (cmd_x < cmd_x_end) { x = cmd_x; xe = cmd_x_end; } else { xe = cmd_x; x = cmd_x_end; }
          if (cmd_y < cmd_y_end) { y = cmd_y; ye = cmd_y_end; } else { ye = cmd_y; y = cmd_y_end; }
          if (changing_mulcmd) {
            changing_mulcmd = false;
            if (changing_moved) {
              ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).xd = x; ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).yd = y;
              ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).wd = xe - x; ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).hd = ye - y;
            }
            cmd_x_end=cmd_y_end=cmd_x=cmd_y=0;
            drawing_mulcmd=0;
            doFontMetrics = true;
            repaint();
            dragging_mulcmd=1;
            firstdragging = true;
            onWhat = 10;
            firstDTdrag = true;
          }
          has_changed = true;
        } else
        if (drawing_stampa==1) {
          int x, y, xe, ye;
          if (cmd_x < cmd_x_end) { x = cmd_x; xe = cmd_x_end; } else { xe = cmd_x; x = cmd_x_end; }
          if (cmd_y < cmd_y_end) { y = cmd_y; ye = cmd_y_end; } else { ye = cmd_y; y = cmd_y_end; }
          if (changing_cmd) {
            changing_cmd = false;
            if (changing_moved) {
              ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).xd = x; ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).yd = y;
              ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).wd = xe - x; ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).hd = ye - y;
            }
            cmd_x_end=cmd_y_end=cmd_x=cmd_y=0;
            drawing_stampa=0;
            doFontMetrics = true;
            repaint();
            dragging_stampa=1;
            firstdragging = true;
            onWhat = 8;
            firstDTdrag = true;
          }
          has_changed = true;
        } else
        if (drawing_aux==1) {
          int x, y, xe, ye;
          if (cmd_x < cmd_x_end) { x = cmd_x; xe = cmd_x_end; } else { xe = cmd_x; x = cmd_x_end; }
          if (cmd_y < cmd_y_end) { y = cmd_y; ye = cmd_y_end; } else { ye = cmd_y; y = cmd_y_end; }
          if (changing_cmd) {
            changing_cmd = false;
            if (changing_moved) {
              ((DispAux)dispaux.elementAt(drawing_aux_which)).xd = x; ((DispAux)dispaux.elementAt(drawing_aux_which)).yd = y;
              ((DispAux)dispaux.elementAt(drawing_aux_which)).wd = xe - x; ((DispAux)dispaux.elementAt(drawing_aux_which)).hd = ye - y;
            }
            cmd_x_end=cmd_y_end=cmd_x=cmd_y=0;
            drawing_aux=0;
            doFontMetrics = true;
            repaint();
            dragging_aux=1;
            firstdragging = true;
            onWhat = 9;
            firstDTdrag = true;
          }
          has_changed = true;
        } else
        if (dragging_sense==1) {
          int x, y, xe, ye;
          if (sens_x < sens_x_end) { x = sens_x; xe = sens_x_end; } else { xe = sens_x; x = sens_x_end; }
          if (sens_y < sens_y_end) { y = sens_y; ye = sens_y_end; } else { ye = sens_y; y = sens_y_end; }
          if (changing_sense) {
            changing_sense = false;
            // Coordinates and dragging_sense are reset before the branch. Only the moved case sets
            // dragging_sense back to 1.
            sens_x_end=sens_y_end=sens_x=sens_y=0;
            dragging_sense=0;

            // If the area was not moved, the release counts as a click. The current Piano is
            // hidden and its buffer and graphics dropped, unless it is mainLayer. Then the Piano
            // at the area's pIdx is shown.
            if (changing_moved) {
              ((SensibleArea)senses.elementAt(dragging_sense_which)).xd = x; ((SensibleArea)senses.elementAt(dragging_sense_which)).yd = y;
              ((SensibleArea)senses.elementAt(dragging_sense_which)).wd = xe - x; ((SensibleArea)senses.elementAt(dragging_sense_which)).hd = ye - y;
              repaint();
              dragging_sense=1;
              firstdragging = true;
              onWhat = 3;
              firstDTdrag = true;
            } else {
              // Not moved: switch to the layer linked to the area
              if (myIndex!=mainLayer) {
                ((Piano)pianos.elementAt(myIndex)).setVisible(false);
                ((Piano)pianos.elementAt(myIndex)).gg = null;
                ((Piano)pianos.elementAt(myIndex)).buffer = null;
              }
              ((Piano)pianos.elementAt(((SensibleArea)senses.elementAt(dragging_sense_which)).pIdx)).setVisible(true);

            }
          }
          has_changed = true;
        }
        // This block is outside the else-if chain, so it runs after whichever branch above was
        // taken.
        if (adding_sens!=0) {
          repaint(); //Repaint the dummy lines (remove it)
          setCursor(defaultCur);
          doMouseNormal = true;

          int x, y, xe, ye;
          if (sens_x < sens_x_end) { x = sens_x; xe = sens_x_end; } else { xe = sens_x; x = sens_x_end; }
          if (sens_y < sens_y_end) { y = sens_y; ye = sens_y_end; } else { ye = sens_y; y = sens_y_end; }

          // pianiDone is cleared before the list is shown. The area is added only if pianiDone is
          // 1 and a button is selected when setVisible returns.
          pianiDone = 0;
          pianiListWin.setVisible(true);
          int i = 0;

          if (pianiDone==1 && pianiGroup.getSelection() != null) {
            // Find the index of the layer chosen in the list
            for (int z = 0; z < 512; z++) {
              try {
                if (((Piano)pianos.elementAt(z))!=null)
                if (((Piano)pianos.elementAt(z)).pianoName.equals(pianiGroup.getSelection().getActionCommand())) {
                  i = z;
                }
              } catch(Exception esc) {}
            }
            Color ma = decodeColor(sensaColor.getSelectedIndex());
            int k;
            for (k = 0; k < senses_nr && inserted; k++) {
              if (senses.elementAt(k) == null) {
                senses.setElementAt(new SensibleArea(x, y, xe - x, ye - y, i,ma), k); inserted = false;
              }
            }
            // No k correction here, because the slot index is not used after insertion.
            if (inserted) { senses.insertElementAt(new SensibleArea(x,y,xe - x, ye - y, i, ma), senses_nr); ++senses_nr; }
          }

          // Set even when the list was cancelled and no area was added.
          has_changed = true;
          adding_sens=0;
          repaint();
        }
      }
    }
  }
}
