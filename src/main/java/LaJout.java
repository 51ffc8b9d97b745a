import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.VolatileImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * The LaJout applet: setup fields, number and color conversion helpers,
 * font lookups, error display, and the shutdown logic that releases the
 * piano windows.
 */
/**
 * Applet that holds the shared state for every layer window (Piano): language strings, mode flags,
 * device data and the list of layers.
 */
/**
 * Applet holding the shared display state: the run-time flag, input colours, per-device data and
 * the corners of any shape being dragged with the mouse. The drawing_* flags and adding_sens mean
 * "in progress" when equal to 1.
 */
/**
 * Layout editor: the shared state flags, the sensitive-area and display-item
 * holder classes, and the plan window with its drawing panel and its
 * drag-and-mouse-hover handling.
 */
/**
 * The applet keeps the editing state shared by all layers. Most mode flags are ints used as 0/1,
 * and only one placement or drag mode is expected to be 1 at a time.
 */
/**
 * Applet whose public fields hold the editing state that the inner Piano frame and its DrawArea
 * read and write. In the shown code each drawing_* and dragging_* int is set only to 0 or 1, and
 * each *_which field holds the index, in its Vector, of the item being reshaped.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {
    /**
     * Selects the reply protocol. Only 3000 and 500 are handled, and any other value makes
     * updateData do nothing.
     */
    /**
     * Only 3000 and 500 are matched in checkMultiCMD.
     */
    private int xweb_model = 3000;
    public String myPathPrefix = "";
    private int myContext = 910;
    public int maxFileSize = 10000000;
    public int sleepTimeout = 600;
    public int maxLoopsRepaint = 14;
    public boolean canSendCommands = true;
    public static final int MAX_LANG_STRINGS = 240;
    /**
     * Filled from the language reply; index n is line n of that reply.
     */
    /**
     * Text is looked up by fixed index, for example 46, 103, 226 and 227.
     */
    /**
     * Localized UI texts by index; Piano.init reads slots up to 229, so the array must be filled
     * before any layer is built.
     */
    /**
     * Indexed by fixed message numbers such as 28, 29, 30 and 197.
     */
    // testi dell'interfaccia
    public String[] langStrings = new String[MAX_LANG_STRINGS];
    public boolean has_changed = false; // assume no changes to save
    public boolean fsmIsOn = false; // assume fsm is not running
    public boolean appletRunning = true;
    /**
     * Collects one <param> tag per received parameter, each ending with "\n", in the order they
     * are read.
     */
    public String allParameters = "";
    // per evitare visualizzazione ausiliario
    public int noauxshow = 0;
    /**
     * Button sizes in pixels, indexed [currentres][size]. Each row is one resolution and each column
     * one of the five sizes offered by cmdDimension.
     */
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
    /**
     * Layer windows indexed by layer number; Piano.init looks itself up here at its own index, so
     * the Piano must be stored at that slot.
     */
    /**
     * Piano windows, indexed by myIndex and by SensibleArea.pIdx. Slots may be null.
     */
    public Vector pianos = new Vector(1,1); // elenco struttura dati piani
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
    /**
     * Set true whenever a press lands on the resize handle of any item.
     */
    public boolean doMouseHand = false;
    public boolean doMouseNormal = false;
    /**
     * Read once at construction; a later screen change does not affect the height cap.
     */
    private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    private int screenX = 800; // default screen proportions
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
    public boolean justRT = false; // modalità di solo runtime
    public boolean isGlobal = false;
    public JDialog propJDialog;
    public JFrame mF = new JFrame(); // Main FRAME is global for windows utilities
    private JDialog filesendJDialog;
    private int mainLayer = 0; // al momento solo il primo (0) è realtime
    public int fromWhich = 0; // si sta modificando un device di quale pannello?
    public int currDev = 0; // si sta modificando un device di quale pannello?
    private String actual_filename = null;
    public float ratio = 1.0F;
    public float ratio2 = 1.0F;
    public int old_off = 42;
    /**
     * Shared blink phase for inputs flagged in inputs_blink. While it is false, their active state
     * is shown in colorOff.
     */
    public boolean globalInputsBlink = true;
    public Color colorOn = Color.blue;
    public Color colorOff = new Color(0xA9A9A9);
    private Color blu_scuro = new Color(10335693);
    /**
     * Common background for the dialogs and panels built in Piano.init.
     */
    // colori:
    private Color blu_chiaro = new Color(6656945);
    private Color col2 = new Color(10277863);
    // device and data
    // Elenco
    public int devDatanr = 0; // contatore devices
    /**
     * Up to 250 devices, read from the UIDDISP-n parameters; devDatanr counts the filled entries.
     */
    /**
     * Fixed capacity of 250. Only the first devDatanr slots are in use.
     */
    /**
     * Holds at most 250 devices. Only the first devDatanr entries are read.
     */
    /**
     * Only the first devDatanr entries are read, and each of them must be non-null because its
     * typology field is accessed.
     */
    /**
     * Only the first devDatanr entries are in use.
     */
    /**
     * Indexed by each element's cDev, so device indices must stay within 0..249. An index outside
     * that range throws inside the per-element try blocks, and that element is skipped or cut
     * short.
     */
    /**
     * Fixed capacities: up to 250 device types and 150 commands, addressed directly by index.
     */
    /**
     * Indexed by currDev, so currDev must stay below 250.
     */
    public DispData[] devData = new DispData[MAX_DISPOSITIVOS]; // lista dei devices //dati processati (dinamici)
    /**
     * Up to 150 commands, read from CMD-n; allCommandsNR counts them.
     */
    public Comando[] allCommands = new Comando[MAX_CMDS];
    public int allCommandsNR = 0;
    /**
     * Cursors are built once and reused by the panel.
     */
    public Cursor defaultCur = new Cursor(Cursor.DEFAULT_CURSOR);
    public Cursor handCur = new Cursor(Cursor.HAND_CURSOR);
    public Cursor waitCur = new Cursor(Cursor.WAIT_CURSOR);
    private MediaTracker tracker = new MediaTracker(this);
    public boolean just_added_device = false;
    public boolean just_added_drawrect = false;
    /**
     * 0 selects dispcmd entry drawing_cmd_which, while 1 and 2 select dicmds.
     */
    /**
     * Only 0 lets a command item be dragged.
     */
    public int ditype = 0;
    public JDialog diconfigure;
    public ButtonGroup dicbgroup = new ButtonGroup();
    public JCheckBox dicb_disabled;
    public JCheckBox dicb_enabled;
    /**
     * Two entries, set up only when ISGLOBAL is given.
     */
    public int[] dienable = new int[2];
    public DispCmd[] dicmds = new DispCmd[2];
    public int cmd_pressed_is_stampa = 0;
    public int cmd_pressed_is_aux = 0;
    // arbfonts
    public Font[] ARBfonts = new Font[80];
    // fonts
    private Font appFont = new Font("Default",Font.BOLD,12);
    private FlowLayout fl_lo = new FlowLayout();
    private FlowLayout fl_lo_left = new FlowLayout(FlowLayout.LEFT);
    // layout per aggiungi device...
    private FlowLayout fl_lo_left_0_0 = new FlowLayout(FlowLayout.LEFT,0,0);
    private FlowLayout fl_lo_right_0_0 = new FlowLayout(FlowLayout.RIGHT,0,0);
    private FlowLayout fl_lo_center_0_0 = new FlowLayout(FlowLayout.CENTER,0,0);
    // grid-layout managers
    private GridLayout gr_lo_0_1 = new GridLayout(0,1);
    /**
     * These GridLayouts are shared by several containers, which works because a GridLayout keeps no
     * per-container state.
     */
    private GridLayout gr_lo_1_1 = new GridLayout(1,1);
    private GridLayout gr_lo_2_1 = new GridLayout(2,1);
    private GridLayout gr_lo_1_2 = new GridLayout(1,2);
    private GridLayout gr_lo_1_3 = new GridLayout(1,3);
    /**
     * With 10 rows fixed, GridLayout adds columns rather than rows past ten items, e.g. 11 entries
     * give 2 columns.
     */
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
    // elenco piani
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
    private JDialog loaderrWindow; // lista dei devices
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
    public String strPort = ""; // porta applet
    public int stampaListnr = 0;
    public boolean isWindows = false;
    public boolean iAmLocal = false;
    public String localfileDir = "";
    // **********************************************************************************************************
    //
    //                       ITEM STATE CHANGED & ACTION PERFORMED
    public boolean first_time_put = true;
    public int modify_disprect = 0;
    public int disprect_position = 0;
    public int disprect_piano = 0;
    /**
     * false while editing the plan, true at run time. It switches between editing aids (grid,
     * outlines) and live states (alarms, running borders, blinking).
     */
    /**
     * While true, a press only updates hasCTRL and changes no layout state.
     */
    public boolean runRT = false; // assume runtime animation not started

    // classe descrivente un hot rectangle
    /**
     * A rectangle tied to a device number and bit. Its phase starts at 0.
     */
    protected class DispRect {
        /**
         * cDev is an index into devData.
         */
        public int cDev;
        public int cBit; // posizione dispositivo in devData
        public int xd; // posizione dispositivo in devData
        public int yd; // posizione dispositivo in devData
        public int wd; // posizione dispositivo in devData
        public int hd; // dimensioni rettangolo dispositivo
        public Color fgColor; // dimensioni rettangolo dispositivo
        public Color bgColor; // colore sfondo e stringa
        public byte thick;
        public byte phase=0;

        public DispRect(int xd,int yd,int wd,int hd,int cDev,int cBit,Color bgColor,Color fgColor,byte thick)
        {
            this.xd=xd;
            this.yd=yd;
            this.wd=wd;
            this.hd=hd;
            this.cDev=cDev;
            this.cBit=cBit;
            this.fgColor=fgColor;
            this.bgColor=bgColor;
            this.thick=thick;
        }
    }

    public class MultiButton {
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public int strlen;
        public Color bgColor;
        public Color textColor;
        public String myname; //information label for button
        public String code; //code to launch multiple buttons
        public boolean usecode=false; //this defines if code should be used or not
        public int[] ids = new int[250]; //button ids grouped by this multibutton
        public int idNR=0;
        public int fontSize=9;
        public boolean hasname=false;

        /**
         * The ids array is stored by reference, not copied. Only its first idNR entries are meaningful.
         */
        public MultiButton (int xd,int yd,int wd,int hd,Color bgColor,Color textColor,String myname,int fontSize,int [] ids,int idNR,String code,boolean usecode,boolean hasname) {
            this.xd=xd;
            this.yd=yd;
            this.wd=wd;
            this.hd=hd;
            this.bgColor=bgColor;
            this.textColor=textColor;
            this.idNR=idNR;
            // The caller's array is stored, not copied, so the 250-slot default is thrown away.
            this.ids=ids;
            this.myname=myname;
            this.fontSize=fontSize;
            this.code=code;
            this.usecode=usecode;
            this.hasname=hasname;
        }
    }

    /**
     * One window per layer. It is an inner class so that init reads the outer flags and strings as
     * they stand when it runs.
     */
    /* nested class: window of a floor */
    /**
     * Window holding one plan. Each element kind lives in a Vector with its own *_nr count. The
     * loops run up to that count and skip null slots, so a null slot draws nothing and leaves the
     * other indices unchanged.
     */
    /**
     * Plan window. It holds the layout items in one vector per kind, along with the grid and snap
     * settings.
     */
    /**
     * One layer window. pianos holds every layer, and mainLayer, index 0, is the one shown when
     * returning from others.
     */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {
        public DrawArea myDrawArea;
        /**
         * Inner classes use myself to reach this layer, because this there means the inner instance.
         */
        public Piano myself = this; //reference to this frame
        public boolean needsFastRefresh = true; //runtime mode: whether a fast refresh is needed // used to know if nedd High speed animation (when bliking pilot lights ecc.) default yes
        //CODE SURE PART
        public JDialog codeJDialog; // used to enter code
        public JPasswordField codeValue = new JPasswordField(3);
        public boolean isCodeMulti = false;
        //GRID PART
        public Color gridColor = Color.lightGray;
        public JComboBox gridColorCh;
        public JComboBox gridWidth;
        public boolean hasGrid=false;
        private JCheckBoxMenuItem grid;
        public boolean hasSnap=false; //this variable controls the snap to grid function
        public boolean hasCTRL = false;
        private javax.swing.JCheckBoxMenuItem snapCB;
        private JDialog gridWindow;
        private JComboBox globalDeviceType;
        private JDialog warnPlaceCom;
        public int hd;
        public int wd;
        private JDialog imgloader; // for loading images...
        private List flist;
        JDialog ctextWindow;
        /**
         * Item counts used as loop bounds by hover detection. They are kept apart from the
         * vector sizes, and every index below a count is expected to name an existing element.
         */
        /**
         * Each *_nr count, not the Vector's size, bounds its loop in mousePressed. It must never
         * exceed the element count, or elementAt throws ArrayIndexOutOfBoundsException.
         */
        /**
         * Counts slots in disprect, including nulls left by deletions. The same holds for
         * simplerect_nr and senses_nr.
         */
        int disprect_nr = 0;
        /**
         * Every element Vector is paired with its own _nr count, and loops go by the count, not by
         * size(). Both must change together, or elementAt throws.
         */
        /**
         * With capacity 1 and increment 1, each vector grows by a single slot when full.
         * ctexts, devices and multibutcmd are not checked for hover.
         */
        /**
         * Starts with room for one element and grows by one slot each time it fills.
         */
        public Vector<DispRect> disprect=new Vector<DispRect>(1, 1);
        int simplerect_nr = 0;
        public Vector<SimpleRect> simplerect=new Vector<SimpleRect>(1, 1);
        int senses_nr = 0;
        public Vector<SensibleArea> senses=new Vector<SensibleArea>(1, 1);
        int ctexts_nr = 0;
        public Vector<DescText> ctexts=new Vector<DescText>(1, 1);
        int device_nr = 0; // device count
        public Vector<Dispositivo> devices=new Vector<Dispositivo>(1, 1);
        int dispcmd_nr = 0;
        public Vector<DispCmd> dispcmd=new Vector<DispCmd>(1, 1);
        int multibut_nr = 0;
        public Vector<MultiButton> multibutcmd=new Vector<MultiButton>(1, 1);
        int dispstampa_nr = 0;
        public Vector<DispStampa> dispstampa=new Vector<DispStampa>(1, 1);
        int dispaux_nr = 0;
        public Vector<DispAux> dispaux=new Vector<DispAux>(1, 1);
        int dispimage_nr = 0;
        public Vector<DispImage> dispimage=new Vector<DispImage>(1, 1);
        Image mybgimage;
        String mybgimageName;
        // variabili per inserire il testo
        public JTextField ctextTF;
        private JComboBox ctextFont;
        private JComboBox ctextAttr;
        private JComboBox ctextDim;
        private JComboBox ctextCol;
        // variabili per parallepipedo
        public JDialog rectWindow;
        public JComboBox rectBgColor;
        public JCheckBox rectShadow;
        // per sensibile
        public JDialog sensaWindow;
        private JComboBox sensaColor;
        // finestra di configurazione dei rami globali
        public JDialog globalWindow;
        private JMenuBar mb=new JMenuBar();
        private javax.swing.JMenu tool_menu;
        private javax.swing.JMenu winJMenu; // menu per settare layer attivo
        private javax.swing.JMenu layer_menu;
        private javax.swing.JMenu fileJMenu;
        private javax.swing.JMenu imagesJMenu;
        private javax.swing.JMenu runtimeJMenu;
        private javax.swing.JMenu digital_inputs; // used to enable/disable autonomously LaJout is RT
        private javax.swing.JMenuItem addSensArea;
        private javax.swing.JMenuItem winMain;
        private javax.swing.JMenuItem startRT; // used to enable/disable autonomously LaJout is RT
        private javax.swing.JMenuItem stopRT;
        private javax.swing.JMenuItem saveAllMi;
        private javax.swing.JButton bwinMain;
        private javax.swing.JMenuItem newPiano;
        private javax.swing.JMenuItem saveLayoutMI;
        // nome e colore del nuovo piano
        private javax.swing.JDialog newJDialog;
        private javax.swing.JTextField New_nome;
        private javax.swing.JComboBox New_colore;
        private javax.swing.JComboBox New_colore2;
        private javax.swing.JButton new_yes;
        private javax.swing.JButton new_no;
        private javax.swing.JDialog confirmJDialog;
        private javax.swing.JDialog confirmJDialog1;
        private javax.swing.JDialog confirmJDialogSave;
        private javax.swing.JPopupMenu helperJMenu;
        private javax.swing.JPopupMenu helperJMenuExt;
        private javax.swing.JPopupMenu helperJMenuSmall;
        private javax.swing.JMenuItem moveMI;
        private javax.swing.JMenuItem editMI;
        private javax.swing.JMenuItem deleteMI;
        private javax.swing.JMenuItem editListMI;
        private boolean inserting_small_image=false;
        private int choosenImg=0;
        /**
         * This window's index in pianos. It is compared with mainLayer, which is never hidden on a
         * layer switch.
         */
        private int myIndex=0;
        private Color myBgcolor;
        private String pianoName;
        public JPanel winJMenuList=new JPanel();
        public JPanel psp;
        public VolatileImage buffer;
        public Graphics gg;
        /**
         * Device index for the one-device metrics pass; it is also the cursor of the measure-all
         * chain.
         */
        public int adding_device_which = 0;
        /// per lo spostamento degli sprite:
        public boolean firstDTdrag = false;
        /**
         * One-time measuring requests handled inside the next paint; each flag is cleared once its
         * pass has run.
         */
        private boolean doFontMetrics = false;
        private boolean doDeviceMetrics = false;
        private boolean doDeviceMetricsAll = false;
        public String stringa_500="";
        JCheckBox aux1reset=new JCheckBox();
        JCheckBox aux2reset=new JCheckBox();
        public JDialog setJDialog;
        JFrame tempBack;
        /**
         * The four cmdmap arrays are parallel, indexed by the same entry, 150 slots each.
         */
        String[] cmdmap_cmd=new String[MAX_CMDS];
        String[] cmdmap_id500=new String[MAX_CMDS];
        String[] cmdmap_rx=new String[MAX_CMDS];
        String[] cmdmap_dv=new String[MAX_CMDS];
        int wwglob=0;
        public JDialog nospaceWin;
        private Piano loader;
        private int sendingBool=0;
        private int saving_all=0;
        private int deleting_image=0;
        private int dnload_image=0;
        private int countimages=0;
        private javax.swing.JTextField newLayerText;
        private JDialog newLayerName;
        private JDialog newLayout;
        public int total_cmd=0;
        /** onWhat code of the button kind that PC2OK arms: 5 command, 8 print, 9 aux, 10 multi. */
        private int placeWhat=5;
        public int total_sp_cmd=0;
        /**
         * Offset from the item's corner to the grab point, kept for the whole drag.
         */
        private int mod_x = 0;
        private int mod_y = 0;
        /**
         * Set by whatever begins a drag; cleared on the first move once the grab offset is
         * stored.
         */
        private boolean firstdragging = false;
        /**
         * A nonzero value enables moving the dragged item in mouseMoved.
         */
        private int onWhat = 0;

        /**
         * Drawing panel of the plan window. It moves items with the pointer and sets the hover
         * cursor.
         */
        /**
         * Drawing surface of a layer. It handles all placement, dragging and run-time clicks.
         */
        /*************************************************************************/
        /**                                                                     **/
        /**                     DrawArea class                                  **/
        public class DrawArea extends JPanel implements MouseListener, MouseMotionListener {
            /**
             * Hit state from the previous move. It starts false, matching the default cursor.
             */
            boolean lastCursor=false;

            // Swing's repaint ends here; the plan is drawn by update
            public void paint(Graphics graphics) {
                update(graphics);
            }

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
                       gg.setFont(getFontARB(devices.elementAt(adding_device_which).fsize2));
                        for (int t = 0; t < devices.elementAt(adding_device_which).labels_nr; ++t) {
                            FontMetrics fm = gg.getFontMetrics();
                            width = fm.stringWidth((String)devices.elementAt(adding_device_which).labels.elementAt(t));
                            // Each label column is at least as wide as this sample value text in
                            // the same font. The value is drawn under the label in fsize2 and must
                            // fit the column. Columns are 7 px apart.
                            int minw = fm.stringWidth("0.000000   UM");
                            if (width > minw) minw = width;
                            devices.elementAt(adding_device_which).labels_dim.insertElementAt(new Integer(minw), t);
                            maxx += minw + 7;
                        }
                        gg.setFont(getFontARB(devices.elementAt(adding_device_which).fsize3));
                        for (int t = 0; t < devices.elementAt(adding_device_which).inputs_nr; ++t) {
                            FontMetrics  fm = gg.getFontMetrics();
                            width = fm.stringWidth((String)devices.elementAt(adding_device_which).inputs.elementAt(t)) + 7;
                            // Inputs are stacked one per line, so only the widest input line
                            // competes with the total width of the label row.
                            if (width > maxx) {
                                maxx = width;
                            }
                        }
                        for (int t = 0; t < devices.elementAt(adding_device_which).images_nr; ++t) {
                            try {
                                // Uses the width of the off image (pos*2), the same one the
                                // drawing loop advances by, so measured and drawn row widths
                                // agree.
                                max += devData[devices.elementAt(adding_device_which).cDev].digioImg[((Integer)devices.elementAt(adding_device_which).images_pos.elementAt(t)).intValue() * 2].getWidth(null) + 2;
                            }
                            catch(Exception ex) {
                                System.err.println("Invalid image: "+ex);
                            }
                        }
                        // The status icon slot is reserved with icona_on's width plus 2.
                        if (devData[devices.elementAt(adding_device_which).cDev].has_on && icona_on != null) max += icona_on.getWidth(null) + 2;
                        gg.setFont(getFontARB(devices.elementAt(adding_device_which).fsize1));
                        if (devices.elementAt(adding_device_which).labeld != null) {
                            FontMetrics fm = gg.getFontMetrics();
                            // labeld_dim caches the title width plus 4 px. The drawing centres the
                            // title with it, so it must be measured before the title appears.
                            int x = fm.stringWidth(devices.elementAt(adding_device_which).labeld) + 4;
                            devices.elementAt(adding_device_which).labeld_dim = x;
                            if (x > max) max = x;
                            gg.setFont(ft);
                        }
                        // Box width is the wider of the label/input block and the image/title row.
                        // The title replaces the image-row width when it is larger; it is not
                        // added to it. E.g. labels of 60 and 80 px give maxx 67 + 87 = 154. Three
                        // 20 px images give 66, and a 90 px title gives 94, so max is 94 and wd =
                        // 154. The image/title branch adds a 2 px margin.
                        if (maxx > max) {
                            devices.elementAt(adding_device_which).wd = maxx;
                        } else {
                            devices.elementAt(adding_device_which).wd = max + 2;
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
                            if (dispcmd.elementAt(tt) != null && dispcmd.elementAt(tt).has_text) {
                                gg.setFont(getFontARB(dispcmd.elementAt(tt).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                dispcmd.elementAt(tt).strlen = fm.stringWidth(dispcmd.elementAt(tt).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < multibut_nr; ++tt) {
                        try {
                            if (multibutcmd.elementAt(tt) != null && multibutcmd.elementAt(tt).hasname) {
                                gg.setFont(getFontARB(multibutcmd.elementAt(tt).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                multibutcmd.elementAt(tt).strlen = fm.stringWidth(multibutcmd.elementAt(tt).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < dispstampa_nr; ++tt) {
                        try {
                            if (dispstampa.elementAt(tt) != null && dispstampa.elementAt(tt).has_text) {
                                gg.setFont(getFontARB(dispstampa.elementAt(tt).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                dispstampa.elementAt(tt).strlen = fm.stringWidth(dispstampa.elementAt(tt).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < dispaux_nr; ++tt) {
                        try {
                            if (dispaux.elementAt(tt) != null && dispaux.elementAt(tt).has_text) {
                                gg.setFont(getFontARB(dispaux.elementAt(tt).fontSize));
                                FontMetrics fm = gg.getFontMetrics();
                                dispaux.elementAt(tt).strlen = fm.stringWidth(dispaux.elementAt(tt).myname);
                            }
                        }
                        catch (Exception e) {}
                    }
                    for (int tt = 0; tt < ctexts_nr; ++tt) {
                        try {
                            if (ctexts.elementAt(tt) != null) {
                                gg.setFont(ctexts.elementAt(tt).myFont);
                                FontMetrics fm = gg.getFontMetrics();
                                ctexts.elementAt(tt).len = fm.stringWidth(ctexts.elementAt(tt).text);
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
                            gg.drawImage(dispimage.elementAt(t).myImage, dispimage.elementAt(t).xd, dispimage.elementAt(t).yd, dispimage.elementAt(t).wd, dispimage.elementAt(t).hd, null);
                        }
                    }
                    catch (Exception e) {}
                }
                for (int t = 0; t < simplerect_nr; ++t) {
                    try {
                        if (simplerect.elementAt(t) != null) {
                            // A SimpleRect without bgColor is only outlined in black; with a
                            // colour it is filled.
                            if (simplerect.elementAt(t).bgColor == null) {
                                gg.setColor(Color.black);
                                gg.drawRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd, simplerect.elementAt(t).hd);
                            } else {
                                gg.setColor(simplerect.elementAt(t).bgColor);
                                gg.fillRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd, simplerect.elementAt(t).hd);
                            }
                            // The shadow redraws the outline five times with width and height
                            // grown by 0 to 2 px. This thickens only the right and bottom edges;
                            // the top and left stay one pixel.
                            if (simplerect.elementAt(t).hasShadow) {
                                gg.setColor(Color.darkGray);
                                gg.drawRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd, simplerect.elementAt(t).hd);
                                gg.drawRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd + 1, simplerect.elementAt(t).hd);
                                gg.drawRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd + 2, simplerect.elementAt(t).hd);
                                gg.drawRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd + 2, simplerect.elementAt(t).hd + 1);
                                gg.drawRect(simplerect.elementAt(t).xd, simplerect.elementAt(t).yd, simplerect.elementAt(t).wd + 1, simplerect.elementAt(t).hd + 2);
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
                            if (!runRT || disprect.elementAt(t).bgColor != null) {
                                if (disprect.elementAt(t).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                } else {
                                    gg.setColor(disprect.elementAt(t).bgColor);
                                }
                                // The frame is four bands of width thick outside the rectangle,
                                // not over it. E.g. xd 10, wd 100, thick 3 gives a top band from x
                                // 7 with width 106. The side bands cover only hd because the top
                                // and bottom bands already cover the corners.
                                gg.fillRect(disprect.elementAt(t).xd - disprect.elementAt(t).thick, disprect.elementAt(t).yd - disprect.elementAt(t).thick, disprect.elementAt(t).wd + disprect.elementAt(t).thick * 2, disprect.elementAt(t).thick);
                                gg.fillRect(disprect.elementAt(t).xd - disprect.elementAt(t).thick, disprect.elementAt(t).yd + disprect.elementAt(t).hd, disprect.elementAt(t).wd + disprect.elementAt(t).thick * 2, disprect.elementAt(t).thick);
                                gg.fillRect(disprect.elementAt(t).xd - disprect.elementAt(t).thick, disprect.elementAt(t).yd, disprect.elementAt(t).thick, disprect.elementAt(t).hd);
                                gg.fillRect(disprect.elementAt(t).xd + disprect.elementAt(t).wd, disprect.elementAt(t).yd, disprect.elementAt(t).thick, disprect.elementAt(t).hd);
                            }
                        }
                    }
                    catch (Exception e) {}
                }
                for (int t = 0; t < senses_nr; ++t) {
                    try {
                        if (senses.elementAt(t) != null) {
                            if (senses.elementAt(t).color == null) {
                                gg.setColor(Color.gray);
                                gg.drawRect(senses.elementAt(t).xd, senses.elementAt(t).yd, senses.elementAt(t).wd, senses.elementAt(t).hd);
                            } else {
                                gg.setColor(senses.elementAt(t).color);
                                gg.fillRect(senses.elementAt(t).xd, senses.elementAt(t).yd, senses.elementAt(t).wd, senses.elementAt(t).hd);
                            }
                            // The alarm highlight appears only at run time. It is a red double
                            // outline at 0 and -1 px, framed in white at +1 inside and -2 outside,
                            // so it stands out on any area colour.
                            if (senses.elementAt(t).inAlarm && runRT) {
                                gg.setColor(Color.white);
                                gg.drawRect(senses.elementAt(t).xd + 1, senses.elementAt(t).yd + 1, senses.elementAt(t).wd - 2, senses.elementAt(t).hd - 2);
                                gg.drawRect(senses.elementAt(t).xd - 2, senses.elementAt(t).yd - 2, senses.elementAt(t).wd + 4, senses.elementAt(t).hd + 4);
                                gg.setColor(Color.red);
                                gg.drawRect(senses.elementAt(t).xd, senses.elementAt(t).yd, senses.elementAt(t).wd, senses.elementAt(t).hd);
                                gg.drawRect(senses.elementAt(t).xd - 1, senses.elementAt(t).yd - 1, senses.elementAt(t).wd + 2, senses.elementAt(t).hd + 2);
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
                            // labelX is the horizontal offset inside the box, starting with 2 px
                            // padding, and lineY is the vertical baseline offset. ix is the
                            // horizontal offset in the icon and input rows.
                            int ix, labelX = 2, lineY;
                            lineY = devices.elementAt(tt).fsize1;
                            if (devices.elementAt(tt).labeld != null) {
                                if (devices.elementAt(tt).colord != null) {
                                    gg.setColor(devices.elementAt(tt).colord);
                                    gg.fillRect(devices.elementAt(tt).xd, devices.elementAt(tt).yd, devices.elementAt(tt).wd, devices.elementAt(tt).fsize1 + 4);
                                }
                                gg.setColor(devices.elementAt(tt).fgcolord);
                                gg.setFont(getFontARB(devices.elementAt(tt).fsize1));
                                // The title is centred with the cached labeld_dim: x = xd + 2 +
                                // wd/2 - labeld_dim/2. E.g. xd 50, wd 120, labeld_dim 40 gives 92.
                                gg.drawString(devices.elementAt(tt).labeld, devices.elementAt(tt).xd + labelX + ((devices.elementAt(tt).wd / 2) - (devices.elementAt(tt).labeld_dim / 2))
                                , devices.elementAt(tt).yd + lineY);
                                // Moves the baseline from the title to the label row: one fsize2
                                // line plus 2 px.
                                lineY += devices.elementAt(tt).fsize2 + 2;
                            } else {
                                if (devices.elementAt(tt).colord != null) {
                                    gg.setColor(devices.elementAt(tt).colord);
                                    // Without a title, colord marks the top of the box with a 3 px
                                    // bar centred on yd.
                                    gg.fillRect(devices.elementAt(tt).xd, devices.elementAt(tt).yd - 1, devices.elementAt(tt).wd, 3);
                                }
                                lineY = devices.elementAt(tt).fsize2 + 2;
                            }
                            int t;
                            if (devices.elementAt(tt).labels_nr > 0) {
                                gg.setFont(getFontARB(devices.elementAt(tt).fsize2));
                                if (devices.elementAt(tt).analcolor != null) {
                                    gg.setColor(devices.elementAt(tt).analcolor);
                                    // The label background spans the label line and the value
                                    // line. It starts one fsize2 above the label baseline and is
                                    // 2*fsize2 + 6 high.
                                    gg.fillRect(devices.elementAt(tt).xd, devices.elementAt(tt).yd + lineY - devices.elementAt(tt).fsize2, devices.elementAt(tt).wd, devices.elementAt(tt).fsize2 * 2 + 6);
                                }
                                gg.setColor(devices.elementAt(tt).analfgcolor);
                            }
                            for (t = 0; t < devices.elementAt(tt).labels_nr; ++t) {
                                try {
                                    gg.drawString((String)devices.elementAt(tt).labels.elementAt(t), devices.elementAt(tt).xd + labelX, devices.elementAt(tt).yd + lineY);
                                    // The value under label t comes from values at values_pos[t],
                                    // not at t, so a label can show any value of the device. It
                                    // sits one fsize2 plus 3 px lower.
                                    gg.drawString(devData[devices.elementAt(tt).cDev].values[((Integer)devices.elementAt(tt).values_pos.elementAt(t)).intValue()], devices.elementAt(tt).xd + labelX, devices.elementAt(tt).yd + lineY + 3 + devices.elementAt(tt).fsize2);
                                    // Advances by the width cached in labels_dim. If that entry is
                                    // missing, the exception comes after both strings were drawn,
                                    // so the next label starts at the same x.
                                    labelX += ((Integer)devices.elementAt(tt).labels_dim.elementAt(t)).intValue() + 7;
                                }
                                catch (Exception e) {}
                            }
                            ix = 1;
                            // After the loop t equals labels_nr. With labels, the baseline moves
                            // past the value line by fsize2 + 6. Without labels, it drops the
                            // fsize2 added for the label row, so the image row starts right below
                            // the title: at fsize1 + 2 with a title, at 2 without.
                            if (t > 0) {
                                lineY += devices.elementAt(tt).fsize2 + 6;
                            } else {
                                lineY -= devices.elementAt(tt).fsize2;
                            }
                            if (devices.elementAt(tt).images_nr > 0) {
                                if (devices.elementAt(tt).statecolor != null) {
                                    gg.setColor(devices.elementAt(tt).statecolor);
                                    // The state strip is a fixed 23 px high, whatever the image
                                    // heights.
                                    gg.fillRect(devices.elementAt(tt).xd, devices.elementAt(tt).yd + lineY, devices.elementAt(tt).wd, 23);
                                }
                                // The status icon is shown only when the device has_on and both
                                // the on and off icons are loaded. A lost link takes precedence
                                // over on/off, and only the on icon gets a blue outline.
                                if (devData[devices.elementAt(tt).cDev].has_on && icona_on != null && icona_off != null) {
                                    gg.setColor(Color.blue);
                                    if (devData[devices.elementAt(tt).cDev].state_nolink && icona_nolink != null) {
                                        gg.drawImage(icona_nolink, devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY + 2, null);
                                        ix += icona_nolink.getWidth(null) + 2;
                                    } else if (devData[devices.elementAt(tt).cDev].state_onoff) {
                                        gg.drawImage(icona_on, devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY + 2, null);
                                        gg.drawRect(devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY + 2, icona_on.getWidth(null) - 1, icona_on.getHeight(null) - 1);
                                        ix += icona_on.getWidth(null) + 2;
                                    } else {
                                        gg.drawImage(icona_off, devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY + 2, null);
                                        ix += icona_off.getWidth(null) + 2;
                                    }
                                }
                            }
                            gg.setColor(Color.blue);
                            for (t = 0; t < devices.elementAt(tt).images_nr; ++t) {
                                int state = 0;
                                // digioImg holds two images per bit: pos*2 for off and pos*2+1 for
                                // on, e.g. pos 3 uses 6 or 7. state picks between them from the bit's
                                // digiVal state. An on image also gets a one-pixel blue outline.
                                if (devData[devices.elementAt(tt).cDev].digiVal[((Integer)devices.elementAt(tt).images_pos.elementAt(t)).intValue()]) ++state;
                                try {
                                    gg.drawImage(devData[devices.elementAt(tt).cDev].digioImg[((Integer)devices.elementAt(tt).images_pos.elementAt(t)).intValue() * 2 + state], devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY + 2, null);
                                }
                                catch (Exception e) {}
                                if (state == 1) {
                                    try {
                                        gg.drawRect(devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY + 2, devData[devices.elementAt(tt).cDev].digioImg[((Integer)devices.elementAt(tt).images_pos.elementAt(t)).intValue() * 2 + state].getWidth(null) - 1, devData[devices.elementAt(tt).cDev].digioImg[((Integer)devices.elementAt(tt).images_pos.elementAt(t)).intValue() * 2 + state].getHeight(null) - 1);
                                    }
                                    catch (Exception e) {}
                                }
                                try {
                                    // Advances by the off image width, as the metrics pass does,
                                    // so the row keeps its width whatever the bit states.
                                    ix += devData[devices.elementAt(tt).cDev].digioImg[((Integer)devices.elementAt(tt).images_pos.elementAt(t)).intValue() * 2].getWidth(null) + 2;
                                }
                                catch (Exception e) {}
                            }
                            // Here t equals images_nr. A non-empty image row takes 22 px, and the
                            // input block then needs one fsize3 to reach its first baseline.
                            if (t > 0) lineY += 22;
                            if (devices.elementAt(tt).inputs_nr > 0) lineY += devices.elementAt(tt).fsize3;
                            ix = 1;
                            if (devices.elementAt(tt).inputs_nr > 0) {
                                gg.setFont(getFontARB(devices.elementAt(tt).fsize3));
                                if (devices.elementAt(tt).inputcolor != null) {
                                    gg.setColor(devices.elementAt(tt).inputcolor);
                                    // The input background covers every input line: it starts one
                                    // fsize3 above the first baseline and is fsize3 + 2 high per
                                    // input.
                                    gg.fillRect(devices.elementAt(tt).xd, devices.elementAt(tt).yd + lineY - devices.elementAt(tt).fsize3, devices.elementAt(tt).wd, (devices.elementAt(tt).fsize3 + 2) * devices.elementAt(tt).inputs_nr);
                                }
                            }
                            for (t = 0; t < devices.elementAt(tt).inputs_nr; ++t) {
                                // Blinking applies only at run time and only to inputs flagged in
                                // inputs_blink. An active blinking input shows colorOn or colorOff
                                // according to globalInputsBlink, so it flashes as that flag
                                // changes between paints. Inactive inputs are always colorOff.
                                // inputs_pos maps input line t to its bit in inputsVal.
                                if (runRT && devices.elementAt(tt).inputs_blink[t]) {
                                    if (devData[devices.elementAt(tt).cDev].inputsVal[((Integer)devices.elementAt(tt).inputs_pos.elementAt(t)).intValue()]) {
                                        if(globalInputsBlink) {
                                          gg.setColor(colorOn);
                                        } else {
                                          gg.setColor(colorOff);
                                        }
                                    } else {
                                        gg.setColor(colorOff);
                                    }
                                } else {
                                    if (devData[devices.elementAt(tt).cDev].inputsVal[((Integer)devices.elementAt(tt).inputs_pos.elementAt(t)).intValue()]) {
                                        gg.setColor(colorOn);
                                    } else {
                                        gg.setColor(colorOff);
                                    }
                                }
                                gg.drawString((String)devices.elementAt(tt).inputs.elementAt(t), devices.elementAt(tt).xd + ix, devices.elementAt(tt).yd + lineY);
                                // Inputs are fsize3 + 2 px apart, which matches the background
                                // height.
                                lineY += devices.elementAt(tt).fsize3 + 2;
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
                                if (devData[disprect.elementAt(t).cDev].digiVal[disprect.elementAt(t).cBit]) {
                                    int ddy, resta;
                                    int ddx = ddy = disprect.elementAt(t).phase;
                                    resta = 6;
                                    disprect.elementAt(t).phase = (byte)((disprect.elementAt(t).phase + resta) % (resta * 2));
                                    gg.setColor(disprect.elementAt(t).fgColor);
                                    // Top and bottom dashes run over wd + 2*thick from xd - thick,
                                    // so the corners are covered, and the last dash is cut to the
                                    // remaining length. E.g. wd 20, thick 2 spans 24 px: phase 0
                                    // gives dashes at 0-6 and 12-18, phase 6 gives 6-12 and 18-24.
                                    for (; ddx < disprect.elementAt(t).wd + disprect.elementAt(t).thick * 2; ddx += resta * 2) {
                                        if (ddx + resta > disprect.elementAt(t).wd + disprect.elementAt(t).thick * 2) resta = disprect.elementAt(t).wd + disprect.elementAt(t).thick * 2 - ddx;
                                        gg.fillRect(disprect.elementAt(t).xd + ddx - disprect.elementAt(t).thick, disprect.elementAt(t).yd - disprect.elementAt(t).thick, resta, disprect.elementAt(t).thick);
                                        gg.fillRect(disprect.elementAt(t).xd + ddx - disprect.elementAt(t).thick, disprect.elementAt(t).yd + disprect.elementAt(t).hd, resta, disprect.elementAt(t).thick);
                                    }
                                    // The last horizontal dash may have shortened resta, so it is
                                    // reset before the vertical bands. Those bands cover only hd
                                    // because the corners are already drawn.
                                    resta = 6;
                                    for (ddx = ddy; ddx < disprect.elementAt(t).hd; ddx += resta * 2) {
                                        if (ddx + resta > disprect.elementAt(t).hd) resta = disprect.elementAt(t).hd - ddx;
                                        gg.fillRect(disprect.elementAt(t).xd - disprect.elementAt(t).thick, disprect.elementAt(t).yd + ddx, disprect.elementAt(t).thick, resta);
                                        gg.fillRect(disprect.elementAt(t).xd + disprect.elementAt(t).wd, disprect.elementAt(t).yd + ddx, disprect.elementAt(t).thick, resta);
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
                            if (dispcmd.elementAt(tt).wd > 70 && dispcmd.elementAt(tt).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (dispcmd.elementAt(tt).wd > 100 && dispcmd.elementAt(tt).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (dispcmd.elementAt(tt).wd > 150 && dispcmd.elementAt(tt).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (dispcmd.elementAt(tt).wd > 200 && dispcmd.elementAt(tt).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (dispcmd.elementAt(tt).wd > 250 && dispcmd.elementAt(tt).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (dispcmd.elementAt(tt).wd > 300 && dispcmd.elementAt(tt).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // At run time a DispCmd with isVisible false is not drawn at all;
                            // while editing every command is drawn.
                            if (!runRT || dispcmd.elementAt(tt).isVisible) {
                                // At run time a command without bgColor shows only its caption;
                                // while editing it gets a light gray outline.
                                if (!runRT || dispcmd.elementAt(tt).bgColor != null) {
                                    if (dispcmd.elementAt(tt).bgColor == null) {
                                        gg.setColor(Color.lightGray);
                                        gg.drawRoundRect(dispcmd.elementAt(tt).xd, dispcmd.elementAt(tt).yd, dispcmd.elementAt(tt).wd, dispcmd.elementAt(tt).hd, arc, arc);
                                    } else {
                                        gg.setColor(dispcmd.elementAt(tt).bgColor);
                                        gg.fillRoundRect(dispcmd.elementAt(tt).xd, dispcmd.elementAt(tt).yd, dispcmd.elementAt(tt).wd, dispcmd.elementAt(tt).hd, arc, arc);
                                        // While editing, a command that is hidden at run time gets
                                        // a light gray border instead of dark gray.
                                        if (dispcmd.elementAt(tt).isVisible) {
                                            gg.setColor(Color.darkGray);
                                        } else {
                                            gg.setColor(Color.lightGray);
                                        }
                                        gg.drawRoundRect(dispcmd.elementAt(tt).xd, dispcmd.elementAt(tt).yd, dispcmd.elementAt(tt).wd, dispcmd.elementAt(tt).hd, arc, arc);
                                        // delta extra outlines, each with height or width grown by
                                        // g, thicken only the bottom and right edges.
                                        for (int g = 0; g < delta; ++g) {
                                            gg.drawRoundRect(dispcmd.elementAt(tt).xd, dispcmd.elementAt(tt).yd, dispcmd.elementAt(tt).wd, dispcmd.elementAt(tt).hd + g, arc, arc);
                                            gg.drawRoundRect(dispcmd.elementAt(tt).xd, dispcmd.elementAt(tt).yd, dispcmd.elementAt(tt).wd + g, dispcmd.elementAt(tt).hd, arc, arc);
                                        }
                                    }
                                }
                                if (dispcmd.elementAt(tt).has_text) {
                                    gg.setFont(getFontARB(dispcmd.elementAt(tt).fontSize));
                                    gg.setColor(dispcmd.elementAt(tt).textColor);
                                    // The caption is centred with the cached strlen: x = xd - 2 +
                                    // wd/2 - strlen/2, baseline y = yd - 2 + hd/2 + fontSize/2.
                                    // E.g. xd 10, wd 100, strlen 40 gives x 38; yd 20, hd 30,
                                    // fontSize 12 gives y 39. strlen only changes when the metrics
                                    // pass runs.
                                    gg.drawString(dispcmd.elementAt(tt).myname, dispcmd.elementAt(tt).xd - 2 + (dispcmd.elementAt(tt).wd / 2 -
                                        dispcmd.elementAt(tt).strlen / 2),
                                    dispcmd.elementAt(tt).yd - 2 + dispcmd.elementAt(tt).hd / 2 + dispcmd.elementAt(tt).fontSize / 2);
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
                            if (multibutcmd.elementAt(tt).wd > 70 && multibutcmd.elementAt(tt).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (multibutcmd.elementAt(tt).wd > 100 && multibutcmd.elementAt(tt).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (multibutcmd.elementAt(tt).wd > 150 && multibutcmd.elementAt(tt).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (multibutcmd.elementAt(tt).wd > 200 && multibutcmd.elementAt(tt).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (multibutcmd.elementAt(tt).wd > 250 && multibutcmd.elementAt(tt).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (multibutcmd.elementAt(tt).wd > 300 && multibutcmd.elementAt(tt).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // Unlike DispCmd, a MultiButton has no visibility check and is drawn
                            // in both modes; the outline rules are otherwise the same.
                            if (!runRT || multibutcmd.elementAt(tt).bgColor != null) {
                                if (multibutcmd.elementAt(tt).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(multibutcmd.elementAt(tt).xd, multibutcmd.elementAt(tt).yd, multibutcmd.elementAt(tt).wd, multibutcmd.elementAt(tt).hd, arc, arc);
                                } else {
                                    gg.setColor(multibutcmd.elementAt(tt).bgColor);
                                    gg.fillRoundRect(multibutcmd.elementAt(tt).xd, multibutcmd.elementAt(tt).yd, multibutcmd.elementAt(tt).wd, multibutcmd.elementAt(tt).hd, arc, arc);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(multibutcmd.elementAt(tt).xd, multibutcmd.elementAt(tt).yd, multibutcmd.elementAt(tt).wd, multibutcmd.elementAt(tt).hd, arc, arc);
                                    for (int g = 0; g < delta; ++g) {
                                        gg.drawRoundRect(multibutcmd.elementAt(tt).xd, multibutcmd.elementAt(tt).yd, multibutcmd.elementAt(tt).wd, multibutcmd.elementAt(tt).hd + g, arc, arc);
                                        gg.drawRoundRect(multibutcmd.elementAt(tt).xd, multibutcmd.elementAt(tt).yd, multibutcmd.elementAt(tt).wd + g, multibutcmd.elementAt(tt).hd, arc, arc);
                                    }
                                }
                            }
                            if (multibutcmd.elementAt(tt).hasname) {
                                gg.setFont(getFontARB(multibutcmd.elementAt(tt).fontSize));
                                gg.setColor(multibutcmd.elementAt(tt).textColor);
                                gg.drawString(multibutcmd.elementAt(tt).myname, multibutcmd.elementAt(tt).xd - 2 + (multibutcmd.elementAt(tt).wd / 2 - multibutcmd.elementAt(tt).strlen / 2),
                                multibutcmd.elementAt(tt).yd - 2 + multibutcmd.elementAt(tt).hd / 2 + multibutcmd.elementAt(tt).fontSize / 2);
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
                            if (dispstampa.elementAt(tt).wd > 70 && dispstampa.elementAt(tt).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (dispstampa.elementAt(tt).wd > 100 && dispstampa.elementAt(tt).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (dispstampa.elementAt(tt).wd > 150 && dispstampa.elementAt(tt).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (dispstampa.elementAt(tt).wd > 200 && dispstampa.elementAt(tt).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (dispstampa.elementAt(tt).wd > 250 && dispstampa.elementAt(tt).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (dispstampa.elementAt(tt).wd > 300 && dispstampa.elementAt(tt).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // Same outline rules as the commands, without a visibility check, and
                            // the border is always dark gray when bgColor is set.
                            if (!runRT || dispstampa.elementAt(tt).bgColor != null) {
                                if (dispstampa.elementAt(tt).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(dispstampa.elementAt(tt).xd, dispstampa.elementAt(tt).yd, dispstampa.elementAt(tt).wd, dispstampa.elementAt(tt).hd, arc, arc);
                                } else {
                                    gg.setColor(dispstampa.elementAt(tt).bgColor);
                                    gg.fillRoundRect(dispstampa.elementAt(tt).xd, dispstampa.elementAt(tt).yd, dispstampa.elementAt(tt).wd, dispstampa.elementAt(tt).hd, arc, arc);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(dispstampa.elementAt(tt).xd, dispstampa.elementAt(tt).yd, dispstampa.elementAt(tt).wd, dispstampa.elementAt(tt).hd, arc, arc);
                                    for (int g = 0; g < delta; ++g) {
                                        gg.drawRoundRect(dispstampa.elementAt(tt).xd, dispstampa.elementAt(tt).yd, dispstampa.elementAt(tt).wd, dispstampa.elementAt(tt).hd + g, arc, arc);
                                        gg.drawRoundRect(dispstampa.elementAt(tt).xd, dispstampa.elementAt(tt).yd, dispstampa.elementAt(tt).wd + g, dispstampa.elementAt(tt).hd, arc, arc);
                                    }
                                }
                            }
                            if (dispstampa.elementAt(tt).has_text) {
                                gg.setFont(getFontARB(dispstampa.elementAt(tt).fontSize));
                                gg.setColor(dispstampa.elementAt(tt).textColor);
                                gg.drawString(dispstampa.elementAt(tt).myname, dispstampa.elementAt(tt).xd - 2 + (dispstampa.elementAt(tt).wd / 2 - dispstampa.elementAt(tt).strlen / 2),
                                dispstampa.elementAt(tt).yd - 2 + dispstampa.elementAt(tt).hd / 2 + dispstampa.elementAt(tt).fontSize / 2);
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
                            if (dispaux.elementAt(tt).wd > 70 && dispaux.elementAt(tt).hd > 25) {
                                delta = 2;
                                arc = 13;
                            }
                            if (dispaux.elementAt(tt).wd > 100 && dispaux.elementAt(tt).hd > 35) {
                                delta = 3;
                                arc = 18;
                            }
                            if (dispaux.elementAt(tt).wd > 150 && dispaux.elementAt(tt).hd > 44) {
                                delta = 4;
                                arc = 20;
                            }
                            if (dispaux.elementAt(tt).wd > 200 && dispaux.elementAt(tt).hd > 50) {
                                delta = 5;
                                arc = 22;
                            }
                            if (dispaux.elementAt(tt).wd > 250 && dispaux.elementAt(tt).hd > 65) {
                                delta = 5;
                                arc = 25;
                            }
                            if (dispaux.elementAt(tt).wd > 300 && dispaux.elementAt(tt).hd > 70) {
                                delta = 6;
                                arc = 30;
                            }
                            // Same outline rules as the print buttons.
                            if (!runRT || dispaux.elementAt(tt).bgColor != null) {
                                if (dispaux.elementAt(tt).bgColor == null) {
                                    gg.setColor(Color.lightGray);
                                    gg.drawRoundRect(dispaux.elementAt(tt).xd, dispaux.elementAt(tt).yd, dispaux.elementAt(tt).wd, dispaux.elementAt(tt).hd, arc, arc);
                                } else {
                                    gg.setColor(dispaux.elementAt(tt).bgColor);
                                    gg.fillRoundRect(dispaux.elementAt(tt).xd, dispaux.elementAt(tt).yd, dispaux.elementAt(tt).wd, dispaux.elementAt(tt).hd, arc, arc);
                                    gg.setColor(Color.darkGray);
                                    gg.drawRoundRect(dispaux.elementAt(tt).xd, dispaux.elementAt(tt).yd, dispaux.elementAt(tt).wd, dispaux.elementAt(tt).hd, arc, arc);
                                    for (int g = 0; g < delta; ++g) {
                                        gg.drawRoundRect(dispaux.elementAt(tt).xd, dispaux.elementAt(tt).yd, dispaux.elementAt(tt).wd, dispaux.elementAt(tt).hd + g, arc, arc);
                                        gg.drawRoundRect(dispaux.elementAt(tt).xd, dispaux.elementAt(tt).yd, dispaux.elementAt(tt).wd + g, dispaux.elementAt(tt).hd, arc, arc);
                                    }
                                }
                            }
                            if (dispaux.elementAt(tt).has_text) {
                                gg.setFont(getFontARB(dispaux.elementAt(tt).fontSize));
                                gg.setColor(dispaux.elementAt(tt).textColor);
                                gg.drawString(dispaux.elementAt(tt).myname, dispaux.elementAt(tt).xd - 2 + (dispaux.elementAt(tt).wd / 2 - dispaux.elementAt(tt).strlen / 2),
                                dispaux.elementAt(tt).yd - 2 + dispaux.elementAt(tt).hd / 2 + dispaux.elementAt(tt).fontSize / 2);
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
                            gg.setColor(ctexts.elementAt(t).color);
                            gg.setFont(ctexts.elementAt(t).myFont);
                            gg.drawString(ctexts.elementAt(t).text, ctexts.elementAt(t).xd, ctexts.elementAt(t).yd);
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
                        gg.drawImage(dispimage.elementAt(drawing_image_which).myImage, mx, my, mx_end - mx, my_end - my, null);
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

            // Mouse dragging on the drawing area updates the end point of whichever shape is being
            // drawn, and snaps that point to the grid when snapping is enabled (CTRL inverts snapping).
            public void mouseDragged(MouseEvent event) {
                int i;
                int x = event.getX();
                int y = event.getY();

                // CTRL is read again on every drag event, so pressing or releasing it mid-drag
                // switches snapping for the next point.
                if((event.getModifiersEx()&InputEvent.CTRL_DOWN_MASK)!=0) { hasCTRL = true; }
                else { hasCTRL = false; }

                // Grid spacing in pixels grows by 5 per list entry: index 0 gives 5, index 3 gives
                // 20.
                i = (gridWidth.getSelectedIndex()+1)*5;

                if(adding_sens==0){
                    if(drawing_rect == 1){
                        changing_moved = true;
                        rect_x_end=x;
                        rect_y_end=y;
                        if ((hasSnap^hasCTRL)&&hasGrid){
                            // Integer division runs before Math.round, so the point moves down to
                            // the grid line at or below it: with i=10, x=27 gives 20. Negative
                            // coordinates truncate toward zero, so x=-7 gives 0.
                            rect_x_end = Math.round(rect_x_end/i)*i;
                            rect_y_end = Math.round(rect_y_end/i)*i;
                        }
                        repaint();
                    }
                    if(drawing_srect == 1){
                        changing_moved = true;
                        srect_x_end=x;
                        srect_y_end=y;
                        if ((hasSnap^hasCTRL)&&hasGrid){
                            srect_x_end = Math.round(srect_x_end/i)*i;
                            srect_y_end = Math.round(srect_y_end/i)*i;
                        }
                        repaint();
                    }
                    if(drawing_image == 1){
                        changing_moved = true;
                        image_x_end=x;
                        image_y_end=y;
                        if ((hasSnap^hasCTRL)&&hasGrid){
                            image_x_end = Math.round(image_x_end/i)*i;
                            image_y_end = Math.round(image_y_end/i)*i;
                        }
                        repaint();
                    }
                    // These four shape kinds all write the same cmd end point.
                    if(drawing_cmd == 1|| drawing_stampa == 1 || drawing_aux == 1|| drawing_mulcmd == 1){
                        changing_moved = true;
                        cmd_x_end=x;
                        cmd_y_end=y;
                        if ((hasSnap^hasCTRL)&&hasGrid){
                            cmd_x_end = Math.round(cmd_x_end/i)*i;
                            cmd_y_end = Math.round(cmd_y_end/i)*i;
                        }
                        repaint();
                    }
                    if(dragging_sense == 1){
                        changing_moved = true;
                        sens_x_end=x;
                        sens_y_end=y;
                        if ((hasSnap^hasCTRL)&&hasGrid){
                            sens_x_end = Math.round(sens_x_end/i)*i;
                            sens_y_end = Math.round(sens_y_end/i)*i;
                        }
                        repaint();
                    }
                }
                else{
                    // While a sensor is being added, its end point follows the mouse whatever
                    // dragging_sense holds, and changing_moved is left unchanged.
                    sens_x_end=x;
                    sens_y_end=y;

                    if ((hasSnap^hasCTRL)&&hasGrid){
                        sens_x_end = Math.round(sens_x_end/i)*i;
                        sens_y_end = Math.round(sens_y_end/i)*i;
                    }

                    repaint();
                }

            }

            /**
             * AWT calls this only while no mouse button is held, so items follow the pointer
             * here between clicks. It either moves the item being dragged or, when no mode is
             * active, switches to the hand cursor over a sensitive area or a resize corner.
             */
            public void mouseMoved(MouseEvent me) {
                boolean mouseAreaHit=false;
                int x, y;

                x=me.getX();
                y=me.getY();

                // CTRL is read again on each move, so pressing or releasing it mid-drag
                // changes snapping at the next move.
                if((me.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)!=0)hasCTRL=true;
                else hasCTRL=false;

                // Cursor requests posted through doMouseHand and doMouseNormal are applied on
                // the next mouse move and then cleared, so each acts once.
                if (doMouseHand) {
                    this.setCursor(handCur);
                    doMouseHand=false;
                }
                if (doMouseNormal) {
                    this.setCursor(defaultCur);
                    doMouseNormal=false;
                }

                // Any move with no button held clears firstDTdrag.
                firstDTdrag=false;
                // Any active edit mode or drag suppresses hover detection. The test sums the
                // flags, so it holds only while none of them is negative; a negative value
                // could cancel a positive one.
                if (adding_text+
                    modify_text+
                    deleting_text+
                    adding_sens+
                    deleting_sens+
                    adding_device+
                    deleting_device+
                    onWhat+
                    drawing_cmd+
                    drawing_srect+
                    drawing_stampa+
                    drawing_aux+
                    drawing_mulcmd!=0) {

                    // Items move only when onWhat is nonzero. The other modes just skip the
                    // hover test.
                    if(onWhat!=0) {
                        // Grid step in pixels: combo index 0 gives 5, index 1 gives 10 and
                        // index 2 gives 15.
                        int multdr=(gridWidth.getSelectedIndex()+1)*5;

                        // Only the first drag flag that is set in this chain is honoured. If
                        // several are on, this order decides which item moves.
                        if (dragging==1) {
                            // On the first move of a drag, store where inside the item it was
                            // grabbed. The item then keeps that offset instead of jumping its
                            // corner to the pointer. Whatever starts a drag must set
                            // firstdragging again.
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-devices.elementAt(dragging_device_which).xd;
                                mod_y=y-devices.elementAt(dragging_device_which).yd;
                            }
                            devices.elementAt(dragging_device_which).xd=me.getX()-mod_x;
                            devices.elementAt(dragging_device_which).yd=me.getY()-mod_y;
                            // Snapping applies only while the grid is on. Holding CTRL inverts
                            // the snap setting for this move, so CTRL drags freely when snap
                            // is on and snaps when it is off.
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                // Snaps the item to the grid. Both operands are int, so
                                // xd/multdr truncates toward zero before Math.round sees it:
                                // with step 10, xd 37 becomes 30 and xd -7 becomes 0. Every
                                // snap below follows the same rule.
                                devices.elementAt(dragging_device_which).xd=Math.round(devices.elementAt(dragging_device_which).xd/multdr)*multdr;
                                devices.elementAt(dragging_device_which).yd=Math.round(devices.elementAt(dragging_device_which).yd/multdr)*multdr;
                            }
                        } else if (dragging_text==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-ctexts.elementAt(dragging_text_which).xd;
                                mod_y=y-ctexts.elementAt(dragging_text_which).yd;
                            }
                            ctexts.elementAt(dragging_text_which).xd=x-mod_x;
                            ctexts.elementAt(dragging_text_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                ctexts.elementAt(dragging_text_which).xd=Math.round(ctexts.elementAt(dragging_text_which).xd/multdr)*multdr;
                                ctexts.elementAt(dragging_text_which).yd=Math.round(ctexts.elementAt(dragging_text_which).yd/multdr)*multdr;
                            }
                        } else if(dragging_sense==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-senses.elementAt(dragging_sense_which).xd;
                                mod_y=y-senses.elementAt(dragging_sense_which).yd;
                            }
                            senses.elementAt(dragging_sense_which).xd=x-mod_x;
                            senses.elementAt(dragging_sense_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                senses.elementAt(dragging_sense_which).xd=Math.round(senses.elementAt(dragging_sense_which).xd/multdr)*multdr;
                                senses.elementAt(dragging_sense_which).yd=Math.round(senses.elementAt(dragging_sense_which).yd/multdr)*multdr;
                            }
                        } else if(dragging_rect==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-disprect.elementAt(drawing_rect_which).xd;
                                mod_y=y-disprect.elementAt(drawing_rect_which).yd;
                            }
                            disprect.elementAt(drawing_rect_which).xd=x-mod_x;
                            disprect.elementAt(drawing_rect_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                disprect.elementAt(drawing_rect_which).xd=Math.round(disprect.elementAt(drawing_rect_which).xd/multdr)*multdr;
                                disprect.elementAt(drawing_rect_which).yd=Math.round(disprect.elementAt(drawing_rect_which).yd/multdr)*multdr;
                            }
                        } else if(dragging_srect==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-simplerect.elementAt(drawing_srect_which).xd;
                                mod_y=y-simplerect.elementAt(drawing_srect_which).yd;
                            }
                            simplerect.elementAt(drawing_srect_which).xd=x-mod_x;
                            simplerect.elementAt(drawing_srect_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                simplerect.elementAt(drawing_srect_which).xd=Math.round(simplerect.elementAt(drawing_srect_which).xd/multdr)*multdr;
                                simplerect.elementAt(drawing_srect_which).yd=Math.round(simplerect.elementAt(drawing_srect_which).yd/multdr)*multdr;
                            }
                        } else if(dragging_image==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-dispimage.elementAt(drawing_image_which).xd;
                                mod_y=y-dispimage.elementAt(drawing_image_which).yd;
                            }
                            dispimage.elementAt(drawing_image_which).xd=x-mod_x;
                            dispimage.elementAt(drawing_image_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                dispimage.elementAt(drawing_image_which).xd=Math.round(dispimage.elementAt(drawing_image_which).xd/multdr)*multdr;
                                dispimage.elementAt(drawing_image_which).yd=Math.round(dispimage.elementAt(drawing_image_which).yd/multdr)*multdr;
                            }
                        } else if(dragging_cmd==1 && ditype==0) { // solo se e' un button !!!
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-dispcmd.elementAt(drawing_cmd_which).xd;
                                mod_y=y-dispcmd.elementAt(drawing_cmd_which).yd;
                            }
                            dispcmd.elementAt(drawing_cmd_which).xd=x-mod_x;
                            dispcmd.elementAt(drawing_cmd_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                dispcmd.elementAt(drawing_cmd_which).xd=Math.round(dispcmd.elementAt(drawing_cmd_which).xd/multdr)*multdr;
                                dispcmd.elementAt(drawing_cmd_which).yd=Math.round(dispcmd.elementAt(drawing_cmd_which).yd/multdr)*multdr;
                            }
                        } else if(dragging_mulcmd==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-multibutcmd.elementAt(drawing_mulcmd_which).xd;
                                mod_y=y-multibutcmd.elementAt(drawing_mulcmd_which).yd;
                            }
                            multibutcmd.elementAt(drawing_mulcmd_which).xd=x-mod_x;
                            multibutcmd.elementAt(drawing_mulcmd_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                multibutcmd.elementAt(drawing_mulcmd_which).xd=Math.round(multibutcmd.elementAt(drawing_mulcmd_which).xd/multdr)*multdr;
                                multibutcmd.elementAt(drawing_mulcmd_which).yd=Math.round(multibutcmd.elementAt(drawing_mulcmd_which).yd/multdr)*multdr;
                            }
                        } else if (dragging_stampa==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-dispstampa.elementAt(drawing_stampa_which).xd;
                                mod_y=y-dispstampa.elementAt(drawing_stampa_which).yd;
                            }
                            dispstampa.elementAt(drawing_stampa_which).xd=x-mod_x;
                            dispstampa.elementAt(drawing_stampa_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                dispstampa.elementAt(drawing_stampa_which).xd=Math.round(dispstampa.elementAt(drawing_stampa_which).xd/multdr)*multdr;
                                dispstampa.elementAt(drawing_stampa_which).yd=Math.round(dispstampa.elementAt(drawing_stampa_which).yd/multdr)*multdr;
                            }
                        } else if (dragging_aux==1) {
                            if (firstdragging) {
                                firstdragging=false;
                                mod_x=x-dispaux.elementAt(drawing_aux_which).xd;
                                mod_y=y-dispaux.elementAt(drawing_aux_which).yd;
                            }
                            dispaux.elementAt(drawing_aux_which).xd=x-mod_x;
                            dispaux.elementAt(drawing_aux_which).yd=y-mod_y;
                            if( (hasSnap^hasCTRL)&&hasGrid ) {
                                dispaux.elementAt(drawing_aux_which).xd=Math.round(dispaux.elementAt(drawing_aux_which).xd/multdr)*multdr;
                                dispaux.elementAt(drawing_aux_which).yd=Math.round(dispaux.elementAt(drawing_aux_which).yd/multdr)*multdr;
                            }
                        }
                        // Repaints after every move while onWhat is set, even if no drag flag
                        // matched.
                        repaint();
                    }
                } else {
                    // sense detect
                    for(int cyc=0;cyc<senses_nr;cyc++) {
                        try {
                            if (senses.elementAt(cyc)!=null) {
                                // The comparisons are strict, so the border pixels of a
                                // sensitive area do not count as inside.
                                if ( x>senses.elementAt(cyc).xd &&
                                     x<senses.elementAt(cyc).xd+senses.elementAt(cyc).wd &&
                                     y>senses.elementAt(cyc).yd &&
                                     y<senses.elementAt(cyc).yd+senses.elementAt(cyc).hd) {
                                    mouseAreaHit=true;
                                }
                            }
                        } catch(Exception e1) { }
                    }
                    // disprect detect
                    if (!runRT) {
                        for(int cyc=0;cyc<disprect_nr;cyc++) {
                            try {
                                if (disprect.elementAt(cyc)!=null) {
                                    // The hit zone is the bottom-right corner handle, from 12
                                    // px inside to 3 px outside, inclusive: with xd 100 and wd
                                    // 50 it hits for x 138 to 153. Every item kind below uses
                                    // the same zone.
                                    if ( x>=disprect.elementAt(cyc).xd + disprect.elementAt(cyc).wd -12 &&
                                         x<=disprect.elementAt(cyc).xd + disprect.elementAt(cyc).wd +3 &&
                                         y>=disprect.elementAt(cyc).yd + disprect.elementAt(cyc).hd -12 &&
                                         y<=disprect.elementAt(cyc).yd + disprect.elementAt(cyc).hd +3) {
                                        mouseAreaHit=true;
                                    }
                                }
                            } catch(Exception e1) { }
                        }
                        // simplerect detect
                        for(int cyc=0;cyc<simplerect_nr;cyc++) {
                            try {
                                if (simplerect.elementAt(cyc)!=null) {
                                    if ( x>=simplerect.elementAt(cyc).xd + simplerect.elementAt(cyc).wd -12 &&
                                         x<=simplerect.elementAt(cyc).xd + simplerect.elementAt(cyc).wd +3 &&
                                         y>=simplerect.elementAt(cyc).yd + simplerect.elementAt(cyc).hd -12 &&
                                         y<=simplerect.elementAt(cyc).yd + simplerect.elementAt(cyc).hd +3) {
                                        mouseAreaHit=true;
                                    }
                                }
                            } catch(Exception e1) { }
                        }
                        // dispimage detect
                        for(int cyc=0;cyc<dispimage_nr;cyc++) {
                            try {
                                if (dispimage.elementAt(cyc)!=null) {
                                    if ( x>=dispimage.elementAt(cyc).xd + dispimage.elementAt(cyc).wd -12 &&
                                         x<=dispimage.elementAt(cyc).xd + dispimage.elementAt(cyc).wd +3 &&
                                         y>=dispimage.elementAt(cyc).yd + dispimage.elementAt(cyc).hd -12 &&
                                         y<=dispimage.elementAt(cyc).yd + dispimage.elementAt(cyc).hd +3) {
                                        mouseAreaHit=true;
                                    }
                                }
                            } catch(Exception e1) { }
                        }
                    }
                    // dispcmd detect
                    for(int cyc=0;cyc<dispcmd_nr;cyc++) {
                        try {
                            if (dispcmd.elementAt(cyc)!=null) {
                                if ( x>=dispcmd.elementAt(cyc).xd + dispcmd.elementAt(cyc).wd -12 &&
                                     x<=dispcmd.elementAt(cyc).xd + dispcmd.elementAt(cyc).wd +3 &&
                                     y>=dispcmd.elementAt(cyc).yd + dispcmd.elementAt(cyc).hd -12 &&
                                     y<=dispcmd.elementAt(cyc).yd + dispcmd.elementAt(cyc).hd +3) {
                                    mouseAreaHit=true;
                                }
                            }
                        } catch(Exception e1) { }
                    }
                    // dispstampa detect
                    for(int cyc=0;cyc<dispstampa_nr;cyc++) {
                        try {
                            if (dispstampa.elementAt(cyc)!=null) {
                                if ( x>=dispstampa.elementAt(cyc).xd + dispstampa.elementAt(cyc).wd -12 &&
                                     x<=dispstampa.elementAt(cyc).xd + dispstampa.elementAt(cyc).wd +3 &&
                                     y>=dispstampa.elementAt(cyc).yd + dispstampa.elementAt(cyc).hd -12 &&
                                     y<=dispstampa.elementAt(cyc).yd + dispstampa.elementAt(cyc).hd +3) {
                                    mouseAreaHit=true;
                                }
                            }
                        } catch(Exception e1) { }
                    }
                    // dispaux detect
                    for(int cyc=0;cyc<dispaux_nr;cyc++) {
                        try {
                            if (dispaux.elementAt(cyc)!=null) {
                                if ( x>=dispaux.elementAt(cyc).xd + dispaux.elementAt(cyc).wd -12 &&
                                     x<=dispaux.elementAt(cyc).xd + dispaux.elementAt(cyc).wd +3 &&
                                     y>=dispaux.elementAt(cyc).yd + dispaux.elementAt(cyc).hd -12 &&
                                     y<=dispaux.elementAt(cyc).yd + dispaux.elementAt(cyc).hd +3) {
                                    mouseAreaHit=true;
                                }
                            }
                        } catch(Exception e1) { }
                    }
                    // setCursor is called only when the hit state changes, not on every move.
                    if (mouseAreaHit!=lastCursor) {
                        if (mouseAreaHit) {
                            this.setCursor(handCur);
                        } else {
                            this.setCursor(defaultCur);
                            // Leaving a hot zone also requests the default cursor again on the
                            // next move, through the check at the top.
                            doMouseNormal=true;
                        }
                        lastCursor=mouseAreaHit;
                    }
                }
            }

            /**
             * Dispatch order matters. A right click in edit mode opens a context menu.
             * Otherwise a pending placement runs first: text, device, command, multi, print,
             * aux. Then any drag in progress is dropped. Only then is the click a plain
             * selection or a run-time press.
             */
            public void mouseClicked(MouseEvent e)
            {
               boolean done=true;
               int i;
               int x=e.getX();
               int y=e.getY();
               // The grid step is 5 pixels per combo position: index 0 gives 5 and index 3
               // gives 20.
               int grid=(gridWidth.getSelectedIndex()+1)*5;

               // Ctrl is read from the extended modifiers on every click and inverts the snap
               // setting when an item is dropped.
               if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK)!=0) hasCTRL=true;
               else hasCTRL=false;

               // onWhat is reset on every click: 0 means nothing selected. The codes used are
               // 1 device, 2 text, 3 area, 4 rect, 5 command, 6 simple rect, 7 image, 8 print,
               // 9 aux and 10 multi.
               onWhat=0;

               // right click while editing: find the item under the pointer and open its context menu
               if (((e.getModifiers() & InputEvent.BUTTON3_MASK)!=0) && ((!runRT) && (!justRT)))
               {
                 // All selection indexes and drag flags are cleared before hit testing. This
                 // stops a previous selection from steering the menu actions.
                 dragging_srect=dragging_cmd=dragging_rect=dragging_sense=dragging_text=dragging=0;
                 drawing_mulcmd_which=0;
                 drawing_aux_which=drawing_stampa_which=drawing_image_which=drawing_cmd_which=drawing_rect_which=dragging_text_which=dragging_device_which=dragging_sense_which=drawing_srect_which=0;
             // Hit tests run in a fixed order and every match overwrites onWhat and
             // firstDTdrag. A later category therefore wins over an earlier one. Text, tested
             // last, beats everything, and images, tested first, lose to all. Within one
             // category the highest matching index wins.
             for (i=0;i<dispimage_nr;i++)
             if ((DispImage)dispimage.elementAt(i)!=null)
            if ((x>=((DispImage)dispimage.elementAt(i)).xd) &&
            (x<=(((DispImage)dispimage.elementAt(i)).xd+((DispImage)dispimage.elementAt(i)).wd)))
            if ((y>=((DispImage)dispimage.elementAt(i)).yd) &&
            (y<=(((DispImage)dispimage.elementAt(i)).yd+((DispImage)dispimage.elementAt(i)).hd)))
                 {
              drawing_image_which=i;
                  firstDTdrag=true;
                  onWhat=7;
             }
                 for (i=0;i<simplerect_nr;i++)
             if ((SimpleRect)simplerect.elementAt(i)!=null)
            if ((x>=((SimpleRect)simplerect.elementAt(i)).xd) &&
            (x<=(((SimpleRect)simplerect.elementAt(i)).xd+((SimpleRect)simplerect.elementAt(i)).wd)))
            if ((y>=((SimpleRect)simplerect.elementAt(i)).yd) &&
            (y<=(((SimpleRect)simplerect.elementAt(i)).yd+((SimpleRect)simplerect.elementAt(i)).hd)))
                 {
              drawing_srect_which=i;
                  firstDTdrag=true;
                  onWhat=6;
             }
                // Sensitive areas and devices use strict comparisons, so a click on their
                // border does not hit them. All other items include their edges.
                for (i=0;i<senses_nr;i++)
             if ((SensibleArea)senses.elementAt(i)!=null)
                 if ((x>((SensibleArea)senses.elementAt(i)).xd) &&
            (x<(((SensibleArea)senses.elementAt(i)).xd+((SensibleArea)senses.elementAt(i)).wd)))
            if ((y>((SensibleArea)senses.elementAt(i)).yd) &&
            (y<(((SensibleArea)senses.elementAt(i)).yd+((SensibleArea)senses.elementAt(i)).hd)))
                 {
              dragging_sense_which=i;
                  firstDTdrag=true;
                  onWhat=3;
             }
                 for (i=0;i<disprect_nr;i++)
             if ((DispRect)disprect.elementAt(i)!=null)
                 if ((x>=((DispRect)disprect.elementAt(i)).xd) &&
            (x<=(((DispRect)disprect.elementAt(i)).xd+((DispRect)disprect.elementAt(i)).wd)))
            if ((y>=((DispRect)disprect.elementAt(i)).yd) &&
            (y<=(((DispRect)disprect.elementAt(i)).yd+((DispRect)disprect.elementAt(i)).hd)))
                 {
              drawing_rect_which=i;
                  firstDTdrag=true;
                  onWhat=4;
             }
                 int globalCmd=0;
             for (i=0;i<device_nr;i++)
                 try
                 {
             if ((Dispositivo)devices.elementAt(i)!=null)
                 if ((x>((Dispositivo)devices.elementAt(i)).xd) &&
            (x<(((Dispositivo)devices.elementAt(i)).xd+((Dispositivo)devices.elementAt(i)).wd)))
            if ((y>((Dispositivo)devices.elementAt(i)).yd) &&
            (y<(((Dispositivo)devices.elementAt(i)).yd+((Dispositivo)devices.elementAt(i)).hd)))
                 {
              dragging_device_which=i;
                  firstDTdrag=true;
                  onWhat=1;
             }
                 }
                 catch (Exception error_e)
                 {
                    System.err.println("CDV: "+error_e);
                 }
                 for (i=0;i<dispcmd_nr;i++)
             if ((DispCmd)dispcmd.elementAt(i)!=null)
                 if ((x>=((DispCmd)dispcmd.elementAt(i)).xd) &&
            (x<=(((DispCmd)dispcmd.elementAt(i)).xd+((DispCmd)dispcmd.elementAt(i)).wd)))
            if ((y>=((DispCmd)dispcmd.elementAt(i)).yd) &&
            (y<=(((DispCmd)dispcmd.elementAt(i)).yd+((DispCmd)dispcmd.elementAt(i)).hd)))
                 {
              drawing_cmd_which=i;
                  firstDTdrag=true;
                  // A command button built with currDev set to -1, the global-command case,
                  // carries cDev -1. It gets the extended menu below. globalCmd is read only when
                  // the last match was such a button (onWhat 5).
                  if (((DispCmd)dispcmd.elementAt(i)).cDev==-1) globalCmd=1;
                  else globalCmd=0;
                  onWhat=5;
             }
                 for (i=0;i<dispstampa_nr;i++)
             if ((DispStampa)dispstampa.elementAt(i)!=null)
                 if ((x>=((DispStampa)dispstampa.elementAt(i)).xd) &&
            (x<=(((DispStampa)dispstampa.elementAt(i)).xd+((DispStampa)dispstampa.elementAt(i)).wd)))
            if ((y>=((DispStampa)dispstampa.elementAt(i)).yd) &&
            (y<=(((DispStampa)dispstampa.elementAt(i)).yd+((DispStampa)dispstampa.elementAt(i)).hd)))
                 {
              drawing_stampa_which=i;
                  firstDTdrag=true;
                  onWhat=8;
             }
                 for (i=0;i<dispaux_nr;i++)
             if ((DispAux)dispaux.elementAt(i)!=null)
                 if ((x>=((DispAux)dispaux.elementAt(i)).xd) &&
            (x<=(((DispAux)dispaux.elementAt(i)).xd+((DispAux)dispaux.elementAt(i)).wd)))
            if ((y>=((DispAux)dispaux.elementAt(i)).yd) &&
            (y<=(((DispAux)dispaux.elementAt(i)).yd+((DispAux)dispaux.elementAt(i)).hd)))
                 {
              drawing_aux_which=i;
                  firstDTdrag=true;
                  onWhat=9;
             }
                 for (i=0;i<multibut_nr;i++)
             if ((MultiButton)multibutcmd.elementAt(i)!=null)
                 if ((x>=((MultiButton)multibutcmd.elementAt(i)).xd) &&
            (x<=(((MultiButton)multibutcmd.elementAt(i)).xd+((MultiButton)multibutcmd.elementAt(i)).wd)))
            if ((y>=((MultiButton)multibutcmd.elementAt(i)).yd) &&
            (y<=(((MultiButton)multibutcmd.elementAt(i)).yd+((MultiButton)multibutcmd.elementAt(i)).hd)))
                 {
              drawing_mulcmd_which=i;
                  firstDTdrag=true;
                  onWhat=10;
             }
                 for (i=0;i<ctexts_nr;i++)
             if ((DescText)ctexts.elementAt(i)!=null)
                 if ((x>=((DescText)ctexts.elementAt(i)).xd) &&
            (x<=(((DescText)ctexts.elementAt(i)).xd+((DescText)ctexts.elementAt(i)).len)))
            if ((y>=(((DescText)ctexts.elementAt(i)).yd-((DescText)ctexts.elementAt(i)).size)) &&
            (y<=(((DescText)ctexts.elementAt(i)).yd)))
                 {
              dragging_text_which=i;
                  firstDTdrag=true;
                  onWhat=2;
             }
                 // Any hit above opens a menu: the extended one for global command buttons,
                 // the small one for images, and the general one otherwise. With no hit, the
                 // current device's value dialog, if shown, is raised instead.
                 if (firstDTdrag)
                 {
                     if ((onWhat==5) && (globalCmd==1))
                       helperJMenuExt.show(this,x,y);
                     else if (onWhat==7)
                       helperJMenuSmall.show(this,x,y);
                     else
                       helperJMenu.show(this,x,y);
                 }
                 else if (devData[currDev].valJDialog!=null)
                      if (devData[currDev].valJDialog.isVisible()) devData[currDev].valJDialog.toFront();
            }
              else
              {
                // Unless a drag is pending, a click raises the current device's value dialog
                // if it is shown.
                if (((!firstDTdrag) && (currDev!=-1)) && (devData[currDev].valJDialog!=null))
                    if (devData[currDev].valJDialog.isVisible()) devData[currDev].valJDialog.toFront();
                if ((adding_text==1))
            {
            int aus;
                    done=true;
                    // The for loop increments i once more after filling a free slot, so the
                    // slot used is i-1. For example, a hole at index 2 leaves i at 3 and aus
                    // at 2. When no hole is found, aus is replaced by the appended index
                    // below.
                    for (i=0;((i<ctexts_nr && done));i++)
                    if (((DescText)ctexts.elementAt(i))==null)
                    {
            ctexts.setElementAt(
            new DescText(ctextTF.getText(),x,y,(byte) ctextAttr.getSelectedIndex(),
             (byte) ctextDim.getSelectedIndex(),(byte) ctextFont.getSelectedIndex(),(byte) ctextCol.getSelectedIndex() ),i);
            done=false;
            }
            // aus is only meaningful when a hole was filled. The append branch overwrites it with
            // ctexts_nr before the count grows.
            aus=i-1;
            if (done)
            {
            ctexts.insertElementAt(
            new DescText(ctextTF.getText(),x,y,(byte) ctextAttr.getSelectedIndex(),
             (byte) ctextDim.getSelectedIndex(),(byte) ctextFont.getSelectedIndex(),(byte) ctextCol.getSelectedIndex() ),ctexts_nr);
            aus=ctexts_nr;
            ctexts_nr++;
            }
            has_changed=true;
            adding_text=0;
             setCursor(defaultCur);
             doMouseNormal=true;
             doMouseNormal=true;
             doFontMetrics=true;
             repaint();
                    // A placed text immediately enters drag mode at its new index, so the next
                    // click drops it.
                    firstdragging=true;
            dragging_text_which=aus;
            dragging_text=1;
            onWhat=2;
                    firstDTdrag=true;
                    }
            else if ((adding_device==1))
            {
             int j;
             String dynThings[];
            int dynIDX[];
            int spareID[];
            boolean inputblink[];
             String digioThings[];
            int digioIDX[];

            int dynNumber=0;
            int innerToAdd=0;
            int speciali=0;
             dynThings=new String[MAX_ANALS];
            dynIDX=new int[MAX_ANALS];
              digioThings=new String[MAX_DIGIS];
            digioIDX=new int[MAX_DIGIS];
            spareID=new int[MAX_DIGIS];
            inputblink=new boolean[MAX_DIGIS];
             // dynThings and dynIDX hold 32 entries and the digital arrays 128. analNR must
             // not exceed 32, and inputNR and digiNR must not exceed 128. Blank labels become
             // a single space so each row still takes its place.
             for (i=0;i<devData[currDev].analNR;i++)
             if (devData[currDev].valCB[i].isSelected())
             {
               dynThings[dynNumber]=devData[currDev].labels[i].getText();
                if (dynThings[dynNumber].length()<1) dynThings[dynNumber]=" ";
                dynIDX[dynNumber]=i;
                  dynNumber++;
             }
             for (i=0;i<devData[currDev].inputNR;i++)
             if (devData[currDev].inputsCB[i].isSelected())
             {
               digioThings[innerToAdd]=devData[currDev].inputs[i].getText();
                if (digioThings[innerToAdd].length()<1) digioThings[innerToAdd]=" ";
             digioIDX[innerToAdd]=i;
             inputblink[innerToAdd]=devData[currDev].inputsBlink[i].isSelected();
                  innerToAdd++;
             }
             for (i=0;i<devData[currDev].digiNR;i++)
              if (
            devData[currDev].digioCB[i].isSelected()
            && devData[currDev].digioCBType[i].getSelection().getActionCommand().equals("Icon")
            ) spareID[speciali++]=i;
             j=0;
             // Height is built from the selected contents, with font size fsize index*2+10.
             // Analog values take two text rows plus 5: index 1 gives font 12 and 12*2+5=29.
             // An icon row adds 22. Each digital input adds font+2: index 0 with 3 inputs
             // gives 12*3=36.
             if (dynNumber!=0) j+=(devData[currDev].fsize2.getSelectedIndex()*2+10)*2+5;
             if (speciali!=0) j+=22;
             if (innerToAdd!=0) j+=(devData[currDev].fsize3.getSelectedIndex()*2+10+2)*innerToAdd;
            // When nothing is selected and no name is shown, no device is created. The click only
            // starts the rectangle placement for the device's Motion outputs.
            if ((dynNumber+speciali+innerToAdd)==0 && !devData[currDev].devPutname.isSelected())
            {
                       done=true;
                       drawing_rect=0;
                       i=0;
                       // The two trailing else branches pair with the two nested ifs. i
                       // advances when an output is unselected or is not of type "Motion". The
                       // loop stops at the first selected Motion output, leaving i on it. If
                       // none exists, it ends with drawing_rect still 0.
                       while (i<devData[currDev].digiNR && done)
            if (devData[currDev].digioCB[i].isSelected())
            if (devData[currDev].digioCBType[i].getSelection().getActionCommand().equals("Motion"))
            {
                         drawing_rect=1;
             just_added_drawrect=true;
             checking_rect_which=i;
                         placeStatus.setText(langStrings[17]+" "+devData[currDev].digioCB_name[i]);
                         placeWindow.setVisible(true);
                         doMouseHand=true;
             done=false;
                       }
                       else i++;
                       else i++;
                     }
                      else
                      {
                      // Post-increment makes i the old count, so insertElementAt appends at
                      // the end and device_nr already counts the new entry.
                      i=device_nr++;
                      adding_device_which=i;
            String said;
            if (devData[currDev].devPutname.isSelected())
            {
            said=devData[currDev].nomeDisp.getText();
            // Showing the name adds one more row of the fsize2 font plus 2 pixels to the
            // height.
            j+=devData[currDev].fsize2.getSelectedIndex()*2+10+2;
            }
            else said=null;
              devices.insertElementAt(new Dispositivo(said,x,y,100,j,decodeColor(devData[currDev].devColor.getSelectedIndex())
            ,dynThings,dynNumber,speciali,decodeColor(devData[currDev].devFGColor.getSelectedIndex())
            ,currDev,dynIDX,spareID,innerToAdd,digioThings,digioIDX,
            decodeColor(devData[currDev].analColor.getSelectedIndex()),
            decodeColor(devData[currDev].analFGColor.getSelectedIndex()),
            decodeColorR(devData[currDev].inputColor.getSelectedIndex()),
            decodeColorR(devData[currDev].stateColor.getSelectedIndex()),
            devData[currDev].fsize1.getSelectedIndex()*2+10,
            devData[currDev].fsize2.getSelectedIndex()*2+10,
                            devData[currDev].fsize3.getSelectedIndex()*2+10,
                            inputblink
            ),i);
                    doDeviceMetrics=true;
            update(gg);
            ((Dispositivo)devices.elementAt(i)).xd-=((Dispositivo)devices.elementAt(i)).wd;
            // The new device goes straight into drag mode. The next click drops it and then starts
            // placing its Motion rectangles.
            just_added_device=true;
                    firstdragging=true;
            dragging_device_which=i;
            dragging=1;
            onWhat=1;
                    firstDTdrag=true;
                    }
            has_changed=true;
            adding_device=0;
             setCursor(defaultCur);
            doMouseNormal=true;
            repaint();
            }
            else if (drawing_cmd==1)
            {
                      int k;

                      int old_dev=currDev;
                      short multiGlb=0;
                      short midVal[];
                      midVal=new short[MAX_DISPOSITIVOS];

                      repaint();
            setCursor(defaultCur);
            doMouseNormal=true;
            done=true;
                      int x1=x,y1=y;
                      int x2,y2;

                      x2=x1+100;
                      y2=y1+24;

                      // Row currentres picks the resolution and the combo index picks the size
                      // column. For example, currentres 1 and size 2 give 150x45. Any index
                      // outside 0..4, such as -1 with nothing selected, keeps the 100x24
                      // default.
                      switch (cmdDimension.getSelectedIndex())
                      {
                         case 0:
                           x2=x1+button_dims_x[currentres][0];
                           y2=y1+button_dims_y[currentres][0];
                           break;
                         case 1:
                           x2=x1+button_dims_x[currentres][1];
                           y2=y1+button_dims_y[currentres][1];
                           break;
                         case 2:
                           x2=x1+button_dims_x[currentres][2];
                           y2=y1+button_dims_y[currentres][2];
                           break;
                         case 3:
                           x2=x1+button_dims_x[currentres][3];
                           y2=y1+button_dims_y[currentres][3];
                           break;
                         case 4:
                           x2=x1+button_dims_x[currentres][4];
                           y2=y1+button_dims_y[currentres][4];
                           break;
                      }

                      // Only the commands whose checkboxes are ticked are collected, by their
                      // ids from cboxes_id. When none is ticked, no button is created and only
                      // the drawing state is reset.
                      int sel_cmds[]=new int[250];
                      int how_many=0,how_many_r=0;
                      for (i=0;i<total_cmd;i++)
                          if (cmdCB[i].isSelected())
              {
                            sel_cmds[how_many]=cboxes_id[i];
                            how_many++;
              }
                        how_many_r=how_many;
            if (how_many_r>0)
            {
                        int oneID=-1,this_lcd=0;
                        // The LCD flag is kept only for model 500, ditype 0 and a ticked LCD
                        // box. oneID stays -1 unless exactly one command is selected.
                        if ((xweb_model==500) && (ditype==0) && cmdLCD.isSelected()) this_lcd=1;
                        if (how_many==1) oneID=sel_cmds[0];

                        // For a global button the chosen global indexes go into midVal.
                        // currDev is set to -1 so the button is stored with cDev -1; old_dev
                        // restores it afterwards on both paths.
                        if (adding_global==1)
                        {
                          for (k=0;k<globalNumber;k++)
                              if (globalChecked[k].isSelected())
                               { midVal[multiGlb]=(short)globalIndexes[k];multiGlb++; }
                          currDev=-1;
                        }
                        i=0;
            // The first null slot is reused and i stays on it. Otherwise the button is
            // appended at dispcmd_nr, so indexes of existing buttons never shift.
            while (i<dispcmd_nr && done)
                        if (((DispCmd)dispcmd.elementAt(i))==null)
                        {
                          dispcmd.setElementAt(new DispCmd
                          (x1,y1,x2-x1,y2-y1,currDev,oneID,decodeColorExt(cmdBgColor.getSelectedIndex())
                           ,cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex())
                           ,multiGlb,midVal,cmdName.getText(),8+cmdFsize.getSelectedIndex()*2,cmdCodeVal.getText(),cmdCode.isSelected(),
                            how_many_r,sel_cmds,this_lcd,true,getButtonID()),i);
              done=false;
            }
            else i++;
            if (done)
            {
                          dispcmd.insertElementAt(new DispCmd
                          (x1,y1,x2-x1,y2-y1,currDev,oneID,decodeColorExt(cmdBgColor.getSelectedIndex())
                           ,cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex())
                           ,multiGlb,midVal,cmdName.getText(),8+cmdFsize.getSelectedIndex()*2,cmdCodeVal.getText(),cmdCode.isSelected(),
                            how_many_r,sel_cmds,this_lcd,true,getButtonID()),dispcmd_nr);
                          i=dispcmd_nr;
              dispcmd_nr++;
            }
                        if (cmdPutnameCB.isSelected()) doFontMetrics=true;
                cmd_x=cmd_y=cmd_x_end=cmd_y_end=0;
                        drawing_cmd=0;
                        repaint();
                        currDev=old_dev;
                        // The new button immediately follows the pointer. The next click drops
                        // it through the dragging_cmd branch.
                        dragging_cmd=1;
                        firstdragging=true;
                        drawing_cmd_which=i;
                        onWhat=5;
                        firstDTdrag=true;
            }
            else
            {
                     cmd_x=cmd_y=cmd_x_end=cmd_y_end=0;
                      drawing_cmd=0;
                      repaint();
                      currDev=old_dev;
            }
                        has_changed=true;
            }
            else if (drawing_mulcmd==1)
            {
                      int old_dev=currDev;

                      repaint();
            setCursor(defaultCur);
            doMouseNormal=true;
            done=true;
                      int x1=x,y1=y;
                      int x2,y2;

                      x2=x1+100;
                      y2=y1+24;

            switch (cmdDimension.getSelectedIndex())
                      {
                         case 0:
                           x2=x1+button_dims_x[currentres][0];
                           y2=y1+button_dims_y[currentres][0];
                           break;
                         case 1:
                           x2=x1+button_dims_x[currentres][1];
                           y2=y1+button_dims_y[currentres][1];
                           break;
                         case 2:
                           x2=x1+button_dims_x[currentres][2];
                           y2=y1+button_dims_y[currentres][2];
                           break;
                         case 3:
                           x2=x1+button_dims_x[currentres][3];
                           y2=y1+button_dims_y[currentres][3];
                           break;
                         case 4:
                           x2=x1+button_dims_x[currentres][4];
                           y2=y1+button_dims_y[currentres][4];
                           break;
                      }


                      int sel_cmds[]=new int[250];
                      int how_many=0,how_many_r=0;
                      for (i=0;i<total_cmd;i++)
                          if (cmdCB[i].isSelected())
              {
                            sel_cmds[how_many]=cboxes_id[i];
                            how_many++;
              }
                          how_many_r=how_many;
              if (how_many_r>0)
              {
                          i=0;
              // Same slot reuse as command buttons. A multi-button always needs metrics, so
              // doFontMetrics is set even without a visible name.
              while (i<multibut_nr && done)
                          if (((MultiButton)multibutcmd.elementAt(i))==null)
                          {
                            multibutcmd.setElementAt(new MultiButton
                            (x1,y1,x2-x1,y2-y1,decodeColorExt(cmdBgColor.getSelectedIndex())
                            ,decodeColorExt(cmdTextColor.getSelectedIndex()),cmdName.getText(),8+cmdFsize.getSelectedIndex()*2
            ,sel_cmds,how_many_r,cmdCodeVal.getText(),cmdCode.isSelected(),cmdPutnameCB.isSelected()),i);
                done=false;
              }
              else i++;
              if (done)
              {
                            multibutcmd.insertElementAt(new MultiButton
                            (x1,y1,x2-x1,y2-y1,decodeColorExt(cmdBgColor.getSelectedIndex())
                            ,decodeColorExt(cmdTextColor.getSelectedIndex()),cmdName.getText(),8+cmdFsize.getSelectedIndex()*2
            ,sel_cmds,how_many_r,cmdCodeVal.getText(),cmdCode.isSelected(),cmdPutnameCB.isSelected()),multibut_nr);
                            i=multibut_nr;
                multibut_nr++;
              }
                          doFontMetrics=true;
                  cmd_x=cmd_y=cmd_x_end=cmd_y_end=0;
                          drawing_mulcmd=0;
                          repaint();
                          doButtonVisibility();
                          currDev=old_dev;

                          dragging_mulcmd=1;
                          firstdragging=true;
                          drawing_mulcmd_which=i;
                          onWhat=10;
                          firstDTdrag=true;
              }
              else
              {
                             cmd_x=cmd_y=cmd_x_end=cmd_y_end=0;
                              drawing_mulcmd=0;
                              repaint();
                              currDev=old_dev;
              }
                          has_changed=true;

            }
            else if (drawing_stampa==1)
            {
                      int old_dev=currDev;

                      repaint();
            setCursor(defaultCur);
            doMouseNormal=true;
            done=true;
                      int x1=x,y1=y;
                      int x2,y2;

                      x2=x1+100;
                      y2=y1+24;

            switch (cmdDimension.getSelectedIndex())
                      {
                         case 0:
                           x2=x1+button_dims_x[currentres][0];
                           y2=y1+button_dims_y[currentres][0];
                           break;
                         case 1:
                           x2=x1+button_dims_x[currentres][1];
                           y2=y1+button_dims_y[currentres][1];
                           break;
                         case 2:
                           x2=x1+button_dims_x[currentres][2];
                           y2=y1+button_dims_y[currentres][2];
                           break;
                         case 3:
                           x2=x1+button_dims_x[currentres][3];
                           y2=y1+button_dims_y[currentres][3];
                           break;
                         case 4:
                           x2=x1+button_dims_x[currentres][4];
                           y2=y1+button_dims_y[currentres][4];
                           break;
                      }
            i=0;

            // Print buttons need no command selection and are always created. stampaList picks
            // what the button prints.
            while (i<dispstampa_nr && done)
                      if (((DispStampa)dispstampa.elementAt(i))==null)
                      {


                        dispstampa.setElementAt(new DispStampa
                        (x1,y1,x2-x1,y2-y1,decodeColorExt(cmdBgColor.getSelectedIndex())
                         ,cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex())
                         ,cmdName.getText(),8+cmdFsize.getSelectedIndex()*2,cmdCodeVal.getText(),cmdCode.isSelected(),
                         stampaList.getSelectedIndex()),i);

            done=false;
            }
            else i++;
            if (done)
            {

                        dispstampa.insertElementAt(new DispStampa
                        (x1,y1,x2-x1,y2-y1,decodeColorExt(cmdBgColor.getSelectedIndex())
                         ,cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex())
                         ,cmdName.getText(),8+cmdFsize.getSelectedIndex()*2,cmdCodeVal.getText(),cmdCode.isSelected(),
                         stampaList.getSelectedIndex()),dispstampa_nr);
                        i=dispstampa_nr;
            dispstampa_nr++;
            }
                      if (cmdPutnameCB.isSelected()) doFontMetrics=true;
                      has_changed=true;
              cmd_x=cmd_y=cmd_x_end=cmd_y_end=0;
                      drawing_stampa=0;
                      repaint();
                      currDev=old_dev;

                      dragging_stampa=1;
                      firstdragging=true;
                      drawing_stampa_which=i;
                      onWhat=8;
                      firstDTdrag=true;
            }
            else if (drawing_aux==1)
            {
                      int old_dev=currDev;

                      repaint();
            setCursor(defaultCur);
            doMouseNormal=true;
            done=true;
                      int x1=x,y1=y;
                      int x2,y2;

                      x2=x1+100;
                      y2=y1+24;

            switch (cmdDimension.getSelectedIndex())
                      {
                         case 0:
                           x2=x1+button_dims_x[currentres][0];
                           y2=y1+button_dims_y[currentres][0];
                           break;
                         case 1:
                           x2=x1+button_dims_x[currentres][1];
                           y2=y1+button_dims_y[currentres][1];
                           break;
                         case 2:
                           x2=x1+button_dims_x[currentres][2];
                           y2=y1+button_dims_y[currentres][2];
                           break;
                         case 3:
                           x2=x1+button_dims_x[currentres][3];
                           y2=y1+button_dims_y[currentres][3];
                           break;
                         case 4:
                           x2=x1+button_dims_x[currentres][4];
                           y2=y1+button_dims_y[currentres][4];
                           break;
                      }
              i=0;

            // Aux buttons need no command selection and are always created. The two reset
            // checkboxes are stored with the button.
            while (i<dispaux_nr && done)
                      if (((DispAux)dispaux.elementAt(i))==null)
                      {

                        dispaux.setElementAt(new DispAux
                        (x1,y1,x2-x1,y2-y1,decodeColorExt(cmdBgColor.getSelectedIndex())
                         ,cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex())
                         ,cmdName.getText(),8+cmdFsize.getSelectedIndex()*2,cmdCodeVal.getText(),cmdCode.isSelected(),
                         aux1reset.isSelected(),aux2reset.isSelected()),i);

            done=false;
            }
            else i++;
            if (done)
            {
                        dispaux.insertElementAt(new DispAux
                        (x1,y1,x2-x1,y2-y1,decodeColorExt(cmdBgColor.getSelectedIndex())
                         ,cmdPutnameCB.isSelected(),decodeColorExt(cmdTextColor.getSelectedIndex())
                         ,cmdName.getText(),8+cmdFsize.getSelectedIndex()*2,cmdCodeVal.getText(),cmdCode.isSelected(),
                         aux1reset.isSelected(),aux2reset.isSelected()),dispaux_nr);
                      i=dispaux_nr;
            dispaux_nr++;
            }
                      if (cmdPutnameCB.isSelected()) doFontMetrics=true;
                      has_changed=true;
              cmd_x=cmd_y=cmd_x_end=cmd_y_end=0;
                      drawing_aux=0;
                      repaint();
                      currDev=old_dev;

                      dragging_aux=1;
                      firstdragging=true;
                      drawing_aux_which=i;
                      onWhat=9;
                      firstDTdrag=true;
            }
                    else if (dragging_text==1)
                    {
                        // The click position replaces the item's coordinates only after
                        // firstdragging has been cleared. Otherwise the item keeps the
                        // coordinates it already has. mod_x and mod_y keep the grab offset, so
                        // the item does not jump to the pointer.
                        if (!firstdragging)
                {
                          ((DescText)ctexts.elementAt(dragging_text_which)).xd=e.getX()-mod_x;
                          ((DescText)ctexts.elementAt(dragging_text_which)).yd=e.getY()-mod_y;
                }
                            // With Ctrl held, the snap setting is inverted; snapping still
                            // requires the grid to be on. xd/grid is integer division before
                            // Math.round. With grid 10 and xd 37 the result is 30, the grid
                            // line at or left of the point for non-negative coordinates.
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((DescText)ctexts.elementAt(dragging_text_which)).xd=
                             (Math.round(((DescText)ctexts.elementAt(dragging_text_which)).xd/grid)*grid);
                         ((DescText)ctexts.elementAt(dragging_text_which)).yd=
                             (Math.round(((DescText)ctexts.elementAt(dragging_text_which)).yd/grid)*grid);
                            }
                        dragging_text=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_cmd==1)
            {
                        if (!firstdragging)
                {
                          ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).xd=e.getX()-mod_x;
                          ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).xd=
                             (Math.round(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).xd/grid)*grid);
                         ((DispCmd)dispcmd.elementAt(drawing_cmd_which)).yd=
                             (Math.round(((DispCmd)dispcmd.elementAt(drawing_cmd_which)).yd/grid)*grid);
                            }

                        dragging_cmd=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_mulcmd==1)
            {
                        if (!firstdragging)
                {
                          ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).xd=e.getX()-mod_x;
                          ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).xd=
                             (Math.round(((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).xd/grid)*grid);
                         ((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).yd=
                             (Math.round(((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).yd/grid)*grid);
                            }
                        dragging_mulcmd=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_stampa==1)
            {
                        if (!firstdragging)
                {
                          ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).xd=e.getX()-mod_x;
                          ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).xd=
                             (Math.round(((DispStampa)dispstampa.elementAt(drawing_stampa_which)).xd/grid)*grid);
                         ((DispStampa)dispstampa.elementAt(drawing_stampa_which)).yd=
                             (Math.round(((DispStampa)dispstampa.elementAt(drawing_stampa_which)).yd/grid)*grid);
                            }
                        dragging_stampa=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_aux==1)
            {
                        if (!firstdragging)
                {
                          ((DispAux)dispaux.elementAt(drawing_aux_which)).xd=e.getX()-mod_x;
                          ((DispAux)dispaux.elementAt(drawing_aux_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((DispAux)dispaux.elementAt(drawing_aux_which)).xd=
                             (Math.round(((DispAux)dispaux.elementAt(drawing_aux_which)).xd/grid)*grid);
                         ((DispAux)dispaux.elementAt(drawing_aux_which)).yd=
                             (Math.round(((DispAux)dispaux.elementAt(drawing_aux_which)).yd/grid)*grid);
                            }
                        dragging_aux=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_sense==1)
            {
                        if (!firstdragging)
                {
                          ((SensibleArea)senses.elementAt(dragging_sense_which)).xd=e.getX()-mod_x;
                          ((SensibleArea)senses.elementAt(dragging_sense_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((SensibleArea)senses.elementAt(dragging_sense_which)).xd=
                             (Math.round(((SensibleArea)senses.elementAt(dragging_sense_which)).xd/grid)*grid);
                         ((SensibleArea)senses.elementAt(dragging_sense_which)).yd=
                             (Math.round(((SensibleArea)senses.elementAt(dragging_sense_which)).yd/grid)*grid);
                            }
                        dragging_sense=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_srect==1)
            {
                        if (!firstdragging)
                {
                          ((SimpleRect)simplerect.elementAt(drawing_srect_which)).xd=e.getX()-mod_x;
                          ((SimpleRect)simplerect.elementAt(drawing_srect_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((SimpleRect)simplerect.elementAt(drawing_srect_which)).xd=
                             (Math.round(((SimpleRect)simplerect.elementAt(drawing_srect_which)).xd/grid)*grid);
                         ((SimpleRect)simplerect.elementAt(drawing_srect_which)).yd=
                             (Math.round(((SimpleRect)simplerect.elementAt(drawing_srect_which)).yd/grid)*grid);
                            }
                        dragging_srect=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_image==1)
            {
                        if (!firstdragging)
                {
                          ((DispImage)dispimage.elementAt(drawing_image_which)).xd=e.getX()-mod_x;
                          ((DispImage)dispimage.elementAt(drawing_image_which)).yd=e.getY()-mod_y;
                }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((DispImage)dispimage.elementAt(drawing_image_which)).xd=
                             (Math.round(((DispImage)dispimage.elementAt(drawing_image_which)).xd/grid)*grid);
                         ((DispImage)dispimage.elementAt(drawing_image_which)).yd=
                             (Math.round(((DispImage)dispimage.elementAt(drawing_image_which)).yd/grid)*grid);
                            }
                        dragging_image=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    has_changed=true;
            }
            else if (dragging_rect==1)
            {
                        if (!firstdragging)
                {
                          ((DispRect)disprect.elementAt(drawing_rect_which)).xd=e.getX()-mod_x;
                          ((DispRect)disprect.elementAt(drawing_rect_which)).yd=e.getY()-mod_y;
                }
                        // For rectangles the next Motion output is armed before snapping. The
                        // snap below still applies to the rectangle at drawing_rect_which.
                        dragging_rect=0;
                            onWhat=0;
                setCursor(defaultCur);
                doMouseNormal=true;
                repaint();
                    if (just_added_drawrect)
                {
                      just_added_drawrect=false;
                      // look for the next motion output that still needs its rectangle
                      i=checking_rect_which+1;
                      // The chain resumes from the output after the one just drawn. Each
                      // dropped rectangle arms the next selected Motion output until none are
                      // left. The dangling else branches advance i just as in the first
                      // search.
                      while (i<devData[currDev].digiNR && drawing_rect==0)
                  if (devData[currDev].digioCB[i].isSelected())
              if (devData[currDev].digioCBType[i].getSelection().getActionCommand().equals("Motion"))
                  {
                            just_added_drawrect=true;
                      checking_rect_which=i;
                            placeStatus.setText(langStrings[17]+" "+devData[currDev].digioCB_name[i]);
                            placeWindow.setVisible(true);
                            doMouseHand=true;
                drawing_rect=1;
                  }
                      else i++;
                      else i++;
                  // The device's value dialog is raised only when no further rectangle is
                  // pending and no device is being modified.
                  if (drawing_rect==0)
              if (modify_device==0)
                            devData[currDev].valJDialog.toFront();
              }
                            if (hasSnap ^ hasCTRL)
                            if (hasGrid)
                            {
                             ((DispRect)disprect.elementAt(drawing_rect_which)).xd=
                             (Math.round(((DispRect)disprect.elementAt(drawing_rect_which)).xd/grid)*grid);
                         ((DispRect)disprect.elementAt(drawing_rect_which)).yd=
                             (Math.round(((DispRect)disprect.elementAt(drawing_rect_which)).yd/grid)*grid);
                            }
                    has_changed=true;
                }
                else if (dragging==1)
            {
                if (!firstdragging)
            {
                ((Dispositivo)devices.elementAt(
                dragging_device_which)).xd=e.getX()-mod_x;
                ((Dispositivo)devices.elementAt(
            dragging_device_which)).yd=e.getY()-mod_y;
            }
            dragging=0;
                    onWhat=0;
                    repaint();
                    if (just_added_device)
                    {
                      just_added_device=false;
              done=true;
                      drawing_rect=0;
                      i=0;
              // The two trailing else branches pair with the two nested ifs. i advances past
              // unselected and non-Motion outputs. The loop stops at the first selected Motion
              // output, which then enters rectangle-drawing mode for the device just dropped.
              while (i<devData[currDev].digiNR && done)
            if (devData[currDev].digioCB[i].isSelected())
            if (devData[currDev].digioCBType[i].getSelection().getActionCommand().equals("Motion"))
              {
                        drawing_rect=1;
                  checking_rect_which=i;
                        just_added_drawrect=true;
                        placeStatus.setText(langStrings[17]+" "+devData[currDev].digioCB_name[i]);
                        placeWindow.setVisible(true);
                        doMouseHand=true;
                done=false;
              }
                  else i++;
                  else i++;
            if (done)
            {

            }
             }
             has_changed=true;
                     // Snapping happens after the rectangle chain is started. It moves only
                     // the dropped device, not the rectangle that is about to be drawn.
                     if (hasSnap ^ hasCTRL)
                     if (hasGrid)
                     {
                      ((Dispositivo)devices.elementAt(dragging_device_which)).xd=
                      (Math.round(((Dispositivo)devices.elementAt(dragging_device_which)).xd/grid)*grid);
                  ((Dispositivo)devices.elementAt(dragging_device_which)).yd=
                      (Math.round(((Dispositivo)devices.elementAt(dragging_device_which)).yd/grid)*grid);
                     }
                }
            else
            {
                    done=true;
                // In edit mode a plain click on a device opens the dialog for placing a button
                // built from that device's commands. It returns, so nothing later in the
                // method runs.
                if ((!justRT) && (!runRT))
            for (i=0;i<device_nr;i++)
            if (((Dispositivo)devices.elementAt(i))!=null)
                    if ((x>((Dispositivo)devices.elementAt(i)).xd) &&
            (x<(((Dispositivo)devices.elementAt(i)).xd+((Dispositivo)devices.elementAt(i)).wd)))
            if ((y>((Dispositivo)devices.elementAt(i)).yd) &&
            (y<(((Dispositivo)devices.elementAt(i)).yd+((Dispositivo)devices.elementAt(i)).hd)))
               {
            dragging_device_which=i;
                     adding_global=0;

                 int tical=0;
                     // adding_global is cleared so a button placed from this dialog belongs to
                     // the clicked device.
                     cmdWindow=new JDialog(myself,langStrings[18],false);

                     cmdWindow.setResizable(false);
                     cmdWindow.getContentPane().setBackground(blu_scuro);

             total_cmd=0;
            // cmdCB and cboxes_id hold 150 entries, so a device may list at most 150 commands.
            // total_cmd tells the placement code how many checkboxes are valid.
            for (tical=0;tical<devData[((Dispositivo)devices.elementAt(i)).cDev].cmds_nr;tical++)
             {
                       cmdCB[tical]=new JCheckBox(allCommands[devData[
            ((Dispositivo)devices.elementAt(i)).cDev].commands[tical]].desc,false);
                     cmdCB[tical].setBackground(blu_scuro);
            cboxes_id[tical]=devData[((Dispositivo)devices.elementAt(i)).cDev].commands[tical];
                       cmdWindow.add(cmdCB[tical]);
                       cmdCB[tical].addItemListener(myself);
            total_cmd++;
            }
                    Panel panou=new Panel();
            panou.setLayout(fl_lo_left_0_0);
                     cmdPutnameCB.setBackground(blu_scuro);
                 panou.add(cmdPutnameCB);
                     cmdName.setText("");
             panou.add(cmdName);
            cmdWindow.add(panou);
            panou=new Panel();
            panou.add(new JLabel(langStrings[9]));
            panou.add(cmdBgColor);
            panou.add(cmdTextColor);
            panou.add(cmdFsize);
            panou.setLayout(gr_lo_1_3);
            cmdWindow.add(panou);
             panou= new Panel();
            Panel panou2=new Panel();
            panou2.setLayout(fl_lo_left);
            panou2.add(new JLabel(langStrings[19]));
                     panou2.add(cmdDimension);
                     // Removing the listener before adding it keeps exactly one registration,
                     // however many times the dialog is opened.
                     cmdDimension.removeItemListener(myself);
                     cmdDimension.addItemListener(myself);
            panou.add(panou2);
                 Panel panou3 = new Panel();
                 panou3.setLayout(fl_lo_left);
                 panou3.add(cmdCode);
                     panou3.add(cmdCodeVal);

            panou.setLayout(gr_lo_1_2);
                 panou.add(panou3);
            cmdWindow.add(panou);

            panou= new Panel();
            JButton p=new JButton(langStrings[15]);
            p.setActionCommand("PlaceCom");
            p.addActionListener(myself);
            panou.add(p);
            p=new JButton(langStrings[20]);
            p.setActionCommand("ExitBut");
            p.addActionListener(myself);
            panou.add(p);
            panou.setLayout(gr_lo_1_2);
                     cmdWindow.add(panou);
            cmdWindow.setLayout(gr_lo_0_1);
                     // The height is 32 pixels per command plus three rows, centred on
                     // screenX/screenY. For example, 4 commands give 224 pixels.
                     cmdWindow.setBounds(screenX/2-155,screenY/2-32*(tical+3)/2,310,32*(tical+3));
                     cmdWindow.setVisible(true);
             return;
                   }
            // Sensitive areas switch layers in both edit and run mode. Any layer but the main
            // one is hidden and has its graphics and buffer dropped before the target layer
            // pIdx is shown. The main layer is never hidden here.
            for (i=0;i<senses_nr;i++)
            if (((SensibleArea)senses.elementAt(i))!=null)
                    if ((x>((SensibleArea)senses.elementAt(i)).xd) &&
            (x<(((SensibleArea)senses.elementAt(i)).xd+((SensibleArea)senses.elementAt(i)).wd)))
            if ((y>((SensibleArea)senses.elementAt(i)).yd) &&
            (y<(((SensibleArea)senses.elementAt(i)).yd+((SensibleArea)senses.elementAt(i)).hd)))
            {
            if (myIndex!=mainLayer)
                     {
                      ((Piano)pianos.elementAt(myIndex)).setVisible(false);
                      ((Piano)pianos.elementAt(myIndex)).gg=null;
                      ((Piano)pianos.elementAt(myIndex)).buffer=null;
                     }
                      ((Piano)pianos.elementAt(((SensibleArea)senses.elementAt(i)).pIdx)).setVisible(true);
             return;
            }
                // In run mode the first visible button under the pointer wins, checked in this
                // order: command, multi, print, aux. Later kinds are not tested once one
                // matches.
                if ((justRT) || (runRT))
                {
                 for (i=0;i<dispcmd_nr;i++)
             if ((DispCmd)dispcmd.elementAt(i)!=null)
                 if ((x>=((DispCmd)dispcmd.elementAt(i)).xd) &&
            (x<=(((DispCmd)dispcmd.elementAt(i)).xd+((DispCmd)dispcmd.elementAt(i)).wd)))
            if ((y>=((DispCmd)dispcmd.elementAt(i)).yd) &&
            (y<=(((DispCmd)dispcmd.elementAt(i)).yd+((DispCmd)dispcmd.elementAt(i)).hd)))
                 if (((DispCmd)dispcmd.elementAt(i)).isVisible)
                 {
                   // When commands are blocked, the click returns before the button gets its
                   // pressed look.
                   if (!canSendCommands) return;
              ((DispCmd)dispcmd.elementAt(i)).xd++;
              ((DispCmd)dispcmd.elementAt(i)).yd++;
              ((DispCmd)dispcmd.elementAt(i)).wd-=2;
              ((DispCmd)dispcmd.elementAt(i)).hd-=2;
                  drawing_cmd_which=i;
                  repaint();
            cmd_pressed_is_stampa=0;
              // Buttons that need a code open the code dialog. Others fire the confirm action
              // directly as an ACTION_PERFORMED event (id 1001).
              if (((DispCmd)dispcmd.elementAt(drawing_cmd_which)).usecode)
                  {
                    codeJDialogCreate(false);
                    codeValue.setText("");
                    codeValue.requestFocus();
              codeJDialog.setVisible(true);
              }
                  else myself.actionPerformed(new ActionEvent(myself,ActionEvent.ACTION_PERFORMED,"c-ok"));
              return;
             }
                 for (i=0;i<multibut_nr;i++)
             if ((MultiButton)multibutcmd.elementAt(i)!=null)
                 if ((x>=((MultiButton)multibutcmd.elementAt(i)).xd) &&
            (x<=(((MultiButton)multibutcmd.elementAt(i)).xd+((MultiButton)multibutcmd.elementAt(i)).wd)))
            if ((y>=((MultiButton)multibutcmd.elementAt(i)).yd) &&
            (y<=(((MultiButton)multibutcmd.elementAt(i)).yd+((MultiButton)multibutcmd.elementAt(i)).hd)))
                 {
                   if (!canSendCommands) return;
              ((MultiButton)multibutcmd.elementAt(i)).xd++;
              ((MultiButton)multibutcmd.elementAt(i)).yd++;
              ((MultiButton)multibutcmd.elementAt(i)).wd-=2;
              ((MultiButton)multibutcmd.elementAt(i)).hd-=2;
              drawing_mulcmd_which=i;
                  repaint();
            cmd_pressed_is_stampa=0;
              if (((MultiButton)multibutcmd.elementAt(drawing_mulcmd_which)).usecode)
                  {
              codeJDialogCreate(true);
                    codeValue.setText("");
                    codeValue.requestFocus();
              codeJDialog.setVisible(true);
              }
                  else myself.actionPerformed(new ActionEvent(myself,ActionEvent.ACTION_PERFORMED,"mc-ok"));
              return;
             }
                for (i=0;i<dispstampa_nr;i++)
             if ((DispStampa)dispstampa.elementAt(i)!=null)
                 if ((x>=((DispStampa)dispstampa.elementAt(i)).xd) &&
            (x<=(((DispStampa)dispstampa.elementAt(i)).xd+((DispStampa)dispstampa.elementAt(i)).wd)))
            if ((y>=((DispStampa)dispstampa.elementAt(i)).yd) &&
            (y<=(((DispStampa)dispstampa.elementAt(i)).yd+((DispStampa)dispstampa.elementAt(i)).hd)))
                {
                ((DispStampa)dispstampa.elementAt(i)).xd++;
                ((DispStampa)dispstampa.elementAt(i)).yd++;
                ((DispStampa)dispstampa.elementAt(i)).wd-=2;
                ((DispStampa)dispstampa.elementAt(i)).hd-=2;
                drawing_stampa_which=i;
                    repaint();
                    // Print buttons share the "c-ok2" action with aux buttons and are told
                    // apart by cmd_pressed_is_stampa.
                    cmd_pressed_is_stampa=1;
            if (((DispStampa)dispstampa.elementAt(drawing_stampa_which)).usecode)
            {
             codeJDialogCreate(false);
                       codeValue.setText("");
                       codeValue.requestFocus();
                       codeJDialog.setVisible(true);
            }
            else myself.actionPerformed(new ActionEvent(myself,ActionEvent.ACTION_PERFORMED,"c-ok2"));
            return;
            }
                for (i=0;i<dispaux_nr;i++)
             if ((DispAux)dispaux.elementAt(i)!=null)
                 if ((x>=((DispAux)dispaux.elementAt(i)).xd) &&
            (x<=(((DispAux)dispaux.elementAt(i)).xd+((DispAux)dispaux.elementAt(i)).wd)))
            if ((y>=((DispAux)dispaux.elementAt(i)).yd) &&
            (y<=(((DispAux)dispaux.elementAt(i)).yd+((DispAux)dispaux.elementAt(i)).hd)))
                {
                ((DispAux)dispaux.elementAt(i)).xd++;
                ((DispAux)dispaux.elementAt(i)).yd++;
                ((DispAux)dispaux.elementAt(i)).wd-=2;
                ((DispAux)dispaux.elementAt(i)).hd-=2;
                drawing_aux_which=i;
                    repaint();
                    // cmd_pressed_is_aux marks the press for the shared "c-ok2" action.
                    cmd_pressed_is_aux=1;
            if (((DispAux)dispaux.elementAt(drawing_aux_which)).usecode)
            {
             codeJDialogCreate(false);
                       codeValue.setText("");
                       codeValue.requestFocus();
                       codeJDialog.setVisible(true);
            }
            else myself.actionPerformed(new ActionEvent(myself,ActionEvent.ACTION_PERFORMED,"c-ok2"));
            return;
            }

            for (i=0;i<device_nr;i++)
            if (((Dispositivo)devices.elementAt(i))!=null)
                    if ((x>((Dispositivo)devices.elementAt(i)).xd) && (x<(((Dispositivo)devices.elementAt(i)).xd+((Dispositivo)devices.elementAt(i)).wd)))
            if ((y>((Dispositivo)devices.elementAt(i)).yd) && (y<(((Dispositivo)devices.elementAt(i)).yd+((Dispositivo)devices.elementAt(i)).hd)))
                    {
            dragging_device_which=i;
            // A right click on a device at run time opens a quick command dialog. All entries
            // share one ButtonGroup, so only one command or special value is chosen per send.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK)!=0)
            {

                        if (!canSendCommands) return;
                        if (cmdWindow!=null) cmdWindow.setVisible(false);
                     cmdWindow=new JDialog(myself,langStrings[21],false);

                     cmdWindow.setResizable(false);
                     cmdWindow.getContentPane().setBackground(blu_scuro);

                        int tical;

                        total_cmd=0;
                         fastCBG=new ButtonGroup();

             for (tical=0;tical<devData[((Dispositivo)devices.elementAt(i)).cDev].cmds_nr;tical++)
                 {
                  cmdCB[tical]=new JCheckBox(allCommands[devData[((Dispositivo)devices.elementAt(i)).cDev].commands[tical]].desc,false);
              cmdCB[tical].setActionCommand(allCommands[devData[((Dispositivo)devices.elementAt(i)).cDev].commands[tical]].desc);
              cmdCB[tical].setBackground(blu_scuro);
              fastCBG.add(cmdCB[tical]);

              cboxes_id[tical]=devData[((Dispositivo)devices.elementAt(i)).cDev].commands[tical];

                      cmdWindow.getContentPane().add(cmdCB[tical]);
              total_cmd++;
                        }

                        total_sp_cmd=0;
             // spCB and spCBvals hold 32 entries, so sp_nr must not exceed 32. Each special
             // entry pairs a checkbox with a 6-column text field for its value.
             for (tical=0;tical<devData[((Dispositivo)devices.elementAt(i)).cDev].sp_nr;tical++)
                 {
                  spCB[tical]=new JCheckBox(devData[((Dispositivo)devices.elementAt(i)).cDev].sp_labels[tical],false);
              spCB[tical].setActionCommand(devData[((Dispositivo)devices.elementAt(i)).cDev].sp_labels[tical]);
              spCB[tical].setBackground(blu_scuro);

              JPanel aux_panel=new JPanel(fl_lo_left_0_0);
              aux_panel.setBackground(blu_scuro);
                          spCBvals[tical]=new JTextField(6);
              aux_panel.add(spCB[tical]);
              aux_panel.add(spCBvals[tical]);

              fastCBG.add(spCB[tical]);

                      cmdWindow.getContentPane().add(aux_panel);
                          total_sp_cmd++;
                        }

              // With no commands and no special entries the dialog shows only a message and an
              // exit button.
              if ((total_cmd+total_sp_cmd)==0)
              {
                    cmdWindow.getContentPane().add(new JLabel(langStrings[22],JLabel.CENTER));
                   Panel earea=new Panel();

            JButton earea_button=new JButton(langStrings[20]);
            earea_button.setActionCommand("ExitBut");
            earea_button.addActionListener(myself);
                    earea.add(earea_button);

            earea.setLayout(gr_lo_1_1);
                    cmdWindow.getContentPane().add(earea);
                tical++;
                tical++;
                  }
              else
                      {
                   Panel earea=new Panel();
            JButton earea_button=new JButton(langStrings[23]);
            earea_button.setActionCommand("c-ok2");
            earea_button.addActionListener(myself);
                    earea.add(earea_button);
            earea_button=new JButton(langStrings[20]);
            earea_button.setActionCommand("ExitBut");
            earea_button.addActionListener(myself);
                    earea.add(earea_button);
            earea.setLayout(gr_lo_1_2);
                    cmdWindow.getContentPane().add(earea);
              }

                      cmdWindow.getContentPane().setLayout(gr_lo_0_1);
                      // The height is 32 pixels per entry plus one button row. For example, 3
                      // commands and 2 specials give 192 pixels.
                      cmdWindow.setBounds(screenX/2-145,screenY/2-32*(total_sp_cmd+total_cmd+1)/2,290,32*(total_sp_cmd+total_cmd+1));
                      cmdWindow.setVisible(true);
                      return;
                      }
                      // A left click on a device at run time does something only while the
                      // device is in alarm. It then loads and lists its alarms.
                      if (!devData[((Dispositivo)devices.elementAt(i)).cDev].inAlarm) return;
                      Color color_al=new Color(10079436);
                      int j=0;
                      // Only one alarm dialog exists at a time. Any previous one is hidden and
                      // dropped before the new one is built.
                      if (alarmsJDialog!=null) {alarmsJDialog.setVisible(false);alarmsJDialog=null;}
              alarmsJDialog = new JDialog(mF,langStrings[24]);
              alarmsJDialog.addWindowListener(myself);

                      alarmsJDialog.setResizable(false);
                  alarmsJDialog.getContentPane().setBackground(blu_chiaro);

                      alarmsJDialog.setFont(appFont);
                      if (warnWaitAlm!=null) warnWaitAlm.setVisible(false);
                      warnWaitAlm.setVisible(true);
                      try
                      {
                       String urlString="";
            // Model 500 uses runtime.cgi with a random rnd parameter so each request has a new
            // URL. Other models query devalarm.cgi. Both pass the device's realuid.
            if (xweb_model==500) urlString="http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/runtime.cgi?pg=2&UID="
                       +devData[((Dispositivo)devices.elementAt(i)).cDev].realuid+"&rnd="+(Math.random()*6494239);
                       else urlString="http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/devalarm.cgi?UID="
                       +devData[((Dispositivo)devices.elementAt(i)).cDev].realuid;
               BufferedReader d = new BufferedReader(new InputStreamReader(
            new URL(urlString).openConnection().getInputStream()));
              String z;
                      Panel panou=new Panel();

                      JLabel label=new JLabel(((Dispositivo)devices.elementAt(i)).labeld,JLabel.CENTER);
                      label.setBackground(color_al);
                      label.setForeground(Color.red);
                      alarmsJDialog.getContentPane().add(label);
              panou.setLayout(gr_lo_1_2);
                      label=new JLabel(langStrings[25],JLabel.CENTER);
                      label.setBackground(color_al);
                      label.setForeground(Color.black);
                      panou.add(label);
                      label=new JLabel(langStrings[26],JLabel.CENTER);
                      label.setBackground(color_al);
                      label.setForeground(Color.black);
                      panou.add(label);
                      panou.setBackground(color_al);

                      alarmsJDialog.getContentPane().add(panou);

                      // one alarm per line, two fields separated by '|'
              while ((z=d.readLine())!=null)
              {
                       panou=new Panel();
            panou.setLayout(gr_lo_1_2);
                       panou.setBackground(blu_chiaro);
            // Each line needs two '|' fields. A line without a second field makes nextToken
            // throw. The empty catch then ends reading, and the dialog shows the rows built so
            // far.
            StringTokenizer stk=new StringTokenizer(z,"|");
            label=new JLabel(stk.nextToken(),JLabel.LEFT);
                       label.setForeground(Color.white);
            panou.add(label);
            label=new JLabel(stk.nextToken(),JLabel.RIGHT);
                       label.setForeground(Color.white);
            panou.add(label);
                       alarmsJDialog.getContentPane().add(panou);

               j++;
                      }
            d.close();
               }
                     catch(Exception error_e)
                     {
            }
                 warnWaitAlm.setVisible(false);

            Panel panou=new Panel();
            panou.setLayout(gr_lo_1_3);
             JButton earea=new JButton(langStrings[27]);
             earea.setActionCommand("closeal");
                     earea.addActionListener(myself);

            panou.add(new JLabel(""));
                   panou.add(earea);
            panou.add(new JLabel(""));
                   alarmsJDialog.getContentPane().add(panou);
                 // The rows are the device name, the header, one per alarm and the close
                 // button. The height is (j+3)*26+20: with 2 alarms, 150 pixels.
                 alarmsJDialog.getContentPane().setLayout(new GridLayout(j+3,1));
                     j=(j+3)*26+20;
                 // This dialog is centred on the real screen size. The command dialogs use
                 // screenX/screenY.
                 alarmsJDialog.setBounds(screenSize.width/2-155, screenSize.height/2-j/2,310,j);
                 alarmsJDialog.setVisible(true);

            return;
                    }
            // A run-mode click on empty space returns to the main layer, hiding and releasing any
            // other layer shown.
            if (myIndex!=mainLayer)
                    {
                     ((Piano)pianos.elementAt(myIndex)).setVisible(false);
                     ((Piano)pianos.elementAt(myIndex)).gg=null;
                     ((Piano)pianos.elementAt(myIndex)).buffer=null;
                    }
                     ((Piano)pianos.elementAt(mainLayer)).setVisible(true);
                }
               }
            }
            }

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
                            if (dragging + dragging_text + dragging_sense + dragging_rect + dragging_image != 0) {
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
                propJDialog.setBounds(e.getXOnScreen()-180, e.getYOnScreen()-50, 360, 100);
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
                  for (int z = 0; z < MAX_PIANOS; z++) {
                    try {
                      if (pianos.elementAt(z)!=null)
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

        /**
         * Returns one more than the highest buttonID in use, or 1 when there are no buttons. Null and
         * failing entries are skipped. For example, ids 2 and 5 give 6, so a freed id is reused only if
         * it was the highest.
         */
        public int getButtonID() {
          int findmax = 0;
          for (int i = 0; i < dispcmd_nr; i++) {
            try {
              if (dispcmd.elementAt(i) != null) {
                if (dispcmd.elementAt(i).buttonID > findmax) {
                  findmax = dispcmd.elementAt(i).buttonID;
                }
              }
            } catch (Exception e) {}
          }
          return findmax + 1;
        }

        /**
         * All buttons are made visible first, so a button removed from a multibutton shows again. Then
         * every id listed in a multibutton is hidden.
         */
        public void doButtonVisibility() {
          for (int cc = 0; cc < this.dispcmd_nr; cc++) {
            try {
              if (dispcmd.elementAt(cc) != null) {
                dispcmd.elementAt(cc).isVisible = true;
              }
            } catch (Exception e) {}
          }

          //now cycling the multis: buttons grouped in a multibutton are hidden
          for (int a=0; a < this.multibut_nr; a++){
            if (multibutcmd.elementAt(a) != null){
              for (int b=0;b < multibutcmd.elementAt(a).idNR; b++) {
                boolean nso = false;
                // The search stops at the first button with a matching id, so if two buttons share an id
                // only the earlier one is hidden.
                for (int c=0; nso == false && c < this.dispcmd_nr; c++){
                 try {
                   if (dispcmd.elementAt(c) != null){
                    if (dispcmd.elementAt(c).buttonID == multibutcmd.elementAt(a).ids[b]) {
                      nso = true;
                      dispcmd.elementAt(c).isVisible = false;
                    }
                  }
                } catch (Exception e) {}
                }
              }
            }
          }
        }

        /**
         * The dialog is built only on the first call, so li_multi picks its "mc-ok"/"c-ok" command
         * only then; isCodeMulti follows every call, so the OK handler knows which press asked.
         */
        public void codeJDialogCreate(boolean li_multi) {

            if (codeJDialog == null) {
                codeJDialog = new JDialog(mF, langStrings[31], true);

                // Replaces the field's initial password field, so listeners must be attached to
                // this instance.
                codeValue = new JPasswordField(3);

                // Centres a 160x100 dialog; with the default 800x600 it sits at (320, 250).
                codeJDialog.setBounds(screenX / 2 - 80, screenY / 2 - 50, 160, 100);

                Panel pera = new Panel();

                pera.setForeground(Color.black);

                pera.add(new JLabel(langStrings[32]));
                pera.add(codeValue);

                codeJDialog.getContentPane().add(pera);

                pera = new Panel();

                JButton tempb = new JButton(langStrings[33]);
                tempb.setForeground(Color.black);
                tempb.addActionListener(this);
                if (li_multi) {
                    tempb.setActionCommand("mc-ok");
                    isCodeMulti = true;
                } else {
                    tempb.setActionCommand("c-ok");
                    isCodeMulti = false;
                }
                pera.add(tempb);

                tempb = new JButton(langStrings[20]);
                tempb.setForeground(Color.black);
                tempb.addActionListener(this);
                tempb.setActionCommand("c-exit");
                pera.add(tempb);

                codeJDialog.getContentPane().add(pera);

                codeJDialog.getContentPane().setLayout(gr_lo_2_1);
                codeJDialog.getContentPane().setBackground(blu_chiaro);
                codeJDialog.getContentPane().setForeground(Color.white);

                codeValue.setForeground(Color.black);
                codeValue.setBackground(Color.white);
                codeValue.setEchoChar('*');
                codeValue.addActionListener(this);
            }
            isCodeMulti = li_multi;

        }

        /**
         * The dialog is built once, so only the first modal_parent passed becomes its owner.
         */
        public void warnPlaceComCreate(JDialog modal_parent) {

            if (warnPlaceCom == null) {
                warnPlaceCom = new JDialog(modal_parent, langStrings[34], true);

                warnPlaceCom.setBounds(screenX / 2 - 150, screenY / 2 - 50, 300, 100);

                Panel pera = new Panel();

                pera.setForeground(Color.black);

                pera.add(new JLabel(langStrings[35]));

                warnPlaceCom.add(pera);

                pera = new Panel();

                JButton tempb = new JButton(langStrings[33]);
                tempb.setForeground(Color.black);
                tempb.addActionListener(this);
                tempb.setActionCommand("PC2OK");
                pera.add(tempb);

                tempb = new JButton(langStrings[36]);
                tempb.setForeground(Color.black);
                tempb.addActionListener(this);
                tempb.setActionCommand("PC2EX");
                pera.add(tempb);

                warnPlaceCom.add(pera);

                warnPlaceCom.getContentPane().setLayout(gr_lo_2_1);
                warnPlaceCom.getContentPane().setBackground(blu_chiaro);
                warnPlaceCom.getContentPane().setForeground(Color.white);
            }

        }

        /**
         * Adds s only if no entry is equal to it, so the list never holds duplicates; this needs
         * createImageLoader to have run first.
         */
        public void addImageIL(String s) {

            int j;

            boolean doit = true;

            j = flist.getItemCount();

            for (int i = 0; i < j; i++) {
                if (flist.getItem(i).equals(s)) {
                    doit = false;
                }
            }

            if (doit) {
                flist.add(s);
            }

        }

        /**
         * Builds a fresh list on every call and seeds it from flistMain, so entries added to the
         * previous loader's list are not carried over.
         */
        public void createImageLoader() {
            flist = new List(12);
            imgloader = new JDialog(this, true);
            imgloader.setTitle(langStrings[37]);
            imgloader.setSize(190, 300);
            imgloader.setResizable(false);

            GridBagConstraints gbc = new GridBagConstraints();

            imgloader.getContentPane().setLayout(new GridBagLayout());

            imgloader.getContentPane().setBackground(blu_chiaro);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0;
            // The list takes all spare vertical space; the button row below uses weighty 0, so it
            // keeps its preferred height.
            gbc.weighty = 1;

            imgloader.getContentPane().add(flist, gbc);

            // flist must already be replaced above, because addImageIL checks for duplicates
            // against flist.
            int j = flistMain.getItemCount();
            for (int i = 0; i < j; i++) {
                addImageIL(flistMain.getItem(i));
            }

            JPanel jp1 = new JPanel();

            jp1.setBackground(blu_chiaro);

            JButton tempb = new JButton(langStrings[33]);
            tempb.setActionCommand("ok_limg");
            tempb.addActionListener(this);
            jp1.add(tempb);

            tempb = new JButton(langStrings[36]);
            tempb.setActionCommand("canc_limg");
            tempb.addActionListener(this);
            jp1.add(tempb);

            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.weightx = 0;
            gbc.weighty = 0;

            imgloader.getContentPane().add(jp1, gbc);
        }

        /**
         * Turning RT on locks the editing menus; turning it off restores them.
         */
        public void setRT(boolean on) {

            if (on) {
                startRT.setEnabled(false);
                stopRT.setEnabled(true);
                tool_menu.setEnabled(false);
                layer_menu.setEnabled(false);
                fileJMenu.setEnabled(false);
                imagesJMenu.setEnabled(false);
                digital_inputs.setEnabled(false);
                // Fast refresh stays off unless at least one input of a device blinks.
                needsFastRefresh = false; // test if RT must be refresed quickly (due to blinking)
                for (int i = 0; i < device_nr; i++) {
                    // If reading a device fails, the rest of that device's inputs are skipped and
                    // the scan moves on to the next device.
                    try {
                        for (int iia = 0; iia < devices.elementAt(i).inputs_nr; iia++) {
                            if (devices.elementAt(i).inputs_blink[iia]) {
                                needsFastRefresh = true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            } else {
                startRT.setEnabled(true);
                stopRT.setEnabled(false);
                tool_menu.setEnabled(true);
                layer_menu.setEnabled(true);
                fileJMenu.setEnabled(true);
                imagesJMenu.setEnabled(true);
                digital_inputs.setEnabled(true);
            }

        }

        public void windowActivated(WindowEvent tempwe) {
        }

        public void windowClosed(WindowEvent tempwe) {
        }

        /**
         * errorCommands is always hidden; any other window is hidden only when this is not the
         * main layer.
         */
        public void windowClosing(WindowEvent tempwe) {
            if (tempwe.getWindow() == errorCommands) {
                tempwe.getWindow().setVisible(false);
            }
            if (myIndex != mainLayer) {
                tempwe.getWindow().setVisible(false);
            }
        }

        /**
         * Keeps the image-wait window in front while it shows, except when the load-error window
         * is visible so that it is not covered.
         */
        public void windowDeactivated(WindowEvent tempwe) {
            if (imgwaitWindow.isVisible()) {
                if (!loaderrWindow.isVisible()) {
                    imgwaitWindow.toFront();
                }
            }
        }

        public void windowDeiconified(WindowEvent tempwe) {
        }

        public void windowIconified(WindowEvent tempwe) {
        }

        public void windowOpened(WindowEvent tempwe) {
        }

        /**
         * Builds the whole window for one layer. justRT, isGlobal, iAmLocal, canSaveFast, noauxshow
         * and fsmIsOn are read only once here, so they must be set before the call. wd and hd give the
         * window size, flag decides whether it is shown at once, and index must match this window's
         * slot in pianos.
         */
        public void init(String s, Color color, int x, int y, int wd, int hd, Image image, String s1, boolean flag, int index)
        {
            tool_menu = new JMenu(langStrings[38]);
            winJMenu = new JMenu(langStrings[39]);
            layer_menu = new JMenu(langStrings[40]);
            fileJMenu = new JMenu(langStrings[41]);
            imagesJMenu = new JMenu(langStrings[42]);
            runtimeJMenu = new JMenu(langStrings[43]);
            digital_inputs = new JMenu(langStrings[44]);
            this.myBgcolor = color;
            this.myIndex = index;
            mybgimage = image;
            mybgimageName = s1;
            this.hd = hd;
            this.wd = wd;
            this.setResizable(false);
            myDrawArea = new DrawArea();
            myDrawArea.addMouseMotionListener(myDrawArea);
            myDrawArea.addMouseListener(myDrawArea);
            pianoName = s;
            // An empty name falls back to langStrings[45] plus the index, e.g. index 3 gives that text
            // followed by " 3".
            if(pianoName.equals(""))
                pianoName = langStrings[45]+" "+myIndex;
            String suffix="";
            if(fsmIsOn)
                suffix +=" "+langStrings[226];
            // Only the main layer gets the langStrings[46] marker in its title, and never in global
            // mode.
            if(myIndex == mainLayer && !isGlobal)
                setTitle(pianoName+" "+langStrings[46]+suffix);
            else
                setTitle(pianoName+suffix);
            // Runtime mode builds none of the editing dialogs or menus, so those fields stay null and
            // must not be used when justRT is true.
            if(!justRT)
            {
                ctextWindow = new JDialog(this, true);
                ctextTF = new JTextField();
                ctextFont = new JComboBox();
                ctextAttr = new JComboBox();
                ctextDim = new JComboBox();
                ctextCol = new JComboBox();
                rectWindow = new JDialog(this, langStrings[47], true);
                rectBgColor = new JComboBox();
                rectShadow = new JCheckBox(langStrings[48], false);
                sensaWindow = new JDialog(this, true);
                sensaColor = new JComboBox();
                globalWindow = new JDialog(this, langStrings[49], false);
                helperJMenu = new JPopupMenu();

                // moveMI, editMI and deleteMI are reassigned for each popup, so they end up pointing
                // at the items of the last popup. The shared action commands are what tell the popups'
                // items apart in actionPerformed.
                moveMI = new JMenuItem(langStrings[50]);
                moveMI.setActionCommand("MOVEMI");
                moveMI.addActionListener(this);
                helperJMenu.add(moveMI);
                editMI = new JMenuItem(langStrings[51]);
                editMI.setActionCommand("EDITMI");
                editMI.addActionListener(this);
                helperJMenu.add(editMI);
                deleteMI = new JMenuItem(langStrings[52]);
                deleteMI.setActionCommand("DELETEMI");
                deleteMI.addActionListener(this);
                helperJMenu.add(deleteMI);
                // The popups are added to the content pane so that they belong to this window.
                getContentPane().add(helperJMenu);

                helperJMenuSmall = new JPopupMenu();
                moveMI = new JMenuItem(langStrings[50]);
                moveMI.setActionCommand("MOVEMI");
                moveMI.addActionListener(this);
                helperJMenuSmall.add(moveMI);
                deleteMI = new JMenuItem(langStrings[52]);
                deleteMI.setActionCommand("DELETEMI");
                deleteMI.addActionListener(this);
                helperJMenuSmall.add(deleteMI);
                getContentPane().add(helperJMenuSmall);

                helperJMenuExt = new JPopupMenu();
                moveMI = new JMenuItem(langStrings[50]);
                moveMI.setActionCommand("MOVEMI");
                moveMI.addActionListener(this);
                helperJMenuExt.add(moveMI);
                editMI = new JMenuItem(langStrings[51]);
                editMI.setActionCommand("EDITMI");
                editMI.addActionListener(this);
                helperJMenuExt.add(editMI);
                editListMI = new JMenuItem(langStrings[53]);
                editListMI.setActionCommand("ELISTMI");
                editListMI.addActionListener(this);
                helperJMenuExt.add(editListMI);
                deleteMI = new JMenuItem(langStrings[52]);
                deleteMI.setActionCommand("DELETEMI");
                deleteMI.addActionListener(this);
                helperJMenuExt.add(deleteMI);
                getContentPane().add(helperJMenuExt);

                // creo le varie finestre e i componenti di utilità
                // SENSIBLE
                sensaWindow.setTitle(langStrings[54]);
                sensaWindow.getContentPane().setLayout(gr_lo_0_1);
                sensaWindow.getContentPane().setBackground(blu_chiaro);
                sensaWindow.setBounds(100,100,200,120);
                JPanel sensPanel = new JPanel();
                sensPanel.setBackground(blu_chiaro);
                sensaColor.setForeground(Color.black);
                sensaColor.addItem(langStrings[1]);
                sensaColor.addItem(langStrings[2]);
                sensaColor.addItem(langStrings[3]);
                sensaColor.addItem(langStrings[4]);
                sensaColor.addItem(langStrings[5]);
                sensaColor.addItem(langStrings[6]);
                sensaColor.addItem(langStrings[7]);
                sensaColor.addItem(langStrings[55]);
                // Index 7 preselects the eighth entry, langStrings[55], after the seven shared colour
                // names.
                sensaColor.setSelectedIndex(7);
                sensPanel.add(sensaColor);
                sensaWindow.getContentPane().add(sensPanel);
                JPanel sensButtonPanel = new JPanel();
                sensButtonPanel.setBackground(blu_chiaro);
                JButton okSensButton = new JButton(langStrings[33]);
                okSensButton.setActionCommand("okaddsens");
                okSensButton.addActionListener(this);
                sensButtonPanel.add(okSensButton);
                JButton cancelSensButton = new JButton(langStrings[36]);
                cancelSensButton.setActionCommand("caddsens");
                cancelSensButton.addActionListener(this);
                sensButtonPanel.add(cancelSensButton);
                sensaWindow.getContentPane().add(sensButtonPanel);
                // RECTANGLE
                // dentro ci sono: rectBgColor, rectShadow
                rectBgColor.setForeground(Color.black);
                rectBgColor.addItem(langStrings[1]);
                rectBgColor.addItem(langStrings[2]);
                rectBgColor.addItem(langStrings[3]);
                rectBgColor.addItem(langStrings[4]);
                rectBgColor.addItem(langStrings[5]);
                rectBgColor.addItem(langStrings[6]);
                rectBgColor.addItem(langStrings[7]);
                rectBgColor.addItem(langStrings[56]);
                rectBgColor.addItem(langStrings[57]);
                rectBgColor.addItem(langStrings[8]);
                rectWindow.getContentPane().setLayout(gr_lo_0_1);
                rectWindow.getContentPane().setBackground(blu_chiaro);
                JPanel rectLabelPanel = new JPanel();
                rectLabelPanel.setBackground(blu_chiaro);
                rectLabelPanel.add(new JLabel(langStrings[58]));
                rectLabelPanel.add(rectBgColor);
                rectWindow.getContentPane().add(rectLabelPanel);
                JPanel rectShadowPanel = new JPanel();
                rectShadowPanel.setBackground(blu_chiaro);
                rectShadow.setBackground(blu_chiaro);
                rectShadowPanel.add(rectShadow);
                rectWindow.getContentPane().add(rectShadowPanel);
                JPanel rectButtonPanel = new JPanel();
                rectButtonPanel.setBackground(blu_chiaro);
                JButton okRectButton = new JButton(langStrings[33]);
                okRectButton.setActionCommand("okaddrect");
                okRectButton.addActionListener(this);
                rectButtonPanel.add(okRectButton);
                JButton cancelRectButton = new JButton(langStrings[36]);
                cancelRectButton.setActionCommand("caddrect");
                cancelRectButton.addActionListener(this);
                rectButtonPanel.add(cancelRectButton);
                rectWindow.getContentPane().add(rectButtonPanel);
                // Centers a 260x160 dialog on the assumed screen size; with 800x600 it lands at (270,
                // 220).
                rectWindow.setBounds(screenX/2-130, screenY/2-80, 260, 160);
                // TEXT
                // dentro ci sono: ctextTF, ctextFont, ctextAttr, ctextDim, ctextCol
                ctextWindow.setTitle(langStrings[59]);
                ctextWindow.setResizable(false);
                ctextWindow.getContentPane().setLayout(gr_lo_0_1);
                ctextWindow.getContentPane().add(ctextTF);
                // Same centering for 300x180: (250, 210) on an 800x600 screen.
                ctextWindow.setBounds(screenX/2-150, screenY/2-90, 300, 180);
                ctextWindow.setBackground(blu_chiaro);
                JPanel ctextOptionsPanel = new JPanel();
                ctextOptionsPanel.setBackground(blu_chiaro);
                ctextOptionsPanel.setBackground(blu_chiaro);
                ctextFont.addItem("Arial");
                ctextFont.addItem("Courier");
                ctextFont.addItem("Helvetica");
                ctextOptionsPanel.add(ctextFont);
                ctextAttr.addItem("Plain");
                ctextAttr.addItem("Bold");
                ctextAttr.addItem("Italic");
                ctextOptionsPanel.add(ctextAttr);
                ctextDim.addItem("10");
                ctextDim.addItem("12");
                ctextDim.addItem("14");
                ctextDim.addItem("16");
                ctextDim.addItem("18");
                ctextDim.addItem("20");
                ctextDim.addItem("22");
                ctextDim.addItem("24");
                ctextDim.addItem("26");
                ctextDim.addItem("28");
                ctextDim.addItem("30");
                ctextDim.addItem("32");
                ctextDim.addItem("34");
                ctextDim.addItem("36");
                ctextDim.addItem("38");
                ctextDim.addItem("40");
                ctextDim.addItem("42");
                ctextOptionsPanel.add(ctextDim);
                ctextCol.setForeground(Color.black);
                ctextCol.addItem(langStrings[1]);
                ctextCol.addItem(langStrings[2]);
                ctextCol.addItem(langStrings[3]);
                ctextCol.addItem(langStrings[4]);
                ctextCol.addItem(langStrings[5]);
                ctextCol.addItem(langStrings[6]);
                ctextCol.addItem(langStrings[7]);
                // Index 6 is the last of the seven colour names, langStrings[7].
                ctextCol.setSelectedIndex(6);
                ctextOptionsPanel.add(ctextCol);
                ctextWindow.getContentPane().add(ctextOptionsPanel);
                JPanel ctextButtonPanel = new JPanel();
                ctextButtonPanel.setBackground(blu_chiaro);
                JButton okTextButton = new JButton(langStrings[33]);
                okTextButton.setActionCommand("okinstext");
                okTextButton.addActionListener(this);
                ctextButtonPanel.add(okTextButton);
                JButton cancelTextButton = new JButton(langStrings[36]);
                cancelTextButton.setActionCommand("cinstext");
                cancelTextButton.addActionListener(this);
                ctextButtonPanel.add(cancelTextButton);
                ctextWindow.getContentPane().add(ctextButtonPanel);
                // creo elenco piani
                if(pianos_number == 0)//solo al primo piano definisco il pianiListWin...
                {
                    // It is modal and owned by the applet frame mF, not by a single layer.
                    pianiListWin = new JDialog(mF, true);
                    pianiListWin.setSize(180, 400);
                    pianiListWin.setTitle(langStrings[60]);
                    pianiListWin.getContentPane().setLayout(new GridBagLayout());
                    pianiListWin.getContentPane().setBackground(blu_chiaro);
                    //nel contentPane ci vanno 3 oggetti:
                    GridBagConstraints c = new GridBagConstraints();
                    pianiListSP = new ScrollPane();
                    pianiList = new Panel();
                    pianiList.setLayout(gr_lo_10_1);
                    pianiListSP.add(pianiList);
                    JButton procPlButton = new JButton(langStrings[61]);
                    procPlButton.setActionCommand("procpl");
                    procPlButton.addActionListener(this);
                    c.gridx = 0;
                    c.gridy = 0;
                    c.gridwidth = 1;
                    c.gridheight = 1;
                    c.fill = GridBagConstraints.NONE;
                    c.anchor = GridBagConstraints.CENTER;
                    c.weightx = 0.5;
                    c.weighty = 0.0;
                    // Row 0 holds the two buttons, each weighted 0.5 so they split the width evenly.
                    pianiListWin.getContentPane().add(procPlButton,c);
                    JButton cancelPlButton = new JButton(langStrings[36]);
                    cancelPlButton.setActionCommand("cancpl");
                    cancelPlButton.addActionListener(this);
                    c.gridx = 1;
                    c.gridy = 0;
                    c.gridwidth = 1;
                    c.gridheight = 1;
                    c.fill = GridBagConstraints.NONE;
                    c.anchor = GridBagConstraints.CENTER;
                    c.weightx = 0.5;
                    c.weighty = 0.0;
                    pianiListWin.getContentPane().add(cancelPlButton,c);
                    c.gridx = 0;
                    c.gridy = 1;
                    c.gridwidth = 2;
                    c.gridheight = 1;
                    c.fill = GridBagConstraints.BOTH;
                    c.anchor = GridBagConstraints.CENTER;
                    c.weightx = 1.0;
                    c.weighty = 1.0;
                    // Row 1 spans both columns, and weighty 1.0 gives the scrolling list all of the
                    // extra height.
                    pianiListWin.getContentPane().add(pianiListSP, c);
                }
                createImageLoader();
                // finestra new jdialog
                New_nome = new JTextField(10);
                New_colore = new JComboBox();
                New_colore2 = new JComboBox();
                new_yes = new JButton(langStrings[33]);
                new_no = new JButton(langStrings[36]);
                gridWindow = new JDialog(mF, langStrings[62], true);
                gridColorCh = new JComboBox();
                gridWindow.setBounds(screenX / 2 - 190, screenY / 2 - 60, 380, 120);
                gridWindow.setResizable(false);
                gridWindow.getContentPane().setBackground(blu_chiaro);
                gridWindow.getContentPane().setForeground(Color.black);
                gridWindow.getContentPane().setLayout(gr_lo_2_1);
                JPanel gridPanel = new JPanel();
                gridPanel.setBackground(blu_chiaro);
                gridPanel.add(new JLabel(langStrings[63]));
                gridColorCh.setForeground(Color.black);
                gridColorCh.addItem(langStrings[1]);
                gridColorCh.addItem(langStrings[2]);
                gridColorCh.addItem(langStrings[3]);
                gridColorCh.addItem(langStrings[4]);
                gridColorCh.addItem(langStrings[5]);
                gridColorCh.addItem(langStrings[6]);
                gridColorCh.addItem(langStrings[7]);
                gridColorCh.addItem(langStrings[56]);
                gridColorCh.addItem(langStrings[57]);
                // Index 7 preselects langStrings[56], the first entry after the seven shared colours.
                gridColorCh.setSelectedIndex(7);
                gridPanel.add(gridColorCh);
                gridPanel.add(new JLabel(langStrings[228]));
                gridWidth = new JComboBox();
                gridWidth.setForeground(Color.black);
                gridWidth.setBackground(blu_chiaro);
                // Offers grid steps of 5, 10, ... 100; the index 4 selected below is 25.
                for(int i=0; i<20; i++)
                    gridWidth.addItem(""+((i+1)*5));
                gridWidth.setSelectedIndex(4);
                gridPanel.add(gridWidth);
                gridWindow.getContentPane().add(gridPanel);
                JPanel gridButtonPanel = new JPanel();
                gridButtonPanel.setBackground(blu_chiaro);
                JButton okGridButton = new JButton(langStrings[33]);
                okGridButton.setActionCommand("okgrid");
                okGridButton.addActionListener(this);
                gridButtonPanel.add(okGridButton);
                gridWindow.getContentPane().add(gridButtonPanel);

                newJDialog = new JDialog(this, langStrings[64], true);
                newJDialog.getContentPane().setBackground(java.awt.Color.white);
                newJDialog.setBounds(screenX / 2 - 112, screenY / 2 - 80, 250, 160);
                // The 4x2 grid is filled in order: name label and field, colour label and combo, a
                // blank cell and the image button, then yes and no.
                newJDialog.getContentPane().setLayout(new GridLayout(4, 2));
                newJDialog.getContentPane().add(new JLabel(langStrings[65]));
                newJDialog.getContentPane().add(New_nome);
                newJDialog.getContentPane().add(new JLabel(langStrings[66]));
                New_colore.setForeground(java.awt.Color.black);
                New_colore.addItem(langStrings[1]);
                New_colore.addItem(langStrings[2]);
                New_colore.addItem(langStrings[3]);
                New_colore.addItem(langStrings[4]);
                New_colore.addItem(langStrings[5]);
                New_colore.addItem(langStrings[6]);
                New_colore.addItem(langStrings[7]);
                newJDialog.getContentPane().add(New_colore);
                newJDialog.getContentPane().add(new JLabel(""));
                JButton loadImgButton = new JButton(langStrings[67]);
                loadImgButton.setActionCommand("loadimg");
                loadImgButton.addActionListener(this);
                newJDialog.getContentPane().add(loadImgButton);
                new_yes.setActionCommand("new_yes");
                new_yes.addActionListener(this);
                newJDialog.getContentPane().add(new_yes);
                new_no.setActionCommand("new_no");
                new_no.addActionListener(this);
                newJDialog.getContentPane().add(new_no);

            JMenuItem newLayoutMI = new JMenuItem(langStrings[68]);
                newLayoutMI.setActionCommand("newlayout");
                newLayoutMI.addActionListener(this);
            fileJMenu.add(newLayoutMI);
                saveAllMi = new JMenuItem(langStrings[69]);
                saveAllMi.setActionCommand("SAVE-YES");
                saveAllMi.addActionListener(this);
            fileJMenu.add(saveAllMi);
                // Fast save is offered only when canSaveFast was set before init.
                if(!canSaveFast)
                    saveAllMi.setEnabled(false);
                JMenuItem loadAllMI = new JMenuItem(langStrings[70]);
                loadAllMI.setActionCommand("loadall");
                loadAllMI.addActionListener(this);
            fileJMenu.add(loadAllMI);
                JMenuItem expLocalMI = new JMenuItem(langStrings[216]);
                expLocalMI.setActionCommand("explocal");
                expLocalMI.addActionListener(this);
            fileJMenu.add(expLocalMI);
                // Export and import are disabled when running locally.
                if(iAmLocal)
                    expLocalMI.setEnabled(false);
                JMenuItem impLocalMI = new JMenuItem(langStrings[217]);
                impLocalMI.setActionCommand("implocal");
                impLocalMI.addActionListener(this);
            fileJMenu.add(impLocalMI);
                if(iAmLocal)
                    impLocalMI.setEnabled(false);
                JMenuItem exitMI = new JMenuItem(langStrings[71]);
                exitMI.setActionCommand("exitall");
                exitMI.addActionListener(this);
            fileJMenu.add(exitMI);
            mb.add(fileJMenu);
                if(!isGlobal)
                {
                    JMenuItem newPMI = new JMenuItem(langStrings[72]);
                    newPMI.setActionCommand("newp");
                    newPMI.addActionListener(this);
                    layer_menu.add(newPMI);

                    JMenuItem renameLayerMI = new JMenuItem(langStrings[73]);
                    renameLayerMI.setActionCommand("lname");
                    renameLayerMI.addActionListener(this);
                    layer_menu.add(renameLayerMI);
                }
                else
                    layer_menu = new JMenu(langStrings[74]);
                JMenuItem layerColorMI = new JMenuItem(langStrings[75]);
                layerColorMI.setActionCommand("lcolor");
                layerColorMI.addActionListener(this);
            layer_menu.add(layerColorMI);
                JMenuItem layerLoadImgMI = new JMenuItem(langStrings[76]);
                layerLoadImgMI.setActionCommand("loadimg");
                layerLoadImgMI.addActionListener(this);
            layer_menu.add(layerLoadImgMI);
                JMenuItem layerRImageMI = new JMenuItem(langStrings[77]);
                layerRImageMI.setActionCommand("lrimage");
                layerRImageMI.addActionListener(this);
            layer_menu.add(layerRImageMI);
            if(!isGlobal)
            {
                    JMenuItem setMainMI = new JMenuItem(langStrings[78]);
                    setMainMI.setActionCommand("lsetmain");
                    setMainMI.addActionListener(this);
                layer_menu.add(setMainMI);

                    JMenuItem deleteLayerMI = new JMenuItem(langStrings[79]);
                    deleteLayerMI.setActionCommand("ldelete");
                    deleteLayerMI.addActionListener(this);
                layer_menu.add(deleteLayerMI);
            }
            mb.add(layer_menu);
            if(!isGlobal)
            {
                JMenuItem addDeviceMI = new JMenuItem(langStrings[80]);
                addDeviceMI.setActionCommand("add_device");
                addDeviceMI.addActionListener(this);
            tool_menu.add(addDeviceMI);
            }
            if(!isGlobal)
            {
                addSensArea = new JMenuItem(langStrings[81]);
                addSensArea.setActionCommand("adds");
                addSensArea.addActionListener(this);
                tool_menu.add(addSensArea);
            }
                JMenuItem instTextMI = new JMenuItem(langStrings[82]);
                instTextMI.setActionCommand("instext");
                instTextMI.addActionListener(this);
            tool_menu.add(instTextMI);
                JMenuItem insImageMI = new JMenuItem(langStrings[83]);
                insImageMI.setActionCommand("insimage");
                insImageMI.addActionListener(this);
            tool_menu.add(insImageMI);
                JMenuItem insRectMI = new JMenuItem(langStrings[84]);
                insRectMI.setActionCommand("insrect");
                insRectMI.addActionListener(this);
            tool_menu.add(insRectMI);
                JMenuItem insGlobalMI = new JMenuItem(langStrings[85]);
                insGlobalMI.setActionCommand("insglobal");
                insGlobalMI.addActionListener(this);
            tool_menu.add(insGlobalMI);

                JMenuItem newMbutMI = new JMenuItem(langStrings[215]);
                newMbutMI.setActionCommand("newMbut");
                newMbutMI.addActionListener(this);
            tool_menu.add(newMbutMI);
                JMenuItem insStampaMI = new JMenuItem(langStrings[206]);
                insStampaMI.setActionCommand("insstampa");
                insStampaMI.addActionListener(this);
            tool_menu.add(insStampaMI);
                // The auxiliary item appears only when noauxshow is 0.
                if(noauxshow == 0)//solo se si puo visualizzare
                {
                    JMenuItem insAuxMI = new JMenuItem(langStrings[207]);
                    insAuxMI.setActionCommand("insaux");
                    insAuxMI.addActionListener(this);
                    tool_menu.add(insAuxMI);
                }

                grid = new JCheckBoxMenuItem(langStrings[86], false);
                grid.addItemListener(this);
            tool_menu.add(grid);
                snapCB = new JCheckBoxMenuItem(langStrings[229], false);
                snapCB.addItemListener(this);
                // Snap is created disabled and nothing in init turns it on.
                snapCB.setEnabled(false);
            tool_menu.add(snapCB);
            mb.add(tool_menu);

                JMenuItem sendImageMI = new JMenuItem(langStrings[87]);
                sendImageMI.setActionCommand("sendimage");
                sendImageMI.addActionListener(this);
                imagesJMenu.add(sendImageMI);
                JMenuItem deleteImgMI = new JMenuItem(langStrings[88]);
                deleteImgMI.setActionCommand("deleteimg");
                deleteImgMI.addActionListener(this);
                imagesJMenu.add(deleteImgMI);
                JMenuItem dnloadImgMI = new JMenuItem(langStrings[89]);
                dnloadImgMI.setActionCommand("dnloadimg");
                dnloadImgMI.addActionListener(this);
                imagesJMenu.add(dnloadImgMI);
                mb.add(imagesJMenu);

                // The digital input commands exist only on the global layer.
                if(isGlobal)
                {
                    JMenuItem diCloseMI = new JMenuItem(langStrings[90]);
                    diCloseMI.setActionCommand("di-close");
                    diCloseMI.addActionListener(this);
                    digital_inputs.add(diCloseMI);
                    JMenuItem diOpenMI = new JMenuItem(langStrings[91]);
                    diOpenMI.setActionCommand("di-open");
                    diOpenMI.addActionListener(this);
                    digital_inputs.add(diOpenMI);
                    mb.add(digital_inputs);
                }
            }
            else
            {
                    // Runtime mode still gives gridWidth a single "5" entry, so reads of the grid step
                    // work without the grid dialog.
                    gridWidth = new JComboBox();
                    gridWidth.addItem("5");
            }
            // Only the global layer renames the runtime menu; other layers keep langStrings[43].
            if(isGlobal)
            {
                    if(justRT)
                        runtimeJMenu = new JMenu(langStrings[92]);
                    else
                        runtimeJMenu = new JMenu(langStrings[93]);
            }

            // start/stop configuration
            startRT = new JMenuItem(langStrings[94]);
            // Both items are always created, but they are wired to listeners only in edit mode.
            stopRT = new JMenuItem(langStrings[95]);
            if(justRT)//se sono a runtime
            {

                    JMenuItem exitRtMI = new JMenuItem(langStrings[96]);
                    exitRtMI.setActionCommand("exitall");
                    exitRtMI.addActionListener(this);
                runtimeJMenu.add(exitRtMI);
            }
            else
            {
                    startRT.setActionCommand("startRT");
                    startRT.addActionListener(this);
                runtimeJMenu.add(startRT);
                    stopRT.setActionCommand("stopRT");
                    stopRT.addActionListener(this);
                    // Stop starts out disabled; in this method only the start item is enabled at
                    // creation.
                    stopRT.setEnabled(false);
                runtimeJMenu.add(stopRT);
                // In local mode the whole runtime menu is disabled.
                if(iAmLocal)
                {
                    startRT.setEnabled(false);
                    stopRT.setEnabled(false);
                    runtimeJMenu.setEnabled(false);
                }
            }
            mb.add(runtimeJMenu);
            winJMenuList = new JPanel();
            GridBagConstraints c = new GridBagConstraints();
            if(!isGlobal)
            {
                winJMenuList.setLayout(new BoxLayout(winJMenuList, BoxLayout.Y_AXIS));
                // At runtime the layer menu is recreated with the langStrings[97] title.
                if(justRT) winJMenu = new JMenu(langStrings[97]);
                // Scans at least 513 slots, or up to myIndex if that is larger. elementAt past the end
                // of the Vector throws, and that is swallowed below, so missing slots and null entries
                // are simply skipped.
                for(int i=0; i<513||i<=myIndex; i++)
                {
                    try
                    {
                        if( ( (Piano)pianos.elementAt(i) ) != null)
                        {
                            JButton tmpMI = new JButton(((Piano)pianos.elementAt(i)).pianoName);
                            // The command carries the layer's slot in pianos, e.g. "JW2".
                            tmpMI.setActionCommand("JW"+i);
                            tmpMI.addActionListener(this);
                            //piccolo bottone per linkare al piano
                            tmpMI.setPreferredSize(new Dimension(196,20));
                            tmpMI.setMinimumSize(new Dimension(196,20));
                            tmpMI.setMaximumSize(new Dimension(196,20));
                            winJMenuList.add(tmpMI);
                        }
                    }
                    catch (Exception e){}//non far vedere se nullo
                }
                JScrollPane winJMenuListSP = new JScrollPane(winJMenuList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                psp = new JPanel(new BorderLayout());
                // 20 px per layer button plus 3: 4 layers give 83 px, and 10 would give 203, which is
                // capped at 200, after which the list scrolls.
                int h = winJMenuList.getComponentCount();
                h*=20;
                h+=3;
                if(h > 200)
                    h = 200;
                psp.setPreferredSize(new Dimension(200, h));
                psp.add(winJMenuListSP, BorderLayout.CENTER);
                // A panel placed inside the menu shows the layer buttons as a scrolling list.
                winJMenu.add(psp);

                mb.add(winJMenu);
            }
            setJMenuBar(mb);

            // General confirmation dialog; its answers come back as CONF-YES and CONF-NO.
            confirmJDialog = new JDialog(this, langStrings[98], true);
            confirmJDialog.setBounds(screenX / 2 - 80, screenY / 2 - 60, 160, 120);
            confirmJDialog.getContentPane().setBackground(blu_chiaro);
            confirmJDialog.getContentPane().setForeground(Color.black);
            confirmJDialog.getContentPane().setLayout(gr_lo_2_1);
            confirmJDialog.getContentPane().add(new JLabel(langStrings[99], SwingConstants.CENTER));
            JPanel confirmPanel = new JPanel();
            JButton confirmYesButton = new JButton(langStrings[29]);
            confirmYesButton.setActionCommand("CONF-YES");
            confirmYesButton.addActionListener(this);
            confirmPanel.add(confirmYesButton);
            JButton confirmNoButton = new JButton(langStrings[30]);
            confirmNoButton.setActionCommand("CONF-NO");
            confirmNoButton.addActionListener(this);
            confirmPanel.add(confirmNoButton);
            confirmPanel.setBackground(blu_chiaro);
            confirmPanel.setForeground(Color.black);
            confirmJDialog.getContentPane().add(confirmPanel);
            // Save confirmation; yes sends "saveall", while the File menu item sends "SAVE-YES"
            // directly.
            confirmJDialogSave = new JDialog(this, langStrings[100], true);
            confirmJDialogSave.setBounds(screenX / 2 - 190, screenY / 2 - 60, 380, 120);
            confirmJDialogSave.getContentPane().setLayout(gr_lo_2_1);
            confirmJDialogSave.getContentPane().setBackground(blu_chiaro);
            confirmJDialogSave.getContentPane().setForeground(Color.black);
            confirmJDialogSave.getContentPane().add(new JLabel(langStrings[101], SwingConstants.CENTER));
            JPanel confirmPanelSave = new JPanel();
            JButton confirmJDialogSaveYesButton = new JButton(langStrings[29]);
            confirmJDialogSaveYesButton.setActionCommand("saveall");
            confirmJDialogSaveYesButton.addActionListener(this);
            confirmPanelSave.add(confirmJDialogSaveYesButton);
            JButton confirmJDialogSaveNoButton = new JButton(langStrings[30]);
            confirmJDialogSaveNoButton.setActionCommand("SAVE-NO");
            confirmJDialogSaveNoButton.addActionListener(this);
            confirmPanelSave.add(confirmJDialogSaveNoButton);
            confirmPanelSave.setBackground(blu_chiaro);
            confirmPanelSave.setForeground(Color.black);
            confirmJDialogSave.getContentPane().add(confirmPanelSave);
            //finestra per confermare cancellazione del piano
            confirmJDialog1 = new JDialog(this, langStrings[98], true);
              confirmJDialog1.setBounds(screenX / 2 - 140, screenY / 2 - 60, 280, 120);
              confirmJDialog1.setResizable(false);
              confirmJDialog1.getContentPane().setLayout(gr_lo_2_1);
              confirmJDialog1.getContentPane().setBackground(blu_chiaro);
              confirmJDialog1.getContentPane().setForeground(Color.black);
                confirmJDialog1.getContentPane().add(new JLabel(langStrings[102], SwingConstants.CENTER));
              JPanel confirmPanel1 = new JPanel();
              JButton confirmButton1 = new JButton(langStrings[29]);
              confirmButton1.setActionCommand("ldeleteok");
              confirmButton1.addActionListener(this);
              confirmPanel1.add(confirmButton1);
              JButton confirmNobutton1 = new JButton(langStrings[30]);
              confirmNobutton1.setActionCommand("ldeletecanc");
              confirmNobutton1.addActionListener(this);
              confirmPanel1.add(confirmNobutton1);
              confirmPanel1.setBackground(blu_chiaro);
              confirmPanel1.setForeground(Color.black);
            confirmJDialog1.getContentPane().add(confirmPanel1);

              if(!justRT)
              {
                JPanel globalPanel = new JPanel();
                globalDeviceType = new JComboBox();
                globalDeviceType.addItem("---");
                globalDeviceType.addItem(langStrings[103]);
                // Collects each distinct device typology once, after the "---" and langStrings[103]
                // entries. A typology equal to either of those entries is not added again.
                for(int i=0; i<devDatanr; i++)
                {
                    int trovato = 0;
                    for(int j=0; j<globalDeviceType.getItemCount(); j++)
                        if(globalDeviceType.getItemAt(j).equals(devData[i].typology))
                            trovato = 1;
                    if(trovato == 0) // se la tipologia non e gia nell'elenco..
                        if(devData[i].typology != null)
                            globalDeviceType.addItem(devData[i].typology);
                }
                globalPanel.add(globalDeviceType);
                globalDeviceType.addItemListener(this);
                JButton globalCloseButton = new JButton(langStrings[27]);
                globalCloseButton.addActionListener(this);
                globalCloseButton.setActionCommand("global_close");
                globalPanel.add(globalCloseButton);
                // GridLayout(1,2) puts the combo and the close button side by side; it lays out at
                // layout time, so setting it after the adds still works.
                globalPanel.setLayout(gr_lo_1_2);
                globalWindow.setSize(300, 60);
                globalWindow.getContentPane().add(globalPanel);
                globalWindow.getContentPane().setLayout(gr_lo_1_1);
              }
                addWindowListener(this);
                // With DO_NOTHING_ON_CLOSE, closing goes only through this window's
                // WindowListener.
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
                GridBagConstraints c2 = new GridBagConstraints();
                getContentPane().setLayout(new GridBagLayout());
                c2.gridx = 0;
                c2.gridy = 0;
                c2.gridwidth = 1;
                c2.gridheight = 1;
                c2.fill = GridBagConstraints.BOTH;
                c2.anchor = GridBagConstraints.CENTER;
                c2.weightx = 1.0;
                c2.weighty = 1.0;
                getContentPane().add(myDrawArea, c2);
                // The window is shown only when flag is set; the size is applied after that.
                if(flag)
                    setVisible(true);
                myDrawArea.repaint();
                repaint();
                setSize(wd,hd);
                // A thread of its own waits 800 ms and then forces the window to (0,0) at wd x hd.
                // The lookup through pianos.elementAt(myIndex) requires this Piano to be stored by
                // then, or it throws in that thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(800);
                        }
                        catch (Exception ex) {}
                        ((Piano)pianos.elementAt(myIndex)).setBounds(0, 0, ((Piano)pianos.elementAt(myIndex)).wd, ((Piano)pianos.elementAt(myIndex)).hd);
                    }
                }).start();
            }

        /**
         * Commands of this layer's menus and dialogs, and the run-time presses of its DrawArea.
         */
        public void actionPerformed(ActionEvent ae) {
            String cmd = ae.getActionCommand();
            if (cmd.equals("loadall")) {
                // Runs apart, so that the wait window is painted while the layers are rebuilt.
                new Thread() {
                    public void run() {
                        waitWindow.setVisible(true);
                        layoutBuild(layoutIO(null));
                        waitWindow.setVisible(false);
                        if (justRT) setRuntime(true);
                    }
                }.start();
            }
            else if (cmd.equals("sendimage")) {
                sendok = 0;
                uploadWin.setVisible(true);
                // ..send sets sendok=1; the files go on a thread so that imgwaitWindow can show
                if (sendok == 1 && sendingBool == 0) {
                    sendingBool = 1;
                    new Thread() {
                        public void run() {
                            sendImages();
                        }
                    }.start();
                }
            }
            else if (cmd.equals("deleteimg") || cmd.equals("dnloadimg")) {
                if (cmd.equals("deleteimg")) deleting_image = 1;
                else dnload_image = 1;
                imgloader.setVisible(true);
            }
            else if (cmd.equals("ok_limg") && (deleting_image == 1 || dnload_image == 1)) okImage();
            else if (cmd.equals("ok_limg") && inserting_small_image) insertImage();
            else if (cmd.equals("nsp_ok")) nospaceWin.setVisible(false);
            else if (cmd.equals("add_device")) {
                fromWhich=myIndex;
                modify_device=0;
                deviceListWin.setVisible(true);
            }
            else if (cmd.equals("place_add_device")) {
                // An edited box is taken away; the next click places it again with the dialog's values.
                if (modify_device==1) {
                    ((Piano)pianos.elementAt(fromWhich)).devices.setElementAt(null, modify_device_which);
                    ((Piano)pianos.elementAt(fromWhich)).repaint();
                    has_changed=true;
                }
                adding_device=1;
                doMouseHand=true;
            }
            else if (cmd.equals("reset_device")) devData[currDev].resetOrig();
            else if (cmd.equals("close_add_device")) {
                devData[currDev].valJDialog.setVisible(false);
                adding_device=modify_device=0;
                doMouseNormal=true;
            }
            else if (cmd.startsWith("Place")) {
                // Place8, Place9 and Place10 place a print, aux or multi button (their onWhat).
                placeWhat=cmd.equals("PlaceCom") ? 5 : Integer.parseInt(cmd.substring(5));
                warnPlaceComCreate(cmdWindow);
                warnPlaceCom.setVisible(true);
            }
            else if (cmd.equals("PC2OK")) {
                warnPlaceCom.setVisible(false);
                cmdWindow.setVisible(false);
                if (placeWhat==8) drawing_stampa=1;
                else if (placeWhat==9) drawing_aux=1;
                else if (placeWhat==10) drawing_mulcmd=1;
                else {
                    // A global button keeps currDev; the click stores it with cDev -1.
                    if (adding_global==0) currDev=devices.elementAt(dragging_device_which).cDev;
                    drawing_cmd=1;
                }
                doMouseHand=true;
            }
            else if (cmd.equals("PC2EX")) warnPlaceCom.setVisible(false);
            else if (cmd.equals("ExitBut")) ((JButton)ae.getSource()).getTopLevelAncestor().setVisible(false);
            else if (cmd.equals("EditCom")) modifyCmd();
            else if (cmd.equals("MOVEMI")) {
                // The item follows the pointer (mouseMoved) until the next click drops it.
                switch (onWhat) {
                    case 1: dragging=1; break;
                    case 2: dragging_text=1; break;
                    case 3: dragging_sense=1; break;
                    case 4: dragging_rect=1; break;
                    case 5: dragging_cmd=1; break;
                    case 6: dragging_srect=1; break;
                    case 7: dragging_image=1; break;
                    case 8: dragging_stampa=1; break;
                    case 9: dragging_aux=1; break;
                    case 10: dragging_mulcmd=1; break;
                }
                firstdragging=true;
            }
            else if (cmd.equals("DELETEMI")) {
                switch (onWhat) {
                    case 1: devices.setElementAt(null, dragging_device_which); break;
                    case 2: ctexts.setElementAt(null, dragging_text_which); break;
                    case 3: senses.setElementAt(null, dragging_sense_which); break;
                    case 4: disprect.setElementAt(null, drawing_rect_which); break;
                    case 5: dispcmd.setElementAt(null, drawing_cmd_which); break;
                    case 6: simplerect.setElementAt(null, drawing_srect_which); break;
                    case 7: dispimage.setElementAt(null, drawing_image_which); break;
                    case 8: dispstampa.setElementAt(null, drawing_stampa_which); break;
                    case 9: dispaux.setElementAt(null, drawing_aux_which); break;
                    case 10: multibutcmd.setElementAt(null, drawing_mulcmd_which); break;
                }
                // A button freed from a multi button shows again.
                if (onWhat==5 || onWhat==10) doButtonVisibility();
                onWhat=0;
                has_changed=true;
                repaint();
            }
            else if (cmd.equals("EDITMI") && (onWhat==1 || onWhat==4 || (onWhat==5 && dispcmd.elementAt(drawing_cmd_which).cDev!=-1))) editItem();
            else if (cmd.equals("PROP-YES") || cmd.equals("PROP-NO")) {
                DispImage m=dispimage.elementAt(drawing_image_which);
                if (changing_moved) {
                    m.xd=Math.min(image_x, image_x_end);
                    m.yd=Math.min(image_y, image_y_end);
                    m.wd=Math.abs(image_x_end-image_x);
                    m.hd=Math.abs(image_y_end-image_y);
                    // Yes keeps the image's proportion: the height follows the new width.
                    if (cmd.equals("PROP-YES")) m.hd=Math.round(m.wd/m.proportion);
                }
                drawing_image=0;
                changing_image=false;
                propJDialog.dispose();
                image_x=image_y=image_x_end=image_y_end=0;
                has_changed=true;
                repaint();
            }
            else if (cmd.equals("newp")) { New_nome.setText(""); choosenImg = -1; newJDialog.setVisible(true); }
            else if (cmd.equals("new_yes")) newLayer();
            else if (cmd.equals("new_no")) newJDialog.setVisible(false);
            else if (cmd.equals("lname") || cmd.equals("lcolor")) layerDialog(cmd);
            else if (cmd.equals("lname_ok")) renameLayer(newLayerText.getText());
            else if (cmd.equals("lcolor_ok")) { newLayerName.setVisible(false); myBgcolor = decodeColor(New_colore2.getSelectedIndex()); repaint(); has_changed = true; }
            else if (cmd.equals("lname_no")) newLayerName.setVisible(false);
            else if (cmd.equals("lrimage")) { mybgimage = null; mybgimageName = ""; repaint(); has_changed = true; }
            else if (cmd.equals("lsetmain")) { mainLayer = myIndex; retitle(); has_changed = true; }
            else if (cmd.equals("ldelete")) {
                // the main layer stays: run-time clicks on empty space return to it
                if (myIndex != mainLayer) confirmJDialog1.setVisible(true);
                else {
                    if (delete_main == null) delete_main = loadDialog(langStrings[113], new JLabel(langStrings[114], SwingConstants.CENTER), "dmok", this);
                    delete_main.setVisible(true);
                }
            }
            else if (cmd.equals("dmok")) delete_main.setVisible(false);
            else if (cmd.equals("ldeletecanc")) confirmJDialog1.setVisible(false);
            else if (cmd.equals("ldeleteok")) deleteLayer();
            else if (cmd.startsWith("JW")) {
                // a button leaves the menu open, and it would eat the next click
                javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
                Piano p = (Piano)pianos.elementAt(Integer.parseInt(cmd.substring(2))); p.setVisible(true); p.toFront();
            }
            else if (cmd.equals("loadimg")) { inserting_small_image = false; deleting_image = 0; dnload_image = 0; imgloader.setVisible(true); }
            else if (cmd.equals("canc_limg")) { imgloader.setVisible(false); inserting_small_image = false; deleting_image = 0; dnload_image = 0; }
            else if (cmd.equals("ok_limg")) {
                // Background image: of this layer, or kept in choosenImg for the layer newJDialog creates
                choosenImg = flist.getSelectedIndex();
                imgloader.setVisible(false);
                if (choosenImg >= 0 && !newJDialog.isVisible()) { mybgimageName = flist.getItem(choosenImg); mybgimage = new DispImage(0, 0, 0, 0, mybgimageName).myImage; repaint(); has_changed = true; }
            }
            else if (cmd.equals("startRT")) setRuntime(true);
            else if (cmd.equals("stopRT")) setRuntime(false);
            else if (cmd.equals("closeal")) { alarmsJDialog.setVisible(false); alarmsJDialog = null; }
            else if (ae.getSource() == codeValue || cmd.equals("c-ok") || cmd.equals("mc-ok") || cmd.equals("c-ok2") || cmd.equals("c-exit")) rtPress(ae);
            else if (cmd.equals("SAVE-YES")) layoutIO(layoutLines());
            else if (cmd.equals("saveall")) {
                confirmJDialogSave.setVisible(false);
                layoutIO(layoutLines());
                LaJout.this.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "EXIT-YES"));
            }
            else if (cmd.equals("SAVE-NO")) {
                confirmJDialogSave.setVisible(false);
                exitJDialog.setVisible(true);
            }
            else if (cmd.equals("exitall")) {
                if (has_changed) confirmJDialogSave.setVisible(true);
                else exitJDialog.setVisible(true);
            }
            else if (cmd.equals("newlayout")) {
                if (newLayout == null) {
                    newLayout = new JDialog(this, langStrings[147], true);
                    newLayout.setBounds(screenX / 2 - 140, screenY / 2 - 60, 280, 120);
                    newLayout.setResizable(false);
                    newLayout.getContentPane().setLayout(gr_lo_2_1);
                    newLayout.getContentPane().setBackground(blu_chiaro);
                    newLayout.getContentPane().add(new JLabel(langStrings[148], SwingConstants.CENTER));
                    JPanel newloPanel = new JPanel();
                    newloPanel.setBackground(blu_chiaro);
                    JButton newloYes = new JButton(langStrings[29]);
                    newloYes.setActionCommand("NEWLO-YES");
                    newloYes.addActionListener(this);
                    newloPanel.add(newloYes);
                    JButton newloNo = new JButton(langStrings[30]);
                    newloNo.setActionCommand("NEWLO-NO");
                    newloNo.addActionListener(this);
                    newloPanel.add(newloNo);
                    newLayout.getContentPane().add(newloPanel);
                }
                newLayout.setVisible(true);
            }
            else if (cmd.equals("NEWLO-YES")) {
                newLayout.setVisible(false);
                layoutBuild(new Vector());
                has_changed = true;
            }
            else if (cmd.equals("NEWLO-NO")) newLayout.setVisible(false);
            else if (cmd.equals("setok")) setJDialog.setVisible(false);
            else if (cmd.equals("adds")) sensaWindow.setVisible(true);
            else if (cmd.equals("okaddsens")) {
                sensaWindow.setVisible(false);
                // An area being edited takes its new target from the layer list (procpl).
                if (modify_sens == 1) pianiListWin.setVisible(true);
                else { adding_sens = 1; doMouseHand = true; }
            }
            else if (cmd.equals("caddsens")) sensaWindow.setVisible(false);
            else if (cmd.equals("procpl")) {
                pianiDone = 1;
                pianiListWin.setVisible(false);
                if (modify_sens == 1) modifySens();
            }
            else if (cmd.equals("cancpl")) pianiListWin.setVisible(false);
            else if (cmd.equals("instext")) ctextWindow.setVisible(true);
            else if (cmd.equals("okinstext")) {
                ctextWindow.setVisible(false);
                if (modify_text == 1) {
                    DescText t = ctexts.elementAt(modify_text_which);
                    ctexts.setElementAt(new DescText(ctextTF.getText(), t.xd, t.yd, (byte) ctextAttr.getSelectedIndex(),
                        (byte) ctextDim.getSelectedIndex(), (byte) ctextFont.getSelectedIndex(), (byte) ctextCol.getSelectedIndex()), modify_text_which);
                    has_changed = true;
                    doFontMetrics = true;
                    repaint();
                }
                else { adding_text = 1; doMouseHand = true; }
            }
            else if (cmd.equals("cinstext")) ctextWindow.setVisible(false);
            else if (cmd.equals("insimage")) { inserting_small_image = true; imgloader.setVisible(true); }
            else if (cmd.equals("insrect")) rectWindow.setVisible(true);
            else if (cmd.equals("okaddrect")) { rectWindow.setVisible(false); drawing_srect = 1; doMouseHand = true; }
            else if (cmd.equals("caddrect")) rectWindow.setVisible(false);
            else if (cmd.equals("okgrid")) {
                gridWindow.setVisible(false);
                gridColor = decodeColorExt(gridColorCh.getSelectedIndex());
                repaint();
            }
            else if (cmd.equals("EDITMI") && (onWhat == 2 || onWhat == 3 || onWhat == 6)) editShape();
            else if (cmd.equals("insglobal")) showGlobal(true, 0);
            else if (cmd.equals("ELISTMI")) showGlobal(false, 0);
            else if (cmd.equals("gl_sall") || cmd.equals("gl_dall")) {
                for (int k=0;k<globalNumber;k++) globalChecked[k].setSelected(cmd.equals("gl_sall"));
            }
            else if (cmd.equals("global_place")) globalPlace();
            else if (cmd.equals("choo_close")) globalChooser.setVisible(false);
            else if (cmd.equals("global_close")) {
                if (globalChooser!=null) globalChooser.setVisible(false);
                globalWindow.setVisible(false);
                // back to buttons: dragging_cmd moves only with ditype 0
                ditype=0;
            }
            else if (cmd.equals("EDITMI") && (onWhat==5 || onWhat>7)) editItem();
            else if (cmd.equals("newMbut") || cmd.equals("insstampa") || cmd.equals("insaux")) newButton(cmd);
            else if (cmd.equals("di-close") || cmd.equals("di-open")) {
                // Closed contact (menu [90]) is dicmds[0], open contact dicmds[1].
                int t=cmd.equals("di-close") ? 1 : 2;
                total_cmd=0;
                for (int k=0;k<allCommandsNR;k++) addCB(allCommands[k].desc, k, dicmds[t-1].commandList, dicmds[t-1].commandNR);
                (dienable[t-1]==1 ? dicb_enabled : dicb_disabled).setSelected(true);
                Panel pp=new Panel();
                pp.setLayout(fl_lo_left);
                pp.add(new JLabel(langStrings[t==1 ? 111 : 110]));
                dicb_disabled.setBackground(blu_scuro);
                dicb_enabled.setBackground(blu_scuro);
                pp.add(dicb_disabled);
                pp.add(dicb_enabled);
                diconfigure=cmdDialog(langStrings[112], true, pp, null, "di-ok"+t, langStrings[107]);
                diconfigure.setVisible(true);
            }
            else if (cmd.startsWith("di-ok")) {
                // The command is kept now; its devices are ticked in the chooser (global_place).
                int t=cmd.charAt(5)-'0';
                dienable[t-1]=dicbgroup.getSelection().getActionCommand().equals("Enabled") ? 1 : 0;
                setCmds(dicmds[t-1]);
                diconfigure.setVisible(false);
                has_changed=true;
                showGlobal(false, t);
            }
            else if (cmd.equals("explocal")) exportLocal();
            else if (cmd.equals("implocal")) importLocal();
        }

        /**
         * Sends the files queued in uploadWin's toList one by one. A name already on the server is
         * sent only if doppioWin confirms; imgwaitWindow's Cancel (sendok=0) stops the rest.
         */
        public void sendImages() {
            String r, esito = langStrings[161];
            countimages = 0;
            for (int i = 0; i < toList.getItemCount() && sendok == 1; i++) {
                File f = new File(toList.getItem(i));
                String nome = f.getName();
                boolean doppio = java.util.Arrays.asList(flistMain.getItems()).contains(nome);
                // hidden while asking, or windowDeactivated would raise it over the question
                imgwaitWindow.setVisible(false);
                if (f.length() > maxFileSize) {
                    uplMessage(langStrings[164] + " " + nome);
                    continue;
                }
                if (doppio) {
                    doppioTitle.setText(langStrings[156] + " " + nome + " " + langStrings[157]);
                    doppioWin.setVisible(true);
                    if (sendok == 0) {
                        sendok = 1;
                        continue;
                    }
                }
                imgwaitStatus.setText(langStrings[159] + " " + nome);
                imgwaitWindow.setVisible(true);
                countimages++;
                r = imgPost(nome, f);
                if (!"OK".equals(r)) {
                    esito = ("NOSPACE".equals(r) ? langStrings[167] : "TOOLONG".equals(r) ? langStrings[166] : "DISKFULL".equals(r) ? langStrings[168] : langStrings[163]) + ": " + nome;
                    break;
                }
                if (!doppio) flistMain.add(nome);
                for (int j = 0; j < pianos.size(); j++)
                    if (pianos.elementAt(j) != null) ((Piano) pianos.elementAt(j)).addImageIL(nome);
            }
            imgwaitWindow.setVisible(false);
            if (sendok == 0) esito = langStrings[162];
            if (countimages > 0) uplMessage(esito);
            sendingBool = 0;
        }

        /**
         * Uploads file f as nome, or deletes nome when f is null: on the server, or in the images
         * folder in local mode. Returns the server's word (OK, NOSPACE, TOOLONG, DISKFULL, ERROR).
         */
        public String imgPost(String nome, File f) {
            String r = "ERROR";
            try {
                if (iAmLocal) {
                    File lf = new File(localfileDir + "images" + dir_separator + nome);
                    if (f == null) lf.delete();
                    else java.nio.file.Files.copy(f.toPath(), lf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    return "OK";
                }
                String cgiUrl = "";
                if (xweb_model == 3000) cgiUrl = "http://" + getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/" + (f == null ? "lo_images_del.cgi" : "lo_images_up.cgi");
                else if (xweb_model == 500) cgiUrl = "http://" + getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/lo_utils.cgi";
                URLConnection urlc = new URL(cgiUrl).openConnection();
                urlc.setDoOutput(true);
                PrintWriter pap = new PrintWriter(urlc.getOutputStream());
                if (xweb_model == 500) pap.println(f == null ? "ACTION=5" : "ACTION=4");
                pap.println("NAME=" + nome);
                if (f != null) {
                    pap.println("SIZE=" + f.length());
                    pap.println(java.util.Base64.getMimeEncoder().encodeToString(java.nio.file.Files.readAllBytes(f.toPath())));
                }
                pap.close();
                BufferedReader inB = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                r = inB.readLine();
                inB.close();
            }
            catch (Exception e) {
                System.err.println("error sending image");
            }
            return r;
        }

        /**
         * Shows an upload outcome in the modal nospaceWin, built on first use.
         */
        public void uplMessage(String s) {
            if (nospaceWin == null) {
                nospaceWin = new JDialog(this, langStrings[158], true);
                nospaceWin.setBounds(screenX / 2 - 180, screenY / 2 - 50, 360, 100);
                nospaceWin.getContentPane().setLayout(gr_lo_2_1);
                nospaceWin.getContentPane().setBackground(blu_chiaro);
                nospaceWin.getContentPane().add(new JLabel("", JLabel.CENTER));
                JPanel pera = new JPanel();
                pera.setBackground(blu_chiaro);
                JButton tempb = new JButton(langStrings[33]);
                tempb.setActionCommand("nsp_ok");
                tempb.addActionListener(this);
                pera.add(tempb);
                nospaceWin.getContentPane().add(pera);
            }
            ((JLabel) nospaceWin.getContentPane().getComponent(0)).setText(s);
            nospaceWin.setVisible(true);
        }

        /**
         * OK of the image loader in delete or download mode: deletes the picked image on the
         * server and from every loader list, or writes it where dnlJDialog says.
         */
        public void okImage() {
            String s = flist.getSelectedItem();
            imgloader.setVisible(false);
            if (s != null && deleting_image == 1) {
                if ("OK".equals(imgPost(s, null))) {
                    flistMain.remove(s);
                    for (int j = 0; j < pianos.size(); j++)
                        if (pianos.elementAt(j) != null) ((Piano) pianos.elementAt(j)).flist.remove(s);
                }
            }
            else if (s != null) {
                dnlJDialog.setSelectedFile(new File(s));
                if (dnlJDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        java.io.InputStream in = (iAmLocal ? new File(localfileDir + "images" + dir_separator + s).toURI().toURL() : new URL(getCodeBase(), myPathPrefix + "/Datashow/Layout/images/" + s)).openStream();
                        java.nio.file.Files.copy(in, dnlJDialog.getSelectedFile().toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                        in.close();
                    }
                    catch (Exception e) {
                        System.err.println("error downloading image");
                    }
                }
            }
            deleting_image = 0;
            dnload_image = 0;
        }

        /**
         * Edit of a device box, a motion rectangle or a command, global, print, aux or multi button,
         * from the popup.
         */
        public void editItem() {
            if (onWhat==4) {
                // close_place writes the combos back into this rectangle.
                DispRect r=disprect.elementAt(drawing_rect_which);
                modify_disprect=1;
                disprect_position=drawing_rect_which;
                disprect_piano=myIndex;
                drectColor.setSelectedIndex(encodeColorExt(r.bgColor));
                drectColor1.setSelectedIndex(encodeColorExt(r.fgColor));
                drectThick.setSelectedIndex(r.thick-1);
                placeStatus.setText(langStrings[153]+" "+devData[r.cDev].digioCB_name[r.cBit]);
                placeWindow.setVisible(true);
            }
            else if (onWhat==1) {
                // The device's dialog, filled from the box; its Place button replaces the box.
                Dispositivo d=devices.elementAt(dragging_device_which);
                DispData dd=devData[d.cDev];
                int k;
                currDev=d.cDev;
                fromWhich=myIndex;
                modify_device=1;
                modify_device_which=dragging_device_which;
                if (dd.valJDialog==null) {
                    dd.createJDialog();
                    dd.butPlace.addActionListener(this);
                    dd.butReset.addActionListener(this);
                    dd.butFinish.addActionListener(this);
                }
                dd.resetOrig();
                dd.devPutname.setSelected(d.labeld!=null);
                if (d.labeld!=null) dd.nomeDisp.setText(d.labeld);
                dd.devColor.setSelectedIndex(encodeColor(d.colord));
                dd.devFGColor.setSelectedIndex(encodeColor(d.fgcolord));
                dd.fsize1.setSelectedIndex((d.fsize1-10)/2);
                for (k=0;k<d.labels_nr;k++) {
                    dd.valCB[(Integer)d.values_pos.elementAt(k)].setSelected(true);
                    dd.labels[(Integer)d.values_pos.elementAt(k)].setText((String)d.labels.elementAt(k));
                }
                if (dd.analNR>0) {
                    dd.analColor.setSelectedIndex(encodeColor(d.analcolor));
                    dd.analFGColor.setSelectedIndex(encodeColor(d.analfgcolor));
                    dd.fsize2.setSelectedIndex((d.fsize2-10)/2);
                }
                for (k=0;k<d.inputs_nr;k++) {
                    dd.inputsCB[(Integer)d.inputs_pos.elementAt(k)].setSelected(true);
                    dd.inputs[(Integer)d.inputs_pos.elementAt(k)].setText((String)d.inputs.elementAt(k));
                    dd.inputsBlink[(Integer)d.inputs_pos.elementAt(k)].setSelected(d.inputs_blink[k]);
                }
                if (dd.inputNR>0) {
                    dd.inputColor.setSelectedIndex(encodeColorR(d.inputcolor));
                    dd.fsize3.setSelectedIndex((d.fsize3-10)/2);
                }
                for (k=0;k<d.images_nr;k++) dd.digioCB[(Integer)d.images_pos.elementAt(k)].setSelected(true);
                if (dd.digiNR>0) dd.stateColor.setSelectedIndex(encodeColorR(d.statecolor));
                dd.valJDialog.setVisible(true);
                dd.valJDialog.toFront();
            }
            else {
                // The button's placing dialog, modal and filled from it; EditCom writes it back.
                Panel extra=null;
                total_cmd=0;
                if (onWhat==5) {
                    DispCmd c=dispcmd.elementAt(drawing_cmd_which);
                    // a global button offers the commands all its devices have
                    if (c.cDev==-1) commonCmds(c.globalUids, c.globalNR, c.commandList, c.commandNR);
                    else commonCmds(new short[] {(short)c.cDev}, 1, c.commandList, c.commandNR);
                    look(c.has_text, c.myname, c.bgColor, c.textColor, c.fontSize, c.code, c.usecode);
                }
                else if (onWhat==8) {
                    DispStampa s=dispstampa.elementAt(drawing_stampa_which);
                    stampaList.setSelectedIndex(s.printIdx);
                    extra=buttonExtra(8);
                    look(s.has_text, s.myname, s.bgColor, s.textColor, s.fontSize, s.code, s.usecode);
                }
                else if (onWhat==9) {
                    DispAux a=dispaux.elementAt(drawing_aux_which);
                    aux1reset.setSelected(a.resetAux1);
                    aux2reset.setSelected(a.resetAux2);
                    extra=buttonExtra(9);
                    look(a.has_text, a.myname, a.bgColor, a.textColor, a.fontSize, a.code, a.usecode);
                }
                else {
                    MultiButton m=multibutcmd.elementAt(drawing_mulcmd_which);
                    addButtons(m.ids, m.idNR);
                    look(m.hasname, m.myname, m.bgColor, m.textColor, m.fontSize, m.code, m.usecode);
                }
                // No size is chosen: the button keeps its own unless one is picked.
                cmdDimension2.setSelectedIndex(-1);
                cmdWindow=cmdDialog(langStrings[154], true, extra, cmdDimension2, "EditCom", langStrings[155]);
                cmdWindow.setVisible(true);
            }
        }

        /**
         * Writes the modal cmdWindow of editItem back into the button being edited. Print, aux and
         * multi buttons are built anew where they stand.
         */
        public void modifyCmd() {
            int d=cmdDimension2.getSelectedIndex(), fs=8+cmdFsize.getSelectedIndex()*2;
            int w=d<0 ? 0 : button_dims_x[currentres][d], h=d<0 ? 0 : button_dims_y[currentres][d];
            Color bg=decodeColorExt(cmdBgColor.getSelectedIndex()), tc=decodeColorExt(cmdTextColor.getSelectedIndex());
            if (onWhat==8) {
                DispStampa s=dispstampa.elementAt(drawing_stampa_which);
                dispstampa.setElementAt(new DispStampa(s.xd,s.yd,d<0 ? s.wd : w,d<0 ? s.hd : h,bg,cmdPutnameCB.isSelected(),tc,
                    cmdName.getText(),fs,cmdCodeVal.getText(),cmdCode.isSelected(),stampaList.getSelectedIndex()),drawing_stampa_which);
            }
            else if (onWhat==9) {
                DispAux a=dispaux.elementAt(drawing_aux_which);
                dispaux.setElementAt(new DispAux(a.xd,a.yd,d<0 ? a.wd : w,d<0 ? a.hd : h,bg,cmdPutnameCB.isSelected(),tc,
                    cmdName.getText(),fs,cmdCodeVal.getText(),cmdCode.isSelected(),aux1reset.isSelected(),aux2reset.isSelected()),drawing_aux_which);
            }
            else if (onWhat==10) {
                MultiButton m=multibutcmd.elementAt(drawing_mulcmd_which);
                int sel[]=new int[250];
                multibutcmd.setElementAt(new MultiButton(m.xd,m.yd,d<0 ? m.wd : w,d<0 ? m.hd : h,bg,tc,cmdName.getText(),fs,
                    sel,ticks(sel),cmdCodeVal.getText(),cmdCode.isSelected(),cmdPutnameCB.isSelected()),drawing_mulcmd_which);
                doButtonVisibility();
            }
            else {
                DispCmd c=dispcmd.elementAt(drawing_cmd_which);
                setCmds(c);
                c.bgColor=bg;
                c.textColor=tc;
                c.has_text=cmdPutnameCB.isSelected();
                c.myname=cmdName.getText();
                c.fontSize=fs;
                c.code=cmdCodeVal.getText();
                c.usecode=cmdCode.isSelected();
                if (d>=0) {
                    c.wd=w;
                    c.hd=h;
                }
            }
            cmdWindow.setVisible(false);
            doFontMetrics=true;
            has_changed=true;
            repaint();
        }

        /**
         * Builds a button dialog: the ticks cmdCB[0..total_cmd-1], the extra row, the look widgets
         * with the size combo dim (none when dim is null), then the ok button (none when ok is null)
         * and Exit.
         */
        public JDialog cmdDialog(String title, boolean modal, Panel extra, JComboBox dim, String ok, String okLabel) {
            JDialog w=new JDialog(myself,title,modal);
            int rows=total_cmd+1;
            w.setResizable(false);
            w.getContentPane().setBackground(blu_scuro);
            for (int t=0;t<total_cmd;t++) {
                cmdCB[t].setBackground(blu_scuro);
                w.add(cmdCB[t]);
                cmdCB[t].addItemListener(myself);
            }
            if (extra!=null) {
                w.add(extra);
                rows++;
            }
            if (dim!=null) {
                Panel panou=new Panel();
                panou.setLayout(fl_lo_left_0_0);
                cmdPutnameCB.setBackground(blu_scuro);
                panou.add(cmdPutnameCB);
                panou.add(cmdName);
                w.add(panou);
                panou=new Panel();
                panou.add(new JLabel(langStrings[9]));
                panou.add(cmdBgColor);
                panou.add(cmdTextColor);
                panou.add(cmdFsize);
                panou.setLayout(gr_lo_1_3);
                w.add(panou);
                panou=new Panel();
                Panel panou2=new Panel();
                panou2.setLayout(fl_lo_left);
                panou2.add(new JLabel(langStrings[19]));
                panou2.add(dim);
                // one registration however often the dialog is built
                dim.removeItemListener(myself);
                dim.addItemListener(myself);
                panou.add(panou2);
                panou2=new Panel();
                panou2.setLayout(fl_lo_left);
                panou2.add(cmdCode);
                panou2.add(cmdCodeVal);
                panou.setLayout(gr_lo_1_2);
                panou.add(panou2);
                w.add(panou);
                rows+=3;
            }
            Panel panou=new Panel();
            JButton p;
            if (ok!=null) {
                p=new JButton(okLabel);
                p.setActionCommand(ok);
                p.addActionListener(myself);
                panou.add(p);
            }
            p=new JButton(langStrings[20]);
            p.setActionCommand("ExitBut");
            p.addActionListener(myself);
            panou.add(p);
            panou.setLayout(gr_lo_1_2);
            w.add(panou);
            w.setLayout(gr_lo_0_1);
            w.setBounds(screenX/2-155,screenY/2-32*rows/2,310,32*rows);
            return w;
        }

        /**
         * Adds tick cmdCB[total_cmd] with id in cboxes_id, ticked when id is among on[0..onNR-1].
         */
        public void addCB(String label, int id, int[] on, int onNR) {
            cmdCB[total_cmd]=new JCheckBox(label,false);
            for (int k=0;k<onNR;k++) if (on[k]==id) cmdCB[total_cmd].setSelected(true);
            cboxes_id[total_cmd++]=id;
        }

        /**
         * One tick per command that every device devs[0..n-1] has.
         */
        public void commonCmds(short[] devs, int n, int[] on, int onNR) {
            for (int t=0;n>0 && t<devData[devs[0]].cmds_nr;t++) {
                int id=devData[devs[0]].commands[t], all=1;
                for (int j=1;j<n;j++) {
                    int vx=0;
                    for (int k=0;k<devData[devs[j]].cmds_nr;k++) if (devData[devs[j]].commands[k]==id) vx=1;
                    all&=vx;
                }
                if (all==1) addCB(allCommands[id].desc, id, on, onNR);
            }
        }

        /**
         * One tick per command button of this layer (its name), cboxes_id being its buttonID.
         */
        public void addButtons(int[] on, int onNR) {
            for (int i=0;i<dispcmd_nr;i++)
                if (dispcmd.elementAt(i)!=null) addCB(dispcmd.elementAt(i).myname, dispcmd.elementAt(i).buttonID, on, onNR);
        }

        /**
         * Fills the look widgets from a button.
         */
        public void look(boolean pn, String nm, Color bg, Color tc, int fs, String cd, boolean uc) {
            cmdPutnameCB.setSelected(pn);
            cmdName.setText(nm);
            cmdBgColor.setSelectedIndex(encodeColorExt(bg));
            cmdTextColor.setSelectedIndex(encodeColorExt(tc));
            cmdFsize.setSelectedIndex((fs-8)/2);
            cmdCode.setSelected(uc);
            cmdCodeVal.setText(cd);
        }

        /**
         * The print list (w 8) or the two aux resets (w 9) of a button dialog.
         */
        public Panel buttonExtra(int w) {
            Panel pp=new Panel();
            pp.setLayout(fl_lo_left);
            if (w==9) {
                aux1reset.setText(langStrings[209]);
                aux2reset.setText(langStrings[210]);
                aux1reset.setBackground(blu_scuro);
                aux2reset.setBackground(blu_scuro);
                pp.add(aux1reset);
                pp.add(aux2reset);
            }
            else if (stampaListnr>0) {
                pp.add(new JLabel(langStrings[200]));
                pp.add(stampaList);
            }
            else pp.add(new JLabel(langStrings[201]));
            return pp;
        }

        /**
         * newMbut, insstampa, insaux: the placing dialog of a multi button (this layer's command
         * buttons to group), a print button (the print list; nothing to place when it is empty) or
         * an aux button (the two resets). Its Place<onWhat> button goes through warnPlaceCom.
         */
        public void newButton(String cmd) {
            int w=cmd.equals("newMbut") ? 10 : cmd.equals("insstampa") ? 8 : 9;
            total_cmd=0;
            if (w==10) addButtons(null, 0);
            cmdName.setText(w==9 ? langStrings[211] : "");
            cmdWindow=cmdDialog(langStrings[w==10 ? 215 : w==8 ? 206 : 208], false, w==10 ? null : buttonExtra(w), cmdDimension,
                (w==8 && stampaListnr==0) ? null : "Place"+w, langStrings[15]);
            cmdWindow.setVisible(true);
        }

        /**
         * Opens globalWindow, whose type combo builds globalChooser: every device of the type (all),
         * or only those with the command(s) of the edited global button (t 0) or digital-input
         * entry dicmds[t-1].
         */
        public void showGlobal(boolean all, int t) {
            showingAllDevList=all;
            ditype=t;
            globalDeviceType.setSelectedIndex(0);
            globalWindow.setVisible(true);
        }

        /**
         * global_place: for a new global button the commands of the ticked devices are offered for
         * placing (adding_global=1); otherwise the ticks go back into the edited list, which keeps
         * its devices the chooser does not show.
         */
        public void globalPlace() {
            DispCmd c=showingAllDevList ? null : ditype==0 ? dispcmd.elementAt(drawing_cmd_which) : dicmds[ditype-1];
            short u[]=new short[MAX_DISPOSITIVOS], n=0;
            for (int k=0;c!=null && k<c.globalNR;k++) {
                int j=0;
                while (j<globalNumber && globalIndexes[j]!=c.globalUids[k]) j++;
                if (j==globalNumber) u[n++]=c.globalUids[k];
            }
            for (int k=0;k<globalNumber;k++) if (globalChecked[k].isSelected()) u[n++]=(short)globalIndexes[k];
            if (c==null) {
                adding_global=1;
                total_cmd=0;
                commonCmds(u, n, null, 0);
                cmdName.setText("");
                cmdWindow=cmdDialog(langStrings[135], false, null, cmdDimension, "PlaceCom", langStrings[136]);
                cmdWindow.setVisible(true);
            }
            else {
                c.globalUids=u;
                c.globalNR=n;
                has_changed=true;
                actionPerformed(new ActionEvent(myself,ActionEvent.ACTION_PERFORMED,"global_close"));
            }
        }

        /**
         * Puts the ids of the ticked cmdCB into sel and returns how many.
         */
        public int ticks(int[] sel) {
            int n=0;
            for (int i=0;i<total_cmd;i++)
                if (cmdCB[i].isSelected()) sel[n++]=cboxes_id[i];
            return n;
        }

        /**
         * The ticked commands become c's: cCmd is the one, or -1 for several or none.
         */
        public void setCmds(DispCmd c) {
            c.commandList=new int[250];
            c.commandNR=ticks(c.commandList);
            c.cCmd=(c.commandNR==1) ? c.commandList[0] : -1;
        }

        /**
         * new_yes: builds the layer in the first free slot of pianos (else at the end), with the
         * image chosen through loadimg, if any.
         */
        public void newLayer() {
            newJDialog.setVisible(false);
            int k = pianos.indexOf(null);
            String s = choosenImg >= 0 ? flist.getItem(choosenImg) : "";
            addPiano(k < 0 ? pianos.size() : k, New_nome.getText(), decodeColor(New_colore.getSelectedIndex()), s.equals("") ? null : new DispImage(0, 0, 0, 0, s).myImage, s, screenX, screenY);
            has_changed = true;
        }

        /**
         * The rename (lname) and colour (lcolor) dialog: newLayerText or New_colore2, OK sends
         * lname_ok or lcolor_ok.
         */
        public void layerDialog(String cmd) {
            boolean ren = cmd.equals("lname");
            newLayerName = new JDialog(this, langStrings[ren ? 152 : 151], true);
            newLayerName.setBounds(screenX / 2 - 125, screenY / 2 - 60, 250, 120);
            newLayerName.getContentPane().setBackground(blu_chiaro);
            newLayerName.getContentPane().setLayout(gr_lo_2_1);
            if (ren)
                newLayerName.getContentPane().add(newLayerText = new JTextField(pianoName));
            else {
                if (New_colore2.getItemCount() == 0)
                    for (int i = 1; i < 8; i++) New_colore2.addItem(langStrings[i]);
                newLayerName.getContentPane().add(New_colore2);
            }
            JPanel jp = new JPanel();
            jp.setBackground(blu_chiaro);
            JButton b = new JButton(langStrings[33]);
            b.setActionCommand(cmd + "_ok");
            b.addActionListener(this);
            jp.add(b);
            b = new JButton(langStrings[36]);
            b.setActionCommand("lname_no");
            b.addActionListener(this);
            jp.add(b);
            newLayerName.getContentPane().add(jp);
            newLayerName.setVisible(true);
        }

        /**
         * lname_ok: the new name (empty gives init's default) goes to the title, every Windows menu
         * and the layer's checkbox, whose action command areas look layers up by.
         */
        public void renameLayer(String s) {
            newLayerName.setVisible(false);
            pianoName = s.equals("") ? langStrings[45] + " " + myIndex : s;
            for (int i = 0; i < pianos.size(); i++)
                if (pianos.elementAt(i) != null) ((Piano)pianos.elementAt(i)).changeWinJMenu(pianoName, myIndex);
            pianos_ncb[myIndex].setText(pianoName);
            pianos_ncb[myIndex].setActionCommand(pianoName);
            retitle();
            has_changed = true;
        }

        /**
         * ldeleteok: nulls this layer's slot, so the other indexes stay valid, and drops it from
         * every Windows menu (with the areas leading to it) and from the layer checkboxes.
         */
        public void deleteLayer() {
            confirmJDialog1.setVisible(false);
            pianos.setElementAt(null, myIndex);
            // removeWinJMenu also drops the areas leading here: repaint, or they stay on screen
            for (int i = 0; i < pianos.size(); i++)
                if (pianos.elementAt(i) != null) { ((Piano)pianos.elementAt(i)).removeWinJMenu(myIndex); ((Piano)pianos.elementAt(i)).repaint(); }
            pianiGroup.remove(pianos_ncb[myIndex]);
            pianiList.remove(pianos_ncb[myIndex]);
            pianos_ncb[myIndex] = null;
            dispose();
            has_changed = true;
        }

        /**
         * Answers a run-time press: the code dialog, command, multi, print and aux buttons, and the
         * quick window's Send. The code dialog keeps the OK command of its first use, so the pressed
         * item is told by the cmd_pressed_* flags and isCodeMulti, not by the command.
         */
        public void rtPress(ActionEvent ae) {
            String cmd = ae.getActionCommand();
            if (cmd.equals("c-ok2") && cmd_pressed_is_stampa == 0 && cmd_pressed_is_aux == 0) {
                quickSend();
                return;
            }
            if (codeJDialog != null) codeJDialog.setVisible(false);
            int k = cmd_pressed_is_aux == 1 ? 3 : cmd_pressed_is_stampa == 1 ? 2 : (ae.getSource() == myself ? cmd.equals("mc-ok") : isCodeMulti) ? 1 : 0;
            cmd_pressed_is_aux = cmd_pressed_is_stampa = 0;
            String typed = new String(codeValue.getPassword());
            boolean go = !cmd.equals("c-exit");
            // undo the pressed look, then send if the code is right or not asked
            if (k == 0) {
                DispCmd b = dispcmd.elementAt(drawing_cmd_which);
                b.xd--; b.yd--; b.wd += 2; b.hd += 2;
                if (go && (!b.usecode || typed.equals(b.code))) {
                    Vector l = new Vector(), n = new Vector();
                    cmdLines(b, l, n);
                    sendCommands(l, n, myself);
                }
            }
            else if (k == 1) {
                MultiButton b = multibutcmd.elementAt(drawing_mulcmd_which);
                b.xd--; b.yd--; b.wd += 2; b.hd += 2;
                if (go && (!b.usecode || typed.equals(b.code))) {
                    Vector l = new Vector(), n = new Vector();
                    boolean unk = false;
                    for (int i = 0; i < b.idNR; i++) {
                        boolean f = false;
                        for (int j = 0; j < dispcmd_nr; j++)
                            if (dispcmd.elementAt(j) != null && dispcmd.elementAt(j).buttonID == b.ids[i]) {
                                cmdLines(dispcmd.elementAt(j), l, n);
                                f = true;
                            }
                        unk |= !f;
                    }
                    if (unk) rtResult(langStrings[138], langStrings[214]);
                    else sendCommands(l, n, myself);
                }
            }
            else if (k == 2) {
                DispStampa b = dispstampa.elementAt(drawing_stampa_which);
                b.xd--; b.yd--; b.wd += 2; b.hd += 2;
                if (go && (!b.usecode || typed.equals(b.code))) {
                    Vector l = new Vector();
                    if (xweb_model == 500) l.addElement("ACTION=2");
                    l.addElement(stampaList_comandi.getItemAt(b.printIdx));
                    rtResult(langStrings[203], langStrings[post(xweb_model == 500 ? "sched_utils.cgi" : "sched_print.cgi", l).contains("OK") ? 204 : 205]);
                }
            }
            else {
                DispAux b = dispaux.elementAt(drawing_aux_which);
                b.xd--; b.yd--; b.wd += 2; b.hd += 2;
                if (go && (!b.usecode || typed.equals(b.code))) {
                    Vector l = new Vector();
                    l.addElement("AUX=" + (b.resetAux1 ? 1 : 0) + "|" + (b.resetAux2 ? 1 : 0));
                    rtResult(langStrings[212], langStrings[post("aux_send.cgi", l).contains("OK") ? 213 : 141]);
                }
            }
            repaint();
        }

        /**
         * Sends the command or set-point chosen in the run-time quick window of device
         * dragging_device_which; a set-point value that is not a number is refused.
         */
        public void quickSend() {
            int dv = devices.elementAt(dragging_device_which).cDev;
            DispData d = devData[dv];
            Vector l = new Vector(), n = new Vector();
            for (int t = 0; t < total_cmd; t++)
                if (cmdCB[t].isSelected()) cmdLine(dv, cboxes_id[t], 0, l, n);
            for (int t = 0; t < total_sp_cmd; t++)
                if (spCB[t].isSelected()) {
                    String v = spCBvals[t].getText().trim();
                    try { Double.parseDouble(v); }
                    catch (Exception e) { rtResult(langStrings[21], langStrings[196]); return; }
                    l.addElement("SP=" + (xweb_model == 500 ? d.uid + "|" + d.sp_indexes[t] : d.realuid + "|" + d.sp_indexes[t] + "|" + d.sp_rx[t] + "|" + d.sp_dv[t]) + "|" + v);
                    n.addElement(d.nomeDisp_orig + " - " + d.sp_labels[t]);
                }
            if (l.size() == 0) return;
            cmdWindow.setVisible(false);
            sendCommands(l, n, myself);
        }

        /**
         * Adds a button's command lines: its commands (cCmd, or commandList when -1) to its devices
         * (cDev, or globalUids when -1).
         */
        public void cmdLines(DispCmd b, Vector l, Vector n) {
            for (int i = 0; i < (b.cDev == -1 ? b.globalNR : 1); i++)
                for (int j = 0; j < (b.cCmd == -1 ? b.commandNR : 1); j++)
                    cmdLine(b.cDev == -1 ? b.globalUids[i] : b.cDev, b.cCmd == -1 ? b.commandList[j] : b.cCmd, b.show_lcd, l, n);
        }

        /**
         * One cmd_send.cgi line for command c of device d (model 500: address, id_500 and show_lcd),
         * and its "device - command" name for the error list.
         */
        public void cmdLine(int d, int c, int lcd, Vector l, Vector n) {
            Comando k = allCommands[c];
            l.addElement(xweb_model == 500 ? "CMD=" + devData[d].uid + "|" + k.cmd + "|" + k.id_500 + "|" + lcd
                    : "CMD=" + devData[d].realuid + "|" + k.cmd + "|" + k.rx + "|" + k.dv);
            n.addElement(devData[d].nomeDisp_orig + " - " + k.desc);
        }

        /**
         * Writes the layout lines (out) or, with out null, reads and returns them: on the server
         * under myContext, or in local mode in a file under localfileDir.
         */
        public Vector layoutIO(Vector out) {
            Vector v = new Vector();
            String f = localfileDir + "savedata" + dir_separator + "layout-" + myContext + ".txt";
            try {
                URLConnection urlc = null;
                PrintWriter pap = null;
                if (!iAmLocal) {
                    urlc = new URL("http://" + getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/"
                            + (xweb_model == 500 ? "lo_utils.cgi" : out == null ? "lo_load.cgi" : "lo_save.cgi")).openConnection();
                    urlc.setDoOutput(true);
                    pap = new PrintWriter(new java.io.OutputStreamWriter(urlc.getOutputStream(), "UTF-8"));
                    if (xweb_model == 500) pap.println(out == null ? "ACTION=1" : "ACTION=2");
                    pap.println("CONTEXT=" + myContext);
                }
                else if (out != null) pap = new PrintWriter(new java.io.OutputStreamWriter(new java.io.FileOutputStream(f), "UTF-8"));
                for (int i = 0; out != null && i < out.size(); i++) pap.println(out.elementAt(i));
                if (pap != null) pap.close();
                // The server's reply, or the local file when loading
                if (urlc != null || out == null) {
                    BufferedReader inL = new BufferedReader(new InputStreamReader(urlc != null ? urlc.getInputStream() : new FileInputStream(f), "UTF-8"));
                    String l;
                    while ((l = inL.readLine()) != null) v.addElement(l);
                    inL.close();
                }
                if (out != null) has_changed = false;
            }
            catch (Exception e) {System.err.println("layout: " + e);}
            return v;
        }

        /* joins the first n entries of the array a with the separator c */
        private String join(String c, Object a, int n) {
            String s = "";
            for (int i = 0; i < n; i++) s += (i > 0 ? c : "") + java.lang.reflect.Array.get(a, i);
            return s;
        }

        /* one layout line: the fields joined with "|" */
        private String line(Object... f) {
            return join("|", f, f.length);
        }

        /* the parameters a layout depends on: analog, input and output labels, bits and commands */
        private String devPrint(DispData d) {
            return mySHF(d.labels_orig) + "," + mySHF(d.inputs_orig) + "," + mySHF(d.digioCB_name) + ","
                    + myIHF(d.inputsBit) + "," + myIHF(d.digioBit) + "," + myIHF(d.commands);
        }

        /* a command button's constructor arguments, marking the devices (ud) and commands (uc) it uses */
        private String buttonFields(DispCmd c, boolean[] ud, boolean[] uc) {
            if (c.cDev >= 0) ud[c.cDev] = true;
            if (c.cCmd >= 0) uc[c.cCmd] = true;
            for (int i = 0; i < c.globalNR; i++) ud[c.globalUids[i]] = true;
            for (int i = 0; i < c.commandNR; i++) uc[c.commandList[i]] = true;
            return line(c.xd, c.yd, c.wd, c.hd, c.cDev, c.cCmd, encodeColorExt(c.bgColor), c.has_text, encodeColorExt(c.textColor),
                    c.globalNR, join(",", c.globalUids, c.globalNR), c.myname, c.fontSize, c.code, c.usecode,
                    c.commandNR, join(",", c.commandList, c.commandNR), c.show_lcd, c.isVisible, c.buttonID);
        }

        /**
         * The whole layout as text lines, read back by layoutBuild. Items keep their constructor's
         * argument order; arrays of numbers are comma lists; DEV and CMD lines record the devices
         * and commands used, so that a load can find them again.
         */
        public Vector layoutLines() {
            Vector v = new Vector();
            boolean[] ud = new boolean[MAX_DISPOSITIVOS], uc = new boolean[MAX_CMDS];
            for (int s = 0; s < pianos.size(); s++) {
                Piano p = (Piano) pianos.elementAt(s);
                if (p == null) continue;
                v.addElement(line("LAYER", s, p.pianoName, encodeColor(p.myBgcolor), p.mybgimageName == null ? "" : p.mybgimageName, p.wd, p.hd));
                for (int i = 0; i < p.device_nr; i++) {
                    Dispositivo d = p.devices.elementAt(i);
                    if (d == null) continue;
                    ud[d.cDev] = true;
                    v.addElement(line("DEVBOX", s, d.xd, d.yd, d.wd, d.hd, encodeColor(d.colord), encodeColor(d.fgcolord), d.cDev,
                            encodeColor(d.analcolor), encodeColor(d.analfgcolor), encodeColorR(d.inputcolor), encodeColorR(d.statecolor),
                            d.fsize1, d.fsize2, d.fsize3, d.labels_nr, d.images_nr, d.inputs_nr, join(",", d.values_pos.toArray(), d.labels_nr),
                            join(",", d.images_pos.toArray(), d.images_nr), join(",", d.inputs_pos.toArray(), d.inputs_nr),
                            join(",", d.inputs_blink, d.inputs_nr), d.labeld == null ? "" : d.labeld)
                            + (d.labels_nr > 0 ? "|" + join("|", d.labels.toArray(), d.labels_nr) : "")
                            + (d.inputs_nr > 0 ? "|" + join("|", d.inputs.toArray(), d.inputs_nr) : ""));
                }
                for (int i = 0; i < p.disprect_nr; i++) {
                    DispRect r = p.disprect.elementAt(i);
                    if (r == null) continue;
                    ud[r.cDev] = true;
                    v.addElement(line("DISPRECT", s, r.xd, r.yd, r.wd, r.hd, r.cDev, r.cBit, encodeColorExt(r.bgColor), encodeColorExt(r.fgColor), r.thick));
                }
                for (int i = 0; i < p.simplerect_nr; i++) {
                    SimpleRect r = p.simplerect.elementAt(i);
                    if (r != null) v.addElement(line("SRECT", s, r.xd, r.yd, r.wd, r.hd, encodeColorExt(r.bgColor), r.hasShadow));
                }
                for (int i = 0; i < p.senses_nr; i++) {
                    SensibleArea a = p.senses.elementAt(i);
                    if (a != null) v.addElement(line("SENSE", s, a.xd, a.yd, a.wd, a.hd, a.pIdx, encodeColor(a.color)));
                }
                for (int i = 0; i < p.ctexts_nr; i++) {
                    DescText t = p.ctexts.elementAt(i);
                    if (t != null) v.addElement(line("TEXT", s, t.text, t.xd, t.yd, t.idx_attr, t.idx_size, t.idx_font, t.idx_col));
                }
                for (int i = 0; i < p.dispcmd_nr; i++)
                    if (p.dispcmd.elementAt(i) != null) v.addElement(line("BUTTON", s, buttonFields(p.dispcmd.elementAt(i), ud, uc)));
                for (int i = 0; i < p.multibut_nr; i++) {
                    MultiButton m = p.multibutcmd.elementAt(i);
                    if (m != null) v.addElement(line("MULTI", s, m.xd, m.yd, m.wd, m.hd, encodeColorExt(m.bgColor), encodeColorExt(m.textColor),
                            m.myname, m.fontSize, join(",", m.ids, m.idNR), m.idNR, m.code, m.usecode, m.hasname));
                }
                for (int i = 0; i < p.dispstampa_nr; i++) {
                    DispStampa b = p.dispstampa.elementAt(i);
                    if (b != null) v.addElement(line("PRINT", s, b.xd, b.yd, b.wd, b.hd, encodeColorExt(b.bgColor), b.has_text,
                            encodeColorExt(b.textColor), b.myname, b.fontSize, b.code, b.usecode, b.printIdx));
                }
                for (int i = 0; i < p.dispaux_nr; i++) {
                    DispAux b = p.dispaux.elementAt(i);
                    if (b != null) v.addElement(line("AUX", s, b.xd, b.yd, b.wd, b.hd, encodeColorExt(b.bgColor), b.has_text,
                            encodeColorExt(b.textColor), b.myname, b.fontSize, b.code, b.usecode, b.resetAux1, b.resetAux2));
                }
                for (int i = 0; i < p.dispimage_nr; i++) {
                    DispImage m = p.dispimage.elementAt(i);
                    if (m != null) v.addElement(line("IMAGE", s, m.xd, m.yd, m.wd, m.hd, m.imageName));
                }
            }
            for (int i = 0; isGlobal && i < 2; i++) v.addElement(line("DI", i, dienable[i], buttonFields(dicmds[i], ud, uc)));
            // what the load needs first: the main layer, the devices and the commands used
            int k = 0;
            v.insertElementAt(line("MAIN", mainLayer), k++);
            for (int i = 0; i < devDatanr; i++)
                if (ud[i]) v.insertElementAt(line("DEV", i, devData[i].realuid, devPrint(devData[i]), devData[i].nomeDisp_orig), k++);
            for (int i = 0; i < allCommandsNR; i++)
                if (uc[i]) v.insertElementAt(line("CMD", i, allCommands[i].cmd, allCommands[i].rx, allCommands[i].dv, allCommands[i].id_500), k++);
            return v;
        }

        // reading position in the layout line being built
        private String[] fields;
        private int fieldIndex;

        private String nextString() { return fields[fieldIndex++]; }
        private int nextInt() { return Integer.parseInt(nextString()); }
        private boolean nextBoolean() { return nextString().equals("true"); }
        private Color nextColorExt() { return decodeColorExt(nextInt()); }
        private Piano nextLayer() { return (Piano) pianos.elementAt(nextInt()); }

        /* a comma list of numbers, in an array as large as the ones the placing code makes */
        private int[] nextInts() {
            String[] a = nextString().split(",");
            int[] r = new int[250];
            for (int i = 0; i < a.length && a[i].length() > 0; i++) r[i] = Integer.parseInt(a[i]);
            return r;
        }

        private short[] nextShorts() {
            int[] a = nextInts();
            short[] r = new short[MAX_DISPOSITIVOS];
            for (int i = 0; i < MAX_DISPOSITIVOS; i++) r[i] = (short) a[i];
            return r;
        }

        private DispCmd cmdRead() {
            return new DispCmd(nextInt(), nextInt(), nextInt(), nextInt(), nextInt(), nextInt(), nextColorExt(), nextBoolean(), nextColorExt(), (short) nextInt(), nextShorts(), nextString(), nextInt(), nextString(), nextBoolean(), nextInt(), nextInts(), nextInt(), nextBoolean(), nextInt());
        }

        /* the current id of a saved command, through checkMultiCMD; -9 (reported) when it is gone */
        private int cmdNew(int old, DispCmd c) {
            int k = checkMultiCMD(old, c.cDev, c.globalUids, c.globalNR);
            if (old < 0 || k < allCommandsNR && allCommands[k].cmd.equals(cmdmap_cmd[old])) return k;
            loaderrShow(langStrings[121] + " " + cmdmap_cmd[old]);
            return -9;
        }

        /* gives a loaded button the current device and command ids; false (reported) when one is unknown */
        private boolean cmdMap(DispCmd c, int[] dm) {
            boolean ok = c.cDev < 0 || (c.cDev = dm[c.cDev]) >= 0;
            for (int i = 0; i < c.globalNR; i++) ok &= (c.globalUids[i] = (short) dm[c.globalUids[i]]) >= 0;
            if (!ok) loaderrShow(langStrings[122] + " " + c.myname);
            if (!ok || (c.cCmd = cmdNew(c.cCmd, c)) == -9) return false;
            for (int i = 0; i < c.commandNR; i++) if ((c.commandList[i] = cmdNew(c.commandList[i], c)) == -9) return false;
            return true;
        }

        /* a non-modal window of the load: c above an OK button sending cmd to l */
        private JDialog loadDialog(String title, java.awt.Component c, String cmd, ActionListener l) {
            JDialog d = new JDialog(mF, title, false);
            d.setBounds(screenX / 2 - 260, screenY / 2 - 100, 520, 200);
            d.getContentPane().setBackground(blu_chiaro);
            d.getContentPane().add(c, BorderLayout.CENTER);
            JPanel okPanel = new JPanel();
            okPanel.setBackground(blu_chiaro);
            JButton okButton = new JButton(langStrings[33]);
            okButton.setActionCommand(cmd);
            okButton.addActionListener(l);
            okPanel.add(okButton);
            d.getContentPane().add(okPanel, BorderLayout.SOUTH);
            return d;
        }

        /**
         * Replaces every layer and item with the layout in lines (see layoutLines); with no layer
         * in them, the empty main layer. Unknown devices and commands and unreadable lines are
         * listed in the load-error window, devices whose parameters changed in setJDialog.
         */
        public void layoutBuild(Vector lines) {
            Piano p;
            int[] dm = new int[MAX_DISPOSITIVOS];
            java.util.Arrays.fill(dm, -1);
            boolean fin = false;
            JPanel chg = new JPanel(gr_lo_0_1);
            chg.setBackground(blu_chiaro);
            if (loaderrWindow == null) {
                doc = errorsTA.getStyledDocument();
                style2 = doc.addStyle("lderr", null);
                javax.swing.text.StyleConstants.setForeground(style2, Color.red);
                errorsTA.setEditable(false);
                loaderrWindow = loadDialog(langStrings[115], new JScrollPane(), "okloaderr", LaJout.this);
                loaderrWindowfin = loadDialog(langStrings[113], new JScrollPane(), "okloaderrfin", LaJout.this);
            }
            errorsTA.setText("");
            haserrorsTA = false;
            for (int i = 0; i < pianos.size(); i++) {
                if (pianos.elementAt(i) != null) ((Piano) pianos.elementAt(i)).dispose();
                if (!justRT && pianos_ncb[i] != null) pianiGroup.remove(pianos_ncb[i]);
                pianos_ncb[i] = null;
            }
            pianos.removeAllElements();
            pianos_number = 0;
            mainLayer = 0;
            for (int n = 0; n < lines.size(); n++) {
                fields = ((String) lines.elementAt(n)).split("\\|", -1);
                fieldIndex = 1;
                // LD_ERR9 unless the line's kind sets its own
                int errMsg = 132;
                try {
                    switch (fields[0]) {
                        case "MAIN": errMsg = 124; mainLayer = nextInt(); break;
                        case "DEV": {
                            errMsg = 125;
                            int o = nextInt(), r = nextInt();
                            String f = nextString();
                            for (int j = 0; j < devDatanr; j++)
                                if (devData[j].realuid == r) {
                                    dm[o] = j;
                                    devData[j].loadChanged = !f.equals(devPrint(devData[j]));
                                    if (devData[j].loadChanged)
                                        chg.add(new JLabel(langStrings[133] + " " + devData[j].nomeDisp_orig + " " + langStrings[134]));
                                }
                            if (dm[o] < 0) loaderrShow(langStrings[123] + " " + nextString());
                            break;
                        }
                        case "CMD": {
                            errMsg = 126;
                            int o = nextInt();
                            cmdmap_cmd[o] = nextString();
                            cmdmap_rx[o] = nextString();
                            cmdmap_dv[o] = nextString();
                            cmdmap_id500[o] = nextString();
                            break;
                        }
                        case "LAYER": {
                            errMsg = 124;
                            int s = nextInt();
                            String name = nextString();
                            Color c = decodeColor(nextInt());
                            String im = nextString();
                            p = addPiano(s, name, c, im.equals("") ? null : new DispImage(0, 0, 0, 0, im).myImage, im, nextInt(), nextInt());
                            if (s != mainLayer) p.setVisible(false);
                            break;
                        }
                        case "DEVBOX": {
                            errMsg = 125;
                            p = nextLayer();
                            int x = nextInt(), y = nextInt(), w = nextInt(), h = nextInt();
                            Color c1 = decodeColor(nextInt()), c2 = decodeColor(nextInt());
                            int dv = dm[nextInt()];
                            Color c3 = decodeColor(nextInt()), c4 = decodeColor(nextInt()), c5 = decodeColorR(nextInt()), c6 = decodeColorR(nextInt());
                            int f1 = nextInt(), f2 = nextInt(), f3 = nextInt(), ln = nextInt(), im = nextInt(), inn = nextInt();
                            int[] vp = nextInts(), ip = nextInts(), np = nextInts();
                            String[] bl = nextString().split(",");
                            boolean[] blink = new boolean[MAX_DIGIS];
                            for (int i = 0; i < inn; i++) blink[i] = bl[i].equals("true");
                            String ld = nextString();
                            String[] la = new String[MAX_ANALS], ia = new String[MAX_DIGIS];
                            System.arraycopy(fields, fieldIndex, la, 0, ln);
                            System.arraycopy(fields, fieldIndex + ln, ia, 0, inn);
                            if (dv >= 0) {
                                p.devices.addElement(new Dispositivo(ld.equals("") ? null : ld, x, y, w, h, c1, la, ln, im, c2, dv, vp, ip, inn, ia, np, c3, c4, c5, c6, f1, f2, f3, blink));
                                p.device_nr++;
                            }
                            break;
                        }
                        case "DISPRECT": {
                            errMsg = 128;
                            p = nextLayer();
                            DispRect r = new DispRect(nextInt(), nextInt(), nextInt(), nextInt(), dm[nextInt()], nextInt(), nextColorExt(), nextColorExt(), (byte) nextInt());
                            if (r.cDev >= 0) {
                                p.disprect.addElement(r);
                                p.disprect_nr++;
                            }
                            break;
                        }
                        case "SRECT": errMsg = 128; p = nextLayer(); p.simplerect.addElement(new SimpleRect(nextInt(), nextInt(), nextInt(), nextInt(), nextColorExt(), nextBoolean())); p.simplerect_nr++; break;
                        case "SENSE": errMsg = 130; p = nextLayer(); p.senses.addElement(new SensibleArea(nextInt(), nextInt(), nextInt(), nextInt(), nextInt(), decodeColor(nextInt()))); p.senses_nr++; break;
                        case "TEXT": errMsg = 127; p = nextLayer(); p.ctexts.addElement(new DescText(nextString(), nextInt(), nextInt(), (byte) nextInt(), (byte) nextInt(), (byte) nextInt(), (byte) nextInt())); p.ctexts_nr++; break;
                        case "BUTTON": {
                            errMsg = 131;
                            p = nextLayer();
                            DispCmd c = cmdRead();
                            if (cmdMap(c, dm)) {
                                p.dispcmd.addElement(c);
                                p.dispcmd_nr++;
                            }
                            break;
                        }
                        case "MULTI": errMsg = 131; p = nextLayer(); p.multibutcmd.addElement(new MultiButton(nextInt(), nextInt(), nextInt(), nextInt(), nextColorExt(), nextColorExt(), nextString(), nextInt(), nextInts(), nextInt(), nextString(), nextBoolean(), nextBoolean())); p.multibut_nr++; break;
                        case "PRINT": errMsg = 131; p = nextLayer(); p.dispstampa.addElement(new DispStampa(nextInt(), nextInt(), nextInt(), nextInt(), nextColorExt(), nextBoolean(), nextColorExt(), nextString(), nextInt(), nextString(), nextBoolean(), nextInt())); p.dispstampa_nr++; break;
                        case "AUX": errMsg = 131; p = nextLayer(); p.dispaux.addElement(new DispAux(nextInt(), nextInt(), nextInt(), nextInt(), nextColorExt(), nextBoolean(), nextColorExt(), nextString(), nextInt(), nextString(), nextBoolean(), nextBoolean(), nextBoolean())); p.dispaux_nr++; break;
                        case "IMAGE": errMsg = 129; p = nextLayer(); p.dispimage.addElement(new DispImage(nextInt(), nextInt(), nextInt(), nextInt(), nextString())); p.dispimage_nr++; break;
                        case "DI": {
                            errMsg = 131;
                            int o = nextInt(), en = nextInt();
                            DispCmd c = cmdRead();
                            if (cmdMap(c, dm)) {
                                dienable[o] = en;
                                dicmds[o] = c;
                            }
                            break;
                        }
                        default: throw new Exception();
                    }
                }
                catch (Exception ex) {
                    loaderrShow(langStrings[errMsg] + " (" + (n + 1) + ")");
                    fin = true;
                }
            }
            // no saved layout (or no layer in it): the empty main layer
            if (pianos_number == 0) {
                mainLayer = 0;
                addPiano(0, "", Color.white, null, "", screenX, screenY);
            }
            // the boxes and captions get measured at the next paint
            for (int i = 0; i < pianos.size(); i++)
                if ((p = (Piano) pianos.elementAt(i)) != null) {
                    p.adding_device_which = 0;
                    p.doDeviceMetrics = p.doDeviceMetricsAll = p.doFontMetrics = true;
                    p.repaint();
                }
            if (haserrorsTA) {
                JDialog w = fin ? loaderrWindowfin : loaderrWindow;
                ((JScrollPane) w.getContentPane().getComponent(0)).setViewportView(errorsTA);
                w.setVisible(true);
            }
            if (chg.getComponentCount() > 0) {
                setJDialog = loadDialog(langStrings[118], chg, "setok", this);
                setJDialog.setLocation(screenX / 2 - 260, screenY / 2 - 320);
                setJDialog.setVisible(true);
            }
            has_changed = false;
        }

        /**
         * ok_limg after insimage: the chosen server image, at its own size, takes the first free slot;
         * its top-left corner follows the pointer until the next click drops it there.
         */
        public void insertImage() {
            int k;
            imgloader.setVisible(false);
            inserting_small_image = false;
            if (flist.getSelectedItem() == null) return;
            DispImage di = new DispImage(0, 0, 0, 0, flist.getSelectedItem());
            for (k = 0; k < dispimage_nr && dispimage.elementAt(k) != null; k++);
            if (k < dispimage_nr) dispimage.setElementAt(di, k);
            else { dispimage.insertElementAt(di, k); dispimage_nr++; }
            has_changed = true;
            dragging_image = 1;
            drawing_image_which = k;
            onWhat = 7;
            firstdragging = false;
            mod_x = mod_y = 0;
            firstDTdrag = true;
            repaint();
        }

        /**
         * EDITMI for a text, an area or a plain rectangle: reopens its dialog prefilled; its OK writes
         * the change back. The modify flags last only while the dialog is open.
         */
        public void editShape() {
            if (onWhat == 2) {
                DescText t = ctexts.elementAt(dragging_text_which);
                modify_text = 1;
                modify_text_which = dragging_text_which;
                ctextTF.setText(t.text);
                ctextFont.setSelectedIndex(t.idx_font);
                ctextAttr.setSelectedIndex(t.idx_attr);
                ctextDim.setSelectedIndex(t.idx_size);
                ctextCol.setSelectedIndex(t.idx_col);
                ctextWindow.setVisible(true);
                modify_text = 0;
            }
            else if (onWhat == 3) {
                SensibleArea sa = senses.elementAt(dragging_sense_which);
                modify_sens = 1;
                modify_sens_which = dragging_sense_which;
                sens_piano = myIndex;
                sensaColor.setSelectedIndex(encodeColor(sa.color));
                pianos_ncb[sa.pIdx].setSelected(true);
                sensaWindow.setVisible(true);
                modify_sens = 0;
            }
            else {
                SimpleRect sr = simplerect.elementAt(drawing_srect_which);
                rectBgColor.setSelectedIndex(encodeColorExt(sr.bgColor));
                rectShadow.setSelected(sr.hasShadow);
                rectWindow.setVisible(true);
                // okaddrect arms a new drawing; here it means the edit was confirmed
                if (drawing_srect == 1) {
                    drawing_srect = 0;
                    doMouseHand = false;
                    sr.bgColor = decodeColorExt(rectBgColor.getSelectedIndex());
                    sr.hasShadow = rectShadow.isSelected();
                    has_changed = true;
                }
            }
            onWhat = 0;
            repaint();
        }

        /**
         * procpl while an area is edited: the area (slot modify_sens_which of layer sens_piano) takes the
         * checked layer and the colour chosen in its layer's sensaWindow.
         */
        public void modifySens() {
            Piano p = (Piano)pianos.elementAt(sens_piano);
            SensibleArea sa = p.senses.elementAt(modify_sens_which);
            sa.color = decodeColor(p.sensaColor.getSelectedIndex());
            for (int z = 0; z < pianos.size(); z++)
                if (pianos.elementAt(z) != null && ((Piano)pianos.elementAt(z)).pianoName.equals(pianiGroup.getSelection().getActionCommand()))
                    sa.pIdx = z;
            has_changed = true;
            p.repaint();
        }

        /**
         * explocal: writes into a chosen folder what local mode reads (see init): the page with
         * allParameters, bin/lngfile, savedata/syssc.prn, the layout file, the layout's images in
         * images/ and the icons and output images at their parameter paths. Unsaved changes are to
         * be saved first (PREEXPORT).
         */
        public void exportLocal() {
            if (has_changed) { rtResult(langStrings[216], langStrings[223]); return; }
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(langStrings[216]);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
            File d = fc.getSelectedFile();
            if (!d.isDirectory() && !d.mkdirs()) { rtResult(langStrings[216], langStrings[222]); return; }
            String s = d.getPath() + dir_separator;
            try {
                Vector lo = layoutLines(), f = new Vector(), l = new Vector();
                // server path, then local path, of each image to copy
                for (int i = 0; i < lo.size(); i++) {
                    String[] t = ((String) lo.elementAt(i)).split("\\|", -1);
                    String n = t[0].equals("IMAGE") ? t[6] : t[0].equals("LAYER") ? t[4] : "";
                    if (!n.equals("")) { f.addElement("/Datashow/Layout/images/" + n); f.addElement("images" + dir_separator + n); }
                }
                String p = getParameter("ICON-ON") + "|" + getParameter("ICON-OFF") + "|" + getParameter("ICON-NOLINK");
                for (int i = 0; i < devDatanr; i++) p += "|" + getParameter("DIG-VALS-O-" + i);
                StringTokenizer st = new StringTokenizer(p, "|");
                while (st.hasMoreTokens()) {
                    String n = st.nextToken();
                    if (!n.equals("null")) { f.addElement(n); f.addElement(n); }
                }
                for (int i = 0; i < f.size(); i += 2) {
                    File o = new File(s + f.elementAt(i + 1));
                    o.getParentFile().mkdirs();
                    java.io.InputStream in = new URL(getCodeBase(), myPathPrefix + f.elementAt(i)).openStream();
                    java.nio.file.Files.copy(in, o.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                    in.close();
                }
                new File(s + "bin").mkdirs();
                new File(s + "savedata").mkdirs();
                for (int i = 0; i < langStrings.length && langStrings[i] != null; i++) l.addElement(langStrings[i]);
                java.nio.file.Files.write(new File(s + "bin" + dir_separator + "lngfile").toPath(), l, Charset.forName("UTF-8"));
                java.nio.file.Files.write(new File(s + "savedata" + dir_separator + "layout-" + myContext + ".txt").toPath(), lo, Charset.forName("UTF-8"));
                // the print list as init asks for it
                l = new Vector();
                if (xweb_model == 500) l.addElement("ACTION=1");
                l.addElement("syssc.prn");
                java.nio.file.Files.write(new File(s + "savedata" + dir_separator + "syssc.prn").toPath(), post(xweb_model == 500 ? "sched_utils.cgi" : "sched_load.cgi", l), Charset.defaultCharset());
                l = new Vector();
                l.addElement("<html><head><meta charset=\"UTF-8\"><title>LaJout</title></head><body>");
                l.addElement("<applet code=\"LaJout\" archive=\"lajout.jar\" width=\"300\" height=\"200\">");
                l.addElement(allParameters + "</applet></body></html>");
                java.nio.file.Files.write(new File(s + "lajout.html").toPath(), l, Charset.forName("UTF-8"));
                rtResult(langStrings[216], langStrings[224]);
            }
            catch (Exception e) {
                System.err.println("export: " + e);
                rtResult(langStrings[216], langStrings[221]);
            }
        }

        /**
         * implocal: the images and the layout of a chosen export go to the server after the IMPWARN
         * confirmation, then the layout is loaded. A folder with no layout file gives IMPERR1, an
         * image or layout that cannot be read or sent IMPERR2.
         */
        public void importLocal() {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(langStrings[217]);
            ExampleFileFilter filter = new ExampleFileFilter();
            filter.addExtension("html");
            filter.addExtension("HTML");
            filter.setDescription("HTML export file");
            fc.setFileFilter(filter);
            if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
            File d = fc.getSelectedFile().getParentFile();
            File lf = new File(d, "savedata" + dir_separator + "layout-" + myContext + ".txt");
            if (!lf.isFile()) { rtResult(langStrings[217], langStrings[219]); return; }
            doppioTitle.setText(langStrings[218]);
            sendok = 0;
            doppioWin.setVisible(true);
            if (sendok == 0) return;
            try {
                Vector v = new Vector(java.nio.file.Files.readAllLines(lf.toPath(), Charset.forName("UTF-8")));
                File[] im = new File(d, "images").listFiles();
                for (int i = 0; im != null && i < im.length; i++) {
                    if (!"OK".equals(imgPost(im[i].getName(), im[i]))) throw new Exception(im[i].getName());
                    if (!java.util.Arrays.asList(flistMain.getItems()).contains(im[i].getName())) flistMain.add(im[i].getName());
                }
                layoutIO(v);
            }
            catch (Exception e) {
                System.err.println("import: " + e);
                rtResult(langStrings[217], langStrings[220]);
                return;
            }
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "loadall"));
        }

        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == grid) {
                // The test reads the state before the toggle below. The grid window is shown only
                // when the grid is turned on, and snapping can be changed only while the grid is
                // on.
                if (!hasGrid) {
                    this.gridWindow.setVisible(true);
                    snapCB.setEnabled(true);
                }
                else
                    snapCB.setEnabled(false);
                hasGrid = !hasGrid;
                this.repaint();
            }
            else if (e.getSource() == snapCB) {
                hasSnap = !hasSnap;
                this.repaint();
            }
            else if (e.getItemSelectable() == globalDeviceType && e.getStateChange() == ItemEvent.SELECTED) {
                GridBagConstraints gc = new GridBagConstraints();

                // Any earlier chooser is disposed first, even when "---" is selected and no new one
                // is built.
                if (globalChooser != null)
                    globalChooser.dispose();

                if (!globalDeviceType.getSelectedItem().equals("---")) {
                    // The count and checkbox array are cleared before the list is rebuilt.
                    globalNumber = 0;
                    for (int i = 0; i < MAX_DISPOSITIVOS; i++)
                        globalChecked[i] = null;

                    if (globalChooser != null)
                        globalChooser.dispose();
                    // The dialog is non-modal and owned by this floor window.
                    globalChooser = new JDialog(this, langStrings[104], false);
                    globalChooser.getContentPane().setLayout(new GridBagLayout());
                    ScrollPane spp = new ScrollPane();
                    Panel pp = new Panel();
                    pp.setLayout(gr_lo_0_1);
                    globalChooser.getContentPane().setBackground(blu_chiaro);
                    globalChooser.getContentPane().setForeground(Color.black);

                    for (int i = 0; i < LaJout.this.devDatanr; i++) {
                        // A device matches when its typology equals the selected item, or when
                        // langStrings[103] is selected, which matches every device.
                        if (
                               (
                                      ((devData[i].typology != null) &&
                                              (devData[i].typology.equals(globalDeviceType.getSelectedItem())))
                                              ||
                                              (
                                                      globalDeviceType.getSelectedItem().equals(langStrings[103]))))
                        {
                            // In this mode every matching device is listed unchecked, with no
                            // command filter.
                            if (showingAllDevList) {
                                globalChecked[globalNumber] = new JCheckBox(devData[i].nomeDisp_orig);
                                globalChecked[globalNumber].setBackground(blu_chiaro);
                                globalChecked[globalNumber].setForeground(Color.black);
                                pp.add(globalChecked[globalNumber]);
                                // globalIndexes maps each checkbox position to its index in
                                // devData. Both arrays hold 250 entries, so at most 250 devices
                                // fit.
                                globalIndexes[globalNumber] = i;
                                globalNumber++;
                            }
                            else {
                                int vai = 1;
                                if (ditype == 0) {
                                    // If cCmd is not -1, the device only needs that single
                                    // command. Otherwise it needs every command in commandList.
                                    if (((DispCmd) dispcmd.elementAt(drawing_cmd_which)).cCmd != -1) {
                                        vai = 0;
                                        for (int k = 0; k < devData[i].cmds_nr; k++)
                                            if (((DispCmd) dispcmd.elementAt(drawing_cmd_which)).cCmd == devData[i].commands[k]) {
                                                vai = 1;
                                            }
                                    }
                                    else
                                        for (int k = 0; k < ((DispCmd) dispcmd.elementAt(drawing_cmd_which)).commandNR; k++) {
                                            int vx = 0;
                                            for (int km = 0; km < devData[i].cmds_nr; km++) {
                                                if (((DispCmd) dispcmd.elementAt(drawing_cmd_which)).commandList[k] == devData[i].commands[km])
                                                    vx = 1;
                                            }
                                            // Every command in commandList must be present on the
                                            // device. For example, a list {4,7} checked against a
                                            // device with {4} gives vx 1 and then 0, so vai ends
                                            // at 0. An empty list leaves vai at 1, so the device
                                            // is listed.
                                            vai &= vx;
                                        }
                                    if (vai != 0) {
                                        globalChecked[globalNumber] = new JCheckBox(devData[i].nomeDisp_orig);
                                        globalChecked[globalNumber].setForeground(Color.black);
                                        globalChecked[globalNumber].setBackground(blu_chiaro);
                                        // Devices whose index is already in globalUids start out
                                        // checked.
                                        for (int k = 0; k < ((DispCmd) dispcmd.elementAt(drawing_cmd_which)).globalNR; k++) {
                                            if (((DispCmd) dispcmd.elementAt(drawing_cmd_which)).globalUids[k] == i)
                                                globalChecked[globalNumber].setSelected(true);
                                        }
                                        pp.add(globalChecked[globalNumber]);
                                        globalIndexes[globalNumber] = i;
                                        globalNumber++;
                                    }
                                }
                                else {
                                    // ditype 1 or 2 selects dicmds[0] or dicmds[1]. Since the
                                    // array has two entries, ditype must stay between 0 and 2.
                                    if (dicmds[ditype - 1].cCmd != -1) {
                                        vai = 0;
                                        for (int k = 0; k < devData[i].cmds_nr; k++)
                                            if (dicmds[ditype - 1].cCmd == devData[i].commands[k]) {
                                                vai = 1;
                                            }
                                    }
                                    else
                                        for (int k = 0; k < dicmds[ditype - 1].commandNR; k++) {
                                            int vx = 0;
                                            for (int km = 0; km < devData[i].cmds_nr; km++) {
                                                if (dicmds[ditype - 1].commandList[k] == devData[i].commands[km])
                                                    vx = 1;
                                            }
                                            vai &= vx;

                                        }
                                    if (vai != 0) {
                                        globalChecked[globalNumber] = new JCheckBox(devData[i].nomeDisp_orig);
                                        globalChecked[globalNumber].setForeground(Color.black);
                                        globalChecked[globalNumber].setBackground(blu_chiaro);
                                        for (int k = 0; k < dicmds[ditype - 1].globalNR; k++) {
                                            if (dicmds[ditype - 1].globalUids[k] == i)
                                                globalChecked[globalNumber].setSelected(true);
                                        }

                                        pp.add(globalChecked[globalNumber]);
                                        globalIndexes[globalNumber] = i;
                                        globalNumber++;
                                    }
                                }
                            }
                        }
                    }

                    spp.add(pp);
                    gc.gridx = 0;
                    gc.gridy = 0;
                    gc.gridwidth = 1;
                    gc.gridheight = 1;
                    gc.fill = GridBagConstraints.BOTH;
                    gc.anchor = GridBagConstraints.CENTER;
                    gc.weightx = 1;
                    gc.weighty = 1;

                    globalChooser.getContentPane().add(spp, gc);

                    Panel f = new Panel();
                    f.setLayout(new GridLayout(2, 2, 2, 2));
                    JButton jb2 = new JButton(langStrings[105]);
                    jb2.setForeground(Color.black);

                    jb2.addActionListener(this);
                    // These command strings identify the buttons to this floor window's
                    // actionPerformed.
                    jb2.setActionCommand("gl_sall");
                    f.add(jb2);

                    JButton jb3 = new JButton(langStrings[106]);
                    jb3.setForeground(Color.black);

                    jb3.addActionListener(this);
                    jb3.setActionCommand("gl_dall");
                    f.add(jb3);

                    JButton jb4 = new JButton(langStrings[107]);
                    jb4.addActionListener(this);
                    jb4.setActionCommand("global_place");
                    jb4.setForeground(Color.black);
                    f.add(jb4);
                    JButton jb5 = new JButton(langStrings[108]);
                    jb5.addActionListener(this);
                    jb5.setActionCommand("choo_close");
                    jb5.setForeground(Color.black);
                    f.add(jb5);
                    // The button row goes below the list and does not stretch vertically, so the
                    // list gets all extra height.
                    gc.gridy = 1;
                    gc.fill = GridBagConstraints.NONE;
                    gc.weighty = 0;

                    globalChooser.getContentPane().add(f, gc);

                    globalChooser.setBounds(0, 60, 280, 400);
                    globalChooser.setVisible(true);
                }
            }
            else if (e.getItemSelectable() == cmdDimension) {
                // Size index maps to font index as 0→0, 1→2, 2→5, 3→9, 4→16. Any other index
                // leaves the font unchanged.
                switch (((JComboBox) e.getItemSelectable()).getSelectedIndex()) {
                    case 0:
                        cmdFsize.setSelectedIndex(0);
                        break;
                    case 1:
                        cmdFsize.setSelectedIndex(2);
                        break;
                    case 2:
                        cmdFsize.setSelectedIndex(5);
                        break;
                    case 3:
                        cmdFsize.setSelectedIndex(9);
                        break;
                    case 4:
                        cmdFsize.setSelectedIndex(16);
                        break;
                }
            }
            else if (e.getItemSelectable() == cmdDimension2) {
                // This uses the same mapping as cmdDimension.
                switch (((JComboBox) e.getItemSelectable()).getSelectedIndex()) {
                    case 0:
                        cmdFsize.setSelectedIndex(0);
                        break;
                    case 1:
                        cmdFsize.setSelectedIndex(2);
                        break;
                    case 2:
                        cmdFsize.setSelectedIndex(5);
                        break;
                    case 3:
                        cmdFsize.setSelectedIndex(9);
                        break;
                    case 4:
                        cmdFsize.setSelectedIndex(16);
                        break;
                }
            }
            else { /* CheckBox */
                // Only the first total_cmd checkboxes are counted. lu_è ends at the last selected
                // one.
                int sel_tant = 0;
                int lu_è = 0;
                for (int i = 0; i < total_cmd; i++)
                    if (cmdCB[i].isSelected()) {
                        sel_tant++;
                        lu_è = i;
                    }
                // With none selected the name is empty, with one it is that label, and with
                // several it is langStrings[109].
                if (sel_tant == 0) cmdName.setText("");
                else if (sel_tant == 1)
                    cmdName.setText(cmdCB[lu_è].getText());
                else
                    cmdName.setText(langStrings[109]);
            }
        }

        public void addWinJMenu(java.lang.String title, int idx) {
            this.bwinMain = new JButton(title);
            // The floor index in the action command lets removeWinJMenu find this button later.
            this.bwinMain.setActionCommand("JW" + idx);
            this.bwinMain.addActionListener(this);
            this.bwinMain.setPreferredSize(new Dimension(196, 20));
            this.bwinMain.setMinimumSize(new Dimension(196, 20));
            this.bwinMain.setMaximumSize(new Dimension(196, 20));
            // Container.add rejects a position beyond the component count, so idx is clamped to
            // the end.
            if (idx > winJMenuList.getComponentCount())
                idx = winJMenuList.getComponentCount();
            winJMenuList.add(this.bwinMain, idx);
            // Each button takes 20 pixels plus 3 of margin, capped at 200. For example, 5 buttons
            // give 103, and 10 give 203, which is capped to 200.
            int hei = winJMenuList.getComponentCount() * 20 + 3;
            if (hei > 200) hei = 200;

            this.psp.setPreferredSize(new Dimension(200, hei));
        }

        public void removeWinJMenu(int idx) {
            int aa = idx;
            int xi;
            for (xi = 0; xi < senses_nr; xi++) {
                // Entries are set to null rather than removed, so the other areas keep their
                // positions and senses_nr stays valid. Later code that reads senses must therefore
                // allow for nulls.
                if (senses.elementAt(xi) != null) {
                    if (senses.elementAt(xi).pIdx == idx) {
                        senses.setElementAt(null, xi);
                    }
                }
            }
            // The button is found by its "JW"+index action command. If no button matches, aa keeps
            // idx and the button at that position is removed instead.
            for (xi = 0; xi < winJMenuList.getComponentCount(); xi++) {
                if (((JButton) winJMenuList.getComponent(xi)).getActionCommand().equals("JW" + idx))
                    aa = xi;
            }
            winJMenuList.remove(aa);
            int hei = winJMenuList.getComponentCount() * 20 + 3;
            if (hei > 200) hei = 200;

            this.psp.setPreferredSize(new Dimension(200, hei));
        }

        public void changeWinJMenu(java.lang.String title, int idx) {
            int origIdx = idx;
            // This turns a floor index into a position in the button list by counting the null
            // floors before it. For example, idx 3 with pianos[1] null gives position 2.
            for (int i = 0; i < origIdx; i++)
                if (pianos.elementAt(i) == null) {
                    idx--;
                }
            winJMenuList.remove(idx);
            this.bwinMain = new JButton(title);
            // The action command keeps the original floor index, not the list position, so
            // removeWinJMenu can still find this button.
            this.bwinMain.setActionCommand("JW" + origIdx);
            this.bwinMain.addActionListener(this);
            this.bwinMain.setPreferredSize(new Dimension(196, 20));
            this.bwinMain.setMinimumSize(new Dimension(196, 20));
            this.bwinMain.setMaximumSize(new Dimension(196, 20));
            if (idx > winJMenuList.getComponentCount()) {
                idx = winJMenuList.getComponentCount();
            }
            winJMenuList.add(this.bwinMain, idx);
            int hei = winJMenuList.getComponentCount() * 20 + 3;
            if (hei > 200) hei = 200;
            this.psp.setPreferredSize(new Dimension(200, hei));

        }

        /* maps an old command uid to the matching command of the given device (or of the first multi device) */
        public int checkMultiCMD(int olduid, int devid, short multi[], int tot) {
            // A negative uid is returned unchanged.
            if (olduid < 0) return olduid;
            int found = olduid;
            try {
                int aa = devid;
                // A devid of -1 means the first device in multi is used.
                if (aa == -1)
                    aa = multi[0];
                // The command names must match. For model 3000, rx and dv must also match, and for
                // model 500, id_500 must match. Any other model value never matches, so olduid is
                // returned.
                for (int i = 0; i < LaJout.this.devData[aa].cmds_nr; i++)
                    if ((LaJout.this.allCommands[LaJout.this.devData[aa].commands[i]].cmd.equals(cmdmap_cmd[olduid])) &&
                           (((LaJout.this.xweb_model == 3000) &&
                                   (LaJout.this.allCommands[LaJout.this.devData[aa].commands[i]].rx.equals(cmdmap_rx[olduid])) &&
                                   (LaJout.this.allCommands[LaJout.this.devData[aa].commands[i]].dv.equals(cmdmap_dv[olduid]))) ||
                                   ((LaJout.this.xweb_model == 500) &&
                                           (LaJout.this.allCommands[LaJout.this.devData[aa].commands[i]].id_500.equals(cmdmap_id500[olduid]))))
                           ) {
                        // The loop does not stop at a match, so the last matching command wins.
                        found = LaJout.this.devData[aa].commands[i];
                    }
            } catch (Exception ex) {
                // Any exception, such as a bad index or a null string, is only printed. The result
                // is then olduid or the last match found before the exception.
                System.err.println(ex);
            }
            return found;
        }
    }

    /* area minima sensibile su cui posizionare i bottoni */
    /**
     * Rectangular area tied to pIdx. A null color draws it as a gray outline, otherwise it is
     * filled. inAlarm adds a red frame, but only at run time.
     */
    /**
     * Sensitive area: a rectangle at xd, yd of size wd by hd. Hovering inside it shows the hand
     * cursor. inAlarm starts false.
     */
    /**
     * pIdx and color come from the constructor; inAlarm always starts false.
     */
    /**
     * A clickable region whose click shows the Piano at index pIdx in pianos.
     */
    /**
     * A rectangle with a colour and an index, plus an alarm flag that starts false.
     */
    protected class SensibleArea {
        public int xd;
        public int yd;
        public int wd; /* w */
        public int hd; /* h */
        /**
         * The floor index used by removeWinJMenu to drop this area.
         */
        public int pIdx;
        public Color color;
        public boolean inAlarm = false;

        public SensibleArea(int xd, int yd, int wd, int hd, int pIdx, Color color) {
            super();
            this.xd=xd;
            this.yd=yd;
            this.wd=wd;
            this.hd=hd;
            this.pIdx=pIdx;
            this.color=color;
        }
    }

    /**
     * Auxiliary button. strlen is filled by the font metrics pass and used to centre myname; it
     * stays 0 until then. Text is drawn only when has_text is set.
     */
    /**
     * Aux display item. fontSize defaults to 9, but the constructor always overwrites it. The
     * constructor does not set strlen.
     */
    /**
     * The constructor sets every field except strlen, which stays 0. The defaults for fontSize,
     * usecode and both reset flags are always replaced by the constructor arguments.
     */
    public class DispAux {
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public int strlen;
        public Color bgColor;
        public Color textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode = false;
        public boolean resetAux1 = false;
        public boolean resetAux2 = false;
        public int fontSize = 9;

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

    /**
     * Print button with index printIdx. The constructor does not set printName, so it stays empty.
     */
    /**
     * Print display item. The constructor sets neither printName, which stays "" until assigned,
     * nor strlen.
     */
    /**
     * The constructor sets every field except strlen and printName, so those stay 0 and "" until
     * assigned elsewhere. The defaults for fontSize and usecode are always replaced by the
     * constructor arguments.
     */
    public class DispStampa {
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public int strlen;
        public Color bgColor;
        public Color textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode = false;
        public String printName = "";
        public int printIdx = 0;
        public int fontSize = 9;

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

    protected class SimpleRect {
        public int xd;
        public int yd;
        public int wd;
        public int hd;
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

    protected class Dispositivo {
        public int cDev;
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public int labels_nr;
        public Vector labels=new Vector(1,1);
        public Vector labels_dim=new Vector(1,1);
        public int inputs_nr;
        public Vector inputs=new Vector(1,1);
        public Vector inputs_pos=new Vector(1,1);
        public boolean [] inputs_blink=new boolean[MAX_DIGIS];
        public Vector values_pos=new Vector(1,1);
        public Vector images_pos=new Vector(1,1);
        public int images_nr;
        public String labeld;
        public int labeld_dim;
        public Color colord;
        public Color fgcolord;
        public Color orig_colord;
        public Color analcolor;
        public Color analfgcolor;
        public Color inputcolor;
        public Color statecolor;
        public int fsize1;
        public int fsize2;
        public int fsize3;

        public Dispositivo (String labeld,int xd,int yd,int wd,int hd,Color colord,
                  String [] labels,int labels_nr,int images_nr,
                  Color fgcolord,int cDev,int [] values_pos,int [] images_pos,
                  int inputs_nr,String [] inputs,int [] inputs_pos,
                Color analcolor,Color analfgcolor,Color inputcolor,
                Color statecolor,int fsize1,int fsize2,int fsize3,boolean [] inputs_blink) {


        this.fsize1=fsize1;
        this.fsize2=fsize2;
        this.fsize3=fsize3;

        this.cDev=cDev;

        this.xd=xd;
        this.yd=yd;
        this.wd=wd;
        this.hd=hd;


        this.labeld=labeld;
        this.colord=colord;
        // This keeps the starting background so it can still be read after colord is reassigned.
        orig_colord=this.colord;
        this.fgcolord=fgcolord;

        this.images_nr=images_nr;
        // images_pos needs at least images_nr entries, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i=0;i<images_nr;i++) {
            this.images_pos.addElement(new Integer(images_pos[i]));
        }

        // labels and values_pos must both hold at least labels_nr entries. Each label keeps its
        // value position at the same index.
        for (int i=0;i<labels_nr;i++) {
            this.labels.addElement(labels[i]);
            this.values_pos.addElement(new Integer(values_pos[i]));

        }
        this.labels_nr=labels_nr;

        this.inputs_nr=inputs_nr;
        int j;
        // inputs and inputs_pos need at least inputs_nr entries. They are paired by index like the
        // labels.
        for (j=0;j < inputs_nr ;j++) {
            this.inputs.addElement(inputs[j]);
            this.inputs_pos.addElement(new Integer (inputs_pos[j]));


        }


        this.analcolor=analcolor;
        this.analfgcolor=analfgcolor;

        this.inputcolor=inputcolor;
        this.statecolor=statecolor;
        // The caller's array is kept by reference, so the 128-entry default is discarded and later
        // changes by either side are shared.
        this.inputs_blink=inputs_blink;
        }
    }

    public class DispCmd {
        public int cDev;
        public int cCmd;
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public int strlen;
        public Color bgColor;
        public Color textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode=false;
        public short [] globalUids=new short[MAX_DISPOSITIVOS];
        public short globalNR=0;
        public int [] commandList=new int[MAX_CMDS];
        public int commandNR=0;
        public int fontSize=9;
        public int show_lcd=0;
        public int buttonID=0;
        public boolean isVisible=true;

        public DispCmd (int xd,int yd,int wd,int hd,int cDev,int cCmd,Color bgColor,boolean has_text,Color textColor,short globalNR,short [] globalUids,String myname,int fontSize,String code,boolean usecode,int commandNR,int [] commandList,int show_lcd,boolean isVisible,int buttonID) {
            this.xd=xd;
            this.yd=yd;
            this.wd=wd;
            this.hd=hd;
            this.cDev=cDev;
            this.cCmd=cCmd;
            this.bgColor=bgColor;
            this.has_text=has_text;
            this.textColor=textColor;
            this.globalNR=globalNR;
            // globalUids and commandList below are the caller's arrays, not copies. Their preset sizes
            // apply only if this constructor is bypassed.
            this.globalUids=globalUids;
            this.myname=myname;
            this.fontSize=fontSize;
            this.code=code;
            this.usecode=usecode;
            this.commandList=commandList;
            this.commandNR=commandNR;
            this.show_lcd=show_lcd;
            this.buttonID=buttonID;
            this.isVisible=isVisible;
        }
    }

    /**
     * An image placed at a position. A requested size of 0 x 0 is replaced by the loaded image's own
     * size.
     */
    protected class DispImage {
        public String imageName;
        public int xd;
        public int yd;
        public int wd;
        public int hd;
        public Image myImage;
        public float proportion;

        public DispImage (int xd,int yd,int wd,int hd,String imageName) {
            this.xd=xd;
            this.yd=yd;
            this.wd=wd;
            this.hd=hd;
            this.imageName=imageName;
            // Each image replaces the applet's shared tracker with a fresh one on the frame, and the
            // field is set to null again below. So after the first DispImage, the tracker field no
            // longer holds a tracker.
            tracker = new MediaTracker(mF);
            try {
                    if (iAmLocal)
                            myImage = Toolkit.getDefaultToolkit().getImage(localfileDir+"images"+dir_separator+this.imageName);
                    else
                            myImage = getImage(new URL(getCodeBase(), myPathPrefix+"/Datashow/Layout/images/"+this.imageName));
                    tracker.addImage(myImage,0);
                    // This blocks until the image has loaded or failed. The 0 x 0 check below then
                    // reads real sizes.
                    tracker.waitForAll();
                    // a size of 0 x 0 takes the image's own size
                    if (this.wd == 0 && this.hd == 0) {
                        this.wd = myImage.getWidth(null);
                        this.hd = myImage.getHeight(null);
                    }
                }catch (Exception e) {System.err.println("eek loading image");}
                tracker=null;
                // The ratio of the size kept above, the loaded one for 0 x 0. For example, 200 x 100
                // gives 2.0.
                proportion=(float)this.wd/this.hd;
                }
    }

    /**
     * Holds one device's original texts and the widgets of its property dialog. The *_orig arrays
     * are read only when the dialog is created.
     */
    protected class DispData {
        public short realuid;
        public short uid;
        public String typology;
        public String nomeDisp_orig;
        public JTextField nomeDisp;
        public String model;
        public String [] um = new String[MAX_ANALS];
        public String [] values = new String[MAX_ANALS];
        public String [] labels_orig=new String[MAX_ANALS];
        public String [] inputs_orig = new String[MAX_DIGIS];
        public int [] inputsBit = new int [MAX_DIGIS];
        public boolean [] inputsVal = new boolean[MAX_DIGIS];
        public int [] digioBit=new int[MAX_DIGIS];
        public boolean [] digiVal = new boolean[MAX_DIGIS];
        public Image [] digioImg = new Image[256];
        public  String [] digioCB_name = new String[MAX_DIGIS];
        public JTextField [] labels;
        public JTextField [] inputs;
        public JCheckBox [] inputsCB;
        public JCheckBox [] inputsBlink;
        public JCheckBox [] valCB;
        public JCheckBox [] digioCB;
        public JCheckBox [] digioReset;
        public JCheckBox [] digioCBTypeMot;
        public ButtonGroup [] digioCBType;
        public byte [] commands= new byte[MAX_CMDS_PER_DISP];
        public byte cmds_nr=0;
        /**
         * These counts are bytes, so at most 127 rows of each kind. analNR must not exceed 32, the
         * size of labels and valCB.
         */
        public byte digiNR=0; // n Digi
        public byte analNR=0; // n Anal
        public byte inputNR=0; // n Input
        public String [] sp_labels = new String[32];
        public int [] sp_indexes = new int[32];
        public String [] sp_rx = new String[32];
        public String [] sp_dv = new String[32];
        public int sp_nr=0;
        public boolean has_on=true;
        public boolean state_onoff=false;
        public boolean state_nolink=false;
        public boolean inAlarm=false;
        // componenti del JDialog usato per modificare le proprietà del device
        public JDialog valJDialog;
        public JComboBox devColor;
        public JComboBox devFGColor;
        public JCheckBox devPutname;
        public JComboBox fsize1;
        public JComboBox fsize2;
        public JComboBox fsize3;
        public JComboBox analColor;
        public JComboBox analFGColor;
        public JComboBox stateColor;
        public JComboBox inputColor;
        public JButton butPlace;
        public JButton butReset;
        public JButton butFinish;
        int [] analogiche_index_500=new int[MAX_ANALS];
        public boolean loadChanged=false;

        /**
         * This puts the name, labels and inputs back to their saved texts and clears the value and
         * input boxes. Every digital output is left with its reset box ticked. nomeDisp and the
         * widget arrays must already exist and be at least analNR, inputNR and digiNR long, or this
         * throws.
         */
        public void resetOrig()
        {
          nomeDisp.setText(nomeDisp_orig);
          for (int i=0;i<analNR;i++)
          {
                  labels[i].setText(labels_orig[i]);
              valCB[i].setSelected(false);
          }
          for (int i=0;i<inputNR;i++)
          {
              inputs[i].setText(inputs_orig[i]);
               inputsCB[i].setSelected(false);
          }
          for (int i=0;i<digiNR;i++)
          {
                      digioCB[i].setSelected(false);
                      digioReset[i].setSelected(true);
          }
        }

        /**
         * Builds the dialog only on the first call. Later calls return at once, so changes to the
         * counts or *_orig values made after that are never shown. The widget arrays stay null until
         * this runs.
         */
        public void createJDialog() {
          // ritorna subito se JDialog esiste già
          if(valJDialog!=null) return;
          // creo elementi
          labels = new JTextField[MAX_ANALS];
          inputs = new JTextField[MAX_DIGIS];
          inputsCB = new JCheckBox[MAX_DIGIS];
          inputsBlink = new JCheckBox[MAX_DIGIS];
          valCB = new JCheckBox[MAX_ANALS];
          digioCB = new JCheckBox[MAX_DIGIS];
          digioReset = new JCheckBox[MAX_DIGIS];
          digioCBType = new ButtonGroup[MAX_DIGIS];
          digioCBTypeMot = new JCheckBox[MAX_DIGIS];

          // memorizzo col2
          Color prossimoColor=col2;

          devColor=new JComboBox();
          devFGColor=new JComboBox();
          // Starts checked.
          devPutname=new JCheckBox(langStrings[0],true);
          fsize1=new JComboBox();
          fsize2=new JComboBox();
          fsize3=new JComboBox();
          analColor=new JComboBox();
          analFGColor=new JComboBox();
          stateColor=new JComboBox();
          inputColor=new JComboBox();

          nomeDisp=new JTextField(nomeDisp_orig,19);
          nomeDisp.setBackground(Color.white);
          nomeDisp.setForeground(Color.black);
          // The title is the device name at creation time. Editing nomeDisp later does not retitle the
          // dialog. false makes it modeless.
          valJDialog=new JDialog(mF,nomeDisp.getText(),false);
          JScrollPane sp=new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
          JPanel jj = new JPanel();
          // One constraints object is reused for every GridBagLayout add. GridBagLayout copies it on
          // add, but every field set earlier carries over, so each block must reset what it relies on.
          GridBagConstraints c = null;
          valJDialog.getContentPane().setLayout(new GridBagLayout());
          c = new GridBagConstraints();
          // GridLayout(0,1) gives a single column with one row per added panel, in the order added.
          jj.setLayout(gr_lo_0_1);
          valJDialog.getContentPane().setBackground(blu_chiaro);
          valJDialog.getContentPane().setForeground(Color.white);
          // imposto font
          valJDialog.setFont(appFont);

          JPanel t1 = new JPanel();
          t1.setLayout(fl_lo_left_0_0);
          t1.setBackground(blu_chiaro);
          t1.add(devPutname);
          devPutname.setBackground(blu_chiaro);
          t1.add(nomeDisp);
          nomeDisp.setBackground(blu_chiaro);
          jj.add(t1);

          JPanel tt = new JPanel();
          tt.setLayout(fl_lo_left_0_0);
          tt.setBackground(blu_chiaro);
          devColor.setForeground(Color.black);
          devColor.setBackground(blu_chiaro);
          devColor.addItem(langStrings[1]);
          devColor.addItem(langStrings[2]);
          devColor.addItem(langStrings[3]);
          devColor.addItem(langStrings[4]);
          devColor.addItem(langStrings[5]);
          devColor.addItem(langStrings[6]);
          devColor.addItem(langStrings[7]);
          devColor.addItem(langStrings[8]);

          tt.add(new JLabel(langStrings[9]));
          tt.add(devColor);

          devFGColor.setForeground(Color.black);
          devFGColor.setBackground(blu_chiaro);
          devFGColor.addItem(langStrings[1]);
          devFGColor.addItem(langStrings[2]);
          devFGColor.addItem(langStrings[3]);
          devFGColor.addItem(langStrings[4]);
          devFGColor.addItem(langStrings[5]);
          devFGColor.addItem(langStrings[6]);
          devFGColor.addItem(langStrings[7]);
          // devFGColor has only seven entries, so index 6 is its last one, langStrings[7].
          devFGColor.setSelectedIndex(6);
          tt.add(devFGColor);

          fsize1.setForeground(Color.black);
          fsize1.setBackground(blu_chiaro);
          // Seventeen sizes from 10 to 42 in steps of 2, so index i means 10+2*i, e.g. index 3 = 16.
          // fsize2 and fsize3 use the same list.
          fsize1.addItem("10");
          fsize1.addItem("12");
          fsize1.addItem("14");
          fsize1.addItem("16");
          fsize1.addItem("18");
          fsize1.addItem("20");
          fsize1.addItem("22");
          fsize1.addItem("24");
          fsize1.addItem("26");
          fsize1.addItem("28");
          fsize1.addItem("30");
          fsize1.addItem("32");
          fsize1.addItem("34");
          fsize1.addItem("36");
          fsize1.addItem("38");
          fsize1.addItem("40");
          fsize1.addItem("42");
          tt.add(fsize1);

          jj.add(tt);

          // analogici...
          for(int i1=0;i1<analNR;i1++) {
              JPanel t3 = new JPanel();
              t3.setBackground(prossimoColor);
              t3.setLayout(fl_lo_left_0_0);

              // Analog rows get an unlabeled checkbox followed by an editable label field filled from
              // labels_orig.
              valCB[i1]=new JCheckBox("");
              valCB[i1].setBackground(prossimoColor);
              labels[i1]=new JTextField(labels_orig[i1],20);
              labels[i1].setBackground(Color.white);
              labels[i1].setForeground(Color.black);

              t3.add(valCB[i1]);
              t3.add(labels[i1]);

              jj.add(t3);
          }

          // se ho analogici, devo aggiungere i campi per colori e dimensione
          if(analNR>0) {
              JPanel tt3 = new JPanel();
              tt3.setBackground(prossimoColor);
              tt3.setForeground(Color.black);
              tt3.setLayout(fl_lo_left_0_0);
              analColor.setForeground(Color.black);
              analColor.setBackground(prossimoColor);

              analColor.addItem(langStrings[1]);
              analColor.addItem(langStrings[2]);
              analColor.addItem(langStrings[3]);
              analColor.addItem(langStrings[4]);
              analColor.addItem(langStrings[5]);
              analColor.addItem(langStrings[6]);
              analColor.addItem(langStrings[7]);
              analColor.addItem(langStrings[8]);
              tt3.add(new JLabel(langStrings[9]));
              tt3.add(analColor);

              analFGColor.setForeground(Color.black);
              analFGColor.setBackground(prossimoColor);
              analFGColor.addItem(langStrings[1]);
              analFGColor.addItem(langStrings[2]);
              analFGColor.addItem(langStrings[3]);
              analFGColor.addItem(langStrings[4]);
              analFGColor.addItem(langStrings[5]);
              analFGColor.addItem(langStrings[6]);
              analFGColor.addItem(langStrings[7]);
              analFGColor.setSelectedIndex(6);
              tt3.add(analFGColor);

              fsize2.setForeground(Color.black);
              fsize2.setBackground(prossimoColor);
              fsize2.addItem("10");
              fsize2.addItem("12");
              fsize2.addItem("14");
              fsize2.addItem("16");
              fsize2.addItem("18");
              fsize2.addItem("20");
              fsize2.addItem("22");
              fsize2.addItem("24");
              fsize2.addItem("26");
              fsize2.addItem("28");
              fsize2.addItem("30");
              fsize2.addItem("32");
              fsize2.addItem("34");
              fsize2.addItem("36");
              fsize2.addItem("38");
              fsize2.addItem("40");
              fsize2.addItem("42");

              tt3.add(fsize2);

              jj.add(tt3);

              // After the analog section the next section always starts on blu_chiaro.
              prossimoColor=blu_chiaro;
          }

          // input!
          for(int i1=0;i1<inputNR;i1++) {
              JPanel t3 = new JPanel();
              t3.setBackground(prossimoColor);
              t3.setLayout(new GridBagLayout());
              JPanel tt3 = new JPanel();
              tt3.setLayout(fl_lo_left_0_0);
              tt3.setBackground(prossimoColor);
              inputsCB[i1]=new JCheckBox("");
              inputsCB[i1].setBackground(prossimoColor);
              // Input row i1 is filled from inputs_orig[i1].
              inputs[i1]=new JTextField(inputs_orig[i1],20);
              inputs[i1].setBackground(Color.white);
              inputs[i1].setForeground(Color.black);

              tt3.add(inputsCB[i1]);
              tt3.add(inputs[i1]);

              // imposto parametri
              c.gridx=0;
              c.gridy=0;
              c.gridwidth=1;
              c.gridheight=1;
              c.fill=GridBagConstraints.BOTH;
              c.anchor=GridBagConstraints.EAST;
              c.weightx=1;
              c.weighty=1;
              // aggiungo al layout
              t3.add(tt3,c);

              JPanel tt4 = new JPanel();
              tt4.setLayout(fl_lo_right_0_0);
              tt4.setForeground(Color.black);
              inputsBlink[i1]=new JCheckBox(langStrings[10],false);
              inputsBlink[i1].setBackground(prossimoColor);
              tt4.add(inputsBlink[i1]);
              // imposto parametri
              c.gridx=1;
              c.fill=GridBagConstraints.NONE;
              c.anchor=GridBagConstraints.WEST;
              c.weightx=0;
              // aggiungo al layout
              t3.add(tt4,c);


              jj.add(t3);
          }

          // se ho inputs, devo aggiungere il campo per il tipo di stato
          if(inputNR>0) {
              JPanel ttt3 = new JPanel();
              ttt3.setBackground(prossimoColor);
              ttt3.setForeground(Color.black);
              ttt3.setLayout(fl_lo_left_0_0);
              inputColor.setForeground(Color.black);
              inputColor.setBackground(prossimoColor);
              inputColor.addItem(langStrings[1]);
              inputColor.addItem(langStrings[2]);
              // Only three entries here, so selected index 2 stands for langStrings[8], not
              // langStrings[3]. Keep this in mind when mapping the index to the devColor list.
              inputColor.addItem(langStrings[8]);

              ttt3.add(new JLabel(langStrings[11]));
              ttt3.add(inputColor);

              fsize3.setForeground(Color.black);
              fsize3.setBackground(prossimoColor);
              ttt3.add(new JLabel(langStrings[12]));
              fsize3.addItem("10");
              fsize3.addItem("12");
              fsize3.addItem("14");
              fsize3.addItem("16");
              fsize3.addItem("18");
              fsize3.addItem("20");
              fsize3.addItem("22");
              fsize3.addItem("24");
              fsize3.addItem("26");
              fsize3.addItem("28");
              fsize3.addItem("30");
              fsize3.addItem("32");
              fsize3.addItem("34");
              fsize3.addItem("36");
              fsize3.addItem("38");
              fsize3.addItem("40");
              fsize3.addItem("42");

              ttt3.add(fsize3);

              jj.add(ttt3);

              // Flip the colour so the next section differs from this one.
              if(prossimoColor==blu_chiaro) prossimoColor=col2;
              else prossimoColor=blu_chiaro;
          }

          if(tracker==null) {
              tracker=new MediaTracker(mF);
          }
          // digi
          JPanel tt3;
          for(int i1=0;i1<digiNR;i1++) {

              JPanel t3 = new JPanel();
              t3.setBackground(prossimoColor);
              t3.setLayout(new GridBagLayout());

              JPanel tt2 = new JPanel();
              tt2.setLayout(fl_lo_left_0_0);
              tt2.setBackground(prossimoColor);

              // The checkbox text comes from digioCB_name[i1].
              digioCB[i1]=new JCheckBox(digioCB_name[i1]);
              digioCB[i1].setForeground(Color.black);
              digioCB[i1].setBackground(prossimoColor);
              tt2.add(digioCB[i1]);

              c.gridx=0;
              c.gridy=0;
              c.gridwidth=1;
              c.gridheight=1;
              c.fill=GridBagConstraints.BOTH;
              c.anchor=GridBagConstraints.EAST;
              c.weightx=1;
              c.weighty=1;
              // aggiungo al layout
              t3.add(tt2,c);

              JPanel tt5 = new JPanel();
              tt5.setLayout(fl_lo_right_0_0);
              tt5.setForeground(Color.black);

              tt5.setBackground(prossimoColor);
              // The group makes the two checkboxes act as exclusive choices. digioReset starts
              // selected, so one of them is always chosen. The action commands identify the selected
              // one.
              digioCBType[i1] = new ButtonGroup();

              digioReset[i1] = new JCheckBox(langStrings[13],true);
              digioReset[i1].setActionCommand("Icon");
              digioReset[i1].setBackground(prossimoColor);
              digioCBType[i1].add(digioReset[i1]);
              tt5.add(digioReset[i1]);

              digioCBTypeMot[i1] = new JCheckBox(langStrings[14],false);
              digioCBTypeMot[i1].setActionCommand("Motion");
              digioCBTypeMot[i1].setBackground(prossimoColor);
              digioCBType[i1].add(digioCBTypeMot[i1]);
              tt5.add(digioCBTypeMot[i1]);

              c.gridx=1;
              c.fill=GridBagConstraints.NONE;
              c.anchor=GridBagConstraints.WEST;
              c.weightx=0;
              // aggiungo al layout
              t3.add(tt5,c);

              jj.add(t3);
          }
              // se ho digi, devo aggiungere il campo per il tipo di stato
              if(digiNR>0) {
                  tt3 = new JPanel();
                  tt3.setBackground(prossimoColor);
                  tt3.setForeground(Color.black);
                  tt3.setLayout(fl_lo_left_0_0);

                  stateColor.setBackground(prossimoColor);
                  stateColor.setForeground(Color.black);
                  stateColor.addItem(langStrings[1]);
                  stateColor.addItem(langStrings[2]);
                  stateColor.addItem(langStrings[8]);

                  tt3.add(new JLabel(langStrings[11]));
                  tt3.add(stateColor);
                  jj.add(tt3);

                  if(prossimoColor==blu_chiaro) prossimoColor=col2;
                  else prossimoColor=blu_chiaro;
              }

              // bottoni /////////////////////
              tt3 = new JPanel();
              tt3.setLayout(fl_lo_center_0_0);
              tt3.setBackground(prossimoColor);

              butPlace = new JButton(langStrings[15]);
              // Buttons are told apart by action command rather than by label, because the labels come
              // from langStrings.
              butPlace.setActionCommand("place_add_device");
              butPlace.setForeground(Color.black);
              tt3.add(butPlace);

              butReset = new JButton(langStrings[199]);
              butReset.setActionCommand("reset_device");
              butReset.setForeground(Color.black);
              tt3.add(butReset);

              butFinish = new JButton(langStrings[16]);
              butFinish.setForeground(Color.black);
              butFinish.setActionCommand("close_add_device");

              tt3.add(butFinish);

              valJDialog.setResizable(false);

              // altezza: 38 pixel per riga, limitata all'altezza dello schermo
              int dim=(digiNR+analNR+inputNR+2)*38;
              if(digiNR>0) dim+=38;
              if(analNR>0) dim+=38;
              sp.setSize(328,dim);
              // Only the dialog height is capped, at 175 pixels less than the screen height. On a
              // 768-pixel screen that cap is 593. The scroll pane keeps the uncapped value and scrolls
              // vertically when the rows don't fit.
              if(dim>screenSize.height-175) dim=screenSize.height-175;
              // The 38 is one more row for the button panel, which sits outside the scroll pane. The
              // 20 is added on top of that.
              valJDialog.setSize(330,20+dim+38);

              sp.getViewport().add(jj);
              // aggiungo sp (con jj) a valJDialog.contentPane
              c.gridy=0;
              c.gridwidth=1;
              c.gridheight=1;
              c.fill=GridBagConstraints.BOTH;
              c.anchor=GridBagConstraints.CENTER;
              c.weightx=1;
              c.weighty=1;
              // aggiungo al layout
              valJDialog.getContentPane().add(sp,c);
              // bottoni /////////////////////
              c.gridy=1;
              c.fill=GridBagConstraints.NONE;
              c.weighty=0;
              // imposto il colore di valJDialog
              valJDialog.getContentPane().setBackground(prossimoColor);

              valJDialog.getContentPane().add(tt3,c);

              t1=null;
              tt=null;
              tt3=null;

        }

        /**
         * Parses '|'-separated lists into fixed arrays: 32 analog or setpoint entries, 128 inputs
         * or digital I/O, 80 commands. Longer lists throw ArrayIndexOutOfBoundsException. Reads
         * iAmLocal, localfileDir, myPathPrefix and isGlobal, so set those before constructing.
         */
        public DispData(short id, String name, String label_analogiche, String cb_digio_bmps, String label_digio_cbs, String labelI, String digioInBit, String tipo, String listaComandi, short realuid, String hasOnCmd, String analog_indexes, String digio_indexes, String cmd_sp_list, String model){
            int i=0;
            StringTokenizer stok;
            StringTokenizer stok2;

            // Any non-null value, even an empty one, clears has_on.
            if (hasOnCmd != null){
                has_on = false;
            }

            typology = tipo;

            this.realuid = realuid;
            this.uid = id;
            nomeDisp_orig = "";
            if (model != null) {
                this.model = model;
            }
            else{
                this.model = "";
            }
            // Zero-pads ids below 100 to three digits, e.g. 7 becomes "007 name" and 42 becomes
            // "042 name".
            if (id < 100) nomeDisp_orig += "0";
            if (id < 10) nomeDisp_orig += "0";
            nomeDisp_orig += id + " " + name;

            if (label_analogiche != null) {
                stok = new StringTokenizer(label_analogiche, "|");
                // Tokens come in label|unit pairs. An odd count throws NoSuchElementException.
                while(stok.hasMoreTokens()){
                    labels_orig[analNR] = stok.nextToken();
                    um[analNR] = stok.nextToken();
                    values[analNR] = "0.00000 " + um[analNR];
                    analNR++;
                }
                // With model 500, analog_indexes must be non-null or the tokenizer throws.
                if (xweb_model == 500) {
                    i = 0;
                    stok2 = new StringTokenizer(analog_indexes,"|");
                    while(stok2.hasMoreTokens()){
                        analogiche_index_500[i] = Integer.parseInt(stok2.nextToken());
                        i++;
                    }
                }
            }
            if (labelI != null && digioInBit != null){
                stok = new StringTokenizer(labelI, "|");
                stok2 = new StringTokenizer(digioInBit, "|");
                // digioInBit needs at least as many tokens as labelI.
                while(stok.hasMoreTokens()){
                    inputs_orig[inputNR] = stok.nextToken();
                    inputsBit[inputNR] = Integer.parseInt(stok2.nextToken());
                    inputNR++;
                }
            }
            if (label_digio_cbs != null && cb_digio_bmps != null){
                stok = new StringTokenizer(label_digio_cbs, "|");
                stok2 = new StringTokenizer(cb_digio_bmps, "|");
                // Each entry takes two image names here and two tokens (name, bit) from
                // label_digio_cbs. Only the first of each is checked before reading.
                while(stok2.hasMoreTokens() && stok.hasMoreTokens()){
                    try{
                        // two images per digital I/O entry
                        if (iAmLocal) {
                            digioImg[digiNR*2] = Toolkit.getDefaultToolkit().getImage(localfileDir + stok2.nextToken());
                            digioImg[digiNR*2+1] = Toolkit.getDefaultToolkit().getImage(localfileDir + stok2.nextToken());
                        }
                        else {
                            digioImg[digiNR*2] = getImage(new URL(getCodeBase(),myPathPrefix + stok2.nextToken()));
                            digioImg[digiNR*2+1] = getImage(new URL(getCodeBase(),myPathPrefix + stok2.nextToken()));
                        }
                        if (!isGlobal) {
                            tracker.addImage(digioImg[digiNR*2],0);
                            tracker.addImage(digioImg[digiNR*2+1],0);
                        }
                    }
                    catch(Exception ee){
                        System.err.println("jaaart"+ee);
                    }
                    digioCB_name[digiNR] = stok.nextToken();
                    digioBit[digiNR] = Integer.parseInt(stok.nextToken());
                    digiNR++;
                }
            }
            cmds_nr = 0;
            if (listaComandi != null) {
                stok = new StringTokenizer(listaComandi,"|");
                while(stok.hasMoreTokens()){
                    // Each value must fit a byte (-128..127) or parseByte throws.
                    commands[cmds_nr] = Byte.parseByte(stok.nextToken());
                    cmds_nr++;
                }
            }
            sp_nr = 0;
            if (cmd_sp_list != null) {
                stok = new StringTokenizer(cmd_sp_list,"|");
                while(stok.hasMoreTokens()){
                    sp_labels[sp_nr] = stok.nextToken();
                    try{
                        sp_indexes[sp_nr] = Integer.parseInt(stok.nextToken());
                    }
                    catch(Exception ee){
                        System.err.println("BIG WARNING: NO SP IDX FOR DEVICE " + this.uid + "/" + this.realuid);
                    }
                    // Model 3000 entries are label|index|rx|dv. Other models use label|index.
                    if (xweb_model == 3000) {
                        try{
                            sp_rx[sp_nr] = stok.nextToken();
                            sp_dv[sp_nr] = stok.nextToken();
                        }
                        catch(Exception ee){
                            System.err.println("WARNING: NO RX/DV FOR DEVICE " + this.uid + "/" + this.realuid);
                        }
                    }
                    sp_nr++;
                }
            }
            stok = null;
            stok2 = null;
        }
    }

    protected class DescText {
        public int xd;
        public int yd;
        public String text;
        public int	size = 10;
        public int len;
        public Font myFont;
        public Color color;
        public byte idx_attr;
        public byte idx_size;
        public byte idx_font;
        public byte idx_col;

        public DescText(String text,int x, int y, byte attr, byte dim, byte font, byte col) {
            int fstyle = Font.PLAIN;

            Color c = decodeColor(col);

            idx_size = dim;
            idx_attr = attr;
            idx_font = font;
            idx_col = col;

            xd = x;
            yd = y;
            if (text.equals("")){
                text = "(empty)";
            }
            this.text = text;
            // Rough width at 7 pixels per character, e.g. "Pump" gives 28.
            len = text.length()*7;
            color = c;


            // Any other attr value leaves the font plain.
            switch (attr) {
            case 0:
                fstyle = Font.PLAIN;
                break;
            case 1:
                fstyle = Font.BOLD;
                break;
            case 2:
                fstyle = Font.ITALIC;
                break;
            }
            // Each dim step adds 2 points, e.g. dim 3 gives size 16.
            size = 10 + (dim * 2);

            if ((idx_font == 1) && (idx_attr == 1)){
                myFont = getFontARB(size);
            }
            else{
                myFont = new Font(decodeFont(idx_font), fstyle, size);
            }
        }
    }

    protected class Comando {
        String cmd;
        String rx;
        String dv;
        String desc;
        String label;
        short id;
        String id_500;

        public Comando(String c, short id){
            StringTokenizer stok;
            // Format is cmd|rx|dv|desc|label. Only cmd is required; missing later fields stay
            // null.
            if (xweb_model == 3000) {
                stok = new StringTokenizer(c, "|");
                cmd = stok.nextToken();
                try{
                    rx = stok.nextToken();
                }
                catch(Exception ee){
                    System.err.println("Danger No RX in Command");
                }
                try{
                    dv = stok.nextToken();
                }
                catch(Exception ee){
                    System.err.println("Danger NO DV in Command");
                }
                try{
                    desc = stok.nextToken();
                }
                catch(Exception ee){
                    System.err.println("Danger NO Desc in Command");
                }
                try{
                    label = stok.nextToken();
                }
                catch(Exception ee){
                    System.err.println("Danger NO Label in Command");
                }
                this.id = id;
                stok = null;
            }
            else if (xweb_model == 500) {
                // All three fields are required here. With any other model every field stays null
                // and id stays 0.
                stok = new StringTokenizer(c, "|");
                cmd = stok.nextToken();
                desc = stok.nextToken();
                id_500 = stok.nextToken();
                this.id = id;
            }
        }
    }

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
        return shf_1;
    }

    public int myIHF (int[] fname)
    {
        int muly = 1;
        int shf_1 = 0;

        // The last element is skipped, and every position gets the next power of ten, whether it
        // is zero or not. For {3, 4, 9} the result is 3 + 4*10 = 43. An array of length 0 or 1
        // gives 0.
        for(int ix=0; ix<fname.length-1; ix++, muly*=10)
        {
            shf_1 += fname[ix] * muly;
        }
        return shf_1;
    }

    public int myIHF (byte[] fname)
    {
        int muly = 1;
        int shf_1 = 0;

        // Bytes are signed, so 0xFF counts as -1. For {5, (byte)0xFF, 7} the result is 5 + (-1)*10
        // = -5.
        for(int ix=0; ix<fname.length-1; ix++, muly*=10)
        {
            shf_1 += fname[ix] * muly;
        }
        return shf_1;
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
                if(pianos.elementAt(ix) != null) {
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

        if(this.cmdWindowSend != null) this.cmdWindowSend.dispose();
        System.gc();
    }

    /**
     * Init method
     */
    public void init() {

            if (getParameter("pathPrefix")!=null) myPathPrefix=getParameter("pathPrefix");

            try {
                if (System.getProperty("os.name").indexOf("Windows")!=-1) {
                    line_separator="\r\n";
                    dir_separator="\\";
                }
                else {
                    line_separator="\n";
                    dir_separator="/";
                }
            }
            catch (Exception lse) {
                System.err.println("LSEP: "+lse);
            }

            System.err.println(getCodeBase().getHost());

            // A codebase with no host name (for example a file: URL) switches to local mode, where
            // data is read from files next to the chosen HTML export.
            if (getCodeBase().getHost().length()<2) {
                iAmLocal=true;

               System.err.println("Running in local mode");

                dnlJDialog = new JFileChooser();
                dnlJDialog.setDialogTitle(langStrings[217]);

                ExampleFileFilter filter = new ExampleFileFilter();

                filter.addExtension("html");
                filter.addExtension("HTML");
                filter.setDescription("HTML export file");

                dnlJDialog.setFileFilter(filter);

                // If the file chooser is cancelled, init returns before anything else is built.
                if (dnlJDialog.showOpenDialog(mF)!=JFileChooser.APPROVE_OPTION) {

                    return;
                }

                // All local paths below are built from this folder, which always ends in a separator.
                localfileDir=dnlJDialog.getCurrentDirectory().getAbsolutePath()+dir_separator;

                System.err.println("LOCALDIR="+localfileDir);

                canSaveFast=true;
            }

            if (getParameter("XWEB")!=null) {

                xweb_model=Integer.parseInt(getParameter("XWEB"));
                allParameters=allParameters+"<param name=\"XWEB\" value=\""+xweb_model+"\">\n";
            }

            if (getParameter("LANGSTR")!=null) {

                myLang=getParameter("LANGSTR");
                allParameters=allParameters+"<param name=\"LANGSTR\" value=\""+myLang+"\">\n";
            }

            // LANG is read after LANGSTR, so it wins when both are given. Both still go into
            // allParameters.
            if (getParameter("LANG")!=null) {

                myLang=getParameter("LANG");
                allParameters=allParameters+"<param name=\"LANG\" value=\""+myLang+"\">\n";
            }

            System.err.println(myLang);

            appFont=getFontARB(12);

            noauxshow=0;
            if (getParameter("NOAUXSHOW")!=null) {
                try {noauxshow=Integer.parseInt(getParameter("NOAUXSHOW"));} catch (Exception ex) {noauxshow=0;}
            }

            // getPort() gives -1 when the codebase has no explicit port; then strPort stays empty.
            // Port 8080 gives ":8080".
            int portNum=getCodeBase().getPort();
            if (portNum>0) strPort=":"+portNum;

            // Model 3000 only: checkFsm runs about every 10 seconds until appletRunning turns false.
            // Exceptions in a round are ignored and the loop keeps going.
            if (xweb_model==3000) {
                new Thread() {
                    public void run() {
                        for(;appletRunning;) {
                            try {
                                if (appletRunning) {
                                    checkFsm();
                                    this.sleep(10000);
                                }
                            }
                            catch (Exception etch) {}
                        }
                    }
                }.start();
            }

            //——————————get haccp list———————————
            stampaList=new JComboBox();

            BufferedReader inS=null;

            try {
                if (iAmLocal) {

                   inS=new BufferedReader(new InputStreamReader(new FileInputStream(localfileDir+"savedata"+dir_separator+"syssc.prn")));
                }
                else {

                    String cgiUrlsf="";

                    // Model 500 uses a shared utility script with ACTION=1 in the request; other
                    // models name the file directly.
                    if (xweb_model==500) cgiUrlsf="http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/sched_utils.cgi";
                    else cgiUrlsf="http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/sched_load.cgi";

                     URLConnection urlc=new URL(cgiUrlsf).openConnection();
                     urlc.setDoOutput(true);
                     PrintWriter pap=new PrintWriter(urlc.getOutputStream());

                     if (xweb_model==500) pap.println("ACTION=1");
                     pap.println("syssc.prn");

                     pap.close();

                     inS=new BufferedReader(new InputStreamReader(urlc.getInputStream()));
                }

                String lp1="";


                while((lp1=inS.readLine())!=null) {

                   // Each GIORN line is "NAME=entry,entry,...". An entry is listed only if it has a
                   // '/'; the part before the first '/' is split on '|'.
                   if (lp1.startsWith("GIORN")) {

                       String giorn0=lp1.substring(lp1.indexOf("=") + 1);
                       String[] giorn=giorn0.split(",");

                       for (int i=0;i<giorn.length;i++) {

                         String[] allv=giorn[i].split("/");

                         if (allv.length>1) {

                             String[] allin=allv[0].split("\\|");

                             // Field 2 is the label; when it is empty or missing, field 0 in brackets
                             // is used instead, e.g. "a|b||c/x" and "a|b|/x" give "(a)".
                             if (allin.length>2 && allin[2].length()>0)
                                stampaList.addItem(allin[2]);
                             else
                                stampaList.addItem("("+allin[0]+")");

                             // stampaList and stampaList_comandi are filled together, so the same
                             // index picks a label and its full entry. stampaListnr counts the pairs.
                             stampaList_comandi.addItem(giorn[i]);
                             stampaListnr++;
                         }
                       }
                   }
                }

                inS.close();
            }
            catch (Exception ie) {System.err.println("error getting haccp list "+ie);try{if(inS!=null) inS.close();}catch(Exception ce){}}

            //——————————get language strings———————————

           if (iAmLocal) {

               try {

                    // The local language file is read the same way, one line per index, so its lines
                    // must follow the same order as the key list sent to getlang.cgi.
                    FileInputStream fis=new FileInputStream(localfileDir+"bin"+dir_separator+"lngfile");

                    Charset inputCharset = Charset.forName("UTF-8");
                    InputStreamReader isr = new InputStreamReader(fis, inputCharset);
                    BufferedReader inStr=new BufferedReader(isr);

                    String lp2 ="";
                    int cnt=0;

                    while((lp2=inStr.readLine())!=null) {

                        // langStrings holds 240 entries; a longer reply leaves the loop through the
                        // catch, and the lines already stored are kept.
                        langStrings[cnt++]=lp2;
                    }

                    inStr.close();

                }
                catch (Exception ie) {

                    System.err.println("Error opening lang file:"+ie);
                }
            }
            else {

                try {

                    URLConnection urlc=new URL("http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/getlang.cgi").openConnection();
                    urlc.setDoOutput(true);
                    PrintWriter pap=new PrintWriter(urlc.getOutputStream());
                    // The reply holds one line per key, and line n is stored in langStrings[n], so the
                    // key order fixes every index used in this class. Inserting or removing a key
                    // shifts every later index.
                    pap.println("LANGTEXT="+myLang+"|applet-layout|DEVPUTNAME|COL_WHITE|COL_BLUE|COL_YELLOW|COL_RED|COL_PINK|COL_GREEN|COL_BLACK|COL_NONE|LAB_BGTXSZ|CB_BLINK|LAB_BG|LAB_FSIZE|TYPE_ICON|TYPE_MOTION|BUT_PLACE|BUT_FINISH|RECT_PLACE|PLACECMD|LAB_DIM|BUT_EXIT|SENDCMD|NOCMDAVAIL|BUT_SEND|DEVALMLST|ALMTYPE|ALMSTART|BUT_CLOSE|IMGRESDLG|BUT_YES|BUT_NO|CODEDIALOG|CODEVAL|BUT_OK|WARNDIALOG|WARNMSG1|BUT_CANCEL|IMGLOADER|MENU_INSERT|MENU_WINDOWS|MENU_LAYERS|MENU_FILE|MENU_IMAGES|MENU_LAYOUT|MENU_DI|PIANO_UNT|PIANO_MAIN|RECTANGLE|SHADOWEFF|GLOBALS|MPOP_MOVE|MPOP_EDIT|MPOP_DELETE|MPOP_ELIST|SENSCOL|COL_TRANS|COL_GRAY|COL_DKGRAY|BG_COL|TEXT_INSERT|LAYLIST|BUT_PROCEED|GRIDWIN|GRIDCOL|NL_WIN|NL_NAME|NL_COL|NL_IMAGE|MI_NLO|MI_SAVE|MI_LOAD|MI_EXIT|MI_ADDL|MI_NAME|MENU_PROP|MI_BGCOL|MI_BGIMG|MI_REIMG|MI_SETMAIN|MI_DELETE|MI_DEVICE|MI_SENSA|MI_TEXT|MI_IMAGE|MI_RECTA|MI_GLOBC|MI_GRID|MI_SENDIMG|MI_DELEIMG|MI_DNLOADIMG|MI_CCSETUP|MI_OCSETUP|MI_EXIT|MI_TEST|MI_START|MI_STOP|MI_EXITALL|LAY_WINS|CONFWIN|CONFQUE|CONFSALL|CONFEXIT|CONFDELLAY|SEL_ALL|DEV_DIAL|DEV_SALL|DEV_DALL|BUT_CONT|DEV_CLOSE|MULT_CMD|OC_CONF|CC_CONF|DI_CONF_DIA|ERR_DIA|ERR_MDEL|LOAD_DIA|LOAD_PWAIT|LOAD_WSTR|CHW_DIA|CHW_CDE|LD_PREP|LD_UNKCMD|LD_UNKDCC|LD_UNKDOC|LD_ERR1|LD_ERR2|LD_ERR3|LD_ERR4|LD_ERR5|LD_ERR6|LD_ERR7|LD_ERR8|LD_ERR9|SET_CHANGE1|SET_CHANGE2|PCMD_DIA|BUT_PLACE|BUT_CONFIRM|SENDCMD_DIA|CMDERR_DIA|UNK_CMD|CMDWERR|CMD_UNR|CMD_NACK|CMD_NACK_LEG|CMD_UNR_LEG|CMDWSUCC|NEWLO_DIA|NEWLO_SURE|NL_CAPT|GC_CAPT|DIA_COLOR|NEWN_DIA|MODI_PARAM|MODI_CMDDIA|MODI_BUT|UPL_FILE1|UPL_FILE2|UPL_DIALOG|UPL_SENDING|UPL_COMPLETED|UPL_SUCCESS|UPL_ABORT|UPL_ERR|UPL_FTB|UPL_NSP|UPL_TOOLONG|UPL_NOSPACE|UPL_DISKFULL|CODE_CB|LCD_CB|DISABLED_CB|ENABLED_CB|JVM_MSG_1|JVM_MSG_2|JVM_MSG_3|JVM_MSG_4|STARTING|DIM_VSMALL|DIM_SMALL|DIM_NORMAL|DIM_BIG|DIM_VBIG|UPIMG_DIA|UPFDIAL|SAVDIAL|DNLIMAGELIST|SUPPDIA|DEVPLA|SELDEVDIA|DOWNDEV|DOWNICONS|FETCHVAL|APPLOADED|CONF_EXIT|DNDEVALM|ERRSP|IMSIZE|JVMPERMISS|RESETBUT|PRINTSEL|PRINTMISSING|PRINTLIST|PRINTEVENT|PRINTOK|PRINTERR|PRINTMENU|AUXMENU|AUXRESWIN|AUX1RES|AUX2RES|AUXDFLTSTR|AUXDIA|AUXDIASENT|UNKBUTERR|MBMENU|EXPLOCAL|IMPLOCAL|IMPWARN|IMPERR1|IMPERR2|EXPERR1|INVFNAME|PREEXPORT|EXPOK|CONFIRM_EXIT_2|FSM_ON|LOEXITED|GRIDSPACE|SNAPTOGRID|");
                 pap.close();

                 Charset inputCharset = Charset.forName("UTF-8");
                 InputStreamReader isr = new InputStreamReader(urlc.getInputStream(), inputCharset);
                 BufferedReader inStr=new BufferedReader(isr);

                 String lp2 ="";
                 int cnt=0;

                 while((lp2=inStr.readLine())!=null) {

                     langStrings[cnt++]=lp2;
                  }

                 inStr.close();
                }
                catch (Exception e) {System.err.println(e);}
            }

            // The screen size centers every dialog, e.g. a 600-wide dialog on a 1024-wide screen
            // starts at x=212.
            Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();

            screenX=dim.width;
            screenY=dim.height;

            // Probes local file access; fails when the applet has no file permissions
            try {
                // getAbsolutePath of "." ends in ".", so the substring only strips it, e.g.
                // "/home/u/." becomes "/home/u/".
                File csd=new File(".");

                csd.getAbsolutePath().substring(0,csd.getAbsolutePath().length()-1);
            }
            catch (Exception e) {

                // Without file access, a modal notice is shown and init stops here, so none of the
                // later setup runs.
                waitWindow=new JDialog(mF,langStrings[34],true);
                waitWindow.getContentPane().setBackground(blu_chiaro);
                waitWindow.getContentPane().setForeground(Color.black);
                waitWindow.setBounds(screenX/2-300,screenY/2-65,600,130);
                waitWindow.getContentPane().setLayout(gr_lo_0_1);
                waitWindow.getContentPane().add(new JLabel(langStrings[198], SwingConstants.CENTER));

                Panel cPanel=new Panel();
                JButton cancelButton=new JButton(langStrings[33]);
                cancelButton.setActionCommand("evmw");
                cancelButton.addActionListener(this);
                cPanel.add(cancelButton);

                waitWindow.getContentPane().add(cPanel);
                waitWindow.setVisible(true);

                return;
            }

            // Checkboxes for displays
            cmdCode=new JCheckBox(langStrings[169],false);
            cmdCode.setBackground(blu_scuro);
            cmdLCD=new JCheckBox(langStrings[170],false);

            dicb_disabled=new JCheckBox(langStrings[171],true);
            dicb_enabled=new JCheckBox(langStrings[172],false);

            dicb_disabled.setActionCommand("Disabled");
            dicb_enabled.setActionCommand("Enabled");

            dicbgroup.add(dicb_disabled);
            dicbgroup.add(dicb_enabled);

            if (getParameter("MAXJPGSIZE")!=null) {

                maxFileSize=Integer.parseInt(getParameter("MAXJPGSIZE"));
                allParameters=allParameters+"<param name=\"MAXJPGSIZE\" value=\""+maxFileSize+"\">\n";
            }

            mF=new JFrame();

            try {
                // The heap settings are written only on these two vendors' runtimes, because the
                // deployment.properties file and its keys belong to their browser plug-in.
                if (System.getProperty("java.vendor").indexOf("Sun")!=-1 ||
                    System.getProperty("java.vendor").indexOf("Oracle")!=-1
                ) {
                    boolean oldVersion=false, bisogna=true, written=false;
                    String homedir = System.getProperty("deployment.user.home");
                    String stringa = "javaplugin.jre.params=-Xmx256m";

                    // With no deployment.user.home set, the older plug-in layout under user.home is
                    // assumed, and the key names the runtime version.
                    if (homedir==null) {
                        oldVersion=true;
                        homedir = System.getProperty("user.home");

                        String jvmver0 = System.getProperty("java.runtime.version");
                        System.err.println(jvmver0);

                        int jvmver01 = jvmver0.indexOf('-');
                        System.err.println(jvmver01);

                        if (jvmver01!=-1) System.err.println(jvmver0.substring(0,jvmver01));
                        System.err.println(jvmver0.substring(0,8));

                        if (jvmver01==-1) stringa="deployment.javapi.jre."+jvmver0+".args=-Xmx256m";
                        else stringa="deployment.javapi.jre."+jvmver0.substring(0,jvmver01)+".args=-Xmx256m";
                    }

                    String sas = "";
                    String filedecfull = "";

                    if (System.getProperty("os.name").indexOf("Windows")!=-1) {
                        isWindows=true;
                        sas=stringa + "\r\n";
                        sas = sas + "deployment.dixell.xweb=1\r\n";
                        sas = sas + "deployment.javaws.jre.0.args=-Xmx256m\r\n";
                        sas = sas + "deployment.javaws.jre.1.args=-Xmx256m\r\n";
                        sas = sas + "deployment.javaws.jre.2.args=-Xmx256m\r\n";
                        sas = sas + "deployment.javaws.jre.3.args=-Xmx256m\r\n";
                        sas = sas + "deployment.javaws.jre.4.args=-Xmx256m\r\n";
                        sas = sas + "deployment.javaws.jre.5.args=-Xmx256m\r\n";
                        sas = sas + "deployment.javaws.jre.6.args=-Xmx256m\r\n";
                        sas = sas + "javaplugin.jre.params=-Xmx256m\r\n";

                        filedecfull=homedir+"\\";
                        if (oldVersion) filedecfull=filedecfull+"Application Data\\Sun\\Java\\Deployment\\";
                    }
                    else {
                        sas=stringa + "\n";
                        sas = sas + "deployment.dixell.xweb=1\n";
                        sas = sas + "deployment.javaws.jre.0.args=-Xmx256m\n";
                        sas = sas + "deployment.javaws.jre.1.args=-Xmx256m\n";
                        sas = sas + "deployment.javaws.jre.2.args=-Xmx256m\n";
                        sas = sas + "deployment.javaws.jre.3.args=-Xmx256m\n";
                        sas = sas + "deployment.javaws.jre.4.args=-Xmx256m\n";
                        sas = sas + "deployment.javaws.jre.5.args=-Xmx256m\n";
                        sas = sas + "deployment.javaws.jre.6.args=-Xmx256m\n";
                        sas = sas + "javaplugin.jre.params=-Xmx256m\n";

                        filedecfull=homedir+"/";
                        if (oldVersion) filedecfull=filedecfull+".java/deployment/";
                    }

                    String deedi=System.getProperty("deployment.user.cachedir");

                    // On Windows the file sits in the folder above the cache folder, e.g.
                    // "C:\x\Deployment\cache" gives "C:\x\Deployment\".
                    if (isWindows && deedi!=null) {
                       filedecfull=deedi.substring(0,deedi.lastIndexOf('\\')+1);
                    }

                    filedecfull = filedecfull + "deployment.properties";

                    System.err.println(filedecfull);

                    try {
                        FileReader fr = new FileReader(filedecfull);
                        BufferedReader br = new BufferedReader(fr);
                        String s="";

                        // Any existing -Xmx entry for the matching key, or the marker key written
                        // below, clears bisogna so the block is never appended twice.
                        while ((s = br.readLine())!=null) {


                            if (oldVersion) {
                                if (s.indexOf("deployment.javapi.jre")!=-1 && s.indexOf("-Xmx")!=-1) bisogna=false;
                            }
                            else {
                                if (s.indexOf("javaplugin.jre.params")!=-1 && s.indexOf("-Xmx")!=-1) bisogna=false;
                            }

                            if (s.indexOf("deployment.dixell.xweb")!=-1) bisogna=false;
                        }
                        br.close();
                        fr.close();

                        if (bisogna) {
                            // The FileWriter is opened in append mode, so existing settings in the
                            // file are kept.
                            FileWriter fw = new FileWriter(filedecfull, true);
                            fw.write(sas,0,sas.length());
                            fw.close();

                            written=true;
                            bisogna=false;
                        }
                    }
                    catch (Exception e) {System.err.println(e);}

                    // Fallback for the older layout: the log folder path minus its last three
                    // characters, e.g. ".../deployment/log" gives ".../deployment/". Here 256, 512 or
                    // 768 MB all count as already set.
                    if (bisogna && oldVersion) {

                        deedi=System.getProperty("deployment.user.logdir");
                        filedecfull=deedi.substring(0,deedi.length()-3)+"deployment.properties";

                        try {
                            try {
                                FileReader fr = new FileReader(filedecfull);
                                BufferedReader br = new BufferedReader(fr);
                                String s="";

                                while ((s = br.readLine())!=null) {

                                    if (s.indexOf("deployment.javapi.jre")!=-1 &&
                                       (s.indexOf("-Xmx512m")!=-1 ||
                                        s.indexOf("-Xmx768m")!=-1 ||
                                        s.indexOf("-Xmx256m")!=-1)
                                    ) bisogna=false;
                                }
                                br.close();
                                fr.close();
                            }
                            catch (Exception e) {}


                            if (bisogna) {
                                FileWriter fw = new FileWriter(filedecfull, true);
                                fw.write(sas,0,sas.length());
                                fw.close();

                                written=true;
                                bisogna=false;
                            }
                        }
                        catch (Exception e) {System.err.println(e);}

                    }

                    // Last attempt, appending to whichever path was tried last.
                    if (bisogna) {
                        try {
                            FileWriter fw = new FileWriter(filedecfull, true);
                            fw.write(sas,0,sas.length());
                            fw.close();

                            written=true;
                        }
                        catch (Exception e) {System.err.println(e);}
                    }

                    // This dialog is modal, so setVisible blocks until the user closes it.
                    if (written) {
                        waitWindow=new JDialog(mF,langStrings[34],true);
                        waitWindow.getContentPane().setBackground(blu_chiaro);
                        waitWindow.getContentPane().setForeground(Color.black);
                        waitWindow.setBounds(screenX/2-300,screenY/2-90,600,180);
                        waitWindow.getContentPane().setLayout(gr_lo_0_1);
                        waitWindow.getContentPane().add(new JLabel(langStrings[173], SwingConstants.CENTER));
                        waitWindow.getContentPane().add(new JLabel(langStrings[174], SwingConstants.CENTER));
                        waitWindow.getContentPane().add(new JLabel(langStrings[175], SwingConstants.CENTER));
                        waitWindow.getContentPane().add(new JLabel(langStrings[176], SwingConstants.CENTER));

                        Panel cPanel=new Panel();
                        JButton cancelButton=new JButton(langStrings[33]);
                        cancelButton.setActionCommand("evmw");
                        cancelButton.addActionListener(this);
                        cPanel.add(cancelButton);

                        waitWindow.getContentPane().add(cPanel);
                        waitWindow.setVisible(true);

                        if (sendok==3636) return;
                    }
                }
            }
            catch (Exception eeee) {System.err.println(eeee);}

            // Myself keeps a reference to the applet because, inside the anonymous Thread below,
            // "this" is the Thread, so listeners must be registered through this field.
            Myself=this;
            stateJLabel.setText(langStrings[177]);
            stateJLabel.setForeground(Color.black);
            stateJLabel.setFont(appFont);

            setLayout(gr_lo_1_1);
            setBackground(blu_chiaro);
            setForeground(Color.black);
            add(stateJLabel);

            // The parameter only needs to exist; its value is not read.
            if (getParameter("CANSAVEFAST")!=null)  canSaveFast=true;

            // The rest of the setup runs on a separate thread so init() can return and the applet can
            // show stateJLabel while progress texts are updated.
            new Thread() {
                @Override
                public void run() {

                    if (getParameter("LOPERM")!=null) {

                        allParameters=allParameters+"<param name=\"LOPERM\" value=\""+getParameter("LOPERM")+"\">\n";

                        // Only the value "0" turns command sending off; any other value keeps it on.
                        if (getParameter("LOPERM").equals("0"))   canSendCommands=false;
                    }

                    if (getParameter("BLTIMEOUT")!=null) sleepTimeout=Integer.parseInt(getParameter("BLTIMEOUT"));

                    // RUNRT only needs to exist; it skips every block below that builds the editing
                    // windows.
                    if (getParameter("RUNRT")!=null) justRT=true;

                    if (getParameter("ISGLOBAL")!=null) {

                       allParameters=allParameters+"<param name=\"ISGLOBAL\" value=\""+getParameter("ISGLOBAL")+"\">\n";

                            isGlobal=true;

                            // Global layouts use context 911 instead of 910 and get two placeholder
                            // entries, both disabled.
                            myContext=911;

                            int commandList[]=new int[1];
                            short globalUids[]=new short[1];

                            dicmds[0]=new DispCmd(0,0,0,0,0,-2,Color.pink,false,Color.pink,(short)0,globalUids,"",1,"",false,0,commandList,0,true,-1);
                            dienable[0]=0;

                            dicmds[1]=new DispCmd(0,0,0,0,0,-2,Color.pink,false,Color.pink,(short)0,globalUids,"",1,"",false,0,commandList,0,true,-1);
                            dienable[1]=0;

                    }

                    if (!justRT) {

                        pianos_ncb=new JCheckBox [250];
                        pianiGroup=new ButtonGroup();
                        cmdDimension=new JComboBox();
                        cmdDimension2=new JComboBox();
                        cmdFsize=new JComboBox();
                        cmdBgColor=new JComboBox();
                        cmdTextColor=new JComboBox();
                        cmdFsize.setForeground(Color.black);
                        cmdFsize.addItem("8");
                        cmdFsize.addItem("10");
                        cmdFsize.addItem("12");
                        cmdFsize.addItem("14");
                        cmdFsize.addItem("16");
                        cmdFsize.addItem("18");
                        cmdFsize.addItem("20");
                        cmdFsize.addItem("22");
                        cmdFsize.addItem("24");
                        cmdFsize.addItem("26");
                        cmdFsize.addItem("28");
                        cmdFsize.addItem("30");
                        cmdFsize.addItem("32");
                        cmdFsize.addItem("34");
                        cmdFsize.addItem("36");
                        cmdFsize.addItem("38");
                        cmdFsize.addItem("40");
                        cmdFsize.addItem("42");
                        // Index 2 is "12".
                        cmdFsize.setSelectedIndex(2);
                        cmdBgColor.setForeground(Color.black);
                        // The four colour lists (cmdBgColor, cmdTextColor, drectColor, drectColor1)
                        // hold the same items in the same order, so a selected index means the same
                        // colour in each. Keep them in step.
                        cmdBgColor.addItem(langStrings[1]);
                        cmdBgColor.addItem(langStrings[2]);
                        cmdBgColor.addItem(langStrings[3]);
                        cmdBgColor.addItem(langStrings[4]);
                        cmdBgColor.addItem(langStrings[5]);
                        cmdBgColor.addItem(langStrings[6]);
                        cmdBgColor.addItem(langStrings[7]);
                        cmdBgColor.addItem(langStrings[56]);
                        cmdBgColor.addItem(langStrings[57]);
                        cmdBgColor.addItem(langStrings[8]);
                        // Index 7 is langStrings[56].
                        cmdBgColor.setSelectedIndex(7);
                        cmdTextColor.setForeground(Color.black);
                        cmdTextColor.addItem(langStrings[1]);
                        cmdTextColor.addItem(langStrings[2]);
                        cmdTextColor.addItem(langStrings[3]);
                        cmdTextColor.addItem(langStrings[4]);
                        cmdTextColor.addItem(langStrings[5]);
                        cmdTextColor.addItem(langStrings[6]);
                        cmdTextColor.addItem(langStrings[7]);
                        cmdTextColor.addItem(langStrings[56]);
                        cmdTextColor.addItem(langStrings[57]);
                        cmdTextColor.addItem(langStrings[8]);
                        // Index 6 is langStrings[7].
                        cmdTextColor.setSelectedIndex(6);
                        cmdDimension.setForeground(Color.black);
                        cmdDimension.addItem(langStrings[178]);
                        cmdDimension.addItem(langStrings[179]);
                        cmdDimension.addItem(langStrings[180]);
                        cmdDimension.addItem(langStrings[181]);
                        cmdDimension.addItem(langStrings[182]);
                        // Index 1 is langStrings[179].
                        cmdDimension.setSelectedIndex(1);
                        cmdDimension2.setForeground(Color.black);
                        cmdDimension2.addItem(langStrings[178]);
                        cmdDimension2.addItem(langStrings[179]);
                        cmdDimension2.addItem(langStrings[180]);
                        cmdDimension2.addItem(langStrings[181]);
                        cmdDimension2.addItem(langStrings[182]);

                }

                // Only these exact widths change currentres; any other width keeps its earlier value,
                // 1 by default.
                switch(screenX) {

                    case 640: currentres=0;
                            break;
                    case 800: currentres=1;
                            break;
                    case 1024: currentres=2;
                            break;
                    case 1280: currentres=3;
                            break;
                    case 1920: currentres=4;
                            break;

                }

                if (!justRT) {

                    uploadWin=new JDialog(mF,langStrings[183],true);
                    uploadWin.setSize(420,300);

                    GridBagConstraints ccc = new GridBagConstraints();
                    uploadWin.getContentPane().setLayout (new GridBagLayout());

                    Panel dlPanel0=new Panel();
                    dlPanel0.setLayout(fl_lo);
                    Panel dlPanel=new Panel();
                    Panel dlPanel1=new Panel();
                    dlPanel1.add(new JLabel("  "));
                    dlPanel.setLayout(gr_lo_2_1);
                    // Both upload lists allow multiple selection.
                    fromList=new List(18,true);
                    JButton prendi=new JButton(">");
                    prendi.setActionCommand("..pba");
                    prendi.addActionListener(Myself);
                    dlPanel1.add(prendi);
                    dlPanel1.add(new JLabel("  "));
                    dlPanel.add(dlPanel1);

                    Panel dlPanel2=new Panel();
                    dlPanel2.add(new JLabel("  "));
                    JButton ritorna=new JButton("<");
                    ritorna.setActionCommand("..pbr");
                    ritorna.addActionListener(Myself);
                    dlPanel2.add(ritorna);
                    dlPanel2.add(new JLabel("  "));
                    dlPanel.add(dlPanel2);
                    toList=new List(18,true);

                    ccc.gridx=0;
                    ccc.gridy=0;
                    ccc.gridwidth=1;
                    ccc.gridheight=1;
                    ccc.fill=GridBagConstraints.BOTH;
                    ccc.anchor=GridBagConstraints.CENTER;
                    ccc.weightx=0.0;
                    ccc.weighty=1.0;
                    ccc.ipady=10;
                    uploadWin.getContentPane().add(fromList,ccc);
                    ccc.gridx=1;
                    ccc.fill=GridBagConstraints.NONE;
                    uploadWin.getContentPane().add(dlPanel,ccc);
                    ccc.gridx=2;
                    ccc.fill=GridBagConstraints.BOTH;
                    uploadWin.getContentPane().add(toList,ccc);

                    fromList.addActionListener (Myself);
                    // The first entry goes up one folder.
                    fromList.add ("..".concat(File.separator));
                    File curdir=new File(".");
                    currentDir=curdir.getAbsolutePath().substring(0,curdir.getAbsolutePath().length()-1);
                    // Names are listed from the working folder. Folders get a trailing separator so
                    // they can be told apart from files; only .jpg, .jpeg and .gif files are shown,
                    // matched case-insensitively.
                    String [] flstr=curdir.list();
                    //  List directories and only JPEG & GIF files
                    for (int sc=0; sc<flstr.length; sc++) {
                        File f = new File (flstr[sc]);
                           if (f.isDirectory()) {
                               flstr[sc]=flstr[sc].concat(File.separator);
                               fromList.add(flstr[sc]);
                           }
                           else
                               if ((flstr[sc].toLowerCase().endsWith(".jpg")) || (flstr[sc].toLowerCase().endsWith(".jpeg")) || (flstr[sc].toLowerCase().endsWith(".gif"))) fromList.add (flstr[sc]);
                    }

                    Panel onePanel=new Panel();
                    onePanel.setLayout(gr_lo_1_2);
                    JButton sendButton = new JButton(langStrings[23]);
                    sendButton.addActionListener(Myself);
                    sendButton.setActionCommand("..send");
                    onePanel.add(sendButton);
                    JButton canButton = new JButton(langStrings[36]);
                    canButton.addActionListener(Myself);
                    canButton.setActionCommand("..canc");
                    onePanel.add(canButton);

                    ccc.gridx=0;
                    ccc.gridy=1;
                    ccc.gridwidth=3;
                    ccc.gridheight=1;
                    ccc.fill=GridBagConstraints.NONE;
                    ccc.anchor=GridBagConstraints.CENTER;
                    ccc.weightx=0.0;
                    ccc.weighty=0.0;
                    ccc.ipady=10;
                    uploadWin.getContentPane().add(onePanel,ccc);


                    dnlJDialog = new JFileChooser();
                    dnlJDialog.setDialogTitle(langStrings[185]);

                    stateJLabel.setText(langStrings[186]);

                    try {

                        if (iAmLocal) {

                            File dirImages= new File(localfileDir+"images");

                            // listFiles() returns null when the images folder is missing; the loop
                            // then throws into the catch below and the list stays empty.
                            File [] tutto=dirImages.listFiles();
                            for (int i=0; i<tutto.length; i++) flistMain.add(tutto[i].getName());
                        }
                        else {

                            String cgiUrl="";

                            // Any model other than 3000 or 500 leaves the URL empty, which fails into
                            // the catch below.
                            if (xweb_model==3000)  cgiUrl="http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/lo_images_dir.cgi";
                            else if (xweb_model==500) cgiUrl="http://"+getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/lo_utils.cgi";

                            URLConnection urlc=new URL(cgiUrl).openConnection();
                            urlc.setDoOutput(true);
                            PrintWriter pap=new PrintWriter(urlc.getOutputStream());

                            if (xweb_model==500) pap.println("ACTION=3");
                            pap.close();
                            BufferedReader inB=new BufferedReader(new InputStreamReader(urlc.getInputStream()));

                            String lp5="";
                            while((lp5=inB.readLine())!=null) flistMain.add(lp5);
                            inB.close();

                        }
                    }
                    catch (Exception ines) {
                        System.err.println("error getting images list");
                    }

                    stateJLabel.setText(langStrings[187]);

                }

                waitWindow=new JDialog(mF,langStrings[116],false);
                waitWindow.getContentPane().setBackground(blu_chiaro);
                waitWindow.getContentPane().setForeground(Color.black);
                waitWindow.setBounds(screenX/2-180,screenY/2-90,360,180);
                waitWindow.getContentPane().setLayout(gr_lo_0_1);
                waitWindow.getContentPane().add(new JLabel(langStrings[117], SwingConstants.CENTER));

                if (!justRT) {

                    drectColor=new JComboBox();
                    drectColor1=new JComboBox();
                    drectThick=new JComboBox();

                    placeWindow=new JDialog(new JFrame(),langStrings[188],true);
                    placeWindow.getContentPane().setBackground(blu_chiaro);
                    placeWindow.getContentPane().setForeground(Color.black);
                    placeWindow.setBounds(screenX/2-185,screenY/2-90,480,180);
                    placeWindow.getContentPane().setLayout(new GridLayout(0,1,0,0));
                    placeWindow.getContentPane().add(placeStatus);

                    Panel cPanel2=new Panel();
                    cPanel2.add(new JLabel("BG:"));

                    drectColor.setForeground(Color.black);
                    drectColor.addItem(langStrings[1]);
                    drectColor.addItem(langStrings[2]);
                    drectColor.addItem(langStrings[3]);
                    drectColor.addItem(langStrings[4]);
                    drectColor.addItem(langStrings[5]);
                    drectColor.addItem(langStrings[6]);
                    drectColor.addItem(langStrings[7]);
                    drectColor.addItem(langStrings[56]);
                    drectColor.addItem(langStrings[57]);
                    drectColor.addItem(langStrings[8]);
                    cPanel2.add(drectColor);

                    cPanel2.add(new JLabel("FG:"));

                    drectColor1.setForeground(Color.black);
                    drectColor1.addItem(langStrings[1]);
                    drectColor1.addItem(langStrings[2]);
                    drectColor1.addItem(langStrings[3]);
                    drectColor1.addItem(langStrings[4]);
                    drectColor1.addItem(langStrings[5]);
                    drectColor1.addItem(langStrings[6]);
                    drectColor1.addItem(langStrings[7]);
                    drectColor1.addItem(langStrings[56]);
                    drectColor1.addItem(langStrings[57]);
                    drectColor1.addItem(langStrings[8]);
                    drectColor1.setSelectedIndex(1);
                    cPanel2.add(drectColor1);

                    cPanel2.add(new JLabel("PX:"));

                    drectThick.setForeground(Color.black);
                    drectThick.addItem("1");
                    drectThick.addItem("2");
                    drectThick.addItem("3");
                    drectThick.addItem("4");
                    drectThick.addItem("5");
                    cPanel2.add(drectThick);

                    placeWindow.getContentPane().add(cPanel2);

                    Panel cPanel3=new Panel();
                    JButton closeButton=new JButton(langStrings[61]);
                    closeButton.addActionListener(Myself);
                    closeButton.setActionCommand("close_place");
                    cPanel3.add(closeButton);
                    placeWindow.getContentPane().add(cPanel3);

                    doppioWin=new JDialog(mF,langStrings[118],true);
                    doppioWin.getContentPane().setBackground(blu_chiaro);
                    doppioWin.getContentPane().setForeground(Color.black);
                    doppioWin.setBounds(screenX/2-200,screenY/2-90,300,120);
                    doppioWin.getContentPane().setLayout(gr_lo_0_1);
                    doppioWin.getContentPane().add(doppioTitle);
                    Panel cPanel4=new Panel();
                    JButton surebutton1=new JButton(langStrings[29]);
                    surebutton1.addActionListener(Myself);
                    surebutton1.setActionCommand("cont_imgup");
                    cPanel4.add(surebutton1);
                    JButton canbutton1=new JButton(langStrings[36]);
                    canbutton1.addActionListener(Myself);
                    canbutton1.setActionCommand("canc_imgup");
                    cPanel4.add(canbutton1);
                    doppioWin.getContentPane().add(cPanel4);
                }

                imgwaitWindow=new JFrame(langStrings[118]);
                imgwaitWindow.setBackground(blu_chiaro);
                imgwaitWindow.setForeground(Color.black);
                imgwaitWindow.setBounds(screenX/2-115,screenY/2-70,230,163);
                imgwaitWindow.getContentPane().setLayout(gr_lo_0_1);
                imgwaitWindow.getContentPane().add(new JLabel(langStrings[119], SwingConstants.CENTER));
                imgwaitWindow.getContentPane().add(imgwaitStatus);
                Panel cPanel5=new Panel();
                JButton canbutton2=new JButton(langStrings[36]);
                canbutton2.addActionListener(Myself);
                canbutton2.setActionCommand("canc_imgup");
                cPanel5.add(canbutton2);
                imgwaitWindow.getContentPane().add(cPanel5);

                deviceListWin=new JDialog(mF,langStrings[189],false);

                Panel dPanel=new Panel();
                dPanel.setLayout(new GridBagLayout());

                deviceList.addItem("  ---  ");

                // Added even when DEVICES is absent, with the value "null".
                allParameters=allParameters+"<param name=\"DEVICES\" value=\""+getParameter("DEVICES")+"\">\n";

                // Devices are read from index 0 upward and stop at the first missing UIDDISP-n, so the
                // indices must be consecutive.
                while (getParameter("UIDDISP-"+devDatanr)!=null) {

                    String s0="";
                    allParameters=allParameters+"<param name=\"UIDDISP-"+devDatanr+"\" value=\""+getParameter("UIDDISP-"+devDatanr)+"\">\n";
                    int ll;
                    ll=getParameter("ADRDISP-"+devDatanr).length();

                    allParameters=allParameters+"<param name=\"ADRDISP-"+devDatanr+"\" value=\""+getParameter("ADRDISP-"+devDatanr)+"\">\n";
                    // The address is padded with zeros to three digits, e.g. "7" gives "007" and "42"
                    // gives "042"; four or more digits are left as they are.
                    for (int i=0; i<3-ll; i++) s0=s0+"0";
                    stateJLabel.setText(langStrings[190]+" "+s0+getParameter("ADRDISP-"+devDatanr));
                    deviceList.addItem(s0+getParameter("ADRDISP-"+devDatanr)+" "+getParameter("NOMEDISP-"+devDatanr));
                    allParameters=allParameters+"<param name=\"NOMEDISP-"+devDatanr+"\" value=\""+getParameter("NOMEDISP-"+devDatanr)+"\">\n";
                    // ADRDISP-n and UIDDISP-n must parse as short; the other values are passed through
                    // and may be null.
                    devData[devDatanr]=new DispData(Short.parseShort(getParameter("ADRDISP-"+devDatanr)),getParameter("NOMEDISP-"+devDatanr),getParameter("AN-VALS-"+devDatanr),getParameter("DIG-VALS-O-"+devDatanr),getParameter("DIG-VALS-OE-"+devDatanr),getParameter("DIG-VALS-I-"+devDatanr),getParameter("DIG-VALS-IE-"+devDatanr),getParameter("TYPEDISP-"+devDatanr),getParameter("CMDDISP-"+devDatanr),Short.parseShort(getParameter("UIDDISP-"+devDatanr)),getParameter("NO-ON-"+devDatanr),getParameter("AN-IDS-"+devDatanr),getParameter("ST-IDS-"+devDatanr),getParameter("SP-VALS-"+devDatanr),getParameter("MODEL-"+devDatanr));

                    if (getParameter("AN-VALS-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"AN-VALS-"+devDatanr+"\" value=\""+getParameter("AN-VALS-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("DIG-VALS-O-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"DIG-VALS-O-"+devDatanr+"\" value=\""+getParameter("DIG-VALS-O-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("DIG-VALS-OE-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"DIG-VALS-OE-"+devDatanr+"\" value=\""+getParameter("DIG-VALS-OE-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("DIG-VALS-I-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"DIG-VALS-I-"+devDatanr+"\" value=\""+getParameter("DIG-VALS-I-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("DIG-VALS-IE-"+devDatanr)!=null){
                        allParameters=allParameters+"<param name=\"DIG-VALS-IE-"+devDatanr+"\" value=\""+getParameter("DIG-VALS-IE-"+devDatanr)+"\">\n";
                    }

                    // TYPEDISP-n and CMDDISP-n are always added, as "null" when missing; the optional
                    // ones are added only when present.
                    allParameters=allParameters+"<param name=\"TYPEDISP-"+devDatanr+"\" value=\""+getParameter("TYPEDISP-"+devDatanr)+"\">\n";

                    allParameters=allParameters+"<param name=\"CMDDISP-"+devDatanr+"\" value=\""+getParameter("CMDDISP-"+devDatanr)+"\">\n";

                    if (getParameter("NO-ON-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"NO-ON-"+devDatanr+"\" value=\""+getParameter("NO-ON-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("AN-IDS-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"AN-IDS-"+devDatanr+"\" value=\""+getParameter("AN-IDS-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("ST-IDS-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"ST-IDS-"+devDatanr+"\" value=\""+getParameter("ST-IDS-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("SP-VALS-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"SP-VALS-"+devDatanr+"\" value=\""+getParameter("SP-VALS-"+devDatanr)+"\">\n";
                    }

                    if (getParameter("MODEL-"+devDatanr)!=null) {
                        allParameters=allParameters+"<param name=\"MODEL-"+devDatanr+"\" value=\""+getParameter("MODEL-"+devDatanr)+"\">\n";
                    }

                    devDatanr++;
                }

                // Icons are loaded only when both ON and OFF are given. All icons share tracker ID 0.
                if (getParameter("ICON-ON")!=null && getParameter("ICON-OFF")!=null) {

                    try {

                        if (iAmLocal) {

                            icona_on=Toolkit.getDefaultToolkit().getImage(localfileDir+getParameter("ICON-ON"));
                            icona_off=Toolkit.getDefaultToolkit().getImage(localfileDir+getParameter("ICON-OFF"));
                        }
                        else {

                            icona_on=getImage(new URL(getCodeBase(),myPathPrefix+getParameter("ICON-ON")));
                            icona_off=getImage(new URL(getCodeBase(),myPathPrefix+getParameter("ICON-OFF")));
                        }

                        tracker.addImage(icona_on, 0);
                        tracker.addImage(icona_off, 0);

                        allParameters=allParameters+"<param name=\"ICON-ON\" value=\""+getParameter("ICON-ON")+"\">\n";
                        allParameters=allParameters+"<param name=\"ICON-OFF\" value=\""+getParameter("ICON-OFF")+"\">\n";
                    }
                    catch (Exception ewrw) {System.err.println("Error in ON/OFF icon Load");}
                }

                if (getParameter("ICON-NOLINK")!=null) {

                    try {

                        if (iAmLocal) {

                            icona_nolink=Toolkit.getDefaultToolkit().getImage(localfileDir+getParameter("ICON-NOLINK"));
                        }
                        else icona_nolink=getImage(new URL(getCodeBase(),myPathPrefix+getParameter("ICON-NOLINK")));

                        tracker.addImage(icona_nolink, 0);

                        allParameters=allParameters+"<param name=\"ICON-NOLINK\" value=\""+getParameter("ICON-NOLINK")+"\">\n";
                    }
                    catch (Exception ewrw) {System.err.println("Error in NOLINK icon Load");}
                }

                // Only non-global layouts wait for the icons before going on.
                if (!isGlobal) {

                    stateJLabel.setText(langStrings[191]);

                    try {
                        tracker.waitForAll();
                        tracker=null;
                    }
                    catch (Exception mfa) {System.err.println("WFA images:"+mfa);}

                }

                if (!justRT) {

                    GridBagConstraints c = new GridBagConstraints();

                    c.gridx=0;
                    c.gridy=0;
                    c.gridwidth=1;
                    c.gridheight=1;
                    c.fill=GridBagConstraints.BOTH;
                    c.anchor=GridBagConstraints.CENTER;
                    c.weightx=1.0;
                    c.weighty=1.0;
                    deviceType.addItem(langStrings[103]);

                    // Each typology appears once in deviceType, after the first fixed entry; null
                    // typologies are skipped.
                    for (int i=0; i<devDatanr; i++) {

                        boolean alreadythere=false;

                        for(int cn=0; cn<deviceType.getItemCount(); cn++)
                            if (deviceType.getItemAt(cn).equals(devData[i].typology)) alreadythere=true;

                        if (!alreadythere && devData[i].typology!=null) deviceType.addItem(devData[i].typology);
                    }

                    deviceType.addItemListener(Myself);
                    dPanel.add(deviceType,c);

                    c.gridx++;
                    deviceList.addItemListener(Myself);
                    dPanel.add(deviceList,c);

                    c.gridx++;
                    c.weightx=0.0;
                    JButton closeDevice=new JButton(langStrings[27]);
                    closeDevice.addActionListener(Myself);
                    closeDevice.setActionCommand("DLCLOSE");
                    dPanel.add(closeDevice,c);

                    deviceListWin.setSize(650,60);
                    deviceListWin.getContentPane().add(dPanel);
                }

                int ijk=0;

                // Commands are read from CMD-0 upward and stop at the first gap; the index is also the
                // command's id.
                while (getParameter("CMD-"+ijk)!=null) {

                    allParameters=allParameters+"<param name=\"CMD-"+ijk+"\" value=\""+getParameter("CMD-"+ijk)+"\">\n";

                    allCommands[ijk]=new Comando(getParameter("CMD-"+ijk),(short)ijk);
                    ijk++;
                }

                allCommandsNR=ijk;

                stateJLabel.setText(langStrings[192]);

                updateData();

                stateJLabel.setText(langStrings[193]);

                // The first layer always exists at index 0.
                pianos.insertElementAt(new Piano(),pianos_number);

                pianos_number++;

                if (!justRT) {

                    pianos_ncb[pianos_number-1]=new JCheckBox(langStrings[149],false);
                    pianos_ncb[pianos_number-1].setActionCommand("New Layer...");
                    pianos_ncb[pianos_number-1].setBackground(blu_scuro);
                    pianiGroup.add(pianos_ncb[pianos_number-1]);
                    pianiList.add(pianos_ncb[pianos_number-1]);
                    pianiList.setLayout(gr_lo_10_1);
                }

                exitJDialog=new JDialog(mF,langStrings[20],true);
                exitJDialog.setResizable(false);
                exitJDialog.setBounds(screenX/2-180,screenY/2-60,360,120);
                exitJDialog.getContentPane().setBackground(blu_chiaro);
                exitJDialog.getContentPane().setForeground(Color.black);
                exitJDialog.getContentPane().setLayout(gr_lo_2_1);
                exitJDialog.getContentPane().add(new JLabel(langStrings[225], SwingConstants.CENTER));
                Panel elPanel=new Panel();
                JButton pbn=new JButton(langStrings[36]);
                pbn.setActionCommand("EXIT-NO");
                pbn.addActionListener(Myself);
                elPanel.add(pbn);
                JButton pby=new JButton(langStrings[71]);
                pby.setActionCommand("EXIT-YES");
                pby.addActionListener(Myself);
                elPanel.add(pby);
                exitJDialog.getContentPane().add(elPanel);

                ((Piano)pianos.elementAt(0)).actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"loadall"));
                }
            }.start();

            // Built on the init thread, so it may exist before the background setup has finished.
            warnWaitAlm=new JDialog(mF,langStrings[116],false);
            warnWaitAlm.setResizable(false);
            warnWaitAlm.getContentPane().setBackground(blu_scuro);
            warnWaitAlm.setBounds(dim.width/2-125,dim.height/2-40,250,80);
            warnWaitAlm.getContentPane().setLayout(gr_lo_1_1);
            warnWaitAlm.getContentPane().add(new JLabel(langStrings[195], SwingConstants.CENTER));
        }

    /**
     * Builds a layer window in slot idx of pianos and lists it in the layer checkboxes and in the
     * Windows menu of every other layer.
     */
    public Piano addPiano(int idx, String name, Color color, Image image, String imageName, int w, int h) {
        Piano p = new Piano();
        while (pianos.size() <= idx) pianos.addElement(null);
        pianos.setElementAt(p, idx);
        // while a layout loads (waitWindow up) only its main layer shows: a window shown and hidden
        // at once may come back with its menu bar and plan out of place
        p.init(name, color, 0, 0, w, h, image, imageName, idx == mainLayer || !waitWindow.isVisible(), idx);
        pianos_number++;
        if (!justRT) {
            pianos_ncb[idx] = new JCheckBox(p.pianoName, false);
            pianos_ncb[idx].setActionCommand(p.pianoName);
            pianos_ncb[idx].setBackground(blu_scuro);
            pianiGroup.add(pianos_ncb[idx]);
            pianiList.add(pianos_ncb[idx]);
        }
        for (int i = 0; i < pianos.size(); i++)
            if (i != idx && pianos.elementAt(i) != null) ((Piano)pianos.elementAt(i)).addWinJMenu(p.pianoName, idx);
        return p;
    }

    /**
     * Titles every layer as checkFsm does: the name, the main mark, the FSM mark.
     */
    public void retitle() {
        for (int i = 0; i < pianos.size(); i++)
            if (pianos.elementAt(i) != null) ((Piano)pianos.elementAt(i)).setTitle(((Piano)pianos.elementAt(i)).pianoName + (i == mainLayer ? " " + langStrings[46] : "") + (fsmIsOn ? " " + langStrings[226] : ""));
    }

    /**
     * Turns run time on or off on every layer. On, a thread polls the device values every
     * maxLoopsRepaint rounds of sleepTimeout ms, marks the areas whose layer holds a device in
     * alarm, and toggles the input blink; layers with blinking inputs repaint every round.
     */
    public void setRuntime(boolean on) {
        runRT = on;
        for (int i = 0; i < pianos.size(); i++)
            if (pianos.elementAt(i) != null) {
                ((Piano)pianos.elementAt(i)).setRT(on);
                ((Piano)pianos.elementAt(i)).repaint();
            }
        if (on) new Thread() {
            public void run() {
                for (int loop = 0; runRT && appletRunning; loop = (loop + 1) % maxLoopsRepaint) {
                    if (loop == 0) updateData();
                    globalInputsBlink = !globalInputsBlink;
                    for (int i = 0; i < pianos.size(); i++) {
                        Piano p = (Piano)pianos.elementAt(i);
                        if (p == null) continue;
                        if (loop == 0) for (int t = 0; t < p.senses_nr; t++) {
                            try {
                                SensibleArea s = p.senses.elementAt(t);
                                Piano q = (Piano)pianos.elementAt(s.pIdx);
                                s.inAlarm = false;
                                for (int k = 0; k < q.device_nr; k++)
                                    if (q.devices.elementAt(k) != null && devData[q.devices.elementAt(k).cDev].inAlarm) s.inAlarm = true;
                            } catch (Exception e) {}
                        }
                        if (loop == 0 || p.needsFastRefresh) p.repaint();
                    }
                    try { sleep(sleepTimeout); } catch (Exception e) {}
                }
            }
        }.start();
    }

    /**
     * POSTs the lines to cgi-bin/<cgi> and returns the reply lines (none on failure).
     */
    public Vector post(String cgi, Vector lines) {
        Vector r = new Vector();
        try {
            URLConnection conn = new URL("http://" + getCodeBase().getHost() + strPort + myPathPrefix + "/cgi-bin/" + cgi).openConnection();
            conn.setDoOutput(true);
            PrintWriter out = new PrintWriter(conn.getOutputStream());
            for (int i = 0; i < lines.size(); i++) out.println(lines.elementAt(i));
            out.close();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String s;
            while ((s = in.readLine()) != null) r.addElement(s);
            in.close();
            ((HttpURLConnection)conn).disconnect();
        }
        catch (Exception e) { System.err.println("In " + cgi + ": " + e); }
        return r;
    }

    /**
     * Shows text in the send window under the given title.
     */
    public void rtResult(String title, String text) {
        if (cmdWindowSend == null) {
            cmdWindowSend = new JDialog(mF, "", false);
            cmdWindowSend.getContentPane().setBackground(blu_scuro);
            cmdWindowSend.setBounds(screenX / 2 - 125, screenY / 2 - 40, 250, 80);
            cmdWindowSend.getContentPane().setLayout(gr_lo_1_1);
            cmdWindowJLabel = new JLabel("", SwingConstants.CENTER);
            cmdWindowSend.getContentPane().add(cmdWindowJLabel);
        }
        cmdWindowSend.setTitle(title);
        cmdWindowJLabel.setText(text);
        cmdWindowSend.setVisible(true);
    }

    /**
     * Sends command lines to cmd_send.cgi (one reply line each). All OK shows CMDWSUCC; otherwise
     * errorCommands lists each failed "device - command" with its CMD_* text.
     */
    public void sendCommands(Vector l, Vector n, Piano p) {
        rtResult(langStrings[138], langStrings[138]);
        Vector r = post("cmd_send.cgi", l);
        JPanel e = new JPanel(new GridLayout(0, 2));
        e.setBackground(blu_chiaro);
        for (int i = 0; i < l.size(); i++) {
            String a = i < r.size() ? (String)r.elementAt(i) : "";
            if (a.equals("OK")) continue;
            e.add(new JLabel((String)n.elementAt(i)));
            e.add(new JLabel(langStrings[a.equals("UNK") ? 140 : a.equals("UNR") ? 142 : a.equals("NACK") ? 143 : 141]));
        }
        if (e.getComponentCount() == 0) {
            cmdWindowJLabel.setText(langStrings[146]);
            return;
        }
        cmdWindowSend.setVisible(false);
        if (errorCommands != null) errorCommands.setVisible(false);
        errorCommands = new JDialog(mF, langStrings[139], false);
        errorCommands.addWindowListener(p);
        errorCommands.getContentPane().setBackground(blu_chiaro);
        errorCommands.getContentPane().add(new JLabel(langStrings[141], SwingConstants.CENTER), BorderLayout.NORTH);
        errorCommands.getContentPane().add(e);
        errorCommands.pack();
        errorCommands.setLocation(screenX / 2 - errorCommands.getWidth() / 2, screenY / 2 - errorCommands.getHeight() / 2);
        errorCommands.setVisible(true);
    }

    // DispRect
    // legge lo stato dell'fsm dal server e aggiorna i titoli dei pannelli
    public void checkFsm()
    {

        URLConnection conn;
        InputStreamReader inst=null;
        BufferedReader inb=null;
        try
        {
            // The URL is host, then strPort, then myPathPrefix, joined with no separator, so
            // strPort must be empty or start with ':' and myPathPrefix empty or start with '/'.
            conn=new URL("http://"+this.getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/runtime.cgi?FSMON=0").openConnection();
            inst = new InputStreamReader(conn.getInputStream());
            inb = new BufferedReader(inst);
            String str=inb.readLine();
            // Only the first response line counts, and "1" means running. A missing or non-numeric
            // line throws into the outer catch and leaves fsmIsOn and the titles unchanged.
            if(Integer.parseInt(str)==1)	// fsm in esecuzione !
            {
                fsmIsOn=true;
                String clgo=" "+langStrings[226];
                // Scans a fixed 512 slots whatever the size of pianos. Out-of-range or failing
                // slots are swallowed one at a time, and null slots are skipped.
                for(int i=0 ; i<MAX_PIANOS ; i++)
                  {
                      try{
                      if(pianos.elementAt(i)!=null)
                      {
                          // Only the mainLayer panel carries the langStrings[46] marker after its
                          // name.
                          if(i==mainLayer) ((Piano)pianos.elementAt(i)).setTitle(((Piano)pianos.elementAt(i)).pianoName+" "+langStrings[46]+clgo);
                          else ((Piano)pianos.elementAt(i)).setTitle(((Piano)pianos.elementAt(i)).pianoName+clgo);
                      }
                      }catch(Exception ed){}
                  }
            }
            else // fsm arrestato !
            {
                fsmIsOn=false;
                for(int i=0 ; i<MAX_PIANOS ; i++)
                  {
                      try{
                      if(pianos.elementAt(i)!=null)
                      {
                          if(i==mainLayer) ((Piano)pianos.elementAt(i)).setTitle(((Piano)pianos.elementAt(i)).pianoName+" "+langStrings[46]);
                          else ((Piano)pianos.elementAt(i)).setTitle(((Piano)pianos.elementAt(i)).pianoName);
                      }
                      }catch(Exception ed){}
                  }
            }
              // Reads the rest of the response before closing.
              while((str=inb.readLine())!=null)
                ;
            inb.close();
            inst.close();
            ((HttpURLConnection)conn).disconnect();
            System.gc();
        }		// fine try forzatura dati
        catch(Exception er){System.err.println("Force data error: "+er);try{if(inb!=null) inb.close();}catch(Exception ce){}}
        System.gc();
    }

    public void itemStateChanged(ItemEvent ie)
    {
        // Item events are ignored in runtime-only mode.
        if(justRT) return;
        int i,o;
        String tmpStr=(String)deviceList.getSelectedItem();

        // Hides every open value dialog before either branch runs.
        for(o=0 ; o<devDatanr ; o++)
        {
            if(devData[o].valJDialog!=null)
                devData[o].valJDialog.setVisible(false);
        }

        // A type change rebuilds the list behind a placeholder first entry. Selecting
        // langStrings[103] lists every device.
        if(ie.getItemSelectable()==deviceType)
        {
            deviceList.removeAllItems();
            deviceList.addItem("  ---  ");
            for(o=0 ; o<devDatanr ; o++)
            {
                if((devData[o].typology!=null && devData[o].typology.equals(deviceType.getSelectedItem()))
                 || deviceType.getSelectedItem().equals(langStrings[103]))
                {
                    deviceList.addItem(devData[o].nomeDisp_orig);
                }
            }

        }
        else if(ie.getStateChange()==ItemEvent.SELECTED)	// scelta nella lista combo
        {
            for(o=0 ; o<devDatanr ; o++)
            {
                if(tmpStr.equals(devData[o].nomeDisp_orig))		// trovato dispositivo sulla lista
                  {
                    // oldpos holds the previous device, whose dialog position and settings are
                    // copied onto the new one.
                    int oldpos = currDev;
                      currDev=o;
                      devData[currDev].createJDialog();
                    devData[currDev].resetOrig();		// ripeti il valore di default
                    // toglil'azione precedente
                    for(i=0 ; i<=MAX_PIANOS ; i++)
                      {
                        try {
                          if(pianos.elementAt(i)!=null)
                        {
                              devData[currDev].butPlace.removeActionListener((Piano)pianos.elementAt(i));
                              devData[currDev].butReset.removeActionListener((Piano)pianos.elementAt(i));
                              devData[currDev].butFinish.removeActionListener((Piano)pianos.elementAt(i));
                        }
                        }catch(Exception ed){}
                      }
                      // aggiungi la nuova azione
                      devData[currDev].butPlace.addActionListener((Piano)pianos.elementAt(fromWhich));
                    devData[currDev].butReset.addActionListener((Piano)pianos.elementAt(fromWhich));
                    devData[currDev].butFinish.addActionListener((Piano)pianos.elementAt(fromWhich));
                    // The first dialog opens just below the device list window. Later ones take
                    // the place of the previous dialog.
                    if (first_time_put) {
                        Rectangle r = deviceListWin.getBounds();
                          devData[currDev].valJDialog.setLocation(r.x, r.y+r.height);
                        first_time_put = false;
                    } else {
                        Rectangle r = devData[oldpos].valJDialog.getBounds();
                          devData[currDev].valJDialog.setLocation(r.x, r.y);
                    }

                    // Each copy has its own try, so a combo missing on either device does not stop
                    // the others.
                    try {devData[currDev].devColor.setSelectedIndex(devData[oldpos].devColor.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].devFGColor.setSelectedIndex(devData[oldpos].devFGColor.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].analColor.setSelectedIndex(devData[oldpos].analColor.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].analFGColor.setSelectedIndex(devData[oldpos].analFGColor.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].inputColor.setSelectedIndex(devData[oldpos].inputColor.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].stateColor.setSelectedIndex(devData[oldpos].stateColor.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].fsize1.setSelectedIndex(devData[oldpos].fsize1.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].fsize2.setSelectedIndex(devData[oldpos].fsize2.getSelectedIndex());} catch(Exception ed){}
                    try {devData[currDev].fsize3.setSelectedIndex(devData[oldpos].fsize3.getSelectedIndex());} catch(Exception ed){}
                    try {
                        // Per-entry settings are carried over only between devices of the same
                        // model. Analog entries pair by label, and inputs and digital outputs pair
                        // by bit number.
                        if(devData[currDev].model!=null && devData[oldpos].model!=null && devData[currDev].model.equals(devData[oldpos].model))
                        {
                            for(i=0 ; i<devData[currDev].analNR ; i++)
                            for(int k=0 ; k<devData[oldpos].analNR ; k++)
                            {
                                if(devData[currDev].labels_orig[i].equals(devData[oldpos].labels_orig[k]))
                                {
                                    devData[currDev].valCB[i].setSelected(devData[oldpos].valCB[k].isSelected());
                                    devData[currDev].labels[i].setText(devData[oldpos].labels[k].getText());
                                }
                            }
                            for(i=0 ; i<devData[currDev].inputNR ; i++)
                            for(int k=0 ; k<devData[oldpos].inputNR ; k++)
                            {
                                if(devData[currDev].inputsBit[i]==devData[oldpos].inputsBit[k])
                                {
                                    devData[currDev].inputsCB[i].setSelected(devData[oldpos].inputsCB[k].isSelected());
                                    devData[currDev].inputsBlink[i].setSelected(devData[oldpos].inputsBlink[k].isSelected());
                                    devData[currDev].inputs[i].setText(devData[oldpos].inputs[k].getText());
                                }
                            }
                            for(i=0 ; i<devData[currDev].digiNR ; i++)
                            for(int k=0 ; k<devData[oldpos].digiNR ; k++)
                            {
                                if(devData[currDev].digioBit[i]==devData[oldpos].digioBit[k])
                                {
                                    devData[currDev].digioCB[i].setSelected(devData[oldpos].digioCB[k].isSelected());
                                    devData[currDev].digioReset[i].setSelected(devData[oldpos].digioReset[k].isSelected());
                                    devData[currDev].digioCBTypeMot[i].setSelected(devData[oldpos].digioCBTypeMot[k].isSelected());
                                }
                            }
                        }
                    } catch(Exception ed){}
                    // mostra !
                    devData[currDev].valJDialog.setVisible(true);
                      devData[currDev].valJDialog.toFront();
                      // Only the first device whose name matches is opened.
                      return;
                  }
              }
        }
    }

    // **********************************************************************************************************
    //
    //                                    ACTION AFTER EVENT
    public void actionPerformed(ActionEvent ae)
    {
        int i;

        String[] fe;
        // Commands are compared with ==, so they match only when the component was given the same
        // interned string, such as a literal. DLCLOSE and directory commands use startsWith and
        // endsWith instead.
        if(ae.getActionCommand()=="evmw")
        {
            // A value set apart from the 0 and 1 used by the upload dialogs.
            sendok=3636;
            waitWindow.setVisible(false);
            Myself=null;
            if(iAmLocal) stateJLabel.setText(langStrings[227]);
            else
            {
                try
                  {
                     getAppletContext().showDocument(new URL("http://"+this.getCodeBase().getHost()+strPort+myPathPrefix+"/closew.html"));
                  }
                catch(Exception e){}
            }
            waitWindow=null;
        }

        else if(uploadWin!=null && uploadWin.isVisible()) // upload file
        {
            if(ae.getActionCommand()=="..pba")
            {
                fe=fromList.getSelectedItems();
                int[] ii=fromList.getSelectedIndexes();
                // fe and ii are parallel, one entry per selected row. Directory rows are not
                // queued but are still deselected.
                for(i=0 ; i<fe.length ; i++)
                {
                    if(!fe[i].endsWith(File.separator))
                    {
                        toList.add(currentDir+fe[i]);
                    }
                    fromList.deselect(ii[i]);
                }

            }
            else if(ae.getActionCommand()=="..pbr")
            {
                int[] ii=toList.getSelectedIndexes();
                // Removes from the highest index down, so earlier removals do not shift the
                // indexes still to be removed.
                for(i=ii.length-1 ; i>=0 ; i--) toList.remove(ii[i]);
            }
            else if(ae.getActionCommand()=="..send")
            {
                sendok=1;
                uploadWin.setVisible(false);
            }
            else if(ae.getActionCommand()=="..canc")
            {
                sendok=0;
                uploadWin.setVisible(false);
            }
            else if(ae.getActionCommand().endsWith(File.separator))
            {
                fromList.removeAll();
                fromList.add(".."+File.separatorChar);
                // The trailing separator is cut from the command and then added back as
                // separatorChar.
                File f=new File(currentDir+ae.getActionCommand().substring(0,ae.getActionCommand().length()-1)+File.separatorChar);
                int j;
                if(ae.getActionCommand().equals(".."+File.separatorChar))
                {
                    // Searching from length-3 skips the trailing separator. For "/a/b/", j=2,
                    // giving "/a/". With no parent, the directory stays.
                    j=currentDir.lastIndexOf(File.separatorChar,currentDir.length()-3);
                    if(j>=0)
                        f=new File(currentDir.substring(0,j)+File.separatorChar);
                    else
                        f=new File(currentDir);
                    currentDir=f.getAbsolutePath();
                    if(!currentDir.endsWith(File.separator)) currentDir=currentDir+File.separatorChar;
                }
                else
                    currentDir=f.getAbsolutePath()+File.separatorChar;

                String fic[]=f.list();
                if(fic==null) fic=new String[0];
                File f2;
                // Directories are listed with a trailing separator so that clicking them
                // navigates. Only .jpg, .jpeg and .gif files are shown, matched
                // case-insensitively.
                for(i=0 ; i<fic.length ; i++)
                {
                    f2 = new File(f.getAbsolutePath()+File.separatorChar+fic[i]);
                    if(f2.isDirectory())
                    {
                        fic[i]=fic[i]+File.separatorChar;
                        fromList.add(fic[i]);
                    }
                    else if(fic[i].toLowerCase().endsWith(".jpg") || fic[i].toLowerCase().endsWith(".jpeg") || fic[i].toLowerCase().endsWith(".gif"))
                        fromList.add(fic[i]);
                }
            }
        }
        else if(ae.getActionCommand()=="canc_imgup")	// upload image cancella
        {
            sendok=0;
            doppioWin.setVisible(false);
        }
        else if(ae.getActionCommand()=="EXIT-YES")
        {
            runRT=false;
            appletRunning=false;
            // Panels are hidden and cleared slot by slot before the vector is emptied.
            for(i=0 ; i<MAX_PIANOS ; i++)
              {
                  try
                {
                      if(pianos.elementAt(i)!=null)
                      {
                            ((Piano)pianos.elementAt(i)).setVisible(false);
                            pianos.setElementAt(null,i);
                      }
                }catch(Exception eed){}
              }
            for(i=0 ; i<devDatanr ; i++)
            {
                if(devData[i]!=null) devData[i]=null;
            }
            pianos.removeAllElements();
            exitJDialog.setVisible(false);
            Myself=null;
            if(iAmLocal) stateJLabel.setText(langStrings[227]);
            else
            {
                try
                {
                    getAppletContext().showDocument(new URL("http://"+this.getCodeBase().getHost()+strPort+myPathPrefix+"/closew.html"));
                }
                catch(Exception e){}
            }
        }
        else if(ae.getActionCommand()=="EXIT-NO") exitJDialog.setVisible(false);
        else if(ae.getActionCommand()=="close_place")
        {
            // The combo values are written back only when a rectangle is being modified, and the
            // change is then marked for saving.
            if(modify_disprect==1)
            {
                // cambia colori e spessore del disprect
                ((DispRect)((Piano)pianos.elementAt(disprect_piano)).disprect.elementAt(disprect_position)).bgColor=decodeColorExt(drectColor.getSelectedIndex());
                ((DispRect)((Piano)pianos.elementAt(disprect_piano)).disprect.elementAt(disprect_position)).fgColor=decodeColorExt(drectColor1.getSelectedIndex());
                ((DispRect)((Piano)pianos.elementAt(disprect_piano)).disprect.elementAt(disprect_position)).thick=(byte)(drectThick.getSelectedIndex()+1);
                modify_disprect=0;
                has_changed=true;
            }
            placeWindow.setVisible(false);
            ((Piano)pianos.elementAt(disprect_piano)).repaint();
        }
        else if(ae.getActionCommand()=="cont_imgup")	// upload image avanti
        {
            sendok=1;
            doppioWin.setVisible(false);
        }
        else if(ae.getActionCommand().startsWith("DLCLOSE"))	// chiudi la lista dei device
        {
            for(i=0;i<devDatanr;i++)
            {
                if(devData[i].valJDialog!=null) devData[i].valJDialog.setVisible(false);
            }
            deviceListWin.setVisible(false);
            // Selecting the placeholder can fire itemStateChanged. It opens nothing unless a
            // device is named like the placeholder.
            deviceList.setSelectedIndex(0);
            // The next opened dialog is placed under the list window again.
            first_time_put=true;
        }
        else if(ae.getActionCommand()=="okloaderrfin")
        {
            loaderrWindowfin.setVisible(false);
        }
        else if(ae.getActionCommand()=="okloaderr")
        {
            loaderrWindow.setVisible(false);
        }
    }

    /**
     * Polls runtime.cgi only when the applet is neither global nor local, and refreshes devData in
     * place.
     */
    public void updateData(){

      if (isGlobal==true){
      }else{
        if (iAmLocal==true) {
        } else {
      //xweb 3000: one request for all devices, one reply line per device
      if (xweb_model==3000){
        // The realuids are joined with "|" and no trailing separator. For example, 5 and 7 give
        // "5|7", so the body becomes "DEVLST=0|5|7".
        String devgroup="";
        for (int k=0;k<devDatanr;k++) {
          devgroup+=devData[k].realuid;
          if (k<devDatanr-1) {
            devgroup+="|";
          }
        }
        try {
          String urlInput="DEVLST=0|"+devgroup;
          URL url;
          // strPort is appended straight after the host, so it must be empty or start with ":".
          // myPathPrefix must start with "/" when not empty.
          url= new URL("http://" + getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/runtime.cgi");
          URLConnection connection=url.openConnection();
          connection.setDoOutput(true);
          // The request body is written and closed before getInputStream, which is when the POST is
          // actually sent.
          PrintWriter out=new PrintWriter(connection.getOutputStream());
          out.println(urlInput);
          out.close();
           String rline=null;
           //get the reply
           StringTokenizer st1;
           InputStreamReader is = new InputStreamReader(connection.getInputStream());
           BufferedReader in = new BufferedReader (is);
           // Reply lines come in the same order as devgroup, so line k belongs to devData[k]. Once
           // one line is rejected, no later device is updated and each keeps its previous values.
           for (int k=0;k<devDatanr;k++) {
             rline=in.readLine();
             if (rline!=null && !rline.equals("-123") && !rline.startsWith("ERROR")) { //we can do the job
                   st1=new StringTokenizer(rline,"|");
                   // Each reply line must hold one token per analog value plus four more: the on/off
                   // register, the input register, the digital register and the alarm register. For
                   // example, analNR 3 needs 7 tokens.
                   int goodcount = devData[k].analNR+1+1+1+1;
                   if (st1.countTokens()==goodcount) { //with a wrong number of fields we stop reading
                     for (int j = 0; j<devData[k].analNR;j++) {
                     //cycle all the analog values...
                     devData[k].values[j] = st1.nextToken()+" "+devData[k].um[j];
                     }

                     //bit 0 of the last hex digit is the on/off state
                     if ((Integer.parseInt(String.valueOf(st1.nextToken().charAt(31)),16)&1)!=0){
                       devData[k].state_onoff=true;
                     }else{
                       devData[k].state_onoff=false;
                     }

                     //input states
                     String appo=st1.nextToken();
                     for (int j=0;j<devData[k].inputNR;j++){
                       // Input bit n is read from hex digit 31 - n/4 with mask 1 << (n % 4), so bit
                       // 0 is the lowest bit of the last digit. For example, bit 9 reads charAt(29)
                       // with mask 2. A bit above 127 gives a negative index, and the exception ends
                       // the whole update in the catch below.
                       if ((Integer.parseInt(String.valueOf(appo.charAt(31-(devData[k].inputsBit[j]/4))),16)&(1<< (devData[k].inputsBit[j] % 4)))!=0){
                         devData[k].inputsVal[j]=true;
                       }else{
                         devData[k].inputsVal[j]=false;
                       }
                     }
                     //digital states
                     appo=st1.nextToken();
                     for (int j=0;j<devData[k].digiNR;j++){
                       if ((Integer.parseInt(String.valueOf(appo.charAt(31-(devData[k].digioBit[j]/4))),16)&(1<< (devData[k].digioBit[j] % 4)))!=0){
                         devData[k].digiVal[j]=true;
                       }else{
                         devData[k].digiVal[j]=false;
                       }
                     }
                     appo=st1.nextToken(); //this is alarm reg!
                     // This is an exact match against 32 zeros, so any other token, even a shorter
                     // all-zero one, counts as an alarm.
                     if (!appo.equals("00000000000000000000000000000000")){
                       devData[k].inAlarm=true;
                     } else {
                       devData[k].inAlarm=false;
                     }
                     //bit 3 of the first hex digit marks a lost link
                     if (((Integer.parseInt(String.valueOf(appo.charAt(0)),16)>>3)&1)==1){
                       devData[k].state_nolink=true;
                       devData[k].state_onoff=false;
                     }else{
                       devData[k].state_nolink=false;
                     }

                      // A device that is off or unlinked shows " - - - " plus its unit, and all its
                      // bits are cleared, so stale readings are never displayed.
                      if (devData[k].state_nolink == true || devData[k].state_onoff == false) {
                        for (int c=0;c<devData[k].analNR;c++) {
                          devData[k].values[c] = " - - - "+devData[k].um[c];
                        }
                        for (int c=0;c<devData[k].digiNR;c++) {
                          devData[k].digiVal[c]=false;
                        }
                        for (int c=0;c<devData[k].inputNR;c++) {
                          devData[k].inputsVal[c]=false;
                        }
                      }

                    } else { //error on calculating analogic correct inputs
                      k=devDatanr; //exits loop
                    }
             } else {
               k=devDatanr; //exits loop
             }
           }
           //drain the rest of the reply
           while(in.readLine()!=null);
           in.close();
           in=null;
           is.close();
           is=null;
           ((HttpURLConnection) connection).disconnect();
           connection=null;
           url=null;

          } catch (Exception e) {
            System.err.println("In updatedata:"+e);
          }
        } else if (xweb_model==500) {

          try {
            URL url;
            url= new URL("http://" + getCodeBase().getHost()+strPort+myPathPrefix+"/cgi-bin/runtime.cgi");
            URLConnection connection=url.openConnection();
            connection.setDoOutput(true);
            // The body is "NDVC=n&" followed by one "DEV_k=1|uid|analog indexes|digital bits|input
            // bits|&" group per device. For example, one device with uid 4, analog index 2 and
            // digital bit 0 gives "NDVC=1&DEV_0=1|4|2|0|".
            String urlInput="NDVC="+devDatanr+"&";
            for (int k=0;k<devDatanr;k++){
              urlInput+="DEV_"+k+"="+"1|"+devData[k].uid+"|";
              for (int j = 0; j<devData[k].analNR;j++) {
                //cycle all the analog values...
                         urlInput+=devData[k].analogiche_index_500[j]+"|";
                       }
                       for (int j=0;j<devData[k].digiNR;j++){
                         urlInput+=devData[k].digioBit[j]+"|";
                       }

                       for (int j=0;j<devData[k].inputNR;j++){
                         urlInput+=devData[k].inputsBit[j]+"|";
                       }

              urlInput=urlInput+"&";
            }
            // The string always ends with "&" here, even with zero devices ("NDVC=0&" becomes
            // "NDVC=0").
            urlInput=urlInput.substring(0,urlInput.length()-1);
            PrintWriter out=new PrintWriter(connection.getOutputStream());
            out.println(urlInput);
            out.close();

            //get the reply
            BufferedReader in = new BufferedReader (new InputStreamReader(connection.getInputStream()));
            String rline=null;
            StringTokenizer st1;
            // Unlike model 3000, a null, "-123" or ERROR line skips only that device, and reading
            // goes on with the next line.
            for (int k=0;k<devDatanr;k++) {
              boolean brek=false;
              int bytzero=0;
              rline=in.readLine();
              if (rline!=null){
                if (!rline.equals("-123")) {
                  if (!rline.startsWith("ERROR")) {
                  //we can do the job
                  st1=new StringTokenizer(rline,"|");
                  // Field order: an ignored first field, then on/off ("0" sets state_onoff), link
                  // ("1" means no link and also sets inAlarm), then analogs, digital bits, inputs
                  // and the alarm field.
                  st1.nextToken(); //skips the first field
                  bytzero=0;
                  if (st1.nextToken().equals("0")) {
                    bytzero=1;
                    devData[k].state_onoff=true;
                  }else {
                    devData[k].state_onoff=false;
                  }
                  if (st1.nextToken().equals("1")) { //no link
                    brek=true;
                    bytzero=1;
                    devData[k].state_nolink=true;
                    devData[k].inAlarm=true;
                  } else {
                    devData[k].state_nolink=false;
                    devData[k].inAlarm=false;
                  }
                  // Values, bits and the alarm field are read only when the on/off field is not "0"
                  // and the link field is not "1". Otherwise they are blanked below.
                  if (bytzero==0){
                   for (int j = 0; j<devData[k].analNR;j++) {
                     //cycle all the analog values...
                     devData[k].values[j] = st1.nextToken()+" "+devData[k].um[j];
                   }
                   for (int j = 0; j<devData[k].digiNR;j++) {
                     if (st1.nextToken().equals("1")) {
                       devData[k].digiVal[j]=true;
                     }else {
                       devData[k].digiVal[j]=false;
                     }
                   }

                   for (int j = 0; j<devData[k].inputNR;j++) {
                     if (st1.nextToken().equals("1")) {
                       devData[k].inputsVal[j]=true;
                     }else {
                       devData[k].inputsVal[j]=false;
                     }
                   }
                  // Any "1" anywhere in the alarm field raises the alarm.
                  if (st1.nextToken().indexOf("1")>=0) {
                   devData[k].inAlarm=true;
                  }else{
                    devData[k].inAlarm=false;
                  }

                  } else {
                    for (int c=0;c<devData[k].analNR;c++) {
                        devData[k].values[c] = " - - - "+devData[k].um[c];
                    }
                for (int c=0;c<devData[k].inputNR;c++) {
                      devData[k].inputsVal[c]=false;
                    }
                    for (int c=0;c<devData[k].digiNR;c++) {
                      devData[k].digiVal[c]=false;
                    }
                  }
                }
                }
              }
            }
            //drain the rest of the reply
            while(in.readLine()!=null);
            in.close();
            ((HttpURLConnection) connection).disconnect();

          } catch (Exception e) {
            System.err.println("In updatedata: "+e);
          }

        }
        }
      }
    }

    public String getAppletInfo(){
      return "LaJout applet for Sample Controls\nby Example Author 2004-2008\n";
    }
}
