/*
 * A named row of tools, left aligned, in a raised border.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;

public class Toolbar extends Container {

	public Toolbar(String name) {
		setName(name);
		setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
	}

	public Insets getInsets() {
		return new Insets(1, 2, 1, 2);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setColor(getBackground());
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, true);
		super.paint(g);
	}
}
