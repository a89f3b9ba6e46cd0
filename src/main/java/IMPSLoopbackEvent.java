/*
 * Represents a loopback marker at a single beat of the system track. The one-argument constructor,
 * used while a song loads, adds it at once; the two-argument one leaves adding to the caller. It
 * saves as a single byte and paints its icon in the left half of its beat.
 */
import javax.swing.ImageIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class IMPSLoopbackEvent extends IMPSEvent {
	// The beat position of the loopback event
	private int beat;

	/** Creates a new event from the given specification and adds it
	 * to the system track of the song being loaded.
	 */
	public IMPSLoopbackEvent(int b) {
		beat = b;
		// Both icons are static and loaded once, on whichever constructor runs first.
		if (img==null) {
			img = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"loopback.gif");
			selimg = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"s_loopback.gif");
		}
		// The song being loaded must already be set in lastCreated when this constructor runs.
		add(IMPSSong.lastCreated.getSystemTrack());
	}
	public static ImageIcon img = null;
	public static ImageIcon selimg = null;

	/** Creates a new event with the given beat position without
	 * adding it to any track.
	 */
	public IMPSLoopbackEvent(int b, boolean quickstart) {
		beat = b;
		if (img==null) {
			img = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"loopback.gif");
			selimg = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"s_loopback.gif");
		}
	}

	/** Adds this event to the given track at its beat.
	 *
	 * @param track the track to add the event to.
	 */
	public void add(Track track) {
		setSelected(false);
		track.addEvent(beat, this);
		this.track = track;
		// Beat coordinates are recomputed after each add, so the beat track's layout takes the new
		// loopback into account.
		this.track.getSong().getBeatTrack().resetBeatCoordinates();
		updateBigHelp();
	}

	/** Updates the BigHelp message to account for new information.
	 */
	public void updateBigHelp() {
		setBigHelp("Loopback at "+getBeatTrack().beatToString(beat)+".");
	}
	

	public void remove() {
		track.removeEvent(beat, this);
	}

	public int getBeat() {
		return beat;
	}

	/** Notifies us that a beat has changed beat.
	 */
	public void changeBeat(int oldbeat, int newbeat) {
		// Unlike the jump event, oldbeat is not compared, so every call moves this event to
		// newbeat.
		beat = newbeat;
		updateBigHelp();
	}
	/** Deletes the tag if double click received.
	 *	Otherwise defers to superclass.
	 */
	public void processMouseEvent(MouseEvent e) {
		if (e.getID()==MouseEvent.MOUSE_CLICKED && 
			e.getClickCount()==2) {

			new RemoveEdit(this).run();
			return;
		}
		super.processMouseEvent(e);
	}
	/** Saves a loopback command to the song.
	 */
	public void save(int b, OutputStream os) throws IOException {
		// Writes one byte and advances tmpoffset by 1, the size layoutSave reports for every beat.
		os.write(l_loop);
		lastLoopback = b;
		IMPSSong.tmpoffset++;
	}
	/** Layout this event prior to saving.  Assumes that written events save
	 * contained data in order.
	 */
	public int layoutSave(int b) {
		return 0x01;
	}
	/** Layout pre-save events.
	 */
	public int layoutPreSave(int b) {
		return 0;
	}
	public void preSave(int b, OutputStream out) throws IOException { }

	/** Layout post-save events.
	 */
	public int layoutPostSave(int b) {
		return 0;
	}
	public void postSave(int b, OutputStream out) throws IOException { }
	public void paint(Graphics g, int b) {
		int x = track.getSong().getBeatTrack().getBeatXCoord(b);
		Dimension mysize = getSize();
		if (getSelected())
			g.setColor(Color.black);
		else
			g.setColor(Color.lightGray);
		// The fill is width/2 wide and 16 tall starting at x+1, one pixel wider than the active
		// area.
		g.fillRect(x+1, getVOffset(), mysize.width/2, 16);

		if (getSelected())
			selimg.paintIcon(this, g, x+1, getVOffset());
		else
			img.paintIcon(this, g, x+1, getVOffset());
	}

	/**
	 * Covers the left half of the beat, the same region the icon is drawn in.
	 */
	public Rectangle getActiveArea() {
		Dimension mysize = getSize();
		return new Rectangle(0, getVOffset(), mysize.width/2-1, 16);
	}
	/**
	 * Static, so it holds the beat value passed to the most recent save by any loopback event.
	 */
	public static int lastLoopback;
}
