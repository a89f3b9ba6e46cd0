/*
 * Text field that tells its ActionListeners about every change of its text, not only about
 * Enter, so that a dialog can enable its Apply button as soon as something is typed. The action
 * command of a change is empty, so that no typed text is taken for a button's command.
 */
import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;

public class ActiveTextField extends TextField {

	public ActiveTextField(String s) {
		super(s);
		enableEvents(AWTEvent.TEXT_EVENT_MASK);
	}

	public ActiveTextField(String s, int cols) {
		super(s, cols);
		enableEvents(AWTEvent.TEXT_EVENT_MASK);
	}

	protected void processTextEvent(TextEvent e) {
		super.processTextEvent(e);
		processActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
	}
}
