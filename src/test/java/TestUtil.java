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
	private static Editor editor;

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

	/** The ResponseDialog that answer() answered last. */
	public static volatile ResponseDialog answered;

	/**
	 * Answers the next ResponseDialog with the button of the given label, from another thread,
	 * and returns that thread.
	 */
	public static Thread answer(final String label) {
		Thread t = new Thread() {
			public void run() {
				ResponseDialog rd = waitFor(ResponseDialog.class);
				answered = rd;
				press(button(rd, label));
			}
		};
		t.start();
		return t;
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
