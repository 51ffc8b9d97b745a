import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LaJout extends Applet implements ActionListener,ItemListener {

    private int xweb_model=3000;
    public String myPathPrefix="";
    
    private int myContext=910;
    
    public int maxFileSize=10000000;
    public int sleepTimeout=600;
    public boolean canSendCommands=true;
    
    /**
     * Filled from the language reply; index n is line n of that reply.
     */
    public String [] langStrings=new String [240];
    public boolean appletRunning=true;
    
    /**
     * Collects one <param> tag per received parameter, each ending with "\n", in the order they
     * are read.
     */
    public String allParameters = "";
    public int noauxshow=0;
    
    public String myLang="en";
    
    public byte currentres=1;
        
    public int pianos_number=0;
    public Vector pianos = new Vector(1,1);
    public JCheckBox [] pianos_ncb=new JCheckBox [250];
    public ButtonGroup pianiGroup;
    public JComboBox stampaList = new JComboBox();
    public JComboBox stampaList_comandi = new JComboBox();

    private int screenX=800;
    private int screenY=600;

    public String line_separator="";
    public String dir_separator="";

    public Image icona_on,icona_off;
    public Image icona_nolink;

    public boolean justRT=false;
    public boolean isGlobal=false;
    
    public JFrame mF = new JFrame();
    private Color blu_scuro = new Color (0x9DB5CD);
    private Color blu_chiaro = new Color (0x6593B1);
    
    public int devDatanr=0;
    /**
     * Up to 250 devices, read from the UIDDISP-n parameters; devDatanr counts the filled entries.
     */
    public DispData[] devData=new DispData[250];
    /**
     * Up to 150 commands, read from CMD-n; allCommandsNR counts them.
     */
    public Comando allCommands[]=new Comando[150];
    public int allCommandsNR=0;

    private MediaTracker tracker = new MediaTracker(this);
    public ButtonGroup dicbgroup=new ButtonGroup();
    public JCheckBox dicb_disabled,dicb_enabled;
    /**
     * Two entries, set up only when ISGLOBAL is given.
     */
    public int[] dienable=new int[2];
    public DispCmd[] dicmds=new DispCmd[2];
    
    // fonts
    private Font appFont = new Font("Default", Font.BOLD, 12);

    private FlowLayout fl_lo = new FlowLayout();
    private GridLayout gr_lo_0_1 = new GridLayout(0,1);
    private GridLayout gr_lo_1_1 = new GridLayout(1,1);
    private GridLayout gr_lo_2_1 = new GridLayout(2,1);
    private GridLayout gr_lo_1_2 = new GridLayout(1,2);
    private GridLayout gr_lo_10_1 = new GridLayout(10,1);
    private List flistMain = new List(5);
    public Panel pianiList = new Panel();
    private JFileChooser dnlJDialog;
    private JDialog waitWindow,exitJDialog;
    private JDialog placeWindow;
    private JLabel placeStatus = new JLabel("                                         ", SwingConstants.CENTER);
    
    private JFrame imgwaitWindow;
    private JLabel imgwaitStatus = new JLabel("                                         ", SwingConstants.CENTER);

    private JDialog deviceListWin;
    private JComboBox deviceList=new JComboBox();
    private JComboBox deviceType=new JComboBox();
    private JLabel stateJLabel=new JLabel("                                         ", SwingConstants.CENTER);
    private LaJout Myself;
    private JDialog warnWaitAlm;
    
    private JDialog doppioWin;
    private JLabel doppioTitle = new JLabel("                                         ", SwingConstants.CENTER);
    private JDialog uploadWin;
    private List fromList;
    private List toList;
    private String currentDir;
    
    private int sendok=0;

    public JComboBox drectColor;
    public JComboBox drectColor1;
    public JComboBox drectThick;
    public JComboBox cmdDimension;
    public JComboBox cmdDimension2;
    public JComboBox cmdFsize;
    public JComboBox cmdBgColor;
    public JComboBox cmdTextColor;
    public JCheckBox cmdCode;
    public JCheckBox cmdLCD;

    private boolean canSaveFast=false;
    public String strPort="";
    
    public int stampaListnr=0;

    public boolean isWindows=false;
    public boolean iAmLocal=false;
    public String localfileDir="";
  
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
    
            ExampleFileFilter fff = new ExampleFileFilter();

            fff.addExtension("html");
            fff.addExtension("HTML");
            fff.setDescription("HTML export file");
            
            dnlJDialog.setFileFilter(fff);
            
            // If the file chooser is cancelled, init returns before anything else is built.
            int dil=dnlJDialog.showOpenDialog(mF);
            if (dil!=JFileChooser.APPROVE_OPTION) {
             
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
        
        BufferedReader inS;
        
        try {
            if (iAmLocal) {
                
               FileInputStream fistmp=new FileInputStream(localfileDir+"savedata"+dir_separator+"syssc.prn");
               InputStreamReader isrtmp=new InputStreamReader(fistmp);
               inS=new BufferedReader(isrtmp);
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
               // '/'; the part before the first '/' is split on '|' and needs at least three
               // fields.
               if (lp1.startsWith("GIORN")) {

                   String giorn0=lp1.substring(lp1.indexOf("=") + 1);
                   String[] giorn=giorn0.split(",");

                   for (int i=0;i<giorn.length;i++) {

                     String[] allv=giorn[i].split("/");

                     if (allv.length>1) { 
                        
                         String[] allin=allv[0].split("\\|");
                        
                         // Field 2 is the label; when it is empty, field 0 in brackets is used
                         // instead, e.g. "a|b||c/x" gives "(a)".
                         if (allin[2].length()>0)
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
        catch (Exception ie) {System.err.println("error getting haccp list "+ie);}
        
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
        catch (Exception ieasd) {
            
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

                    System.err.println(jvmver0.substring(0,jvmver01));
                    System.err.println(jvmver0.substring(0,8));

                    if (jvmver01==0) stringa="deployment.javapi.jre."+jvmver0+".args=-Xmx256m";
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

                        int oO[]=new int[1];
                        short eB[]=new short[1];

                        dicmds[0]=new DispCmd(0,0,0,0,0,-2,Color.pink,false,Color.pink,(short)0,eB,"",1,"",false,0,oO,0,true,-1);
                        dienable[0]=0;

                        dicmds[1]=new DispCmd(0,0,0,0,0,-2,Color.pink,false,Color.pink,(short)0,eB,"",1,"",false,0,oO,0,true,-1);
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
                case 1900: currentres=4;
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
                JLabel cl=new JLabel("  ");
                dlPanel1.add(cl);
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
                        
                        File dirImages= new File(new StringBuffer().append(localfileDir).append("images").toString());
                        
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

}
