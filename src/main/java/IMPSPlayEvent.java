/*
 * Plays its track's clip from a beat: c_play, or c_once for a clip played once only (type 1). It
 * lasts as many beats as the clip lasts at the tempo in force there, unless it was cut short: then
 * a c_stop at the beat where it ends stops the clip, and reading that stop back cuts it again. It is
 * registered, and drawn as one bar, in every cell it covers.
 */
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

public class IMPSPlayEvent extends IMPSEvent implements ActionListener {
	/** Length in beats */
	public int length;
	/** 1 = play once only */
	public int type;
	private int beat;
	private boolean cut;		// ends before the clip does

	/** Reads c_play: the event joins the track of its bin in the song being loaded */
	public IMPSPlayEvent(int beat, byte bin) {
		this(beat, bin, 0);
	}

	/** Reads c_once, type 1 */
	public IMPSPlayEvent(int beat, byte bin, int type) {
		this(IMPSSong.lastCreated.getTrack(getTrackNumber(IMPSSong.toUnsigned(bin))), beat);
		this.type = type;
		add(track);
	}

	/** A play event of the track's clip, lasting the clip's length, not yet added */
	public IMPSPlayEvent(Track t, int beat) {
		this.beat = beat;
		track = t;
		length = clipBeats();
	}

	/** The beats the clip lasts at the tempo in force at this event's beat */
	private int clipBeats() {
		int blen = track.getSong().getSystemTrack().getBLen(beat);
		return Math.max(1, (int) (((long) track.getLength() + blen - 1) / blen));
	}

	public void add(Track t) {
		setSelected(false);
		track = t;
		for (int b = beat; b < beat + length && b < t.cells.size(); b++)
			t.addEvent(b, this);
		updateBigHelp();
	}

	public void remove() {
		for (int b = beat; b < beat + length && b < track.cells.size(); b++)
			track.removeEvent(b, this);
	}

	public void setLength(int l, boolean always) {
		if (l == length || l < 1) return;
		if (!always) (new ModifyEdit(track.getSong(), this, ModifyEdit.PLAYLength, l, length)).run();
		else {
			remove();
			length = l;
			cut = l < clipBeats();
			add(track);
		}
	}

	/** After a tempo or clip change: a whole play follows its clip, a cut one never outlasts it */
	protected void fitLength() {
		int n = clipBeats();
		if ((!cut && length != n) || length > n) {
			remove();
			length = n;
			cut = false;
			add(track);
		}
	}

	public void setType(int type) {
		this.type = type;
		updateBigHelp();
		refresh();
	}

	public int getBeat() {
		return beat;
	}

	public void changeBeat(int oldbeat, int newbeat) {
		beat = newbeat;
		updateBigHelp();
	}

	public void updateBigHelp() {
		setHelp(track.getName());
		setBigHelp("Play " + track.getName() + (type == 1 ? " once only" : "") + " at "
			+ getBeatTrack().beatToString(beat) + ", for " + length + (length == 1 ? " beat." : " beats."));
	}

	public void refresh() {
		for (int b = beat; b < beat + length && b < track.getSong().getNumberOfBeats(); b++)
			track.returnEventAt(b).repaint();
	}

	public void preSave(int b, OutputStream out) throws IOException { }

	public int layoutPreSave(int b) {
		return 0;
	}

	public void save(int b, OutputStream out) throws IOException {
		if (b == beat) {
			out.write(type == 1 ? c_once : c_play);
			out.write(track.getTrackNumber());
			IMPSSong.tmpoffset += 2;
		}
	}

	public int layoutSave(int b) {
		return (b == beat) ? 2 : 0;
	}

	/** Called with the beat after the cell it was in: a cut play stops its clip where it ends */
	public void postSave(int b, OutputStream out) throws IOException {
		if (layoutPostSave(b) > 0) {
			out.write(c_stop);
			out.write(track.getTrackNumber());
			IMPSSong.tmpoffset += 2;
		}
	}

	public int layoutPostSave(int b) {
		return (b == beat + length && length < clipBeats()) ? 2 : 0;
	}

	public void paint(Graphics g, int b) {
		int x = getBeatTrack().getBeatXCoord(b);
		Dimension size = getSize();
		if (getSelected()) g.setColor(Color.gray);
		else if (type == 1) g.setColor(new Color(0, 128, 128));
		else g.setColor(Color.blue);
		// One bar from the first cell to the last
		int left = (b == beat) ? 3 : 0;
		int right = (b == beat + length - 1) ? 3 : 0;
		g.fillRect(x + left, 4, size.width - left - right + 1, size.height - 8);
	}

	public void processMouseEvent(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2
		    && !e.isMetaDown() && !e.isAltDown()) {
			new RemoveEdit(this).run();
		} else {
			super.processMouseEvent(e);
		}
	}

	public void addToPopupEnd(PopupMenu p) {
		// Properties only for this event alone, or with the cell it starts in
		Vector v = track.getSong().getSelection();
		if (v.size() == 1 || (v.size() == 2 && getMulti().getSelected())) {
			p.addSeparator();
			MenuItem item;
			p.add(item = new MenuItem("Properties"));
			item.addActionListener(this);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Properties")) new PlayProperties(Editor.editor, this);
	}
}
