import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.List;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.awt.image.VolatileImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener {

  /**
   * Selects the reply protocol. Only 3000 and 500 are handled, and any other value makes
   * updateData do nothing.
   */
  private int xweb_model=3000;
  
  public String myPathPrefix = "";
  public boolean isGlobal=false;

  public int devDatanr=0;
  /**
   * Holds at most 250 devices. Only the first devDatanr entries are read.
   */
  public DispData[] devData=new DispData[250];
  private String pass_url;
  
  public String strPort="";
  public boolean iAmLocal=false;

  public class MultiButton {
    public int xd, yd, wd, hd, strlen;
    public Color bgColor, textColor;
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
  public MultiButton(int xd,int yd, int wd, int hd, Color bgColor, Color textColor, String myname, int fontSize,int[] ids,int idNR, String code, boolean usecode, boolean hasname) {
      this.xd=xd;
      this.yd=yd;
      this.wd=wd;
      this.hd=hd;
      this.bgColor=bgColor;
      this.textColor=textColor;
      this.idNR=idNR;
      this.ids=ids;
      this.myname=myname;      
      this.fontSize=fontSize;
      this.code=code;
      this.usecode=usecode;
      this.hasname=hasname;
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

  protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener
{
  public DrawArea myDrawArea;
  public Piano myself = this; //reference to this frame
  public boolean needsFastRefresh = true; //runtime mode: whether a fast refresh is needed

  //CODE SURE PART
  public JDialog codeJDialog;
  public JPasswordField codeValue = new JPasswordField(3);
  public boolean isCodeMulti = false;

  //GRID PART
  public Color gridColor = Color.lightGray;
  public JComboBox gridColorCh, gridWidth;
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

  private JDialog imgloader;
  private List flist;

  JDialog ctextWindow;

  int disprect_nr = 0;
  /**
   * Every element Vector is paired with its own _nr count, and loops go by the count, not by
   * size(). Both must change together, or elementAt throws.
   */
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
  public Vector multibutcmd = new Vector (1,1);
  int dispstampa_nr = 0;
  public Vector dispstampa = new Vector(1, 1);
  int dispaux_nr = 0;
  public Vector dispaux = new Vector(1, 1);
  int dispimage_nr = 0;
  public Vector dispimage = new Vector(1, 1);

Image mybgimage;
String mybgimageName;

  public JTextField ctextTF;

  private JComboBox ctextFont;
  private JComboBox ctextAttr;
  private JComboBox ctextDim;
  private JComboBox ctextCol;
  public JDialog rectWindow;
  public JComboBox rectBgColor;
  public JCheckBox rectShadow;
  public JDialog sensaWindow;

  private JComboBox sensaColor;
  public JDialog globalWindow;

  private JMenuBar mb=new JMenuBar();

  private javax.swing.JMenu tool_menu;
  private javax.swing.JMenu winJMenu;
  private javax.swing.JMenu layer_menu;
  private javax.swing.JMenu fileJMenu;
  private javax.swing.JMenu imagesJMenu;
  private javax.swing.JMenu runtimeJMenu;
  private javax.swing.JMenu digital_inputs;
  private javax.swing.JMenuItem addSensArea;
  private javax.swing.JMenuItem winMain;
  private javax.swing.JMenuItem startRT;
  private javax.swing.JMenuItem stopRT;
  private javax.swing.JMenuItem saveAllMi;
  private javax.swing.JButton bwinMain;
  private javax.swing.JMenuItem newPiano;
  private javax.swing.JMenuItem saveLayoutMI;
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

private int myIndex=0;
private Color myBgcolor;
private String pianoName;
public JPanel winJMenuList=new JPanel();
public JPanel psp;

public VolatileImage buffer;
public Graphics gg;
  public int adding_device_which = 0;
  public boolean firstDTdrag = false;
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
 String[] cmdmap_cmd=new String[150];
 String[] cmdmap_id500=new String[150];
 String[] cmdmap_rx=new String[150];
 String[] cmdmap_dv=new String[150];
 int wwglob=0;
 public JDialog nospaceWin;

private Piano loader;
private int sendingBool=0;
private int saving_all=0,deleting_image=0,dnload_image=0;
private int countimages=0;

private javax.swing.JTextField newLayerText;
private JDialog newLayerName,newLayout;
public int total_cmd=0;
public int total_sp_cmd=0;
  private int mod_x = 0;
  private int mod_y = 0;
private boolean firstdragging = false;
private int onWhat = 0;
  /**
   * Returns one more than the highest buttonID in use, or 1 when there are no buttons. Null and
   * failing entries are skipped. For example, ids 2 and 5 give 6, so a freed id is reused only if
   * it was the highest.
   */
  public int getButtonID() {
    int findmax = 0;
    for (int i = 0; i < dispcmd_nr; i++) {
      try {
        if ((DispCmd)dispcmd.elementAt(i) != null) {
          if (((DispCmd) dispcmd.elementAt(i)).buttonID > findmax) {
            findmax = ((DispCmd) dispcmd.elementAt(i)).buttonID;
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
        if ((DispCmd) dispcmd.elementAt(cc) != null) {
          ((DispCmd) dispcmd.elementAt(cc)).isVisible = true;
        }
      } catch (Exception e) {}
    }

    //now cycling the multis: buttons grouped in a multibutton are hidden
    for (int a=0; a < this.multibut_nr; a++){
      if ((MultiButton) multibutcmd.elementAt(a) != null){
        for (int b=0;b < ((MultiButton)multibutcmd.elementAt(a)).idNR; b++) {
          boolean nso = false;
          // The search stops at the first button with a matching id, so if two buttons share an id
          // only the earlier one is hidden.
          for (int c=0; nso == false && c < this.dispcmd_nr; c++){
           try {
             if ((DispCmd) dispcmd.elementAt(c) != null){
              if (((DispCmd) dispcmd.elementAt(c)).buttonID == ((MultiButton)multibutcmd.elementAt(a)).ids[b]) {
                nso = true;
                ((DispCmd) dispcmd.elementAt(c)).isVisible = false;
              }
            }
          } catch (Exception e) {}
          }
        }
      }
    }
  }
}

}
