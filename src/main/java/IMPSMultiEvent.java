/*
 * The cell of one track at one beat. It holds the events registered there (an event that spans
 * beats is registered in every cell it covers), paints them in its track's coordinates, and sends
 * the mouse to the event whose active area is under the pointer. A click elsewhere selects the
 * cell with the events starting there; a double click on an empty cell of a clip track places a
 * play event; popups are built from the events under the pointer and the cell's own entries.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class IMPSMultiEvent extends IMPSEvent implements ActionListener {
	private Vector events = new Vector();
	private int beat;

	public IMPSMultiEvent(Track track, int beat) {
		this.track = track;
		this.beat = beat;
		multi = this;
	}

	public Vector getEvents() {
		return events;
	}

	public int getNumberOfEvents() {
		return events.size();
	}

	public IMPSEvent elementAt(int subevent) {
		return (IMPSEvent) events.elementAt(subevent);
	}

	public boolean isExistingPlay() {
		return isExisting(IMPSPlayEvent.class);
	}

	public boolean isExistingBLen() {
		return isExisting(IMPSBLenEvent.class);
	}

	private boolean isExisting(Class c) {
		for (int i = 0; i < events.size(); i++)
			if (c.isInstance(events.elementAt(i))) return true;
		return false;
	}

	/** Stacks the events in lanes, one lane each */
	protected void addEvent(IMPSEvent e) {
		events.addElement(e);
		placeEvents();
	}

	protected void removeEvent(IMPSEvent e) {
		events.removeElement(e);
		placeEvents();
	}

	private void placeEvents() {
		for (int i = 0; i < events.size(); i++)
			elementAt(i).setVOffset(beat, (track == getSystemTrack()) ? i * BeatTrack.BEATtrackheight : 0);
		repaint();
	}

	public void save(int b, OutputStream out) throws IOException {
		for (int i = 0; i < events.size(); i++) elementAt(i).save(b, out);
	}

	public void preSave(int b, OutputStream out) throws IOException {
		for (int i = 0; i < events.size(); i++) elementAt(i).preSave(b, out);
	}

	public void postSave(int b, OutputStream out) throws IOException {
		for (int i = 0; i < events.size(); i++) elementAt(i).postSave(b, out);
	}

	public int layoutSave(int b) {
		int n = 0;
		for (int i = 0; i < events.size(); i++) n += elementAt(i).layoutSave(b);
		return n;
	}

	public int layoutPreSave(int b) {
		int n = 0;
		for (int i = 0; i < events.size(); i++) n += elementAt(i).layoutPreSave(b);
		return n;
	}

	public int layoutPostSave(int b) {
		int n = 0;
		for (int i = 0; i < events.size(); i++) n += elementAt(i).layoutPostSave(b);
		return n;
	}

	/** A cell belongs to its track for good */
	public void add(Track t) { }

	public void remove() { }

	public int getBeat() {
		return beat;
	}

	public void changeBeat(int oldbeat, int newbeat) {
		beat = newbeat;
	}

	public void updateBigHelp() {
		for (int i = 0; i < events.size(); i++) elementAt(i).updateBigHelp();
	}

	public void paint(Graphics g, int beat) {
		Dimension size = getSize();
		if (getSelected()) g.setColor(Color.black);
		else if (track instanceof BlankTrack) g.setColor(Editor.lighterGray);
		else g.setColor(Color.white);
		g.fillRect(getBeatTrack().getBeatXCoord(beat), 0, size.width, size.height);
		super.paint(g, beat);
		for (int i = 0; i < events.size(); i++) elementAt(i).paint(g, beat);
	}

	/** The event whose active area holds the pointer, or null */
	private IMPSEvent eventAt(MouseEvent e) {
		for (int i = events.size() - 1; i >= 0; i--)
			if (elementAt(i).getActiveArea(beat).contains(e.getPoint())) return elementAt(i);
		return null;
	}

	private boolean isClipTrack() {
		return track.getTrackNumber() >= 0 && !(track instanceof BlankTrack);
	}

	public void processMouseEvent(MouseEvent e) {
		if (Editor.performingFileOp || IMPSSong.isPlaying()) return;
		if (Editor.isPopupTrigger(e)) {
			popup(e);
			return;
		}
		boolean doubleclick = e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2
			&& !e.isMetaDown() && !e.isAltDown();
		if (track instanceof BeatTrack) {
			// The beat ruler selects whole beats; a right press on a selected beat keeps them for the popup
			if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getClickCount() == 1) {
				if (e.isControlDown()) track.getSong().toggleBeatSelection(beat);
				else if (Editor.MouseButtons(e.getModifiers())!=Editor.MBUTTON_RIGHT || !getSystemTrack().returnEventAt(beat).getSelected()) {
					track.getSong().clearSelection();
					track.getSong().addBeatSelection(beat);
				}
			} else super.processMouseEvent(e);
			return;
		}
		IMPSEvent sub = eventAt(e);
		// A play event is reached by a double click or the popup button; other clicks select cells
		if (sub != null && (!(sub instanceof IMPSPlayEvent) || doubleclick || Editor.MouseButtons(e.getModifiers())==Editor.MBUTTON_RIGHT)) {
			sub.processMouseEvent(e, beat);
		} else if (sub == null && doubleclick && isClipTrack()) {
			Vector v = new Vector(1);
			v.addElement(new IMPSPlayEvent(track, beat));
			new AddEdit(track, v).run();
		} else super.processMouseEvent(e);
	}

	/** The cell shows the helps of the event under the pointer */
	protected void processEvent(AWTEvent e) {
		if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_MOVED) {
			IMPSEvent sub = eventAt((MouseEvent) e);
			setHelp(sub == null ? null : sub.help);
			setBigHelp(sub == null ? null : sub.bigHelp);
		}
		super.processEvent(e);
	}

	/** A drag goes to the edit pane, which extends the selection to the cell under the pointer */
	public void processMouseMotionEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			if (!IMPSSong.isPlaying() && !Editor.performingFileOp) track.getSong().editscroll.processMouseMotionEvent(e);
		} else super.processMouseMotionEvent(e);
	}

	private void popup(MouseEvent e) {
		IMPSSong song = track.getSong();
		if (song.popup != null) Editor.workarea.remove(song.popup);
		PopupMenu p = new PopupMenu();
		song.popup = p;
		Editor.workarea.add(p);
		Vector under = new Vector();
		for (int i = 0; i < events.size(); i++)
			if (elementAt(i).getActiveArea(beat).contains(e.getPoint())) under.addElement(elementAt(i));
		for (int i = 0; i < under.size(); i++) ((IMPSEvent) under.elementAt(i)).addToPopupStart(p, beat);
		MenuItem mi;
		if (track instanceof BeatTrack) {
			p.add(mi = new MenuItem("Insert beats ..."));
			mi.addActionListener(this);
			p.add(mi = new MenuItem("Delete beats"));
			mi.addActionListener(this);
			mi.setEnabled(selectedBeats().size() > 0);
		} else if (track == getSystemTrack()) {
			p.add(mi = new MenuItem("Insert tempo"));
			mi.addActionListener(this);
			mi.setEnabled(!isExistingBLen());
			p.add(mi = new MenuItem("Insert loopback"));
			mi.addActionListener(this);
			mi.setEnabled(!isExisting(IMPSLoopbackEvent.class));
			p.add(mi = new MenuItem("Insert jump"));
			mi.addActionListener(this);
		}
		for (int i = 0; i < under.size(); i++) ((IMPSEvent) under.elementAt(i)).addToPopupEnd(p);
		if (p.getItemCount() > 0) p.show(this, e.getX(), e.getY());
	}

	/** The beats whose system-track cell is selected, highest first */
	private Vector selectedBeats() {
		Vector v = new Vector();
		for (int b = track.getSong().getNumberOfBeats() - 1; b >= 0; b--)
			if (getSystemTrack().returnEventAt(b).getSelected()) v.addElement(new Integer(b));
		return v;
	}

	public void actionPerformed(ActionEvent ae) {
		IMPSSong song = track.getSong();
		String c = ae.getActionCommand();
		IMPSEvent made = null;
		if (c.equals("Insert beats ...")) {
			InsertBeatsBox box = new InsertBeatsBox(Editor.editor);
			if (box.result > 0) {
				song.clearSelection();
				song.createBeats(beat, box.result);
			}
		} else if (c.equals("Delete beats")) {
			Vector v = selectedBeats();
			song.clearSelection();
			for (int i = 0; i < v.size(); i++) song.destroyBeats(((Integer) v.elementAt(i)).intValue(), 1);
		} else if (c.equals("Insert tempo")) made = new IMPSBLenEvent(beat);
		else if (c.equals("Insert loopback")) made = new IMPSLoopbackEvent(beat, true);
		else if (c.equals("Insert jump")) made = new IMPSJumpEvent(beat, 0, true);
		if (made != null) {
			Vector v = new Vector(1);
			v.addElement(made);
			new AddEdit(track, v).run();
		}
	}
}
