/*
 * Dialog that centres itself over its owner each time it is shown, or over the screen when the
 * owner is not showing. A dialog that has no size yet is packed first.
 */
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;

public class CentreDialog extends Dialog {

	public CentreDialog(Frame f, String title, boolean modal) {
		super(f, title, modal);
	}

	public void show() {
		Dimension d = getSize();
		if (d.width == 0 || d.height == 0) {
			pack();
			d = getSize();
		}
		Window owner = getOwner();
		Rectangle r;
		if (owner != null && owner.isShowing())
			r = owner.getBounds();
		else
			r = new Rectangle(getToolkit().getScreenSize());
		int x = r.x + (r.width - d.width) / 2;
		int y = r.y + (r.height - d.height) / 2;
		// Keeps the title bar on the screen when the owner is near its top left corner.
		if (x < 0) x = 0;
		if (y < 0) y = 0;
		setLocation(x, y);
		super.show();
	}
}
