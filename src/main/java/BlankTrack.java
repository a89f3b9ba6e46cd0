/*
 * An empty row of the song: it has no clip, is never missing, and a double click on it inserts a
 * clip track in its place.
 */
public class BlankTrack extends Track {

	public BlankTrack(IMPSSong song) {
		this(song, 0);
	}

	public BlankTrack(IMPSSong song, int mediaType) {
		super(song);
		this.mediaType = mediaType;
	}

	/** A blank row must not win loadFile's search for the shortest clip */
	public int getLength() {
		return Integer.MAX_VALUE;
	}

	public IMPSClip getClip() {
		return null;
	}

	public void edit() {
		song.getTrackLister().insertNewTrack(getTrackNumber());
	}
}
