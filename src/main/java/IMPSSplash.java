/*
 * Builds a borderless black start-up window, centres it on screen and shows it straight away. It
 * has three parts: a top row with a logo image and, when the details file can be read, that file's
 * text; a central image; and a bottom block of version and notice text. Every child component and
 * panel registers this window as its mouse listener, so a click anywhere goes through mouseClicked
 * into processMouseEvent. That hides the window, but only once setVisible has been called on it.
 * The first paint plays an optional start-up sound, and the constructor leaves the details file's
 * last numeric token in the static vnFR.
 */
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;


public class IMPSSplash extends Window implements MouseListener {

	private boolean respondtoclicks = false;
	private boolean firsttime = true;
	/**
	 * Start-up clip; it stays null when the sound file is absent or loading fails, and paint then
	 * skips playback.
	 */
	private java.applet.AudioClip ac;
	/**
	 * Static and shared across the program; it keeps its previous value (0 by default) when the
	 * details file can't be read or its last token isn't a base-10 long.
	 */
	public static long vnFR;	
	
	public IMPSSplash(java.awt.Frame owner) {
		super(owner);		
		try {
			// The sound is optional: a missing file leaves ac null, and an IOException such as a
			// malformed URL is ignored.
			File fin = new File(Editor.resourcepath+File.separator+"hyperceive.au");
			if (fin.exists()) ac = java.applet.Applet.newAudioClip(fin.toURI().toURL());
		} catch (java.io.IOException e) {}
								
		this.setBackground(Color.black);
		this.setLayout(new BorderLayout(0,0));
			Panel toppanel = new Panel();
			toppanel.setLayout(new BorderLayout(10,0));
				Component c;	
				toppanel.add("West",c=new ImageBox(Editor.resourcepath+File.separator+"itlogo.gif"));
				c.setBackground(Color.black);
				c.addMouseListener(this);
				try {				
					// The whole file is read into one buffer sized by available(); if opening or
					// reading fails, both the east label and vnFR are skipped and the splash shows
					// without them.
					FileInputStream f2in = new FileInputStream(Editor.editorpath+File.separator+"Lib"+File.separator+"REG.DETAILS");
					byte b[]= new byte[f2in.available()];
					f2in.read(b);
					String s = new String(b, Editor.charEnc);
					
					toppanel.add("East",c=new MultiLineLabel(s, 15, 10));
					c.addMouseListener(this);	
					c.setBackground(Color.black);
					c.setForeground(Color.white);		
					// the last token of the registration details is the registration number
					java.util.StringTokenizer stk = new java.util.StringTokenizer(s);
					while (stk.hasMoreElements()) s=stk.nextToken();					
					try {
						// For example, details ending in "… 12345" give vnFR = 12345, while a last
						// token such as "Ltd" fails to parse and leaves vnFR as it was.
						vnFR = Long.parseLong(s,10);
					} catch (NumberFormatException e) {}
														

				} catch (IOException e) {
				}					
				
								
		this.add("North", toppanel);	
		toppanel.addMouseListener(this);
			// c is reused here for the central image.
			c = new ImageBox(Editor.resourcepath+File.separator+"splashlogo.gif");
			c.setBackground(Color.black);
		this.add("Center", c);	
		c.addMouseListener(this);	
			Panel bottompanel = new Panel();
			bottompanel.setLayout(new BorderLayout(0,0));
				bottompanel.add("Center",c=new MultiLineLabel(Editor.version+"\n"+
				"(c) Acme Soundworks Ltd 1996-1998. All rights reserved. International patents pending."+
				"To obtain your retail version of Hyperceive, go to www.vendor.example\n"+
				"ACME and Hyperceive are trademarks of Acme Soundworks Ltd", 
				15, 10, 400));
				c.addMouseListener(this);
				c.setBackground(Color.black);
				c.setForeground(Color.white);	
		this.add("South", bottompanel);	
		bottompanel.addMouseListener(this);							
		// Lets clicks that land on the window's own inset area, outside any child, reach
		// processMouseEvent too.
		this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		// Packing must come before show, because show centres the window using getSize.
		this.pack();					
		this.show();			
	}
		
	/**
	 * Centres the window from the screen and window sizes, e.g. a 1024x768 screen and a 400x300
	 * window give location (312, 234); an unpacked window of size 0 would put its corner at screen
	 * centre.
	 */
	public void show() {		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Point p = new Point(0,0);
		
		p.x += d.width / 2;
		p.y += d.height / 2;
		d = this.getSize();
		p.x -= d.width/2;
		p.y -= d.height/2;
		this.setLocation(p);		
		super.show();
		super.toFront();
	}
	
	public void setVisible(boolean b) {
		// Arms click-to-hide; the hiding call setVisible(false) passes through here too, so the
		// flag never turns off again.
		respondtoclicks=true;
		super.setVisible(b);
		if (b) this.requestFocus();
	}

	/**
	 * Keeps children 4 pixels in from every edge, which leaves room for the rectangle paint draws
	 * at offset 2.
	 */
	public Insets getInsets() {return new Insets(4,4,4,4);}
		
	public void mouseClicked(MouseEvent e) {
		processMouseEvent(e);
	}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {	}
	
	public void processMouseEvent(MouseEvent e) {
		// Only completed clicks hide the window; presses, releases and enter/exit events are
		// ignored.
		if (e.getID()==java.awt.event.MouseEvent.MOUSE_CLICKED && respondtoclicks)
			this.setVisible(false);
	}
	
	public void paint(Graphics g) {
		// firsttime is cleared only when the clip actually plays, so if the sound option is off at
		// first paint, a later paint can still play it.
		if (firsttime && ac!=null && Options.playstartupsound) {
			firsttime=false;
			ac.play();
		}
		Dimension d = this.getSize();
		g.setColor(Color.black);
		g.drawRect(2,2,d.width-5,d.height-5);
	}
}
