/**
 * Undoable change to one string or integer property of a track, play event or BLen event. The type
 * constant picks both the target class and the setter. The string constructor leaves both ints at
 * 0 and the int constructor leaves both strings empty, so only the pair that type uses matters.
 * Doing the edit applies the new value and undoing it applies the old value, both through modify.
 */
public class ModifyEdit extends Edit {

	final static int BLENModify=4;
	final static int PLAYType=3;
	final static int PLAYLength=2;
	final static int TRACKFileName=1;
	final static int TRACKClipName=0;
	protected String newstring="",oldstring="";
	protected int newint,oldint;
	protected int type;
	protected Object modified;
	
	public ModifyEdit(IMPSSong song,Object modified,int type,String newstr,String oldstr) {
		super(song);
		this.song = song;
		this.modified = modified;
		this.type = type;
		this.newstring = newstr;
		this.oldstring = oldstr;
	}
	
	public ModifyEdit(IMPSSong song,Object modified,int type,int newint,int oldint) {
		super(song);
		this.song = song;
		this.modified = modified;
		this.type = type;
		this.newint = newint;
		this.oldint = oldint;
	}

	public void run_do() {
		modify(FORWARD);
	}

	public void run_undo() {
		modify(BACKWARD);
	}

	public void modify(boolean direction) {
		String str = "";
		int num = 0;
		if (direction == FORWARD) {
			str = newstring;
			num = newint;
		} else {
			str = oldstring;	
			num = oldint;
		}
		// A type that matches no case changes nothing, and each cast throws ClassCastException if
		// modified is not the class that its type expects.
		switch (type) {
			case TRACKClipName	: ((Track)modified).setClipName(str,true); break;
			case TRACKFileName	: ((Track)modified).setFileName(str,true); break;
			case PLAYLength		: ((IMPSPlayEvent)modified).setLength(num,true); break;
			case PLAYType		: ((IMPSPlayEvent)modified).setType(num); break;
			case BLENModify		: ((IMPSBLenEvent)modified).setBLen(num,true); break;
		}
	}
	
	public boolean equivalent(Edit edit,boolean direction) {
		ModifyEdit medit = (ModifyEdit)edit;
		if (medit.modified != modified) return(false);
		if (medit.type!=type) return(false);
		if (direction==FORWARD) {
			if (medit.oldstring.compareTo(oldstring)!=0) return(false);
			if (medit.newstring.compareTo(newstring)!=0) return(false);
			if (medit.oldint!=oldint) return(false);
			if (medit.newint!=newint) return(false);
		} else {
			if (medit.oldstring.compareTo(newstring)!=0) return(false);
			if (medit.newstring.compareTo(oldstring)!=0) return(false);
			if (medit.oldint!=newint) return(false);
			if (medit.newint!=oldint) return(false);
		}
		return(true);
	}

	public Class getEffectiveClass() {
		return(this.getClass());
	}

}
