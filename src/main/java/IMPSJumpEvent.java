/*
 * Represents one jump in a song's system track, from the end of a source beat to the start of a
 * target beat, and registers the same object at both beats, or once when they coincide. The
 * setters, add and remove must use the same two beat numbers, so each change unregisters first and
 * re-registers after. Saving writes a 5-byte jump record at the source beat, and the target beat's
 * length at the target beat when nothing else there writes it. Drawing uses the right half of the
 * source beat and the left half of the target beat.
 */
import javax.swing.ImageIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/** An event containing a jump command.  This event is special in that it
 * actually handles several beat slots; the source beat and the destination
 * beat.  In the case where they are the same, it is registered only once
 * on that beat.
 */
public class IMPSJumpEvent extends IMPSEvent implements ActionListener{
	// The beat with the jump.
	private int beat;
	// The beat the jump goes to.
	private int targetbeat;
	// Vertical rendering offset
	private int beatVOffset;
	/**
	 * Offset used when drawing at the target beat; a beat equal to both source and target always
	 * uses beatVOffset.
	 */
	private int targetVOffset;

	/** Creates a new event from the given source and target beats.
	 * The event is not added to any track.
	 *
	 * The last boolean is to make this constructor signature unique.
	 */
	public IMPSJumpEvent(int b, int target, boolean quickstart) {
		beat = b;
		targetbeat = target;
		// The six icons are static and are loaded on the first construction through either
		// constructor, then shared by all jump events.
		if (simg==null) {
			String pbase = Editor.resourcepath+File.separator+"Events"+File.separator;
			simg = new ImageIcon(pbase+"jumpsource.gif");
			selsimg = new ImageIcon(pbase+"s_jumpsource.gif");
			timg = new ImageIcon(pbase+"jumptarget.gif");
			seltimg = new ImageIcon(pbase+"s_jumptarget.gif");
			bimg = new ImageIcon(pbase+"jumpboth.gif");
			selbimg = new ImageIcon(pbase+"s_jumpboth.gif");
		}
	}
	/** Creates a new event with the given starting beat, and a 
	 * target beat calculated from the offset passed in.  The event
	 * is added to the system track of the song being loaded.
	 */
	public IMPSJumpEvent(int b, int targetoffset)
	{
		beat = b;
		targetbeat = -1;
		if (simg==null) {
			String pbase = Editor.resourcepath+File.separator+"Events"+File.separator;
			simg = new ImageIcon(pbase+"jumpsource.gif");
			selsimg = new ImageIcon(pbase+"s_jumpsource.gif");
			timg = new ImageIcon(pbase+"jumptarget.gif");
			seltimg = new ImageIcon(pbase+"s_jumptarget.gif");
			bimg = new ImageIcon(pbase+"jumpboth.gif");
			selbimg = new ImageIcon(pbase+"s_jumpboth.gif");
		}
		// We have to locate the target beat based on offset
		for(int i = 0; i < IMPSSong.n_beats; i++)
		{
			// The last matching beat wins: with beatOffset {0,40,90}, 3 beats and targetoffset 50,
			// i=1 matches since 40<=50<90, giving target 1. An offset of 200 falls to the
			// last-beat case, giving 2. An offset below beatOffset[0] matches nothing and throws.
			// Testing i+1==n_beats first keeps beatOffset[i+1] from being read past the end.
			if(IMPSSong.beatOffset[i] <= targetoffset &&
				i+1 == IMPSSong.n_beats)
			{ targetbeat = i; }
			else if(IMPSSong.beatOffset[i] <= targetoffset &&
				IMPSSong.beatOffset[i+1] > targetoffset)
			{ targetbeat = i; }
		}
		if(targetbeat == -1) {
			throw new IllegalArgumentException(
				"Jump target was invalid!");
		}
		// Registration happens only after the target is resolved, so an invalid offset throws
		// before the event is in any track.
		add(IMPSSong.lastCreated.getSystemTrack());
	}

	/** Adds this event to the given track at its source beat and,
	 * if different, at its target beat.
	 *
	 * @param track the track to add the event to.
	 */
	public void add(Track track) {
		setSelected(false);
		this.track = track;
		this.track.addEvent(beat, this);
		// Special case for jump to head.
		if (beat!=targetbeat) this.track.addEvent(targetbeat, this);

		updateBigHelp();
	}

	/** Updates big help message.
	 */
	public void updateBigHelp()
	{
		setBigHelp("Jump from the end of "+getBeatTrack().beatToString(beat)+
			" to the beginning of "+getBeatTrack().beatToString(targetbeat)+".");
	}
		

	/**
	 * Uses the current beat and targetbeat, so callers must call it before changing either field
	 * or the old track entries are left behind.
	 */
	public void remove() {
		track.removeEvent(beat, this);
		if (beat!=targetbeat) track.removeEvent(targetbeat, this);
	}

	public int getBeat() {
		return beat;
	}

	public int getTargetBeat() {
		return targetbeat;
	}

	public void setTargetBeat(int b) {
		if (targetbeat != b) {
			// Removal happens while the old target is still stored; add then re-registers on the
			// same track at the new position.
			remove();
			targetbeat = b;
			add(track);
			updateBigHelp();
		}
	}

	public void setBeat(int b) {
		if (beat != b) {
			remove();
			beat = b;
			add(track);
			updateBigHelp();
		}
	}
	/** Notifies us that a beat has changed beat.
	 */
	public void changeBeat(int oldbeat, int newbeat) {
		// Ignore if the old beat doesn't match.
		if (oldbeat!=beat) return;

		// The target moves by the same delta as the source, so the jump keeps its distance: beat 4
		// with target 2, changeBeat(4,6) gives beat 6 and target 4. The track entries themselves
		// are not moved here.
		targetbeat += newbeat-oldbeat;
		beat = newbeat;
		updateBigHelp();
	}

	/** Relays a refresh to the attached track.
	 */
	public void refresh() {
		// Repaints whatever event the track reports at each of the two beats.
		track.returnEventAt(beat).repaint();
		track.returnEventAt(targetbeat).repaint();
	}

	/** Saves the jump command at the source beat, or the beat length
	 * at the target beat.
	 */
	public void save(int b, OutputStream os) throws IOException {
		if (b==beat) {
			os.write(l_jump);
			byte tmp[] = new byte[4];
			// The stored word is relative to the current write position: a target at offset 100
			// written while tmpoffset is 140 stores -40.
			IMPSSong.writeWord(tmp, IMPSSong.beatOffset[targetbeat]-IMPSSong.tmpoffset);
			os.write(tmp, 0, 4);
			// Five bytes, one marker and a 4-byte word, must match what layoutSave reserved for
			// this beat or later offsets shift.
			IMPSSong.tmpoffset+=5;
			lastJump = b;
		} else if (b==targetbeat) {
			// Special case to save parallel length...
			if (!track.returnEventAt(b).isExistingBLen()) {
				// Writes the system track's beat length for the target beat only when the event
				// there reports no existing one, so it is not written twice.
				os.write(i_blen);
				byte tmp[] = new byte[4];
				IMPSSong.writeWord(tmp, track.getSong().getSystemTrack().getBLen(b));
				os.write(tmp, 0, 4);
				IMPSSong.tmpoffset+=5;
			}
		}
	}
	/** Layout this event prior to saving.  Assumes that written events save
	 * contained data in order.
	 */
	public int layoutSave(int b) {
		// Reserves 5 bytes under the same conditions that save writes them; any other beat
		// reserves 0.
		int allocated = 0;
		// Case 1: the given beat is the source beat.
		if (b==beat) allocated+=5;
		else if (b==targetbeat && !track.returnEventAt(b).isExistingBLen()) 
			allocated+=5;
		return allocated;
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

	/** Returns the beat event's offset along the height of the beat
	 */
	public int getVOffset(int b) { 
		// The source beat is checked first, so a jump to its own beat uses beatVOffset.
		if (b==beat) return beatVOffset;
		if (b==targetbeat) return targetVOffset;
		return 0;
	}
	/** Sets this event's vertical offset along beat of the track
	 */
	public void setVOffset(int b, int y) { 
		if (b==beat)
			beatVOffset = y;
		else if (b==targetbeat) 
			targetVOffset = y;
	}
	public Rectangle getActiveArea(int b) {
		Dimension mysize = getSize();
		Rectangle r;
		// Matches the painted halves: clicks at the source beat hit the right half, clicks at the
		// target beat hit the left half, each 17 pixels tall.
		if (b==beat) {
			r=new Rectangle(mysize.width/2,
				getVOffset(b), mysize.width/2-1, BeatTrack.BEATtrackheight);
		} else {
			r=new Rectangle(0, getVOffset(b), mysize.width/2-1, BeatTrack.BEATtrackheight);
		}
		return r;
	}
	public void paint(Graphics g, int b) {
		int x = track.getSong().getBeatTrack().getBeatXCoord(b);
		Dimension mysize = getSize();
		mysize.height = BeatTrack.BEATtrackheight;
		// Source icons go in the right half of the beat, target icons in the left half.
		int y = getVOffset(b);

		if (getSelected()) {
			g.setColor(Color.black);
		} else {
			g.setColor(Color.lightGray);
		}
		if (b==beat)
			g.fillRect(x+mysize.width/2, y, mysize.width/2-1, mysize.height-1);
		else
			g.fillRect(x+1, y, mysize.width/2-1, mysize.height-1);

		if (b==beat) {
			// When source and target are the same beat, the combined icon replaces the source
			// icon.
			if (b!=targetbeat) {
				if (getSelected())
					selsimg.paintIcon(this, g, x+mysize.width/2+1, y);
				else
					simg.paintIcon(this, g, x+mysize.width/2+1, y);		
			} else {
				if (getSelected())
					selbimg.paintIcon(this, g, x+mysize.width/2+1, y);		
				else
					bimg.paintIcon(this, g, x+mysize.width/2+1, y);		
			}
		} else {
			if (getSelected())
				seltimg.paintIcon(this, g, x+1, y);
			else
				timg.paintIcon(this, g, x+1, y);
		}
	}
	/** Deletes the tag if double click received.
	 *	Otherwise defers to superclass.
	 */
	public void processMouseEvent(MouseEvent e) {
		// A plain double click, with no meta or alt modifier, removes the event through a
		// RemoveEdit. The return keeps the superclass from also handling the click.
		if (e.getID()==MouseEvent.MOUSE_CLICKED
			&& !e.isMetaDown() && !e.isAltDown()
			&& e.getClickCount()==2) {

			Vector v = new Vector(1);
			v.addElement(this);
			
			new RemoveEdit(track, v).run();
			return;
		}
		super.processMouseEvent(e);
	}
	public void actionPerformed(ActionEvent ae) {
		// This is a separate if, not part of the chain below, so Properties is checked
		// independently of the move commands.
		if (ae.getActionCommand().equals("Properties")) {
			new JumpProperties(Editor.editor, this);
		}
		if (ae.getActionCommand().equals("Advance jump")) {
			// These bounds checks repeat the limits the popup uses to disable items, so a command
			// cannot move either beat outside 0 to numberOfBeats-1.
			if (beat<track.getSong().getNumberOfBeats()-1) {
				new ModifyJumpEdit(getTrack().getSong(), this,
					beat+1, targetbeat).run();
			}
		} else if (ae.getActionCommand().equals("Retreat jump")) {
			if (beat>0) {
				new ModifyJumpEdit(getTrack().getSong(), this,
					beat-1, targetbeat).run();
			}
		} else if (ae.getActionCommand().equals("Advance target")) {
			if (targetbeat<track.getSong().getNumberOfBeats()-1) {
				new ModifyJumpEdit(getTrack().getSong(), this,
					beat, targetbeat+1).run();
			}
		} else if (ae.getActionCommand().equals("Retreat target")) {
			if (targetbeat>0) {
				new ModifyJumpEdit(getTrack().getSong(), this,
					beat, targetbeat-1).run();
			}
		}
	}
	// Static shared icons
	public static ImageIcon simg = null;
	public static ImageIcon selsimg = null;
	public static ImageIcon timg = null;
	public static ImageIcon seltimg = null;
	public static ImageIcon bimg = null;
	public static ImageIcon selbimg = null;

	/**
	 * Static, so it holds the last source beat saved by any jump event.
	 */
	public static int lastJump = -1;

	public void addToPopupStart(PopupMenu popup, int where) {
		// Only offer jump edits when no other jump is selected.
		Vector v = track.getSong().getSelection();
		// Move items are offered only when no other jump is selected; other kinds of selected
		// events do not count.
		boolean solesel = true;
		for (int i=0; i<v.size(); i++) {
			if (v.elementAt(i) instanceof IMPSJumpEvent && v.elementAt(i)!=this)
				solesel = false;
		}
		if (solesel) {
			// Advance source
			MenuItem mi;
			popup.add(mi = new MenuItem("Advance jump"));
			mi.addActionListener(this);
			// Items are still added at the limits but disabled, so the menu layout stays the same.
			if (beat==track.getSong().getNumberOfBeats()-1) mi.setEnabled(false);

			// Retreat source
			popup.add(mi = new MenuItem("Retreat jump"));
			mi.addActionListener(this);
			if (beat==0) mi.setEnabled(false);

			// Advance target
			popup.add(mi = new MenuItem("Advance target"));
			mi.addActionListener(this);
			if (targetbeat==track.getSong().getNumberOfBeats()-1) mi.setEnabled(false);

			// Retreat target
			popup.add(mi = new MenuItem("Retreat target"));
			mi.addActionListener(this);
			if (targetbeat==0) mi.setEnabled(false);

			popup.addSeparator();
		}
	}
	public void addToPopupEnd(PopupMenu popup) {
		// Uses the same sole-selection test as addToPopupStart, so Properties appears only when
		// the move items do.
		Vector v = track.getSong().getSelection();
		boolean solesel = true;
		for (int i=0; i<v.size(); i++) {
			if (v.elementAt(i) instanceof IMPSJumpEvent && v.elementAt(i)!=this)
				solesel = false;
		}
		if (solesel) {
			popup.addSeparator();
			MenuItem mi;
			popup.add(mi = new MenuItem("Properties"));
			mi.addActionListener(this);
		}
	}
}
