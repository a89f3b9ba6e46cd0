/**
 * A list of edits run and undone together as one undo step. Only this edit enters the undo
 * history: the edits it holds are run through their run_do and run_undo, so they record nothing.
 * They run in order and are undone in reverse order.
 */
import java.util.Vector;

public class AtomicMultiEdit extends Edit {

	public Vector edits = new Vector();

	public AtomicMultiEdit(IMPSSong song) {
		super(song);
	}

	/** Holding no edits, it does nothing and enters no undo history */
	public void run() {
		if (edits.size() != 0) super.run();
	}

	protected void run_do() {
		for (int i=0; i < edits.size(); i++)
			((Edit)edits.elementAt(i)).run_do();
	}

	protected void run_undo() {
		for (int i=edits.size()-1; i >= 0; i--)
			((Edit)edits.elementAt(i)).run_undo();
	}

	/**
	 * Matches when the held edits match pair by pair, each asked in the given direction. The
	 * classes are compared first, as the song does, because each equivalent casts its argument.
	 */
	public boolean equivalent(Edit e, boolean direction) {
		if (e.getEffectiveClass() != getEffectiveClass()) return(false);
		AtomicMultiEdit ame = (AtomicMultiEdit)e;
		if (ame.edits.size() != edits.size()) return(false);
		for (int i=0; i < edits.size(); i++) {
			Edit mine = (Edit)edits.elementAt(i);
			Edit other = (Edit)ame.edits.elementAt(i);
			if (other.getEffectiveClass() != mine.getEffectiveClass()) return(false);
			if (!mine.equivalent(other,direction)) return(false);
		}
		return(true);
	}

	public Class getEffectiveClass() {
		return(this.getClass());
	}

}
