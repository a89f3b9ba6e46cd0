/*
 * An IOException that also records the file involved and which operation failed: LOADING, SAVING,
 * REEMBEDDING or CHECKSUM. The shorter constructors set the type to LOADING and leave the file
 * null.
 */
import java.io.IOException;

public class EditorFileException extends IOException {
    public final static int LOADING=0;
    public final static int SAVING=1;
    public final static int REEMBEDDING=2;
    public final static int CHECKSUM=3;
    public String file;
    public int type;

    public EditorFileException() {
	this(null,null,LOADING);
    }

    public EditorFileException(String s) {
	this(s,null,LOADING);
    }

    public EditorFileException(String s, String file) {
	this(s,file,LOADING);
    }

    public EditorFileException(String s, String file, int type) {
	super(s);
	this.file=file;
	this.type=type;
    }
}
