/*
 * Viewport that lays its single given panel out left to right.
 */
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JViewport;

class TrackListerHeading extends JViewport {
	public TrackListerHeading(JPanel p)
	{
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(p);
	}
}
