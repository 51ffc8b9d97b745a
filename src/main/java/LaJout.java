import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * The LaJout applet: setup fields, number and color conversion helpers,
 * font lookups, error display, and the shutdown logic that releases the
 * piano windows.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {

    private int xweb_model = 3000;
    public String myPathPrefix = "";
    private int myContext = 910;
    public int maxFileSize = 10000000;
    public int sleepTimeout = 600;
    public int maxLoopsRepaint = 14;
    public boolean canSendCommands = true;
    public static final int MAX_LANG_STRINGS = 240;
    public String[] langStrings = new String[MAX_LANG_STRINGS];
    public boolean has_changed = false;
    public boolean fsmIsOn = false;
    public boolean appletRunning = true;
    public String allParameters = "";
    public int noauxshow = 0;
    private static final int[][] button_dims_x = {{38, 56, 112, 150, 225}, {50, 75, 150, 200, 300},
            {64, 96, 192, 256, 384}, {80, 120, 240, 320, 480}, {100, 150, 300, 400, 600}};
    private static final int[][] button_dims_y = {{17, 24, 36, 56, 72}, {21, 30, 45, 70, 90}, {27, 38, 58, 90, 115},
            {36, 51, 77, 119, 196}, {42, 60, 90, 140, 180}};
    public String myLang = "en";
    public byte currentres = 1;
    public int pianos_number = 0;
    /**
     * Starts with one slot and grows by one on each add past capacity.
     */
    public Vector pianos = new Vector(1,1);
    public JCheckBox[] pianos_ncb = new JCheckBox[250];

    public ButtonGroup pianiGroup;

    public JComboBox stampaList = new JComboBox();
    public JComboBox stampaList_comandi = new JComboBox();
    private static final int MAX_DISPOSITIVOS=250;
    private static final int MAX_CMDS=150;
    private static final int MAX_CMDS_PER_DISP=80;
    private static final int MAX_DIGIS=128;
    private static final int MAX_ANALS=32;
    private static final int MAX_PIANOS=512;

    public boolean doMouseHand = false;
    public boolean doMouseNormal = false;

    private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private int screenX = 800;
    private int screenY = 600;
    private boolean fastCommandSend = false;
    private ButtonGroup fastCBG;

    private String cmd_nome;

    public JDialog delete_main;

    public StyledDocument doc;
    public Style style1;
    public Style style2;
    public JTextPane errorsTA = new JTextPane();
    public boolean haserrorsTA = false;
    public String line_separator = "";
    public String dir_separator = "";
    public JDialog warnJDialog;

    public Image icona_on;
    public Image icona_off;
    public Image icona_nolink;

    public boolean justRT = false;
    public boolean isGlobal = false;
    public JDialog propJDialog;

    public JFrame mF = new JFrame();
    private JDialog filesendJDialog;

    private int mainLayer = 0;
    public int fromWhich = 0;

    public int currDev = 0;
    private String actual_filename = null;
    public float ratio = 1.0F;
    public float ratio2 = 1.0F;
    public int old_off = 42;
    public boolean globalInputsBlink = true;
    public Color colorOn = Color.blue;
    public Color colorOff = new Color(0xA9A9A9);
    private Color blu_scuro = new Color(10335693);
    private Color blu_chiaro = new Color(6656945);
    private Color col2 = new Color(10277863);
    public int devDatanr = 0;
    public DispData[] devData = new DispData[MAX_DISPOSITIVOS];
    public Comando[] allCommands = new Comando[MAX_CMDS];
    public int allCommandsNR = 0;

    public Cursor defaultCur = new Cursor(Cursor.DEFAULT_CURSOR);
    public Cursor handCur = new Cursor(Cursor.HAND_CURSOR);
    public Cursor waitCur = new Cursor(Cursor.WAIT_CURSOR);
    private MediaTracker tracker = new MediaTracker(this);

    public boolean just_added_device = false;
    public boolean just_added_drawrect = false;
    public int ditype = 0;
    public JDialog diconfigure;
    public ButtonGroup dicbgroup = new ButtonGroup();
    public JCheckBox dicb_disabled;
    public JCheckBox dicb_enabled;
    public int[] dienable = new int[2];
    public DispCmd[] dicmds = new DispCmd[2];
    public int cmd_pressed_is_stampa = 0;
    public int cmd_pressed_is_aux = 0;

    // arbfonts
    public Font[] ARBfonts = new Font[80];
    private Font appFont = new Font("Default",Font.BOLD,12);

    private FlowLayout fl_lo = new FlowLayout();
    private FlowLayout fl_lo_left = new FlowLayout(FlowLayout.LEFT);
    private FlowLayout fl_lo_left_0_0 = new FlowLayout(FlowLayout.LEFT,0,0);
    private FlowLayout fl_lo_right_0_0 = new FlowLayout(FlowLayout.RIGHT,0,0);
    private FlowLayout fl_lo_center_0_0 = new FlowLayout(FlowLayout.CENTER,0,0);
    private GridLayout gr_lo_0_1 = new GridLayout(0,1);
    private GridLayout gr_lo_1_1 = new GridLayout(1,1);
    private GridLayout gr_lo_2_1 = new GridLayout(2,1);
    private GridLayout gr_lo_1_2 = new GridLayout(1,2);
    private GridLayout gr_lo_1_3 = new GridLayout(1,3);
    private GridLayout gr_lo_10_1 = new GridLayout(10,1);

    public String[] cmd_which_dev = new String[MAX_CMDS];
    public String[] cmd_which_cmd = new String[MAX_CMDS];
    private String pass_url;
    public JCheckBox[] globalChecked = new JCheckBox[MAX_DISPOSITIVOS];
    public int[] globalIndexes = new int[MAX_DISPOSITIVOS];
    public int globalNumber;
    public int adding_global = 0;
    public boolean showingAllDevList = true;
    private boolean changing_rect = false;
    private boolean changing_srect = false;
    private boolean changing_cmd = false;
    private boolean changing_mulcmd = false;
    private boolean changing_moved = false;
    private boolean changing_sense = false;
    private boolean changing_image = false;
    public int adding_text = 0;
    public int deleting_text = 0;
    public int dragging_text = 0;
    public int dragging_text_which = 0;
    public int modify_text = 0;
    public int modify_text_which = 0;
    public int adding_sens = 0;
    public int deleting_sens = 0;
    public int modify_sens_which = 0;
    public int dragging_sense_which = 0;
    public int dragging_sense = 0;
    public int dragging_rect = 0;
    public int dragging_srect = 0;
    public int sens_x;
    public int sens_y;
    public int sens_x_end;
    public int sens_y_end;
    public int adding_device = 0;
    public int modify_device = 0;
    public int modify_device_which = 0;
    public int dragging_device_which = 0;
    public int deleting_device = 0;
    public int dragging = 0;
    public int xce;
    public int yce;
    public JDialog alarmsJDialog;
    public int drawing_rect = 0;
    public int rect_x;
    public int rect_y;
    public int rect_x_end;
    public int rect_y_end;
    public int drawing_rect_which = 0;
    public int checking_rect_which = 0;
    public int drawing_srect = 0;
    public int srect_x;
    public int srect_y;
    public int srect_x_end;
    public int srect_y_end;
    public int drawing_srect_which = 0;
    public int checking_srect_which = 0;
    public int drawing_aux = 0;
    public int drawing_aux_which = 0;
    public int drawing_stampa = 0;
    public int drawing_stampa_which = 0;
    public int drawing_cmd = 0;
    public int cmd_x;
    public int cmd_y;
    public int cmd_x_end;
    public int cmd_y_end;
    public int drawing_cmd_which = 0;
    public int checking_cmd_which = 0;
    public int dragging_cmd = 0;
    public int dragging_stampa = 0;
    public int dragging_aux = 0;
    public int drawing_mulcmd = 0;
    public int drawing_mulcmd_which = 0;
    public int dragging_mulcmd = 0;
    public int dragging_mulcmd_which = 0;
    public int drawing_image = 0;
    public int image_x;
    public int image_y;
    public int image_x_end;
    public int image_y_end;
    public int drawing_image_which = 0;
    public int dragging_image = 0;
    public JCheckBox[] cmdCB = new JCheckBox[MAX_CMDS];
    public JCheckBox[] spCB = new JCheckBox[32];
    public JTextField[] spCBvals = new JTextField[32];
    public JDialog cmdWindow;
    public JDialog cmdWindowSend;
    public JLabel cmdWindowJLabel;
    public JCheckBox cmdPutnameCB = new JCheckBox("", true);
    public JTextField cmdName = new JTextField(25);
    private List flistMain = new List(5);
    public ScrollPane pianiListSP;
    public JDialog pianiListWin;
    public Panel pianiList = new Panel();
    public int pianiDone = 0;
    public int modify_sens = 0;
    public int sens_piano = 0;
    private JDialog errorCommands;
    private JDialog globalChooser;

    public int[] cboxes_id = new int[MAX_CMDS];

    private JFileChooser dnlJDialog;
    private JDialog loaderrWindow;
    private JDialog loaderrWindowfin;
    private JLabel loaderrJLabel = new JLabel("                                         ", JLabel.CENTER);
    private JButton loaderrJButton;
    private JDialog waitWindow;
    private JDialog exitJDialog;
    private JDialog placeWindow;
    private JLabel placeStatus = new JLabel("                                         ", JLabel.CENTER);
    private JFrame imgwaitWindow;
    private JLabel imgwaitStatus = new JLabel("                                         ", JLabel.CENTER);
    private JDialog deviceListWin;
    private JComboBox deviceList = new JComboBox();
    private JComboBox deviceType = new JComboBox();
    private JLabel stateJLabel = new JLabel("                                         ", JLabel.CENTER);
    private LaJout Myself;
    private JDialog warnWaitAlm;
    private JDialog doppioWin;
    private JLabel doppioTitle = new JLabel("                                         ", JLabel.CENTER);
    private JDialog uploadWin;
    private List fromList;
    private List toList;
    private String currentDir;

    private int sendok = 0;

    public JComboBox drectColor;
    public JComboBox drectColor1;
    public JComboBox drectThick;
    public JComboBox cmdDimension;
    public JComboBox cmdDimension2;
    public JComboBox cmdFsize;
    public JComboBox cmdBgColor;
    public JComboBox cmdTextColor;
    public JCheckBox cmdCode;
    public JTextField cmdCodeVal = new JTextField("000", 3);
    public JCheckBox cmdLCD;
    private boolean canSaveFast = false;
    public String strPort = "";
    public int stampaListnr = 0;

    public boolean isWindows = false;

    public boolean iAmLocal = false;
    public String localfileDir = "";
    public boolean first_time_put = true;
    public int modify_disprect = 0;
    public int disprect_position = 0;
    public int disprect_piano = 0;

    public Font getFontARB (int dim)
    {
        // Valid sizes are 1 to 80, because the font for size n is cached in ARBfonts[n-1]. Size 0
        // or anything above 80 throws ArrayIndexOutOfBoundsException. The language is checked only
        // when a size is first built, so changing myLang later keeps the fonts already cached.
        if (ARBfonts[dim-1] == null)
        {
            if(myLang.equals("jp") || myLang.equals("Japanese"))
            {
                ARBfonts[dim-1] = new Font("Default",Font.BOLD,dim);
            } else {
                ARBfonts[dim-1] = new Font("arial",Font.BOLD,dim);
            }
        }
        return ARBfonts[dim-1];
    }

    public String decodeFont (int which)
    {
        // In Japanese the family is always "Default", whatever code is passed, so the caller's
        // choice is ignored.
        if(myLang.equals("jp") || myLang.equals("Japanese"))
        {
            return "Default";
        }
        String ret = "";
        switch(which)
        {
            case 1:
                ret = "Arial";
                break;
            case 2:
                ret = "Courier";
                break;
            case 3:
                ret = "Helvetica";
                break;
            // Unknown codes fall back to Arial, so 0 and 1 give the same family.
            default:
                ret = "Arial";
                break;
        }

        return ret;
    }

    public Color decodeColor (int which)
    {
        // Codes 0 to 6 map to colors. Any other code returns null, so callers must handle null
        // before painting with the result.
        Color ret = null;

        switch (which)
        {
            case 0:
                ret = Color.white;
                break;
            case 1:
                ret = Color.blue;
                break;
            case 2:
                ret = Color.yellow;
                break;
            case 3:
                ret = Color.red;
                break;
            case 4:
                ret = Color.pink;
                break;
            case 5:
                ret = Color.green;
                break;
            case 6:
                ret = Color.black;
                break;
        }

        return ret;
    }

    public Color decodeColorExt (int which)
    {
        // Codes 0 to 8. This is the same mapping as decodeColor, plus lightGray (7) and gray (8).
        // Other codes return null.
        Color ret = null;

        switch (which)
        {
            case 0:
                ret = Color.white;
                break;
            case 1:
                ret = Color.blue;
                break;
            case 2:
                ret = Color.yellow;
                break;
            case 3:
                ret = Color.red;
                break;
            case 4:
                ret = Color.pink;
                break;
            case 5:
                ret = Color.green;
                break;
            case 6:
                ret = Color.black;
                break;
            case 7:
                ret = Color.lightGray;
                break;
            case 8:
                ret = Color.gray;
                break;
        }

        return ret;
    }

    public Color decodeColorR (int which)
    {
        // Only 0 (white) and 1 (yellow) map. Everything else returns null.
        Color ret = null;
        switch (which)
        {
            case 0:
                ret = Color.white;
                break;
            case 1:
                ret = Color.yellow;
                break;
        }

        return ret;
    }

    public int encodeColor (Color which)
    {
        int ret = 7;
        // The match is by reference, so only the shared Color constants encode to their codes. An
        // equal but separate instance, such as new Color(0, 0, 255), falls through to 7, and
        // decodeColor(7) returns null.
        if(which == Color.white) ret = 0;
        else if(which == Color.blue) ret = 1;
        else if(which == Color.yellow) ret = 2;
        else if(which == Color.red) ret = 3;
        else if(which == Color.pink) ret = 4;
        else if(which == Color.green) ret = 5;
        else if(which == Color.black) ret = 6;

        return ret;
    }

    public int encodeColorExt (Color which)
    {
        // 9 is the "no match" code. It is one past the last code decodeColorExt accepts, so it
        // decodes to null. Matching is by reference here too.
        int ret = 9;
        if(which == Color.white) ret = 0;
        else if(which == Color.blue) ret = 1;
        else if(which == Color.yellow) ret = 2;
        else if(which == Color.red) ret = 3;
        else if(which == Color.pink) ret = 4;
        else if(which == Color.green) ret = 5;
        else if(which == Color.black) ret = 6;
        else if(which == Color.lightGray) ret = 7;
        else if(which == Color.gray) ret = 8;

        return ret;
    }

    public int encodeColorR (Color which)
    {
        // 2 is the "no match" code, one past decodeColorR's range. Matching is by reference.
        int ret = 2;
        if(which == Color.white) ret = 0;
        else if(which == Color.yellow) ret = 1;

        return ret;
    }


    // Hash of the strings: the last array entry and the last character of each string are skipped
    public int mySHF (String[] fname)
    {
        int ret;
        int muly = 1;
        int shf_1 = 0;

        // An empty array gives a bound of -1, so the loop does not run and the result is 0. A null
        // array throws NullPointerException.
        for(int ix=0; ix<fname.length-1; ix++)
        {
            if(fname[ix] != null)
            {
                // The first character is multiplied by index 0 and adds nothing, and the last is
                // skipped. For {"abc", anything} the result is 'b'*1*1 = 98.
                for(int ix2=0; ix2<fname[ix].length()-1; ix2++)
                {
                    shf_1 += fname[ix].charAt(ix2) * ix2 * muly;
                }
                // The multiplier grows only for non-null entries, so null gaps do not shift the
                // weights. The sum and the multiplier wrap silently on int overflow, and the
                // multiplier does so after ten non-null entries.
                muly*=10;
            }
        }
        ret = shf_1;

        return ret;
    }

    public int myIHF (int[] fname)
    {
        int ret;
        int muly = 1;
        int shf_1 = 0;

        // The last element is skipped, and every position gets the next power of ten, whether it
        // is zero or not. For {3, 4, 9} the result is 3 + 4*10 = 43. An array of length 0 or 1
        // gives 0.
        for(int ix=0; ix<fname.length-1; ix++, muly*=10)
        {
            shf_1 += fname[ix] * muly;
        }
        ret = shf_1;

        return ret;
    }

    public int myIHF (byte[] fname)
    {
        int ret;
        int muly = 1;
        int shf_1 = 0;

        // Bytes are signed, so 0xFF counts as -1. For {5, (byte)0xFF, 7} the result is 5 + (-1)*10
        // = -5.
        for(int ix=0; ix<fname.length-1; ix++, muly*=10)
        {
            shf_1 += fname[ix] * muly;
        }
        ret = shf_1;

        return ret;
    }


    private  void loaderrShow (String msg)
    {
        try {
            doc.insertString(doc.getLength(),msg+line_separator, style2);
        }
        catch(Exception e) {System.err.println("loaderrShow: "+e);}

        // Set even when the insert fails. That includes a null doc, since the NullPointerException
        // is caught above. Code that reads the flag cannot tell whether the message was really
        // shown.
        haserrorsTA = true;
    }

    public void stop ()
    {
        // Leaving the page tears everything down, exactly as destroy() does. The browser may still
        // call destroy() afterwards, so every step below must tolerate running twice.
        destroy();
    }

    public boolean runRT = false;


    public void destroy()
    {
        int ix=0;

        this.runRT = false;
        // Runs to MAX_PIANOS no matter how many pianos the vector holds. For each index past its
        // size, elementAt throws, the empty catch swallows it, and the loop moves on. An exception
        // partway through one piano leaves that piano only partly released.
        for(ix=0; ix<MAX_PIANOS; ix++) {
            try {
                // Mouse listeners are removed before the graphics and buffer are released, so the
                // draw area gets no further events while its resources are released.
                if((Piano)pianos.elementAt(ix) != null) {
                    ((Piano)pianos.elementAt(ix)).removeMouseListener(((Piano)pianos.elementAt(ix)).myDrawArea);
                    ((Piano)pianos.elementAt(ix)).removeMouseMotionListener(((Piano)pianos.elementAt(ix)).myDrawArea);
                    ((Piano)pianos.elementAt(ix)).setVisible(false);
                    if(((Piano)pianos.elementAt(ix)).gg != null) {
                        ((Piano)pianos.elementAt(ix)).gg.finalize();
                        ((Piano)pianos.elementAt(ix)).gg.dispose();
                        ((Piano)pianos.elementAt(ix)).gg=null;
                    }
                    if(((Piano)pianos.elementAt(ix)).buffer != null) {
                        ((Piano)pianos.elementAt(ix)).buffer.flush();
                        ((Piano)pianos.elementAt(ix)).buffer=null;
                    }
                    // Sets the slot to null instead of removing it, so the vector keeps its size
                    // and the indices of the other pianos stay valid. A second pass, such as
                    // stop() followed by destroy(), finds null and skips the slot.
                    pianos.setElementAt(null, ix);
                }
            }
            catch(Exception e) {}
        }
        // This only asks the JVM to collect. Nothing here waits for or depends on a collection
        // happening.
        System.gc();

        // Clears only the first devDatanr slots and does not reset devDatanr itself.
        for(ix=0; ix<devDatanr; ix++)
        {
            if(devData[ix] != null)
            {
                devData[ix] = null;
            }
        }

        System.gc();

        // The send window is only hidden, not disposed.
        if(this.cmdWindowSend != null) this.cmdWindowSend.setVisible(false);
        System.gc();
    }


}
