/*
 * Edits a fresh copy of the example song in each test: @Before opens it, @After closes every song,
 * and each test acts through dispatched mouse and key events, popup entries and property dialogs.
 * The test then reads back the events registered at beats of tracks, and the undo history. Entries
 * that open modal dialogs run on the static chooser thread, so the test thread can fill in the
 * dialog; close and chooser.join wait for that thread to end. The tests address row n of the track
 * lister at y = n × 17 + 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing as a user does it, on the example song: mouse events dispatched on the song's cells and
 * track lister, popup entries chosen, the properties dialogs driven by their fields and buttons,
 * and Edit > Undo and Redo. Example song: Drums (1 s), Bass (2 s), Melody (1.5 s, once at beat 4),
 * tempo 500 ms at beat 0, a loopback at beat 4, a jump from beat 11 back to beat 4; 16 beats.
 */
public class EditingTest {
	/**
	 * Temporary folder holding example.hyp written once for the class; the file dialogs in the
	 * tests also choose bass.au and drums.au from it.
	 */
	static File dir;
	/**
	 * The song under test; some tests replace it with a new or a different song.
	 */
	IMPSSong song;

	@BeforeClass
	public static void start() throws Exception {
		TestUtil.editor();
		dir = Files.createTempDirectory("editing").toFile();
		SongFile.example(dir);
	}

	@Before
	public void openExample() {
		// Reopened before each test, so the edits of one test never reach the next.
		song = open(new File(dir, "example.hyp"));
	}

	@After
	public void closeAll() {
		TestUtil.closeAll();
	}

	static IMPSSong open(File f) {
		return TestUtil.open(f.getPath());
	}

	static void click(Component c, int x, int y, int button, int count, int mods) {
		TestUtil.click(c, x, y, button, count, mods);
	}

	static void click(Component c, int x, int y) {
		click(c, x, y, 1, 1, 0);
	}

	/**
	 * A first click with count 1 then one with count 2, the order AWT delivers a double click in.
	 */
	static void doubleClick(Component c, int x, int y) {
		click(c, x, y, 1, 1, 0);
		click(c, x, y, 1, 2, 0);
	}

	/** Right-clicks at (x, y) of c and returns the entry of the popup that shows, or null. */
	MenuItem popup(Component c, int x, int y, String label) {
		// Button 3 with count 1; the entry is looked up in song.popup, so it belongs to the popup
		// of this last right click.
		click(c, x, y, 3, 1, 0);
		PopupMenu p = song.popup;
		for (int i = 0; i < p.getItemCount(); i++)
			if (label.equals(p.getItem(i).getLabel())) return p.getItem(i);
		// Null when no entry has that label; a caller passing that on fails there.
		return null;
	}

	/**
	 * Only the last thread started by later; close joins this one.
	 */
	static Thread chooser;

	/** Runs r from another thread, as what opens a modal dialog blocks its caller. */
	static void later(Runnable r) {
		chooser = new Thread(r);
		chooser.start();
	}

	/** Chooses an entry that opens a modal dialog, and waits for the dialog. */
	static <T extends Window> T open(final MenuItem m, Class<T> c) {
		later(() -> TestUtil.menu(m));
		return TestUtil.waitFor(c);
	}

	/** Presses a button that closes the dialog, and waits for what chose it to end. */
	static void close(Window d, String label) throws InterruptedException {
		TestUtil.press(TestUtil.button(d, label));
		chooser.join(10000);
	}

	/** Answers the file dialog that shows next with a file of the example's folder. */
	static void answerFileDialog(String file) {
		FileDialog fd = TestUtil.waitFor(FileDialog.class);
		// The separator is appended so that the directory and the file name join into a path.
		fd.setDirectory(dir.getPath() + File.separator);
		fd.setFile(file);
		// Hiding the dialog ends its modal show, so whatever opened it goes on with the directory
		// and file set here.
		fd.setVisible(false);
	}

	/** Waits until the events queued so far have been handled. */
	static void flush() {
		TestUtil.onEDT(() -> { });
	}

	/** The n-th text field of a window, counted from 0 in the order the window holds them. */
	static TextField field(Container c, int n) {
		// Collects depth first in component order; an n beyond the count throws.
		Vector v = new Vector();
		fields(c, v);
		return (TextField) v.elementAt(n);
	}

	static void fields(Container c, Vector v) {
		for (Component k : c.getComponents()) {
			if (k instanceof TextField) v.addElement(k);
			else if (k instanceof Container) fields((Container) k, v);
		}
	}

	/** The event of the given class registered at a beat of a track, or null. */
	static <T extends IMPSEvent> T event(Track t, int beat, Class<T> c) {
		// An event lasting several beats is found at each beat it covers, as the play tests below
		// show.
		Vector v = t.returnEventAt(beat).getEvents();
		for (int i = 0; i < v.size(); i++)
			if (c.isInstance(v.elementAt(i))) return c.cast(v.elementAt(i));
		return null;
	}

	Track sys() {
		return song.getSystemTrack();
	}

	@Test
	public void doubleClickOnEmptyCellPlacesPlayLastingTheClip() {
		// Melody's 1.5 s clip at 500 ms a beat lasts 3 beats, so the play placed at beat 8 covers
		// 8, 9 and 10 but not 11.
		doubleClick(song.getTrack(2).returnEventAt(8), 10, 8);
		IMPSPlayEvent p = event(song.getTrack(2), 8, IMPSPlayEvent.class);
		assertEquals(3, p.length);
		assertEquals(p, event(song.getTrack(2), 10, IMPSPlayEvent.class));
		assertNull(event(song.getTrack(2), 11, IMPSPlayEvent.class));
	}

	@Test
	public void doubleClickOnPlayRemovesIt() {
		// Bass's 2 s clip lasts 4 beats from 0 to 3; a double click at beat 1, inside the play,
		// removes the whole play.
		doubleClick(song.getTrack(1).returnEventAt(1), 10, 8);
		assertNull(event(song.getTrack(1), 0, IMPSPlayEvent.class));
		assertNull(event(song.getTrack(1), 3, IMPSPlayEvent.class));
	}

	@Test
	public void playPropertiesSetsLengthAndOnceAsOneUndoStep() throws Exception {
		// Melody's play, placed once at beat 4.
		IMPSPlayEvent p = event(song.getTrack(2), 4, IMPSPlayEvent.class);
		click(song.getTrack(2).returnEventAt(5), 10, 8);	// with cells selected, the right click reaches the play
		// Ctrl adds beat 6 to the selection, so several cells are selected when the right click
		// comes.
		click(song.getTrack(2).returnEventAt(6), 10, 8, 1, 1, InputEvent.CTRL_DOWN_MASK);
		PlayProperties d = open(popup(song.getTrack(2).returnEventAt(5), 10, 8, "Properties"), PlayProperties.class);
		// Field 1 holds the length: 5 beats from 4 reach beat 8.
		field(d, 1).setText("5");
		// Clearing the checkbox changes the play's type from 1 to 0.
		TestUtil.find(d, Checkbox.class).setState(false);
		close(d, "OK");
		assertEquals(5, p.length);
		assertEquals(0, p.type);
		assertEquals(p, event(song.getTrack(2), 8, IMPSPlayEvent.class));
		// One undo restores both the length (3) and the type (1), so the dialog's changes form a
		// single step.
		TestUtil.menu(Editor.edit_undo);
		assertEquals(3, p.length);
		assertEquals(1, p.type);
		assertNull(event(song.getTrack(2), 8, IMPSPlayEvent.class));
	}

	@Test
	public void systemTrackPopupInsertsTempoLoopbackAndJump() {
		// The new tempo gets 500 ms, the example's tempo.
		TestUtil.menu(popup(sys().returnEventAt(2), 5, 5, "Insert tempo"));
		TestUtil.menu(popup(sys().returnEventAt(6), 5, 5, "Insert loopback"));
		TestUtil.menu(popup(sys().returnEventAt(8), 5, 5, "Insert jump"));
		IMPSBLenEvent t = event(sys(), 2, IMPSBLenEvent.class);
		assertEquals(500, t.getBLen());
		// the tempo paints within its own cell
		BufferedImage img = new BufferedImage(4 * 35, 3 * 17, BufferedImage.TYPE_INT_RGB);
		t.paint(img.getGraphics(), 2);
		assertEquals(0, img.getRGB(3 * 35 + 2, t.getVOffset() + 8) & 0xffffff);
		assertEquals(6, event(sys(), 6, IMPSLoopbackEvent.class).getBeat());
		IMPSJumpEvent j = event(sys(), 8, IMPSJumpEvent.class);
		// The jump inserted at 8 targets beat 0 and is also found at its target beat.
		assertEquals(0, j.getTargetBeat());
		assertEquals(j, event(sys(), 0, IMPSJumpEvent.class));
	}

	@Test
	public void tempoPropertiesSetsTheBeatLengthAndPlaysFollow() throws Exception {
		IMPSBLenEvent t = event(sys(), 0, IMPSBLenEvent.class);
		// The tests reach the tempo and the jump at x 25 of a system cell and the loopback at x 5.
		click(sys().returnEventAt(0), 25, 5);
		BLenProperties d = open(popup(sys().returnEventAt(0), 25, 5, "Properties"), BLenProperties.class);
		// Field 1 holds the beat length; at 250 ms Drums' 1 s clip lasts 1000 / 250 = 4 beats
		// instead of 2.
		field(d, 1).setText("250");
		close(d, "OK");
		assertEquals(250, t.getBLen());
		assertEquals(4, event(song.getTrack(0), 0, IMPSPlayEvent.class).length);
	}

	@Test
	public void jumpPopupMovesSourceAndTargetAndStopsAtTheEnds() {
		// Beat 15 is the last of the 16, so the jump cannot advance, and its target 0 cannot
		// retreat.
		TestUtil.menu(popup(sys().returnEventAt(15), 5, 5, "Insert jump"));
		IMPSJumpEvent j = event(sys(), 15, IMPSJumpEvent.class);
		assertFalse(popup(sys().returnEventAt(15), 25, 5, "Advance jump").isEnabled());
		assertFalse(popup(sys().returnEventAt(15), 25, 5, "Retreat target").isEnabled());
		// Retreating the jump moves its source from 15 to 14, and advancing the target moves it
		// from 0 to 1; it is then found at 14 and 1 only.
		TestUtil.menu(popup(sys().returnEventAt(15), 25, 5, "Retreat jump"));
		TestUtil.menu(popup(sys().returnEventAt(14), 25, 5, "Advance target"));
		assertEquals(14, j.getBeat());
		assertEquals(1, j.getTargetBeat());
		assertEquals(j, event(sys(), 1, IMPSJumpEvent.class));
		assertNull(event(sys(), 15, IMPSJumpEvent.class));
		assertNull(event(sys(), 0, IMPSJumpEvent.class));
	}

	@Test
	public void jumpPropertiesSetsSourceAndTarget() throws Exception {
		IMPSJumpEvent j = event(sys(), 11, IMPSJumpEvent.class);
		JumpProperties d = open(popup(sys().returnEventAt(11), 25, 5, "Properties"), JumpProperties.class);
		// Field 0 is the source and field 1 the target; the typed 14 and 3 come out as beat 13 and
		// target 2, one less each.
		field(d, 0).setText("14");
		field(d, 1).setText("3");
		close(d, "OK");
		assertEquals(13, j.getBeat());
		assertEquals(2, j.getTargetBeat());
		assertEquals(j, event(sys(), 2, IMPSJumpEvent.class));
	}

	@Test
	public void doubleClickRemovesTempoLoopbackAndJump() {
		// Double clicks at x 25 of beat 0, x 5 of beat 4 and x 25 of beat 11 remove the tempo, the
		// loopback and the jump.
		doubleClick(sys().returnEventAt(0), 25, 5);
		doubleClick(sys().returnEventAt(4), 5, 5);
		doubleClick(sys().returnEventAt(11), 25, 5);
		assertNull(event(sys(), 0, IMPSBLenEvent.class));
		assertNull(event(sys(), 4, IMPSLoopbackEvent.class));
		assertNull(event(sys(), 4, IMPSJumpEvent.class));
	}

	@Test
	public void insertBeatsMovesLaterEventsRight() throws Exception {
		// Two beats inserted at beat 2: the song grows from 16 to 18 beats, and events from beat 2
		// on move right by 2 (loopback 4 to 6, Drums 2 to 4).
		InsertBeatsBox d = open(popup(song.getBeatTrack().returnEventAt(2), 5, 5, "Insert beats ..."), InsertBeatsBox.class);
		field(d, 0).setText("2");
		close(d, "OK");
		assertEquals(18, song.getNumberOfBeats());
		assertEquals(6, event(sys(), 6, IMPSLoopbackEvent.class).getBeat());
		assertEquals(4, event(song.getTrack(0), 4, IMPSPlayEvent.class).getBeat());
		assertNull(event(song.getTrack(0), 2, IMPSPlayEvent.class));
	}

	@Test
	public void deleteBeatsRemovesTheSelectedBeatsAndMovesLaterEventsLeft() {
		doubleClick(song.getTrack(1).returnEventAt(14), 10, 8);	// bass on past the last beat
		// A tempo at beat 13 as well, to check that an event after the deleted beats moves.
		TestUtil.menu(popup(sys().returnEventAt(13), 5, 5, "Insert tempo"));
		// Beats 2 and 3 are selected by a click and a Ctrl click, then deleted: 16 beats become
		// 14, and later events move left by 2 (loopback 4 to 2, Melody 4 to 2, tempo 13 to 11,
		// Bass 14 to 12).
		click(song.getBeatTrack().returnEventAt(2), 5, 5);
		click(song.getBeatTrack().returnEventAt(3), 5, 5, 1, 1, InputEvent.CTRL_DOWN_MASK);
		TestUtil.menu(popup(song.getBeatTrack().returnEventAt(3), 5, 5, "Delete beats"));
		assertEquals(14, song.getNumberOfBeats());
		assertEquals(2, event(sys(), 2, IMPSLoopbackEvent.class).getBeat());
		assertEquals(2, event(song.getTrack(2), 2, IMPSPlayEvent.class).getBeat());
		assertEquals(11, event(sys(), 11, IMPSBLenEvent.class).getBeat());
		// Bass's play, now at 12, still covers beat 13.
		assertEquals(12, event(song.getTrack(1), 13, IMPSPlayEvent.class).getBeat());
	}

	@Test
	public void insertTrackTakesTheLowestBlankRowAndItsClipSetsTheNewSongsTempo() throws Exception {
		// In a new song every row is blank, so the double click on row 2 inserts there.
		TestUtil.menu(Editor.file_new);
		song = Editor.getCurrentSong();
		final TrackLister l = song.getTrackLister();
		// On the chooser thread, because the double click opens a modal file dialog.
		later(() -> doubleClick(l, 50, 2 * 17 + 8));
		answerFileDialog("bass.au");
		chooser.join(10000);
		assertEquals("bass.au", song.getTrack(2).getName());
		// The number of rows stays 24, as the inserted track takes a blank row.
		assertEquals(24, song.getNumberOfTracks());
		// The song had no tempo, and bass.au's 2 s clip sets it to 2000 ms.
		assertEquals(2000, event(sys(), 0, IMPSBLenEvent.class).getBLen());
		// One undo removes both the track and the tempo it set.
		TestUtil.menu(Editor.edit_undo);
		assertTrue(song.getTrack(2) instanceof BlankTrack);
		assertNull(event(sys(), 0, IMPSBLenEvent.class));
	}

	@Test
	public void insertTrackBelowEveryRowTakesTheLastRow() throws Exception {
		final TrackLister l = song.getTrackLister();
		// Row 24 lies below the last row (23), and the track goes into that last row.
		later(() -> doubleClick(l, 50, 24 * 17 + 8));
		answerFileDialog("bass.au");
		chooser.join(10000);
		assertEquals("bass.au", song.getTrack(23).getName());
		assertEquals(24, song.getNumberOfTracks());
	}

	@Test
	public void insertTrackInAFullSongTellsTheLimit() throws Exception {
		SongFile f = new SongFile();
		// 24 tracks fill every row, and the song gets one beat.
		for (int i = 0; i < 24; i++) f.track(0, "T" + i, "drums.au");
		f.beat();
		f.write(new File(dir, "full.hyp"));
		song = open(new File(dir, "full.hyp"));
		// Cleared so that the assertion reads the dialog of this test.
		TestUtil.answered = null;
		Thread a = TestUtil.answer("Okay");
		// The track lister's popup opens a file dialog first, and the limit is told only after a
		// file is chosen.
		open(popup(song.getTrackLister(), 50, 8, "Insert Track"), FileDialog.class);
		answerFileDialog("bass.au");
		a.join(10000);
		chooser.join(10000);
		assertTrue(TestUtil.answered.message.text.startsWith("You cannot have more than 24 tracks."));
		assertEquals(24, song.getNumberOfTracks());
		// The refused insert leaves the first track in place.
		assertEquals("T0", song.getTrack(0).getName());
	}

	@Test
	public void deleteTracksLeavesBlankRowsOnce() {
		TrackLister l = song.getTrackLister();
		// Rows 0 and 1 (Drums, Bass) selected by a click and a Ctrl click.
		click(l, 50, 8);
		click(l, 50, 17 + 8, 1, 1, InputEvent.CTRL_DOWN_MASK);
		TestUtil.menu(popup(l, 50, 17 + 8, "Delete Tracks"));
		assertEquals("Melody", song.getTrack(0).getName());
		// The two deleted rows become blank rows at the bottom, 22 and 23, and the rest move up.
		assertTrue(song.getTrack(22) instanceof BlankTrack);
		TestUtil.menu(Editor.edit_delete);
		// Deleting again leaves 24 rows.
		assertEquals(24, song.getNumberOfTracks());
	}

	@Test
	public void moveTracksDownAndUp() {
		TrackLister l = song.getTrackLister();
		click(l, 50, 8);
		click(l, 50, 17 + 8, 1, 1, InputEvent.CTRL_DOWN_MASK);
		// Both selected tracks move down one row, and Melody moves up to row 0.
		TestUtil.menu(popup(l, 50, 17 + 8, "Move Tracks Down"));
		assertEquals("Drums", song.getTrack(1).getName());
		assertEquals("Bass", song.getTrack(2).getName());
		// The two tracks stay selected and move back up, Melody returning to row 2.
		TestUtil.menu(popup(l, 50, 2 * 17 + 8, "Move Tracks Up"));
		assertEquals("Drums", song.getTrack(0).getName());
		assertEquals("Melody", song.getTrack(2).getName());
	}

	@Test
	public void setUnloadedAndSetLoaded() {
		TrackLister l = song.getTrackLister();
		TestUtil.menu(popup(l, 50, 8, "Set unloaded"));
		assertTrue(song.getTrack(0).getUnloaded());
		TestUtil.menu(popup(l, 50, 8, "Set loaded"));
		assertFalse(song.getTrack(0).getUnloaded());
	}

	@Test
	public void trackPropertiesApplyCancelAndBrowse() throws Exception {
		Track t = song.getTrack(1);
		TrackProperties d = open(popup(song.getTrackLister(), 50, 17 + 8, "Properties"), TrackProperties.class);
		Button browse = TestUtil.button(d, "Browse ...");
		// The Browse button lies wholly inside its panel.
		assertTrue(browse.getY() + browse.getHeight() <= browse.getParent().getHeight());
		field(d, 0).setText("Low");
		TestUtil.press(browse);
		answerFileDialog("drums.au");
		// Polls up to 5 s, because the chosen file reaches field 1 only after the file dialog
		// closes.
		for (long end = System.currentTimeMillis() + 5000; !field(d, 1).getText().endsWith("drums.au")
				&& System.currentTimeMillis() < end;)
			TestUtil.sleep(20);
		TestUtil.find(d, Checkbox.class).setState(true);
		TestUtil.press(TestUtil.button(d, "Apply"));
		flush();
		assertEquals("Low", t.getName());
		// Apply takes the new clip: drums.au's 1 s clip gives 1000 ms, and the Bass play at beat 0
		// now lasts 1000 / 500 = 2 beats.
		assertEquals(1000, t.getLength());
		assertTrue(t.getPreload());
		assertEquals(2, event(t, 0, IMPSPlayEvent.class).length);
		field(d, 0).setText("Other");
		// Cancel drops the typed "Other"; the name stays as applied.
		close(d, "Cancel");
		assertEquals("Low", t.getName());
		// One undo restores both the name and the length, so the applied changes form a single
		// step.
		TestUtil.menu(Editor.edit_undo);
		assertEquals("Bass", t.getName());
		assertEquals(2000, t.getLength());
	}

	/** Ctrl and a key, as a key press reaches the editor's window. */
	void key(final int code) {
		// The event goes to the track lister, and flush waits until it is handled.
		final Component c = song.getTrackLister();
		TestUtil.onEDT(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
				InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
		flush();
	}

	boolean placed() {
		// Checks for the play that a double click places at beat 8 of Melody.
		return event(song.getTrack(2), 8, IMPSPlayEvent.class) != null;
	}

	@Test
	public void undoAndRedoByMenuKeysAndToolsMarkTheTitle() {
		doubleClick(song.getTrack(2).returnEventAt(8), 10, 8);
		// " *" in the title marks a modified song; undoing the only edit removes it again.
		assertTrue(Editor.editor.getTitle().endsWith(" *"));
		// Ctrl+Z undoes and Ctrl+Y redoes; the tools and the Edit menu do the same below.
		key(KeyEvent.VK_Z);
		assertFalse(placed());
		assertFalse(Editor.editor.getTitle().endsWith(" *"));
		key(KeyEvent.VK_Y);
		assertTrue(placed());
		click(Editor.tb_undo, 3, 3);
		assertFalse(placed());
		click(Editor.tb_redo, 3, 3);
		assertTrue(placed());
		TestUtil.menu(Editor.edit_undo);
		assertFalse(placed());
		assertFalse(Editor.editor.getTitle().endsWith(" *"));
	}

	@Test
	public void anEditEnablesSaveAndRevertAndItsUndoGreysThem() {
		// A freshly opened song has nothing to save or revert.
		assertFalse(Editor.file_save.isEnabled() || Editor.file_revert.isEnabled());
		doubleClick(song.getTrack(2).returnEventAt(8), 10, 8);
		assertTrue(Editor.file_save.isEnabled() && Editor.file_revert.isEnabled());
		TestUtil.menu(Editor.edit_undo);
		assertFalse(Editor.file_save.isEnabled() || Editor.file_revert.isEnabled());
	}

	@Test
	public void atomicMultiEditIsUndoneInReverseAsOneStep() {
		final Track t = song.getTrack(2);
		final IMPSPlayEvent p = new IMPSPlayEvent(t, 8);
		Vector v = new Vector();
		v.addElement(p);
		// An add edit and a length change to 1, joined into one step.
		final AtomicMultiEdit ame = new AtomicMultiEdit(song);
		ame.edits.addElement(new AddEdit(t, v));
		ame.edits.addElement(new ModifyEdit(song, p, ModifyEdit.PLAYLength, 1, p.length));
		TestUtil.onEDT(() -> ame.run());
		// With length 1 the new play covers beat 8 only.
		assertNull(event(t, 9, IMPSPlayEvent.class));
		TestUtil.menu(Editor.edit_undo);
		// A single undo reverses both edits, and no play is left at beats 8 to 10.
		for (int b = 8; b <= 10; b++) assertNull(event(t, b, IMPSPlayEvent.class));
		assertFalse(song.isUndoable());
		// Undoing the only step leaves nothing to undo and the song unmodified.
		assertFalse(song.getModified());
	}

	@Test
	public void aNewEditDropsTheRedoHistory() {
		TestUtil.menu(popup(sys().returnEventAt(6), 5, 5, "Insert loopback"));
		TestUtil.menu(Editor.edit_undo);
		// A new edit after an undo; Redo is then disabled, and choosing it brings back no loopback
		// at 6.
		TestUtil.menu(popup(sys().returnEventAt(7), 5, 5, "Insert loopback"));
		assertFalse(Editor.edit_redo.isEnabled());
		TestUtil.menu(Editor.edit_redo);
		assertNull(event(sys(), 6, IMPSLoopbackEvent.class));
	}

	@Test
	public void modifyEditReversingTheLastCountsAsItsUndo() {
		final IMPSBLenEvent t = event(sys(), 0, IMPSBLenEvent.class);
		TestUtil.onEDT(() -> {
			// Setting 250 and then back to 500 makes the second change count as undoing the first:
			// nothing to undo, one redo, unmodified.
			t.setBLen(250);
			t.setBLen(500);
		});
		assertFalse(song.isUndoable());
		assertTrue(song.isRedoable());
		assertFalse(song.getModified());
	}
}
