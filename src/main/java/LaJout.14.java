import java.applet.Applet;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class LaJout extends Applet
            implements 	ActionListener, ItemListener {

public String myPathPrefix="";
public String dir_separator="";
public JFrame mF = new JFrame();
private MediaTracker tracker = new MediaTracker(this);


public boolean iAmLocal=false;
public String localfileDir="";

/**
 * A rectangle with a colour and an index, plus an alarm flag that starts false.
 */
protected class SensibleArea {
	public int xd;
	public int yd;
	public int wd;
	public int hd;


	public int pIdx;
	public Color color;
	public boolean inAlarm=false;
	public SensibleArea (int xd,int yd,int wd,int hd,int pIdx,Color color) {
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.pIdx=pIdx;
		this.color=color;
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
	public boolean [] inputs_blink=new boolean[128];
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
	public boolean usecode=false;
	public boolean resetAux1=false;
	public boolean resetAux2=false;

	public int fontSize=9;

	public DispAux (int xd,int yd,int wd,int hd,Color bgColor,boolean has_text,Color textColor,String myname,int fontSize,String code,boolean usecode,boolean resetAux1,boolean resetAux2) {
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.bgColor=bgColor;
		this.has_text=has_text;
		this.textColor=textColor;
		this.myname=myname;
		this.fontSize=fontSize;
		this.code=code;
		this.usecode=usecode;
		this.resetAux1=resetAux1;
		this.resetAux2=resetAux2;
	}

}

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
	public boolean usecode=false;
	public String printName="";
	public int printIdx=0;
	
	public int fontSize=9;

	public DispStampa (int xd,int yd,int wd,int hd,Color bgColor,boolean has_text,Color textColor,String myname,int fontSize,String code,boolean usecode,int printIdx) {
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.bgColor=bgColor;
		this.has_text=has_text;
		this.textColor=textColor;
		this.myname=myname;
		this.fontSize=fontSize;
		this.code=code;
		this.usecode=usecode;
		this.printIdx=printIdx;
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
	public String myname;
	public String code;
	public boolean usecode=false;
	public int [] ids=new int[250];
	public int idNR=0;
	public int fontSize=9;
	public boolean hasname=false;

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

	public short [] globalUids=new short[250];
	public short globalNR=0;
	public int [] commandList=new int[150];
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

protected class SimpleRect {
	public int xd;
	public int yd;
	public int wd;
	public int hd;
	public Color bgColor;

	public boolean hasShadow;

	public SimpleRect (int xd,int yd,int wd,int hd,Color bgColor,boolean hasShadow) {
		this.xd=xd;
		this.yd=yd;
		this.wd=wd;
		this.hd=hd;
		this.bgColor=bgColor;
		this.hasShadow=hasShadow;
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
			// Float division never throws here. With hd of 0 the ratio is Infinity, or NaN when wd
			// is also 0. For example, 200 x 100 gives 2.0.
			proportion=(float)wd/hd;
	        }
}

/**
 * A rectangle tied to a device number and bit. Its phase starts at 0.
 */
protected class DispRect {
	public int cDev;
	public int cBit;
	
	public int xd;
	public int yd;
	public int wd;
	public int hd;
	public Color fgColor;
	public Color bgColor;
	public byte thick;
	public byte phase=0;

        public DispRect (int xd,int yd,int wd,int hd,int cDev,int cBit,Color bgColor,Color fgColor,byte thick) {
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


protected class DispData {
	public short realuid;
	public short uid;

	public String typology;
	public String nomeDisp_orig;
	public JTextField nomeDisp;


	public String model;
	public String [] um = new String[32];
	public String [] values = new String[32];

	public String [] labels_orig=new String[32];
	public String [] inputs_orig = new String[128];
	public int [] inputsBit = new int [128];
	public boolean [] inputsVal = new boolean[128];
	

	public int [] digioBit=new int[128];
	public boolean [] digiVal = new boolean[128];
	public Image [] digioImg = new Image[256];

	public  String [] digioCB_name = new String[128];

	public JTextField [] labels;
	public JTextField [] inputs;
	public JCheckBox [] inputsCB;
	public JCheckBox [] inputsBlink;
	public JCheckBox [] valCB;
	public JCheckBox [] digioCB;
	public JCheckBox [] digioReset;
	public JCheckBox [] digioCBTypeMot;
	public ButtonGroup [] digioCBType;
	public byte [] commands= new byte[80];
	public byte cmds_nr=0;
	public byte digiNR=0;
	public byte analNR=0;
	public byte inputNR=0;
	public String [] sp_labels = new String[32];
	public int [] sp_indexes = new int[32];
	public String [] sp_rx = new String[32];
	public String [] sp_dv = new String[32];
	public int sp_nr=0;

	public boolean has_on=true;

	public boolean state_onoff=false;
        public boolean state_nolink=false;
        public boolean inAlarm=false;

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

      int [] analogiche_index_500=new int[32];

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
}
}
