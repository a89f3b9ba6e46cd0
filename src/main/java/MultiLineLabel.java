/*
 * Label of several lines. The text is broken at each '\n' and, when a maximum width is given,
 * each line is word-wrapped to that many pixels. The preferred size is the text's size plus the
 * margins, and the text is drawn in the foreground colour.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class MultiLineLabel extends Canvas {

	String text;
	private int marginW, marginH;
	private int maxWidth;		// 0 means lines are not wrapped

	public MultiLineLabel(String s, int marginW, int marginH) {
		this(s, marginW, marginH, 0);
	}

	public MultiLineLabel(String s, int marginW, int marginH, int maxWidth) {
		text = s;
		this.marginW = marginW;
		this.marginH = marginH;
		this.maxWidth = maxWidth;
	}

	private FontMetrics metrics() {
		Font f = getFont();
		if (f == null) f = new Font("Dialog", Font.PLAIN, 12);
		return getFontMetrics(f);
	}

	/**
	 * Splits the text into the lines that are drawn. A word wider than the maximum width keeps a
	 * line of its own.
	 */
	private Vector lines(FontMetrics fm) {
		Vector v = new Vector();
		String s = text;
		while (s != null) {
			String line;
			int n = s.indexOf('\n');
			if (n >= 0) {
				line = s.substring(0, n);
				s = s.substring(n + 1);
			} else {
				line = s;
				s = null;
			}
			if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);
			while (maxWidth > 0 && fm.stringWidth(line) > maxWidth) {
				int cut = line.indexOf(' ', 1);
				if (cut < 0) break;
				int next = line.indexOf(' ', cut + 1);
				while (next > 0 && fm.stringWidth(line.substring(0, next)) <= maxWidth) {
					cut = next;
					next = line.indexOf(' ', cut + 1);
				}
				v.addElement(line.substring(0, cut));
				line = line.substring(cut + 1);
			}
			v.addElement(line);
		}
		return v;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = metrics();
		Vector v = lines(fm);
		int w = 0;
		for (int i = 0; i < v.size(); i++)
			w = Math.max(w, fm.stringWidth((String) v.elementAt(i)));
		return new Dimension(w + 2 * marginW, v.size() * fm.getHeight() + 2 * marginH);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		FontMetrics fm = metrics();
		Vector v = lines(fm);
		g.setColor(getForeground());
		int y = marginH + fm.getAscent();
		for (int i = 0; i < v.size(); i++) {
			g.drawString((String) v.elementAt(i), marginW, y);
			y += fm.getHeight();
		}
	}
}
