/*
 * Modal dialog that edits a jump event's beat and target beat. The constructor fills two integer
 * fields with the values converted by the event's beat track to their short string form, then
 * shows the dialog at once. OK and Apply both call update, which parses the fields back through
 * the same beat track and runs a ModifyJumpEdit on the song only when either value differs. Apply
 * starts disabled and is enabled when any other action arrives, such as Enter in a field.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;

public class JumpProperties extends CentreDialog implements ActionListener {

	TabbedContainer jumpTab;
	IMPSJumpEvent jump;
	IntegerTextField jumpvalue,jumptarget;
	Button apply;
	
	public JumpProperties(Frame owner,IMPSJumpEvent jump) {
		super(owner,"Jump Properties",true);
		this.jump = jump;
		
		setResizable(false);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		jumpTab = new TabbedContainer(100,44);
		add("Center",jumpTab);
		
		Panel p1 = new Panel();
		p1.setLayout(new GridLayout(2,2));
		p1.add(new Label("Beat:"));
		jumpvalue = new IntegerTextField(jump.getBeatTrack().beatToShortString(jump.getBeat()));
		p1.add(jumpvalue);
		jumpvalue.addActionListener(this);
		p1.add(new Label("Target beat:"));
		jumptarget = new IntegerTextField(jump.getBeatTrack().beatToShortString(jump.getTargetBeat()),5);
		p1.add(jumptarget);
		jumptarget.addActionListener(this);
		
		jumpTab.add(p1,"Properties");
		
		Panel p2 = new Panel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT,8,8));
		Button ok,cancel;
		p2.add(ok = new Button("OK"));
		ok.addActionListener(this);
		p2.add(cancel = new Button("Cancel"));
		cancel.addActionListener(this);
		p2.add(apply = new Button("Apply"));
		apply.addActionListener(this);
		apply.setEnabled(false);
		// Focus and window events are enabled so the processFocusEvent and processWindowEvent
		// overrides below receive them.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.WINDOW_EVENT_MASK);
		add("South",p2);
		show();
	}
	
	public Insets getInsets() {
		return new Insets(30,8,0,8);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Cancel")) {
			dispose();
		} else if (e.getActionCommand().equals("OK")) {
			update();
			dispose();
		} else if (e.getActionCommand().equals("Apply")) {
			update();
			apply.setEnabled(false);
		} else apply.setEnabled(true);
	}

	public void update() {
		int beat,target;
		try { beat = jump.getBeatTrack().stringToBeat(jumpvalue.getText()); }
		catch (NumberFormatException nfe) {
			ResponseDialog rd = new ResponseDialog(jumpvalue.getText()+" is not a valid number.");
			rd.show();
			// A bad beat stops update before the target is parsed, leaving the jump unchanged; on
			// OK the dialog still closes afterwards.
			return;
		}
		try { target = jump.getBeatTrack().stringToBeat(jumptarget.getText()); }
		catch (NumberFormatException nfe) {
			ResponseDialog rd = new ResponseDialog(jumptarget.getText()+" is not a valid number.");
			rd.show();
			return;
		}
		// Unchanged values create no edit, so pressing OK without changes does nothing to the
		// song.
		if (jump.getBeat()!=beat || jump.getTargetBeat()!=target) {
			ModifyJumpEdit edit = new ModifyJumpEdit(jump.getTrack().getSong(),jump,beat,target);
			edit.run();
		}
	}

	public void processFocusEvent(FocusEvent e) {
		// Whenever the dialog gains focus it is passed on to the beat field.
		if (e.getID()==FocusEvent.FOCUS_GAINED) jumpvalue.requestFocus();
	}
	
	public void processWindowEvent(WindowEvent e) {
		// Closing the window discards any values not yet applied.
		if (e.getID()==WindowEvent.WINDOW_CLOSING) dispose();
	}

}
