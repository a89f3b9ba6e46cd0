/*
 * A panel that is its own layout manager and places one component in each cell of a grid. The cell
 * edges are kept as bar positions in xbar and ybar. layoutContainer sets the outer bars from the
 * current size, re-stretches columns when the panel has shrunk, and fits each component between
 * the bars around it. Dragging the mouse moves the bar that findBar picks, held back by the
 * minimum sizes, and then lays out and repaints. Entering the panel or releasing the mouse clears
 * the dragged bar. Every cell must be filled through addLayoutComponent before layout runs.
 */
import javax.swing.JPanel;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;

// Divide the container into rows and columns.
// Use the division to create cells.  Each cell
// contains one component.
// Specify cells by creating a string from the column
// and row number. For example, "2,3" represents the third
// column of the fourth row.  The first column is numbered 0, and the
// first row is numbered 0.

class SegregatedLayout extends JPanel implements LayoutManager {

    /**
     * Has columns+1 entries: layoutContainer sets the outer edges at index 0 and index columns,
     * and the entries between them are the draggable bars.
     */
    int[] xbar;		// the x value of the vertical division bar 
    int[] ybar;		// the y value of the horizontal division bar
    Component[][] grid;	// the component in each cell of the grid
    /**
     * A percentage per column, read only when the panel shrinks past the last inner bar.
     */
    int[] xbarstretch; 	// percentage to stretch the gap to the right
    int[] ybarstretch;	// percentage to stretch the gap below
    /**
     * The smallest gap, in pixels, that a drag may leave after this bar; it defaults to 10.
     */
    int[] xbarmin;	// minimum width after the x bar
    int[] ybarmin;	// minimum height after the y bar
    int rows;		// number of rows
    int columns;	// number of columns
    /**
     * -1 means no vertical bar is held, and columns means the pointer was on none.
     */
    int xdragged = -1;	// the bar that is being dragged horizontally
    int ydragged = -1;	// the bar that is being dragged vertically
    /**
     * The bar thickness; a component starts BARwidth pixels past the bar on its left or above it.
     */
    private static int BARwidth = 4;


    public SegregatedLayout(int newrows, int newcolumns) {
	rows = newrows;
	columns = newcolumns;
	xbar = new int[columns + 1];
	ybar = new int[rows + 1];
	xbarstretch = new int[columns];
	ybarstretch = new int[rows];
	xbarmin = new int[columns];
	ybarmin = new int[rows];
	// Indexed column first and then row, matching the "C,R" constraint strings.
	grid = new Component[columns][rows];

	// Initialize the x and y values of the division bars
	// The initial values will be reset later in the layout manager
	// (i.e. in layoutContainer)

	for (int i=0; i < columns; i++) {
	    xbar[i] = 0;
	    xbarstretch[i] = 0;
	    xbarmin[i] = 10;
	}
	for (int i=0; i < rows; i++) {
	    ybar[i] = 0;
	    ybarstretch[i] = 0;
	    ybarmin[i] = 10;
	}

	// Capture mouse and mouse motion events to drag the bars

	setLayout(this);
	enableEvents(AWTEvent.MOUSE_EVENT_MASK|AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }



    // The constraints string is of the form "C,R",
    // where C is the column number, and R is the row number

    public void addLayoutComponent(String constraints, Component c) {
	// The text before the comma is the column and the text after it is the row, so "2,3" stores c
	// in grid[2][3]; a string with no comma or with non-digits throws.
	int column = Integer.parseInt(constraints.substring(0, constraints.indexOf(',')));
	int row = Integer.parseInt(constraints.substring(constraints.indexOf(',') + 1));
	grid[column][row] = c;
    }



    public void removeLayoutComponent(Component c){}

    public void setSizes(Container target) {}



    // The preferred size of the layout is the preferred size
    // of the container.

    public Dimension preferredLayoutSize(Container target) {
	return target.getPreferredSize();
    }



    public Insets getInsets() {
	return new Insets(0, 0, 0, 0);
    }



    public Dimension minimumLayoutSize(Container target) {
	return target.getMinimumSize();
    }


    // Layout each component in the container between the
    // division bars around its cell.

    public void layoutContainer(Container target) {
	Insets insets = getInsets();
	Dimension d = getSize();

	// Set the outer bars

	xbar[0] = insets.left - BARwidth;
	// The first bars sit BARwidth before the insets so the first cell starts right at the inset:
	// with zero insets xbar[0] is -4 and the component starts at 0.
	ybar[0] = insets.top - BARwidth;
	xbar[columns] = d.width - insets.right;
	ybar[rows] = d.height - insets.bottom;

	// Re-stretching happens only when the right edge has moved left of the last inner bar.
	if (xbar[columns] < xbar[columns - 1]) {
	    // If the panel has been made smaller, re-stretch the components
	    int totalwidth = 0;
	    int[] oldwidth = new int[columns];
	    for (int c=0; c < columns; c++) {
		oldwidth[c] = xbar[c + 1] - xbar[c];
		if (xbarstretch[c] != 0) 
		    totalwidth += oldwidth[c];
	    }
	    if (totalwidth <= d.width) {
		xbar[0] = getInsets().left - BARwidth/2;
		for (int c=1; c < columns; c++) {
		    if (xbarstretch[c] == 0) {
			xbar[c] = xbar[c - 1] + oldwidth[c - 1];
		    }
		    else {
			// A stretching column takes its share of the width left over by the stretch columns:
			// with d.width 300, totalwidth 100 and a stretch of 50, the bar lands (200 * 50) / 100
			// = 100 pixels past the one before it.
			xbar[c] = xbar[c - 1] +
				(((d.width - totalwidth) *
				xbarstretch[c]) / 100);
		    }
		}
	    }
	}

	// Set the size of each component

	for (int c=0; c < columns; c++) {
	    for (int r=0; r < rows; r++) {
		Component component = grid[c][r];
		// Each component fills the space from just past its bars to the next bars: bars at 96 and
		// 200 give x 100 and width 100.
		component.setBounds(xbar[c] + BARwidth,
			ybar[r] + BARwidth,
			xbar[c + 1] - xbar[c] - BARwidth,
			ybar[r + 1] - ybar[r] - BARwidth);
		// Lays the child out at once, so nested containers follow its new bounds.
		component.doLayout();
	    }
	}
    }



    public void setXConstraints(int columnindex, int x, int minwidth,
						int stretch) {
	// layoutContainer overwrites the positions of the outer bars, so x matters only for inner
	// bars.
	xbar[columnindex] = x;
	xbarmin[columnindex] = minwidth;
	xbarstretch[columnindex] = stretch;
    }



    public void setYConstraints(int rowindex, int y, int minheight,
						int stretch) {
	ybar[rowindex] = y;
	ybarmin[rowindex] = minheight;
	ybarstretch[rowindex] = stretch;
    }



    // Paint directly, without clearing the background first.

    public void update(Graphics g) {
	paint(g);
    }
	


    public void paint(Graphics g) {
	super.paint(g);
        Insets insets = getInsets();
	Dimension d = getSize();

	g.setColor(Color.lightGray);
	int w = d.width - insets.left - insets.right;
	int h = d.height - insets.top - insets.bottom;
	// Only the inner bars are drawn, as light gray strips BARwidth wide across the area inside the
	// insets.
	for (int x=1; x < columns; x++)
	    g.fillRect(xbar[x], insets.top, BARwidth, h);
	for (int y=1; y < rows; y++)
	    g.fillRect(insets.left, ybar[y], w, BARwidth);
    }




    // Process mouse events for entering, leaving and
    // releasing the mouse on the layout

    public void processMouseEvent(MouseEvent e) {

	// When the mouse enters, reset the variables
	// indicating which bar is being dragged.

	if (e.getID() == MouseEvent.MOUSE_ENTERED) {
	    xdragged = -1;
	    ydragged = -1;
	    // The resize cursor is set on entry anywhere in the panel, not only over a bar.
	    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
	    // Both dragged values were just reset, so findBar looks for the bars under the pointer
	    // afresh.
	    findBar(e);
	}

	// When the mouse leaves, set the cursor back to
	// the default cursor

	else if (e.getID() == MouseEvent.MOUSE_EXITED) {
	    setCursor(Cursor.getDefaultCursor());
	}

	// When the mouse is released, reset the bar being dragged

	else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
	    xdragged = -1;
	    ydragged = -1;
	}

	else {
	    super.processMouseEvent(e);
	}
    }





    // Find the x-bar and y-bar (if any) for this mouse event.
    // If the xdragged or ydragged variables are already set,
    // keep them.

    public void findBar(MouseEvent e) {
	int c;
	// Once a drag has picked a bar, later motion keeps it even after the pointer leaves the bar's
	// hit zone.
	if (xdragged == -1) {
	    for (c=1; c < columns; c++) {
		// The hit zone runs from 2 pixels before the bar to 1 pixel past it: with xbar[c] at 100,
		// x from 98 to 105 matches. If nothing matches, the loop ends with c equal to columns.
		if (e.getX() >= xbar[c] - 2 &&
		    e.getX() <= xbar[c] + BARwidth + 1) 
		    break;
	    }
	}
	else c = xdragged;

	int r;
	if (ydragged == -1) {
	    for (r=1; r < rows; r++) {
		if (e.getY() >= ybar[r] - 2 &&
		    e.getY() <= ybar[r] + BARwidth + 1) 
		    break;
	    }
	}
	else r = ydragged;
	xdragged = c;
	ydragged = r;
    }




    // Move the vertical and horizontal bars when the user
    // drags the mouse across the layout
					
    public void processMouseMotionEvent(MouseEvent e) {
	int c, r;
	boolean redraw = false;

	if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
	    findBar(e);
	    c = xdragged;
	    r = ydragged;

	    // Move the vertical bar if any
	    if (c != columns) {
		// Centres the bar on the pointer: a pointer at 150 puts the bar at 148.
		int newxbar = e.getX() - BARwidth/2;
		// Keeps at least the minimum gap after the previous bar and then before the next one; if
		// the two limits conflict, the second wins.
		if (xbarmin[c-1] > newxbar - xbar[c-1])
		    newxbar = xbar[c-1] + xbarmin[c-1];
		if (xbarmin[c] > xbar[c+1] - newxbar)
		    newxbar = xbar[c+1] - xbarmin[c];
		if (xbar[c] != newxbar) redraw = true;
		xbar[c] = newxbar;
	    }
	    else {
		// The pointer was on no vertical bar, so the drag is cleared and findBar searches again on
		// the next motion.
		xdragged = -1;
	    }

	    // Move the horizontal bar if any
	    if (r != rows) {
		int newybar = e.getY() - BARwidth/2;
		if (ybarmin[r-1] > newybar - ybar[r-1])
		    newybar = ybar[r-1] + ybarmin[r-1];
		if (ybarmin[r] > ybar[r+1] - newybar)
		    newybar = ybar[r+1] - ybarmin[r];
		if (ybar[r] != newybar) redraw = true;
		ybar[r] = newybar;
	    }
	    else {
		ydragged = -1;
	    }

	    // Lays out and repaints only when a bar actually moved.
	    if (redraw) {
		doLayout();
		repaint();
	    }
	}
	else {
	    super.processMouseMotionEvent(e);
	}
    }
}
