import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class LaJout extends Applet implements ActionListener, ItemListener {

	private boolean changing_moved = false;
	public int adding_sens = 0;
	public int dragging_sense = 0;
	public int sens_x;
	public int sens_y;
	public int sens_x_end;
	public int sens_y_end;
	public int drawing_rect = 0;
	public int rect_x_end;
	public int rect_y_end;
	public int drawing_srect = 0;
	public int srect_x_end;
	public int srect_y_end;
	public int drawing_aux = 0,drawing_stampa = 0,drawing_cmd = 0;
	public int cmd_x_end,cmd_y_end;
	public int drawing_mulcmd = 0;
	public int drawing_image = 0,image_x_end,image_y_end;
	
	protected class Piano extends JFrame implements ActionListener, WindowListener, ItemListener {
		public JComboBox gridWidth;
		public boolean hasGrid = false;
		public boolean hasSnap = false;
		public boolean hasCTRL = false;
		
		public class DrawArea extends JPanel implements MouseListener, MouseMotionListener{
			
			// Mouse dragging on the drawing area updates the end point of whichever shape is being
			// drawn, and snaps that point to the grid when snapping is enabled (CTRL inverts snapping).
			public void mouseDragged(MouseEvent event) {
				int i;
				int x = event.getX();
				int y = event.getY();
				
				int mod=event.getModifiersEx();
				// CTRL is read again on every drag event, so pressing or releasing it mid-drag
				// switches snapping for the next point.
				if((mod&InputEvent.CTRL_DOWN_MASK)!=0) { hasCTRL = true; }
				else { hasCTRL = false; }
				
				// Grid spacing in pixels grows by 5 per list entry: index 0 gives 5, index 3 gives
				// 20.
				i = (gridWidth.getSelectedIndex()+1)*5;
				
				if(adding_sens==0){
					if(drawing_rect == 1){
						changing_moved = true;
						rect_x_end=x;
						rect_y_end=y;
						if ((hasSnap^hasCTRL)&&hasGrid){
							// Integer division runs before Math.round, so the point moves down to
							// the grid line at or below it: with i=10, x=27 gives 20. Negative
							// coordinates truncate toward zero, so x=-7 gives 0.
							rect_x_end = Math.round(rect_x_end/i)*i;
							rect_y_end = Math.round(rect_y_end/i)*i;
						}
						repaint();
					}
					if(drawing_srect == 1){
						changing_moved = true;
						srect_x_end=x;
						srect_y_end=y;
						if ((hasSnap^hasCTRL)&&hasGrid){
							srect_x_end = Math.round(srect_x_end/i)*i;
							srect_y_end = Math.round(srect_y_end/i)*i;
						}
						repaint();
					}
					if(drawing_image == 1){
						changing_moved = true;
						image_x_end=x;
						image_y_end=y;
						if ((hasSnap^hasCTRL)&&hasGrid){
							image_x_end = Math.round(image_x_end/i)*i;
							image_y_end = Math.round(image_y_end/i)*i;
						}
						repaint();
					}
					// These four shape kinds all write the same cmd end point.
					if(drawing_cmd == 1|| drawing_stampa == 1 || drawing_aux == 1|| drawing_mulcmd == 1){
						changing_moved = true;
						cmd_x_end=x;
						cmd_y_end=y;
						if ((hasSnap^hasCTRL)&&hasGrid){
							cmd_x_end = Math.round(cmd_x_end/i)*i;
							cmd_y_end = Math.round(cmd_y_end/i)*i;
						}
						repaint();
					}
					if(dragging_sense == 1){
						changing_moved = true;
						sens_x_end=x;
						sens_y_end=y;
						if ((hasSnap^hasCTRL)&&hasGrid){
							sens_x_end = Math.round(sens_x_end/i)*i;
							sens_y_end = Math.round(sens_y_end/i)*i;
						}
						repaint();
					}
				}
				else{
					// While a sensor is being added, its end point follows the mouse whatever
					// dragging_sense holds, and changing_moved is left unchanged.
					sens_x_end=x;
					sens_y_end=y;
					
					if ((hasSnap^hasCTRL)&&hasGrid){
						sens_x_end = Math.round(sens_x_end/i)*i;
						sens_y_end = Math.round(sens_y_end/i)*i;
					}
					
					repaint();
				}
				
			}

		}
	}
}
