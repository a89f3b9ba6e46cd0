/*
 * Modal dialog that asks for a number of beats in a digits-only field prefilled with 1. OK parses
 * the text into the public result and closes the dialog; Cancel or closing the window just
 * disposes it and leaves result unchanged. The constructor shows the modal dialog at its end, so
 * callers read result once construction returns.
 */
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

public class InsertBeatsBox extends CentreDialog implements ActionListener {

	IntegerTextField value;
	/**
	 * Stays 0 unless OK succeeds, so a caller can't tell Cancel from an entered 0.
	 */
	public int result;
	
	public InsertBeatsBox(Frame owner) {
		super(owner, "Insert beats", true);
		this.setResizable(false);
		this.setBackground(Color.lightGray);
		this.setLayout(new BorderLayout());
			Panel p2 = new Panel();
			p2.setLayout(new GridLayout(1,2));
				p2.add(new Label("Beats:"));
				p2.add(value = new IntegerTextField("1"));	
				value.addActionListener(this);
		this.add("Center",p2);
			p2 = new Panel();
			p2.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));
				Button b = new Button("OK");
				p2.add(b);
				b.addActionListener(this);
				b = new Button("Cancel");
				p2.add(b);
				b.addActionListener(this);
				
		this.add("South", p2);		
		this.enableEvents(FocusEvent.FOCUS_EVENT_MASK|WindowEvent.WINDOW_EVENT_MASK);
		this.show();
	}

	public Insets getInsets() {
		return new Insets(30,8,0,8);
	}

	public void actionPerformed(ActionEvent e) {
		int n;

		// Action events are matched by their command string, so only the OK and Cancel labels
		// trigger anything.
		if (e.getActionCommand().equals("Cancel")) {
			this.setVisible(false);
			this.dispose();
			return;} 
		else if (e.getActionCommand().equals("OK")) {
			try {
				// A digits-only field can still fail here, e.g. an empty field or "99999999999",
				// which overflows int; the message is shown and the dialog stays open.
				n = Integer.parseInt(value.getText());					
			} catch (NumberFormatException e2) {
				new ResponseDialog(value.getText() + " is not a valid number.").show();
				return;
			}
			result = n;
			this.setVisible(false);
			this.dispose();
			return;
		}
	
	}

	public void processFocusEvent(FocusEvent e) {
		// Focus that reaches the dialog is passed on to the number field.
		if (e.getID()==FocusEvent.FOCUS_GAINED)
			value.requestFocus();
	}

	public void processWindowEvent(WindowEvent e) {
		// Closing the window disposes the dialog without setting result.
		if (e.getID()==WindowEvent.WINDOW_CLOSING) this.dispose();		
	}

}
