/*
 * Set of ToolbarCheckboxes of which at most one is on: choosing one turns the others off. The
 * checkboxes join their group when they are made.
 */
import java.util.Vector;

public class ToolbarCheckboxGroup {

	private Vector boxes = new Vector();
	ToolbarCheckbox selected;			// the one that is on, or null

	/**
	 * The flag is not used.
	 */
	public ToolbarCheckboxGroup(boolean b, ToolbarCheckbox initial) {
		if (initial != null) setSelectedToolbarCheckbox(initial);
	}

	void add(ToolbarCheckbox c) {
		boxes.addElement(c);
	}

	public void setSelectedToolbarCheckbox(ToolbarCheckbox c) {
		selected = c;
		for (int i = 0; i < boxes.size(); i++) {
			ToolbarCheckbox box = (ToolbarCheckbox) boxes.elementAt(i);
			box.setState(box == c);
		}
	}
}
