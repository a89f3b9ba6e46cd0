/*
 * The song's tracks: always 24 clip rows, blank at first, laid out 17 pixels a row as the view of
 * the edit pane, beside the track lister's rows. The beat ruler and the system track sit in a second
 * panel, the edit pane's column header, so they stay in view while the rows scroll. Their viewports
 * size both panels, widening one that is narrower than they are, so neither sizes itself. save and
 * layoutSave encode one beat of the song for the player, in the byte stream that IMPSSong.loadFile
 * and IMPSEvent.getEvent read back.
 */
import javax.swing.JScrollPane;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class TrackList extends JPanelT {
	private IMPSSong song;
	private Vector tracks = new Vector(24);
	private BeatTrack beattrack;
	private Track systemtrack;
	private JPanelT header;		// beat ruler over the system track
	private int nbeats;

	public TrackList(IMPSSong song) {
		super(false);
		this.song = song;
		setLayout(null);
		setBackground(Color.white);
		beattrack = new BeatTrack(song);
		systemtrack = new Track(song);
		header = new JPanelT(false) { public void doLayout() { } };	// laid out in doLayout below
		header.setLayout(null);
		header.add(beattrack);
		header.add(systemtrack);
		song.editscroll.setColumnHeader(new HorizontalRuler(header));
		for (int n = 0; n < 24; n++) {
			Track t = new BlankTrack(song);
			tracks.addElement(t);
			super.add(t);
		}
	}

	public int getNumberOfTracks() {
		return tracks.size();
	}

	public Track getTrack(int n) {
		return (Track) tracks.elementAt(n);
	}

	/** The system track is -1, the beat track -2 */
	public int getTrackNumber(Track t) {
		if (t == systemtrack) return -1;
		if (t == beattrack) return -2;
		return tracks.indexOf(t);
	}

	public String getName(int n) {
		return getTrack(n).getName();
	}

	public Track getSystemTrack() {
		return systemtrack;
	}

	public BeatTrack getBeatTrack() {
		return beattrack;
	}

	public void replace(Track t, int n) {
		super.remove(getTrack(n));
		tracks.setElementAt(t, n);
		super.add(t);
		fit(t);
	}

	/** An index past the end appends */
	public void add(Track t, int n) {
		tracks.insertElementAt(t, Math.min(n, tracks.size()));
		super.add(t);
		fit(t);
	}

	public void remove(Track t) {
		tracks.removeElement(t);
		super.remove(t);
	}

	private void fit(Track t) {
		t.setNumberOfBeats(nbeats);
		t.layoutCells();
	}

	public void moveTrackDown(int n) {
		Object t = tracks.elementAt(n);
		tracks.setElementAt(tracks.elementAt(n + 1), n);
		tracks.setElementAt(t, n + 1);
		doLayout();
		repaint();
	}

	private Vector allTracks() {
		Vector v = (Vector) tracks.clone();
		v.addElement(systemtrack);
		v.addElement(beattrack);
		return v;
	}

	public void setNumberOfBeats(int beats) {
		nbeats = beats;
		Vector v = allTracks();
		for (int n = 0; n < v.size(); n++)
			fit((Track) v.elementAt(n));
	}

	/** Clip tracks first, so that tempo events re-added later find the play events moved */
	public void createBeats(int pos, int number) {
		nbeats += number;
		Vector v = allTracks();
		for (int n = 0; n < v.size(); n++)
			((Track) v.elementAt(n)).createBeats(pos, number);
	}

	public void destroyBeats(int pos, int number) {
		nbeats -= number;
		Vector v = allTracks();
		for (int n = 0; n < v.size(); n++)
			((Track) v.elementAt(n)).destroyBeats(pos, number);
	}

	public Dimension getPreferredSize() {
		return new Dimension(nbeats * 35 + 1, tracks.size() * 17);
	}

	public void doLayout() {
		int width = nbeats * 35 + 1;
		for (int n = 0; n < tracks.size(); n++)
			getTrack(n).setBounds(0, n * 17, width, 17);
		beattrack.setBounds(0, 0, width, BeatTrack.BEATtrackheight);
		systemtrack.layoutCells();	// its lanes may have changed
		systemtrack.setBounds(0, BeatTrack.BEATtrackheight, width, systemtrack.getRowHeight());
		header.setPreferredSize(new Dimension(width, BeatTrack.BEATtrackheight + systemtrack.getRowHeight()));
	}

	/** Lays out every cell again, after beats or system-track lanes changed */
	public void doCompleteLayout() {
		Vector v = allTracks();
		for (int n = 0; n < v.size(); n++)
			((Track) v.elementAt(n)).layoutCells();
		doLayout();
		revalidateHeader(song.editscroll);
		revalidateHeader((JScrollPane) song.getTrackLister().getParent().getParent());
		repaint();
		header.repaint();
	}

	private void revalidateHeader(JScrollPane pane) {
		pane.getColumnHeader().getView().invalidate();
		pane.getColumnHeader().invalidate();
		pane.revalidate();
	}

	public void selectAll() {
		for (int b = 0; b < nbeats; b++)
			song.addBeatSelection(b);
	}

	/** Fits the play events from the given beat on to the tempo now in force */
	public void updatePlayEvents(int beat) {
		for (int n = 0; n < tracks.size(); n++) {
			Track t = getTrack(n);
			for (int b = beat; b < nbeats; b++) {
				Vector v = (Vector) t.returnEventAt(b).getEvents().clone();
				for (int i = 0; i < v.size(); i++)
					if (v.elementAt(i) instanceof IMPSPlayEvent && ((IMPSEvent) v.elementAt(i)).getBeat() == b)
						((IMPSPlayEvent) v.elementAt(i)).fitLength();
			}
		}
	}

	public void updateBigHelp() {
		Vector v = allTracks();
		for (int n = 0; n < v.size(); n++) {
			Track t = (Track) v.elementAt(n);
			for (int b = 0; b < nbeats; b++)
				t.returnEventAt(b).updateBigHelp();
		}
	}

	public void dropClips() {
		for (int n = 0; n < tracks.size(); n++)
			getTrack(n).dropClip();
	}

	/**
	 * Adds to IMPSSong.tmpoffset the bytes save will write for this beat, and records the offset
	 * of its beat marker in IMPSSong.beatOffset.
	 */
	public void layoutSave(int beat) {
		Vector v = savedTracks();
		for (int n = 0; n < v.size(); n++)
			IMPSSong.tmpoffset += ((Track) v.elementAt(n)).returnEventAt(beat).layoutPreSave(beat);
		IMPSSong.beatOffset[++IMPSSong.beatNumber] = IMPSSong.tmpoffset;
		IMPSSong.tmpoffset++;
		for (int n = 0; n < v.size() && beat > 0; n++)
			IMPSSong.tmpoffset += ((Track) v.elementAt(n)).returnEventAt(beat - 1).layoutPostSave(beat);
		for (int n = 0; n < v.size(); n++)
			IMPSSong.tmpoffset += ((Track) v.elementAt(n)).returnEventAt(beat).layoutSave(beat);
	}

	/**
	 * Writes one beat: what its events write before the beat marker, the marker, what the events
	 * of the beat before write once that beat is over (stops of play events cut short), then the
	 * beat's own events.
	 */
	public void save(int beat, OutputStream os) throws IOException {
		Vector v = savedTracks();
		for (int n = 0; n < v.size(); n++)
			((Track) v.elementAt(n)).returnEventAt(beat).preSave(beat, os);
		os.write(IMPSEvent.i_beat);
		IMPSSong.tmpoffset++;
		for (int n = 0; n < v.size() && beat > 0; n++)
			((Track) v.elementAt(n)).returnEventAt(beat - 1).postSave(beat, os);
		for (int n = 0; n < v.size(); n++)
			((Track) v.elementAt(n)).returnEventAt(beat).save(beat, os);
	}

	/** The system track, then the clip tracks in order */
	private Vector savedTracks() {
		Vector v = (Vector) tracks.clone();
		v.insertElementAt(systemtrack, 0);
		return v;
	}
}
