/*
 * Checks playback at three levels: encode reproduces the two passes IMPSSong.play() makes over a
 * song's beats, Base hosts an IMPSPlayer over a stream built by SongFile and records each clip
 * call and beat in order, and the remaining tests use the editor's Play menu on songs written to a
 * temporary folder. Timing is checked by polling every 5 ms with timeouts. Play positions are read
 * from the beat track's playposition, where -1 means no play. Every song is closed after each
 * test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.swing.JViewport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playback: the stream a song encodes to, the player run over a stream, and the Play menu's jobs
 * in the editor on songs written by SongFile (the example loops 4..11 at 500 ms a beat).
 */
public class PlaybackTest {
	/**
	 * Holds example.hyp and short.hyp, written once for the class.
	 */
	static File dir;

	@BeforeClass
	public static void start() throws IOException {
		TestUtil.editor();
		dir = Files.createTempDirectory("playback").toFile();
		SongFile.example(dir);
		SongFile s = new SongFile();	// no jump: drums at beats 0 and 2 of 8, 100 ms a beat
		s.track(0, "Drums", "drums.au");
		s.beats = 8;
		s.word(0x80, 100).beat().op(0x43, 0).beat().beat().op(0x43, 0);
		// Beats 3 to 7 are empty, so the song has 8 beats but the last events at beat 2.
		for (int i = 3; i < 8; i++) s.beat();
		s.write(new File(dir, "short.hyp"));
	}

	@After
	public void closeSongs() {
		TestUtil.closeAll();
	}

	static IMPSSong open(String name) {
		return TestUtil.open(new File(dir, name).getPath());
	}

	static void waitUntil(BooleanSupplier c, long ms) {
		// The condition is tested before the deadline, so one that is already true passes at once;
		// otherwise the test fails with "timed out" when ms have passed.
		for (long end = System.currentTimeMillis() + ms; !c.getAsBoolean(); TestUtil.sleep(5))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/** The beats the ruler marks as played during ms, each change once */
	static List<Integer> marks(IMPSSong s, long ms) {
		Vector<Integer> v = new Vector<>();
		// Samples every 5 ms for ms milliseconds and records the position each time it changes,
		// skipping negative positions.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; TestUtil.sleep(5)) {
			int p = s.getBeatTrack().playposition;
			if (p >= 0 && (v.isEmpty() || v.lastElement() != p)) v.add(p);
		}
		return v;
	}

	static int viewX(IMPSSong s) {
		// The horizontal scroll offset of the song's editing view; 0 means scrolled fully left.
		return s.editscroll.getViewport().getViewPosition().x;
	}

	static Object field(Object o, String name, Object value) throws Exception {
		// Reads a field of the object's own class through reflection, sets it first when value is
		// not null, and returns its value.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		if (value != null) f.set(o, value);
		return f.get(o);
	}

	/** The bytes IMPSSong.play() builds for the player, before it marks where the song ends */
	static byte[] encode(IMPSSong s) throws IOException {
		int n = s.getNumberOfBeats();
		// These are static fields of IMPSSong, reset here before the first pass.
		IMPSSong.beatOffset = new int[n + 1];
		IMPSSong.tmpoffset = 0;
		IMPSSong.beatNumber = -1;
		// The first pass lays out each beat and fills beatOffset; the final entry after the loop
		// records the offset past the last beat.
		for (int b = 0; b < n; b++) s.getTrackList().layoutSave(b);
		IMPSSong.beatOffset[++IMPSSong.beatNumber] = IMPSSong.tmpoffset;
		IMPSSong.tmpoffset = 0;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The second pass writes the bytes of each beat, after tmpoffset is reset.
		for (int b = 0; b < n; b++) s.getTrackList().save(b, os);
		// The same two bytes that Base.play appends to a SongFile stream.
		os.write(0);
		os.write(1);
		return os.toByteArray();
	}

	/** An AudioClip telling what it is asked; IMPSClip asks its two clips, here one, to stop */
	static AudioClip recorder(final Vector<String> log, final String name) {
		return new AudioClip() {
			public void play() { add(log, "play " + name); }
			public void loop() { add(log, "loop " + name); }
			public void stop() { add(log, "stop " + name); }
		};
	}

	static void add(Vector<String> log, String s) {
		// Drops an entry equal to the last one, so a clip stopped twice in a row is logged once.
		if (log.isEmpty() || !log.lastElement().equals(s)) log.add(s);
	}

	/** A host for a player: three recorded clips, and the beats reported, with their times */
	static class Base implements IMPSBase, IMPSPlayListener {
		/**
		 * Shared by the clips and by playPositionIs, so clip calls and beats appear in the order
		 * they happened.
		 */
		Vector<String> log = new Vector<>();
		Vector<Long> times = new Vector<>();
		IMPSClip[] clips = new IMPSClip[3];
		/**
		 * Written by the player's thread and polled by the test's thread.
		 */
		volatile boolean stopped;

		Base() {
			for (int i = 0; i < 3; i++) clips[i] = new IMPSClip(recorder(log, "" + i));
		}

		IMPSPlayer play(SongFile f) {
			// Appends the same closing bytes as encode.
			f.events.write(0);
			f.events.write(1);
			IMPSPlayer p = new IMPSPlayer(this, f.events.toByteArray(), 0, 3, f.markers.size(), false);
			// Registered before start, so the first beat is reported.
			p.addPlayListener(this);
			p.start();
			return p;
		}

		/**
		 * Holds the vector's lock, the one its add uses, so the count cannot run while the
		 * player's thread adds an entry.
		 */
		long beats() { synchronized (log) { return log.stream().filter(e -> e.startsWith("beat")).count(); } }
		/**
		 * Clip numbers outside 0 to 2 yield null.
		 */
		public IMPSClip getClip(int n) { return n >= 0 && n < 3 ? clips[n] : null; }
		public void playPositionIs(int p) {
			// Negative positions are not beats and are not logged.
			if (p < 0) return;
			add(log, "beat " + p);
			times.add(System.currentTimeMillis());
		}
		public void pauseIs(boolean p) { }
		public void stop() { stopped = true; }
		public int getWord(byte[] d, int w) { return IMPSSong.word(d, w); }
		public int getToUnsigned(byte b) { return IMPSSong.toUnsigned(b); }
		public AudioClip getAudioClip(URL u) { return null; }
		public AppletContext getAppletContext() { return null; }
		public void repaint() { }
		public Image getImage(URL u) { return null; }
	}

	@Test
	public void encodedSongIsTheStreamItWasReadFrom() throws IOException {
		byte[] file = Files.readAllBytes(new File(dir, "example.hyp").toPath());
		byte[] enc = encode(open("example.hyp"));
		// The encoding equals the last enc.length bytes of the file the song was read from.
		assertArrayEquals(Arrays.copyOfRange(file, file.length - enc.length, file.length), enc);
	}

	@Test
	public void playerPlaysTheBeatsInOrderAcrossAJumpStartingAndStoppingClips() throws InterruptedException {
		SongFile f = new SongFile();
		f.word(0x80, 100).beat().op(0x43, 0);	// beat 0: 100 ms a beat, clip 0
		f.beat().op(0x44, 0);			// beat 1: clip 0 cut short
		f.beat().events.write(0x02);		// beat 2: loopback, clip 1 once only, clip 2
		f.word(0x80, 100).op(0x48, 1).op(0x43, 2);
		f.beat().word(0x80, 300);		// beat 3: 300 ms a beat
		f.beat().jumpTo(2).beat();		// beat 4: back to beat 2
		Base b = new Base();
		IMPSPlayer p = b.play(f);
		// Stops once nine beats are logged; the check then reads the first 15 entries.
		waitUntil(() -> b.beats() >= 9, 5000);
		p.stop();
		p.join(1000);
		// Clip 0 stops before beat 1 is reported; clip 1, marked once only, plays on the first
		// pass through beat 2 alone, and clip 2 on each pass.
		assertEquals(Arrays.asList("play 0", "beat 0", "stop 0", "beat 1", "play 1", "play 2", "beat 2", "beat 3",
				"beat 4", "play 2", "beat 2", "beat 3", "beat 4", "play 2", "beat 2"), b.log.subList(0, 15));
		assertTrue(b.times.get(2) - b.times.get(1) < 250);	// beat 1 lasts 100 ms
		assertTrue(b.times.get(4) - b.times.get(3) >= 290);	// beat 3 lasts 300 ms
		assertTrue(b.times.get(6) - b.times.get(5) < 250);	// beat 2 again at 100 ms
	}

	@Test
	public void playerGoesBackToTheLoopbackWhileAClipIsUnloaded() {
		SongFile f = new SongFile();
		f.word(0x80, 50).beat().op(0x43, 0);	// beat 0
		f.beat().events.write(0x02);		// beat 1: loopback
		f.beat().beat().op(0x43, 1).beat();	// beat 3: clip 1; beat 4
		Base b = new Base();
		// Clip 1 is unloaded until seven beats have passed, so the player cannot reach beat 3 yet.
		b.clips[1].setUnloaded(true);
		b.play(f);
		waitUntil(() -> b.beats() >= 7, 3000);
		b.clips[1].setUnloaded(false);
		waitUntil(() -> b.stopped, 3000);
		// Keeps only the beat numbers: the plays and stops are removed, and so is the word "beat".
		String beats = String.join(" ", b.log).replaceAll("(play|stop) \\d ?", "").replace("beat ", "");
		// While clip 1 is unloaded, play keeps going back from beat 2 to the loopback at 1; once
		// loaded, it plays 3 and 4 and then stops.
		assertTrue(beats, beats.matches("0 1 2 1 2 1 2( 1 2)* 3 4"));
	}

	@Test
	public void playMarksEachBeatOnTheRulerTimerAndProgressBar() throws Exception {
		IMPSSong s = open("example.hyp");
		TestUtil.menu(Editor.play_play);
		// At 500 ms a beat, 1300 ms see beats 0, 1 and 2.
		assertEquals(Arrays.asList(0, 1, 2), marks(s, 1300));
		assertEquals(InfoBar.STATUS_PLAYING, Editor.infobar.currentstatus);
		assertEquals("001:3", field(Editor.tb_timer, "counter", null));
		// Progress after beat 2 over the 12 beats up to beat 11: 3 / 12.
		assertEquals(3 / 12.0, Editor.infobar.progress, 1e-9);	// the last beat with events is 11
	}

	@Test
	public void playbackEndsAfterTheLastBeatWithEvents() throws Exception {
		IMPSSong s = open("short.hyp");
		TestUtil.menu(Editor.play_play);
		// At 100 ms a beat, play ends after beat 2 although the song has 8 beats.
		assertEquals(Arrays.asList(0, 1, 2), marks(s, 800));
		assertFalse(s.getPlaying());
		assertEquals(InfoBar.STATUS_EDITING, Editor.infobar.currentstatus);
		assertEquals("", field(Editor.tb_timer, "counter", null));
		assertTrue(Editor.file.isEnabled());
	}

	@Test
	public void spaceBarPlaysAndStopsWhilePlaying() {
		final IMPSSong s = open("example.hyp");
		// Calls the editor's key handler directly, with the track list as the event's source.
		Runnable space = () -> Editor.editor.keyPressed(new KeyEvent(s.getTrackList(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_SPACE, ' '));
		TestUtil.onEDT(space);
		waitUntil(() -> s.getBeatTrack().playposition == 1, 1000);
		TestUtil.onEDT(space);
		// The second space stops play and clears the position to -1.
		assertFalse(s.getPlaying());
		assertEquals(-1, s.getBeatTrack().playposition);
	}

	@Test
	public void playFromSelectionStartsAtTheEarliestSelectedBeat() {
		final IMPSSong s = open("example.hyp");
		TestUtil.onEDT(() -> {
			s.addEventSelection(s.getTrack(0).returnEventAt(9));
			s.addEventSelection(s.getTrack(1).returnEventAt(6));
		});
		TestUtil.menu(Editor.play_from);
		// The earliest selected beat is 6, and 800 ms at 500 ms a beat see beats 6 and 7.
		assertEquals(Arrays.asList(6, 7), marks(s, 800));
	}

	@Test
	public void pauseHoldsThePositionAndPlayResumesFromIt() {
		IMPSSong s = open("example.hyp");
		TestUtil.menu(Editor.play_play);
		waitUntil(() -> s.getBeatTrack().playposition == 2, 2000);
		TestUtil.menu(Editor.play_pause);
		assertEquals(InfoBar.STATUS_PAUSED, Editor.infobar.currentstatus);
		// While paused, the position stays at 2 for 800 ms.
		assertEquals(Arrays.asList(2), marks(s, 800));
		TestUtil.menu(Editor.play_play);
		// Play resumes from beat 2 and reaches 3 within 400 ms, less than one 500 ms beat.
		waitUntil(() -> s.getBeatTrack().playposition == 3, 400);
		// stopped while paused, the next playback is not paused
		TestUtil.menu(Editor.play_pause);
		TestUtil.menu(Editor.play_stop);
		TestUtil.menu(Editor.play_play);
		assertTrue(s.getPlaying());
	}

	/** Plays the example from beat 10 until the view has scrolled along */
	static IMPSSong playScrolled() {
		final IMPSSong s = open("example.hyp");
		// Beat 10, near the end of the song, so that play scrolls the view to the right.
		TestUtil.onEDT(() -> s.addEventSelection(s.getTrack(0).returnEventAt(10)));
		TestUtil.menu(Editor.play_from);
		waitUntil(() -> viewX(s) > 0, 2000);
		return s;
	}

	@Test
	public void autoscrollFollowsPlayAndStopPutsTheViewBack() {
		IMPSSong s = playScrolled();
		TestUtil.menu(Editor.play_stop);
		// Stop scrolls the view back to 0.
		assertEquals(0, viewX(s));
		assertEquals(-1, s.getBeatTrack().playposition);
		assertEquals(InfoBar.STATUS_EDITING, Editor.infobar.currentstatus);
		// Play from a view left where Freeze stopped: it follows the play back, and Stop returns it
		for (int i = 0; i < 30; i++) {
			TestUtil.menu(Editor.play_from);
			waitUntil(() -> viewX(s) > 0, 2000);
			TestUtil.menu(Editor.play_freeze);
			int x = viewX(s);
			TestUtil.menu(Editor.play_play);
			waitUntil(() -> viewX(s) < x, 2000);
			TestUtil.menu(Editor.play_stop);
			assertEquals(x, viewX(s));
		}
	}

	@Test
	public void freezeStopsKeepingTheView() {
		IMPSSong s = playScrolled();
		// Freeze stops play but leaves the view scrolled.
		TestUtil.menu(Editor.play_freeze);
		assertFalse(s.getPlaying());
		assertTrue(viewX(s) > 0);
	}

	@Test
	public void fastForwardAndRewindMovePlayABar() {
		IMPSSong s = open("example.hyp");
		TestUtil.menu(Editor.play_play);
		waitUntil(() -> s.getBeatTrack().playposition == 1, 1000);
		// From beat 1, fast forward goes to 4 and rewind back to 0.
		TestUtil.menu(Editor.play_ff);
		waitUntil(() -> s.getBeatTrack().playposition == 4, 300);
		TestUtil.menu(Editor.play_rw);
		waitUntil(() -> s.getBeatTrack().playposition == 0, 300);
		// in the last bar there is no next bar: play goes on (ff reads the beat noted before the progress)
		TestUtil.menu(Editor.play_ff);
		// The progress values 5 / 12 and 9 / 12 show two more bars of fast forward before the last
		// one.
		waitUntil(() -> Editor.infobar.progress == 5 / 12.0, 700);
		TestUtil.menu(Editor.play_ff);
		waitUntil(() -> Editor.infobar.progress == 9 / 12.0, 700);
		TestUtil.menu(Editor.play_ff);
		waitUntil(() -> s.getBeatTrack().playposition == 9, 700);
	}

	@Test
	public void scrollToEndAndStartMoveTheView() {
		IMPSSong s = open("example.hyp");
		JViewport v = s.editscroll.getViewport();
		TestUtil.menu(Editor.play_end);
		// The end is the widest offset: view width minus extent width.
		assertEquals(v.getViewSize().width - v.getExtentSize().width, viewX(s));
		assertTrue(viewX(s) > 0);
		TestUtil.menu(Editor.play_start);
		assertEquals(0, viewX(s));
	}

	@Test
	public void trackListerPlayPlaysTheSelectedTracksClips() throws Exception {
		final IMPSSong s = open("example.hyp");
		Vector<String> log = new Vector<>();
		// Replaces each track's private clip with a recorder named after the track.
		for (int i = 0; i < 3; i++) field(s.getTrack(i), "clip", new IMPSClip(recorder(log, s.getTrack(i).getName())));
		TestUtil.onEDT(() -> {
			s.addTrackSelection(s.getTrack(2));
			s.addTrackSelection(s.getTrack(0));
			s.getTrackLister().actionPerformed(new ActionEvent(s.getTrackLister(), ActionEvent.ACTION_PERFORMED, "Play"));
		});
		// The clips play in the order the tracks were selected, Melody then Drums.
		assertEquals(Arrays.asList("play Melody", "play Drums"), log);
	}

	@Test
	public void editClipStartsTheAudioClipEditorOnTheClipFileOrSaysWhy() throws Exception {
		final IMPSSong s = open("example.hyp");
		File out = new File(dir, "edited"), script = new File(dir, "editor.sh");
		// A shell script that writes its first argument to out, standing in as the audio clip
		// editor.
		Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + out + "\n").getBytes());
		script.setExecutable(true);
		String editor = Options.editor;
		Runnable edit = () -> s.getTrackLister().actionPerformed(
				new ActionEvent(s.getTrackLister(), ActionEvent.ACTION_PERFORMED, "Edit Clip"));
		try {
			Options.editor = script.getPath();
			TestUtil.onEDT(() -> s.addTrackSelection(s.getTrack(1)));
			TestUtil.onEDT(edit);
			waitUntil(() -> out.length() > 0, 5000);
			// Edit Clip passed bass.au's path, Bass being the selected track.
			assertEquals(new File(dir, "bass.au").getPath() + "\n", new String(Files.readAllBytes(out.toPath())));
			// An editor path that does not exist produces an error dialog, answered with Cancel.
			Options.editor = new File(dir, "none").getPath();
			Thread t = TestUtil.answer("Cancel");
			TestUtil.onEDT(edit);
			t.join(10000);
			assertTrue(TestUtil.answered.message.text.startsWith("Could not start the audio clip editor"));
		} finally {
			Options.editor = editor;
		}
	}

	@Test
	public void modemSimulationLoadsTheClipsAtTheModemSpeedWhilePlayGoesBack() {
		final IMPSSong s = open("example.hyp");
		double speed = Options.modemspeed;
		try {
			TestUtil.onEDT(() -> Editor.tb_play_test.setState(true));
			TestUtil.menu(Editor.play_play);
			// Only Drums is preloaded; play starts with the other clips unloaded.
			assertFalse(s.getTrack(0).getUnloaded());	// Drums is preloaded
			assertTrue(s.getTrack(1).getUnloaded() && s.getTrack(2).getUnloaded());
			final ModemSimulator ms = TestUtil.waitFor(ModemSimulator.class);
			// The simulator shows Bass while loading it.
			waitUntil(() -> ms.label.getText().equals("Bass"), 1000);
			waitUntil(() -> s.getBeatTrack().playposition == 3, 3000);
			// Beat 4 plays the still unloaded Bass, so play goes back to beat 0 after beat 3.
			assertEquals(Arrays.asList(3, 0), marks(s, 700));	// beat 4 plays Bass: back to the start
			// A very high speed finishes the loading; the simulator closes and play gets past beat
			// 3 to 4.
			Options.modemspeed = 1e6;
			waitUntil(() -> !s.getTrack(1).getUnloaded() && !s.getTrack(2).getUnloaded() && !ms.isShowing(), 2000);
			waitUntil(() -> s.getBeatTrack().playposition == 4, 3000);
		} finally {
			Options.modemspeed = speed;
			// Puts back the speed and switches modem simulation off.
			TestUtil.onEDT(() -> Editor.tb_play_test.setState(false));
		}
	}
}
