/*
 * One row of a song: a clip track with its clip file, clip name, clip length and load state, holding
 * one IMPSMultiEvent cell per beat as its lightweight children. getHeight() counts lanes, not
 * pixels: a clip row is one lane of 17 pixels, the system track one lane of
 * BeatTrack.BEATtrackheight for each event stacked in its fullest cell. The system track is a plain
 * Track too; its cells hold the tempo, loopback and jump events.
 */
import java.applet.Applet;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class Track extends Container {
	public IMPSSong song;
	/** Size of the clip file in bytes, used by the modem simulation */
	public int filelength;

	protected Vector cells = new Vector();
	protected String name = "";		// clip name
	protected String filename = "";		// clip file as given, relative to the song's folder or absolute
	protected int mediaType;		// bit 0x100 is the preload flag
	protected int length;			// clip length in ms
	protected boolean found = true;
	protected int lanes = 1;
	private boolean selected, unloaded;
	private IMPSClip clip;

	/** A track with no clip: the system track, the beat track and blank rows */
	public Track(IMPSSong song) {
		this.song = song;
		setNumberOfBeats(song.getNumberOfBeats());
	}

	public Track(IMPSSong song, String file, String name, int mediaType) throws IOException {
		this(song);
		this.filename = file;
		this.name = (name == null) ? getLeafName(file) : name;
		this.mediaType = mediaType;
		readClip();
	}

	public Track(IMPSSong song, String file, String name) throws IOException {
		this(song, file, name, 0);
	}

	public static String getLeafName(String file) {
		return file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
	}

	/** The clip file; a relative name is taken from the song's folder */
	protected File getFile() {
		File f = new File(filename);
		if (!f.isAbsolute()) f = new File(IMPSSong.filepath, filename);
		return f;
	}

	/**
	 * Reads the length of the clip from its Sun .au header (big-endian: magic ".snd", data
	 * offset, data size, encoding, sample rate, channels).
	 */
	private void readClip() throws IOException {
		File f = getFile();
		clip = null;
		filelength = 0;
		found = f.exists() || !Options.checkclips;
		if (!f.exists()) return;
		filelength = (int) f.length();
		byte[] h = new byte[24];
		FileInputStream in = new FileInputStream(f);
		int n = in.read(h);
		in.close();
		if (n < 24 || IMPSSong.wordBigEndian(h, 0) != 0x2e736e64)
			throw new IOException(getLeafName(filename) + " is not an audio clip (.au)");
		int size = IMPSSong.wordBigEndian(h, 8);
		if (size < 0) size = filelength - IMPSSong.wordBigEndian(h, 4);	// size unknown
		int bytes = (IMPSSong.wordBigEndian(h, 12) == 3) ? 2 : 1;	// 16-bit linear, else 8-bit
		int rate = IMPSSong.wordBigEndian(h, 16);
		int channels = IMPSSong.wordBigEndian(h, 20);
		length = (int) ((long) size * 1000 / ((long) bytes * channels * rate));
		if (Options.warnsamplerate && rate != 8000)
			new ResponseDialog(getLeafName(filename) + " is sampled at " + rate + " Hz; audio clips should be sampled at 8000 Hz.").show();
	}

	public IMPSSong getSong() {
		return song;
	}

	public int getTrackNumber() {
		return song.getTrackList().getTrackNumber(this);
	}

	public String getName() {
		return name;
	}

	public String getFileName() {
		return filename;
	}

	/** The row's y in the view: the system track lies below the beat ruler */
	public int getYPos() {
		int n = getTrackNumber();
		if (n == -1) return BeatTrack.BEATtrackheight;
		return n * 17;
	}

	/** Height in lanes */
	public int getHeight() {
		return lanes;
	}

	/** Height in pixels */
	protected int getRowHeight() {
		if (this == song.getTrackList().getSystemTrack()) return lanes * BeatTrack.BEATtrackheight;
		return 17;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean p) {
		selected = p;
		song.repaintTracklister();
	}

	/** Grows the row to the given number of beats */
	protected void setNumberOfBeats(int beats) {
		for (int b = cells.size(); b < beats; b++) {
			IMPSMultiEvent cell = new IMPSMultiEvent(this, b);
			cells.addElement(cell);
			add(cell);
		}
	}

	/** Places the cells at their beats */
	protected void layoutCells() {
		for (int b = 0; b < cells.size(); b++) {
			IMPSMultiEvent cell = returnEventAt(b);
			cell.changeBeat(cell.getBeat(), b);
			cell.setBounds(b * 35, 0, 35, getRowHeight());
		}
	}

	/** Inserts number empty beats before pos; later events move right */
	protected void createBeats(int pos, int number) {
		Vector moved = takeEvents(pos);
		for (int i = 0; i < number; i++) {
			IMPSMultiEvent cell = new IMPSMultiEvent(this, pos);
			cells.insertElementAt(cell, pos);
			add(cell);
		}
		layoutCells();
		putEvents(moved, pos, 0, number);
	}

	/** Removes number beats from pos with their events; later events move left */
	protected void destroyBeats(int pos, int number) {
		Vector moved = takeEvents(pos);
		for (int i = 0; i < number; i++) {
			remove((IMPSMultiEvent) cells.elementAt(pos));
			cells.removeElementAt(pos);
		}
		layoutCells();
		putEvents(moved, pos, number, -number);
	}

	/** Removes and returns every event registered from the given beat on */
	private Vector takeEvents(int pos) {
		Vector v = new Vector();
		for (int b = pos; b < cells.size(); b++) {
			Vector events = returnEventAt(b).getEvents();
			for (int i = 0; i < events.size(); i++)
				if (!v.contains(events.elementAt(i))) v.addElement(events.elementAt(i));
		}
		for (int i = 0; i < v.size(); i++)
			((IMPSEvent) v.elementAt(i)).remove();
		return v;
	}

	/** Adds the events back, dropping those starting in the gone beats and moving later ones */
	private void putEvents(Vector v, int pos, int gone, int shift) {
		for (int i = 0; i < v.size(); i++) {
			IMPSEvent e = (IMPSEvent) v.elementAt(i);
			if (e.getBeat() >= pos && e.getBeat() < pos + gone) continue;
			if (e.getBeat() >= pos) e.changeBeat(e.getBeat(), e.getBeat() + shift);
			e.add(this);
		}
	}

	public void paint(Graphics g) {
		Rectangle r = g.getClipBounds();
		int first = 0, last = cells.size() - 1;
		if (r != null) {
			first = Math.max(0, r.x / 35);
			last = Math.min(last, (r.x + r.width) / 35);
		}
		for (int b = first; b <= last; b++)
			paintBeat(g, b);
	}

	/** Paints one beat of the row, in the row's coordinates */
	protected void paintBeat(Graphics g, int beat) {
		returnEventAt(beat).paint(g, beat);
	}

	public void update(Graphics g) {
		paint(g);
	}

	public IMPSMultiEvent returnEventAt(int beat) {
		return (IMPSMultiEvent) cells.elementAt(beat);
	}

	/** The cells from one beat to another, both included, each followed by the events starting in it */
	public Vector returnEvents(int from, int to) {
		Vector v = new Vector();
		for (int b = from; b <= to && b < cells.size(); b++) {
			v.addElement(cells.elementAt(b));
			Vector events = returnEventAt(b).getEvents();
			for (int i = 0; i < events.size(); i++)
				if (((IMPSEvent) events.elementAt(i)).getBeat() == b) v.addElement(events.elementAt(i));
		}
		return v;
	}

	public void addEvent(int beat, IMPSEvent e) {
		returnEventAt(beat).addEvent(e);
		if (e.getBeat() == beat) e.setMulti(returnEventAt(beat));
		countLanes();
	}

	public void removeEvent(int beat, IMPSEvent e) {
		returnEventAt(beat).removeEvent(e);
		countLanes();
	}

	/** The system track is as many lanes high as its fullest cell holds events */
	private void countLanes() {
		if (song.getTrackList() == null || this != song.getSystemTrack()) return;
		int n = 1;
		for (int b = 0; b < cells.size(); b++)
			n = Math.max(n, returnEventAt(b).getNumberOfEvents());
		if (n != lanes) {
			lanes = n;
			if (!IMPSSong.isLoading()) song.getTrackList().doCompleteLayout();
		}
	}

	/** The beat length in force at the given beat of the system track, 500 where none is set */
	public int getBLen(int beat) {
		for (int b = Math.min(beat, cells.size() - 1); b >= 0; b--) {
			Vector v = returnEventAt(b).getEvents();
			for (int i = 0; i < v.size(); i++)
				if (v.elementAt(i) instanceof IMPSBLenEvent)
					return ((IMPSBLenEvent) v.elementAt(i)).getBLen();
		}
		return 500;
	}

	public boolean found() {
		return found;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public IMPSClip getClip() {
		if (clip == null && found) {
			try {
				clip = new IMPSClip(Applet.newAudioClip(getFile().toURI().toURL()));
				clip.setUnloaded(unloaded);
			} catch (IOException e) {
			}
		}
		return clip;
	}

	/** Stops the clip and lets it go; the next getClip loads it again */
	protected void dropClip() {
		if (clip != null) clip.stop();
		clip = null;
	}

	public void play() {
		if (getClip() != null) clip.play(0);
	}

	public boolean getPreload() {
		return (mediaType & 0x100) != 0;
	}

	public void setPreload(boolean p) {
		mediaType = p ? (mediaType | 0x100) : (mediaType & ~0x100);
		song.repaintTracklister();
	}

	public boolean getUnloaded() {
		return unloaded;
	}

	public void setUnloaded(boolean p) {
		unloaded = p;
		if (clip != null) clip.setUnloaded(p);
		song.repaintTracklister();
	}

	/** Starts the audio clip editor of the preferences on the clip file */
	public void edit() {
		try {
			Runtime.getRuntime().exec(new String[] { Options.editor, getFile().getPath() });
		} catch (Exception e) {
			new ResponseDialog("Could not start the audio clip editor \"" + Options.editor + "\": " + e.getMessage()).show();
		}
	}

	public void setClipName(String s, boolean always) {
		if (s.equals(name)) return;
		if (!always) (new ModifyEdit(song, this, ModifyEdit.TRACKClipName, s, name)).run();
		else {
			name = s;
			song.getTrackLister().measure();
			song.repaintTracklister();
		}
	}

	/** A new clip file brings its own length and found state */
	public void setFileName(String s, boolean always) {
		if (s.equals(filename)) return;
		if (!always) (new ModifyEdit(song, this, ModifyEdit.TRACKFileName, s, filename)).run();
		else {
			filename = s;
			try {
				readClip();
			} catch (IOException e) {
				found = false;
			}
			song.updatePlayEvents(0);
			song.repaintTracklister();
		}
	}
}
