/*
 * Text field that passes on only unmodified digits, backspace, delete and newline keystrokes.
 * Every other key event, including any with a modifier held, is blanked and not forwarded; events
 * that aren't key events go through unchanged.
 */
import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public class IntegerTextField extends ActiveTextField {

	
	public IntegerTextField(String text) {
		super(text);
		this.enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);
		
	}
	

	public IntegerTextField(String text, int columns) {
		super(text, columns);
		this.enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);		
		
	}
	
	
	
	public void processEvent(AWTEvent e) {	
		if (e instanceof KeyEvent) {
		KeyEvent  ke = (KeyEvent ) e;
			// Modifiers must be exactly 0, so a digit typed with Shift or Ctrl held is rejected.
			if (ke.getModifiers() == 0) {
				if (ke.getKeyChar()>='0' && ke.getKeyChar()<='9') {
					super.processEvent(e);
					return;
				}				
				if (ke.getKeyChar()=='\b' || ke.getKeyChar()==(char)0x7f || ke.getKeyChar()=='\n') {
					super.processEvent(e);
					return;
				}				
			}
			// swallow any other key
			ke.setKeyCode(0);
			// The key event is blanked and not passed to the superclass, so key listeners never
			// see it.
			ke.setKeyChar((char)0);
			ke.setModifiers(0);
			return;
		} else
			super.processEvent(e);
	}


}
