/*
 * Non-modal window owned by the main editor that shows loading progress and lets the user scale a
 * simulated network speed. The slider runs from 1 to 100, and getNetSpeed turns its value into a
 * fraction from 0.01 to 1.0. Every slider change recomputes the throughput label from
 * Options.modemspeed. Callers update the display through setProgress and setLabel.
 */
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;

public class ModemSimulator extends CentreDialog implements ChangeListener {

	protected Label label, mspeed, nthroughput;
	protected ProgressIndicator indicator;
	protected JSlider netspeed;	
	
	public ModemSimulator() {
		super(Editor.editor,"Modem simulator",false);
		setResizable(false);
		setLayout(new GridLayout(2,1));
		Panel p1 = new Panel();
		p1.setLayout(new BorderLayout(0,2));
		Panel p2 = new Panel();
		p2.setLayout(new GridLayout(2,1));
		label = new Label("Loading ...");
		p2.add(label);
		p2.add(new Label("Network speed"));
		p1.add("West",p2);
		Panel p3 = new Panel();
		p3.setLayout(new GridLayout(2,1));
		Panel p4 = new Panel();
		indicator = new ProgressIndicator(150);
		p4.add(indicator);
		p3.add(p4);
		p3.add(netspeed = new JSlider(SwingConstants.HORIZONTAL,1,100,50));
		netspeed.addChangeListener(this);
		p1.add("Center",p3);
		add(p1);		
		Panel p5 = new Panel();
		p5.setLayout(new GridLayout(2,1));
		p5.add(mspeed = new Label("Modem speed = "+Options.modemSpeed()));
		// Throughput is the modem speed divided by 8, times the slider fraction; 0.5 matches the
		// slider's starting value of 50. For 28.8 that gives 28.8/8*0.5 = 1.8.
		p5.add(nthroughput = new Label("Net throughput = "+(Options.modemspeed/8.0*0.5)+" Kbyte/s"));
		add(p5);		
		pack();
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// Key presses in this window are forwarded to the editor.
		addKeyListener(Editor.editor);
	}

	public void stateChanged(ChangeEvent e) {
		nthroughput.setText("Net throughput = "+(Options.modemspeed/8.0*netspeed.getValue()/100.0)+" Kbyte/s");
	}

	public double getNetSpeed() {
		return netspeed.getValue()/100.0;
	}
	
	public void setProgress(double p) {
		indicator.setProgress(p);
	}
	
	public void setLabel(String text) {
		label.setText(text);
	}
	
	public Insets getInsets() {
		Insets i = super.getInsets();
		// Pads the inherited insets by 4 on every side.
		i.left+=4; i.bottom+=4; i.right+=4; i.top+=4;
		return i;
	}

	public void processWindowEvent(WindowEvent e) {		
		if (e.getID()==WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}
	
}
