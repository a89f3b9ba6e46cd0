/*
 * Draws a framed horizontal bar whose filled part shows a completion fraction. setProgress stores
 * the fraction and asks for a repaint, and paint measures it against the current size. The
 * minimum, preferred and maximum sizes are all the width given to the constructor by a 10-pixel
 * height.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

// The progress indicator monitors the progress of a process.
// It is constructed with the width of the
// indicator, in pixels, and the height, which is given
// by the variable height below.  The progress is
// updated using setProgress().

public class ProgressIndicator extends Component {

    /**
     * paint multiplies this by the inner width, so 0.0 draws no bar at all.
     */
    protected double progress;	// amount of completion
    protected int width = 100;	// size of the indicator, in pixels
    protected int height = 10;



    public ProgressIndicator(int newwidth) {
	width = newwidth;
    }




    public void setProgress(double newprogress) {
	progress = newprogress;
	repaint();
    }



    // The minimum, preferred, and maximum sizes equal the initial
    // width and height given in the initial constructor.

    public Dimension getMinimumSize() {
	return new Dimension(width, height);
    }



    public Dimension getMaximumSize() {
	return getMinimumSize();
    }



    public Dimension getPreferredSize() {
	return getMinimumSize();
    }



    // The paint method draws a red bar whose length equals the
    // completion fraction (between 0.0 and 1.0) times the width of
    // the display.  The bar has a black frame around it.

    public void paint(Graphics g) {
	Dimension d = getSize();
	// Two pixels are left for the frame: at width 100 and progress 0.5 the bar is (98 * 0.5) = 49
	// pixels wide.
	int completewidth = (int) ((d.width - 2) * progress);

	g.setColor(Color.white);
	// Only the part right of the bar is cleared, because the red fill paints over the rest next.
	g.fillRect(completewidth, 0, d.width - completewidth, d.height);

	g.setColor(Color.red);
	g.fillRect(1, 1, completewidth, d.height - 2);

	g.setColor(Color.black);
	g.drawRect(0, 0, d.width - 1, d.height - 1);
    }
}
