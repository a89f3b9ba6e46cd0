/*
 * Modal dialog that picks the modem speed stored in Options.modemspeed. Five preset checkboxes and
 * a User checkbox share one group. Choosing a preset sets result at once, while User defers to the
 * text field, which is parsed only when OK is pressed or Enter is hit in the field. A successful
 * OK writes result to Options and closes the dialog. Cancel closes without touching Options, and a
 * parse error shows a message, zeroes result and keeps the dialog open.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

public class ModemSpeed extends CentreDialog implements ActionListener,ItemListener {

	private ActiveTextField value;
	/**
	 * sel tracks the chosen checkbox; it decides whether OK parses the text field and where focus
	 * goes.
	 */
	private Checkbox speed_14k4,speed_28k8,speed_33k6,speed_56k,speed_64k,speed_value,sel;
	/**
	 * result holds the pending speed and starts from the current option.
	 */
	private double result;
	
	public ModemSpeed(Frame owner) {
		super(owner,"Modem speed",true);
		setResizable(false);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		Panel p2 = new Panel();
		p2.setLayout(new GridLayout(3,2));
		CheckboxGroup group = new CheckboxGroup();
		this.result = Options.modemspeed;
		double selected = result;
		p2.add(speed_14k4 = new Checkbox("14k4",group,selected==14.4));
		if (selected == 14.4) sel = speed_14k4;
		speed_14k4.addItemListener(this);
		p2.add(speed_28k8 = new Checkbox("28k8",group,selected==28.8));
		if (selected == 28.8) sel = speed_28k8;
		speed_28k8.addItemListener(this);
		p2.add(speed_33k6 = new Checkbox("33k6",group,selected==33.6));
		if (selected == 33.6) sel = speed_33k6;
		speed_33k6.addItemListener(this);
		p2.add(speed_56k = new Checkbox("56k",group,selected==56));
		if (selected == 56) sel = speed_56k;
		speed_56k.addItemListener(this);
		p2.add(speed_64k = new Checkbox("64k",group,selected==64));
		if (selected == 64) sel = speed_64k;
		speed_64k.addItemListener(this);
		Panel p3 = new Panel();
		p3.setLayout(new GridLayout(1,2));
		// A preset match was already recorded in sel above. Zeroing selected leaves User unchecked
		// and puts the default text 128k in the field, while any other positive speed, such as
		// 100, checks User and shows the current value.
		if (selected == 14.4 || selected==28.8 || selected == 33.6 || selected==56 || selected==64) selected = 0.0;
		p3.add(speed_value = new Checkbox("User",group,selected>0));
		speed_value.addItemListener(this);
		if (selected == 0.0) {
			value = new ActiveTextField("128k");
		} else {
			sel = speed_value;
			value = new ActiveTextField(Options.modemSpeed());
		}
		p3.add(value);
		value.addActionListener(this);
		p2.add(p3);
		add("Center",p2);
		Panel p4 = new Panel();
		p4.setLayout(new FlowLayout(FlowLayout.RIGHT,8,8));
		Button ok,cancel;
		p4.add(ok = new Button("OK"));
		ok.addActionListener(this);
		p4.add(cancel = new Button("Cancel"));
		cancel.addActionListener(this);
		add("South",p4);
		enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.WINDOW_EVENT_MASK);
		show();
	}
	
	public Insets getInsets() {
		return new Insets(30,8,0,8);
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Cancel")) {
			result = 0.0;
			setVisible(false);
			dispose();
		} else if (e.getActionCommand().equals("OK") || e.getSource().equals(value) && e.getActionCommand().length() > 0) {
			// Enter in the field parses it even while a preset is chosen, so the typed value
			// replaces that preset.
			if (sel == speed_value || e.getSource().equals(value)) {
				double val = 0.0;
				try {
					// accepts forms like "28k8", "33.6k", "1m5" or "1.5m" (m = 1024k)
					String str = value.getText();
					// The lower-case k or m is looked for first; the upper-case index is used only
					// when the lower-case letter is absent.
					int k_ndx = str.indexOf('k'), K_ndx = str.indexOf('K');
					if (k_ndx==-1) k_ndx=K_ndx;
					int m_ndx = str.indexOf('m'), M_ndx = str.indexOf('M');
					if (m_ndx==-1) m_ndx=M_ndx;
					// A dot before the unit letter makes the text before the letter be read as one
					// decimal, so 33.6k gives 33.6.
					int d_ndx = str.indexOf('.');
					int i,d;
					if (k_ndx>-1) {
						// The digits after k act as the fraction. For example, "28k8" becomes
						// "28.8", "1k05" becomes "1.05" and "33k" becomes "33.0".
						if (d_ndx==-1 || d_ndx>k_ndx) {
							i = Integer.parseInt(str.substring(0,k_ndx));
							d=0;
							if (k_ndx+1<str.length()) d = Integer.parseInt(str.substring(k_ndx+1));
							val = Double.valueOf(i+"."+str.substring(k_ndx+1)).doubleValue();
						} else val = Double.valueOf(str.substring(0,k_ndx)).doubleValue();
					} else if (m_ndx>-1) {
						// Same split as for k, scaled by 1024: "2m" gives 1024*2.0 = 2048 and
						// "1.5m" gives 1024*1.5 = 1536.
						if (d_ndx==-1 || d_ndx>m_ndx) {
							i = Integer.parseInt(str.substring(0,m_ndx));
							d=0;
							if (m_ndx+1<str.length()) d = Integer.parseInt(str.substring(m_ndx+1));
							val = 1024*Double.valueOf(i+"."+str.substring(m_ndx+1)).doubleValue();
						} else val = 1024*Double.valueOf(str.substring(0,m_ndx)).doubleValue();
					} else val = Double.valueOf(str).doubleValue();
				} catch (NumberFormatException nfe) {
					ResponseDialog rd = new ResponseDialog(value.getText()+" is not a valid modem speed.");
					rd.show();
					// Options keeps its old value and the dialog stays open for correction.
					result = 0.0;
					return;
				}
				result = val;
			}
			Options.modemspeed = result;
			setVisible(false);
			dispose();
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getID()==ItemEvent.ITEM_STATE_CHANGED && e.getSource() instanceof Checkbox) {
			sel = (Checkbox)e.getSource();
			// Choosing User sets sel but leaves result as it is, because that value comes from the
			// text field on OK.
			if (sel == speed_14k4) result = 14.4; else
			if (sel == speed_28k8) result = 28.8; else
			if (sel == speed_33k6) result = 33.6; else
			if (sel == speed_56k) result = 56.0; else
			if (sel == speed_64k) result = 64.0;
		}
	}

	public void processFocusEvent(FocusEvent e) {
		if (e.getID()==FocusEvent.FOCUS_GAINED) {
			if (sel == speed_value) value.requestFocus(); else sel.requestFocus();
		}
	}

	public void processWindowEvent(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_CLOSING) dispose();
	}

}
