/*
 * Shows a modal message dialog with an optional icon and a grid of buttons, and reports the index
 * of the chosen button through getResult once show returns. Every constructor ends in init, which
 * builds the message, icon and buttons and records the cancel and OK indexes. A click, Enter,
 * Escape or closing the window sets result, hides the dialog and disposes it. Arrow keys and Tab
 * move focus around the buttons. lastFocus lets focus given to the dialog pass back to the button
 * that last held it.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

public class ResponseDialog extends CentreDialog implements
ActionListener, KeyListener, FocusListener {

    protected Vector buttons;		// the buttons on this dialog
    protected MultiLineLabel message;	// the message in this dialog
    /**
     * The chosen button index, or the cancel index for Escape and window closing; it stays 0 if
     * nothing sets it.
     */
    protected int result;		// the result that's returned
    protected int cancel;		// the index of Cancel button
    protected int okay;			// the index of OK button
    /**
     * An index into buttons; it starts at 0, so the first button gets focus the first time the
     * dialog gains it.
     */
    protected int lastFocus;		// the button that has focus




    public ResponseDialog(String newmessage) {
	// The editor frame is the parent and the program name is the title; the single Cancel button
	// ends up as both the cancel and the OK index.
	super(Editor.editor, Editor.program, true);
	Vector buttons = new Vector(1);
	buttons.addElement("Cancel");
	init(newmessage, buttons, 0, 0, Editor.resourcepath +
		File.separator + "exclam.gif");
    }



    public ResponseDialog(String newmessage, String newicon) {
	super(Editor.editor, Editor.program, true);
	Vector buttons = new Vector(1);
	buttons.addElement("Cancel");
	init(newmessage, buttons, 0, 0, newicon);
    }




    // Construct a ResponseDialog so the message is shown and each
    // string in the buttons vector is represented by a button.
    // The result is the index of the button that was chosen.

    public ResponseDialog(String newmessage, Vector newbuttons, int newcancel) {
	// Passes 0 as the OK index, so Enter works whenever at least one button exists.
	this(Editor.editor, Editor.program, newmessage, newbuttons,
		newcancel, 0);
    }



    public ResponseDialog(Frame parent, String title, String newmessage,
			Vector newbuttons, int newcancel) {
	this(parent, title, newmessage, newbuttons, newcancel, 0);
    }




    public ResponseDialog(Frame parent, String title, String newmessage,
		Vector newbuttons, int newcancel, int newok) {
	this(parent, title, newmessage, newbuttons, newcancel, newok,
		Editor.resourcepath + File.separator + "exclam.gif");
    }




    public ResponseDialog(Frame parent, String title, String newmessage,
		Vector newbuttons, int newcancel, int newok, String newicon) {
	// The dialog is an application modal dialog
	super(parent, title, true);
	init(newmessage, newbuttons, newcancel, newok, newicon);
    }



    public void init(String newmessage, Vector newbuttons, int newcancel,
					int newok, String newicon) {
	setResizable(false);
	setLayout(new BorderLayout(15, 15));

	// A null message is replaced, so the label always gets text.
	if (newmessage == null) newmessage = "Internal error (no message).";
	message = new MultiLineLabel(newmessage, 20, 20, 350);
	add("Center", message);
	if (newicon != null) add("West", new ImageBox(newicon));

	// Place the buttons along the bottom of the dialog
	Container buttonholder = new Panel();
	if (newbuttons != null && newbuttons.size() > 0) {
	    // n columns, m rows of buttons
	    int n = newbuttons.size() % 4;
	    int m = newbuttons.size() / 4;
	    if (n > 0) m++;
	    // m is the button count divided by 4, rounded up, so it is never zero. GridLayout then
	    // works out the columns itself from m: 6 buttons give m = 2, laid out as 2 rows of 3.
	    buttonholder.setLayout(new GridLayout(m, n, 5, 5));
	    buttons = new Vector(newbuttons.size(), newbuttons.size());
	    for (int i=0; i < newbuttons.size(); i++) {
		Button b = new Button( (String) newbuttons.elementAt(i));
		b.addActionListener(this);
		b.addKeyListener(this);
		b.addFocusListener(this);
		buttons.addElement(b);
		buttonholder.add(b);
	    }
	    // An index outside the button range becomes -1, which turns off Escape or Enter in
	    // keyReleased.
	    if (newcancel < newbuttons.size() && newcancel >= 0)
		cancel = newcancel; else cancel = -1;
	    if (newok < newbuttons.size() && newok >= 0) 
		okay = newok; else okay = -1;
	}
	else {
	    // Just one button: the cancel button
	    buttonholder.setLayout(new GridLayout(1, 1, 5, 5));
	    buttons = new Vector(1);
	    Button b = new Button("Cancel");
	    b.addActionListener(this);
	    b.addKeyListener(this);
	    b.addFocusListener(this);
	    buttons.addElement(b);
	    buttonholder.add(b);
	    // With no buttons supplied, the lone Cancel button answers both Escape and Enter.
	    cancel = 0;
	    okay = 0;
	}

	// The buttons should be on the right side of the South
	// border.
	Container south = new Panel();
	south.setLayout(new BorderLayout(15, 5));
	south.add("East", buttonholder);

	// Add the buttons to the dialog
	add("South", south);

	// Capture focus and window events
	enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.WINDOW_EVENT_MASK);
    }




    public Insets getInsets() {
	Insets i = super.getInsets();
	// Adds an 8-pixel margin on every side to whatever border the frame reports.
	i.left += 8;
	i.bottom += 8;
	i.right += 8;
	i.top += 8;
	return i;
    }




    public void actionPerformed(ActionEvent e) {
	// Only this dialog's buttons are registered, so the index found next is the clicked button's
	// position in buttons.
	if (!(e.getSource() instanceof Button)) return;
	setVisible(false);
	result = buttons.indexOf(e.getSource());
	dispose();
    }




    public void focusGained(FocusEvent e) {
	// Remember which button last had focus
	lastFocus = buttons.indexOf(e.getSource());
    } 

    public void focusLost(FocusEvent e) {}



    public void keyTyped(KeyEvent e) {}

    public void keyPressed(KeyEvent e) {}


    public void keyReleased(KeyEvent e) {
	// Return key chooses the focused button
	if (e.getKeyCode() == KeyEvent.VK_ENTER && okay >= 0) {
	    // Enter picks the button that has keyboard focus, not the OK button itself; okay only has
	    // to be a valid index.
	    setVisible(false);
	    result = buttons.indexOf(e.getSource());
	    dispose();
	}

	// Escape key does the cancel button
	else if (e.getKeyCode() == KeyEvent.VK_ESCAPE && cancel >= 0) {
	    setVisible(false);
	    // Escape reports the cancel index whichever button has focus.
	    result = cancel;
	    dispose();
	}

	// Left arrow and Up arrow transfer keyboard
	// focus to the previous button
	else if (e.getKeyCode() == KeyEvent.VK_LEFT ||
		e.getKeyCode() == KeyEvent.VK_UP ||
		(e.getKeyCode() == KeyEvent.VK_TAB && e.isShiftDown())) {

	    // Moving back from the first button wraps round to the last; Shift+Tab takes this branch
	    // too.
	    int newindex = buttons.indexOf(e.getSource()) - 1;
	    if (newindex < 0) newindex = buttons.size() - 1;
	    ((Button) buttons.elementAt(newindex)).requestFocus();
	}

	// Right arrow and down arrow transfer keyboard
	// focus to the next button
	else if (e.getKeyCode() == KeyEvent.VK_RIGHT ||
		e.getKeyCode() == KeyEvent.VK_DOWN ||
		(e.getKeyCode() == KeyEvent.VK_TAB && !e.isShiftDown())) {

	    int newindex = buttons.indexOf(e.getSource()) + 1;
	    // Moving on from the last button wraps round to the first.
	    if (newindex >= buttons.size()) newindex = 0;
	    ((Button) buttons.elementAt(newindex)).requestFocus();
	}
    }




    /**
     * A gain of focus is turned into a focus request on a button and is not passed to the
     * superclass; every other focus event is.
     */
    public void processFocusEvent(FocusEvent e) {
	// When the dialog gains focus, pass it on to the
	// button that previously had focus.
	if (e.getID() == FocusEvent.FOCUS_GAINED)
	    ((Button) buttons.elementAt(lastFocus)).requestFocus();
	else {
	    super.processFocusEvent(e);
	}
    }




    /**
     * Only closing is handled, and no window event reaches the superclass.
     */
    public void processWindowEvent(WindowEvent e) {
	// Hide the window on window closing events
	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    setVisible(false);
	    dispose();
	    // Closing the window counts as Cancel; with no valid cancel index the result is -1.
	    result = cancel;
	}
    }




    public void show() {
	// Beeps first; the dialog is modal, so super.show blocks until a handler hides it, and by then
	// getResult holds the choice.
	getToolkit().beep();
	super.show();		// the call to super's show is a hang point
    }



    public int getResult() {
	return result;
    }
}
