/*
 * Toolbar tool with an on/off state, drawn sunk while on. A left click on a tool of a group
 * turns it on, the group turning the others off; a tool of no group toggles. Either way the
 * click then runs the tool's menu entry, if it has one, as a ToolbarButton does. Other buttons
 * change nothing and only reach the MouseListeners. An unselectable tool is drawn greyed and
 * ignores clicks.
 */
import java.awt.MenuItem;

public class ToolbarCheckbox extends ToolbarButton {

	private ToolbarCheckboxGroup group;
	private boolean state = false;

	public ToolbarCheckbox(String dir, String gif, MenuItem item, ToolbarCheckboxGroup group, String help, String bigHelp) {
		super(dir, gif, item, help, bigHelp);
		this.group = group;
		if (group != null) group.add(this);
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

	protected void clicked() {
		if (group != null) setState(true);
		else setState(!state);
		if (item != null) super.clicked();
	}

	protected boolean isOn() {
		return state;
	}
}
