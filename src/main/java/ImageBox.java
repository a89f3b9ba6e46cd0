/*
 * Canvas that shows one image file centred, with its size fixed at construction to the image's own
 * width and height.
 */
import javax.swing.ImageIcon;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class ImageBox extends Canvas {
	private ImageIcon img;
	
	public ImageBox(String filename) {
		img = new ImageIcon(filename);
		this.setSize(img.getIconWidth(), img.getIconHeight());		
		this.setBackground(java.awt.Color.lightGray);
	}
		
	public Dimension getPreferredSize() {
		return this.getMinimumSize();
	}
	
	public Dimension getMaximumSize() {
		return this.getMinimumSize();
	}
	
	public Dimension getMinimumSize() {
		// Minimum, preferred and maximum sizes all return the current size, so layout managers
		// keep the box at the image size.
		return new Dimension(this.getSize());
	}
	
	public void paint(Graphics g) {
		int x = this.getSize().width-img.getIconWidth();
		int y = this.getSize().height-img.getIconHeight();
		// Half the spare space on each axis offsets the image; negative slack is clamped to 0, so
		// a box that is too small draws from its top-left.
		if (x<0) x = 0;
		if (y<0) y = 0;		
		img.paintIcon(this,g, x/2, y/2);
	}	
}
