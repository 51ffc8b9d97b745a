import java.applet.Applet;
import java.awt.Color;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class LaJout extends Applet implements ActionListener, ItemListener
{
	public String myPathPrefix="";
	/**
	 * Text is looked up by fixed index, for example 46, 103, 226 and 227.
	 */
	public String langStrings[]=new String[240];
	public boolean has_changed=false;				// assume no changes to save
	public boolean fsmIsOn=false;							// assume fsm is not running
	public boolean appletRunning=true;
	public Vector pianos=new Vector(1,1);
	public boolean runRT=false;						// assume runtime animation not started
	public boolean justRT=false;						// modalità di solo runtime
	private int mainLayer=0;						// al momento solo il primo (0) è realtime
	public int fromWhich=0;							// si sta modificando un device di quale pannello?
	public int currDev=0,devDatanr=0;						// contatore devices
	/**
	 * Fixed capacity of 250. Only the first devDatanr slots are in use.
	 */
	public DispData devData[]=new DispData[250];					// lista dei devices
	private JDialog loaderrWindow,loaderrWindowfin;
	private JDialog waitWindow,exitJDialog,placeWindow,deviceListWin;
	private JComboBox deviceList=new JComboBox(),deviceType=new JComboBox();
	private JLabel stateJLabel=new JLabel("                                         ",JLabel.CENTER);
	private LaJout Myself;
	private JDialog doppioWin,uploadWin;
	private List fromList,toList;
	private String currentDir;
	private int sendok=0;
	public JComboBox drectColor,drectColor1,drectThick;
	public String strPort="";	// porta applet
	public boolean iAmLocal=false;
	public int modify_disprect=0;
	public int disprect_position=0;
	public int disprect_piano=0;

	
	// classe descrivente un hot rectangle
	protected class DispRect
	{
		/**
		 * cDev is an index into devData.
		 */
		public int cDev,cBit;		// posizione dispositivo in devData
		public int xd,yd,wd,hd;		// dimensioni rettangolo dispositivo
		public Color fgColor,bgColor;	// colore sfondo e stringa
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
	} // DispRect

	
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
				String clgo=" ";
				clgo+=langStrings[226];
				// Scans a fixed 512 slots whatever the size of pianos. Out-of-range or failing
				// slots are swallowed one at a time, and null slots are skipped.
				for(int i=0 ; i<512 ; i++)
		  		{
		  			try{
		  			if((Piano)pianos.elementAt(i)!=null)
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
		    	for(int i=0 ; i<512 ; i++)
		  		{
		  			try{
		  			if((Piano)pianos.elementAt(i)!=null)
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
	    catch(Exception er){System.err.println("Force data error: "+er);}
	    System.gc();
	}

// **********************************************************************************************************
//
//                       ITEM STATE CHANGED & ACTION PERFORMED
//
// **********************************************************************************************************

	public boolean first_time_put=true;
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
					for(i=0 ; i<=512 ; i++)
				  	{
						try {
				  		if((Piano)pianos.elementAt(i)!=null)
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


// **********************************************************************************************************
//
//                                    ACTION AFTER EVENT
//
// **********************************************************************************************************
	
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
						String ps=currentDir+fe[i];
						toList.add(ps);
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
				}
				else
					currentDir=f.getAbsolutePath()+File.separatorChar;
	
				String fic[]=f.list();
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
			for(i=0 ; i<512 ; i++)
	      	{
	      		try
				{
	      			if((Piano)pianos.elementAt(i)!=null)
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
// **********************************************************************************************************		
}
