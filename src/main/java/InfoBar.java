/*
 * Draws a status bar with three sections, left to right: free info text, a fixed-width status
 * name, and a 100-pixel progress bar coloured by that status. While not maximised it also draws a
 * diagonal striped corner. setStatus also turns the menu items and toolbar buttons held in Editor
 * statics on or off to suit the new state, and reads the current song when editing. The name and
 * colour tables are static arrays rebuilt by each constructor. measure, run from addNotify, sizes
 * the status section to the longest name and takes the line height from the font. The setters
 * repaint only when the shown value changes.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Status bar for main window - displays info about currently loaded song
 * and progress bar if appropriate.
 */
public class InfoBar extends javax.swing.JPanel {

	/** symolic constants for each of the potential states */
	
	public static final int STATUS_INITIALISING = 0;
	public static final int STATUS_EDITING = 1;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_PAUSED = 3;
	public static final int STATUS_LOADING = 4;
	public static final int STATUS_SAVING = 5;
	public static final int STATUS_WAITING = 6;
	public static final int STATUS_AUTOSAVING = 7;
	public static final int STATUS_PREPLAYING = 8;
	private static final int STATUS_MAX = 8;
	
	/**
	 * Both arrays are indexed by the STATUS_ constants and have STATUS_MAX+1 entries, so a new
	 * state needs a higher STATUS_MAX and an entry in each array.
	 */
	public static String[] status;
	public static Color[] statuscolour;
	/**
	 * Index of the name whose width sets the status section; names drawn wider than this one would
	 * be clipped.
	 */
	public static int longeststatus;

/** height of status bar in pixels */	
	protected int height = 20;
/** pixels between baseline and top */	
	protected int ascent;
/** pixel margin for top and bottom */
	protected int margin_height;
/** pixel margin for left and right */
	protected int margin_width;
/** pixel gap between different sections */
	private static final int spacing=2;
	
	/** current information string */
	protected String info;
/** index of current status string */	
	protected int currentstatus=STATUS_INITIALISING;
/** width of status area in pixels */	
	private int statuswidth=100;
/** width of progress bar in pixels */	
	private static final int barwidth = 100;
/** offset of zoom strike from left edge of progress bar */	
	private static final int strikeoffset = barwidth-13;
	
/** current progress indicator value, range [0,1] */
	protected double progress;
	
/** true if infobar is maximised */
	private boolean maximised = false;
					
	public InfoBar(String info) {
		this(info, 4, 2);
	}

	/**
	 * Every construction replaces the static status and statuscolour arrays, which all instances
	 * share.
	 */
	private InfoBar(String info, int margin_width, int margin_height) {
		this.setBackground(java.awt.Color.lightGray);
		this.setOpaque(true);
		this.info = info;
		this.margin_width = margin_width;
		this.margin_height = margin_height;		
		status = new String[STATUS_MAX+1];
			status[STATUS_INITIALISING] ="Initialising";
			status[STATUS_EDITING] ="Editing";
			status[STATUS_PLAYING] ="Playing";
			status[STATUS_PAUSED] ="Paused";
			status[STATUS_LOADING] ="Loading";
			status[STATUS_SAVING] ="Saving";
			status[STATUS_WAITING] ="No song loaded";
			status[STATUS_AUTOSAVING] ="Autosaving";
			status[STATUS_PREPLAYING] ="Preparing playback";
		statuscolour = new Color[STATUS_MAX+1];
			statuscolour[STATUS_INITIALISING] = Color.black;
			statuscolour[STATUS_EDITING] = Color.black;
			statuscolour[STATUS_PLAYING] = Color.green;
			statuscolour[STATUS_PAUSED]=new Color(0,195,63);
			statuscolour[STATUS_LOADING] = Color.blue;
			statuscolour[STATUS_SAVING] = Color.red;
			statuscolour[STATUS_WAITING] = Color.black;	
			statuscolour[STATUS_AUTOSAVING] = Color.red;
			statuscolour[STATUS_PREPLAYING] = Color.red;						
		// Preparing playback is taken as the widest name for measure.
		longeststatus = STATUS_PREPLAYING;		
	}
		
/** sets whether the infobar is maximised */
	public void setMaximised(boolean b) {
		this.maximised = b;
		// Repaint so the corner stripe appears or disappears at once.
		this.repaint();
	}
	
	public void addNotify() {
		super.addNotify();
		// Measures once the bar joins a container hierarchy; until then height stays at 20 and
		// statuswidth at 100.
		this.measure();

	}

	public void measure() {
		FontMetrics fm = this.getFontMetrics(this.getFont());
		// With no metrics available, the previous sizes remain.
		if (fm == null)	return;
		height = fm.getHeight();
		ascent = fm.getAscent();
		// For example, a 90-pixel name with margin_width 4 gives statuswidth 98.
		statuswidth = fm.stringWidth(status[longeststatus])+2*margin_width;
	}

	public void setInfo(String s) {
		// An equal string skips the repaint; a null info always takes the new value and repaints.
		if (info != null && info.equals(s)) return;
		info = s;
		this.repaint();
	}
	
	/**
	 * Set current status: also sets availability of menu entries and toolbar buttons
	 */	
	public void setStatus(int n) {
		// Unchanged or out-of-range values are ignored, so menus are not recomputed needlessly,
		// except Editing, whose menus follow the current song and its modified state.
		// song is dereferenced only for STATUS_EDITING, so a song must be current then.
		if ((currentstatus==n && n!=STATUS_EDITING) || n>STATUS_MAX || n<0) return;
		// The new status is stored before the menus change, so paint shows its name and colour.
		currentstatus=n;
			
		IMPSSong song = Editor.getCurrentSong();	
		
		switch (n) {
		// With no song, only New and Open, in both menu and toolbar, stay available.
		case STATUS_INITIALISING:
		case STATUS_WAITING:
			Editor.file.setEnabled(true);
			Editor.file_new.setEnabled(true);
			Editor.file_open.setEnabled(true);
			Editor.file_save.setEnabled(false);
			Editor.file_saveas.setEnabled(false);
			Editor.file_revert.setEnabled(false);	
			Editor.file_publish.setEnabled(false);
			Editor.file_close.setEnabled(false);
			Editor.file_info.setEnabled(false);
			Editor.edit.setEnabled(false);
			Editor.play.setEnabled(false);
			Editor.window.setEnabled(false);
			Editor.tb_new.setUnselectable(false);
			Editor.tb_open.setUnselectable(false);
			Editor.tb_save.setUnselectable(true);
			Editor.tb_publish.setUnselectable(true);
			Editor.tb_undo.setUnselectable(true);
			Editor.tb_redo.setUnselectable(true);	
			Editor.tb_play_start.setUnselectable(true);
			Editor.tb_play_end.setUnselectable(true);
			Editor.tb_play_stop.setUnselectable(true);
			Editor.tb_play_from.setUnselectable(true);
			Editor.tb_play_freeze.setUnselectable(true);
			Editor.tb_play_play.setUnselectable(true);
			Editor.tb_play_pause.setUnselectable(true);
			Editor.tb_play_ff.setUnselectable(true);
			Editor.tb_play_rw.setUnselectable(true);			
			break;
		// Save and Revert follow the modified flag, Publish the saved flag, Undo and Redo the
		// song's history, and Delete a non-empty selection; stop, pause, freeze, fast-forward and
		// rewind stay off until playback starts.
		case STATUS_EDITING:
			Editor.file.setEnabled(true);
			Editor.file_new.setEnabled(true);
			Editor.file_open.setEnabled(true);
			Editor.file_save.setEnabled(song.getModified());
			Editor.file_saveas.setEnabled(true);
			Editor.file_revert.setEnabled(song.getModified());	
			Editor.file_publish.setEnabled(song.getSaved());
			Editor.file_close.setEnabled(true);
			Editor.file_info.setEnabled(true);
			Editor.edit.setEnabled(true);
			Editor.edit_redo.setEnabled(song.isRedoable());
			Editor.edit_undo.setEnabled(song.isUndoable());
			Editor.edit_delete.setEnabled(song.getSelection().size()!=0);
			Editor.edit_selectall.setEnabled(true);
			Editor.edit_selectnone.setEnabled(true);
			Editor.window.setEnabled(true);
			Editor.play.setEnabled(true);
			Editor.play_stop.setEnabled(false);
			Editor.play_freeze.setEnabled(false);
			Editor.play_start.setEnabled(true);
			Editor.play_end.setEnabled(true);
			Editor.play_ff.setEnabled(false);
			Editor.play_rw.setEnabled(false);
			Editor.play_play.setEnabled(true);
			Editor.play_pause.setEnabled(false);
			Editor.play_from.setEnabled(true);
			Editor.tb_new.setUnselectable(false);
			Editor.tb_open.setUnselectable(false);
			Editor.tb_save.setUnselectable(!song.getModified());
			Editor.tb_publish.setUnselectable(!song.getSaved());
			Editor.tb_undo.setUnselectable(!song.isUndoable());
			Editor.tb_redo.setUnselectable(!song.isRedoable());	
			Editor.tb_play_start.setUnselectable(false);
			Editor.tb_play_end.setUnselectable(false);
			Editor.tb_play_stop.setUnselectable(true);
			Editor.tb_play_play.setUnselectable(false);
			Editor.tb_play_from.setUnselectable(false);
			Editor.tb_play_pause.setUnselectable(true);
			Editor.tb_play_ff.setUnselectable(true);
			Editor.tb_play_rw.setUnselectable(true);
			Editor.tb_play_freeze.setUnselectable(true);	
			break;
		case STATUS_PLAYING:
		case STATUS_PAUSED:
			// During playback or pause the File and Edit menus are disabled, and every transport
			// control except play-from is enabled.
			Editor.file.setEnabled(false);
			Editor.edit.setEnabled(false);
			Editor.window.setEnabled(true);
			Editor.play.setEnabled(true);
			Editor.play_stop.setEnabled(true);
			Editor.play_freeze.setEnabled(true);
			Editor.play_play.setEnabled(true);
			Editor.play_from.setEnabled(false);
			Editor.play_pause.setEnabled(true);
			Editor.play_ff.setEnabled(true);
			Editor.play_rw.setEnabled(true);
			Editor.play_start.setEnabled(true);
			Editor.play_end.setEnabled(true);
			Editor.tb_new.setUnselectable(true);
			Editor.tb_open.setUnselectable(true);
			Editor.tb_save.setUnselectable(true);	
			Editor.tb_publish.setUnselectable(true);
			Editor.tb_undo.setUnselectable(true);
			Editor.tb_redo.setUnselectable(true);	
			Editor.tb_play_start.setUnselectable(false);
			Editor.tb_play_end.setUnselectable(false);
			Editor.tb_play_stop.setUnselectable(false);
			Editor.tb_play_play.setUnselectable(false);
			Editor.tb_play_from.setUnselectable(true);
			Editor.tb_play_pause.setUnselectable(false);
			Editor.tb_play_ff.setUnselectable(false);
			Editor.tb_play_rw.setUnselectable(false);
			Editor.tb_play_freeze.setUnselectable(false);	
			break;
		case STATUS_PREPLAYING:
			// Only the label and colour change; menus and buttons stay as the previous status left
			// them.
			break;
		case STATUS_LOADING:
		case STATUS_SAVING:
		case STATUS_AUTOSAVING:
			// Loading and saving lock every top menu and toolbar button until another status is
			// set.
			Editor.file.setEnabled(false);
			Editor.edit.setEnabled(false);
			Editor.window.setEnabled(false);
			Editor.play.setEnabled(false);
			Editor.tb_new.setUnselectable(true);
			Editor.tb_open.setUnselectable(true);
			Editor.tb_save.setUnselectable(true);	
			Editor.tb_publish.setUnselectable(true);
			Editor.tb_undo.setUnselectable(true);
			Editor.tb_redo.setUnselectable(true);	
			Editor.tb_play_start.setUnselectable(true);
			Editor.tb_play_end.setUnselectable(true);
			Editor.tb_play_stop.setUnselectable(true);
			Editor.tb_play_play.setUnselectable(true);
			Editor.tb_play_from.setUnselectable(true);
			Editor.tb_play_pause.setUnselectable(true);
			Editor.tb_play_ff.setUnselectable(true);
			Editor.tb_play_rw.setUnselectable(true);
			Editor.tb_play_freeze.setUnselectable(true);	
			break;
		}
		this.repaint();
	}


	
	public void setProgress(double newprogress) {
		// Repaints only when the whole-percent value changes: 0.412 to 0.418 both truncate to 41
		// and only store the value, while 0.418 to 0.425 moves to 42 and repaints.
		if (progress==newprogress) return;
		if ((int)(progress*100)==(int)(newprogress*100)) {
			progress = newprogress;
			return;
		}
		progress=newprogress;
		this.repaint();
	}
				
	////  layout methods
	public Dimension getMinimumSize() {
		// Width comes from the superclass maximum; height is the font line height plus top and
		// bottom margins, e.g. 16 + 2*2 = 20.
		Dimension d = super.getMaximumSize();
		return new Dimension(d.width, height + 2*margin_height);
	}
	

	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		return new Dimension(d.width, height + 2*margin_height);
	}
	
	public Dimension getPreferredSize() {
		// Preferred equals maximum, so layouts give the bar a fixed height.
		return this.getMaximumSize();
	}
	

	/**
	 * Paint directly, without clearing the background first
	 */
	public void update(Graphics g) {
		paint(g);
	}
	

	/**
	 * Paint the info bar
	 */
	public void paint(Graphics g0) {
		// The opaque panel clears to lightGray first, then the sections are drawn over it.
		super.paint(g0);
		Dimension d = this.getSize();
		g0.setColor(Color.lightGray);
		g0.drawRect(0,0,d.width-1,d.height-1);
		// extr is the width left for the info text: e.g. 600 - 4 - 100 - 98 = 398. The status
		// section starts at extr+spacing and the bar at extr+statuswidth+2*spacing.
		int extr = d.width-4-barwidth-statuswidth;
		g0.fillRect(1,2,extr-3,d.height-3);	
		
		g0.setColor(Color.black);
		// A shared baseline puts the info and status text on the same row.
		int ypos = ascent+margin_height;
		if (info!=null) g0.drawString(info,margin_width,ypos);
		g0.setColor(Color.lightGray);

		// A lowered bevel frames each section.
		g0.draw3DRect(0,1,extr-2,d.height-2,false);
		g0.fillRect(extr,1,spacing,d.height-1);
		g0.fillRect(extr+spacing+1,2,statuswidth-2,d.height-3);
		g0.setColor(Color.black);
		if (status[currentstatus]!=null) g0.drawString(status[currentstatus], extr+spacing+margin_width,ypos);

		g0.setColor(Color.lightGray);
		g0.draw3DRect(extr+spacing,1,statuswidth-1,d.height-2,false);
		g0.fillRect(extr+spacing+statuswidth,1,spacing,d.height-1);
		g0.fillRect(extr+statuswidth+spacing*2,2,barwidth,d.height-3);
		g0.setColor(statuscolour[currentstatus]);
		// The fill starts one pixel inside the bar and spans progress*98 of its 100 pixels, inset
		// from top and bottom, in the status colour (e.g. green while playing).
		g0.fillRect(extr+statuswidth+spacing*2+1,6,(int)(progress*98),d.height-11);
		
		g0.setColor(Color.lightGray);
		g0.draw3DRect(extr+statuswidth+spacing*2,1,barwidth-1,d.height-2,false);
		
		if (!maximised) {
			Color lighter = Color.lightGray.brighter();
			Color darker = Color.lightGray.darker();
			
			// Puts the 13-pixel stripe at barwidth-13 into the bar, so its right edge meets the
			// bar's right end.
			int strikemargin = extr+statuswidth+spacing*2+strikeoffset;
			int s = 13;
				
/* simple single strike window zoom*/
		g0.setColor(Color.lightGray);
		int[] xpoints = new int[3];
		int[] ypoints = new int[3];
		xpoints[0] = strikemargin-1; ypoints[0] = d.height;
		xpoints[1] = strikemargin+s; ypoints[1] = d.height-s-1;
		xpoints[2] = strikemargin+s; ypoints[2] = d.height;
		// The grey triangle first blanks the corner so the stripes draw over a clean area.
		g0.fillPolygon(xpoints, ypoints, 3);
		g0.setColor(lighter);
			// Each line runs from the bottom edge up to the right side; one light line followed by
			// two dark ones, repeated every 4 pixels, draws three ridges.
			g0.drawLine(strikemargin,d.height-2,strikemargin+s-2,(d.height-1)-s+1);
		g0.setColor(darker);
			g0.drawLine(strikemargin+1,d.height-2,strikemargin+s-2,(d.height-1)-s+2);			
			g0.drawLine(strikemargin+2,d.height-2,strikemargin+s-2,(d.height-1)-s+3);
		g0.setColor(lighter);
			g0.drawLine(strikemargin+4,d.height-2,strikemargin+s-2,(d.height-1)-s+5);
		g0.setColor(darker);			
			g0.drawLine(strikemargin+5,d.height-2,strikemargin+s-2,(d.height-1)-s+6);
			g0.drawLine(strikemargin+6,d.height-2,strikemargin+s-2,(d.height-1)-s+7);
		g0.setColor(lighter);
			g0.drawLine(strikemargin+8,d.height-2,strikemargin+s-2,(d.height-1)-s+9);
		g0.setColor(darker);			
			g0.drawLine(strikemargin+9,d.height-2,strikemargin+s-2,(d.height-1)-s+10);
			g0.drawLine(strikemargin+10,d.height-2,strikemargin+s-2,(d.height-1)-s+11);
	}
		
	}	
}
