/*
 * Thin etched vertical line between groups of tools.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class ToolbarDivider extends Component {

	public Dimension getPreferredSize() {
		// Eight pixels leave room for the two-pixel line near the middle; 22 is also the height of
		// ToolbarTimer.
		return new Dimension(8, 22);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		// A dark line with a light one just right of it looks etched; both stop a pixel short of
		// each end.
		g.setColor(getBackground().darker());
		g.drawLine(3, 1, 3, d.height - 2);
		g.setColor(getBackground().brighter());
		g.drawLine(4, 1, 4, d.height - 2);
	}
}
