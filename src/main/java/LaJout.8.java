import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.awt.image.VolatileImage;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Applet holding the shared display state: the run-time flag, input colours, per-device data and
 * the corners of any shape being dragged with the mouse. The drawing_* flags and adding_sens mean
 * "in progress" when equal to 1.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {
    public Image icona_on,icona_off, icona_nolink;

    /**
     * false while editing the plan, true at run time. It switches between editing aids (grid,
     * outlines) and live states (alarms, running borders, blinking).
     */
    public boolean runRT = false;
    /**
     * Shared blink phase for inputs flagged in inputs_blink. While it is false, their active state
     * is shown in colorOff.
     */
    public boolean globalInputsBlink = true;
    public Color colorOn = Color.blue;
    public Color colorOff = new Color(0xa9a9a9);

    /**
     * Indexed by each element's cDev, so device indices must stay within 0..249. An index outside
     * that range throws inside the per-element try blocks, and that element is skipped or cut
     * short.
     */
    public DispData[] devData = new DispData[250]; //dati processati (dinamici)

    private Font appFont = new Font("Default", Font.BOLD, 12);
    private boolean changing_sense = false;
    public int adding_sens = 0;
    public int sens_x, sens_y, sens_x_end, sens_y_end;
    public int drawing_rect = 0;
    public int rect_x, rect_y, rect_x_end, rect_y_end;
    public int drawing_srect = 0;
    public int srect_x, srect_y, srect_x_end, srect_y_end;

    public int drawing_aux = 0;

    public int drawing_stampa = 0;
    public int drawing_cmd = 0;
    public int cmd_x, cmd_y, cmd_x_end, cmd_y_end;
    public int drawing_mulcmd = 0;
    public int drawing_image = 0;
    public int image_x, image_y, image_x_end, image_y_end;
    public int drawing_image_which = 0;

    /**
     * Rectangular area tied to pIdx. A null color draws it as a gray outline, otherwise it is
     * filled. inAlarm adds a red frame, but only at run time.
     */
    protected class SensibleArea {
        public int xd, yd, wd, hd, pIdx;
        public boolean inAlarm = false;
        public Color color;

        public SensibleArea(int x, int y, int w, int h, int p, Color col) {
            xd = x;
            yd = y;
            wd = w;
            hd = h;
            pIdx = p;
            color = col;
        }
    }

    /**
     * Auxiliary button. strlen is filled by the font metrics pass and used to centre myname; it
     * stays 0 until then. Text is drawn only when has_text is set.
     */
    public class DispAux {
        public int xd, yd, wd, hd, strlen;
        public Color bgColor, textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode = false;
        public boolean resetAux1 = false;
        public boolean resetAux2 = false;
        public int fontSize = 9;

        public DispAux(int x, int y, int w, int h, Color bgcolor, boolean has, Color textcolor, String thename, int fSize, String s, boolean scode, boolean AAX1, boolean AAX2) {
            xd = x;
            yd = y;
            wd = w;
            hd = h;
            bgColor = bgcolor;
            has_text = has;
            textColor = textcolor;
            myname = thename;
            fontSize = fSize;
            code = s;
            usecode = scode;
            resetAux1 = AAX1;
            resetAux2 = AAX2;
        }
    }

    /**
     * Print button with index printIdx. The constructor does not set printName, so it stays empty.
     */
    public class DispStampa {
        public int xd, yd, wd, hd, strlen;
        public Color bgColor, textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode = false;
        public String printName = "";
        public int printIdx = 0;
        public int fontSize = 9;

        public DispStampa(int x, int y, int w, int h, Color bgcolor, boolean has, Color textcolor, String thename, int fSize, String s, boolean scode, int prnI) {
            xd = x;
            yd = y;
            wd = w;
            hd = h;
            bgColor = bgcolor;
            has_text = has;
            textColor = textcolor;
            myname = thename;
            fontSize = fSize;
            code = s;
            usecode = scode;
            printIdx = prnI;
        }
    }

    /**
     * Window holding one plan. Each element kind lives in a Vector with its own *_nr count. The
     * loops run up to that count and skip null slots, so a null slot draws nothing and leaves the
     * other indices unchanged.
     */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {
        public Color gridColor = Color.lightGray;
        public JComboBox gridWidth;
        public boolean hasGrid = false;
        public int hd, wd;

        int disprect_nr = 0;
        public Vector disprect = new Vector(1, 1);
        int simplerect_nr = 0;
        public Vector simplerect = new Vector(1, 1);
        int senses_nr = 0;
        public Vector senses = new Vector(1, 1);
        int ctexts_nr = 0;
        public Vector ctexts = new Vector(1, 1);
        int device_nr = 0;
        public Vector devices = new Vector(1, 1);
        int dispcmd_nr = 0;
        public Vector dispcmd = new Vector(1, 1);
        int multibut_nr = 0;
        public Vector multibutcmd = new Vector(1, 1);
        int dispstampa_nr = 0;
        public Vector dispstampa = new Vector(1, 1);
        int dispaux_nr = 0;
        public Vector dispaux = new Vector(1, 1);
        int dispimage_nr = 0;
        public Vector dispimage = new Vector(1, 1);
        Image mybgimage;
        private Color myBgcolor;
        public VolatileImage buffer;
        public Graphics gg;
        /**
         * Device index for the one-device metrics pass; it is also the cursor of the measure-all
         * chain.
         */
        public int adding_device_which = 0;
        /**
         * One-time measuring requests handled inside the next paint; each flag is cleared once its
         * pass has run.
         */
        private boolean doFontMetrics = false;
        private boolean doDeviceMetrics = false;
        private boolean doDeviceMetricsAll = false;

        public class DrawArea extends JPanel implements MouseListener, MouseMotionListener
        {
            // draws the whole plan into the off-screen buffer, then copies it on screen
            public void update(Graphics graphics)
            {
                // The off-screen buffer is created once, sized to the panel at the first paint,
                // and reused while gg is non-null. Everything below draws into gg and reaches the
                // screen only at the final drawImage.
                if (gg == null) {
                    buffer = createVolatileImage(getSize().width, getSize().height);
                    gg = buffer.getGraphics();
                }
                Dimension wh = getSize();
                Font ft = gg.getFont();
                Color ocolor = gg.getColor();
                // width of the selected device box from its labels, inputs and images
                if (doDeviceMetrics) {
                    int max = 0, maxx = 0, width;
                    try {
                        // A null slot ends the whole paint. The return skips the drawing and the
                        // copy to the screen, so the panel keeps its previous frame until the next
                        // repaint. An index outside the Vector throws here and is ignored; the
                        // measuring below then fails the same way, and the flag is still cleared.
                        if(devices.elementAt(adding_device_which)==null) {
                            doDeviceMetrics=false;
                            return;
                        }
                    }
                    catch (Exception e) {}
                    try {
                       gg.setFont(getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize2));
                        for (int t = 0; t < ((Dispositivo)devices.elementAt(adding_device_which)).labels_nr; ++t) {
                            FontMetrics fm = gg.getFontMetrics();
                            width = fm.stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).labels.elementAt(t));
                            // Each label column is at least as wide as this sample value text in
                            // the same font. The value is drawn under the label in fsize2 and must
                            // fit the column. Columns are 7 px apart.
                            int minw = fm.stringWidth("0.000000   UM");
                            if (width > minw) minw = width;
                            ((Dispositivo)devices.elementAt(adding_device_which)).labels_dim.insertElementAt(new Integer(minw), t);
                            maxx += minw + 7;
                        }
                        gg.setFont(getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize3));
                        for (int t = 0; t < ((Dispositivo)devices.elementAt(adding_device_which)).inputs_nr; ++t) {
                            FontMetrics  fm = gg.getFontMetrics();
                            width = fm.stringWidth((String)((Dispositivo)devices.elementAt(adding_device_which)).inputs.elementAt(t)) + 7;
                            // Inputs are stacked one per line, so only the widest input line
                            // competes with the total width of the label row.
                            if (width > maxx) {
                                maxx = width;
                            }
                        }
                        for (int t = 0; t < ((Dispositivo)devices.elementAt(adding_device_which)).images_nr; ++t) {
                            try {
                                // Uses the width of the off image (pos*2), the same one the
                                // drawing loop advances by, so measured and drawn row widths
                                // agree.
                                max += devData[((Dispositivo)devices.elementAt(adding_device_which)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(adding_device_which)).images_pos.elementAt(t)).intValue() * 2].getWidth(null) + 2;
                            }
                            catch(Exception ex) {
                                System.err.println("Invalid image: "+ex);
                            }
                        }
                        // The status icon slot is reserved with icona_on's width plus 2.
                        if (devData[((Dispositivo)devices.elementAt(adding_device_which)).cDev].has_on && icona_on != null) max += icona_on.getWidth(null) + 2;
                        gg.setFont(getFontARB(((Dispositivo)devices.elementAt(adding_device_which)).fsize1));
                        if (((Dispositivo)devices.elementAt(adding_device_which)).labeld != null) {
                            FontMetrics fm = gg.getFontMetrics();
                            // labeld_dim caches the title width plus 4 px. The drawing centres the
                            // title with it, so it must be measured before the title appears.
                            int x = fm.stringWidth(((Dispositivo)devices.elementAt(adding_device_which)).labeld) + 4;
                            ((Dispositivo)devices.elementAt(adding_device_which)).labeld_dim = x;
                            if (x > max) max = x;
                            gg.setFont(ft);
                        }
                        // Box width is the wider of the label/input block and the image/title row.
                        // The title replaces the image-row width when it is larger; it is not
                        // added to it. E.g. labels of 60 and 80 px give maxx 67 + 87 = 154. Three
                        // 20 px images give 66, and a 90 px title gives 94, so max is 94 and wd =
                        // 154. The image/title branch adds a 2 px margin.
                        if (maxx > max) {
                            ((Dispositivo)devices.elementAt(adding_device_which)).wd = maxx;
                        } else {
                            ((Dispositivo)devices.elementAt(adding_device_which)).wd = max + 2;
                        }
                    }
                    catch (Exception e) {
                    }
                    doDeviceMetrics = false;
                }
                // Measures every device one paint at a time. Each pass moves adding_device_which
                // to the next non-null slot, sets doDeviceMetrics and asks for another repaint, so
                // the block above measures that device on the following paint. The chain starts
                // after the current index, so the starting device is measured only if
                // doDeviceMetrics was also set. When the index reaches device_nr, the check here
                // clears the flag in that same paint.
                if (doDeviceMetricsAll) {
                    if(! (adding_device_which<device_nr)) {
                        doDeviceMetricsAll= false;
                    }
                    else
                    {
                        ++adding_device_which;
                        try
                        {
                            while(adding_device_which<device_nr) {
                                if(devices.elementAt(adding_device_which)==null) {
                                    ++adding_device_which;
                                }
                                else break;
                            }
                        }
                        catch(Exception exxx) {
                            System.err.println("DDMA: "+exxx);
                        }
                        doDeviceMetrics=true;
                        
                        repaint();
                    }
                }
                // Caches the pixel width of every caption and text so the drawing below can centre
                // captions without measuring each frame. It runs once per request, so it must be
                // requested again after a caption or font size changes. Items with has_text or
                // hasname false keep their old strlen.
                if (doFontMetrics) {
                    for (int tt = 0; tt < dispcmd_nr; ++tt) {
                        try {
                            if (dispcmd.elementAt(tt) != null && ((DispCmd)dispcmd.elementAt(tt)).has_text) {
                                gg.setFont(getFontARB(((DispCmd)dispcmd.elementAt(tt)).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                ((DispCmd)dispcmd.elementAt(tt)).strlen = fm.stringWidth(((DispCmd)dispcmd.elementAt(tt)).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < multibut_nr; ++tt) {
                        try {
                            if (multibutcmd.elementAt(tt) != null && ((MultiButton)multibutcmd.elementAt(tt)).hasname) {
                                gg.setFont(getFontARB(((MultiButton)multibutcmd.elementAt(tt)).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                ((MultiButton)multibutcmd.elementAt(tt)).strlen = fm.stringWidth(((MultiButton)multibutcmd.elementAt(tt)).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < dispstampa_nr; ++tt) {
                        try {
                            if (dispstampa.elementAt(tt) != null && ((DispStampa)dispstampa.elementAt(tt)).has_text) {
                                gg.setFont(getFontARB(((DispStampa)dispstampa.elementAt(tt)).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                ((DispStampa)dispstampa.elementAt(tt)).strlen = fm.stringWidth(((DispStampa)dispstampa.elementAt(tt)).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < dispaux_nr; ++tt) {
                        try {
                            if (dispaux.elementAt(tt) != null && ((DispAux)dispaux.elementAt(tt)).has_text) {
                                gg.setFont(getFontARB(((DispAux)dispaux.elementAt(tt)).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                ((DispAux)dispaux.elementAt(tt)).strlen = fm.stringWidth(((DispAux)dispaux.elementAt(tt)).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < ctexts_nr; ++tt) {
                        try {
                            if (ctexts.elementAt(tt) != null) {
                                gg.setFont(((DescText)ctexts.elementAt(tt)).myFont);
                                FontMetrics fm = gg.getFontMetrics();
                                ((DescText)ctexts.elementAt(tt)).len = fm.stringWidth(((DescText)ctexts.elementAt(tt)).text);
                            }
                        }
                        catch (Exception e) {}
                    }
                    doFontMetrics = false;
                }
                // Restores the panel font after the measuring passes. The panel is cleared to
                // white first, so transparent parts of a background image show white.
                gg.setFont(ft);
                gg.setColor(Color.white);
                gg.fillRect(0, 0, wh.width, wh.height);
                if (mybgimage != null) {
                    // The background image is stretched to the current panel size.
                    gg.drawImage(mybgimage, 0, 0, wh.width, wh.height, null);
                } else {
                    gg.setColor(myBgcolor);
                    gg.fill3DRect(0, 0, wh.width, wh.height, true);
                    gg.setColor(ocolor);
                }
                // Drawing order is the stacking order. Images, plain rectangles, framed
                // rectangles, sensible areas, devices, running borders, buttons, texts, grid and
                // edit outlines follow one another, and each later layer covers the earlier ones.
                for (int t = 0; t < dispimage_nr; ++t) {
                    try {
                        // The image currently being placed or resized is skipped here and drawn
                        // instead at its rubber-band rectangle further down.
                        if (dispimage.elementAt(t) != null && (drawing_image != 1 || t != drawing_image_which)) {
                            gg.drawImage(((DispImage)dispimage.elementAt(t)).myImage, ((DispImage)dispimage.elementAt(t)).xd, ((DispImage)dispimage.elementAt(t)).yd, ((DispImage)dispimage.elementAt(t)).wd, ((DispImage)dispimage.elementAt(t)).hd, null);
                        }
                    }
                    catch (Exception e) {}
                }
                for (int t = 0; t < simplerect_nr; ++t) {
                    try {
                        if (simplerect.elementAt(t) != null) {
                            // A SimpleRect without bgColor is only outlined in black; with a
                            // colour it is filled.
                            if (((SimpleRect)simplerect.elementAt(t)).bgColor == null) {
                                gg.setColor(Color.black);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd, ((SimpleRect)simplerect.elementAt(t)).hd);
                            } else {
                                gg.setColor(((SimpleRect)simplerect.elementAt(t)).bgColor);
                                gg.fillRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd, ((SimpleRect)simplerect.elementAt(t)).hd);
                            }
                            // The shadow redraws the outline five times with width and height
                            // grown by 0 to 2 px. This thickens only the right and bottom edges;
                            // the top and left stay one pixel.
                            if (((SimpleRect)simplerect.elementAt(t)).hasShadow) {
                                gg.setColor(Color.darkGray);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd, ((SimpleRect)simplerect.elementAt(t)).hd);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd + 1, ((SimpleRect)simplerect.elementAt(t)).hd);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd + 2, ((SimpleRect)simplerect.elementAt(t)).hd);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd + 2, ((SimpleRect)simplerect.elementAt(t)).hd + 1);
                                gg.drawRect(((SimpleRect)simplerect.elementAt(t)).xd, ((SimpleRect)simplerect.elementAt(t)).yd, ((SimpleRect)simplerect.elementAt(t)).wd + 1, ((SimpleRect)simplerect.elementAt(t)).hd + 2);
                            }
                        }
                    }
                    catch (Exception e) {}
                }
                for (int t = 0; t < disprect_nr; ++t) {
                    try {
                        if (disprect.elementAt(t) != null) {
                            // At run time a framed rectangle without bgColor gets no static frame.
                            // While editing it is shown in light gray so it stays visible.
                            if (!runRT || ((DispRect)disprect.elementAt(t)).bgColor != null) {
                                if (((DispRect)disprect.elementAt(t)).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                } else {
                                    gg.setColor(((DispRect)disprect.elementAt(t)).bgColor);
                                }
                                // The frame is four bands of width thick outside the rectangle,
                                // not over it. E.g. xd 10, wd 100, thick 3 gives a top band from x
                                // 7 with width 106. The side bands cover only hd because the top
                                // and bottom bands already cover the corners.
                                gg.fillRect(((DispRect)disprect.elementAt(t)).xd - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).yd - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).wd + ((DispRect)disprect.elementAt(t)).thick * 2, ((DispRect)disprect.elementAt(t)).thick);
                                gg.fillRect(((DispRect)disprect.elementAt(t)).xd - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).yd + ((DispRect)disprect.elementAt(t)).hd, ((DispRect)disprect.elementAt(t)).wd + ((DispRect)disprect.elementAt(t)).thick * 2, ((DispRect)disprect.elementAt(t)).thick);
                                gg.fillRect(((DispRect)disprect.elementAt(t)).xd - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).yd, ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).hd);
                                gg.fillRect(((DispRect)disprect.elementAt(t)).xd + ((DispRect)disprect.elementAt(t)).wd, ((DispRect)disprect.elementAt(t)).yd, ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).hd);
                            }
                        }
                    }
                    catch (Exception e) {}
                }
                for (int t = 0; t < senses_nr; ++t) {
                    try {
                        if (senses.elementAt(t) != null) {
                            if (((SensibleArea)senses.elementAt(t)).color == null) {
                                gg.setColor(Color.gray);
                                gg.drawRect(((SensibleArea)senses.elementAt(t)).xd, ((SensibleArea)senses.elementAt(t)).yd, ((SensibleArea)senses.elementAt(t)).wd, ((SensibleArea)senses.elementAt(t)).hd);
                            } else {
                                gg.setColor(((SensibleArea)senses.elementAt(t)).color);
                                gg.fillRect(((SensibleArea)senses.elementAt(t)).xd, ((SensibleArea)senses.elementAt(t)).yd, ((SensibleArea)senses.elementAt(t)).wd, ((SensibleArea)senses.elementAt(t)).hd);
                            }
                            // The alarm highlight appears only at run time. It is a red double
                            // outline at 0 and -1 px, framed in white at +1 inside and -2 outside,
                            // so it stands out on any area colour.
                            if (((SensibleArea)senses.elementAt(t)).inAlarm && runRT) {
                                gg.setColor(Color.white);
                                gg.drawRect(((SensibleArea)senses.elementAt(t)).xd + 1, ((SensibleArea)senses.elementAt(t)).yd + 1, ((SensibleArea)senses.elementAt(t)).wd - 2, ((SensibleArea)senses.elementAt(t)).hd - 2);
                                gg.drawRect(((SensibleArea)senses.elementAt(t)).xd - 2, ((SensibleArea)senses.elementAt(t)).yd - 2, ((SensibleArea)senses.elementAt(t)).wd + 4, ((SensibleArea)senses.elementAt(t)).hd + 4);
                                gg.setColor(Color.red);
                                gg.drawRect(((SensibleArea)senses.elementAt(t)).xd, ((SensibleArea)senses.elementAt(t)).yd, ((SensibleArea)senses.elementAt(t)).wd, ((SensibleArea)senses.elementAt(t)).hd);
                                gg.drawRect(((SensibleArea)senses.elementAt(t)).xd - 1, ((SensibleArea)senses.elementAt(t)).yd - 1, ((SensibleArea)senses.elementAt(t)).wd + 2, ((SensibleArea)senses.elementAt(t)).hd + 2);
                            }
                        }
                    }
                    catch (Exception e) {}
                }
                gg.setColor(Color.black);
                gg.setFont(ft);
                for (int tt = 0; tt < device_nr; ++tt) {
                    // A failure anywhere in one device abandons only the rest of that device and
                    // is logged as DISPMANC; the next device is still drawn.
                    try {
                        if (devices.elementAt(tt) != null) {
                            // iy is the horizontal offset inside the box, starting with 2 px
                            // padding, and iy2 is the vertical baseline offset. ix is the
                            // horizontal offset in the icon and input rows.
                            int ix, iy = 2, iy2;
                            iy2 = ((Dispositivo)devices.elementAt(tt)).fsize1;
                            if (((Dispositivo)devices.elementAt(tt)).labeld != null) {
                                if (((Dispositivo)devices.elementAt(tt)).colord != null) {
                                    gg.setColor(((Dispositivo)devices.elementAt(tt)).colord);
                                    gg.fillRect(((Dispositivo)devices.elementAt(tt)).xd, ((Dispositivo)devices.elementAt(tt)).yd, ((Dispositivo)devices.elementAt(tt)).wd, ((Dispositivo)devices.elementAt(tt)).fsize1 + 4);
                                }
                                gg.setColor(((Dispositivo)devices.elementAt(tt)).fgcolord);
                                gg.setFont(getFontARB(((Dispositivo)devices.elementAt(tt)).fsize1));
                                // The title is centred with the cached labeld_dim: x = xd + 2 +
                                // wd/2 - labeld_dim/2. E.g. xd 50, wd 120, labeld_dim 40 gives 92.
                                gg.drawString(((Dispositivo)devices.elementAt(tt)).labeld, ((Dispositivo)devices.elementAt(tt)).xd + iy + ((((Dispositivo)devices.elementAt(tt)).wd / 2) - (((Dispositivo)devices.elementAt(tt)).labeld_dim / 2))
                                , ((Dispositivo)devices.elementAt(tt)).yd + iy2);
                                // Moves the baseline from the title to the label row: one fsize2
                                // line plus 2 px.
                                iy2 += ((Dispositivo)devices.elementAt(tt)).fsize2 + 2;
                            } else {
                                if (((Dispositivo)devices.elementAt(tt)).colord != null) {
                                    gg.setColor(((Dispositivo)devices.elementAt(tt)).colord);
                                    // Without a title, colord marks the top of the box with a 3 px
                                    // bar centred on yd.
                                    gg.fillRect(((Dispositivo)devices.elementAt(tt)).xd, ((Dispositivo)devices.elementAt(tt)).yd - 1, ((Dispositivo)devices.elementAt(tt)).wd, 3);
                                }
                                iy2 = ((Dispositivo)devices.elementAt(tt)).fsize2 + 2;
                            }
                            int t;
                            if (((Dispositivo)devices.elementAt(tt)).labels_nr > 0) {
                                gg.setFont(getFontARB(((Dispositivo)devices.elementAt(tt)).fsize2));
                                if (((Dispositivo)devices.elementAt(tt)).analcolor != null) {
                                    gg.setColor(((Dispositivo)devices.elementAt(tt)).analcolor);
                                    // The label background spans the label line and the value
                                    // line. It starts one fsize2 above the label baseline and is
                                    // 2*fsize2 + 6 high.
                                    gg.fillRect(((Dispositivo)devices.elementAt(tt)).xd, ((Dispositivo)devices.elementAt(tt)).yd + iy2 - ((Dispositivo)devices.elementAt(tt)).fsize2, ((Dispositivo)devices.elementAt(tt)).wd, ((Dispositivo)devices.elementAt(tt)).fsize2 * 2 + 6);
                                }
                                gg.setColor(((Dispositivo)devices.elementAt(tt)).analfgcolor);
                            }
                            for (t = 0; t < ((Dispositivo)devices.elementAt(tt)).labels_nr; ++t) {
                                try {
                                    gg.drawString((String)((Dispositivo)devices.elementAt(tt)).labels.elementAt(t), ((Dispositivo)devices.elementAt(tt)).xd + iy, ((Dispositivo)devices.elementAt(tt)).yd + iy2);
                                    // The value under label t comes from values at values_pos[t],
                                    // not at t, so a label can show any value of the device. It
                                    // sits one fsize2 plus 3 px lower.
                                    gg.drawString(devData[((Dispositivo)devices.elementAt(tt)).cDev].values[((Integer)((Dispositivo)devices.elementAt(tt)).values_pos.elementAt(t)).intValue()], ((Dispositivo)devices.elementAt(tt)).xd + iy, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 3 + ((Dispositivo)devices.elementAt(tt)).fsize2);
                                    // Advances by the width cached in labels_dim. If that entry is
                                    // missing, the exception comes after both strings were drawn,
                                    // so the next label starts at the same x.
                                    iy += ((Integer)((Dispositivo)devices.elementAt(tt)).labels_dim.elementAt(t)).intValue() + 7;
                                }
                                catch (Exception e) {}
                            }
                            ix = 1;
                            // After the loop t equals labels_nr. With labels, the baseline moves
                            // past the value line by fsize2 + 6. Without labels, it drops the
                            // fsize2 added for the label row, so the image row starts right below
                            // the title: at fsize1 + 2 with a title, at 2 without.
                            if (t > 0) {
                                iy2 += ((Dispositivo)devices.elementAt(tt)).fsize2 + 6;
                            } else {
                                iy2 -= ((Dispositivo)devices.elementAt(tt)).fsize2;
                            }
                            if (((Dispositivo)devices.elementAt(tt)).images_nr > 0) {
                                if (((Dispositivo)devices.elementAt(tt)).statecolor != null) {
                                    gg.setColor(((Dispositivo)devices.elementAt(tt)).statecolor);
                                    // The state strip is a fixed 23 px high, whatever the image
                                    // heights.
                                    gg.fillRect(((Dispositivo)devices.elementAt(tt)).xd, ((Dispositivo)devices.elementAt(tt)).yd + iy2, ((Dispositivo)devices.elementAt(tt)).wd, 23);
                                }
                                // The status icon is shown only when the device has_on and both
                                // the on and off icons are loaded. A lost link takes precedence
                                // over on/off, and only the on icon gets a blue outline.
                                if (devData[((Dispositivo)devices.elementAt(tt)).cDev].has_on && icona_on != null && icona_off != null) {
                                    gg.setColor(Color.blue);
                                    if (devData[((Dispositivo)devices.elementAt(tt)).cDev].state_nolink && icona_nolink != null) {
                                        gg.drawImage(icona_nolink, ((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 2, null);
                                        ix += icona_nolink.getWidth(null) + 2;
                                    } else if (devData[((Dispositivo)devices.elementAt(tt)).cDev].state_onoff) {
                                        gg.drawImage(icona_on, ((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 2, null);
                                        gg.drawRect(((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 2, icona_on.getWidth(null) - 1, icona_on.getHeight(null) - 1);
                                        ix += icona_on.getWidth(null) + 2;
                                    } else {
                                        gg.drawImage(icona_off, ((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 2, null);
                                        ix += icona_off.getWidth(null) + 2;
                                    }
                                }
                            }
                            gg.setColor(Color.blue);
                            for (t = 0; t < ((Dispositivo)devices.elementAt(tt)).images_nr; ++t) {
                                int qv = 0;
                                // digioImg holds two images per bit: pos*2 for off and pos*2+1 for
                                // on, e.g. pos 3 uses 6 or 7. qv picks between them from the bit's
                                // digiVal state. An on image also gets a one-pixel blue outline.
                                if (devData[((Dispositivo)devices.elementAt(tt)).cDev].digiVal[((Integer)((Dispositivo)devices.elementAt(tt)).images_pos.elementAt(t)).intValue()]) ++qv;
                                try {
                                    gg.drawImage(devData[((Dispositivo)devices.elementAt(tt)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(tt)).images_pos.elementAt(t)).intValue() * 2 + qv], ((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 2, null);
                                }
                                catch (Exception e) {}
                                if (qv == 1) {
                                    try {
                                        gg.drawRect(((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2 + 2, devData[((Dispositivo)devices.elementAt(tt)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(tt)).images_pos.elementAt(t)).intValue() * 2 + qv].getWidth(null) - 1, devData[((Dispositivo)devices.elementAt(tt)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(tt)).images_pos.elementAt(t)).intValue() * 2 + qv].getHeight(null) - 1);
                                    }
                                    catch (Exception e) {}
                                }
                                try {
                                    // Advances by the off image width, as the metrics pass does,
                                    // so the row keeps its width whatever the bit states.
                                    ix += devData[((Dispositivo)devices.elementAt(tt)).cDev].digioImg[((Integer)((Dispositivo)devices.elementAt(tt)).images_pos.elementAt(t)).intValue() * 2].getWidth(null) + 2;
                                }
                                catch (Exception e) {}
                            }
                            // Here t equals images_nr. A non-empty image row takes 22 px, and the
                            // input block then needs one fsize3 to reach its first baseline.
                            if (t > 0) iy2 += 22;
                            if (((Dispositivo)devices.elementAt(tt)).inputs_nr > 0) iy2 += ((Dispositivo)devices.elementAt(tt)).fsize3;
                            ix = 1;
                            if (((Dispositivo)devices.elementAt(tt)).inputs_nr > 0) {
                                gg.setFont(getFontARB(((Dispositivo)devices.elementAt(tt)).fsize3));
                                if (((Dispositivo)devices.elementAt(tt)).inputcolor != null) {
                                    gg.setColor(((Dispositivo)devices.elementAt(tt)).inputcolor);
                                    // The input background covers every input line: it starts one
                                    // fsize3 above the first baseline and is fsize3 + 2 high per
                                    // input.
                                    gg.fillRect(((Dispositivo)devices.elementAt(tt)).xd, ((Dispositivo)devices.elementAt(tt)).yd + iy2 - ((Dispositivo)devices.elementAt(tt)).fsize3, ((Dispositivo)devices.elementAt(tt)).wd, (((Dispositivo)devices.elementAt(tt)).fsize3 + 2) * ((Dispositivo)devices.elementAt(tt)).inputs_nr);
                                }
                            }
                            for (t = 0; t < ((Dispositivo)devices.elementAt(tt)).inputs_nr; ++t) {
                                // Blinking applies only at run time and only to inputs flagged in
                                // inputs_blink. An active blinking input shows colorOn or colorOff
                                // according to globalInputsBlink, so it flashes as that flag
                                // changes between paints. Inactive inputs are always colorOff.
                                // inputs_pos maps input line t to its bit in inputsVal.
                                if (runRT && ((Dispositivo)devices.elementAt(tt)).inputs_blink[t]) {
                                    if (devData[((Dispositivo)devices.elementAt(tt)).cDev].inputsVal[((Integer)((Dispositivo)devices.elementAt(tt)).inputs_pos.elementAt(t)).intValue()]) {
                                        if(globalInputsBlink) {
                                          gg.setColor(colorOn);
                                        } else {
                                          gg.setColor(colorOff);
                                        }
                                    } else {
                                        gg.setColor(colorOff);
                                    }
                                } else {
                                    if (devData[((Dispositivo)devices.elementAt(tt)).cDev].inputsVal[((Integer)((Dispositivo)devices.elementAt(tt)).inputs_pos.elementAt(t)).intValue()]) {
                                        gg.setColor(colorOn);
                                    } else {
                                        gg.setColor(colorOff);
                                    }
                                }
                                gg.drawString((String)((Dispositivo)devices.elementAt(tt)).inputs.elementAt(t), ((Dispositivo)devices.elementAt(tt)).xd + ix, ((Dispositivo)devices.elementAt(tt)).yd + iy2);
                                // Inputs are fsize3 + 2 px apart, which matches the background
                                // height.
                                iy2 += ((Dispositivo)devices.elementAt(tt)).fsize3 + 2;
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println("DISPMANC: "+e);
                    }
                }
                if (runRT) {
                    // moving dashed border on active rectangles
                    for (int t = 0; t < disprect_nr; ++t) {
                        try {
                            if (disprect.elementAt(t) != null) {
                                // The running border is drawn only while bit cBit of device cDev
                                // is set, and it is drawn over the static frame.
                                if (devData[((DispRect)disprect.elementAt(t)).cDev].digiVal[((DispRect)disprect.elementAt(t)).cBit]) {
                                    int ddy, resta;
                                    int ddx = ddy = ((DispRect)disprect.elementAt(t)).phase;
                                    resta = 6;
                                    ((DispRect)disprect.elementAt(t)).phase = (byte)((((DispRect)disprect.elementAt(t)).phase + resta) % (resta * 2));
                                    gg.setColor(((DispRect)disprect.elementAt(t)).fgColor);
                                    // Top and bottom dashes run over wd + 2*thick from xd - thick,
                                    // so the corners are covered, and the last dash is cut to the
                                    // remaining length. E.g. wd 20, thick 2 spans 24 px: phase 0
                                    // gives dashes at 0-6 and 12-18, phase 6 gives 6-12 and 18-24.
                                    for (; ddx < ((DispRect)disprect.elementAt(t)).wd + ((DispRect)disprect.elementAt(t)).thick * 2; ddx += resta * 2) {
                                        if (ddx + resta > ((DispRect)disprect.elementAt(t)).wd + ((DispRect)disprect.elementAt(t)).thick * 2) resta = ((DispRect)disprect.elementAt(t)).wd + ((DispRect)disprect.elementAt(t)).thick * 2 - ddx;
                                        gg.fillRect(((DispRect)disprect.elementAt(t)).xd + ddx - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).yd - ((DispRect)disprect.elementAt(t)).thick, resta, ((DispRect)disprect.elementAt(t)).thick);
                                        gg.fillRect(((DispRect)disprect.elementAt(t)).xd + ddx - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).yd + ((DispRect)disprect.elementAt(t)).hd, resta, ((DispRect)disprect.elementAt(t)).thick);
                                    }
                                    // The last horizontal dash may have shortened resta, so it is
                                    // reset before the vertical bands. Those bands cover only hd
                                    // because the corners are already drawn.
                                    resta = 6;
                                    for (ddx = ddy; ddx < ((DispRect)disprect.elementAt(t)).hd; ddx += resta * 2) {
                                        if (ddx + resta > ((DispRect)disprect.elementAt(t)).hd) resta = ((DispRect)disprect.elementAt(t)).hd - ddx;
                                        gg.fillRect(((DispRect)disprect.elementAt(t)).xd - ((DispRect)disprect.elementAt(t)).thick, ((DispRect)disprect.elementAt(t)).yd + ddx, ((DispRect)disprect.elementAt(t)).thick, resta);
                                        gg.fillRect(((DispRect)disprect.elementAt(t)).xd + ((DispRect)disprect.elementAt(t)).wd, ((DispRect)disprect.elementAt(t)).yd + ddx, ((DispRect)disprect.elementAt(t)).thick, resta);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {}
                    }
                }
                gg.setFont(appFont);
                for (int tt = 0; tt < dispcmd_nr; ++tt) {
                    try {
                        if (dispcmd.elementAt(tt) != null) {
                            // Corner arc and border thickness grow with the button size. The
                            // checks run from smallest to largest, each passing one overrides the
                            // previous, and both wd and hd must exceed the limits. E.g. wd 160, hd
                            // 40 passes 100/35 but not 150/44, giving delta 3 and arc 18. The
                            // buttons below use the same table.
                            int delta = 2, arc = 10;
                            if (((DispCmd)dispcmd.elementAt(tt)).wd > 70 && ((DispCmd)dispcmd.elementAt(tt)).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (((DispCmd)dispcmd.elementAt(tt)).wd > 100 && ((DispCmd)dispcmd.elementAt(tt)).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (((DispCmd)dispcmd.elementAt(tt)).wd > 150 && ((DispCmd)dispcmd.elementAt(tt)).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (((DispCmd)dispcmd.elementAt(tt)).wd > 200 && ((DispCmd)dispcmd.elementAt(tt)).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (((DispCmd)dispcmd.elementAt(tt)).wd > 250 && ((DispCmd)dispcmd.elementAt(tt)).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (((DispCmd)dispcmd.elementAt(tt)).wd > 300 && ((DispCmd)dispcmd.elementAt(tt)).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // At run time a DispCmd with isVisible false is not drawn at all;
                            // while editing every command is drawn.
                            if (!runRT || ((DispCmd)dispcmd.elementAt(tt)).isVisible) {
                                // At run time a command without bgColor shows only its caption;
                                // while editing it gets a light gray outline.
                                if (!runRT || ((DispCmd)dispcmd.elementAt(tt)).bgColor != null) {
                                    if (((DispCmd)dispcmd.elementAt(tt)).bgColor == null) {
                                        gg.setColor(Color.lightGray);
                                        gg.drawRoundRect(((DispCmd)dispcmd.elementAt(tt)).xd, ((DispCmd)dispcmd.elementAt(tt)).yd, ((DispCmd)dispcmd.elementAt(tt)).wd, ((DispCmd)dispcmd.elementAt(tt)).hd, arc, arc);
                                    } else {
                                        gg.setColor(((DispCmd)dispcmd.elementAt(tt)).bgColor);
                                        gg.fillRoundRect(((DispCmd)dispcmd.elementAt(tt)).xd, ((DispCmd)dispcmd.elementAt(tt)).yd, ((DispCmd)dispcmd.elementAt(tt)).wd, ((DispCmd)dispcmd.elementAt(tt)).hd, arc, arc);
                                        // While editing, a command that is hidden at run time gets
                                        // a light gray border instead of dark gray.
                                        if (((DispCmd)dispcmd.elementAt(tt)).isVisible) {
                                            gg.setColor(Color.darkGray);
                                        } else {
                                            gg.setColor(Color.lightGray);
                                        }
                                        gg.drawRoundRect(((DispCmd)dispcmd.elementAt(tt)).xd, ((DispCmd)dispcmd.elementAt(tt)).yd, ((DispCmd)dispcmd.elementAt(tt)).wd, ((DispCmd)dispcmd.elementAt(tt)).hd, arc, arc);
                                        // delta extra outlines, each with height or width grown by
                                        // g, thicken only the bottom and right edges.
                                        for (int g = 0; g < delta; ++g) {
                                            gg.drawRoundRect(((DispCmd)dispcmd.elementAt(tt)).xd, ((DispCmd)dispcmd.elementAt(tt)).yd, ((DispCmd)dispcmd.elementAt(tt)).wd, ((DispCmd)dispcmd.elementAt(tt)).hd + g, arc, arc);
                                            gg.drawRoundRect(((DispCmd)dispcmd.elementAt(tt)).xd, ((DispCmd)dispcmd.elementAt(tt)).yd, ((DispCmd)dispcmd.elementAt(tt)).wd + g, ((DispCmd)dispcmd.elementAt(tt)).hd, arc, arc);
                                        }
                                    }
                                }
                                if (((DispCmd)dispcmd.elementAt(tt)).has_text) {
                                    gg.setFont(getFontARB(((DispCmd)dispcmd.elementAt(tt)).fontSize));
                                    gg.setColor(((DispCmd)dispcmd.elementAt(tt)).textColor);
                                    // The caption is centred with the cached strlen: x = xd - 2 +
                                    // wd/2 - strlen/2, baseline y = yd - 2 + hd/2 + fontSize/2.
                                    // E.g. xd 10, wd 100, strlen 40 gives x 38; yd 20, hd 30,
                                    // fontSize 12 gives y 39. strlen only changes when the metrics
                                    // pass runs.
                                    gg.drawString(((DispCmd)dispcmd.elementAt(tt)).myname, ((DispCmd)dispcmd.elementAt(tt)).xd - 2 + (((DispCmd)dispcmd.elementAt(tt)).wd / 2 -
                                        ((DispCmd)dispcmd.elementAt(tt)).strlen / 2),
                                    ((DispCmd)dispcmd.elementAt(tt)).yd - 2 + ((DispCmd)dispcmd.elementAt(tt)).hd / 2 + ((DispCmd)dispcmd.elementAt(tt)).fontSize / 2);
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println("CMDEXC: "+e);
                    }
                }
                for (int tt = 0; tt < multibut_nr; ++tt) {
                    try {
                        if (multibutcmd.elementAt(tt) != null) {
                            int delta = 2, arc = 10;
                            if (((MultiButton)multibutcmd.elementAt(tt)).wd > 70 && ((MultiButton)multibutcmd.elementAt(tt)).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (((MultiButton)multibutcmd.elementAt(tt)).wd > 100 && ((MultiButton)multibutcmd.elementAt(tt)).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (((MultiButton)multibutcmd.elementAt(tt)).wd > 150 && ((MultiButton)multibutcmd.elementAt(tt)).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (((MultiButton)multibutcmd.elementAt(tt)).wd > 200 && ((MultiButton)multibutcmd.elementAt(tt)).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (((MultiButton)multibutcmd.elementAt(tt)).wd > 250 && ((MultiButton)multibutcmd.elementAt(tt)).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (((MultiButton)multibutcmd.elementAt(tt)).wd > 300 && ((MultiButton)multibutcmd.elementAt(tt)).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // Unlike DispCmd, a MultiButton has no visibility check and is drawn
                            // in both modes; the outline rules are otherwise the same.
                            if (!runRT || ((MultiButton)multibutcmd.elementAt(tt)).bgColor != null) {
                                if (((MultiButton)multibutcmd.elementAt(tt)).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(((MultiButton)multibutcmd.elementAt(tt)).xd, ((MultiButton)multibutcmd.elementAt(tt)).yd, ((MultiButton)multibutcmd.elementAt(tt)).wd, ((MultiButton)multibutcmd.elementAt(tt)).hd, arc, arc);
                                } else {
                                    gg.setColor(((MultiButton)multibutcmd.elementAt(tt)).bgColor);
                                    gg.fillRoundRect(((MultiButton)multibutcmd.elementAt(tt)).xd, ((MultiButton)multibutcmd.elementAt(tt)).yd, ((MultiButton)multibutcmd.elementAt(tt)).wd, ((MultiButton)multibutcmd.elementAt(tt)).hd, arc, arc);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(((MultiButton)multibutcmd.elementAt(tt)).xd, ((MultiButton)multibutcmd.elementAt(tt)).yd, ((MultiButton)multibutcmd.elementAt(tt)).wd, ((MultiButton)multibutcmd.elementAt(tt)).hd, arc, arc);
                                    for (int g = 0; g < delta; ++g) {
                                        gg.drawRoundRect(((MultiButton)multibutcmd.elementAt(tt)).xd, ((MultiButton)multibutcmd.elementAt(tt)).yd, ((MultiButton)multibutcmd.elementAt(tt)).wd, ((MultiButton)multibutcmd.elementAt(tt)).hd + g, arc, arc);
                                        gg.drawRoundRect(((MultiButton)multibutcmd.elementAt(tt)).xd, ((MultiButton)multibutcmd.elementAt(tt)).yd, ((MultiButton)multibutcmd.elementAt(tt)).wd + g, ((MultiButton)multibutcmd.elementAt(tt)).hd, arc, arc);
                                    }
                                }
                            }
                            if (((MultiButton)multibutcmd.elementAt(tt)).hasname) {
                                gg.setFont(getFontARB(((MultiButton)multibutcmd.elementAt(tt)).fontSize));
                                gg.setColor(((MultiButton)multibutcmd.elementAt(tt)).textColor);
                                gg.drawString(((MultiButton)multibutcmd.elementAt(tt)).myname, ((MultiButton)multibutcmd.elementAt(tt)).xd - 2 + (((MultiButton)multibutcmd.elementAt(tt)).wd / 2 - ((MultiButton)multibutcmd.elementAt(tt)).strlen / 2),
                                ((MultiButton)multibutcmd.elementAt(tt)).yd - 2 + ((MultiButton)multibutcmd.elementAt(tt)).hd / 2 + ((MultiButton)multibutcmd.elementAt(tt)).fontSize / 2);
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println("CMDMULEXC: "+e);
                    }
                }
                for (int tt = 0; tt < dispstampa_nr; ++tt) {
                    try {
                        if (dispstampa.elementAt(tt) != null) {
                            int delta = 2, arc = 10;
                            if (((DispStampa)dispstampa.elementAt(tt)).wd > 70 && ((DispStampa)dispstampa.elementAt(tt)).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (((DispStampa)dispstampa.elementAt(tt)).wd > 100 && ((DispStampa)dispstampa.elementAt(tt)).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (((DispStampa)dispstampa.elementAt(tt)).wd > 150 && ((DispStampa)dispstampa.elementAt(tt)).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (((DispStampa)dispstampa.elementAt(tt)).wd > 200 && ((DispStampa)dispstampa.elementAt(tt)).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (((DispStampa)dispstampa.elementAt(tt)).wd > 250 && ((DispStampa)dispstampa.elementAt(tt)).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (((DispStampa)dispstampa.elementAt(tt)).wd > 300 && ((DispStampa)dispstampa.elementAt(tt)).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // Same outline rules as the commands, without a visibility check, and
                            // the border is always dark gray when bgColor is set.
                            if (!runRT || ((DispStampa)dispstampa.elementAt(tt)).bgColor != null) {
                                if (((DispStampa)dispstampa.elementAt(tt)).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(((DispStampa)dispstampa.elementAt(tt)).xd, ((DispStampa)dispstampa.elementAt(tt)).yd, ((DispStampa)dispstampa.elementAt(tt)).wd, ((DispStampa)dispstampa.elementAt(tt)).hd, arc, arc);
                                } else {
                                    gg.setColor(((DispStampa)dispstampa.elementAt(tt)).bgColor);
                                    gg.fillRoundRect(((DispStampa)dispstampa.elementAt(tt)).xd, ((DispStampa)dispstampa.elementAt(tt)).yd, ((DispStampa)dispstampa.elementAt(tt)).wd, ((DispStampa)dispstampa.elementAt(tt)).hd, arc, arc);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(((DispStampa)dispstampa.elementAt(tt)).xd, ((DispStampa)dispstampa.elementAt(tt)).yd, ((DispStampa)dispstampa.elementAt(tt)).wd, ((DispStampa)dispstampa.elementAt(tt)).hd, arc, arc);
                                    for (int g = 0; g < delta; ++g) {
                                        gg.drawRoundRect(((DispStampa)dispstampa.elementAt(tt)).xd, ((DispStampa)dispstampa.elementAt(tt)).yd, ((DispStampa)dispstampa.elementAt(tt)).wd, ((DispStampa)dispstampa.elementAt(tt)).hd + g, arc, arc);
                                        gg.drawRoundRect(((DispStampa)dispstampa.elementAt(tt)).xd, ((DispStampa)dispstampa.elementAt(tt)).yd, ((DispStampa)dispstampa.elementAt(tt)).wd + g, ((DispStampa)dispstampa.elementAt(tt)).hd, arc, arc);
                                    }
                                }
                            }
                            if (((DispStampa)dispstampa.elementAt(tt)).has_text) {
                                gg.setFont(getFontARB(((DispStampa)dispstampa.elementAt(tt)).fontSize));
                                gg.setColor(((DispStampa)dispstampa.elementAt(tt)).textColor);
                                gg.drawString(((DispStampa)dispstampa.elementAt(tt)).myname, ((DispStampa)dispstampa.elementAt(tt)).xd - 2 + (((DispStampa)dispstampa.elementAt(tt)).wd / 2 - ((DispStampa)dispstampa.elementAt(tt)).strlen / 2),
                                ((DispStampa)dispstampa.elementAt(tt)).yd - 2 + ((DispStampa)dispstampa.elementAt(tt)).hd / 2 + ((DispStampa)dispstampa.elementAt(tt)).fontSize / 2);
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println("STPEXC: "+e);
                    }
                }
                for (int tt = 0; tt < dispaux_nr; ++tt) {
                    try {
                        if (dispaux.elementAt(tt) != null) {
                            int delta = 2, arc = 10;
                            if (((DispAux)dispaux.elementAt(tt)).wd > 70 && ((DispAux)dispaux.elementAt(tt)).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (((DispAux)dispaux.elementAt(tt)).wd > 100 && ((DispAux)dispaux.elementAt(tt)).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (((DispAux)dispaux.elementAt(tt)).wd > 150 && ((DispAux)dispaux.elementAt(tt)).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (((DispAux)dispaux.elementAt(tt)).wd > 200 && ((DispAux)dispaux.elementAt(tt)).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (((DispAux)dispaux.elementAt(tt)).wd > 250 && ((DispAux)dispaux.elementAt(tt)).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (((DispAux)dispaux.elementAt(tt)).wd > 300 && ((DispAux)dispaux.elementAt(tt)).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // Same outline rules as the print buttons.
                            if (!runRT || ((DispAux)dispaux.elementAt(tt)).bgColor != null) {
                                if (((DispAux)dispaux.elementAt(tt)).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(((DispAux)dispaux.elementAt(tt)).xd, ((DispAux)dispaux.elementAt(tt)).yd, ((DispAux)dispaux.elementAt(tt)).wd, ((DispAux)dispaux.elementAt(tt)).hd, arc, arc);
                                } else {
                                    gg.setColor(((DispAux)dispaux.elementAt(tt)).bgColor);
                                    gg.fillRoundRect(((DispAux)dispaux.elementAt(tt)).xd, ((DispAux)dispaux.elementAt(tt)).yd, ((DispAux)dispaux.elementAt(tt)).wd, ((DispAux)dispaux.elementAt(tt)).hd, arc, arc);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(((DispAux)dispaux.elementAt(tt)).xd, ((DispAux)dispaux.elementAt(tt)).yd, ((DispAux)dispaux.elementAt(tt)).wd, ((DispAux)dispaux.elementAt(tt)).hd, arc, arc);
                                    for (int g = 0; g < delta; ++g) {
                                        gg.drawRoundRect(((DispAux)dispaux.elementAt(tt)).xd, ((DispAux)dispaux.elementAt(tt)).yd, ((DispAux)dispaux.elementAt(tt)).wd, ((DispAux)dispaux.elementAt(tt)).hd + g, arc, arc);
                                        gg.drawRoundRect(((DispAux)dispaux.elementAt(tt)).xd, ((DispAux)dispaux.elementAt(tt)).yd, ((DispAux)dispaux.elementAt(tt)).wd + g, ((DispAux)dispaux.elementAt(tt)).hd, arc, arc);
                                    }
                                }
                            }
                            if (((DispAux)dispaux.elementAt(tt)).has_text) {
                                gg.setFont(getFontARB(((DispAux)dispaux.elementAt(tt)).fontSize));
                                gg.setColor(((DispAux)dispaux.elementAt(tt)).textColor);
                                gg.drawString(((DispAux)dispaux.elementAt(tt)).myname, ((DispAux)dispaux.elementAt(tt)).xd - 2 + (((DispAux)dispaux.elementAt(tt)).wd / 2 - ((DispAux)dispaux.elementAt(tt)).strlen / 2),
                                ((DispAux)dispaux.elementAt(tt)).yd - 2 + ((DispAux)dispaux.elementAt(tt)).hd / 2 + ((DispAux)dispaux.elementAt(tt)).fontSize / 2);
                            }
                        }
                    }
                    catch (Exception e) {
                        System.err.println("AUXEXC: "+e);
                    }
                }
                gg.setColor(Color.black);
                // Outline of a command, print, aux or multi button being dragged out. The corners
                // may come in either order and are sorted, so drawRect never gets a negative width
                // or height. E.g. cmd_x 50 and cmd_x_end 20 give x 20, width 30. While editing,
                // the same outline is drawn again after the grid.
                if (drawing_cmd == 1 || drawing_stampa == 1 || drawing_aux == 1 || drawing_mulcmd == 1) {
                    int mx, my, mx_end, my_end;
                    if (cmd_x < cmd_x_end) {
                        mx = cmd_x;
                        mx_end = cmd_x_end;
                    } else {
                        mx_end = cmd_x;
                        mx = cmd_x_end;
                    }
                    if (cmd_y < cmd_y_end) {
                        my = cmd_y;
                        my_end = cmd_y_end;
                    } else {
                        my_end = cmd_y;
                        my = cmd_y_end;
                    }
                    gg.drawRect(mx, my, mx_end - mx, my_end - my);
                }
                for (int t = 0; t < ctexts_nr; ++t) {
                    try {
                        if (ctexts.elementAt(t) != null) {
                            gg.setColor(((DescText)ctexts.elementAt(t)).color);
                            gg.setFont(((DescText)ctexts.elementAt(t)).myFont);
                            gg.drawString(((DescText)ctexts.elementAt(t)).text, ((DescText)ctexts.elementAt(t)).xd, ((DescText)ctexts.elementAt(t)).yd);
                        }
                    }
                   catch (Exception e) {
                        System.err.println("TEXTEXC: "+e);
                    }
                }
                if (!runRT && hasGrid) {
                    gg.setColor(gridColor);
                    // Grid spacing is 5 px per step of the selected index: index 0 gives 5 px,
                    // index 3 gives 20 px. The grid is drawn only while editing, over all elements
                    // but under the edit outlines.
                    int incrgridpx = (gridWidth.getSelectedIndex() + 1) * 5;
                    for (int xx = 0; xx < wh.width; xx += incrgridpx) {
                        gg.drawLine(xx, 0, xx, wh.height);
                    }
                    for (int yy = 0; yy < wh.height; yy += incrgridpx) {
                        gg.drawLine(0, yy, wh.width, yy);
                    }
                }
                if (!runRT) {
                    gg.setColor(Color.black);
                    // The sensible-area outline shows both while adding and while changing an
                    // area. Every outline here sorts its corners as described above.
                    if (adding_sens == 1 || changing_sense) {
                        int mx, my, mx_end, my_end;
                        if (sens_x < sens_x_end) {
                            mx = sens_x;
                            mx_end = sens_x_end;
                        } else {
                            mx_end = sens_x;
                            mx = sens_x_end;
                        }
                        if (sens_y < sens_y_end) {
                            my = sens_y;
                            my_end = sens_y_end;
                        } else {
                            my_end = sens_y;
                            my = sens_y_end;
                        }
                        gg.drawRect(mx, my, mx_end - mx, my_end - my);
                    }
                    if (drawing_rect == 1) {
                        int mx, my, mx_end, my_end;
                        if (rect_x < rect_x_end) {
                            mx = rect_x;
                            mx_end = rect_x_end;
                        } else {
                            mx_end = rect_x;
                            mx = rect_x_end;
                        }
                        if (rect_y < rect_y_end) {
                            my = rect_y;
                            my_end = rect_y_end;
                        } else {
                            my_end = rect_y;
                            my = rect_y_end;
                        }
                        gg.drawRect(mx, my, mx_end - mx, my_end - my);
                    }
                    if (drawing_srect == 1) {
                        int mx, my, mx_end, my_end;
                        if (srect_x < srect_x_end) {
                            mx = srect_x;
                            mx_end = srect_x_end;
                        } else {
                            mx_end = srect_x;
                            mx = srect_x_end;
                        }
                        if (srect_y < srect_y_end) {
                            my = srect_y;
                            my_end = srect_y_end;
                        } else {
                            my_end = srect_y;
                            my = srect_y_end;
                        }
                        gg.drawRect(mx, my, mx_end - mx, my_end - my);
                    }
                    if (drawing_image == 1) {
                        int mx, my, mx_end, my_end;
                        if (image_x < image_x_end) {
                            mx = image_x;
                            mx_end = image_x_end;
                        } else {
                            mx_end = image_x;
                            mx = image_x_end;
                        }
                        if (image_y < image_y_end) {
                            my = image_y;
                            my_end = image_y_end;
                        } else {
                            my_end = image_y;
                            my = image_y_end;
                        }
                        // Preview of the image being placed, stretched to the dragged rectangle.
                        // drawing_image_which must index an existing entry of dispimage, because
                        // this call is outside any try block.
                        gg.drawImage(((DispImage)dispimage.elementAt(drawing_image_which)).myImage, mx, my, mx_end - mx, my_end - my, null);
                    }
                    if (drawing_cmd == 1 || drawing_stampa == 1 || drawing_aux == 1 || drawing_mulcmd == 1) {
                        int mx, my, mx_end, my_end;
                        if (cmd_x < cmd_x_end) {
                            mx = cmd_x;
                            mx_end = cmd_x_end;
                        } else {
                            mx_end = cmd_x;
                            mx = cmd_x_end;
                        }
                        if (cmd_y < cmd_y_end) {
                            my = cmd_y;
                            my_end = cmd_y_end;
                        } else {
                            my_end = cmd_y;
                            my = cmd_y_end;
                        }
                        gg.drawRect(mx, my, mx_end - mx, my_end - my);
                    }
                }
                // Restores the original colour, then copies the finished frame to the panel in one
                // call; nothing reaches the screen before this.
                gg.setColor(ocolor);
                ft = null;
                ocolor = null;
                wh = null;
                graphics.drawImage(buffer, 0, 0, this);
            }
        }

    }
}
