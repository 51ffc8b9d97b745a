import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LaJout extends Applet implements ActionListener, ItemListener {

    /**
     * Only 3000 and 500 are matched in checkMultiCMD.
     */
    private int xweb_model=3000;

    public String langStrings[] = new String[240];

    public Vector pianos = new Vector(1, 1); // elenco struttura dati piani

    private Color blu_chiaro = new Color(0x6593B1);

    // Elenco
    public int devDatanr = 0;
    /**
     * Only the first devDatanr entries are in use.
     */
    public DispData devData[] = new DispData[250];

    public Comando allCommands[] = new Comando[150];

    /**
     * 0 selects dispcmd entry drawing_cmd_which, while 1 and 2 select dicmds.
     */
    public int ditype = 0;

    public DispCmd[] dicmds = new DispCmd[2];

    private GridLayout gr_lo_0_1 = new GridLayout(0, 1);

    public JCheckBox globalChecked[] = new JCheckBox[250];
    public int globalIndexes[] = new int[250];
    public int globalNumber;

    public boolean showingAllDevList = true;
    public int drawing_cmd_which = 0;

    public JCheckBox[] cmdCB = new JCheckBox[150];
    public JTextField cmdName = new JTextField(25);

    private JDialog globalChooser;

    public JComboBox cmdDimension;
    public JComboBox cmdDimension2;

    public JComboBox cmdFsize;

    /* area minima sensibile su cui posizionare i bottoni */
    protected class SensibleArea {
        public int xd;
        public int yd;
        public int wd;  /* w */
        public int hd;  /* h */
        /**
         * The floor index used by removeWinJMenu to drop this area.
         */
        public int pIdx;
        public Color color;
        public boolean inAlarm = false;

        public SensibleArea(int xd, int yd, int wd, int hd, int pIdx, Color color) {
            this.xd = xd;
            this.yd = yd;
            this.wd = wd;
            this.hd = hd;
            this.pIdx = pIdx;
            this.color = color;
        }
    }


    /* nested class: window of a floor */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {

        public boolean hasGrid = false;
        private JCheckBoxMenuItem grid;
        public boolean hasSnap = false;
        private JCheckBoxMenuItem snapCB;
        private JDialog gridWindow;
        private JComboBox globalDeviceType;

        int senses_nr = 0;
        public Vector senses = new Vector(1, 1);

        public Vector dispcmd = new Vector(1, 1);

        private JButton bwinMain;
        public JPanel winJMenuList = new JPanel();
        public JPanel psp;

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

                // Any earlier chooser is hidden first, even when "---" is selected and no new one
                // is built.
                if (globalChooser != null)
                    globalChooser.setVisible(false);

                if (!globalDeviceType.getSelectedItem().equals("---")) {
                    // The count and checkbox array are cleared before the list is rebuilt.
                    globalNumber = 0;
                    for (int i = 0; i < 250; i++)
                        globalChecked[i] = null;

                    if (globalChooser != null)
                        globalChooser.setVisible(false);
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
            int origIdx = idx;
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
            int origIdx = idx;
            int aa = idx;
            int xi;
            for (xi = 0; xi < senses_nr; xi++) {
                // Entries are set to null rather than removed, so the other areas keep their
                // positions and senses_nr stays valid. Later code that reads senses must therefore
                // allow for nulls.
                if ((SensibleArea) senses.elementAt(xi) != null) {
                    if (((SensibleArea) senses.elementAt(xi)).pIdx == idx) {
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
            int c = idx;
            // This turns a floor index into a position in the button list by counting the null
            // floors before it. For example, idx 3 with pianos[1] null gives position 2.
            for (int i = 0; i < c; i++)
                if (((Piano) pianos.elementAt(i)) == null) {
                    idx--;
                }
            winJMenuList.remove(idx);
            this.bwinMain = new JButton(title);
            // The action command keeps the original floor index, not the list position, so
            // removeWinJMenu can still find this button.
            this.bwinMain.setActionCommand("JW" + origIdx);
            this.bwinMain.addActionListener(this);
            if (idx > winJMenuList.getComponentCount()) {
                idx = winJMenuList.getComponentCount();
            }
            winJMenuList.add(this.bwinMain, idx);
            int hei = winJMenuList.getComponentCount() * 20 + 3;
            if (hei > 200) hei = 200;
            this.psp.setPreferredSize(new Dimension(200, hei));

        }


        String[] cmdmap_cmd = new String[150];
        String[] cmdmap_id500 = new String[150];
        String[] cmdmap_rx = new String[150];
        String[] cmdmap_dv = new String[150];

        public int total_cmd = 0;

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
}
