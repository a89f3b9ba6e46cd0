/*
 * Base class for song events, drawn as components 35 pixels wide inside a track. It provides
 * selection by mouse, beat grid painting, and abstract save and layout hooks. The static getEvent
 * decodes one opcode from saved data using shared static state: clipinbin maps clip bins to track
 * numbers, and beat counts i_beat markers. A null clipinbin starts decoding afresh, and i_stop
 * sets it back to null. Calls must therefore come in data order, with IMPSSong.lastCreated and
 * tmpoffset prepared by the caller.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public abstract class IMPSEvent extends BubbleHelpObject {
    static final int i_beat=0x00;
    static final int i_stop=0x01;
    static final int l_loop=0x02;

    static final int e_bpb=0x40;

    static final int c_play=0x43;
    static final int c_stop=0x44;
    static final int c_drop=0x45;
    static final int c_loop=0x46;
    static final int c_needed=0x47;
    static final int c_once=0x48;
    static final int c_oncestun=0x49;

    static final int l_fine=0x4a;

    static final int c_every=0x60;

    static final int i_blen=-128;
    static final int l_jump=-127;

    static final int c_load=-96;
    static final int l_repeat=-95;
    static final int l_del=-94;
    static final int l_coda=-93;

    static final int l_cond=-64;
    static final int l_condl=-63;
    static final int l_condg=-62;

    static final int e_comment=-32;

    /**
     * Null means no decoding is under way. getEvent creates it with every entry set to -1, meaning
     * unassigned.
     */
    public static int[] clipinbin=null;
    public static IMPSEvent[] eventbin=new IMPSEvent[256];
    /**
     * The current beat while decoding. It is -1 until the first i_beat marker is read.
     */
    private static int beat;


    protected int vOffset;    
    protected boolean selected;
    protected Track track;
    protected IMPSMultiEvent multi;

    public IMPSEvent(String helptext) {
	super(helptext);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public IMPSEvent() {
	this(null);
    }

    public IMPSMultiEvent getMulti() {
	return multi;
    }

    public void setMulti(IMPSMultiEvent multi) {
	this.multi=multi;
    }

    /**
     * beat is ignored here, so an event keeps a single vertical offset.
     */
    public void setVOffset(int beat, int offset) {
	vOffset=offset;
    }

    public int getVOffset() { return vOffset; }

    public int getVOffset(int beat) { return vOffset; }

    public static IMPSEvent getEvent(byte[] data, int offset) throws IllegalArgumentException, EditorFileException {
	IMPSEvent event=null;

	if (clipinbin==null) {
	    clipinbin=new int[256];
	    beat=-1;
	    for (int i=0; i<256; i++) { clipinbin[i]=-1; }
	}

	// data[offset] is a signed byte, so constants above 0x7f are written as negative values to
	// match.
	switch (data[offset]) {
	case IMPSEvent.i_blen:
	    // A beat-length entry equal to the length already in force at the current beat yields no
	    // event. Before the first beat marker, the event is placed at beat 0.
	    if (beat>=0) {
		if (IMPSSong.word(data,offset+1)==IMPSSong.lastCreated.getSystemTrack().getBLen(beat)) {
		    return null;
		} else {
		    return new IMPSBLenEvent(beat,IMPSSong.word(data,offset+1));
		}
	    } else {
		return new IMPSBLenEvent(0,IMPSSong.word(data,offset+1));
	    }

	case IMPSEvent.l_jump:
	    // The jump target is the word at offset+1 added to IMPSSong.tmpoffset.
	    return new IMPSJumpEvent(beat,IMPSSong.tmpoffset+IMPSSong.word(data,offset+1));
	case IMPSEvent.c_load:
	    // Assigns the word at offset+1 as the track number for the bin given by the unsigned byte
	    // at offset+5.
	    clipinbin[IMPSSong.toUnsigned(data[offset+5])]=IMPSSong.word(data,offset+1);
	    return null;
	case IMPSEvent.l_del:
	    throw new EditorFileException("Deprecated or illegal event [l_del]");
	case IMPSEvent.l_coda:
	    throw new EditorFileException("Deprecated or illegal event [l_coda]");
	case IMPSEvent.i_beat:
	    // First event, only happens once per track
	    if (event==null && beat<0) {
		// On the first beat marker, every bin maps to the track with the same number. event is
		// still null at this point, so only beat<0 decides.
		for (int i=0; i<256; i++) { clipinbin[i]=i; }
	    }
	    beat++;
	    return null;
	case IMPSEvent.i_stop:
	    clipinbin=null;
	    return null;
	case IMPSEvent.l_loop:
	    return new IMPSLoopbackEvent(beat);
	case IMPSEvent.c_once:
	    return new IMPSPlayEvent(beat,data[offset+1],1);
	case IMPSEvent.c_needed:
	    return new IMPSNeededEvent(beat,data[offset+1]);
	case IMPSEvent.c_play:
	    return new IMPSPlayEvent(beat,data[offset+1]);
	case IMPSEvent.c_stop:
	    if (beat==0) return null; // 'stop' doesn't work on the beginning of the song...
	    {
		// An unassigned bin throws. Otherwise each play event in that track's multi-event at the
		// previous beat is cut to end here; for example, a play starting at beat 3 stopped at beat
		// 7 gets length 4.
		int clipid=getTrackNumber(IMPSSong.toUnsigned(data[offset+1]));
		if (clipid==-1) throw new IllegalArgumentException("Attempt to dereference unassigned clip bin.");
		IMPSMultiEvent e = IMPSSong.lastCreated.getTrack(clipid).returnEventAt(beat-1);
		// break leaves the switch and returns event, which is null, the same result as the normal
		// path.
		if (e.isExistingPlay()==false) break;
		Vector v = e.getEvents();
		for (int i=0; i<v.size(); i++) {
		    if (!(v.elementAt(i) instanceof IMPSPlayEvent)) continue;
		    IMPSPlayEvent f = (IMPSPlayEvent)v.elementAt(i);
		    f.setLength(beat-f.getBeat(),true);
		}
	    }
	    return null;

	case IMPSEvent.c_drop:
	    // Marks the bin unassigned, so a later stop on it throws IllegalArgumentException.
	    clipinbin[IMPSSong.toUnsigned(data[offset+1])]=-1;
	    return null;
	case IMPSEvent.c_every:
	    throw new EditorFileException("Deprecated or illegal event [c_every]");
	case IMPSEvent.l_fine:
	    throw new EditorFileException("Deprecated or illegal event [l_fine]");
	}
	// Opcodes not listed in the switch also arrive here and give null.
	return event;
    }

    public static int getTrackNumber(int clipno) {
	return clipinbin[clipno];
    }

    public void setSelected(boolean p) {
	// Repaints only when the state actually changes.
	if (p!=selected) {
	    selected=p;
	    refresh();
	}
    }

    public boolean getSelected() { return selected; }

    public Track getTrack() { return track; }
    
    public BeatTrack getBeatTrack() {
	if (track==null) return null;
	return track.getSong().getBeatTrack();
    }

    public Track getSystemTrack() {
	if (track==null) return null;
	return track.getSong().getSystemTrack();
    }

    public Dimension getSize() { return getCellSize(); }

    public Dimension getCellSize() {
	// A detached event is 35x17. On the system track the height is track height times
	// BeatTrack.BEATtrackheight; elsewhere it is track height times 17.
	if (track==null) return new Dimension(35,17);
	if (track==getSystemTrack()) return new Dimension(35,(track.getHeight())*BeatTrack.BEATtrackheight);
	return new Dimension(35,(track.getHeight())*17);
    }

    public Dimension getMinimumSize() { return getCellSize(); }
    public Dimension getMaximumSize() { return getCellSize(); }
    public Dimension getPreferredSize() { return getCellSize(); }

    public Point getLocationOnScreen() { 
	// Non-multi events report their multi-event's screen position, so multi must be set.
	if (this instanceof IMPSMultiEvent) return super.getLocationOnScreen();
	return multi.getLocationOnScreen();
    }

    public abstract void save(int beat,OutputStream out) throws IOException;
    public abstract void preSave(int beat, OutputStream out) throws IOException;
    public abstract void postSave(int beat, OutputStream out) throws IOException;
    public abstract int layoutSave(int beat);
    public abstract int layoutPreSave(int beat);
    public abstract int layoutPostSave(int beat);

    public void processMouseEvent(MouseEvent e,int beat) {
	processMouseEvent(e);
    }

    public void processMouseEvent(MouseEvent e) {
	// Shift extends a range, clearing first unless Ctrl is held, and Ctrl alone toggles this
	// event. A plain press on an unselected event selects only it, while on a selected event it
	// clears everything. A right-button press on a selected event leaves the selection as it is
	// (today isMetaDown is false for the right button).
	if (e.getClickCount()==1 && e.getID()==MouseEvent.MOUSE_PRESSED) {
	    if (e.isShiftDown()) {
		if (!e.isControlDown()) track.getSong().clearSelection();
		track.getSong().rangeEventSelection(this);
	    } else if (e.isControlDown()) {
		track.getSong().toggleEventSelection(this);
	    } else if (Editor.MouseButtons(e.getModifiers())!=Editor.MBUTTON_RIGHT || selected==false) {
		if (selected==false) {
		    track.getSong().clearSelection();
		    track.getSong().addEventSelection(this);
		} else {
		    track.getSong().clearSelection();
		}
	    }
	} else {
	    super.processMouseEvent(e);
	}
    }

    public void update(Graphics g) { }

    public void paint(Graphics g,int beat) {
	int x=getBeatTrack().getBeatXCoord(beat);
	Dimension size=getSize();
	boolean selectedwithprevious;
	// True when this beat is selected and so is the one before it, or it is beat 0, so no dark
	// divider separates them. Otherwise, beats 0, 4, 8 and so on are black, system-track beats are
	// gray, and the rest are light gray.
	selectedwithprevious=(getSelected() && (beat==0 || track.returnEventAt(beat-1).getSelected()));
	if (beat%4==0 && !selectedwithprevious) {
	    g.setColor(Color.black);
	} else if (track.getSong().getSystemTrack()==track && !selectedwithprevious) {
	    g.setColor(Color.gray);
	} else {
	    g.setColor(Color.lightGray);
	}
	// Beat 0 always gets a black left edge, even inside a selection.
	if (beat==0) g.setColor(Color.black);
	g.drawLine(x,0+0,x,0+size.height-0);
	// On the system track the bottom line is black. The exception is when this event is selected,
	// track 0 exists and is not a BlankTrack, and track 0's event at this beat is also selected.
	// Every other track uses light gray.
	if (track.getSong().getSystemTrack()==track && !(getSelected() && (track.getSong().getNumberOfTracks()>0 && !(track.getSong().getTrack(0) instanceof BlankTrack)) && (track.getSong().getTrack(0).returnEventAt(beat).getSelected()))) {
	    g.setColor(Color.black);
	} else {
	    g.setColor(Color.lightGray);
	}
	g.drawLine(x+1,0+size.height-1,x+size.width-1,0+size.height-1);
    }

    public int getNumberOfEvents() {
	return 1;
    }

    /**
     * A single event is its own only subevent, whatever index is passed.
     */
    public IMPSEvent elementAt(int subevent) {
	return this;
    }

    public Rectangle getActiveArea(int beat) { return getActiveArea(); }

    public Rectangle getActiveArea() {
	Dimension size = getSize();
	// By default the whole cell except the last column responds to the mouse.
	return new Rectangle(0,0,size.width-1,size.height);
    }

    public abstract void add(Track t);
    public abstract void remove();
    public abstract int getBeat();
    public abstract void changeBeat(int oldbeat, int newbeat);

    public void refresh() {
	// Repaints the track's component at this event's beat, which may be the containing multi-event
	// rather than this object.
	track.returnEventAt(getBeat()).repaint();
    }
    public abstract void updateBigHelp();

    public void addToPopupStart(PopupMenu p) { }
    public void addToPopupStart(PopupMenu p,int beat) { addToPopupStart(p); }
    public void addToPopupEnd(PopupMenu p) { }

}
