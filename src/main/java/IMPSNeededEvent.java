/*
 * c_needed: its track's clip is wanted at this beat, so the player checks it is loaded there
 * (IMPSPlayer.referencedClipsUnloaded). Read from song files and written back; drawn as a mark in
 * its cell.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;
import java.io.OutputStream;

public class IMPSNeededEvent extends IMPSEvent {
	private int beat;

	public IMPSNeededEvent(int beat, byte bin) {
		this.beat = beat;
		add(IMPSSong.lastCreated.getTrack(getTrackNumber(IMPSSong.toUnsigned(bin))));
	}

	public void add(Track t) {
		setSelected(false);
		track = t;
		t.addEvent(beat, this);
		updateBigHelp();
	}

	public void remove() {
		track.removeEvent(beat, this);
	}

	public int getBeat() {
		return beat;
	}

	public void changeBeat(int oldbeat, int newbeat) {
		beat = newbeat;
		updateBigHelp();
	}

	public void updateBigHelp() {
		setBigHelp(track.getName() + " is needed at " + getBeatTrack().beatToString(beat) + ".");
	}

	public void preSave(int b, OutputStream out) throws IOException { }
	public void postSave(int b, OutputStream out) throws IOException { }
	public int layoutPreSave(int b) { return 0; }
	public int layoutPostSave(int b) { return 0; }

	public void save(int b, OutputStream out) throws IOException {
		out.write(c_needed);
		out.write(track.getTrackNumber());
		IMPSSong.tmpoffset += 2;
	}

	public int layoutSave(int b) {
		return 2;
	}

	public void paint(Graphics g, int b) {
		int x = getBeatTrack().getBeatXCoord(b);
		g.setColor(getSelected() ? Color.gray : Color.red);
		g.fillOval(x + 13, 4, 9, 9);
	}
}
