/*
 * Toolbar tool that runs a menu entry. It shows an image, raised while the pointer is over it and
 * sunk while it is held down; a click dispatches the entry's ActionEvent on the MenuItem, as
 * Editor.processKeyEvent does, so the tool runs what the menu runs. An unselectable tool is drawn
 * greyed and ignores clicks.
 */
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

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
	protected MenuItem item;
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
			if (click) clicked();
			break;
		}
		repaint();
		super.processMouseEvent(e);
	}

	/** Runs the tool's menu entry */
	protected void clicked() {
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	}

	/** A toggle tool is drawn sunk while on */
	protected boolean isOn() {
		return false;
	}

	public Dimension getPreferredSize() {
		Dimension d = new Dimension(Math.max(icon.getIconWidth(), 16), Math.max(icon.getIconHeight(), 16));
		return new Dimension(d.width + 6, d.height + 6);	// a 3 pixel border
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Paints the icon, or its greyed image when unselectable, shifted a pixel when sunk, in a sunk
	 * border, a raised one (under the pointer, or always in the old toolbar style), or none.
	 */
	public void paint(Graphics g) {
		if (unselectable && greyed == null && icon.getIconWidth() > 0)
			greyed = GrayFilter.createDisabledImage(icon.getImage());
		boolean sunk = isOn() || held && inside;
		Dimension d = getSize();
		g.setColor(getBackground());
		if (sunk)
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, false);
		else if ((!unselectable && inside) || Options.toolbar_style == Options.TSTYLE_OLD)
			g.draw3DRect(0, 0, d.width - 1, d.height - 1, true);
		int x = (d.width - icon.getIconWidth()) / 2, y = (d.height - icon.getIconHeight()) / 2;
		if (sunk) {
			x++;
			y++;
		}
		if (unselectable && greyed != null)
			g.drawImage(greyed, x, y, this);
		else if (icon.getIconWidth() > 0)
			icon.paintIcon(this, g, x, y);
	}
}
