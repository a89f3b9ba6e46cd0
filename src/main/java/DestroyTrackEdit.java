/**
 * Removes a track from its song as an edit that can be reversed. The index returned by removeTrack
 * is stored so that undo puts the same Track object back at that position.
 */
public class DestroyTrackEdit extends Edit {
    protected Track track;
    private int trackNumber;

    public DestroyTrackEdit(Track t) {
	super(t.getSong());
	this.track = t;
	direction = Edit.FORWARD;
    }

    protected void run_do() {
	trackNumber=track.song.removeTrack(track);
    }

    protected void run_undo() {
	track.song.addTrack(track,trackNumber);
    }

    public boolean equivalent(Edit e, boolean direction) {
	// This matches only an edit in the same direction that removes the very same Track object.
	DestroyTrackEdit dte = (DestroyTrackEdit)e;
	if (direction != this.direction) return false;
	if (dte.track!=track) return false;
	return true;
    }

    public void setTrackNumber(int trackNumber) {
	this.trackNumber=trackNumber;
    }

    public Class getEffectiveClass() {
	return this.getClass();
    }

}
