import javax.swing.JScrollPane;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A song: its list of tracks, the editing selection and undo state, loading
 * from file and control of playback.
 */
public class IMPSSong extends SegregatedLayout implements IMPSPlayListener, IMPSBase, Runnable, AppletContext
{
	private static final int DEFAULTBEATS = 48;
	
	public PopupMenu popup;

	private TrackLister tracklister;
	private TrackList tracklist;
	private IMPSPlayer player;
	private boolean paused = false;
	private SongMenuItem songmenuitem;
	private Vector clip;
	public EditScrollPane editscroll;
	private String uniqueName;
	private boolean saved = false;
	private Thread loader;
	private Thread autosave;

	private String filename;
	private boolean modified = false; // has file been changed
	private int nobeats; // number of beats
	
	// true whilst a file is being loaded
	private static boolean loading;

	/**
	 * List of edits (class Edit) that can be undone or redone.
	 */
	protected Vector undo_buffer = new Vector();

	/**
	 * List of selected events (class {@link IMPSEvent}), beats (class
	 * Integer) or tracks (class Track).
	 */
	protected Vector selection = new Vector();

	/**
	 * The last event selected; start of a range selection
	 */
	protected IMPSEvent lastSelected;
	
	/**
	 * The last beat selected; start of a range selection
	 */
	protected int lastBeatSelected;
	
	/**
	 * The last track selected; start of a range selection. May be null.
	 */
	protected Track lastTrackSelected;

	/**
	 * The position in the undo buffer of the last operation performed (what
	 * would be undone with undo).
	 */
	protected int undo_position = -1;
	protected int last_save = -1;
	protected int last_autosave = -1;

	/**
	 * The song most recently constructed.
	 */
	public static IMPSSong lastCreated;

	/**
	 * Offset of each beat in the encoded song data.
	 */
	public static int[] beatOffset;

	public static int beatNumber, tmpoffset;

	/**
	 * Number of beats in the file being loaded.
	 */
	public static int n_beats;

	public static boolean publish = false;

	/**
	 * Path of the file last loaded.
	 */
	public static String filepath;

	/** File format version */
	private static final byte MAJOR_VERSION = 3;
	private static final byte MINOR_VERSION = 0;
	/** Oldest file format version that can be read */
	private static final byte COMPAT_MAJOR_VERSION = 2;
	private static final byte COMPAT_MINOR_VERSION = 1;

	/** Song Title */
	private String title;
	/** Song Author */
	private String author;
	/** Song Copyright */
	private String copyright;

	/** Counter used to name new songs */
	private static int newSongCount = 1;

	/** Last play position reported by the player; -1 when not playing */
	private int lastpos = -1;

	private int runtype; // which job run() performs

	/** Simulated loading of the clips */
	private static final int TYPE_LOADER = 2;
	
	private static final int TYPE_AUTOSAVE = 3;

	private boolean started = false;

	private ModemSimulator loaderProgress; // progress dialog for the simulated loading

	private boolean saveState = false;

	public int oldScroll, maxPlayPos;

	//***********************************************************************
	//**************************** BASIC MECHANICS
	//***********************************************************************
	
	/** Creates an empty song */
	public IMPSSong() throws EditorFileException {
		this(null);
	}
	
	/**
	 * Creates a song, loaded from the given file, or an empty song if the
	 * filename is null.
	 */
	public IMPSSong(String filename) throws EditorFileException {

		super(1, 2);

		IMPSSong.lastCreated = this;
		setXConstraints(0, 0, 100, 0); // track lister
		setXConstraints(1, 100, 100, 0); // editor
		setYConstraints(0, 0, 100, 0);
		title = "";
		copyright = "";
		uniqueName = Long.toString(System.currentTimeMillis());

		// The static loading flag stops addTrack from laying out after every track. Layout is done
		// once at the end of the constructor.
		IMPSSong.loading = true;
		editscroll = new EditScrollPane();
		editscroll.addKeyListener(Editor.editor);
		tracklist = new TrackList(this);
		tracklist.addKeyListener(Editor.editor);
		editscroll.getHorizontalScrollBar().setUnitIncrement(10);
		editscroll.getVerticalScrollBar().setUnitIncrement(10);
		// Scrolled by autoscroll from the player thread: no blitting, which would paint there
		editscroll.getViewport().setScrollMode(javax.swing.JViewport.SIMPLE_SCROLL_MODE);

		JScrollPane tracklisterScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tracklisterScrollPane.addKeyListener(Editor.editor);
		tracklister = new TrackLister(tracklist, editscroll);
		tracklister.addKeyListener(Editor.editor);

		editscroll.getViewport().add(tracklist);
		setBackground(Color.white);
		editscroll.setBackground(Color.white);
		editscroll.getViewport().setBackground(Color.white);
		tracklisterScrollPane.getViewport().add(tracklister);
		tracklisterScrollPane.setColumnHeader(new TrackListerHeading(new SystemLabel()));

		addKeyListener(Editor.editor);

		add("0,0", tracklisterScrollPane); // track lister
		add("1,0", editscroll); // track list
		
		// loadFile returns false when the backup was restored. The song is then marked modified,
		// and last_save is set to -2, which undo_position never reaches. So undoing can never mark
		// the restored song as unmodified.
		if (filename != null) {
			try {
				// restored from backup: the song differs from the saved file
				if (!loadFile(filename))
				{
					modified = true;
					last_save = -2;
				}
			} catch (FileNotFoundException e) {
				// The flag is cleared before each rethrow, otherwise isLoading() would stay true
				// after a failed load.
				IMPSSong.loading = false;
				throw new EditorFileException(e.getMessage(), filename, 0);
			} catch (SecurityException e) {
				IMPSSong.loading = false;
				throw new EditorFileException(e.getMessage(), filename, 0);
			} catch (IOException e) {
				IMPSSong.loading = false;
				throw new EditorFileException(e.getMessage(), filename, 0);
			} catch (RuntimeException e) {
				IMPSSong.loading = false;
				throw e;
			}
			IMPSEvent.clipinbin = null;
			saved = true;
			this.filename = filename;
		} else {
			// Unsaved songs are named Song1.hyp, Song2.hyp and so on. The counter is shared by all
			// songs.
			this.filename = "Song" + newSongCount++ + ".hyp";
			saved = false;
			setNumberOfBeats(DEFAULTBEATS);
		}
		IMPSSong.loading = false;
		// This layout must come after loading is cleared and all tracks are in place.
		tracklist.doLayout(); // do layout *once* after load.
	}// end constructor

	/**
	 * Stops the autosave, waits for any save in progress and deletes the
	 * backup file.
	 */
	public void cleanup() {
		if (autosave != null) {
			autosave.stop();
			autosave = null;
		}
		// cleanup takes the save lock, waiting out any save in progress, and then releases it.
		// This way the backup is not deleted while a save is writing.
		while (!saveState(true))
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		saveState(false);
		IMPSSong.getBackupFile(filename).delete();
	}

	/**
	 * Returns the temporary file for the given file: the extension replaced by
	 * "tmp" and the leaf prefixed with '~' and '_' characters.
	 */
	public static File getTempFile(String fileName) {
		// The extension becomes "tmp", and '~'/'_' characters are prepended until the name before
		// the dot is 8 characters long (at least one is always added). For example, "song.hyp"
		// becomes "~_~_song.tmp".
		String leaf = Track.getLeafName(fileName); //get just the filename
		int pos;
		if (leaf.lastIndexOf('.') > -1) {
			leaf = leaf.substring(0, leaf.lastIndexOf('.') + 1);
			leaf += "tmp";
			pos = 8 - leaf.lastIndexOf('.');
		} else {
			pos = 8 - leaf.length();
		}

		if (pos <= 0)
			pos = 1;

		// Characters are prepended from the highest count down, so the character for count 1 ends
		// up first. Odd counts give '~'.
		for (int count = pos; count > 0; count--) {
			if ((count % 2) == 1)
			{
				leaf = "~" + leaf;
			} else {
				leaf = "_" + leaf;
			}
		}
		return new File(getFilePath(fileName) + File.separator + leaf);

	}

	/** Return a backup file */
	public static File getBackupFile(String filename) {
		// This works like getTempFile, but the extension becomes "bk" and the '~'/'_' order is
		// swapped. For example, "song.hyp" becomes "_~_~song.bk".
		String leaf = Track.getLeafName(filename);
		int pos;
		if (leaf.lastIndexOf('.') > -1) {
			leaf = leaf.substring(0, leaf.lastIndexOf('.') + 1);
			leaf += "bk";
			pos = 8 - leaf.lastIndexOf('.');
		} else {
			pos = 8 - leaf.length();
		}

		if (pos <= 0)
			pos = 1;

		for (int count = pos; count > 0; count--) {
			if ((count % 2) == 0) {
				leaf = "~" + leaf;
			} else {
				leaf = "_" + leaf;
			}
		}

		File backup;
		// Only an absolute filename gets the computed leaf beside the song. A relative one maps to
		// the editor's "bak" directory and keeps its own leaf name unchanged.
		if (new File(filename).getAbsolutePath().equals(filename)) //absolute path?
		{
			backup = new File(getFilePath(filename) + File.separator + leaf);
		} else // no - use the editor's directory
		{
			backup = new File(Editor.editorpath + File.separator + "bak"
					+ File.separator + Track.getLeafName(filename));
		}
		return backup;
	}// end getBackupFile

	/**
	 * Starts the thread to do the given job, then waits until it has begun.
	 */
	public synchronized void startThread(int runtype, Thread thread) {
		// runtype is shared by all jobs, so it must be set before the thread starts. run() reads
		// it only after starting.
		this.runtype = runtype;
		started = false;
		thread.start();
		// This busy-waits until run() sets started. run() does so only for TYPE_LOADER, so any
		// other runtype keeps this loop waiting.
		while (!started) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}// end startThread

	/**
	 * Simulates the loading of the clips over a modem, with progress bar
	 */
	public void run() // called when the thread is started
	{
		Track track;

		// Only TYPE_LOADER does any work. It sets started at once so that startThread can return.
		if (runtype == TYPE_LOADER) {
			started = true;
			int size, pos;
			if (loaderProgress != null) {
				loaderProgress.setVisible(false);
				loaderProgress.dispose();
			}
			loaderProgress = new ModemSimulator();
			loaderProgress.show();
			for (int count = 0; count < tracklist.getNumberOfTracks(); count++) {
				track = tracklist.getTrack(count);
				if (!(track instanceof BlankTrack)) {
					// amount to transfer, from the clip length rounded up to
					// whole kilobytes
					size = 8000 + 125
							* (track.filelength + 1023 & ~0x3ff) / 16;
					pos = 0;
					if (track.getUnloaded()) {
						loaderProgress.setLabel(track.getName());
						loaderProgress.setProgress(0);
					}
					// The loop stops early if something else marks the track as loaded. The
					// progress bar advances by getNetSpeed() * modemspeed * 100 every 100 ms.
					while ((pos < size) && track.getUnloaded()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
						pos += loaderProgress.getNetSpeed() * Options.modemspeed
								* 100;
						loaderProgress.setProgress((double) pos / size);
					}
					if (track.getUnloaded())
						track.setUnloaded(false);
				}
			}// end for (tracklist.getNumberOfTracks())
			loaderProgress.setVisible(false);
			loaderProgress.dispose();
			loaderProgress = null;
		}// end runType == loader
	}

	/** Returns a unique name for this song */
	public String getUniqueName() {
		return uniqueName;
	}

	/** Returns a half-word, an unsigned 2 byte int */
	public static int halfWord(byte[] array, int pos) {
		return toUnsigned(array[pos]) + (toUnsigned(array[pos + 1]) << 8);
	}

	/** Returns a word, a 4 byte little-endian int */
	public static int word(byte[] array, int pos) {
		return toUnsigned(array[pos]) + (toUnsigned(array[pos + 1]) << 8)
				+ (toUnsigned(array[pos + 2]) << 16)
				+ (toUnsigned(array[pos + 3]) << 24);
	}

	/**
	 * Returns a word, assuming it is big-endian.
	 */
	public static int wordBigEndian(byte[] array, int pos) {
		return toUnsigned(array[pos + 3]) + (toUnsigned(array[pos + 2]) << 8)
				+ (toUnsigned(array[pos + 1]) << 16)
				+ (toUnsigned(array[pos]) << 24);
	}

	/** Writes an unsigned two-byte int to the start of the byte array. */
	public static void writeHalfWord(byte[] array, int value) {
		array[0] = (byte) (value % 256);
		array[1] = (byte) ((value >> 8) % 256);
	}

	/** Writes a four-byte int to the start of the byte array */
	public static void writeWord(byte[] array, int value) {
		array[0] = (byte) (value % 256);
		array[1] = (byte) ((value >> 8) % 256);
		array[2] = (byte) ((value >> 16) % 256);
		array[3] = (byte) ((value >> 24) % 256);
	}

	/** Writes a four byte int to the byte array at the given position */
	public static void writeWord(byte[] array, int pos, int value) {
		array[pos] = (byte) (value % 256);
		array[pos + 1] = (byte) ((value >> 8) % 256);
		array[pos + 2] = (byte) ((value >> 16) % 256);
		array[pos + 3] = (byte) ((value >> 24) % 256);
	}

	/** Casts a signed byte to an unsigned int */
	public static int toUnsigned(byte value) {
		int value2 = value;
		if (value < 0) {
			value2 += 256;
		}

		return value2;
	}

	public static int roundWord(int value) // rounds up to a 4 byte boundary
	{
		return (value + 3) & ~3;
	}

	//*****************************************************************
	//*********************** EVENT SELECTION
	//*****************************************************************

	public void repaintTracklister() {
		tracklister.repaint();
	}

	public Vector getSelection() {
		return selection;
	}

	private void clearTrackSelection() {
		for (int count = 0; count < selection.size(); count++) {
			((Track) selection.elementAt(count)).setSelected(false);
		}
		selection.setSize(0);
		Editor.edit_delete.setEnabled(false);
	}// end clearTrackSelection

	private void clearBeatSelection()
	{
		for (int count = 0; count < selection.size(); count++)
		{
			// Beats at or past the current beat count are skipped, because their events no longer
			// exist.
			if (((Integer) selection.elementAt(count)).intValue() < getNumberOfBeats()) {
				getBeatTrack().returnEventAt(
						(Integer) selection.elementAt(count)).setSelected(false);
			}
		}
		selection.setSize(0);
	}

	public void selectAll() {
		// Only a track selection is cleared first. Event selections are left for
		// tracklist.selectAll to handle.
		if (selection.size() != 0 && selection.elementAt(0) instanceof Track) {
			clearTrackSelection();
		}
		tracklist.selectAll();
	} // end selectAll

	public void clearSelection() {
		if (selection.size() == 0)
			return;
		Editor.edit_delete.setEnabled(false);
		if (selection.elementAt(0) instanceof IMPSEvent) {
			clearEventSelection();
			return;
		} else if (selection.elementAt(0) instanceof Integer) {
			clearBeatSelection();
			return;
		} else if (selection.elementAt(0) instanceof Track) {
			clearTrackSelection();
			return;
		}
	} // end clearSelection

	private void clearEventSelection() {
		for (int count = 0; count < selection.size(); count++) {
			((IMPSEvent) selection.elementAt(count)).setSelected(false);
		}
		selection.setSize(0);
		Editor.edit_delete.setEnabled(false);
	}// end method clearEventSelection

	/** Toggles the selection of a track. */
	public void toggleTrackSelection(Track track) {
		// selection vector must either be empty or contain Tracks.
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof Track))
			return;

		if (track.getSelected()) {
			selection.removeElement(track);
			track.setSelected(false);
			if (selection.size() == 0)
			{
				Editor.edit_delete.setEnabled(false);
			}
		} else {
			addTrackSelection(track);
			Editor.edit_delete.setEnabled(true);
		}
		lastTrackSelected = track;
		return;
	}
	
	/**
	 * Toggles the selection of every event at the given beat.
	 */
	public void toggleBeatSelection(int beat) {
		toggleEventSelection(getSystemTrack().returnEventAt(beat));
		for (int i = 0; i < getNumberOfTracks(); i++)
			toggleEventSelection(getTrack(i).returnEventAt(beat));
		lastBeatSelected = beat;
		Editor.edit_delete.setEnabled(selection.size() != 0);
	}
	/** Toggle selection. */
	public void toggleEventSelection(IMPSEvent event) {

		// selection vector must either be empty or contain IMPSEvents.
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof IMPSEvent))
			return;

		if (event.getSelected()) {
			selection.removeElement(event);
			event.setSelected(false);
			// also release the sub-events that addEventSelection selected with it
			for (int ict = 0; ict < event.getNumberOfEvents(); ict++)
				if (event.elementAt(ict).getBeat() == event.getBeat()) {
					selection.removeElement(event.elementAt(ict));
					event.elementAt(ict).setSelected(false);
				}
			if (selection.size() == 0)
			{
				Editor.edit_delete.setEnabled(false);
			}
		} else {
			Editor.edit_delete.setEnabled(true);
			addEventSelection(event);
		}
		lastSelected = event;
		return;
	}
	
	/**
	 * Adds the events at the given beat of the system track and of every
	 * non-blank track to the selection.
	 */
	public void addBeatSelection(int beat) {
		addEventSelection(getSystemTrack().returnEventAt(beat));
		for (int i = 0; i < getNumberOfTracks(); i++) {
			if (!(getTrack(i) instanceof BlankTrack))
			{
				addEventSelection(getTrack(i).returnEventAt(beat));
			}

		}
		Editor.edit_delete.setEnabled(true);
		lastBeatSelected = beat;
		lastSelected = getSystemTrack().returnEventAt(lastBeatSelected);
	}

	/** Add a single track to selection list */
	public void addTrackSelection(Track track) {

		// selection vector must either be empty or contain Tracks.
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof Track))
			return;
		if (!track.getSelected()) {
			selection.addElement(track);
			track.setSelected(true);
			Editor.edit_delete.setEnabled(true);
		}

		lastTrackSelected = track;
		return;
	}

	/** Add a single event to selection list */
	public void addEventSelection(IMPSEvent event) {

		// selection vector must either be empty or contain IMPSEvents.
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof IMPSEvent))
			return;

		if (!event.getSelected()) {
			Editor.edit_delete.setEnabled(true);
			selection.addElement(event);
			event.setSelected(true);
			// also select the sub-events at the same beat
			if (event instanceof IMPSMultiEvent) {
				for (int ict = 0; ict < ((IMPSMultiEvent) event)
						.getEvents().size(); ict++) {
					IMPSEvent subevent = (IMPSEvent) ((IMPSMultiEvent) event)
							.getEvents().elementAt(ict);
					if (subevent.getBeat() == event.getBeat() && !subevent.getSelected())
					{
						selection.addElement(subevent);
						subevent.setSelected(true);
					}
				}
			}
		}

		lastSelected = event; // for range select
		lastBeatSelected = event.getBeat();
	}

	/**
	 * Selects a list of beats; lastElement makes the last one the start of
	 * the next range selection
	 */
	public void addBeatSelection(Vector beats, boolean lastElement) {
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof IMPSEvent))
			return;
		if (beats == null)
			return;
		Editor.edit_delete.setEnabled(true);
		// Each single-beat add overwrites lastBeatSelected. The original is restored so that the
		// range anchor stays put unless lastElement is set.
		int lastcache = lastBeatSelected;
		for (int count = 0; count < beats.size(); count++)
		{
			addBeatSelection(((Integer) beats.elementAt(count)).intValue());
		}
		lastBeatSelected = lastcache;
		if (lastElement)
			lastBeatSelected = (Integer) beats.elementAt(beats.size()-1);
	}// end addBeatSelection

	public void addTrackSelection(Vector tracks, boolean lastElement) {
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof Track))
			return;
		if (tracks == null)
			return;
		Editor.edit_delete.setEnabled(true);
		for (int count = 0; count < tracks.size(); count++)
		{
			if (!((Track) tracks.elementAt(count)).getSelected()) {
				selection.addElement(tracks.elementAt(count));
				((Track) tracks.elementAt(count)).setSelected(true);
			}
		}
		if (lastElement)
			lastTrackSelected = (Track) tracks.elementAt(tracks.size()-1);
	}// end addTrackSelection

	/**
	 * Selects a list of events; lastElement makes the last one the start of
	 * the next range selection
	 */
	public void addEventSelection(Vector events, boolean lastElement) {
		// selection vector must either be empty or contain IMPSEvents.
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof IMPSEvent))
			return;
		if (events == null)
			return;
		Editor.edit_delete.setEnabled(true);

		for (int count = 0; count < events.size(); count++)
		{
			if (!((IMPSEvent) events.elementAt(count)).getSelected()) {
				selection.addElement(events.elementAt(count));
				((IMPSEvent) events.elementAt(count)).setSelected(true);
			}

		}
		if (lastElement)
			lastSelected = (IMPSEvent) events.elementAt(events.size()-1);
	}// end addEventSelection

	/**
	 * Selects from the last selected beat to the specified beat.
	 */
	public void rangeBeatSelection(int beat) {
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof IMPSEvent))
			return;

		int lcache = lastBeatSelected;

		Vector update = new Vector(Math.abs(beat - lcache));

		for (int count = Math.min(beat, lcache); count <= Math.max(beat, lcache); count++) {
			update.addElement(new Integer(count));
		}

		addBeatSelection(update, false);
	} // end rangeBeatSelection

	/** Selects from the last selected track to the specified track */
	public void rangeTrackSelection(Track track) {
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof Track))
			return;
		// With no previous track, the range starts at track 0. A negative track number on either
		// end aborts the range.
		int lcache = (lastTrackSelected == null) ? 0 : lastTrackSelected
				.getTrackNumber();
		
		int pcache = track.getTrackNumber();
		if(pcache < 0 || lcache < 0) return;
		
		Vector update = new Vector(Math.abs(lcache - pcache));

		for (int count = Math.min(lcache, pcache); count <= Math.max(lcache,
				pcache); count++) {
			update.addElement(getTrack(count));
		}

		addTrackSelection(update, false);
	} // end rangeTrackSelection

	/**
	 * Selects from the last selected event to the specified event
	 */
	public void rangeEventSelection(IMPSEvent event) {
		if (selection.size() != 0
				&& !(selection.elementAt(0) instanceof IMPSEvent))
			return;
		int lcache; // track number of last event
		int lbeat; // beat of last event
		if (lastSelected == null) {
			lcache = -1;
			lbeat = 0;
		} else {
			lcache = lastSelected.track.getTrackNumber();
			lbeat = lastSelected.getBeat();
		}
		int pcache = event.track.getTrackNumber();
		int pbeat = event.getBeat();

		// A track number of -1 is the system track. Its events in the beat range are added first,
		// and then that end is clamped to track 0 for the loop below.
		if (Math.min(lcache, pcache) == -1) // system track selection
		{
			addEventSelection(getSystemTrack().returnEvents(
					Math.min(lbeat, pbeat), Math.max(lbeat, pbeat)), false);
			if (pcache == lcache)
				return;
			if (pcache < 0)
				pcache = 0;
			if (lcache < 0)
				lcache = 0;
		}
		// A track number of -2 is the beat track, which never joins a range of events.
		if (lcache != -2 && pcache != -2) // not beat track
		{
			for (int ict = Math.min(lcache, pcache); ict <= Math.max(
					lcache, pcache); ict++) {
				addEventSelection(getTrack(ict).returnEvents(
						Math.min(lbeat, pbeat),
						Math.max(lbeat, pbeat)), false);
			}
		}
	} // end rangeEventSelection

	//******************************************************************
	/////////////////// undo and redo
	//******************************************************************

	/**
	 * Obtain whether this edit is equivalent to the edit that would be
	 * undone next.
	 */
	public boolean isundo(Edit edit, boolean reversed) {
		// undo_position indexes the last edit performed, and -1 means none. The flag is inverted,
		// because undo compares against the reverse of the stored edit.
		if (isUndoable()) {
			Edit tmpEdit = (Edit) undo_buffer.elementAt(undo_position);
			if (tmpEdit.getEffectiveClass() != edit.getEffectiveClass())
				return false;

			if (tmpEdit.equivalent(edit, !reversed))
				return true;
		}
		return false;
	}

	/**
	 * Obtain whether this edit is equivalent to the edit that would be
	 * redone next.
	 */
	public boolean isredo(Edit edit, boolean reversed) {
		if (isRedoable()) {
			Edit tmpEdit = (Edit) undo_buffer.elementAt(undo_position + 1);
			if (tmpEdit.getEffectiveClass() != edit.getEffectiveClass())
				return false;

			if (tmpEdit.equivalent(edit, reversed))
				return true;
		}
		return false;
	}

	/** Undo an event-changing function */
	public void undo() {
		if (isUndoable()) {
			((Edit) undo_buffer.elementAt(undo_position)).undo();
		}
		clearSelection();
	} // end undo;

	/** Redo an event-changing function */
	public void redo() {
		if (isRedoable())
			((Edit) undo_buffer.elementAt(undo_position + 1)).run();
		clearSelection();
	} // end redo;

	/** true if undo_position >= 0 && undo_position < undo_buffer.size() */
	public boolean isUndoable() {
		// undo_position runs from -1 up to size-1. The next undo is at undo_position and the next
		// redo at undo_position+1.
		return (undo_position >= 0 && undo_position < undo_buffer.size());
	}

	/**
	 * true if undo_position >= -1 && undo_position + 1 < undo_buffer.size()
	 */
	public boolean isRedoable() {
		return (undo_position >= -1 && undo_position + 1 < undo_buffer.size());
	}

	/**
	 * Sets up the effects of an undo.
	 */
	public void undone() {
		undo_position--;
		// The song counts as unmodified only when the position is back at the edit that was
		// current at the last save.
		if (undo_position == last_save)
			setModified(false);
		else
			setModified(true);
		Editor.edit_redo.setEnabled(true);
		Editor.tb_redo.setUnselectable(false);
		if (!isUndoable()) {
			Editor.edit_undo.setEnabled(false);
			Editor.tb_undo.setUnselectable(true);
		}
	} // end undone

	/** Sets up the effects of a redo. */
	public void redone() {
		undo_position++;
		if (undo_position == last_save)
			setModified(false);
		else
			setModified(true);
		Editor.edit_undo.setEnabled(true);
		Editor.tb_undo.setUnselectable(false);
		if (!isRedoable()) {
			Editor.edit_redo.setEnabled(false);
			Editor.tb_redo.setUnselectable(true);
		}
	} // end redone

	/** Add an Edit to the event-changing undo buffer. */
	public void add_undo(Edit newUndo) {
		// A new edit discards everything after the current position. For example, with 5 edits at
		// position 2, the buffer is cut to 3 and the new edit becomes index 3.
		undo_position++;
		// drop the edits that could have been redone
		undo_buffer.setSize(undo_position);
		undo_buffer.addElement(newUndo);
		setModified(true);
		Editor.edit_undo.setEnabled(true);
		Editor.tb_undo.setUnselectable(false);
		Editor.edit_redo.setEnabled(false);
		Editor.tb_redo.setUnselectable(true);
	}// end add_undo;

	//****************************************************************
	///////////////////////// filebased IO
	//****************************************************************

	/**
	 * Publishing is not available in the demo version.
	 */
	public void publish() throws EditorFileException {
		throw new EditorFileException(
				"Demo version of Hyperceive cannot publish", filename, 1);
	}

	/**
	 * Saving is not available in the demo version.
	 */
	public String saveas() throws EditorFileException {
		throw new EditorFileException(
				"Demo version of Hyperceive cannot save", filename, 1);
	}

	public boolean save() throws EditorFileException {
		// A relative filename goes through saveas, and the backup is deleted only after a
		// successful save.
		if (new File(filename).getAbsolutePath().equals(filename)) {
			return save(filename);
		} else {
			File backup = IMPSSong.getBackupFile(filename);
			String tmp = saveas();
			if (tmp != null) {
				boolean ret = save(tmp);
				if (ret) {
					backup.delete();
					return true;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Loads the song from the given file, offering to restore it from the
	 * backup file if there is one. Returns false if the backup was restored.
	 */
	private boolean loadFile(String filename) throws FileNotFoundException,
			SecurityException, IOException {
		int size, pos, count, count2, filenameLength, notfound = 0;
		boolean okay = true;
		File backup = getBackupFile(filename);
		if (backup.exists()) {
			// display backup selection screen
			Vector responses = new Vector(2);
			responses.addElement("Restore from backup");
			responses.addElement("Delete backup");
			ResponseDialog rd = new ResponseDialog("Backup file found; " +
					"the main copy may not be up to date. If you restore " +
					"from the backup, it is advisable to save the file " +
					"immediately. If you encountered problems while saving, " +
					"you should save to a different location.", responses,
					1);
			rd.show();
			//get result
			if (rd.getResult() == 0) {
				filename = backup.getPath();
				okay = false;
			} else
				backup.delete();
		}
		FileInputStream is = new FileInputStream(filename);
		byte[] array = new byte[size = is.available()];
		int beat;
		IMPSEvent tmpevent;
		is.read(array, 0, size);
		is.close();
		IMPSSong.filepath = getFilePath(filename);

		//read in version
		if (!new String(array, 0, 4, Editor.charEnc).equals("INFS")) {
			throw new EditorFileException("File corrupt (INFS)", filename, 0);
		}
		// Byte 5 holds the major version. Only versions 2 and 3 are accepted, and only 3 carries
		// per-track file lists.
		if (array[5] > MAJOR_VERSION) {
			throw new EditorFileException("File too recent", filename, 0);
		}
		if (array[5] < COMPAT_MAJOR_VERSION) {
			throw new EditorFileException("File too old", filename, 0);
		}

		// current version files store a list of files for each track
		boolean fileList = false;
		if (array[5] == MAJOR_VERSION) {
			fileList = true;
		}

		//flags
		int flags = halfWord(array, 6);

		//number of tracks
		int numberOfTracks = word(array, 8);
		// Files with more than 24 tracks are rejected before any track is built.
		if (numberOfTracks > 24)
			throw new EditorFileException("File has too many tracks", filename, 0);

		pos = 36; // end of the header
		Editor.infobar.setProgress((double) pos / size);

		int titleLength = halfWord(array, 16);
		// The stored lengths include a terminator byte, so one byte fewer is decoded. The position
		// still advances by the full length.
		title = new String(array, pos, titleLength-1, Editor.charEnc);
		pos += titleLength;
		Editor.infobar.setProgress((double) pos / size);

		int infoLength = halfWord(array, 18);
		String info = new String(array, pos, infoLength-1, Editor.charEnc);
		StringTokenizer st2 = new StringTokenizer(info, "\n");
		// author and copyright, separated by a newline
		if (st2.countTokens() == 2) {
			author = st2.nextToken();
			copyright = st2.nextToken();
		} else {
			author = null;
			copyright = info;
		}
		// Track records start on a 4-byte boundary.
		pos = IMPSSong.roundWord(pos + infoLength);
		Editor.infobar.setProgress((double) pos / size);

		//tracks
		Track track;
		for (count = 0; count < numberOfTracks; count++) {
			filenameLength = 0;
			String name = null, clipFile = null;

			int mediaType = word(array, pos);
			// Only the low byte of the media type is checked. The full word is passed on to the
			// track.
			if ((mediaType & 0xff) != 0)
				throw new EditorFileException("I can't cope with "
						+ "media types other than 0!", filename, 0);
			pos += 4;
			if (!fileList) {
				// In the older format there is one zero-terminated string, or two when flag bit 0
				// says names are stored. The last string is the clip file.
				for (; array[pos + filenameLength] != 0; filenameLength++) ;

				// flag bit 0: track names are stored
				if ((flags & 1) == 1) {
					name = new String(array, pos, filenameLength, Editor.charEnc);
					pos += filenameLength + 1;
					for (filenameLength = 0; array[pos
							+ filenameLength] != 0; filenameLength++) ;
				}
				clipFile = new String(array, pos, filenameLength, Editor.charEnc);
				pos += filenameLength + 1;
			} else {
				if ((flags & 1) == 1) {
					for (filenameLength = 0; array[pos
							+ filenameLength] != 0; filenameLength++) ;
					name = new String(array, pos, filenameLength, Editor.charEnc);
					pos += filenameLength + 1;
				}
				int num_files = word(array, pos);
				pos += 4;
				// Every file in the list is skipped over, but only the first becomes the track's
				// clip.
				for (count2 = 0; count2 < num_files; count2++) {
					for (filenameLength = 0; array[pos
							+ filenameLength] != 0; filenameLength++) ;
					if (count2 == 0)
						clipFile = new String(array, pos, filenameLength,
								Editor.charEnc);
					pos += filenameLength + 1;
				}
			}

			try
			{
				// An empty clip name means a blank track.
				if (clipFile.compareTo("") == 0)
					track = new BlankTrack(this, mediaType);
				else
					track = new Track(this, clipFile, name, mediaType);
			} catch (IOException e) {
				throw new EditorFileException(e.getMessage(), filename, 0);
			}
			tracklist.replace(track, count); // set the track in the list
			if (!track.found()) {
				notfound++;
			}
			Editor.infobar.setProgress((double) pos / size);
		}// end track loading
		
		pos = IMPSSong.roundWord(pos);
		// setNumberOfBeats only grows the count, so a file with fewer beats than the current
		// number keeps the larger one.
		setNumberOfBeats(word(array, 12));
		int bLen = 0;

		// n_beats and beatOffset are static, so loading any song overwrites them for every song.
		n_beats = (word(array, 12));
		beatOffset = new int[n_beats];
		tmpoffset = 0;
		beatNumber = -1;
		int pos2 = pos;
		int celldiff;
		boolean beatover = false;

		// first pass: find the offset of each beat
		while (pos < size && !beatover) {
			celldiff = 1;
			beat = IMPSSong.toUnsigned(array[pos]);
			// The lead byte of each cell sets the cell's length. Bytes below 64 take 1 byte. 64–95
			// take 2, 96–111 take 3, 112–127 take 4, 128–159 take 5, 160–191 take 6 and 192–223
			// take 7. For example, a lead byte of 100 means the cell spans 3 bytes. This table
			// must match the one in the second pass.
			if (beat >= 64 && beat < 96)
				celldiff = 2;
			if (beat >= 96 && beat < 112)
				celldiff = 3;
			if (beat >= 112 && beat < 128)
				celldiff = 4;
			if (beat >= 128 && beat < 160)
				celldiff = 5;
			if (beat >= 160 && beat < 192)
				celldiff = 6;
			if (beat >= 192 && beat < 224)
				celldiff = 7;

			// A lead byte of 224 or more starts a variable-length cell that runs up to and
			// including its zero terminator. For example, 5 bytes before the zero give celldiff 6.
			if (beat >= 224) {
				for (count2 = pos; array[count2] != 0; count2++) ;
				celldiff = count2 - pos + 1;
			}

			// A lead byte of 1 marks the end of the event data. The cell is still counted, and
			// then the loop stops.
			if (beat == 1) {
				beatover = true;
			}

			// A zero lead byte opens a beat. Its offset is stored relative to the start of the
			// event data, not the file. Markers beyond n_beats are ignored, so beatOffset never
			// overflows.
			if (beat == 0) {
				if (beatNumber + 1 < n_beats)
					beatOffset[++beatNumber] = tmpoffset;
			}
			pos += celldiff;
			tmpoffset += celldiff;
		}

		// second pass: read the events
		tmpoffset = 0;
		boolean ended = false;

		// The second pass walks the same cells again from the start of the event data. This time
		// each cell, including the end marker, is decoded as an event.
		while (pos2 < size && !ended) {
			celldiff = 1;
			beat = IMPSSong.toUnsigned(array[pos2]);
			if (beat >= 64 && beat < 96)
				celldiff = 2;
			if (beat >= 96 && beat < 112)
				celldiff = 3;
			if (beat >= 112 && beat < 128)
				celldiff = 4;
			if (beat >= 128 && beat < 160)
				celldiff = 5;
			if (beat >= 160 && beat < 192)
				celldiff = 6;
			if (beat >= 192 && beat < 224)
				celldiff = 7;

			if (beat >= 224) {
				for (count2 = pos2; array[count2] != 0; count2++) ;
				celldiff = count2 - pos2 + 1;
			}

			if (beat == 1) {
				ended = true;
			}
			try {
				tmpevent = IMPSEvent.getEvent(array, pos2);
			} catch (IllegalArgumentException e) {
				throw new EditorFileException(e.getMessage(), filename, 0);
			}
			// Only the first beat-length event found sets bLen. Later ones are decoded but
			// ignored.
			if (bLen == 0 && tmpevent instanceof IMPSBLenEvent) {
				bLen = ((IMPSBLenEvent) tmpevent).getBLen();
			}

			pos2 += celldiff;
			tmpoffset += celldiff;
			Editor.infobar.setProgress((double) pos2 / size);
		}
		
		// no beat length stored: use the shortest clip found, or 500 if
		// none was found
		if (bLen == 0) {
			// With no stored beat length, the shortest clip that was found is used. If no clip was
			// found at all, 500 is used. For example, clips of 700 and 450 give bLen 450.
			if (notfound != numberOfTracks) {
				for (count = 0; count < numberOfTracks; count++) {
					if (getTrack(count).found() && (bLen == 0 || bLen > getTrack(count).getLength())) {
						bLen = getTrack(count).getLength();
					}
				}
			} else {
				bLen = 500;
			}
			// The new event is not kept or added to any track here.
			new IMPSBLenEvent(0, bLen);
		}
    		
		// Tracks whose clip was not found take one beat's length, as the dialog below tells the
		// user.
		for (int index = 0; index < numberOfTracks; index++) {
			if (!getTrack(index).found())
				getTrack(index).setLength(bLen);
		}

		if (notfound>0) {
			Vector vect = new Vector();
			vect.addElement("Okay");
			vect.addElement("Cancel load");
			ResponseDialog rd = new ResponseDialog("One or more clips couldn't" +
					" be found. Their lengths is assumed as being the length of one beat" +
					" (as first set in the song). Such clips are drawn in grey on" +
					" the track lister. You may locate the clip using track properties.",
					vect, 1);
			rd.show();
			// Choosing the second response aborts the load with an exception, even though the
			// tracks have already been placed in the list.
			if (rd.getResult() == 1) {
				throw new EditorFileException("Load cancelled",
						filename, 0);
			}
		}

		return okay;

	}// end loadFile

	public static boolean isLoading() {
		return loading;
	}

	/** Adds a track and repaints */
	public void addTrack(Track track, int number) {
		tracklist.add(track, number);
		// During a load, layout is deferred to the constructor.
		if(!loading) tracklist.doLayout();
		tracklister.repaint();
	}

	/**
	 * Removes a track and returns its former track number
	 */
	public int removeTrack(Track track) {
		int num = track.getTrackNumber();
		// The number is read before removal, because afterwards the track no longer has a place in
		// the list.
		tracklist.remove(track);
		tracklist.doLayout();
		tracklister.repaint();
		return num;
	}

	/**
	 * Publishing is not available in the demo version.
	 */
	public boolean publish(String pub) throws EditorFileException {
		throw new EditorFileException(
				"Demo version of Hyperceive cannot publish", pub, 1);
	}

	public boolean save(String file) throws EditorFileException {
		return save(file, true);
	}

	public boolean save(String file, boolean showError) throws EditorFileException {
		return save(file, showError, false);
	}

	public boolean save(String file, boolean showError, boolean setFile)
			throws EditorFileException {
		// wait until no other save is in progress
		while (!saveState(true))
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		boolean okay = save(file, showError, setFile, false);
		saveState(false);
		return okay;
	}

	private boolean autosave() throws EditorFileException {
		boolean rtn = false;
		// If a save already holds the lock, the autosave is skipped and false is returned.
		if (saveState(true)) // don't wait if a save is in progress
		{
			rtn = save(filename, false, false, true);
			saveState(false);
		}
		return rtn;
	}

	/**
	 * With required true, claims the save lock and returns whether it was
	 * free; with required false, releases it.
	 */
	private synchronized boolean saveState(boolean required) {
		// This is a test-and-set under the object lock. It returns true only to the caller that
		// changed the lock from free to held. A release always returns false.
		if (required && !saveState) {
			saveState = true;
			return true;
		} else if (!required && saveState)
			saveState = false;
		return false;
	}

	/**
	 * Saving is not available in the demo version.
	 */
	private boolean save(String file, boolean showError, boolean setFile,
			boolean tmpAutosave) throws EditorFileException {
		throw new EditorFileException(
				"Demo version of Hyperceive cannot save", file, 1);
	}// end save(fileName)

	public String getFileName() {
		return filename;
	}

	protected void setFileName(String filename) {
		this.filename = filename;
	}

	public SongMenuItem getSongMenuItem() {
		return songmenuitem;
	}

	public void setSongMenuItem(SongMenuItem smi) {
		songmenuitem = smi;
	}

	/**
	 * Returns the leaf name of the song's file
	 */
	public String getFileLeaf() {
		String fs;
		try {
			fs = System.getProperty("file.separator", "\\");
		} catch (SecurityException se) {
			fs = "\\";
		}
		// The system's separator is used, falling back to a backslash when the property cannot be
		// read. With no separator in the name, lastIndexOf gives -1, so the whole name is
		// returned.
		return filename.substring(filename.lastIndexOf(fs.charAt(0))+1);
	}
	
	public static String getFilePath(String filename) {
		String fs;
		try {
			fs = System.getProperty("file.separator", "\\");
		} catch (SecurityException se) {
			fs = "\\";
		}
		// The result keeps the trailing separator. A name without one gives "".
		return filename.substring(0, filename.lastIndexOf(fs.charAt(0))+1);
	}

	//****************************************************************
	//////////////////////running and stopping methods
	//****************************************************************

	public void updatePlayEvents(int beat) {
		tracklist.updatePlayEvents(beat);
	}

	public void updateBigHelp() {
		tracklist.updateBigHelp();
	}

	//****************************************************************
	///////////////////////// properties
	//****************************************************************

	public boolean getModified() {
		return modified;
	}

	protected void setModified(boolean b) {
		modified = b;
		Editor.editor.setTitle();
		if (this == Editor.getCurrentSong() && Editor.infobar.currentstatus == InfoBar.STATUS_EDITING)
			Editor.infobar.setStatus(InfoBar.STATUS_EDITING);
	}

	public String getTitle()
	{
		return (title == null) ? "" : title;
	}

	public String getAuthor() {
		return (author == null) ? "" : author;
	}

	public String getCopyright()
	{
		return (copyright == null) ? "" : copyright;
	}

	public void setTitle(String set)
	{
		// An empty string is stored as null. The getters turn null back into "".
		if (set.compareTo("") == 0)
			title = null;
		else
			title = set;
	}

	public void setAuthor(String set)
	{
		if (set.compareTo("") == 0)
			author = null;
		else
			author = set;
	}

	public void setCopyright(String set)
	{
		if (set.compareTo("") == 0)
			copyright = null;
		else
			copyright = set;
	}

	public void processComponentEvent(ComponentEvent e) {
		super.processComponentEvent(e);
	}

	public Track getTrack(int index) {
		return tracklist.getTrack(index);
	}

	public Track getSystemTrack() {
		return tracklist.getSystemTrack();
	}

	public int getTrackNumber(Track track) {
		return tracklist.getTrackNumber(track);
	}

	// shorthand getBeatTrack call
	public BeatTrack getBeatTrack() {
		return tracklist.getBeatTrack();
	}

	public int getNumberOfBeats() {
		return nobeats;
	}

	public int getNumberOfTracks() {
		return tracklist.getNumberOfTracks();
	}

	public TrackLister getTrackLister() {
		return tracklister;
	}

	public TrackList getTrackList() {
		return tracklist;
	}

	/** Increases the number of beats; a smaller number is ignored */
	public void setNumberOfBeats(int beats) {
		// Shrinking is only done through destroyBeats.
		if (beats < nobeats)
			return;
		nobeats = beats;
		tracklist.setNumberOfBeats(nobeats);
	}

	public void destroyBeats(int pos, int number) {
		tracklist.destroyBeats(pos, number);
		// The tracks drop their beats first, then the count and the beat coordinates are updated
		// to match.
		nobeats -= number;
		getBeatTrack().resetBeatCoordinates();
		tracklist.doCompleteLayout();
	}

	public void createBeats(int pos, int number) {
		nobeats += number;
		tracklist.createBeats(pos, number);
		getBeatTrack().resetBeatCoordinates();
		tracklist.doCompleteLayout();
	}

	public boolean getPlaying() {
		if (player != null && !paused)
			return true;
		else
			return false;
	}

	public void play() {
		play(0);
	}

	/**
	 * Resumes a paused player, or encodes the song and starts playing it from
	 * the given beat.
	 */
	public void play(int start) {
		if (player != null) {
			if (paused) {
				paused = false;
				pauseIs(false);
				Editor.infobar.setStatus(InfoBar.STATUS_PLAYING);
				player.setPaused(false);
			}
		} else {
			if (loader != null) {
				loader.stop();
				loader = null;
			}
			lastpos = -1;
			IMPSSong.publish = false;
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				double numcount;
				byte[] data;
				int count, beat;
				numcount = getNumberOfBeats();
				// The array is one longer than the number of beats, so the end-trimming loop below
				// can read beatOffset[beat + 1] for the last beat.
				IMPSSong.beatOffset = new int[(int) numcount+1];
				tmpoffset = 0;
				beatNumber = -1;

				// first pass: work out the offset of each beat
				for (count = 0; count < numcount; count++) {
					tracklist.layoutSave(count);
				}
				// This stores the offset just past the last beat, where the closing 0 and 1 bytes
				// are written.
				beatOffset[++beatNumber] = tmpoffset;
				tmpoffset = 0;

				for (count = 0; count < numcount; count++) {
					tracklist.save(count, os);
				}
				// A final beat marker (0) is followed by the end marker (1). This gives the
				// trailing sentinel beat that beatOffset points at.
				os.write(0);
				os.write((byte) 1);

				data = os.toByteArray();

				// end the song after the last beat that has events
				this.maxPlayPos = getNumberOfBeats();
				// The loop scans back from the last beat to find the last one whose marker is
				// followed by something other than 0 or 1, that is, a beat with events. The byte
				// after the next beat's marker is then overwritten with the end marker, and play
				// stops there. For example, with 48 beats where only beats 0–9 hold events,
				// maxPlayPos becomes 10 and data[beatOffset[10]+1] becomes 1.
				for (beat = maxPlayPos-1; beat >= 0; beat--) {
					if (data[beatOffset[beat]+1] != 0
							&& data[beatOffset[beat]+1] != 1) {
						data[beatOffset[beat+1]+1] = (byte) 1;
						maxPlayPos = beat+1;
						// Setting beat to -1 ends the loop after the first non-empty beat from
						// the end.
						beat = -1;
						//stop
					}
				}

				// Clips are fetched for every track before the player is built.
				for (int index = 0; index < tracklist.getNumberOfTracks(); index++) {
					tracklist.getTrack(index).getClip();
				}

				// play test: only preloaded clips start loaded
				if (Editor.tb_play_test.getState()) {
					for (int index = 0; index < tracklist.getNumberOfTracks(); index++) {
						if (tracklist.getTrack(index).getPreload()) {
							tracklist.getTrack(index).setUnloaded(false);
						} else {
							tracklist.getTrack(index).setUnloaded(true);
						}
					}
					tracklister.repaint();
				}
				// The loader must start before the player, so that tracks marked unloaded can be
				// counted down while playback runs.
				startLoader();
				Editor.infobar.setStatus(InfoBar.STATUS_PLAYING);
				player = new IMPSPlayer(this, data,
						0,
						tracklist.getNumberOfTracks(), maxPlayPos, false);
				// The player always starts at 0. A later start is applied by seeking afterwards.
				if (start > 0) {
					player.setPlayPos(start);
				}
				oldScroll = editscroll.getViewport()
						.getViewPosition().x;
				player.addPlayListener(this);
				player.start();

			}
			catch (IOException e) {
				new ResponseDialog("Error while building sequencing information: "+e.getMessage()).show();
				Editor.infobar.setProgress(0);
				Editor.infobar.setStatus(InfoBar.STATUS_EDITING);
			}
		}
	}// end play()

	public void ff() {
		if (player != null) {
			// Fast forward jumps to the start of the next bar after the last reported position.
			int beat = getBeatTrack().beatToIntBar(lastpos);
			beat++;
			player.setPlayPos(getBeatTrack().barToBeat(beat));
		}
	}// end ff

	public void rw() {
		if (player != null) {
			int beat = getBeatTrack().beatToIntBar(lastpos);
			// Rewind goes to the start of the current bar, or to the previous bar when already on
			// its first beat.
			if (getBeatTrack().beatToIntBeat(lastpos) == 1)
				beat--;
			player.setPlayPos(getBeatTrack().barToBeat(beat));
		}
	}// end rw

	public void scrollToStart() {
		Point viewPos = editscroll.getViewport()
				.getViewPosition();
		viewPos.x = 0;
		editscroll.getViewport().setViewPosition(viewPos);
	}// end scrollToStart

	public void scrollToEnd() {
		Point viewPos = editscroll.getViewport()
				.getViewPosition();
		viewPos.x = editscroll.getViewport().getViewSize().width
				- editscroll.getViewport().getExtentSize().width;
		editscroll.getViewport().setViewPosition(viewPos);
	}// end scrollToEnd

	public void scrollToBeat(int position) {
		Point viewPos = editscroll.getViewport()
				.getViewPosition();
		// The view only scrolls when the beat's neighbours fall outside it. The beat is then
		// centred, never scrolling left of 0.
		if (viewPos.x > getBeatTrack().getBeatXCoord(position-1)
				|| viewPos.x
						+ editscroll.getViewport()
								.getExtentSize().width < getBeatTrack()
						.getBeatXCoord(position+1)) {
			viewPos.x = getBeatTrack().getBeatXCoord(position)
					- editscroll.getViewport().getExtentSize().width
					/ 2;
			if (viewPos.x < 0)
				viewPos.x = 0;
			editscroll.getViewport().setViewPosition(viewPos);

		}
	}// end scrollToBeat

	public void restoreScrollPosition() {
		Point viewPos = editscroll.getViewport()
				.getViewPosition();
		viewPos.x = oldScroll;
		editscroll.getViewport().setViewPosition(viewPos);
	}// end restoreScrollPosition

	public void stopPlaying() {
		stopPlaying(true);
	}

	public void stopPlaying(boolean restore) {
		paused = false;
		pauseIs(false);
		Editor.infobar.setProgress(0);
		Editor.infobar.setStatus(InfoBar.STATUS_EDITING);
		Editor.tb_timer.setCounter(-1, -1);
		if (player != null)
			player.stopMusic();
		makeStop(true, restore);
	}

	public void makeStop(boolean toolbar) {
		makeStop(toolbar, true);
	} // default
	
	public void makeStop(boolean toolbar, boolean restore) {
		// The play marker is cleared only if a position was shown.
		if (lastpos != -1) {
			tracklist.getBeatTrack().playposition = -1;
			tracklist.getBeatTrack().repaint();
		}
		lastpos = -1;
		if (player != null) {
			tracklist.dropClips();
			Thread playerThread;
			// player is cleared before the thread is stopped, so getPlaying and play see no player
			// while it shuts down.
			playerThread = player;
			player = null;
			if (toolbar)
				Editor.tb_play_stop.setState(true);
			// The view is put back once the player is stopped, so that no last autoscroll of its
			// moves it again; also when the player stops itself at the end, where stop throws.
			try {
				playerThread.stop();
			} finally {
				if (Options.autoscroll && restore)
					restoreScrollPosition();
			}
		}
	}

	public void stop() {
		paused = false;

		// The loader thread and its progress dialog are torn down before the player.
		if (loader != null) {
			loader.stop();
			loader = null;
		}
		if (loaderProgress != null) {
			loaderProgress.setVisible(false);
			loaderProgress.dispose();
			loaderProgress = null;
		}
		if (player != null)
		{
			stopPlaying();
		}
	}

	public void pause() {
		if (player != null) {
			player.setPaused(true);
			paused = true;
			Editor.infobar.setStatus(InfoBar.STATUS_PAUSED);

		}
	}// end pause

	public void pauseIs(boolean bool) {
		tracklist.getBeatTrack().pauseIs(bool);
	}

	public static boolean isPlaying() {
		// This reports on the editor's current song, not on any particular instance.
		return Editor.getCurrentSong().lastpos != -1;
	}

	public void playPositionIs(int value) {
		if (value == -1)
			return;

		tracklist.getBeatTrack().playposition = value;
		tracklist.getBeatTrack().repaint();
		lastpos = value;
		
		// For example, value 9 with maxPlayPos 10 gives progress 1.0.
		Editor.infobar.setProgress((double)(value+1)/maxPlayPos);
		Editor.tb_timer.setCounter(getBeatTrack().beatToIntBar(value), getBeatTrack().beatToIntBeat(value));
		
		if (Options.autoscroll) {
			int pos = getBeatTrack().getBeatXCoord(value);
			Point viewPos = editscroll.getViewport(). getViewPosition();
			// The view jumps half a width right when the position passes 3/4 of it. When the
			// position is before 1/4, the view moves so the position sits at 1/4.
			int leftBound = viewPos.x +editscroll.getViewport().getExtentSize().width / 4;
			int rightBound = viewPos.x +editscroll.getViewport().getExtentSize().width *3/ 4;
			viewPos.x += editscroll.getViewport().getExtentSize().width/2;

			if (pos > rightBound) { //beyond 3/4
				editscroll.getViewport().setViewPosition(viewPos);

			}

			if (pos < leftBound) { // before 1/4
				viewPos.x = Math.max(0,pos- editscroll.getViewport().getExtentSize().width/4); 
				editscroll.getViewport().setViewPosition(viewPos);

			}//if
		}//autoscroll
	} // endPlayPos

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
	}

	public boolean getSaved() {
		return saved;
	}

	/**
	 * A missing track gives null instead of an exception.
	 */
	public synchronized IMPSClip getClip(int count) {
		try {
			return tracklist.getTrack(count).getClip();
		} catch (NullPointerException npe) {
			return null;
		} catch (ArrayIndexOutOfBoundsException aie)
		{
			return null;
		}
	}

	public int getWord(byte[] array, int start) {
		return IMPSSong.word(array, start);
	}

	public int getToUnsigned(byte datum) {
		return IMPSSong.toUnsigned(datum);
	}

	/** Starts the simulated loading of the clips when play test is on */
	public void startLoader() {
		// At most one loader runs, and only when play test is on.
		if (loader == null) {
			if (Editor.tb_play_test.getState()) {
				loader = new Thread(this);
				startThread(TYPE_LOADER, loader);
			}
		}
	}// end startloader

	/**
	 * The applet-context methods are empty: they return null or do nothing.
	 */
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration getApplets() {
		return null;
	}

	public void showStatus(String status) {
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String name) {
	}

	public void setStream(String key, java.io.InputStream stream) {
	}

	public java.io.InputStream getStream(String key) {
		return null;
	}

	public java.util.Iterator getStreamKeys() {
		return null;
	}
}
