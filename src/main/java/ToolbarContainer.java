/*
 * The strip of toolbars along the top of the editor window, left aligned on a light grey
 * background.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;

public class ToolbarContainer extends Container {

	public ToolbarContainer() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		setBackground(Color.lightGray);
	}

	public void addToolbar(Toolbar t) {
		add(t);
	}

	/**
	 * Lays the toolbars out again and redraws them.
	 */
	public void refresh() {
		invalidate();
		validate();
		repaint();
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, d.width, d.height);
		super.paint(g);
	}
}
