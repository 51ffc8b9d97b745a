import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Layout editor: the shared state flags, the sensitive-area and display-item
 * holder classes, and the plan window with its drawing panel and its
 * drag-and-mouse-hover handling.
 */
public class LaJout extends Applet implements ActionListener, ItemListener {
    /**
     * Plan window. It holds the layout items in one vector per kind, along with the grid and snap
     * settings.
     */
    protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {
            /**
             * Drawing panel of the plan window. It moves items with the pointer and sets the hover
             * cursor.
             */
            public class DrawArea extends JPanel implements MouseListener, MouseMotionListener {

                /**
                 * Hit state from the previous move. It starts false, matching the default cursor.
                 */
                boolean lastCursor=false;

                /**
                 * AWT calls this only while no mouse button is held, so items follow the pointer
                 * here between clicks. It either moves the item being dragged or, when no mode is
                 * active, switches to the hand cursor over a sensitive area or a resize corner.
                 */
                public void mouseMoved(MouseEvent me) {
                    boolean mouseAreaHit=false;
                    int x, y;

                    x=me.getX();
                    y=me.getY();

                    // CTRL is read again on each move, so pressing or releasing it mid-drag
                    // changes snapping at the next move.
                    if((me.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)!=0)hasCTRL=true;
                    else hasCTRL=false;
                    
                    // Cursor requests posted through doMouseHand and doMouseNormal are applied on
                    // the next mouse move and then cleared, so each acts once.
                    if (doMouseHand) {
                    	this.setCursor(handCur);
                    	doMouseHand=false;
                    }
                	if (doMouseNormal) {
                    	this.setCursor(defaultCur);
                    	doMouseNormal=false;
                    }
                	                    
                    // Any move with no button held clears firstDTdrag.
                    firstDTdrag=false;
                    // Any active edit mode or drag suppresses hover detection. The test sums the
                    // flags, so it holds only while none of them is negative; a negative value
                    // could cancel a positive one.
                    if (adding_text+
                        modify_text+
                        deleting_text+
                        adding_sens+
                        deleting_sens+
                        adding_device+
                        deleting_device+
                        onWhat+
                        drawing_cmd+
                        drawing_srect+
                        drawing_stampa+
                        drawing_aux+
                        drawing_mulcmd!=0) {

                        // Items move only when onWhat is nonzero. The other modes just skip the
                        // hover test.
                        if(onWhat!=0) {
                        	// Grid step in pixels: combo index 0 gives 5, index 1 gives 10 and
                        	// index 2 gives 15.
                        	int multdr=(gridWidth.getSelectedIndex()+1)*5;

                            // Only the first drag flag that is set in this chain is honoured. If
                            // several are on, this order decides which item moves.
                            if (dragging==1) {
                                // On the first move of a drag, store where inside the item it was
                                // grabbed. The item then keeps that offset instead of jumping its
                                // corner to the pointer. Whatever starts a drag must set
                                // firstdragging again.
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-devices.elementAt(dragging_device_which).xd;
                                    mod_y=y-devices.elementAt(dragging_device_which).yd;
                                }
                                devices.elementAt(dragging_device_which).xd=me.getX()-mod_x;
                                devices.elementAt(dragging_device_which).yd=me.getY()-mod_y;
                                // Snapping applies only while the grid is on. Holding CTRL inverts
                                // the snap setting for this move, so CTRL drags freely when snap
                                // is on and snaps when it is off.
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    // Snaps the item to the grid. Both operands are int, so
                                    // xd/multdr truncates toward zero before Math.round sees it:
                                    // with step 10, xd 37 becomes 30 and xd -7 becomes 0. Every
                                    // snap below follows the same rule.
                                    devices.elementAt(dragging_device_which).xd=Math.round(devices.elementAt(dragging_device_which).xd/multdr)*multdr;
                                    devices.elementAt(dragging_device_which).yd=Math.round(devices.elementAt(dragging_device_which).yd/multdr)*multdr;
                                }
                            } else if (dragging_text==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-ctexts.elementAt(dragging_text_which).xd;
                                    mod_y=y-ctexts.elementAt(dragging_text_which).yd;
                                }
                                ctexts.elementAt(dragging_text_which).xd=x-mod_x;
                                ctexts.elementAt(dragging_text_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    ctexts.elementAt(dragging_text_which).xd=Math.round(ctexts.elementAt(dragging_text_which).xd/multdr)*multdr;
                                    ctexts.elementAt(dragging_text_which).yd=Math.round(ctexts.elementAt(dragging_text_which).yd/multdr)*multdr;
                                }
                            } else if(dragging_sense==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-senses.elementAt(dragging_sense_which).xd;
                                    mod_y=y-senses.elementAt(dragging_sense_which).yd;
                                }
                                senses.elementAt(dragging_sense_which).xd=x-mod_x;
                                senses.elementAt(dragging_sense_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    senses.elementAt(dragging_sense_which).xd=Math.round(senses.elementAt(dragging_sense_which).xd/multdr)*multdr;
                                    senses.elementAt(dragging_sense_which).yd=Math.round(senses.elementAt(dragging_sense_which).yd/multdr)*multdr;
                                }
                            } else if(dragging_rect==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-disprect.elementAt(drawing_rect_which).xd;
                                    mod_y=y-disprect.elementAt(drawing_rect_which).yd;
                                }
                                disprect.elementAt(drawing_rect_which).xd=x-mod_x;
                                disprect.elementAt(drawing_rect_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    disprect.elementAt(drawing_rect_which).xd=Math.round(disprect.elementAt(drawing_rect_which).xd/multdr)*multdr;
                                    disprect.elementAt(drawing_rect_which).yd=Math.round(disprect.elementAt(drawing_rect_which).yd/multdr)*multdr;
                                }
                            } else if(dragging_srect==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-simplerect.elementAt(drawing_srect_which).xd;
                                    mod_y=y-simplerect.elementAt(drawing_srect_which).yd;
                                }
                                simplerect.elementAt(drawing_srect_which).xd=x-mod_x;
                                simplerect.elementAt(drawing_srect_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    simplerect.elementAt(drawing_srect_which).xd=Math.round(simplerect.elementAt(drawing_srect_which).xd/multdr)*multdr;
                                    simplerect.elementAt(drawing_srect_which).yd=Math.round(simplerect.elementAt(drawing_srect_which).yd/multdr)*multdr;
                                }
                            } else if(dragging_image==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-dispimage.elementAt(drawing_image_which).xd;
                                    mod_y=y-dispimage.elementAt(drawing_image_which).yd;
                                }
                                dispimage.elementAt(drawing_image_which).xd=x-mod_x;
                                dispimage.elementAt(drawing_image_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    dispimage.elementAt(drawing_image_which).xd=Math.round(dispimage.elementAt(drawing_image_which).xd/multdr)*multdr;
                                    dispimage.elementAt(drawing_image_which).yd=Math.round(dispimage.elementAt(drawing_image_which).yd/multdr)*multdr;
                                }
                            } else if(dragging_cmd==1 && ditype==0) { // solo se e' un button !!!
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-dispcmd.elementAt(drawing_cmd_which).xd;
                                    mod_y=y-dispcmd.elementAt(drawing_cmd_which).yd;
                                }
                                dispcmd.elementAt(drawing_cmd_which).xd=x-mod_x;
                                dispcmd.elementAt(drawing_cmd_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    dispcmd.elementAt(drawing_cmd_which).xd=Math.round(dispcmd.elementAt(drawing_cmd_which).xd/multdr)*multdr;
                                    dispcmd.elementAt(drawing_cmd_which).yd=Math.round(dispcmd.elementAt(drawing_cmd_which).yd/multdr)*multdr;
                                }
                            } else if(dragging_mulcmd==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-multibutcmd.elementAt(drawing_mulcmd_which).xd;
                                    mod_y=y-multibutcmd.elementAt(drawing_mulcmd_which).yd;
                                }
                                multibutcmd.elementAt(drawing_mulcmd_which).xd=x-mod_x;
                                multibutcmd.elementAt(drawing_mulcmd_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    multibutcmd.elementAt(drawing_mulcmd_which).xd=Math.round(multibutcmd.elementAt(drawing_mulcmd_which).xd/multdr)*multdr;
                                    multibutcmd.elementAt(drawing_mulcmd_which).yd=Math.round(multibutcmd.elementAt(drawing_mulcmd_which).yd/multdr)*multdr;
                                }
                            } else if (dragging_stampa==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-dispstampa.elementAt(drawing_stampa_which).xd;
                                    mod_y=y-dispstampa.elementAt(drawing_stampa_which).yd;
                                }
                                dispstampa.elementAt(drawing_stampa_which).xd=x-mod_x;
                                dispstampa.elementAt(drawing_stampa_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    dispstampa.elementAt(drawing_stampa_which).xd=Math.round(dispstampa.elementAt(drawing_stampa_which).xd/multdr)*multdr;
                                    dispstampa.elementAt(drawing_stampa_which).yd=Math.round(dispstampa.elementAt(drawing_stampa_which).yd/multdr)*multdr;
                                }
                            } else if (dragging_aux==1) {
                                if (firstdragging) {
                                    firstdragging=false;
                                    mod_x=x-dispaux.elementAt(drawing_aux_which).xd;
                                    mod_y=y-dispaux.elementAt(drawing_aux_which).yd;
                                }
                                dispaux.elementAt(drawing_aux_which).xd=x-mod_x;
                                dispaux.elementAt(drawing_aux_which).yd=y-mod_y;
                                if( (hasSnap^hasCTRL)&&hasGrid ) {
                                    dispaux.elementAt(drawing_aux_which).xd=Math.round(dispaux.elementAt(drawing_aux_which).xd/multdr)*multdr;
                                    dispaux.elementAt(drawing_aux_which).yd=Math.round(dispaux.elementAt(drawing_aux_which).yd/multdr)*multdr;
                                }
                            }
                            // Repaints after every move while onWhat is set, even if no drag flag
                            // matched.
                            repaint();
                        }
                    } else {
                        // sense detect
                        for(int cyc=0;cyc<senses_nr;cyc++) {
                            try {
                                if (senses.elementAt(cyc)!=null) {
                                    // The comparisons are strict, so the border pixels of a
                                    // sensitive area do not count as inside.
                                    if ( x>senses.elementAt(cyc).xd &&
                                         x<senses.elementAt(cyc).xd+senses.elementAt(cyc).wd &&
                                         y>senses.elementAt(cyc).yd &&
                                         y<senses.elementAt(cyc).yd+senses.elementAt(cyc).hd) {
                                        mouseAreaHit=true;
                                    }
                                }                                
                            } catch(Exception e1) { }
                        }
                        // disprect detect
                        if (!runRT) {
	                        for(int cyc=0;cyc<disprect_nr;cyc++) {
	                            try {
	                                if (disprect.elementAt(cyc)!=null) {
	                                    // The hit zone is the bottom-right corner handle, from 12
	                                    // px inside to 3 px outside, inclusive: with xd 100 and wd
	                                    // 50 it hits for x 138 to 153. Every item kind below uses
	                                    // the same zone.
	                                    if ( x>=disprect.elementAt(cyc).xd + disprect.elementAt(cyc).wd -12 &&
	                                         x<=disprect.elementAt(cyc).xd + disprect.elementAt(cyc).wd +3 &&
	                                         y>=disprect.elementAt(cyc).yd + disprect.elementAt(cyc).hd -12 &&
	                                         y<=disprect.elementAt(cyc).yd + disprect.elementAt(cyc).hd +3) {
	                                        mouseAreaHit=true;
	                                    }
	                                }                                
	                            } catch(Exception e1) { }
	                        }
	                        // simplerect detect
	                        for(int cyc=0;cyc<simplerect_nr;cyc++) {
	                            try {
	                                if (simplerect.elementAt(cyc)!=null) {
	                                    if ( x>=simplerect.elementAt(cyc).xd + simplerect.elementAt(cyc).wd -12 &&
	                                         x<=simplerect.elementAt(cyc).xd + simplerect.elementAt(cyc).wd +3 &&
	                                         y>=simplerect.elementAt(cyc).yd + simplerect.elementAt(cyc).hd -12 &&
	                                         y<=simplerect.elementAt(cyc).yd + simplerect.elementAt(cyc).hd +3) {
	                                        mouseAreaHit=true;
	                                    }
	                                }                                
	                            } catch(Exception e1) { }
	                        }
	                        // dispimage detect
	                        for(int cyc=0;cyc<dispimage_nr;cyc++) {
	                            try {
	                                if (dispimage.elementAt(cyc)!=null) {
	                                    if ( x>=dispimage.elementAt(cyc).xd + dispimage.elementAt(cyc).wd -12 &&
	                                         x<=dispimage.elementAt(cyc).xd + dispimage.elementAt(cyc).wd +3 &&
	                                         y>=dispimage.elementAt(cyc).yd + dispimage.elementAt(cyc).hd -12 &&
	                                         y<=dispimage.elementAt(cyc).yd + dispimage.elementAt(cyc).hd +3) {
	                                        mouseAreaHit=true;
	                                    }
	                                }                                
	                            } catch(Exception e1) { }
	                        }
	                    }
                        // dispcmd detect
                        for(int cyc=0;cyc<dispcmd_nr;cyc++) {
                            try {
                                if (dispcmd.elementAt(cyc)!=null) {
                                    if ( x>=dispcmd.elementAt(cyc).xd + dispcmd.elementAt(cyc).wd -12 &&
                                         x<=dispcmd.elementAt(cyc).xd + dispcmd.elementAt(cyc).wd +3 &&
                                         y>=dispcmd.elementAt(cyc).yd + dispcmd.elementAt(cyc).hd -12 &&
                                         y<=dispcmd.elementAt(cyc).yd + dispcmd.elementAt(cyc).hd +3) {
                                        mouseAreaHit=true;
                                    }
                                }                                
                            } catch(Exception e1) { }
                        }
                        // dispstampa detect
                        for(int cyc=0;cyc<dispstampa_nr;cyc++) {
                            try {
                                if (dispstampa.elementAt(cyc)!=null) {
                                    if ( x>=dispstampa.elementAt(cyc).xd + dispstampa.elementAt(cyc).wd -12 &&
                                         x<=dispstampa.elementAt(cyc).xd + dispstampa.elementAt(cyc).wd +3 &&
                                         y>=dispstampa.elementAt(cyc).yd + dispstampa.elementAt(cyc).hd -12 &&
                                         y<=dispstampa.elementAt(cyc).yd + dispstampa.elementAt(cyc).hd +3) {
                                        mouseAreaHit=true;
                                    }
                                }                                
                            } catch(Exception e1) { }
                        }
                        // dispaux detect
                        for(int cyc=0;cyc<dispaux_nr;cyc++) {
                            try {
                                if (dispaux.elementAt(cyc)!=null) {
                                    if ( x>=dispaux.elementAt(cyc).xd + dispaux.elementAt(cyc).wd -12 &&
                                         x<=dispaux.elementAt(cyc).xd + dispaux.elementAt(cyc).wd +3 &&
                                         y>=dispaux.elementAt(cyc).yd + dispaux.elementAt(cyc).hd -12 &&
                                         y<=dispaux.elementAt(cyc).yd + dispaux.elementAt(cyc).hd +3) {
                                        mouseAreaHit=true;
                                    }
                                }                                
                            } catch(Exception e1) { }
                        }
                        // setCursor is called only when the hit state changes, not on every move.
                        if (mouseAreaHit!=lastCursor) {
                            if (mouseAreaHit) {
                                this.setCursor(handCur);
                            } else {
                                this.setCursor(defaultCur);
                                // Leaving a hot zone also requests the default cursor again on the
                                // next move, through the check at the top.
                                doMouseNormal=true;
                            }
                            lastCursor=mouseAreaHit;
                        }
                    }
                }
            }

    		/**
    		 * Item counts used as loop bounds by hover detection. They are kept apart from the
    		 * vector sizes, and every index below a count is expected to name an existing element.
    		 */
    		int disprect_nr=0;
    		int simplerect_nr=0;
    		int senses_nr=0;
    		int dispcmd_nr=0;
    		int dispstampa_nr=0;
    		int dispaux_nr=0;
    		int dispimage_nr=0;
    
            /**
             * With capacity 1 and increment 1, each vector grows by a single slot when full.
             * ctexts, devices and multibutcmd are not checked for hover.
             */
            public Vector<DispRect> disprect=new Vector<DispRect>(1, 1);
            public Vector<SimpleRect> simplerect=new Vector<SimpleRect>(1, 1);
            public Vector<SensibleArea> senses=new Vector<SensibleArea>(1, 1);
            public Vector<DescText> ctexts=new Vector<DescText>(1, 1);
            public Vector<Dispositivo> devices=new Vector<Dispositivo>(1, 1);
            public Vector<DispCmd> dispcmd=new Vector<DispCmd>(1, 1);
            public Vector<MultiButton> multibutcmd=new Vector<MultiButton>(1, 1);
            public Vector<DispStampa> dispstampa=new Vector<DispStampa>(1, 1);
            public Vector<DispAux> dispaux=new Vector<DispAux>(1, 1);
            public Vector<DispImage> dispimage=new Vector<DispImage>(1, 1);
            
            public boolean hasGrid=false;
            public boolean hasSnap=false;
            public boolean hasCTRL=false;
            
            public int wd;
            public int hd;
            
            public JComboBox gridWidth;
            
            /// per lo spostamento degli sprite:
            public boolean firstDTdrag=false;
            /**
             * Set by whatever begins a drag; cleared on the first move once the grab offset is
             * stored.
             */
            private boolean firstdragging=false;
            /**
             * Offset from the item's corner to the grab point, kept for the whole drag.
             */
            private int mod_x=0;
            private int mod_y=0;
            
            /**
             * A nonzero value enables moving the dragged item in mouseMoved.
             */
            private int onWhat=0;
            
    }
    
    public boolean doMouseHand=false;
    public boolean doMouseNormal=false;
    public boolean runRT=false;
    
    /**
     * Cursors are built once and reused by the panel.
     */
    public Cursor defaultCur=new Cursor(Cursor.DEFAULT_CURSOR);
	public Cursor handCur=new Cursor(Cursor.HAND_CURSOR);

    /**
     * Only 0 lets a command item be dragged.
     */
    public int ditype=0;
    
	public int adding_text=0;
	public int deleting_text=0;
	public int dragging_text=0;
	public int dragging_text_which=0;
	public int modify_text=0;
	public int adding_sens=0;
	public int deleting_sens=0;
	public int dragging_sense_which=0;
	public int dragging_sense=0;
	public int dragging_rect=0;
	public int dragging_srect=0;
	public int adding_device=0;
	public int dragging_device_which=0;
	public int deleting_device=0;
	public int dragging=0;
	public int drawing_rect_which=0;
	public int drawing_srect=0;
	public int drawing_srect_which=0;
	public int drawing_aux=0;
	public int drawing_aux_which=0;
	public int drawing_stampa=0;
	public int drawing_stampa_which=0;
	public int drawing_cmd=0;
	public int drawing_cmd_which=0;
	public int dragging_cmd=0;
	public int dragging_stampa=0;
	public int dragging_aux=0;
	public int drawing_mulcmd=0;
	public int drawing_mulcmd_which=0;
	public int dragging_mulcmd=0;
	public int drawing_image_which = 0;
	public int dragging_image = 0;

    
    /**
     * Sensitive area: a rectangle at xd, yd of size wd by hd. Hovering inside it shows the hand
     * cursor. inAlarm starts false.
     */
    protected class SensibleArea {
        public int xd, yd, wd, hd;
        public int pIdx;
        public Color color;
        public boolean inAlarm=false;
        
        public SensibleArea(int xd, int yd, int wd, int hd, int pIdx, Color color) {
            super();
            this.xd=xd;
            this.yd=yd;
            this.wd=wd;
            this.hd=hd;
            this.pIdx=pIdx;
            this.color=color;
        }
    }

    /**
     * Aux display item. fontSize defaults to 9, but the constructor always overwrites it. The
     * constructor does not set strlen.
     */
    public class DispAux {
        public int xd, yd, wd, hd;
        public int strlen;
        public Color bgColor, textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode=false;
        public boolean resetAux1=false;
        public boolean resetAux2=false;

        public int fontSize=9;

        public DispAux(int xd, int yd, int wd, int hd, Color bgColor, boolean has_text, Color textColor, String myname, int fontSize, String code, boolean usecode, boolean resetAux1, boolean resetAux2) {
            super();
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
    
    
    /**
     * Print display item. The constructor sets neither printName, which stays "" until assigned,
     * nor strlen.
     */
    public class DispStampa {
        public int xd, yd, wd, hd;
        public int strlen;
        public Color bgColor, textColor;
        public boolean has_text;
        public String myname;
        public String code;
        public boolean usecode=false;
        public String printName="";
        public int printIdx=0;
        
        public int fontSize=9;

        public DispStampa(int xd, int yd, int wd, int hd, Color bgColor, boolean has_text, Color textColor, String myname, int fontSize, String code, boolean usecode, int printIdx) {
            super();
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
}
