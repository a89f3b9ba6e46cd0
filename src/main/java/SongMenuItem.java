/*
 * A checkbox menu item labelled with a song's file name and tied to that song. Building one
 * registers it with the song and makes it its own item listener, and any change of state asks the
 * editor to switch to the song. getName keeps only the file name, without its directory.
 */
import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

// A selectable menu item that's either selected or
// unselected, where the name of the menuitem is taken
// from the file name of the song.
//
// A SongMenuItem has a pointer to the
// song that corresponds to this menu item
//
// A SongMenuItem always listens to its own ItemEvents

public class SongMenuItem extends CheckboxMenuItem implements ItemListener {

    String name;	// the name of the menu item  
    IMPSSong song;

    // Use the file name without its directory as a name,
    // cut at ".hyp" when the name ends with it
 
    public static String getName(IMPSSong s) {
	String name = s.getFileName();

	// Keeps only the text after the last separator, so with "/" as separator "songs/tune" becomes
	// "tune".
	if (name.lastIndexOf(File.separatorChar) != -1)
	    name = name.substring(name.lastIndexOf(File.separatorChar) + 1);

	if (name.indexOf(".hyp") != -1 && 
		name.indexOf(".hyp") == name.length() - 4)
	    name = name.substring(0, name.indexOf(".hyp"));
	return name;
    }

    public SongMenuItem(IMPSSong s) {
	super(getName(s));
	addItemListener(this);
	s.setSongMenuItem(this);
	name = getLabel();
	song = s;
    }

    // Switch to the song that was selected
    public void itemStateChanged(ItemEvent e) {
	// Runs both when the item is checked and when it is unchecked.
	Editor.editor.changeFile(song);
    }
}
