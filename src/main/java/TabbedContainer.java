/*
 * A row of tabs over a page area. Each page added is put in a TabCard and given a tab with its
 * title; pressing a tab shows its page. The size given to the constructor is the page area's.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class TabbedContainer extends Container {

	private static final int TABHEIGHT = 20;	// height of the row of tabs
	private static final int MARGIN = 6;		// gap between the page border and the page

	private int w, h;
	private Vector titles = new Vector();
	private int current = 0;

	public TabbedContainer(int w, int h) {
		this.w = w;
		this.h = h;
		setLayout(new CardLayout());
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public void add(Component c, String title) {
		TabCard card = new TabCard();
		card.setLayout(new BorderLayout());
		card.add("Center", c);
		titles.addElement(title);
		super.add(card, title);
		repaint();
	}

	public Insets getInsets() {
		return new Insets(TABHEIGHT + MARGIN, MARGIN, MARGIN, MARGIN);
	}

	/** The page area is at least as high as each page needs, its rows wrapped at the page width */
	public Dimension getPreferredSize() {
		Insets i = getInsets();
		int ph = h;
		for (int n = 0; n < getComponentCount(); n++) {
			Container page = (Container) ((Container) getComponent(n)).getComponent(0);
			ph = Math.max(ph, page.getPreferredSize().height);
			page.setSize(w, ph);
			page.doLayout();
			for (int k = 0; k < page.getComponentCount(); k++)
				ph = Math.max(ph, page.getComponent(k).getY() + page.getComponent(k).getHeight());
		}
		return new Dimension(w + i.left + i.right, ph + i.top + i.bottom);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Returns the left edge of tab n, or of the space after the last tab for n = number of tabs.
	 */
	private int tabX(FontMetrics fm, int n) {
		int x = 2;
		for (int i = 0; i < n; i++)
			x += fm.stringWidth((String) titles.elementAt(i)) + 16;
		return x;
	}

	protected void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getY() < TABHEIGHT) {
			FontMetrics fm = getFontMetrics(getFont());
			for (int i = 0; i < titles.size(); i++) {
				if (e.getX() >= tabX(fm, i) && e.getX() < tabX(fm, i + 1) && i != current) {
					current = i;
					((CardLayout) getLayout()).show(this, (String) titles.elementAt(i));
					repaint();
				}
			}
		}
		super.processMouseEvent(e);
	}

	public void paint(Graphics g) {
		Dimension d = getSize();
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		Color light = getBackground().brighter();
		Color dark = getBackground().darker();
		// The page border, raised, open at the top where the current tab joins it
		int top = TABHEIGHT - 1;
		g.setColor(light);
		g.drawLine(0, top, 0, d.height - 1);
		g.drawLine(0, top, d.width - 1, top);
		g.setColor(dark);
		g.drawLine(d.width - 1, top, d.width - 1, d.height - 1);
		g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
		for (int i = 0; i < titles.size(); i++) {
			// The current tab stands two pixels higher and wider than the others
			int x1 = tabX(fm, i), x2 = tabX(fm, i + 1) - 1, y = 2;
			if (i == current) {
				x1 -= 2;
				x2 += 2;
				y = 0;
				g.setColor(getBackground());
				g.drawLine(x1 + 1, top, x2 - 1, top);
			}
			g.setColor(light);
			g.drawLine(x1, top, x1, y + 2);
			g.drawLine(x1 + 1, y + 1, x1 + 1, y + 1);
			g.drawLine(x1 + 2, y, x2 - 2, y);
			g.setColor(dark);
			g.drawLine(x2 - 1, y + 1, x2 - 1, y + 1);
			g.drawLine(x2, y + 2, x2, top - 1);
			g.setColor(getForeground());
			g.drawString((String) titles.elementAt(i), tabX(fm, i) + 8, y + (TABHEIGHT - fm.getHeight()) / 2 + fm.getAscent());
		}
		super.paint(g);
	}
}
