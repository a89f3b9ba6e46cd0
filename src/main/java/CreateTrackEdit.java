/**
 * Puts a track into its song at an index as an edit that can be reversed; the mirror of
 * DestroyTrackEdit. Undo removes the same Track object again.
 */
public class CreateTrackEdit extends Edit {
    protected Track track;
    private int trackNumber;

    public CreateTrackEdit(Track t, int index) {
	super(t.getSong());
	this.track = t;
	this.trackNumber = index;
	direction = Edit.FORWARD;
    }

    protected void run_do() {
	track.song.addTrack(track,trackNumber);
    }

    protected void run_undo() {
	track.song.removeTrack(track);
    }

    public boolean equivalent(Edit e, boolean direction) {
	// This matches only an edit in the same direction that adds the very same Track object.
	CreateTrackEdit cte = (CreateTrackEdit)e;
	if (direction != this.direction) return false;
	if (cte.track!=track) return false;
	return true;
    }

    public Class getEffectiveClass() {
	return this.getClass();
    }

}
