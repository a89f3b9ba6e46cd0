/*
 * A viewport that lays out the given panel along the horizontal axis and paints through JViewport
 * unchanged.
 */
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JViewport;

import java.awt.Graphics;

class HorizontalRuler extends JViewport {
    public HorizontalRuler(JPanel viewpore) {
	this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
	this.add(viewpore);
    }

    public void paint(Graphics g) {
	super.paint(g);
    }
}
