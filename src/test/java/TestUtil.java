import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Starts one editor for every test in the run, as Editor.main does from the project root, and
 * finds and drives its windows the way a user's clicks reach them.
 */
public class TestUtil {
	static Editor editor;

	public static synchronized Editor editor() {
		if (editor == null) {
			Editor.editorpath = System.getProperty("user.dir");
			Editor.resourcepath = Editor.editorpath + File.separator + "Resources";
			editor = new Editor(new String[0]);
		}
		return editor;
	}

	/** Waits up to 10 s for a showing window of the given class. */
	public static <T extends Window> T waitFor(Class<T> c) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing()) return c.cast(w);
			sleep(50);
		}
		throw new AssertionError("no " + c.getName() + " showing");
	}

	/** Finds the first component of the given class inside c, searching depth first. */
	public static <T extends Component> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static Button button(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel())) return (Button) k;
			if (k instanceof Container) {
				Button b = button((Container) k, label);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Presses a button as a click does: its ActionEvent, on the event thread. */
	public static void press(final Button b) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
			}
		});
	}

	/** Chooses a menu entry as Editor.processKeyEvent does, and waits for it to be handled. */
	public static void menu(final MenuItem m) {
		onEDT(new Runnable() {
			public void run() {
				m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
			}
		});
	}

	public static MenuItem item(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++)
			if (label.equals(menu.getItem(i).getLabel())) return menu.getItem(i);
		return null;
	}

	/** The ResponseDialog that answer() answered last, and the messages of all it answered. */
	public static volatile ResponseDialog answered;
	public static java.util.Vector said = new java.util.Vector();

	/**
	 * Answers the next ResponseDialog with the button of the given label, from another thread,
	 * and returns that thread.
	 */
	public static Thread answer(final String label) {
		Thread t = new Thread() {
			public void run() {
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows())
						if (w instanceof ResponseDialog && w.isShowing() && button((ResponseDialog) w, label) != null) {
							answered = (ResponseDialog) w;
							said.addElement(answered.message.text);
							press(button(answered, label));
							return;
						}
					TestUtil.sleep(50);
				}
			}
		};
		t.start();
		return t;
	}

	/** Opens a song as the File menu's recent-file entry does, and waits for the load to end. */
	public static IMPSSong open(final String path) {
		IMPSSong before = Editor.getCurrentSong();
		onEDT(new Runnable() {
			public void run() {
				Options.addFile(path);
			}
		});
		menu(item(Editor.file, path));
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !Editor.performingFileOp && Editor.getCurrentSong() == before)
			sleep(10);
		while (System.currentTimeMillis() < end && Editor.performingFileOp)
			sleep(50);
		return Editor.getCurrentSong();
	}

	/** Closes every open song, answering the notice a modified one brings. */
	public static void closeAll() {
		while (Editor.getCurrentSong() != null) {
			Thread t = Editor.getCurrentSong().getModified() ? answer("Cancel") : null;
			menu(Editor.file_close);
			join(t);
		}
	}

	/** Sends a mouse event to a component, as the pointer does, on the event thread. */
	public static void mouse(final Component c, final int id, final int x, final int y, final int modifiers, final int clicks) {
		onEDT(new Runnable() {
			public void run() {
				c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks, false));
			}
		});
	}

	/**
	 * A press, a release and a click of button 1 or 3 at (x, y) of c, with the modifiers the
	 * system gives them (the right button is not "meta down", and its press is the trigger).
	 */
	public static void click(final Component c, final int x, final int y, final int button, final int count, final int mods) {
		onEDT(new Runnable() {
			public void run() {
				int down = button == 3 ? java.awt.event.InputEvent.BUTTON3_DOWN_MASK : java.awt.event.InputEvent.BUTTON1_DOWN_MASK;
				long when = System.currentTimeMillis();
				c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_PRESSED, when, mods | down, x, y, count, button == 3, button));
				c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_RELEASED, when, mods, x, y, count, false, button));
				c.dispatchEvent(new java.awt.event.MouseEvent(c, java.awt.event.MouseEvent.MOUSE_CLICKED, when, mods, x, y, count, false, button));
			}
		});
	}

	public static void join(Thread t) {
		try { if (t != null) t.join(10000); } catch (InterruptedException e) { }
	}

	public static void onEDT(Runnable r) {
		try {
			if (EventQueue.isDispatchThread()) r.run();
			else EventQueue.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { }
	}
}
