/**
 * Undoable move of a jump event's beat and target beat together; undo restores both.
 */
public class ModifyJumpEdit extends Edit {

	IMPSJumpEvent jump;
	int beat,targetbeat,oldbeat,oldtargetbeat;
	
	public ModifyJumpEdit(IMPSSong song,IMPSJumpEvent jump,int beat,int targetbeat) {
		super(song);
		this.song = song;
		this.jump = jump;
		this.beat = beat;
		this.targetbeat = targetbeat;
		// Old values are read here, so the edit must be built before the jump is changed.
		this.oldbeat = jump.getBeat();
		this.oldtargetbeat = jump.getTargetBeat();
	}
	
	public void run_do() {
		jump.setBeat(beat);
		jump.setTargetBeat(targetbeat);
	}
	
	public void run_undo() {
		jump.setBeat(oldbeat);
		jump.setTargetBeat(oldtargetbeat);
	}
	
	public boolean equivalent(Edit e,boolean direction) {
		ModifyJumpEdit medit = (ModifyJumpEdit)e;
		if (jump != medit.jump) return(false);
		if (direction==FORWARD) {
			if (medit.beat != beat || medit.targetbeat != targetbeat) return(false);
		} else {
			// Backward compares against the old values, matching an edit that restores them.
			if (medit.beat != oldbeat || medit.targetbeat != oldtargetbeat) return(false);
		}
		return(true);
	}
	
	public Class getEffectiveClass() {
		return(this.getClass());
	}

}
