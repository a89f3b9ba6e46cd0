/*
 * Turns a drag that started on an event into a range selection ending at the event now under the
 * pointer. The drag point is moved from the source event's coordinates into this pane's
 * coordinates by adding the locations of the event and its three ancestors below this pane. The point is then
 * walked back down through the components at each level until it reaches the innermost IMPSEvent.
 * Unless Ctrl is held, the song's selection is cleared before the range is extended.
 */
import javax.swing.JScrollPane;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class EditScrollPane extends JScrollPane {
    public void processMouseMotionEvent(MouseEvent e) {
	if (e.getID()==MouseEvent.MOUSE_DRAGGED) {
	    int x,y;
	    x=e.getX()+e.getComponent().getLocation().x;
	    y=e.getY()+e.getComponent().getLocation().y;
	    x+=e.getComponent().getParent().getLocation().x;
	    y+=e.getComponent().getParent().getLocation().y;
	    x+=e.getComponent().getParent().getParent().getLocation().x;
	    y+=e.getComponent().getParent().getParent().getLocation().y;
	    x+=e.getComponent().getParent().getParent().getParent().getLocation().x;
	    y+=e.getComponent().getParent().getParent().getParent().getLocation().y;
	    // After each lookup, that component's location is subtracted, so the next getComponentAt
	    // gets coordinates local to it.
	    Component eventpane = this.getComponentAt(x,y);
	    if (eventpane==null) return;
	    x-=eventpane.getLocation().x;y-=eventpane.getLocation().y;
	    Component multipane = eventpane.getComponentAt(x,y);
	    x-=multipane.getLocation().x;y-=multipane.getLocation().y;
	    Component targettrack=multipane.getComponentAt(x,y);
	    if (targettrack==null) return;
	    x-=targettrack.getLocation().x;y-=targettrack.getLocation().y;
	    Component targetevent=targettrack.getComponentAt(x,y);
	    if (targetevent==null) return;
	    x-=targetevent.getLocation().x;y-=targetevent.getLocation().y;
	    
	    // The component found in the track may hold several events, so the child under the point
	    // is taken as well.
	    targetevent=targetevent.getComponentAt(x,y);
	    if (!(targetevent instanceof IMPSEvent)) return;
	    if (!e.isControlDown()) Editor.getCurrentSong().clearSelection();
	    // An event on the beat track extends a whole-beat range from its beat. Any other event
	    // extends an event range.
	    if (targetevent.getParent() instanceof BeatTrack) {
		Editor.getCurrentSong().rangeBeatSelection(((IMPSEvent)targetevent).getBeat());
	    } else {
		Editor.getCurrentSong().rangeEventSelection((IMPSEvent)targetevent);
	    }
	}
    }
}
