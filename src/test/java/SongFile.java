import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes song files in the format IMPSSong.loadFile reads (header "INFS", major version at byte 5,
 * track records, then the event stream the player reads) and silent 8 kHz mu-law .au clips.
 * main writes the example song of examples/.
 */
public class SongFile {
	int version = 3, beats = 16;
	String title = "", info = "";
	Vector tracks = new Vector();	// {mediaType, name, file}
	ByteArrayOutputStream events = new ByteArrayOutputStream();
	/** Offset of each beat marker written so far, counted from the start of the events */
	Vector markers = new Vector();

	void track(int mediaType, String name, String file) {
		tracks.addElement(new Object[] { new Integer(mediaType), name, file });
	}

	SongFile beat() {
		markers.addElement(new Integer(events.size()));
		events.write(0);
		return this;
	}

	SongFile op(int opcode, int bin) {
		events.write(opcode);
		events.write(bin);
		return this;
	}

	SongFile word(int opcode, int value) {
		events.write(opcode);
		events.write(value);
		events.write(value >> 8);
		events.write(value >> 16);
		events.write(value >> 24);
		return this;
	}

	/** l_jump to the marker of an earlier beat, relative to the jump's own offset */
	SongFile jumpTo(int beat) {
		return word(0x81, ((Integer) markers.elementAt(beat)).intValue() - events.size());
	}

	void write(File f) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] h = new byte[36];
		System.arraycopy("INFS".getBytes("8859_1"), 0, h, 0, 4);
		h[5] = (byte) version;
		h[6] = 1;		// track names stored
		IMPSSong.writeWord(h, 8, tracks.size());
		IMPSSong.writeWord(h, 12, beats);
		h[16] = (byte) (title.length() + 1);
		h[18] = (byte) (info.length() + 1);
		out.write(h);
		out.write((title + "\0" + info + "\0").getBytes("8859_1"));
		pad(out);
		for (int i = 0; i < tracks.size(); i++) {
			Object[] t = (Object[]) tracks.elementAt(i);
			byte[] w = new byte[4];
			IMPSSong.writeWord(w, ((Integer) t[0]).intValue());
			out.write(w);
			out.write((t[1] + "\0").getBytes("8859_1"));
			if (version == 3) {
				IMPSSong.writeWord(w, 1);
				out.write(w);
			}
			out.write((t[2] + "\0").getBytes("8859_1"));
		}
		pad(out);
		events.writeTo(out);
		out.write(0);
		out.write(1);
		FileOutputStream fo = new FileOutputStream(f);
		out.writeTo(fo);
		fo.close();
	}

	private static void pad(ByteArrayOutputStream out) {
		while (out.size() % 4 != 0) out.write(0);
	}

	/** A silent clip of the given length: 8000 one-byte mu-law samples a second */
	static void au(File f, int ms) throws IOException {
		int n = 8 * ms;
		byte[] b = new byte[24 + n];
		int[] h = { 0x2e736e64, 24, n, 1, 8000, 1 };
		for (int i = 0; i < 6; i++)
			for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (h[i] >> (24 - 8 * k));
		for (int i = 24; i < b.length; i++) b[i] = (byte) 0xff;
		FileOutputStream fo = new FileOutputStream(f);
		fo.write(b);
		fo.close();
	}

	/**
	 * The example: tempo 120 bpm at the first beat; drums every two beats, bass every four (the
	 * last one cut short by a stop), the melody once only; a loopback at beat 5 and a jump from the
	 * end of beat 12 back to it.
	 */
	static void example(File dir) throws IOException {
		dir.mkdirs();
		au(new File(dir, "drums.au"), 1000);
		au(new File(dir, "bass.au"), 2000);
		au(new File(dir, "melody.au"), 1500);
		SongFile s = new SongFile();
		s.title = "Example";
		s.info = "The developers\nFree to use";
		s.track(0x100, "Drums", "drums.au");
		s.track(0, "Bass", "bass.au");
		s.track(0, "Melody", "melody.au");
		s.word(0x80, 500).beat().op(0x43, 0).op(0x43, 1);
		s.beat().beat().op(0x43, 0).beat();
		s.beat().events.write(0x02);
		s.word(0x80, 500).op(0x43, 0).op(0x43, 1).op(0x48, 2);
		s.beat().beat().op(0x43, 0).beat();
		s.beat().op(0x43, 0).op(0x43, 1).beat();
		s.beat().op(0x44, 1).op(0x43, 0);
		s.beat().jumpTo(4);
		s.beat().beat().beat().beat();
		s.write(new File(dir, "example.hyp"));
	}

	public static void main(String[] args) throws IOException {
		example(new File(args.length > 0 ? args[0] : "examples"));
	}
}
