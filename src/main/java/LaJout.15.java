import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener {
  /**
   * Read once at construction; a later screen change does not affect the height cap.
   */
  private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  public JFrame mF = new JFrame();
  // colori:
  private Color blu_chiaro = new Color(101,147,177);
  private Color col2 = new Color(156,211,231);
  private MediaTracker tracker = new MediaTracker(this);
  private Font appFont = new Font("Default",Font.BOLD,12);
  // layout per aggiungi device...
  private FlowLayout fl_lo_left_0_0 = new FlowLayout( FlowLayout.LEFT,0,0);
  private FlowLayout fl_lo_right_0_0 = new FlowLayout(FlowLayout.RIGHT,0,0);
  private FlowLayout fl_lo_center_0_0 = new FlowLayout(FlowLayout.CENTER,0,0);
  private GridLayout gr_lo_0_1 = new GridLayout(0,1);
  
  // testi dell'interfaccia
  public String[] langStrings=new String[240];

  /**
   * Holds one device's original texts and the widgets of its property dialog. The *_orig arrays
   * are read only when the dialog is created.
   */
  protected class DispData {
    public String nomeDisp_orig;
    public JTextField nomeDisp;
                           
    public String[] labels_orig = new String[32];
    public String[] inputs_orig = new String[128];
    public String[] digioCB_name = new String[128];
    public JTextField[] labels;
    public JTextField[] inputs;
    public JCheckBox[] inputsCB;
    public JCheckBox[] inputsBlink;
    public JCheckBox[] valCB;
    public JCheckBox[] digioCB;
    public JCheckBox[] digioReset;
    public JCheckBox[] digioCBTypeMot;
    public ButtonGroup[] digioCBType;
    /**
     * These counts are bytes, so at most 127 rows of each kind. analNR must not exceed 32, the
     * size of labels and valCB.
     */
    public byte digiNR = 0;                      // n Digi
    public byte analNR = 0;                      // n Anal
    public byte inputNR = 0;                     // n Input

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
    
    /**
     * Builds the dialog only on the first call. Later calls return at once, so changes to the
     * counts or *_orig values made after that are never shown. The widget arrays stay null until
     * this runs.
     */
    public void createJDialog() {
      // ritorna subito se JDialog esiste già
      if(valJDialog!=null) return;
      // creo elementi
      labels = new JTextField[32];
      inputs = new JTextField[128];
      inputsCB = new JCheckBox[128];
      inputsBlink = new JCheckBox[128];
      valCB = new JCheckBox[32];
      digioCB = new JCheckBox[128];
      digioReset = new JCheckBox[128];
      digioCBType = new ButtonGroup[128];
      digioCBTypeMot = new JCheckBox[128];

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
}    
	
	
}
