/*
 * Modal dialog that edits a play event's beat length and its once-only flag, with the beat shown
 * read-only. OK and Apply call update, which parses the length with Integer.parseInt. It puts a
 * ModifyEdit for each value that differs into one AtomicMultiEdit and runs that only if it holds
 * any, so one apply makes at most two property changes. Apply starts disabled and is enabled by
 * any checkbox change or other action.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

public class PlayProperties extends CentreDialog implements ActionListener,ItemListener {

	private TabbedContainer playTab;
	private IMPSPlayEvent play;
	private IntegerTextField playlength;
	private Checkbox once;
	private Button apply;
	
	public PlayProperties(Frame owner,IMPSPlayEvent play) {
		super(owner,"Play Properties",true);
		this.play = play;
		
		setResizable(false);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		playTab = new TabbedContainer(100,80);
		add("Center",playTab);
		
		Panel p1 = new Panel();
		p1.setLayout(new GridLayout(2,1));
		
		Panel p2 = new Panel();
		p2.setLayout(new GridLayout(0,2));
		p2.add(new Label("Beat:"));
		playlength = new IntegerTextField(play.getBeatTrack().beatToShortString(play.getBeat())); 
		p2.add(playlength);
		// This first field only displays the beat. The reference is reassigned to the length field
		// below, which is the field update reads and focus goes to.
		playlength.setEditable(false);
		p2.add(new Label("Beat Length:"));
		playlength = new IntegerTextField(Integer.toString(play.length),5); 
		p2.add(playlength);
		playlength.addActionListener(this);
		
		Panel p7 = new Panel();
		p7.setLayout(new FlowLayout(FlowLayout.LEFT));
		// Type 1 means play once, so the box starts checked only for that value.
		p7.add(once = new Checkbox("Play Once Only",play.type==1));
		once.addItemListener(this);
		
		p1.add(p2);
		p1.add(p7);
		playTab.add(p1,"Properties");
		Panel p8 = new Panel();
		p8.setLayout(new FlowLayout(FlowLayout.RIGHT,8,8));
		Button ok,cancel;
		p8.add(ok = new Button("OK"));
		ok.addActionListener(this);
		p8.add(cancel = new Button("Cancel"));
		cancel.addActionListener(this);
		p8.add(apply = new Button("Apply"));
		apply.addActionListener(this);
		apply.setEnabled(false);
		enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.WINDOW_EVENT_MASK);
		add("South",p8);
		show();
	}
	
	public Insets getInsets() {
		return new Insets(30,8,0,8);
	}
		
	public void itemStateChanged(ItemEvent e) {
		apply.setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Cancel")) {
			dispose();
		} else if (e.getActionCommand().equals("OK")) {
			update(); dispose();
		} else if (e.getActionCommand().equals("Apply")) {
			update(); apply.setEnabled(false);
		} else apply.setEnabled(true);
	}
	
	public void update() {
		int length,type;
		try { length = Integer.parseInt(playlength.getText()); }
		catch (NumberFormatException nfe) {
			ResponseDialog rd = new ResponseDialog(playlength.getText()+" is not a valid number.");
			rd.show();
			// On a bad length nothing is changed; OK still closes the dialog afterwards.
			return;
		}
		AtomicMultiEdit edit = new AtomicMultiEdit(play.track.getSong());
		if (length != play.length) {
			ModifyEdit length_edit = new ModifyEdit(play.track.getSong(),play,ModifyEdit.PLAYLength,length,play.length);
			edit.edits.addElement(length_edit);
		}
		// A checked box maps to type 1 and an unchecked box to 0, so any other stored type counts
		// as different and is overwritten.
		type = once.getState()?1:0;
		if (type != play.type) {
			ModifyEdit type_edit = new ModifyEdit(play.track.getSong(),play,ModifyEdit.PLAYType,type,play.type);
			edit.edits.addElement(type_edit);
		}
		// An empty group is never run, so a dialog with no changes adds no edit.
		if (edit.edits.size()>0) edit.run();
	}
	
	public void processFocusEvent(FocusEvent e) {
		if (e.getID()==FocusEvent.FOCUS_GAINED) playlength.requestFocus();
	}
	
	public void processWindowEvent(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_CLOSING) dispose();
	}

}
