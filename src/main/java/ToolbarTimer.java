/*
 * Play position counter on the toolbar, showing "bar:beat" while a song plays and nothing
 * otherwise.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ToolbarTimer extends BubbleHelpObject {

	private String counter = "";

	public ToolbarTimer(String help, String bigHelp) {
		super(help);
		setBigHelp(bigHelp);
		setFont(new Font("Monospaced", Font.BOLD, 14));
	}

	/**
	 * Shows the bar, as three digits, and the beat; (-1,-1) blanks the counter.
	 */
	public void setCounter(int bar, int beat) {
		String s = "";
		if (bar != -1 || beat != -1) {
			s = Integer.toString(bar);
			while (s.length() < 3) s = "0" + s;
			s = s + ":" + beat;
		}
		if (s.equals(counter)) return;
		counter = s;
		repaint();
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		return new Dimension(fm.stringWidth("000:0") + 12, 22);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		FontMetrics fm = getFontMetrics(getFont());
		g.setColor(Color.black);
		g.fillRect(1, 1, d.width - 2, d.height - 2);
		g.setColor(getBackground());
		g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
		g.setColor(Color.green);
		g.setFont(getFont());
		g.drawString(counter, 6, (d.height - fm.getHeight()) / 2 + fm.getAscent());
	}
}
