/*
 * Plays a sound from one or two AudioClips. Only flag type 0, the low byte of flags, does
 * anything; for it, load fetches the clip from mediaURL through the base. play switches between
 * clip and clip2 by the parity of its argument. A clip that is disabled or unloaded stays silent,
 * and it is stopped at the moment either state is set.
 */
import java.applet.AudioClip;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class IMPSClip {
    private boolean enabled=true;
    private boolean unloaded=false;
    public URL mediaURL;
    private int flags;
    private AudioClip clip,clip2;
    private IMPSBase base;

    public IMPSClip(AudioClip a) {
	clip=a;
	clip2=a;
    }

    public IMPSClip(URL Directory, Vector name, int flags) {
	try {
	    // Only the first name in the vector is used. A malformed URL returns early, leaving
	    // mediaURL null and flags at 0.
	    mediaURL=new URL(Directory,(String)name.elementAt(0));
	} catch (MalformedURLException murl) {
	    return;
	}
	this.flags=flags;
    }

    public void load(IMPSBase p) {
	this.base=p;
	switch (flags&0xff) {
	case 0:
	    if (clip==null) clip=base.getAudioClip(mediaURL);
	    // When a URL-built clip is loaded, clip2 shares the same AudioClip, so both parities play
	    // one sound.
	    if (clip2==null) clip2=clip;
	}
    }

    public int getFlags() { return flags; }

    public void stop() {
	switch (flags&0xff) {
	case 0:
	    if (clip==null) return;
	    clip.stop();
	    clip2.stop();
	}
    }

    public void play(int i) {
	if (!enabled || unloaded) return;

	switch (flags&0xff) {
	case 0:
	    if (clip==null) return;
	    // For example, play(3) plays clip2 and play(4) plays clip.
	    if (i%2==0) clip.play(); else clip2.play();
	}
    }

    public void playArg(int i, int s) {
	play(s);
    }

    public void paint(Graphics g, ImageObserver io) {
    }

    public void freeze() {
    }
    
    public void setUnloaded(boolean p) {
	if (p) stop();
	this.unloaded=p;
    }

    public void setEnabled(boolean p) {
	if (!p) stop();
	this.enabled=p;
    }

    public void loop() {
	if (!enabled || unloaded) return;
	switch (flags&0xff) {
	case 0:
	    if (clip==null) return;
	    clip.loop();
	}
    }

    public boolean getLoaded() {
	switch (flags&0xff) {
	case 0:
	    if (clip==null) return false;
	    if (unloaded) return false;
	    return true;
	}
	return false;
    }
}
