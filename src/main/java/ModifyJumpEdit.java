/**
 * Undoable edit that moves a jump event's beat and target beat together.
 */
public class ModifyJumpEdit extends Edit {

	IMPSJumpEvent edit;
	int a,b,oa,ob;
	
	public ModifyJumpEdit(IMPSSong song,IMPSJumpEvent edit,int a,int b) {
		super(song);
		this.song = song;
		this.edit = edit;
		this.a = a;
		this.b = b;
		// The old values are taken when the edit is built, so it must be created before the jump
		// is changed.
		this.oa = edit.getBeat();
		this.ob = edit.getTargetBeat();
	}
	
	public void run_do() {
		edit.setBeat(a);
		edit.setTargetBeat(b);
	}
	
	public void run_undo() {
		edit.setBeat(oa);
		edit.setTargetBeat(ob);
	}
	
	/**
	 * The BACKWARD match compares the other edit's new values with this edit's old values.
	 */
	public boolean equivalent(Edit e,boolean direction) {
		ModifyJumpEdit medit = (ModifyJumpEdit)e;
		if (edit != medit.edit) return(false);
		if (direction==FORWARD) {
			if (medit.a != a || medit.b != b) return(false);
		} else {
			if (medit.a != oa || medit.b != ob) return(false);
		}
		return(true);
	}
	
	public Class getEffectiveClass() {
		return(this.getClass());
	}

}
