import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class LaJout extends Applet implements ActionListener, ItemListener {

	public String[] langStrings = new String[240];

	private int screenX = 800; // default screen proportions
	private int screenY = 600;

	public JFrame mF = new JFrame(); // Main FRAME is global for windows utilities

	private int mainLayer = 0;

	private Color blu_chiaro = new Color(0x6593b1);

	private GridLayout gr_lo_2_1 = new GridLayout(2, 1);

	private List flistMain = new List(5);
	private JDialog errorCommands, loaderrWindow;
	private JFrame imgwaitWindow;

	protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {

		public boolean needsFastRefresh = true; // used to know if nedd High speed animation (when bliking pilot lights ecc.) default yes

		public JDialog codeJDialog; // used to enter code
		public JPasswordField codeValue = new JPasswordField(3);
		public boolean isCodeMulti = false;
		private JDialog warnPlaceCom;

		private JDialog imgloader; // for loading images...
		private List flist;

		int device_nr = 0; // device count

		public Vector devices = new Vector(1, 1);

		private JMenu tool_menu, layer_menu, fileJMenu, imagesJMenu, digital_inputs; // used to enable/disable autonomously LaJout is RT
		private JMenuItem startRT, stopRT;

		private int myIndex = 0;

		/**
		 * The dialog is built only on the first call, so li_multi takes effect only then; later
		 * calls keep the first "mc-ok"/"c-ok" command and isCodeMulti value.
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
						for (int iia = 0; iia < ((Dispositivo) devices.elementAt(i)).inputs_nr; iia++) {
							if (((Dispositivo) devices.elementAt(i)).inputs_blink[iia]) {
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

	}

}
