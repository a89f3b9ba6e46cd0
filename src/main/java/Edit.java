/**
 * Base class for song edits. Whether run and undo call run_do or run_undo depends on direction, so
 * calling undo on a BACKWARD edit applies it again. Each time it runs, the song is first asked
 * whether this edit matches the next undo or redo step, and that history is moved on. Otherwise
 * the edit is recorded as a new undo step.
 */
public abstract class Edit {
    /**
     * The field is static, so there is one clipboard for every song and edit.
     */
    private static Edit clipboard=null;

    public static boolean FORWARD=true;
    public static boolean BACKWARD=false;

    protected IMPSSong song;


    public Edit(IMPSSong song) {
	this.song=song;
    }

    public static final Edit getClipboard() {
	return clipboard;
    }

    public static final void setClipboard(Edit newedit) {
	clipboard=newedit;
    }

    /**
     * The default is FORWARD. Subclasses set BACKWARD to swap what run and undo do.
     */
    protected boolean direction=FORWARD;
    public void run() {
	if (direction==FORWARD) perform_do();
	else perform_undo();
    }

    public final void undo() {
	if (direction==BACKWARD) perform_do();
	else perform_undo();
    }

    private final void perform_do() {
	// History bookkeeping happens before the edit's own action. An edit equivalent to the pending
	// undo or redo moves that cursor rather than adding a new entry.
	if (song.isundo(this,FORWARD)) {
	    song.undone();
	} else if (song.isredo(this,FORWARD)) {
	    song.redone();
	} else {
	    song.add_undo(this);
	}
	run_do();
    }

    private final void perform_undo() {
	if (song.isundo(this,BACKWARD)) {
	    song.undone();
	} else if (song.isredo(this,BACKWARD)) {
	    song.redone();
	} else {
	    song.add_undo(this);
	}
	run_undo();
    }
	
    protected abstract void run_do();
    protected abstract void run_undo();

    public abstract boolean equivalent(Edit e, boolean direction);

    public abstract Class getEffectiveClass();
}
