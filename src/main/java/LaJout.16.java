import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.StringTokenizer;

public class LaJout extends Applet implements ActionListener, ItemListener{
	
	private int 	xweb_model = 3000;
	public String	myPathPrefix = "";
	public boolean	isGlobal = false;
	private MediaTracker tracker = new MediaTracker(this);

	public boolean 	iAmLocal = false;
	public String	localfileDir = "";	
	
	protected class DispData {
		public short realuid;
		public short uid;
		public String typology;
		public String nomeDisp_orig;
		public String model;
		public String[] um = new String[32];
		public String values[] = new String[32];
		public String[] labels_orig = new String[32];
		public String[] inputs_orig = new String[128];
		public int[] inputsBit = new int[128];
		public int[] digioBit = new int[128];
		public Image[] digioImg = new Image[256];
		public String[] digioCB_name = new String[128];
		
		public byte commands[] = new byte[80];
		public byte cmds_nr = 0;
		public byte digiNR = 0;
		public byte analNR = 0;
		public byte inputNR = 0;
		
		public String sp_labels[] = new String[32];
		public int sp_indexes[] = new int[32];
		public String sp_rx[] = new String[32];
		public String sp_dv[] = new String[32];
		public int sp_nr = 0;
		
		public boolean has_on = true;
		
		int []analogiche_index_500 = new int[32];
		
		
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
		public byte idx_attr,idx_size,idx_font,idx_col;
		
		public DescText(String text,int x, int y, byte attr, byte dim, byte font, byte col) {
			int fstyle = 0;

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
				fstyle = 0;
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
	};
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
}
