/*
 * Drives the editor's dialogs and toolbar with synthetic AWT events. The helpers post mouse, key
 * and item events to the components, open modal dialogs from a side thread and then wait for the
 * window. The tests check what the ResponseDialog, Options, ModemSpeed and SongInfo windows and
 * the toolbar tools change. The editor is set up once for the class, and its static state (Options
 * fields, tools) carries from test to test, so several tests put back what they change in finally
 * blocks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs and the toolbar, driven through the editor's own windows: dialogs by their buttons
 * and fields, tools by mouse events dispatched on them.
 */
public class DialogsToolbarTest {

	/**
	 * Runs once, before any test of the class; every test then works on Editor's static menus and
	 * tools.
	 */
	@BeforeClass
	public static void start() {
		TestUtil.editor();
	}

	/** Sends a click of the given button mask to c, with the pointer entering and leaving it. */
	static void click(final Component c, final int button) {
		// Posted and not waited for, so a click that opens a modal dialog cannot block the test
		// thread; callers flush or wait for a window afterwards.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The five events come in the order a real click produces, with the pointer
				// entering first and leaving last, so code that reacts to hovering sees both.
				int[] ids = { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
						MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_EXITED };
				// Each event carries the button mask as its modifiers, the point (3, 3) and a
				// click count of 1.
				for (int i = 0; i < ids.length; i++)
					c.dispatchEvent(new MouseEvent(c, ids[i], System.currentTimeMillis(), button, 3, 3, 1, false));
			}
		});
	}

	/** Types one character into a text field as a key press reaches it. */
	static void type(final TextField f, final char ch) {
		TestUtil.onEDT(new Runnable() {
			public void run() {
				// The caret goes to the end first, so the typed character is appended to the
				// current text.
				f.setCaretPosition(f.getText().length());
				// AWT requires VK_UNDEFINED as the key code of a KEY_TYPED event; the character
				// itself travels in the last argument.
				f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
			}
		});
	}

	/** Ticks or clears a checkbox as a click on it does. */
	static void tick(final Checkbox c, final boolean b) {
		TestUtil.onEDT(new Runnable() {
			public void run() {
				// setState alone fires no item event in AWT, so the event is dispatched by hand
				// for the window's listeners to react as they would to a click.
				c.setState(b);
				c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, b ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
			}
		});
	}

	/**
	 * Searches depth first in component order and returns the first checkbox whose label starts
	 * with the given text, or null when none does; a label with more words after the given ones
	 * still matches.
	 */
	static Checkbox checkbox(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Checkbox && ((Checkbox) k).getLabel().startsWith(label)) return (Checkbox) k;
			if (k instanceof Container) {
				Checkbox b = checkbox((Container) k, label);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Chooses a menu entry that opens a modal dialog, and waits for the dialog. */
	static <T extends Window> T open(final MenuItem m, Class<T> c) {
		// The menu entry is chosen on a new thread because the dialog it shows is modal and blocks
		// that thread until it closes; nothing joins this thread.
		new Thread() {
			public void run() {
				TestUtil.menu(m);
			}
		}.start();
		// Returns once a window of class c is found, so the caller can work on the still open
		// dialog.
		return TestUtil.waitFor(c);
	}

	/** Waits until the events queued so far have been handled. */
	static void flush() {
		TestUtil.onEDT(new Runnable() {
			public void run() {
			}
		});
	}

	/** Waits up to 5 s for a button to be enabled, as the text events of typing arrive later. */
	static void waitEnabled(Button b) {
		// Polls every 20 ms and returns silently after 5 s, leaving the failure to the caller's
		// following assertion.
		for (long end = System.currentTimeMillis() + 5000; !b.isEnabled() && System.currentTimeMillis() < end;)
			TestUtil.sleep(20);
	}

	/** Sends the pointer into or out of a tool. */
	static void pointer(final Component c, final int id) {
		TestUtil.onEDT(new Runnable() {
			public void run() {
				// Modifiers 0 and click count 0: only entering or leaving, no button.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 3, 3, 0, false));
			}
		});
	}

	/** True when a plain window, such as a help bubble, is showing. */
	static boolean bubbleShowing() {
		// Any showing window that is neither a Frame nor a Dialog counts, so another plain window
		// would also make this true.
		for (Window w : Window.getWindows())
			if (w.isShowing() && !(w instanceof Frame) && !(w instanceof Dialog)) return true;
		return false;
	}

	static ModemSpeed openModemSpeed() {
		// A right click, by the button 3 mask, on the modem tool; the dialog is then waited for,
		// since the click itself is only posted.
		click(Editor.tb_play_test, InputEvent.BUTTON3_MASK);
		return TestUtil.waitFor(ModemSpeed.class);
	}

	/** Shows rd from another thread, as a modal dialog blocks its caller, and returns the thread. */
	static Thread showLater(final ResponseDialog rd) {
		// show() blocks until the modal dialog closes, so the returned thread ends only once a
		// button has answered it.
		Thread t = new Thread() {
			public void run() {
				rd.show();
			}
		};
		t.start();
		TestUtil.waitFor(ResponseDialog.class);
		return t;
	}

	@Test
	public void responseDialogWrapsItsMessageAndReturnsTheKeyedButton() throws Exception {
		// The text is long enough to wrap at a width of 350, which gives at least three lines.
		String msg = "A message long enough to need several lines in the dialog, which wraps what it shows at "
				+ "a fixed width so that the dialog stays narrow.";
		Vector v = new Vector();
		v.addElement("Yes");
		v.addElement("No");
		v.addElement("Cancel");
		// The result is an index into v, Yes 0, No 1, Cancel 2.
		ResponseDialog rd = new ResponseDialog(msg, v, 2);
		Thread t = showLater(rd);
		int lineHeight = rd.message.getFontMetrics(rd.message.getFont()).getHeight();
		assertEquals(msg, rd.message.text);
		// Width 350 plus 20 on each side, 390 at most; height at least three lines plus the same 2
		// × 20.
		assertTrue(rd.message.getPreferredSize().width <= 350 + 2 * 20);
		assertTrue(rd.message.getPreferredSize().height >= 3 * lineHeight + 2 * 20);
		final Button no = TestUtil.button(rd, "No");
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Enter released on a button picks that button: No, result 1.
				no.dispatchEvent(new KeyEvent(no, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		// Waits up to 5 s for show() to return, that is for the dialog to close.
		t.join(5000);
		assertEquals(1, rd.getResult());

		rd = new ResponseDialog(msg, v, 2);
		t = showLater(rd);
		final Button yes = TestUtil.button(rd, "Yes");
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Escape on Yes still yields 2, Cancel's index, so Escape does not pick the button
				// it reaches.
				yes.dispatchEvent(new KeyEvent(yes, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, (char) 27));
			}
		});
		t.join(5000);
		assertEquals(2, rd.getResult());
	}

	@Test
	public void preferencesApplyCopiesTypedValuesAndCancelDropsTicks() {
		// Kept so the finally block can put back the editor path that typing changes.
		String editor = Options.editor;
		try {
			Options o = open(TestUtil.item(Editor.file, "Preferences ..."), Options.class);
			Button apply = TestUtil.button(o, "Apply");
			// Apply starts disabled and is enabled only by a change.
			assertFalse(apply.isEnabled());
			// The 'x' is appended to the text the field shows, the current editor path, so Apply
			// stores that path followed by x.
			type(TestUtil.find(o, ActiveTextField.class), 'x');
			waitEnabled(apply);
			assertTrue(apply.isEnabled());
			TestUtil.press(apply);
			flush();
			assertEquals(editor + "x", Options.editor);
			// Applying disables Apply again until the next change.
			assertFalse(apply.isEnabled());

			// Clearing the tick counts as a change; Cancel then closes without copying it, so
			// bubblehelp stays true.
			tick(checkbox(o, "Bubblehelp"), false);
			assertTrue(apply.isEnabled());
			TestUtil.press(TestUtil.button(o, "Cancel"));
			flush();
			assertFalse(o.isShowing());
			assertTrue(Options.bubblehelp);
		} finally {
			Options.editor = editor;
		}
	}

	@Test
	public void preferencesOkSwitchesBubbleHelpAtOnce() {
		try {
			Options o = open(TestUtil.item(Editor.file, "Preferences ..."), Options.class);
			// With the tick cleared and OK pressed, the option goes off at once, and the pointer
			// resting on a tool for 1.5 s shows no bubble.
			tick(checkbox(o, "Bubblehelp"), false);
			TestUtil.press(TestUtil.button(o, "OK"));
			flush();
			assertFalse(Options.bubblehelp);
			pointer(Editor.tb_new, MouseEvent.MOUSE_ENTERED);
			TestUtil.sleep(1500);
			assertFalse(bubbleShowing());
		} finally {
			// Puts back both the static option and the bubble help switch, and moves the pointer
			// out of the tool.
			pointer(Editor.tb_new, MouseEvent.MOUSE_EXITED);
			Options.bubblehelp = true;
			BubbleHelpObject.setBubbleHelpEnabled(true);
		}
	}

	@Test
	public void rightClickOnModemToolOpensModemSpeedWithoutToggling() {
		// Kept to prove that the right click leaves the tool's state as it was.
		boolean state = Editor.tb_play_test.getState();
		ModemSpeed ms = openModemSpeed();
		assertEquals(state, Editor.tb_play_test.getState());
		// Closes the dialog so that it cannot block later tests.
		TestUtil.press(TestUtil.button(ms, "Cancel"));
	}

	@Test
	public void modemSpeedParsesTypedSpeeds() {
		double speed = Options.modemspeed;
		// Pairs of typed and stored speeds: "33k6" gives 33.6 and "1m5" gives 1536, which is 1.5 ×
		// 1024.
		String[] typed = { "33k6", "1m5" };
		double[] parsed = { 33.6, 1536 };
		try {
			for (int i = 0; i < typed.length; i++) {
				ModemSpeed ms = openModemSpeed();
				// With User ticked, OK reads the typed speed from the field.
				tick(checkbox(ms, "User"), true);
				TestUtil.find(ms, ActiveTextField.class).setText(typed[i]);
				TestUtil.press(TestUtil.button(ms, "OK"));
				flush();
				assertEquals(parsed[i], Options.modemspeed, 1e-9);
			}
		} finally {
			Options.modemspeed = speed;
		}
	}

	@Test
	public void modemSpeedRefusesBadSpeed() throws Exception {
		double speed = Options.modemspeed;
		ModemSpeed ms = openModemSpeed();
		tick(checkbox(ms, "User"), true);
		TestUtil.find(ms, ActiveTextField.class).setText("abc");
		// The thread answers the error dialog with Cancel; TestUtil.answered then holds that
		// dialog for the check below.
		Thread t = TestUtil.answer("Cancel");
		TestUtil.press(TestUtil.button(ms, "OK"));
		t.join(10000);
		flush();
		assertEquals("abc is not a valid modem speed.", TestUtil.answered.message.text);
		// A bad speed leaves the dialog open and Options.modemspeed exactly as it was.
		assertTrue(ms.isShowing());
		assertEquals(speed, Options.modemspeed, 0);
		TestUtil.press(TestUtil.button(ms, "Cancel"));
	}

	@Test
	public void songInfoOkSetsTheTypedTitle() {
		// A new song first, so that the song information entry has a current song to edit.
		TestUtil.menu(Editor.file_new);
		SongInfo si = open(Editor.file_info, SongInfo.class);
		Button apply = TestUtil.button(si, "Apply");
		final TextField title = TestUtil.find(si, ActiveTextField.class);
		// Empties the title so that the typed characters are the whole title.
		TestUtil.onEDT(() -> title.setText(""));
		// a typed "OK" is text, not the OK button
		for (char c : "OK Computer".toCharArray()) type(title, c);
		// Typing reaches the dialog by text events that arrive later, hence the wait for Apply.
		waitEnabled(apply);
		assertTrue(apply.isEnabled());
		assertTrue(si.isShowing());
		TestUtil.press(TestUtil.button(si, "OK"));
		flush();
		assertEquals("OK Computer", Editor.getCurrentSong().getTitle());
	}

	@Test
	public void toolRunsItsMenuEntry() {
		// An array, so the anonymous listener can write the flag.
		final boolean[] ran = { false };
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// True only when the event comes from the play_end menu entry, which shows that
				// the tool runs through that entry.
				ran[0] = e.getSource() == Editor.play_end;
			}
		};
		Editor.play_end.addActionListener(l);
		try {
			// Made selectable whatever song is open; the finally block sets it back to
			// unselectable when no song is current.
			Editor.tb_play_end.setUnselectable(false);
			click(Editor.tb_play_end, InputEvent.BUTTON1_MASK);
			flush();
			assertTrue(ran[0]);
		} finally {
			Editor.play_end.removeActionListener(l);
			Editor.tb_play_end.setUnselectable(Editor.getCurrentSong() == null);
		}
	}

	@Test
	public void unselectableToolIgnoresAClick() {
		final boolean[] ran = { false };
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ran[0] = true;
			}
		};
		Editor.play_end.addActionListener(l);
		try {
			// Unselectable, the same click must not reach the menu entry.
			Editor.tb_play_end.setUnselectable(true);
			click(Editor.tb_play_end, InputEvent.BUTTON1_MASK);
			flush();
			assertFalse(ran[0]);
		} finally {
			Editor.play_end.removeActionListener(l);
			Editor.tb_play_end.setUnselectable(Editor.getCurrentSong() == null);
		}
	}

	@Test
	public void groupKeepsOneToolOn() {
		TestUtil.onEDT(new Runnable() {
			public void run() {
				// Set on the event thread; the other tools of the group go off as this one goes
				// on.
				Editor.tb_play_pause.setState(true);
			}
		});
		assertTrue(Editor.tb_play_pause.getState());
		assertFalse(Editor.tb_play_stop.getState());
		assertFalse(Editor.tb_play_play.getState());
		TestUtil.onEDT(new Runnable() {
			public void run() {
				Editor.tb_play_stop.setState(true);
			}
		});
		assertTrue(Editor.tb_play_stop.getState());
		assertFalse(Editor.tb_play_pause.getState());
	}

	@Test
	public void bigHelpReachesTheInfoBarWhileThePointerIsOver() {
		// Entering sets the info bar text at once, the bubble follows after a delay, and leaving
		// clears both.
		pointer(Editor.tb_open, MouseEvent.MOUSE_ENTERED);
		assertEquals("Opens an existing song.", Editor.infobar.info);
		TestUtil.sleep(1500);
		assertTrue(bubbleShowing());
		pointer(Editor.tb_open, MouseEvent.MOUSE_EXITED);
		assertEquals("", Editor.infobar.info);
		assertFalse(bubbleShowing());
	}
}
