/*
 * Toolbar tool that runs a menu entry. It shows an image, raised while the pointer is over it and
 * sunk while it is held down; a click dispatches the entry's ActionEvent on the MenuItem, as
 * Editor.processKeyEvent does, so the tool runs what the menu runs. An unselectable tool is drawn
 * greyed and ignores clicks.
 */
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

public class ToolbarButton extends BubbleHelpObject {

	private ImageIcon icon;
	private Image greyed;
	private MenuItem item;
	private boolean unselectable = false;
	private boolean inside = false;		// pointer over the tool
	private boolean held = false;		// left button pressed on the tool

	public ToolbarButton(String dir, String gif, MenuItem item, String help, String bigHelp) {
		super(help);
		setBigHelp(bigHelp);
		this.item = item;
		icon = new ImageIcon(dir + File.separator + gif);
	}

	public void setUnselectable(boolean b) {
		if (unselectable == b) return;
		unselectable = b;
		held = false;
		repaint();
	}

	protected void processMouseEvent(MouseEvent e) {
		boolean left = Editor.MouseButtons(e.getModifiers()) == Editor.MBUTTON_LEFT;
		switch (e.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			inside = true;
			break;
		case MouseEvent.MOUSE_EXITED:
			inside = false;
			break;
		case MouseEvent.MOUSE_PRESSED:
			held = left && !unselectable;
			break;
		case MouseEvent.MOUSE_RELEASED:
			boolean click = held && contains(e.getX(), e.getY());
			held = false;
			if (click)
				item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
			break;
		}
		repaint();
		super.processMouseEvent(e);
	}

	public Dimension getPreferredSize() {
		return toolSize(icon);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		if (unselectable && greyed == null && icon.getIconWidth() > 0)
			greyed = GrayFilter.createDisabledImage(icon.getImage());
		paintTool(this, g, icon, unselectable ? greyed : null, !unselectable && inside, held && inside);
	}

	/**
	 * Size of a tool showing the icon: the icon, at least 16 pixels square, and a 3 pixel border.
	 */
	static Dimension toolSize(ImageIcon icon) {
		return new Dimension(Math.max(icon.getIconWidth(), 16) + 6, Math.max(icon.getIconHeight(), 16) + 6);
	}

	/**
	 * Paints a tool: the icon, or the greyed image when one is given, shifted a pixel when sunk,
	 * in a sunk border, a raised one, or none. The old toolbar style is always raised.
	 */
	static void paintTool(Component c, Graphics g, ImageIcon icon, Image greyed, boolean raised, boolean sunk) {
		Dimension d = c.getSize();
		g.setColor(c.getBackground());
		if (sunk)
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
		else if (raised || Options.toolbar_style == Options.TSTYLE_OLD)
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, true);
		int x = (d.width - icon.getIconWidth()) / 2, y = (d.height - icon.getIconHeight()) / 2;
		if (sunk) {
			x++;
			y++;
		}
		if (greyed != null)
			g.drawImage(greyed, x, y, c);
		else if (icon.getIconWidth() > 0)
			icon.paintIcon(c, g, x, y);
	}
}
