import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * JPanel that sizes itself to its preferred size whenever it is laid out,
 * and paints only its lightweight children.
 */

class JPanelT extends javax.swing.JPanel {
	/**
	 * Panel that paints only its lightweight children.
	 */
	public JPanelT(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}
	
	public void doLayout() {
		// Resize to the preferred size before laying out the children, so they are never placed
		// within a stale size.
		this.setSize(this.getPreferredSize());
		super.doLayout();
	}
	
  /**
     * Render the visible lightweight children that intersect the clip,
     * last child first.
     */
    public void paint(Graphics g)
    {
		if (!this.isShowing()) {
			return;
		}

	int ncomponents = this.getComponentCount();
	Rectangle cr = g.getClipRect();
	// Children are painted in reverse order, so earlier-added children end up drawn on top.
	for (int i = ncomponents - 1 ; i >= 0 ; i--) {
	    Component comp = this.getComponent(i);
	    if (comp != null) {
	    	if (comp.isLightweight()) {
	    		if (comp.isVisible()) {
	    			Rectangle r = comp.getBounds();
					// A null clip means the whole panel is dirty, so every visible child is
					// painted.
					if (cr == null || r.intersects(cr)) {
	    				// Translate and clip graphics context
						Graphics cg = g.create(r.x, r.y, r.width, r.height);
						// Paint child
						try {
							comp.paint(cg);
						} finally {
							// Dispose of child graphics object
		    				cg.dispose();
		    			}
	    			}
	    		}
	    	}
	    }
	}
    }
}
