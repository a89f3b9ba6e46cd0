/*
 * Each test here works on a real editor and a fresh temporary folder holding the example song and
 * its silent clips, written by SongFile.example. Tests drive the editor the way a user would,
 * through TestUtil's menu, click, mouse and dialog-answer helpers, and then check the song model.
 * The before and after steps close every song and reset Options.beatsasbars, so no test sees songs
 * or options left by another. openAnswering and eventAt are the shared helpers: one opens a song
 * that raises a dialog, the other finds the event that starts at a given beat.
 */
import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The song model and its views: new songs, loading, backups, songs in the Window menu, selection. */
public class SongModelTest {
	File dir;

	@Before
	public void start() throws Exception {
		TestUtil.editor();
		// Songs still open from an earlier test are closed first, so Editor.getCurrentSong only
		// reflects what this test opens.
		TestUtil.closeAll();
		dir = Files.createTempDirectory("song").toFile();
		// The song refers to its clips by file name only, so example.hyp, drums.au, bass.au and
		// melody.au are all written into the same folder.
		SongFile.example(dir);
	}

	@After
	public void end() {
		TestUtil.closeAll();
		// bigHelpNamesBeatsAsTheOptionSays turns this option off; resetting it here keeps that
		// change out of later tests.
		Options.beatsasbars = true;
	}

	String example() {
		return new File(dir, "example.hyp").getPath();
	}

	/** Opens a song that brings a dialog and returns that dialog's message */
	String openAnswering(String path, String label) {
		// The answer thread starts before the open so it is already waiting when the dialog
		// appears; the join makes sure it has finished before its recorded message is read.
		Thread t = TestUtil.answer(label);
		TestUtil.open(path);
		TestUtil.join(t);
		return TestUtil.answered.message.text;
	}

	/**
	 * A cell lists every play that lasts through it, not only the ones that start there, so the
	 * beat check keeps only an event starting at this beat; returns the first match of class c, or
	 * null.
	 */
	IMPSEvent eventAt(Track t, int beat, Class c) {
		Vector v = t.returnEventAt(beat).getEvents();
		for (int i = 0; i < v.size(); i++)
			if (c.isInstance(v.elementAt(i)) && ((IMPSEvent) v.elementAt(i)).getBeat() == beat) return (IMPSEvent) v.elementAt(i);
		return null;
	}

	@Test
	public void newSongHas48BeatsAnd24BlankRowsUnderTheRuler() {
		TestUtil.menu(Editor.file_new);
		IMPSSong song = Editor.getCurrentSong();
		// A new song gets a numbered name such as Song1.hyp, 48 beats and 24 blank rows.
		assertTrue(song.getFileName().matches("Song[0-9]+\\.hyp"));
		assertEquals(48, song.getNumberOfBeats());
		assertEquals(24, song.getNumberOfTracks());
		for (int n = 0; n < 24; n++) assertTrue(song.getTrack(n) instanceof BlankTrack);
		// The ruler and the system track sit in the column header of the edit pane, so they stay
		// in place when the rows scroll vertically.
		Component header = ((JScrollPane) song.editscroll).getColumnHeader().getView();
		assertSame(header, song.getBeatTrack().getParent());
		assertSame(header, song.getSystemTrack().getParent());
		// Rows are 17 px high, so track 5 starts at 5 × 17 = 85 px.
		assertEquals(BeatTrack.BEATtrackheight, song.getSystemTrack().getYPos());
		assertEquals(5 * 17, song.getTrack(5).getBounds().y);
		assertEquals(song.getSongMenuItem(), Editor.window.getItem(Editor.window.getItemCount() - 1));
	}

	@Test
	public void openLoadsTracksAndEvents() {
		IMPSSong song = TestUtil.open(example());
		assertEquals("Editing", InfoBar.status[Editor.infobar.currentstatus]);
		assertEquals("Example", song.getTitle());
		assertEquals("Free to use", song.getCopyright());
		assertEquals("Bass", song.getTrackList().getName(1));
		// Drums is the only track written with media type 0x100 instead of 0, and it is the one
		// expected to report preload.
		assertTrue(song.getTrack(0).getPreload());
		assertEquals(2000, song.getTrack(1).getLength());
		Track system = song.getSystemTrack();
		assertEquals(500, ((IMPSBLenEvent) eventAt(system, 0, IMPSBLenEvent.class)).getBLen());
		assertNotNull(eventAt(system, 4, IMPSLoopbackEvent.class));
		assertEquals(4, ((IMPSJumpEvent) eventAt(system, 11, IMPSJumpEvent.class)).getTargetBeat());
		// The beat length is 500 ms, so the 2000 ms bass clip lasts 4 beats; the play at beat 8
		// lasts only 2 because a stop of track 1 follows it.
		assertEquals(4, ((IMPSPlayEvent) eventAt(song.getTrack(1), 4, IMPSPlayEvent.class)).length);
		assertEquals(2, ((IMPSPlayEvent) eventAt(song.getTrack(1), 8, IMPSPlayEvent.class)).length);
		IMPSPlayEvent once = (IMPSPlayEvent) eventAt(song.getTrack(2), 4, IMPSPlayEvent.class);
		assertEquals(1, once.type);
		// a play is drawn in every cell it lasts
		assertTrue(song.getTrack(2).returnEventAt(6).getEvents().contains(once));
		assertTrue(song.getTrack(3) instanceof BlankTrack);
	}

	@Test
	public void missingClipWarnsAndCancelLoadLeavesNoSong() {
		new File(dir, "bass.au").delete();
		TestUtil.said.clear();
		// Both answer threads are started before the open: openAnswering answers the missing-clip
		// warning with "Cancel load", and this thread answers the load error that follows with
		// "Cancel".
		Thread error = TestUtil.answer("Cancel");
		openAnswering(example(), "Cancel load");
		TestUtil.join(error);
		assertTrue(((String) TestUtil.said.elementAt(0)).startsWith("One or more clips couldn't be found"));
		assertEquals("Error while loading: Load cancelled", TestUtil.said.elementAt(1));
		assertNull(Editor.getCurrentSong());
	}

	@Test
	public void filesThatAreNoSongsAreRefused() throws Exception {
		// The reasons are in the order of the cases below: first byte of "INFS" overwritten,
		// version 1, version 4, and 25 tracks where a new song has 24.
		String[] reasons = { "File corrupt (INFS)", "File too old", "File too recent", "File has too many tracks" };
		for (int i = 0; i < reasons.length; i++) {
			SongFile s = new SongFile();
			if (i == 1) s.version = 1;
			if (i == 2) s.version = 4;
			for (int n = 0; n < (i == 3 ? 25 : 1); n++) s.track(0, "t", "drums.au");
			s.beat();
			File f = new File(dir, "bad" + i + ".hyp");
			s.write(f);
			// Byte 0 is the first letter of the "INFS" header, so overwriting it after the file is
			// written leaves every other field as written.
			if (i == 0) {
				byte[] b = Files.readAllBytes(f.toPath());
				b[0] = 'X';
				Files.write(f.toPath(), b);
			}
			assertEquals("Error while loading: " + reasons[i], openAnswering(f.getPath(), "Cancel"));
			assertNull(Editor.getCurrentSong());
		}
	}

	@Test
	public void backupBesideASongIsRestoredAsModified() throws Exception {
		// A copy of the song at the backup path makes the open ask whether to restore, and
		// restoring marks the song modified, shown by " *" in the title.
		File backup = IMPSSong.getBackupFile(example());
		Files.copy(new File(example()).toPath(), backup.toPath());
		openAnswering(example(), "Restore from backup");
		assertTrue(Editor.getCurrentSong().getModified());
		assertTrue(Editor.editor.getTitle().endsWith(" *"));
	}

	@Test
	public void songsInTheBakFolderAtStartAreRestoredAsModified() throws Exception {
		File bak = new File(dir, "bak");
		bak.mkdirs();
		Files.copy(new File(example()).toPath(), new File(bak, "example.hyp").toPath());
		String home = Editor.editorpath;
		Editor old = TestUtil.editor;
		// During the new editor's start, editorpath points at dir, so the start finds the song in
		// dir/bak. The clips stay in dir beside example.hyp, and the "Okay" answer covers the
		// dialog that comes up for them.
		Editor.editorpath = dir.getPath();
		TestUtil.said.clear();
		Thread restore = TestUtil.answer("Restore all");
		Thread clips = TestUtil.answer("Okay");	// the clips stayed beside the song
		try {
			TestUtil.editor = new Editor(new String[0]);
		} finally {
			// The finally block restores the real path and disposes the old editor even if the new
			// one fails to start.
			Editor.editorpath = home;
			old.dispose();
		}
		TestUtil.join(restore);
		TestUtil.join(clips);
		assertTrue(((String) TestUtil.said.elementAt(0)).startsWith("Backup files found"));
		IMPSSong song = Editor.getCurrentSong();
		assertEquals("example.hyp", song.getFileName());
		assertTrue(song.getModified());
	}

	@Test
	public void windowMenuSwitchesSongsAndCloseShowsTheNext() {
		TestUtil.menu(Editor.file_new);
		final IMPSSong first = Editor.getCurrentSong();
		TestUtil.menu(Editor.file_new);
		IMPSSong second = Editor.getCurrentSong();
		// The Window menu item is selected by dispatching its ItemEvent on the event thread, just
		// as a user's choice would arrive.
		TestUtil.onEDT(new Runnable() {
			public void run() {
				CheckboxMenuItem m = first.getSongMenuItem();
				m.dispatchEvent(new ItemEvent(m, ItemEvent.ITEM_STATE_CHANGED, m, ItemEvent.SELECTED));
			}
		});
		assertSame(first, Editor.getCurrentSong());
		TestUtil.menu(Editor.file_close);
		assertSame(second, Editor.getCurrentSong());
	}

	@Test
	public void revertReloadsTheSongFromItsFile() {
		IMPSSong song = TestUtil.open(example());
		// Running the edit directly removes the loopback at beat 4 and marks the song modified, so
		// the revert has something to undo.
		new RemoveEdit(eventAt(song.getSystemTrack(), 4, IMPSLoopbackEvent.class)).run();
		assertTrue(song.getModified());
		Thread t = TestUtil.answer("Revert");
		TestUtil.menu(Editor.file_revert);
		TestUtil.join(t);
		// Revert replaces the song object. The loop polls every 50 ms, for up to 10 seconds, until
		// a different, non-null song is current and no file operation is running.
		long end = System.currentTimeMillis() + 10000;
		while ((Editor.getCurrentSong() == song || Editor.getCurrentSong() == null || Editor.performingFileOp)
		       && System.currentTimeMillis() < end) TestUtil.sleep(50);
		IMPSSong reverted = Editor.getCurrentSong();
		assertNotSame(song, reverted);
		assertFalse(reverted.getModified());
		assertNotNull(eventAt(reverted.getSystemTrack(), 4, IMPSLoopbackEvent.class));
	}

	@Test
	public void clicksSelectCellsAndTheEventsStartingThere() {
		IMPSSong song = TestUtil.open(example());
		IMPSMultiEvent cell = song.getTrack(1).returnEventAt(0);
		TestUtil.click(cell, 5, 5, 1, 1, 0);
		assertTrue(cell.getSelected());
		assertTrue(song.getSelection().contains(eventAt(song.getTrack(1), 0, IMPSPlayEvent.class)));
		// Shift-click spans the rectangle from track 1 beat 0 to track 2 beat 4, so track 2 beat 1
		// and track 1 beat 2 fall inside it.
		TestUtil.click(song.getTrack(2).returnEventAt(4), 5, 5, 1, 1, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(song.getTrack(2).returnEventAt(1).getSelected());
		assertTrue(song.getTrack(1).returnEventAt(2).getSelected());
		// a range selects the plays starting in its cells, as clicks on them do
		assertTrue(song.getSelection().contains(eventAt(song.getTrack(2), 4, IMPSPlayEvent.class)));
		// Ctrl-click toggles the cell off, and its play leaves the selection with it.
		TestUtil.click(cell, 5, 5, 1, 1, InputEvent.CTRL_DOWN_MASK);
		assertFalse(cell.getSelected());
		assertFalse(song.getSelection().contains(eventAt(song.getTrack(1), 0, IMPSPlayEvent.class)));
		// a drag from a cell extends the range to the cell under the pointer
		IMPSMultiEvent from = song.getTrack(0).returnEventAt(1);
		TestUtil.click(from, 5, 5, 1, 1, 0);
		// Cells are 35 px wide and 17 px high, so an offset of 70 by 34 px moves the pointer from
		// track 0 beat 1 to track 2 beat 3. Track 3 stays outside the range.
		TestUtil.mouse(from, MouseEvent.MOUSE_DRAGGED, 5 + 2 * 35, 5 + 2 * 17, InputEvent.BUTTON1_DOWN_MASK, 0);
		assertTrue(song.getTrack(2).returnEventAt(3).getSelected());
		assertFalse(song.getTrack(3).returnEventAt(3).getSelected());
		// selected cells are drawn black
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 17, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		// The translation moves the beat-1 cell, drawn at x = 35, to the left edge of the 40-px
		// image. The 0xffffff mask drops the alpha before the pixel is compared with black.
		g.translate(-35, 0);
		song.getTrack(0).returnEventAt(1).paint(g, 1);
		assertEquals(0, img.getRGB(20, 15) & 0xffffff);
	}

	@Test
	public void theRulerSelectsWholeBeatsAndTheListerTracks() {
		IMPSSong song = TestUtil.open(example());
		// A ruler click selects beat 6 in the system track and in the song's tracks, but not in
		// track 3, which is a blank row.
		TestUtil.click(song.getBeatTrack().returnEventAt(6), 5, 5, 1, 1, 0);
		assertTrue(song.getSystemTrack().returnEventAt(6).getSelected());
		assertTrue(song.getTrack(2).returnEventAt(6).getSelected());
		assertFalse(song.getTrack(3).returnEventAt(6).getSelected());
		// a drag with Ctrl adds the beats up to the pointer
		TestUtil.mouse(song.getBeatTrack().returnEventAt(6), MouseEvent.MOUSE_DRAGGED, 5 + 2 * 35, 5,
				InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 0);
		assertTrue(song.getTrack(2).returnEventAt(8).getSelected());
		TestUtil.click(song.getBeatTrack().returnEventAt(6), 5, 5, 1, 1, InputEvent.CTRL_DOWN_MASK);
		assertFalse(song.getTrack(2).returnEventAt(6).getSelected());
		TrackLister lister = song.getTrackLister();
		// Lister rows are 17 px high. This click picks row 1, shift-click extends the selection to
		// row 3, ctrl-click drops row 2, and the drag extends it to row 5.
		TestUtil.click(lister, 20, 17 + 5, 1, 1, 0);
		assertTrue(song.getTrack(1).getSelected());
		TestUtil.click(lister, 20, 3 * 17 + 5, 1, 1, InputEvent.SHIFT_DOWN_MASK);
		assertTrue(song.getTrack(2).getSelected() && song.getTrack(3).getSelected());
		TestUtil.click(lister, 20, 2 * 17 + 5, 1, 1, InputEvent.CTRL_DOWN_MASK);
		assertFalse(song.getTrack(2).getSelected());
		TestUtil.mouse(lister, MouseEvent.MOUSE_DRAGGED, 20, 5 * 17 + 5, InputEvent.BUTTON1_DOWN_MASK, 0);
		assertTrue(song.getTrack(5).getSelected());
		// a click on the System Track label clears the selection
		Component label = ((JScrollPane) lister.getParent().getParent()).getColumnHeader().getView();
		TestUtil.click(label, 5, 5, 1, 1, 0);
		assertEquals(0, song.getSelection().size());
	}

	@Test
	public void selectAllAndSelectNone() {
		IMPSSong song = TestUtil.open(example());
		TestUtil.menu(Editor.edit_selectall);
		// Beat 15 is the last of the example's 16 beats.
		assertTrue(song.getTrack(0).returnEventAt(15).getSelected());
		assertTrue(song.getSystemTrack().returnEventAt(0).getSelected());
		TestUtil.menu(Editor.edit_selectnone);
		assertEquals(0, song.getSelection().size());
		assertFalse(song.getTrack(0).returnEventAt(15).getSelected());
	}

	@Test
	public void deleteRemovesTheSelectedEvents() {
		IMPSSong song = TestUtil.open(example());
		TestUtil.click(song.getTrack(1).returnEventAt(8), 5, 5, 1, 1, 0);
		TestUtil.menu(Editor.edit_delete);
		assertNull(eventAt(song.getTrack(1), 8, IMPSPlayEvent.class));
		// Deleting the play that starts at beat 8 also clears its continuation in cell 9; the play
		// at beat 4 is untouched.
		assertFalse(song.getTrack(1).returnEventAt(9).isExistingPlay());
		assertTrue(song.getTrack(1).returnEventAt(4).isExistingPlay());
	}

	@Test
	public void deletingEmptyCellsChangesNothing() {
		IMPSSong song = TestUtil.open(example());
		TestUtil.click(song.getTrack(5).returnEventAt(3), 5, 5, 1, 1, 0);
		TestUtil.menu(Editor.edit_delete);
		// Track 5 is blank, so the delete has nothing to remove and leaves no undo step.
		assertFalse(song.getModified());
		assertFalse(song.isUndoable());
	}

	@Test
	public void aSongNarrowerThanTheViewSettlesWithItsViewsValid() throws Exception {
		SongFile s = new SongFile();
		s.track(0, "Drums", "drums.au");
		s.beats = 8;
		s.word(0x80, 500);
		for (int i = 0; i < 8; i++) s.beat();
		s.write(new File(dir, "short.hyp"));
		IMPSSong song = TestUtil.open(new File(dir, "short.hyp").getPath());
		final Component[] panes = { song.editscroll, song.getTrackLister().getParent().getParent() };
		// The song's 8 beats are fewer than the view shows. After a settling pause, 20 checks
		// spaced 20 ms apart show both panes stay valid rather than being valid just once.
		TestUtil.sleep(500);
		for (int i = 0; i < 20; i++, TestUtil.sleep(20))
			TestUtil.onEDT(() -> assertTrue(panes[0].isValid() && panes[1].isValid()));
	}

	@Test
	public void bigHelpNamesBeatsAsTheOptionSays() {
		IMPSSong song = TestUtil.open(example());
		IMPSEvent jump = eventAt(song.getSystemTrack(), 11, IMPSJumpEvent.class);
		// With 4 beats a bar, beat index 11 is bar 3, beat 4, and index 4 is bar 2, beat 1;
		// without bars the text counts from 1, giving 12 and 5.
		assertEquals("Jump from the end of bar 3, beat 4 to the beginning of bar 2, beat 1.", jump.bigHelp);
		Options.beatsasbars = false;
		// Existing events keep their old text until updateBigHelp rebuilds it.
		Editor.updateBigHelp();
		assertEquals("Jump from the end of beat 12 to the beginning of beat 5.", jump.bigHelp);
		// the cell under the pointer shows the help of the event there
		IMPSMultiEvent cell = song.getSystemTrack().returnEventAt(11);
		// read on the event thread at once, before a move of the real pointer can change it
		final String[] shown = new String[1];
		// The enter event and the read happen in the same event-thread task.
		TestUtil.onEDT(() -> {
			TestUtil.mouse(cell, MouseEvent.MOUSE_ENTERED, 30, 5, 0, 0);
			shown[0] = Editor.infobar.info;
		});
		assertEquals(jump.bigHelp, shown[0]);
		// The exit event ends the pointer's stay in the cell.
		TestUtil.mouse(cell, MouseEvent.MOUSE_EXITED, 30, 5, 0, 0);
	}

	@Test
	public void beatsBarsAndTheirText() {
		TestUtil.menu(Editor.file_new);
		BeatTrack b = Editor.getCurrentSong().getBeatTrack();
		// Index 5 is the sixth beat: bar 5 / 4 + 1 = 2 and beat 5 % 4 + 1 = 2; bar 2 starts at
		// index 4.
		assertEquals(2, b.beatToIntBar(5));
		assertEquals(2, b.beatToIntBeat(5));
		assertEquals(4, b.barToBeat(2));
		assertEquals("bar 2, beat 2", b.beatToString(5));
		assertEquals(5, b.stringToBeat(b.beatToShortString(5)));
		assertEquals(35 * 5, b.getBeatXCoord(5));
		// "x" is no number, "0" comes before the first beat, and "49" is past the 48 beats of a
		// new song; each must throw NumberFormatException.
		for (String bad : new String[] { "x", "0", "49" }) {
			try {
				b.stringToBeat(bad);
				fail(bad);
			} catch (NumberFormatException e) {
			}
		}
	}
}
