import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Applet that holds the shared state for every layer window (Piano): language strings, mode flags,
 * device data and the list of layers.
 */
public class LaJout extends Applet implements ActionListener, ItemListener  {

  /**
   * Localized UI texts by index; Piano.init reads slots up to 229, so the array must be filled
   * before any layer is built.
   */
  public String[] langStrings = new String[240];

  public boolean fsmIsOn = false;

  // per evitare visualizzazione ausiliario
  public int noauxshow = 0;
  public int pianos_number = 0;
  /**
   * Layer windows indexed by layer number; Piano.init looks itself up here at its own index, so
   * the Piano must be stored at that slot.
   */
  public Vector	pianos = new Vector(1,1);
  private int screenX = 800;
  private int screenY = 600;
  public boolean justRT = false;
  public boolean isGlobal = false;


  public JFrame mF = new JFrame();
  private int mainLayer = 0;

  /**
   * Common background for the dialogs and panels built in Piano.init.
   */
  private Color blu_chiaro = new Color(6656945);

  // device and data
  public int devDatanr = 0;
  /**
   * Only the first devDatanr entries are read, and each of them must be non-null because its
   * typology field is accessed.
   */
  public DispData[] devData = new DispData[250];


  // grid-layout managers
  private GridLayout gr_lo_0_1 = new GridLayout(0,1);
  /**
   * These GridLayouts are shared by several containers, which works because a GridLayout keeps no
   * per-container state.
   */
  private GridLayout gr_lo_1_1 = new GridLayout(1,1);
  private GridLayout gr_lo_2_1 = new GridLayout(2,1);
  private GridLayout gr_lo_1_2 = new GridLayout(1,2);
  /**
   * With 10 rows fixed, GridLayout adds columns rather than rows past ten items, e.g. 11 entries
   * give 2 columns.
   */
  private GridLayout gr_lo_10_1 = new GridLayout(10,1);

  // elenco piani
  public ScrollPane pianiListSP;
  public JDialog pianiListWin;
  public Panel pianiList = new Panel();

  private boolean canSaveFast = false;

  public boolean iAmLocal = false;

  /**
   * One window per layer. It is an inner class so that init reads the outer flags and strings as
   * they stand when it runs.
   */
  protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener  {

	public DrawArea myDrawArea;
	public JComboBox gridColorCh, gridWidth;
    private JCheckBoxMenuItem grid;
    private JCheckBoxMenuItem snapCB;
    private JDialog gridWindow;
    private JComboBox globalDeviceType;
	public int hd, wd;
	JDialog ctextWindow;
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
    private JMenuBar  mb = new JMenuBar();
    private JMenu tool_menu;
    private JMenu winJMenu;	// menu per settare layer attivo
    private JMenu layer_menu;
    private JMenu fileJMenu;
    private JMenu imagesJMenu;
    private JMenu runtimeJMenu;
    private JMenu digital_inputs;
    private JMenuItem addSensArea;
    private JMenuItem startRT;
    private JMenuItem stopRT;
    private JMenuItem saveAllMi;
	// nome e colore del nuovo piano
	private JDialog newJDialog;
	private JTextField New_nome;
	private JComboBox New_colore;
	private JComboBox New_colore2;
	private JButton new_yes;
	private JButton new_no;
	private JDialog confirmJDialog;
	private JDialog confirmJDialog1;
	private JDialog confirmJDialogSave;
	private JPopupMenu helperJMenu;
	private JPopupMenu helperJMenuExt;
	private JPopupMenu helperJMenuSmall;
	private JMenuItem moveMI;
	private JMenuItem editMI;
	private JMenuItem deleteMI;
	private JMenuItem editListMI;
	private int myIndex = 0;
	private Color myBgcolor;
	private String pianoName;
	public JPanel winJMenuList = new JPanel();
	public JPanel psp;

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
			setTitle((new StringBuilder(String.valueOf(s))).append(" ").append(langStrings[46]).append(suffix).toString());
		else
			setTitle((new StringBuilder(String.valueOf(s))).append(suffix).toString());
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
			// 0 means DO_NOTHING_ON_CLOSE, so closing goes only through this window's
			// WindowListener.
			setDefaultCloseOperation(0);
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
			// Runs on the event thread after pending events, waits 800 ms and then forces the
			// window to (0,0) at wd x hd. The lookup through pianos.elementAt(myIndex) requires
			// this Piano to be stored by then, or it throws on the event thread.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						Thread.sleep(800);
					}
					catch (Exception ex) {}
					((Piano)pianos.elementAt(myIndex)).setBounds(0, 0, ((Piano)pianos.elementAt(myIndex)).wd, ((Piano)pianos.elementAt(myIndex)).hd);
				}
			});
		}

  }
  
}
