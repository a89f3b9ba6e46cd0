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

/**
 * Modal dialog for editing a tempo event's beat length in ms. The tempo in bpm (60000/blen) is
 * shown beside it and follows what is typed. The change is made through setBLen, which makes the
 * undoable ModifyEdit.
 */
public class BLenProperties extends CentreDialog implements ActionListener {

	TabbedContainer tempoTab;
	IMPSBLenEvent tempo;
	IntegerTextField blenvalue;
	Label bpm;
	Button apply;
	
	public BLenProperties(Frame owner,IMPSBLenEvent tempo) {
		super(owner,"Tempo Properties",true);
		this.tempo = tempo;
		
		setResizable(false);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		tempoTab = new TabbedContainer(100,66);
		add("Center",tempoTab);
		
		Panel p1 = new Panel();
		p1.setLayout(new GridLayout(3,2));
		p1.add(new Label("Beat:"));
		IntegerTextField beat = new IntegerTextField(tempo.getBeatTrack().beatToShortString(tempo.getBeat()));
		beat.setEditable(false);
		p1.add(beat);
		p1.add(new Label("Beat Length (ms):"));
		blenvalue = new IntegerTextField(Integer.toString(tempo.getBLen()),5);
		p1.add(blenvalue);
		blenvalue.addActionListener(this);
		p1.add(new Label("Tempo:"));
		p1.add(bpm = new Label(""+(60000/tempo.getBLen())+" bpm"));
		
		tempoTab.add(p1,"Properties");
		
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
		} else {
			apply.setEnabled(true);
			// The tempo follows the typed length; it is left blank while that is no valid length.
			int length;
			try { length = Integer.parseInt(blenvalue.getText()); }
			catch (NumberFormatException nfe) { length = 0; }
			if (length > 0) bpm.setText(""+(60000/length)+" bpm");
			else bpm.setText("");
		}
	}

	/**
	 * A beat length of 0 is refused like text that is no number, since the tempo divides by it.
	 */
	public void update() {
		int length;
		try { length = Integer.parseInt(blenvalue.getText()); }
		catch (NumberFormatException nfe) { length = 0; }
		if (length == 0) {
			ResponseDialog rd = new ResponseDialog(blenvalue.getText()+" is not a valid number.");
			rd.show();
			return;
		}
		if (length != tempo.getBLen()) tempo.setBLen(length);
	}

	public void processFocusEvent(FocusEvent e) {
		if (e.getID()==FocusEvent.FOCUS_GAINED) blenvalue.requestFocus();
	}
	
	public void processWindowEvent(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_CLOSING) dispose();
	}

}
