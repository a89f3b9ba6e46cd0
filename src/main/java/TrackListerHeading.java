import com.sun.java.swing.BoxLayout;
import com.sun.java.swing.JPanel;
import com.sun.java.swing.JViewport;

/**
 * Viewport that lays out its single panel along the horizontal axis.
 */
class TrackListerHeading extends JViewport {
	public TrackListerHeading(JPanel p)
	{
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(p);
	}
}
