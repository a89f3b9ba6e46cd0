/*
 * The beat ruler above the system track: one cell per beat, 35 pixels wide, showing bar numbers
 * (or beat numbers) and the play position. It also converts between beats, counted from 0 inside
 * the program, and the bars and beats shown to the user, counted from 1 with 4 beats to a bar.
 */
import java.awt.Color;
import java.awt.Graphics;

public class BeatTrack extends Track {
	public static int BEATtrackheight = 17;
	/** The beat being played, -1 for none */
	public int playposition = -1;
	private boolean paused;

	public BeatTrack(IMPSSong song) {
		super(song);
	}

	public int getYPos() {
		return 0;
	}

	protected int getRowHeight() {
		return BEATtrackheight;
	}

	public void pauseIs(boolean p) {
		paused = p;
		repaint();
	}

	public void resetBeatCoordinates() {
		repaint();
	}

	public int getBeatXCoord(int beat) {
		return beat * 35;
	}

	public int beatToIntBar(int beat) {
		return beat / 4 + 1;
	}

	public int beatToIntBeat(int beat) {
		return beat % 4 + 1;
	}

	public int barToBeat(int bar) {
		return (bar - 1) * 4;
	}

	public String beatToString(int beat) {
		if (Options.beatsasbars)
			return "bar " + beatToIntBar(beat) + ", beat " + beatToIntBeat(beat);
		return "beat " + (beat + 1);
	}

	public String beatToShortString(int beat) {
		return Integer.toString(beat + 1);
	}

	/** Reads a beat as beatToShortString writes it; text that is no beat of the song throws */
	public int stringToBeat(String s) throws NumberFormatException {
		int beat = Integer.parseInt(s.trim()) - 1;
		if (beat < 0 || beat >= song.getNumberOfBeats()) throw new NumberFormatException(s);
		return beat;
	}

	protected void paintBeat(Graphics g, int b) {
		int x = getBeatXCoord(b);
		if (b == playposition) g.setColor(paused ? new Color(0, 195, 63) : Color.green);
		else g.setColor(Editor.deepBlue);
		g.fillRect(x, 0, 35, BEATtrackheight);
		g.setColor(b % 4 == 0 ? Color.white : Color.lightGray);
		g.drawLine(x, b % 4 == 0 ? 0 : BEATtrackheight - 4, x, BEATtrackheight - 1);
		if (b == playposition) g.setColor(Color.black);
		if (!Options.beatsasbars) g.drawString(beatToShortString(b), x + 3, BEATtrackheight - 4);
		else if (b % 4 == 0) g.drawString(Integer.toString(beatToIntBar(b)), x + 3, BEATtrackheight - 4);
	}
}
