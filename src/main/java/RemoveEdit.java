/*
 * Wraps a set of track events as an undoable removal. run_do removes each stored event, and
 * run_undo adds each one back to the saved track. equivalent compares two removals by their event
 * sets, without regard to order. Every constructor except the empty one sets the direction to
 * FORWARD.
 */
import java.util.Vector;

// An edit of this class removes events from a track. 
// The events that get removed are specified in the constructor.

public class RemoveEdit extends Edit {

    protected Track track;	// the track from which events were removed
    protected Vector events;	// the events that were removed



    // This constructor creates a vector of all the events between
    // startwhen and endwhen.  These events will be removed by the
    // edit when it's executed.

    public RemoveEdit(Track t, int startwhen, int endwhen) {
	// The events are collected from the track when the edit is built, not when it runs.
	this(t, t.returnEvents(startwhen, endwhen));
    }



    // This constructor saves the vector of events to remove.
    // The events are all removed from the same track.

    public RemoveEdit(Track t, Vector eventstoremove) {
	super(t.getSong());
	direction = FORWARD;
	track = t;
	events = eventstoremove;
    }



    // Removing one event

    public RemoveEdit(IMPSEvent eventtoremove) {
	super(eventtoremove.getTrack().getSong());
	direction = FORWARD;
	track = eventtoremove.getTrack();
	events = new Vector();
	events.addElement(eventtoremove);
    }



    // Removing no events. Do nothing

    public RemoveEdit(IMPSSong s) {
	// Only the superclass state from the song is filled in here; track is left unset.
	super(s);
	events = new Vector();
    }



    protected void run_do() {
	for (int i=0; i < events.size(); i++)	// remove each event
	    ((IMPSEvent) events.elementAt(i)).remove();
    }



    // Undoing a RemoveEdit involves adding back in the
    // events that were deleted.

    protected void run_undo() {
	for (int i=0; i < events.size(); i++)	// add each event back
	    ((IMPSEvent) events.elementAt(i)).add(track);
    }



    public boolean equivalent(Edit otheredit, boolean testdirection) {
	// The cast assumes the other edit is a RemoveEdit; any other type throws ClassCastException.
	RemoveEdit re2 = (RemoveEdit) otheredit;
	if (testdirection != direction) return false;
	if (re2.events.size() != events.size()) return false;
	// Each event of the other edit must appear somewhere in this one, and the sizes already match,
	// so [a,b] and [b,a] count as equivalent.
	for (int i=0; i < events.size(); i++) {
	    IMPSEvent e2 = (IMPSEvent) re2.events.elementAt(i);
	    if (events.indexOf(e2) == -1) return false;
	}
	return true;
    }



    public Class getEffectiveClass() {
	return getClass();
    }
}
