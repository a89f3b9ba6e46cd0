/*
 * Wraps a set of events as an undoable addition to a track; the mirror of RemoveEdit. run_do adds
 * each event to the saved track, and run_undo removes each one again. equivalent compares two
 * additions by their event sets, without regard to order.
 */
import java.util.Vector;

// An edit of this class adds events to a track.
// The events that get added are specified in the constructor.

public class AddEdit extends Edit {

    protected Track track;	// the track to which events are added
    protected Vector events;	// the events that are added



    // This constructor saves the vector of events to add.
    // The events are all added to the same track.

    public AddEdit(Track t, Vector eventstoadd) {
	super(t.getSong());
	direction = FORWARD;
	track = t;
	events = eventstoadd;
    }



    protected void run_do() {
	for (int i=0; i < events.size(); i++)	// add each event
	    ((IMPSEvent) events.elementAt(i)).add(track);
    }



    // Undoing an AddEdit involves removing the
    // events that were added.

    protected void run_undo() {
	for (int i=0; i < events.size(); i++)	// remove each event
	    ((IMPSEvent) events.elementAt(i)).remove();
    }



    public boolean equivalent(Edit otheredit, boolean testdirection) {
	AddEdit ae2 = (AddEdit) otheredit;
	if (testdirection != direction) return false;
	if (ae2.events.size() != events.size()) return false;
	// Each event of the other edit must appear somewhere in this one, and the sizes already match,
	// so [a,b] and [b,a] count as equivalent.
	for (int i=0; i < events.size(); i++) {
	    IMPSEvent e2 = (IMPSEvent) ae2.events.elementAt(i);
	    if (events.indexOf(e2) == -1) return false;
	}
	return true;
    }



    public Class getEffectiveClass() {
	return getClass();
    }
}
