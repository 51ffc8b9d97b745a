import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The applet keeps the editing state shared by all layers. Most mode flags are ints used as 0/1,
 * and only one placement or drag mode is expected to be 1 at a time.
 */
public class LaJout extends Applet implements ActionListener, ItemListener
{
 private int xweb_model=3000;
 public String myPathPrefix="";
 public boolean canSendCommands=true;
 public String langStrings[]=new String[240];
 public boolean has_changed=false;
 /**
  * Button sizes in pixels, indexed [currentres][size]. Each row is one resolution and each column
  * one of the five sizes offered by cmdDimension.
  */
 private static final int button_dims_x[][]={{38,56,112,150,225},{50,75,150,200,300},
                                              {64,96,192,256,384},{80,120,240,320,480},{100,150,300,400,600}};
 private static final int button_dims_y[][]={{17,24,36,56,72},{21,30,45,70,90},{27,38,58,90,115},
                                              {36,51,77,119,196},{42,60,90,140,180}};
 public byte currentres=1;
 public Vector pianos=new Vector(1,1);
 public JComboBox stampaList=new JComboBox();
 public boolean doMouseHand=false;
 public boolean doMouseNormal=false;
 private final Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
 private int screenX=800;
 private int screenY=600;
 private ButtonGroup fastCBG;
 public boolean runRT=false;
 public boolean justRT=false;
 public JFrame mF=new JFrame();
 private int mainLayer=0;
 public int currDev=0;
 private Color blu_scuro=new Color(10335693);
 private Color blu_chiaro=new Color(6656945);
 /**
  * Fixed capacities: up to 250 device types and 150 commands, addressed directly by index.
  */
 public DispData devData[]=new DispData[250];
 public Comando allCommands[]=new Comando[150];
 public Cursor defaultCur=new Cursor(0);
 public boolean just_added_device=false;
 public boolean just_added_drawrect=false;
 public int ditype=0;
 public int cmd_pressed_is_stampa=0;
 public int cmd_pressed_is_aux=0;
 private Font appFont=new Font("Default",1,12);
 private FlowLayout fl_lo_left=new FlowLayout(0);
 private FlowLayout fl_lo_left_0_0=new FlowLayout(0,0,0);
 private GridLayout gr_lo_0_1=new GridLayout(0,1);
 private GridLayout gr_lo_1_1=new GridLayout(1,1);
 private GridLayout gr_lo_1_2=new GridLayout(1,2);
 private GridLayout gr_lo_1_3=new GridLayout(1,3);
 public JCheckBox globalChecked[]=new JCheckBox[250];
 public int globalIndexes[]=new int[250];
 public int globalNumber;
 public int adding_global=0;
 public int adding_text=0;
 public int dragging_text=0;
 public int dragging_text_which=0;
 public int dragging_sense_which=0;
 public int dragging_sense=0;
 public int dragging_rect=0;
 public int dragging_srect=0;
 public int adding_device=0;
 public int modify_device=0;
 public int dragging_device_which=0;
 public int dragging=0;
 public JDialog alarmsJDialog;
 public int drawing_rect=0;
 public int drawing_rect_which=0;
 public int checking_rect_which=0;
 public int drawing_srect_which=0;
 public int drawing_aux=0;
 public int drawing_aux_which=0;
 public int drawing_stampa=0;
 public int drawing_stampa_which=0;
 public int drawing_cmd=0;
 public int cmd_x;
 public int cmd_y;
 public int cmd_x_end;
 public int cmd_y_end;
 public int drawing_cmd_which=0;
 public int dragging_cmd=0;
 public int dragging_stampa=0;
 public int dragging_aux=0;
 public int drawing_mulcmd=0;
 public int drawing_mulcmd_which=0;
 public int dragging_mulcmd=0;
 public int drawing_image_which=0;
 public int dragging_image=0;
 public JCheckBox cmdCB[]=new JCheckBox[150];
 public JCheckBox spCB[]=new JCheckBox[32];
 public JTextField spCBvals[]=new JTextField[32];
 public JDialog cmdWindow;
 public JCheckBox cmdPutnameCB=new JCheckBox("",true);
 public JTextField cmdName=new JTextField(25);
 public int cboxes_id[]=new int[150];
 private JDialog placeWindow;
 private JLabel placeStatus=new JLabel("                                         ",0);
 private JDialog warnWaitAlm;
 public JComboBox cmdDimension;
 public JComboBox cmdFsize;
 public JComboBox cmdBgColor;
 public JComboBox cmdTextColor;
 public JCheckBox cmdCode;
 public JTextField cmdCodeVal=new JTextField("000",3);
 public JCheckBox cmdLCD;
 public String strPort="";

/**
 * One layer window. pianos holds every layer, and mainLayer, index 0, is the one shown when
 * returning from others.
 */
protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener
{
 /**
  * Inner classes use myself to reach this layer, because this there means the inner instance.
  */
 public Piano myself=this;
 public JDialog codeJDialog;
 public JPasswordField codeValue=new JPasswordField(3);
 public JComboBox gridWidth;
 public boolean hasGrid=false;
 public boolean hasSnap=false;
 public boolean hasCTRL=false;
 public int hd;
 public int wd;

	int disprect_nr=0;
	public Vector disprect=new Vector(1,1);

	int simplerect_nr=0;
	public Vector simplerect=new Vector(1,1);

	int senses_nr=0;

        /**
         * Drawing surface of a layer. It handles all placement, dragging and run-time clicks.
         */
        public class DrawArea extends JPanel implements MouseListener, MouseMotionListener
        {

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
                     drawing_aux=drawing_stampa_which=drawing_image_which=drawing_cmd_which=drawing_rect_which=dragging_text_which=dragging_device_which=dragging_sense_which=drawing_srect_which=0;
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
                     int stampa=0;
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
                      // carries cDev -1. It gets the extended menu below. stampa is read only when
                      // the last match was such a button (onWhat 5).
                      if (((DispCmd)dispcmd.elementAt(i)).cDev==-1) stampa=1;
                      else stampa=0;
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
                         if ((onWhat==5) && (stampa==1))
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
        		 dynThings=new String[32];
			 dynIDX=new int[32];
         		 digioThings=new String[128];
			 digioIDX=new int[128];
			 spareID=new int[128];
			 inputblink=new boolean[128];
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
                          midVal=new short[250];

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
                          int multiGlb=0;
                          short midVal[];
                          midVal=new short[250];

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
                      else myself.actionPerformed(new ActionEvent(myself,1001,"c-ok"));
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
                      else myself.actionPerformed(new ActionEvent(myself,1001,"mc-ok"));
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
			else myself.actionPerformed(new ActionEvent(myself,1001,"c-ok2"));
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
			else myself.actionPerformed(new ActionEvent(myself,1001,"c-ok2"));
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
                          URL url = new URL(urlString);
                          URLConnection ZW = url.openConnection();
         		  BufferedReader d = new BufferedReader(new InputStreamReader(
			  ZW.getInputStream()));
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
		 	   String string=stk.nextToken();
			   label=new JLabel(string,JLabel.LEFT);
                           label.setForeground(Color.white);
			   panou.add(label);
			   string=stk.nextToken();
			   label=new JLabel(string,JLabel.RIGHT);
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
        }
}
}
