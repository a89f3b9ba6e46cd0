/*
 * An event that sets the beat length at one beat, shown as 60000/blen bpm; a blen of 500 shows as
 * 120 bpm. It sits in a track's event list, and the song's play events are refreshed whenever it
 * is added, removed or changed. setBLen normally goes through a ModifyEdit so the change lands in
 * the undo history. On save it writes five bytes, i_blen followed by a four-byte word. These are
 * written in preSave when the beat is 0 and in save when the beat is positive, and the layout
 * methods report the same sizes.
 */
import javax.swing.ImageIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class IMPSBLenEvent extends IMPSEvent implements ActionListener {
    private int beat;
    private int blen;

    public IMPSBLenEvent(int beat,int blen) {
	// The division by blen means a zero blen throws ArithmeticException. This constructor also
	// adds the event to the system track of IMPSSong.lastCreated, so that song must be set.
	super(""+(60000/blen)+" bpm");
	// The icons are static and shared, loaded by whichever constructor runs first.
	if (img==null) {
	    img = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"blen.gif");
	    selimg = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"s_blen.gif");
	}
	this.beat=beat;
	this.blen=blen;
	add(IMPSSong.lastCreated.getSystemTrack());
    }

    public static ImageIcon img=null;
    public static ImageIcon selimg=null;
    /**
     * Leaves the event detached, with a blen of 500.
     */
    public IMPSBLenEvent(int beat) {
	if (img==null) {
	    img = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"blen.gif");
	    selimg = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"s_blen.gif");
	}
	this.beat=beat;
	this.blen=500;
    }

    /**
     * Unlike the two-int constructor, this one does not add the event to a track; that is left to
     * add.
     */
    public IMPSBLenEvent(int beat, int blen, boolean updateTempo) {
	if (img==null) {
	    img = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"blen.gif");
	    selimg = new ImageIcon(Editor.resourcepath+File.separator+"Events"+File.separator+"s_blen.gif");
	}
	this.beat=beat;
	this.blen=blen;
    }

    public void updateBigHelp() { updateBigHelp(blen,beat); }
    private void updateBigHelp(int blen, int beat) {
	setBigHelp("Set beat length to "+(60000/blen)+" bpm at "+this.getBeatTrack().beatToString(beat)+".");
    }
    
    public void add(Track track) {
	// track is set after addEvent but before updateBigHelp, which reaches the beat track through
	// it.
	setSelected(false);
	track.addEvent(beat,this);
 	this.track=track;
	this.track.getSong().updatePlayEvents(beat);
	updateBigHelp();
    }

    public void remove() {
	this.track.removeEvent(beat,this);
	this.track.getSong().updatePlayEvents(beat);
    }

    public int getBLen() {
	// A zero blen is reported as 500.
	if (blen==0) return 500;
	return blen;
    }

    public void setBLen(int blen) { setBLen(blen,false); }
    public void setBLen(int blen, boolean always) {
	// Setting the same value does nothing. With always false, the change is wrapped in a
	// ModifyEdit holding the new and old values and then run. With always true, the value, help
	// texts and play events are updated directly.
	if (this.blen==blen) return;
	if (!always) (new ModifyEdit(getTrack().getSong(), this, ModifyEdit.BLENModify, blen, this.blen)).run();
	else {
	    this.blen=blen;
	    setHelp(""+(60000/blen)+" bpm");
	    updateBigHelp(blen,beat);
	    track.getSong().updatePlayEvents(beat);
	}
    }

    public int getBeat() {
	return beat;
    }

    /**
     * Only the stored beat and help text change. Moving the event between beat slots is left to
     * the caller.
     */
    public void changeBeat(int oldbeat, int beat) {
	this.beat=beat;
	updateBigHelp(blen,this.beat);
    }

    /**
     * Writes only when beat is positive. It advances IMPSSong.tmpoffset by the five bytes,
     * keeping that shared counter equal to the bytes written.
     */
    public void save(int beat, OutputStream out) throws IOException {
	if (beat>0) {
	    out.write(i_blen);
	    byte[] b=new byte[4];
	    IMPSSong.writeWord(b,blen);
	    out.write(b,0,4);
	    IMPSSong.tmpoffset+=5;
	    return;
	}
    }    
    public int layoutSave(int beat) {
	if (beat>0) return 5;
	return 0;
    }
    public void postSave(int beat, OutputStream out) throws IOException { }
    public int layoutPostSave(int beat) { return 0; }
    /**
     * This is the beat-0 half of save, so each event writes its five bytes exactly once.
     */
    public void preSave(int beat, OutputStream out) throws IOException {
	if (beat==0) {
	    out.write(i_blen);
	    byte[] b=new byte[4];
	    IMPSSong.writeWord(b,blen);
	    out.write(b,0,4);
	    IMPSSong.tmpoffset+=5;
	    return;
	}
    }
    public int layoutPreSave(int beat) {
	if (beat==0) return 5;
	return 0;
    }
    
    public Rectangle getActiveArea() {
	Dimension size = getSize();
	// Starts at half the width and at the vertical offset, 16 pixels high.
	return new Rectangle(size.width/2,getVOffset(),size.width-1,16);
    }
	
    public void paint(Graphics g, int beat) {
	int x=getBeatTrack().getBeatXCoord(beat);
	Dimension size=getSize();
	if (getSelected()) {
	    g.setColor(Color.black);
	} else {
	    g.setColor(Color.lightGray);
	}
	// Fills from the middle of the beat's cell at the vertical offset, then draws the selected or
	// plain icon at the same corner.
	g.fillRect(x+size.width/2+1,getVOffset(),size.width/2-2,16);
	if (getSelected()) selimg.paintIcon(this,g,x+size.width/2+1,getVOffset());
	else img.paintIcon(this,g,x+size.width/2+1,getVOffset());
    }

    public void addToPopupEnd(PopupMenu p) {
	// Properties is offered only when this is the sole selection, or when two items are selected
	// and its multi-event is one of them.
	if (track.getSong().getSelection().size()==1 || (track.getSong().getSelection().size()==2 && getMulti().getSelected())) {
	    p.addSeparator();
	    MenuItem item;
	    p.add(item = new MenuItem("Properties"));
	    item.addActionListener(this);
	}
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getActionCommand().equals("Properties")) {
	    new BLenProperties(Editor.editor,this);
	}
    }
    public void processMouseEvent(MouseEvent p) {
	// A plain double click removes this event by running a RemoveEdit on its track. Anything else
	// goes to the usual selection handling.
	if (p.getID()==MouseEvent.MOUSE_CLICKED &&
	    p.isMetaDown()==false && p.isAltDown()==false &&
	    p.getClickCount()==2) {
	    Vector v = new Vector(1);
	    v.addElement(this);
	    (new RemoveEdit(track,v)).run();
	} else {
	    super.processMouseEvent(p);
	}
    }
}
