/*
 * Draws the label panel for the current song's system track. It paints a deep-blue top strip one
 * beat-track high and a light gray area below with black borders, then a divider at the track
 * lister's number-column width and the text "System Track". A click clears the current song's
 * selection. The preferred height follows the system track's height in beat-track units.
 */
import javax.swing.JPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

// The label box drawn for the system track.

public class SystemLabel extends JPanel {

    public SystemLabel() {
	setBackground(Color.lightGray);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }


    /**
     * Every mouse event stops here and none goes to the superclass; only a click does anything.
     */
    public void processMouseEvent(MouseEvent e) {
	// Clicking on the SystemLabel clears the current selection
	if (e.getID() == MouseEvent.MOUSE_CLICKED && Editor.getCurrentSong() != null)
	    Editor.getCurrentSong().clearSelection();
    }



    // Paint directly, without clearing the background first.

    public void update(Graphics g) {
	paint(g);
    }





    public void paint(Graphics g) {
	super.paint(g);

	// Get the size of this component
	Dimension d = getSize();

	// Clear the area below the top strip

	g.setColor(Color.lightGray);
	g.fillRect(0, BeatTrack.BEATtrackheight, d.width - 1, BeatTrack.BEATtrackheight - 1);

	// Fill the top strip

	g.setColor(Editor.deepBlue);		// System track color
	g.fillRect(0, 0, d.width - 1, BeatTrack.BEATtrackheight - 1);

	// Draw the border for this window

	g.setColor(Color.black);
	g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
	g.drawLine(0, BeatTrack.BEATtrackheight - 1, d.width - 1,
					BeatTrack.BEATtrackheight - 1);

	// Draw the vertical bar between the track number column
	// and the label, then the label itself

	if (Editor.getCurrentSong() == null) return;
	int xpos = 0;
	TrackLister tl = Editor.getCurrentSong().getTrackLister();
	g.drawLine(xpos + tl.numwidth, BeatTrack.BEATtrackheight,
			xpos + tl.numwidth, d.height - 1);
	int top = Editor.getCurrentSong().getTrackList().getSystemTrack().getYPos();
	// The text baseline sits two thirds of a beat-track height below the system track's y
	// position.
	g.drawString("System Track", xpos + tl.numwidth + 4,
			2*BeatTrack.BEATtrackheight/3 + top);
    }



    public Dimension getMinimumSize() {
	return getPreferredSize();
    }


    public Dimension getPreferredSize() {
	IMPSSong song = Editor.getCurrentSong();
	// The width is fixed at 1600. With no current song the height is two beat-track heights; a
	// system track of height 3 gives four.
	if (song == null) return new Dimension(1600, BeatTrack.BEATtrackheight * 2);
	return new Dimension(1600, BeatTrack.BEATtrackheight * (1 + song.getTrackList().getSystemTrack().getHeight()));
    }
}
