/*
 * Toolbar tool with an on/off state, drawn sunk while on. A left click on a tool of a group
 * turns it on, the group turning the others off; a tool of no group toggles. Either way the
 * click then runs the tool's menu entry, if it has one, as a ToolbarButton does. Other buttons
 * change nothing and only reach the MouseListeners. An unselectable tool is drawn greyed and
 * ignores clicks.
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

public class ToolbarCheckbox extends BubbleHelpObject {

	private ImageIcon icon;
	private Image greyed;
	private MenuItem item;
	private ToolbarCheckboxGroup group;
	private boolean state = false;
	private boolean unselectable = false;
	private boolean inside = false;		// pointer over the tool
	private boolean held = false;		// left button pressed on the tool

	public ToolbarCheckbox(String dir, String gif, MenuItem item, ToolbarCheckboxGroup group, String help, String bigHelp) {
		super(help);
		setBigHelp(bigHelp);
		this.item = item;
		this.group = group;
		if (group != null) group.add(this);
		icon = new ImageIcon(dir + File.separator + gif);
	}

	public void setUnselectable(boolean b) {
		if (unselectable == b) return;
		unselectable = b;
		held = false;
		repaint();
	}

	public boolean getState() {
		return state;
	}

	/**
	 * Changes the look, and the group's choice when turned on; runs no menu entry.
	 */
	public void setState(boolean b) {
		if (b && group != null && group.selected != this) {
			group.setSelectedToolbarCheckbox(this);
			return;
		}
		if (state == b) return;
		state = b;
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
			if (click) {
				if (group != null) setState(true);
				else setState(!state);
				if (item != null)
					item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
			}
			break;
		}
		repaint();
		super.processMouseEvent(e);
	}

	public Dimension getPreferredSize() {
		return ToolbarButton.toolSize(icon);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		if (unselectable && greyed == null && icon.getIconWidth() > 0)
			greyed = GrayFilter.createDisabledImage(icon.getImage());
		ToolbarButton.paintTool(this, g, icon, unselectable ? greyed : null, !unselectable && inside, state || held && inside);
	}
}
