/*
 * Lightweight container with two helps. While the pointer is over it, its big help shows in the
 * status bar; when the pointer rests on it, a small bubble with its help appears near the pointer,
 * if bubble help is enabled. Mouse events are watched in processEvent, before a subclass's own
 * processMouseEvent sees them, so subclasses may handle mouse events as they like.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class BubbleHelpObject extends Container {

	private static final int DELAY = 700;		// ms the pointer rests before the bubble shows

	private static boolean enabled = true;
	private static Bubble bubble;				// the one bubble window, made when first needed
	private static BubbleHelpObject over;		// the object under the pointer, or null
	private static int pointerX, pointerY;		// last pointer position on the screen
	private static javax.swing.Timer timer;

	String help, bigHelp;		// read by IMPSMultiEvent, which shows the help of the event under the pointer

	public BubbleHelpObject(String help) {
		this.help = help;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void setHelp(String s) {
		help = s;
	}

	public void setBigHelp(String s) {
		bigHelp = s;
		if (over == this) Editor.infobar.setInfo(bigHelp);
	}

	public static void hidehelp() {
		if (timer != null) timer.stop();
		if (bubble != null) bubble.setVisible(false);
	}

	public static void setBubbleHelpEnabled(boolean b) {
		enabled = b;
		if (!b) hidehelp();
	}

	protected void processEvent(AWTEvent e) {
		switch (e.getID()) {
		case MouseEvent.MOUSE_ENTERED:
			over = this;
			if (Editor.infobar != null) Editor.infobar.setInfo(bigHelp);
			// falls through: the bubble waits for the pointer to rest
		case MouseEvent.MOUSE_MOVED:
			pointerX = ((MouseEvent) e).getXOnScreen();
			pointerY = ((MouseEvent) e).getYOnScreen();
			if (bubble == null || !bubble.isVisible()) startTimer();
			break;
		case MouseEvent.MOUSE_EXITED:
			if (over == this) {
				over = null;
				if (Editor.infobar != null) Editor.infobar.setInfo("");
			}
			hidehelp();
			break;
		case MouseEvent.MOUSE_PRESSED:
			hidehelp();
			break;
		}
		super.processEvent(e);
	}

	private static void startTimer() {
		if (timer == null) {
			timer = new javax.swing.Timer(DELAY, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showBubble();
				}
			});
			timer.setRepeats(false);
		}
		timer.restart();
	}

	private static void showBubble() {
		if (!enabled || over == null || over.help == null || !over.isShowing() || Editor.editor == null)
			return;
		if (bubble == null) bubble = new Bubble();
		bubble.text = over.help;
		bubble.setSize(bubble.getPreferredSize());
		bubble.setLocation(pointerX, pointerY + 20);
		bubble.setVisible(true);
		bubble.repaint();
	}

	/**
	 * The bubble: a small yellow window owned by the editor frame, showing one line of text.
	 */
	private static class Bubble extends Window {
		String text = "";

		Bubble() {
			super(Editor.editor);
			setFont(new Font("Dialog", Font.PLAIN, 11));
			setBackground(new Color(255, 255, 204));
			setFocusableWindowState(false);
		}

		public Dimension getPreferredSize() {
			FontMetrics fm = getFontMetrics(getFont());
			return new Dimension(fm.stringWidth(text) + 8, fm.getHeight() + 4);
		}

		public void paint(Graphics g) {
			Dimension d = getSize();
			FontMetrics fm = g.getFontMetrics();
			g.setColor(Color.black);
			g.drawRect(0, 0, d.width - 1, d.height - 1);
			g.drawString(text, 4, 2 + fm.getAscent());
		}
	}
}
