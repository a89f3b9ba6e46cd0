/*
 * Draws the numbered track-name column beside the song's track area and turns mouse input on it
 * into selection changes, clip editing and popup-menu commands. The mouse handlers find the row
 * under the pointer by testing each track's bounds against the y coordinate. They then change the
 * song's selection, open an editor, or build a fresh popup whose items call back into
 * actionPerformed. The row found on the last press is kept in trackindex, so a later "Insert
 * Track" command inserts where the menu was opened. insertNewTrack asks for a clip file and, in
 * one multi-edit, replaces a blank row with the new track, adding a beat-length event when none
 * exists. Painting assumes rows 17 pixels high, and the column follows the edit view's vertical
 * scrolling through the viewport change listener.
 */
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class TrackLister extends JPanel implements ChangeListener, ActionListener
{
	private TrackList tracklist;
	/**
	 * Row index from the last mouse press, read later by the "Insert Track" command; -1 means the
	 * pointer was below every row, or there were no tracks.
	 */
	private int trackindex;
	/**
	 * measure() overwrites this from the current font with the width of the string "24" plus 5
	 * pixels.
	 */
	public int numwidth = 40; // Based on number of tracks
	/**
	 * Last column width sent to the song layout; starts at 0, and measure() only re-lays out when
	 * the width changes.
	 */
	private int oldminbarwidth;

	/**
	 * Shared by all instances and loaded by the first constructor; only systemimg is checked, so
	 * the three icons are loaded together.
	 */
	public static ImageIcon systemimg = null;
	public static ImageIcon crossimg  = null;
	public static ImageIcon backimg = null;

	public TrackLister(TrackList tracklist, JScrollPane pane)
	{
		super(false);

		setBackground(Color.lightGray);
		if (systemimg == null)
			{
			systemimg = new ImageIcon(Editor.resourcepath+File.separator+"system.gif");
			crossimg  = new ImageIcon(Editor.resourcepath+File.separator+"cross.gif");
			backimg   = new ImageIcon(Editor.resourcepath+File.separator+"back.gif");
			}
		this.tracklist = tracklist;
		// Listening on the edit pane's viewport makes stateChanged run on every scroll there.
		pane.getViewport().addChangeListener(this);

		// Without this, processMouseEvent and processMouseMotionEvent would get no events, because
		// no mouse listeners are registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public IMPSSong getSong()
	{
		return tracklist.getBeatTrack().getSong();
	}

	public void processMouseMotionEvent(MouseEvent e)
	{
		if (IMPSSong.isPlaying()) return;
		if (Editor.performingFileOp) return;

		if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
			Track track = null;
			// The hit test is inclusive at both edges, so a y on the boundary between two rows
			// matches the upper one first.
			for (int n = 0; n < tracklist.getNumberOfTracks(); n++)
				{
				Track t = tracklist.getTrack(n);
				Rectangle r1 = t.getBounds();

				if ((e.getY() >= r1.y) && (e.getY() <= r1.y+r1.height))
					{
					track = t;
					break;
					}
				}
			// Each drag event rebuilds the selection as a range up to the row under the pointer;
			// holding Ctrl keeps the earlier selection instead of clearing it.
			if (!e.isControlDown())
				{
				getSong().clearSelection();
				}
			if (track != null)
				{
				getSong().rangeTrackSelection(track);
				}
			return;
			}
	}


    public void processMouseEvent(MouseEvent e) 
	{
		if (Editor.performingFileOp) return;

		if (e.getID() == MouseEvent.MOUSE_ENTERED  ||
		    e.getID() == MouseEvent.MOUSE_EXITED   ||
		    e.getID() == MouseEvent.MOUSE_CLICKED) 
			return;
			
		// A release is only handled when the platform treats it as the popup trigger.
		if (!Editor.isPopupTrigger(e) && e.getID() == MouseEvent.MOUSE_RELEASED)
			return;

		Track track = null;
		trackindex = -1;
		for (int n = 0; n < tracklist.getNumberOfTracks(); n++)
			{
			Track t = tracklist.getTrack(n);
			Rectangle r1 = t.getBounds();

			// If the pointer misses every row, trackindex ends as 0 when it lies above some row
			// and stays -1 when it lies below all of them.
			if (e.getY() < r1.y) trackindex = 0;

			if ((e.getY() >= r1.y) && (e.getY() <= r1.y+r1.height))
				{
				track = t;
				trackindex = n;
				break;
				}
			}

		// During playback, presses on blank rows skip selection handling and are rejected further
		// down.
		if (e.getID() == MouseEvent.MOUSE_PRESSED && !(IMPSSong.isPlaying() && track instanceof BlankTrack)) {
			// Double Click.
			if (e.getClickCount() == 2 && !e.isMetaDown() && !e.isAltDown() && 
			    !IMPSSong.isPlaying()) {
				if (track != null) { 
					track.edit();
				} else {
					// Create and edit.
					getSong().clearSelection();
					// A double click on empty space inserts a new track at the row index found
					// above.
					insertNewTrack(trackindex);
				}
				return;
			}

			// Single click.
			if (track == null) {
				getSong().clearSelection();
				return;
			}
			if (e.getClickCount() == 1 && !e.isAltDown()) {
				// Select range from current selection to here.
				if (e.isShiftDown()) {
					if (!e.isControlDown())
						track.getSong().clearSelection();
					track.getSong().rangeTrackSelection(track);
					return;
				}

				// Toggle selection.
				if (e.isControlDown()) {
					track.getSong().toggleTrackSelection(track);
					return;
				}

				// Normal selection.
				if (Editor.MouseButtons(e.getModifiers())!=Editor.MBUTTON_RIGHT || (!track.getSelected()))
					track.getSong().clearSelection();
				track.getSong().addTrackSelection(track);
				return;
			} 
		}

		// Clicked on empty space - clear the selection.
		if (track == null && 
		    !Editor.isPopupTrigger(e) &&
		    !IMPSSong.isPlaying()) {
			if (!e.isControlDown())
				getSong().clearSelection();
			return;
		}

		// No popup menu when playing for blank tracks.
		if (IMPSSong.isPlaying() && (track == null || track instanceof BlankTrack))
			return;

		if (Editor.isPopupTrigger(e)) {
			MenuItem mi;
			MenuItem last;

			// The previous popup is detached from the work area first, so each song keeps only one
			// attached popup.
			if (getSong().popup != null)
				Editor.workarea.remove(getSong().popup);
			PopupMenu p = new PopupMenu();
			getSong().popup = p;
			Editor.workarea.add(p);
			
			Vector selection = getSong().getSelection();
			if (track == null) {
				// No track.
				p.add(mi = new MenuItem("Insert Track"));
				mi.addActionListener(this);
				p.show(this, e.getX(), e.getY());
				return;
			}
			if (track instanceof BlankTrack) {
				// A blank track.
				p.add(mi = new MenuItem("Move Track Up"));
				// The first row cannot move up.
				mi.addActionListener(this); if (tracklist.getTrack(0) == track) mi.setEnabled(false);
				p.add(mi = new MenuItem("Move Track Down"));
				mi.addActionListener(this); if (tracklist.getTrack(23) == track) mi.setEnabled(false);
				p.addSeparator();
				p.add(mi = new MenuItem("Insert Track"));
				mi.addActionListener(this);
				p.show(this, e.getX(), e.getY());
				return;
			}
		
			// With a single selection, the enabled state of the items follows the track under the
			// pointer.
			if (selection.size() == 1) {
				if (!IMPSSong.isPlaying()) {
					p.add(mi = new MenuItem("Play"));
					mi.addActionListener(this); 
					p.add(mi = new MenuItem("Edit Clip"));
					mi.addActionListener(this); 
					p.add(mi = new MenuItem("Move Track Up"));
					mi.addActionListener(this); if (tracklist.getTrack(0) == track) mi.setEnabled(false);
					p.add(mi = new MenuItem("Move Track Down"));
					mi.addActionListener(this); if (tracklist.getTrack(tracklist.getNumberOfTracks()-1) == track) mi.setEnabled(false);
				}
				p.add(mi = new MenuItem("Set unloaded"));
				mi.addActionListener(this); if (track.getUnloaded()) mi.setEnabled(false);
				// last holds the final item, and its listener is attached after the branches:
				// during playback that item is "Set loaded", otherwise the delete item.
				p.add(last = new MenuItem("Set loaded"));
				if (!track.getUnloaded()) last.setEnabled(false);
				if (!IMPSSong.isPlaying()) {
					last.addActionListener(this);
					p.addSeparator();
					p.add(mi = new MenuItem("Insert Track"));
					mi.addActionListener(this);
					p.addSeparator();
					p.add(last = new MenuItem("Delete Track"));
				}
			} else {
				// Multiple selection
				if (!IMPSSong.isPlaying()) {
					p.add(mi = new MenuItem("Play"));
					mi.addActionListener(this); 
					p.add(mi = new MenuItem("Move Tracks Up"));
					// A selected block that already includes the first row cannot move up, so the
					// item is disabled.
					mi.addActionListener(this); if (tracklist.getTrack(0).getSelected()) mi.setEnabled(false);
					p.add(mi = new MenuItem("Move Tracks Down"));
					mi.addActionListener(this); if (tracklist.getTrack(tracklist.getNumberOfTracks()-1).getSelected()) mi.setEnabled(false);
				}
				p.add(mi = new MenuItem("Set unloaded"));
				mi.addActionListener(this);
				p.add(last = new MenuItem("Set loaded"));
				if (!IMPSSong.isPlaying()) {
					last.addActionListener(this);

					p.addSeparator();
					p.add(last = new MenuItem("Delete Tracks"));
				}
			}

			last.addActionListener(this);
			if (selection.size() == 1 && 
			    !IMPSSong.isPlaying()) {
				p.addSeparator();
				p.add(mi = new MenuItem("Properties"));
				mi.addActionListener(this);
			}
			p.show(this, e.getX(), e.getY());
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched on menu label text, so renaming a menu item needs the same change
		// here.
		if (e.getActionCommand().equals("Properties")) {
			// "Properties" and "Edit Clip" are only offered for a single selection, so element 0
			// is that track.
			Track t = (Track)getSong().getSelection().elementAt(0);
			new TrackProperties(Editor.editor, t);
		} else if (e.getActionCommand().equals("Play")) {
			Vector selection = getSong().getSelection();
			for (int i = 0; i < selection.size(); i++) {
				if (selection.elementAt(i) instanceof Track)
					((Track)selection.elementAt(i)).play();
			}
		} else if (e.getActionCommand().equals("Edit Clip")) {
			Track t = (Track)getSong().getSelection().elementAt(0);
			t.edit();
		} else if (e.getActionCommand().equals("Delete Track") || 
			   e.getActionCommand().equals("Delete Tracks")) {
			// Deletion is sent through the editor's Delete menu item, so it takes the same path as
			// the Edit menu command.
			ActionEvent e2 = new ActionEvent(Editor.edit_delete, ActionEvent.ACTION_PERFORMED, "Delete");
			Editor.edit_delete.dispatchEvent(e2);
		} else if (e.getActionCommand().equals("Move Track Up") ||
			   e.getActionCommand().equals("Move Tracks Up")) {
			// Rows are scanned from the top down, so each selected row in a contiguous block steps
			// up one place in turn and the block moves as a unit.
			for (int i = 1; i < tracklist.getNumberOfTracks(); i++) {
				if (tracklist.getTrack(i).getSelected()) {
					tracklist.moveTrackDown(i - 1);
				}
			}
			repaint();
		} else if (e.getActionCommand().equals("Move Track Down") ||
			   e.getActionCommand().equals("Move Tracks Down")) {
			// Rows are scanned from the bottom up, so the lowest selected row moves first and the
			// rows above it follow without passing each other.
			for (int i = tracklist.getNumberOfTracks() - 1; i >= 0; i--) {
				if (tracklist.getTrack(i).getSelected()) {
					tracklist.moveTrackDown(i);
				}
			}
			repaint();
		} else if (e.getActionCommand().equals("Set unloaded")) {
			Vector selection = getSong().getSelection();
			for (int i = 0; i < selection.size(); i++)
				((Track)selection.elementAt(i)).setUnloaded(true);
			repaint();
		} else if (e.getActionCommand().equals("Set loaded")) {
			Vector selection = getSong().getSelection();
			for (int i = 0; i < selection.size(); i++)
				((Track)selection.elementAt(i)).setUnloaded(false);
			repaint();
		} else if (e.getActionCommand().equals("Insert Track")) {
			// trackindex still holds the row from the press that opened this popup.
			getSong().clearSelection();
			insertNewTrack(trackindex);
		}
	}

	public void insertNewTrack(int index)
	{
		Track t = null;
		// show() blocks until the user chooses; a null file name means the dialog was cancelled
		// and nothing changes.
		FileDialog f = new FileDialog(Editor.editor, "Select clip to insert", FileDialog.LOAD);
		f.setDirectory(Options.audioDirIs());
	    f.show();
		String fn = f.getFile();
		if (fn == null) return;
		String path = f.getDirectory();
		// The chosen directory is stored so the next dialog opens there.
		Options.audioDirWas(f.getDirectory());
		AtomicMultiEdit ame;
		// All edits go into one multi-edit, so freeing the blank row, creating the track and any
		// beat-length event are applied together by run().
		ame = new AtomicMultiEdit(getSong());
		// 24 is the fixed track count; i starts one past the last index so the loop's first
		// decrement tests index 23. Below every track (-1) is the last row.
		int n = 24; int i = n;
		if (index < 0) index = n - 1;
		try { 
			Track track = new Track(getSong(), path+File.separatorChar+fn, fn);
			if (t == null) t = track;
			// Find the lowest blank track from the insertion point down; it gets replaced.
			while (i > index) {
				i--;
				if (getSong().getTrack(i) instanceof BlankTrack) break;
			}
			// With no blank row available, a dialog is shown and the method returns before any
			// edit or relayout.
			if (!(getSong().getTrack(i) instanceof BlankTrack)) {
				Vector vo = new Vector(1);
				vo.addElement("Okay");
				ResponseDialog rd = new ResponseDialog("You cannot have more than " + n + " tracks. If you have blank tracks further up the list, you may use these and then rearrange the order as you like.", vo, 0);
				rd.show();
				return;
			}
			// The destroy edit is added before the create edit, so the blank row is removed before
			// the new track is placed at index.
			DestroyTrackEdit dte = new DestroyTrackEdit(getSong().getTrack(i));
			ame.edits.addElement(dte);
			CreateTrackEdit cte = new CreateTrackEdit(track, index);
			ame.edits.addElement(cte);
		} catch (IOException e) {
			// After an IOException the edit list is still empty, so the block below is skipped.
			new ResponseDialog(e.getMessage()).show();
		}
		if (ame.edits.size() > 0) {
			// If the system track's first event is not an existing beat length, one is added at
			// time 0 using the new clip's length.
			if (!tracklist.getSystemTrack().returnEventAt(0).isExistingBLen()) {
			// No beat length event yet; create one.
				IMPSBLenEvent eb = new IMPSBLenEvent(0, t.getLength(), true);
				Vector v = new Vector(1);
				v.addElement(eb);
				AddEdit ae = new AddEdit(t.getSong().getSystemTrack(), v);
				ame.edits.addElement(ae);
			}
			ame.run();
		}
		// Runs even when the load failed.
		getSong().getTrackList().doCompleteLayout();
	}

	/**
	 * Calls paint directly without clearing first, since paint fills its own background.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void addNotify()
	{
		super.addNotify();
		// Font metrics are measured here, once the component has been added to a container.
		measure();
	}


	public void measure()
	{
		FontMetrics fm = getFontMetrics(getFont());
		if (fm == null) return;

		// Example: if "24" is 14 pixels wide, numwidth becomes 19 and the "System Track" row needs
		// 29 pixels plus the label width.
		numwidth = fm.stringWidth(new Integer(24).toString()) + 5;
		int minwidth = 10 + numwidth;
		minwidth += fm.stringWidth("System Track");
		int maxwidth = minwidth;

		// Each track row needs numwidth + 10 plus its name width; maxwidth keeps the widest of
		// these and the "System Track" row.
		for (int n = 0; n < tracklist.getNumberOfTracks(); n++)
			{
			minwidth = numwidth + 10;
			int namewidth = fm.stringWidth(tracklist.getName(n));
			minwidth += namewidth;
			if (minwidth > maxwidth) maxwidth = minwidth;
			}

		if (oldminbarwidth != maxwidth)
			{
			oldminbarwidth = maxwidth;
			SegregatedLayout sl = getSong();
			// Column 1's constraint gets 10 pixels of padding; the relayout and repaint are
			// skipped while a song is loading.
			sl.setXConstraints(1, maxwidth+10, 100, 100);
			if (!IMPSSong.isLoading())
				{
				getSong().doLayout();
				getSong().repaint();
				}
			}
	}

	public void paint(Graphics g)
	{
		super.paint(g);
	
		if (tracklist == null) return;

		int ntracks = tracklist.getNumberOfTracks();

		int label_width = 0;
		
		g.setColor(Color.white);
		g.fillRect(0, 0, getSize().width-1, getSize().height-1);
		g.setColor(Color.black);

		Rectangle clip = g.getClipBounds();
		// Only the rows inside the clip are drawn. Example: clip y 40 and height 60 gives top 2
		// and bottom 100/17 + 1 = 6, and the loop also stops at ntracks.
		int top = clip.y / 17;
		int bottom = (clip.y + clip.height) / 17 + 1;

		JViewport vp = getSong().editscroll.getViewport();
		int bpos = vp.getViewPosition().y + vp.getExtentSize().height;
		if (((bpos % 17) >= 0) && (bpos % 17 < 3))
				bpos = (bpos / 17) - 1; // Don't want last one off bottom.
		else 
				bpos = bpos / 17;

		for (int trackno = top; trackno <= bottom && trackno < ntracks; trackno++)
			{
			int track_pos = tracklist.getTrack(trackno).getYPos();

			if (tracklist.getTrack(trackno) instanceof BlankTrack) {
				g.setColor(Editor.lighterGray);
				// Row fills are 16 pixels high, which leaves the 17th pixel line for the
				// separator.
				g.fillRect(label_width, track_pos, getSize().width, 16);
				g.setColor(Color.black);
				g.drawLine(label_width+numwidth, track_pos, label_width+numwidth, track_pos+17-1);
			}

			if (tracklist.getTrack(trackno).getSelected())
				{
				// Highlight track.
				g.setColor(Color.black);
				g.fillRect(label_width, track_pos, getSize().width, 16);
				g.setPaintMode();
				g.setColor(Color.lightGray);
				g.drawLine(label_width+numwidth, track_pos, label_width+numwidth, track_pos+17-1);
				}
			else
				{
				// Unselected track.
				g.setColor(Color.black);
				g.drawLine(label_width+numwidth, track_pos, label_width+numwidth, track_pos+17-1);
				}

			// Draw the identifying number.
			if (tracklist.getTrack(trackno).getSelected())
				g.setColor(Color.white);
			else 
				g.setColor(Color.blue);
			String slabel = new Integer(trackno+1).toString();
			int numwidth2 = getFontMetrics(getFont()).stringWidth(slabel);
			// The number is centred in the number column, at (numwidth - text width) / 2, with its
			// baseline 13 pixels below the row top.
			g.drawString(slabel, label_width + (numwidth - numwidth2) / 2, track_pos+11+2);

			// Draw the name; colour is, in order of significance,
			// selected/preload/found/missing.
			if (tracklist.getTrack(trackno).getSelected())
				g.setColor(Color.white);
			else if (tracklist.getTrack(trackno).getPreload())
				{
				if (tracklist.getTrack(trackno).found())
					g.setColor(Color.blue);
				else
					g.setColor(Color.gray);
				}
			else
				{
				if (tracklist.getTrack(trackno).found())
					g.setColor(Color.black);
				else
					g.setColor(Color.gray);
				}

			if (!(tracklist.getTrack(trackno) instanceof BlankTrack))
				g.drawString(tracklist.getName(trackno), label_width+numwidth+4, track_pos+11+2);

			if (tracklist.getTrack(trackno).getUnloaded() && 
				!(tracklist.getTrack(trackno) instanceof BlankTrack))
				{
				// Without the cross icon, a red X is drawn over the track number instead.
				if (crossimg == null)
					{
					g.setColor(Color.red);
					FontMetrics fm = getFontMetrics(getFont());
					int wd = numwidth; // Assume largest.
					if (fm != null)
						wd = fm.stringWidth(new Integer(trackno+1).toString());
					g.drawLine(label_width, track_pos+5+2, label_width+wd, track_pos+11+2);
					g.drawLine(label_width, track_pos+11+2, label_width+wd, track_pos+5+2);
					}
				else
					{
					crossimg.paintIcon(this, g, 5, track_pos+(17-crossimg.getIconHeight())/2);
					}
				}

			
			// The separator is skipped between two adjacent selected rows, so a selected block
			// draws as one solid black band.
			if ((trackno+1 == tracklist.getNumberOfTracks()) ||
			    !(tracklist.getTrack(trackno+1).getSelected()) ||
			    !(tracklist.getTrack(trackno).getSelected()))
				{
				g.setColor(Color.lightGray);
				g.drawLine(0, track_pos+17-1, getSize().width-1, track_pos+17-1); // Separator
				}
			}
	}

	/**
	 * Both casts require this panel and the track list to sit directly inside JViewports; this
	 * panel copies the track list's vertical position and keeps x at 0.
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Scroll in sync with the edit window.
		((JViewport)getParent()).setViewPosition(new Point(0, ((JViewport)tracklist.getParent()).getViewPosition().y));
	}

	public Dimension getPreferredSize()
	{
		// Example: a last row at y 391 gives 391 + 51 = 442, which is raised to the 1000-pixel
		// minimum; the width is always 1600.
		int last = tracklist.getSystemTrack().getYPos();
		if (tracklist.getNumberOfTracks() != 0)
			last = tracklist.getTrack(tracklist.getNumberOfTracks()-1).getYPos();
		last = last + 17*3;
		if (last < 1000) last = 1000;
		return new Dimension(1600, last);
	}
}
