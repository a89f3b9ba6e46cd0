/*
 * Services a host must supply: audio clips and images by URL, clip lookup by number, stop,
 * repaint, and helpers for decoding words and unsigned bytes.
 */
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.net.URL;

public interface IMPSBase {
    public AudioClip getAudioClip(URL url);
    public AppletContext getAppletContext();
    public IMPSClip getClip(int clipno);
    public void stop();
    public void repaint();
    public Image getImage(URL where);
    public int getWord(byte[] data, int where);
    public int getToUnsigned(byte data);
}
