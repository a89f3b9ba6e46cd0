/*
 * A viewport for the given panel, as the column header of a scroll pane: the pane moves it along
 * with its own view, also when autoscroll moves that from the player thread, so it scrolls without
 * blitting, which would paint there. It paints through JViewport unchanged.
 */
import javax.swing.JPanel;
import javax.swing.JViewport;

import java.awt.Graphics;

class HorizontalRuler extends JViewport {
    public HorizontalRuler(JPanel view) {
	this.add(view);
	setScrollMode(SIMPLE_SCROLL_MODE);
    }

    public void paint(Graphics g) {
	super.paint(g);
    }
}
