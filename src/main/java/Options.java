/*
 * Keeps the program's settings in static fields that other classes read directly, and shows a
 * modal dialog that edits a few of them. load parses an ini file of NAME=VALUE lines from
 * Editor.editorpath into those fields, and save writes every field back under a relative file
 * name. addFile keeps a most-recent-first list of files. The *DirWas and *DirIs pairs record and
 * supply the starting directory for file dialogs, following one of three modes. The dialog copies
 * its controls into the static fields only when OK or Apply calls update.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StreamTokenizer;

/**
 * The static members are shared process-wide state that lives without any dialog instance; each
 * Options object is one showing of the dialog, and its controls are seeded from the static values
 * when it is constructed.
 */
public class Options extends CentreDialog implements ActionListener, ItemListener {

	// toolbar styles
	public static final int TSTYLE_OLD = 0;
	public static final int TSTYLE_NEW = 1;

	// program option values
	public static int toolbar_style = TSTYLE_NEW;
	public static boolean toolbar_blue = false;
	public static String editor = "";
	/**
	 * Capacity of the recent-file list; file_prev is reallocated whenever this changes, so the two
	 * always agree in length.
	 */
	public static int MAXoldfiles=4;
	/**
	 * Slot 0 is the most recent file; null slots are unused and are skipped by save.
	 */
	public static String file_prev[] = new String[MAXoldfiles];

	// audio player options
	public static String audiopath = "";
	public static String audiodir = "Audio";
	/**
	 * FOLLOWS: each *DirWas call makes the given directory the stored default. FOLLOWED: *DirWas
	 * changes nothing, so the default stays as loaded.
	 */
	public static final int OPT_FOLLOWS = 0;
	public static final int OPT_FOLLOWED = 1;
	/**
	 * FLOATS: the last directory is kept in the matching *dirfloat field, seeded from the stored
	 * default on the first *DirIs call.
	 */
	public static final int OPT_FLOATS = 2;				// last one open, can be set to any path
	public static String exampleleaf = "Example.html";

	// directory opening values
	private static String loaddirfloat=null, savedirfloat=null, audiodirfloat=null;
	/**
	 * Static ints start at zero, so each mode is OPT_FOLLOWS until load reads a *DIROPTS line.
	 */
	private static int loaddiropts, savediropts, audiodiropts;
	/**
	 * Set by the first *DirIs call; after that, FLOATS mode stops reading the stored default and
	 * relies only on the float field.
	 */
	private static boolean saved=false, loaded=false, audioed=false;
	/**
	 * The stored default directories, persisted as SAVEDIR, LOADDIR and AUDIOLDIR.
	 */
	private static String loaddirectory = "", savedirectory = "", audiodirectory = "";

	/**
	 * load's tokenizer reads "\r\n" as a single end of line, so files written with this separator
	 * parse one entry per line.
	 */
	public static final String EOL = "\r\n";

	public static boolean playstartupsound=true;		// play the startup sound?
	public static boolean nourltest=true;
	public static boolean checkclips=true;		// if checking files exist
	public static boolean beatsasbars=true;			// if using "bar n, beat m" or "beat n" in beat track
	public static boolean warnsamplerate=true;		// if warning about invalid sample rates
	public static boolean autoscroll=true;			// if autoscrolling during playback
	public static boolean scrollonclick=false;			// if scrolling on click
	public static boolean fudgepopups=false;			// alternative popups
	public static boolean infobar=false;		// show the info bar
	public static boolean bubblehelp=true;			// bubble help ("tool tips")
	public static double modemspeed=28.8;				// simulated modem speed
	public static boolean autosave=true;			// autosave?
	public static int autosavetime=600;				// autosave interval
	public static boolean autosaveprompt=false;		// ask for save before autosaving (default no)
	public static boolean queryrevert=true;			// query on revert
	public static boolean showkeysonstart=true;		// show keys dialog on startup
	public static boolean copyapplet=true;			// copy the applet
	public static boolean storeclipnames=false;		// store clip names locally
	public static boolean trimblankbars=false;		// trim blank bars
	public static boolean overwriteexample=false;	// whether to overwrite an existing example html
	public static boolean saveexample=true;			// whether or not to save example with current audio
	public static boolean autojump=false;			// whether the play head jumps to break points

	/**
	 * Moves file to slot 0, shifting the entries above its old slot down by one; an unknown file
	 * is pushed in and the last slot drops off. With [a,b,c,d], adding c gives [c,a,b,d] and
	 * adding e gives [e,a,b,c]. file must not be null once any slot is filled, since compareTo is
	 * called on it.
	 */
	public static void addFile(String file) {
		int i;
		for (i=Options.MAXoldfiles-1; i>=0; i--) {
			// Reached last, after any match in slots 1 and up has already moved file to slot 0, so
			// this shift runs only when file was in no slot.
			if (i==0) {
				if (Options.file_prev[0] == null || file.compareTo(Options.file_prev[0]) != 0) {
					for (int j=Options.MAXoldfiles-1; j>0;j--)
						Options.file_prev[j] = Options.file_prev[j-1];
					Options.file_prev[0] = file;
				}
			} else
				if (Options.file_prev[i] != null && file.compareTo(Options.file_prev[i]) == 0) {
					for (int j=i; j>0; j--)
						Options.file_prev[j] = Options.file_prev[j-1];
					Options.file_prev[0] = file;
				}
		}
		// Runs on every call, even when slot 0 already held file and the order did not change.
		Editor.updatePrevFiles();		// put it back into the menu
	}

	/**
	 * A null directory is ignored in every mode, and FOLLOWED mode ignores every value.
	 */
	public static void saveDirWas(String savedirectory) {
		if (Options.savediropts == OPT_FOLLOWS && savedirectory != null)
			Options.savedirectory = savedirectory;
		if (Options.savediropts == OPT_FLOATS && savedirectory != null)
			Options.savedirfloat = savedirectory;
	}
	public static void loadDirWas(String loaddirectory) {
		if (Options.loaddiropts == OPT_FOLLOWS && loaddirectory != null)
			Options.loaddirectory = loaddirectory;
		if (Options.loaddiropts == OPT_FLOATS && loaddirectory != null)
			Options.loaddirfloat = loaddirectory;
	}
	public static void audioDirWas(String audiodirectory) {
		if (Options.audiodiropts == OPT_FOLLOWS && audiodirectory != null)
			Options.audiodirectory = audiodirectory;
		if (Options.audiodiropts == OPT_FLOATS && audiodirectory != null)
			Options.audiodirfloat = audiodirectory;
	}
	/**
	 * Outside FLOATS mode this returns savedirectory, with "" turned into null. In FLOATS mode the
	 * first call seeds savedirfloat from savedirectory if nothing has floated yet; every call then
	 * returns savedirfloat.
	 */
	public static String saveDirIs() {
		String ret=null;
		if (savediropts != OPT_FLOATS || !saved)
			ret = savedirectory;
		if (Options.savediropts == OPT_FLOATS && savedirfloat == null)
			Options.savedirfloat = ret;
		saved = true;
		if (ret!=null && ret.compareTo("") == 0)
			ret = null;
		if (Options.savediropts == OPT_FLOATS)
			return savedirfloat;
		else
			return ret;
	}
	/**
	 * Same rules as saveDirIs, applied to the load directory and its own first-call flag.
	 */
	public static String loadDirIs() {
		String ret=null;
		if (loaddiropts != OPT_FLOATS || !loaded)
			ret = loaddirectory;
		if (Options.loaddiropts == OPT_FLOATS && loaddirfloat == null)
			Options.loaddirfloat = ret;
		loaded = true;
		if (ret!=null && ret.compareTo("") == 0)
			ret = null;
		if (Options.loaddiropts == OPT_FLOATS)
			return loaddirfloat;
		else
			return ret;
	}
	/**
	 * Same rules as saveDirIs, applied to the audio directory and its own first-call flag.
	 */
	public static String audioDirIs() {
		String ret=null;
		if (audiodiropts != OPT_FLOATS || !audioed)
			ret = audiodirectory;
		if (Options.audiodiropts == OPT_FLOATS && audiodirfloat == null)
			Options.audiodirfloat = ret;
		audioed = true;
		if (ret!=null && ret.compareTo("") == 0)
			ret = null;
		if (Options.audiodiropts == OPT_FLOATS)
			return audiodirfloat;
		else
			return ret;
	}

	/**
	 * Initialised from the static values when the dialog is built, so each new dialog shows the
	 * current settings.
	 */
	private ActiveTextField _editor = new ActiveTextField(editor, 35);
	private ActiveTextField _audiodir = new ActiveTextField(audiodir, 45);
	/**
	 * Mirrors of the boolean options; their states are copied back only in update.
	 */
	private Checkbox _playstartupsound, _warnsamplerate, _bubblehelp, _beatsasbars, _autoscroll;
	private TabbedContainer optcontainer;
	/**
	 * Builds a single General tab plus OK, Cancel and Apply buttons, all reporting to this object.
	 * Apply starts disabled and is enabled by any change.
	 */
	public Options(Frame parent) {
		super(parent, "Options", true);

		setResizable(false);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());

		optcontainer = new TabbedContainer(350, 354);			// create the main body of the dialog
		add("Center", optcontainer);

		// general options
		Panel general = new Panel();
		general.setLayout(new FlowLayout(FlowLayout.LEFT));
		general.setSize(100, 100);

		general.add(_bubblehelp = new Checkbox("Bubblehelp (\"Tool Tips\")", bubblehelp));
		_bubblehelp.addItemListener(this);

		general.add(_beatsasbars = new Checkbox("Use \"bar n, beat m\" (bar numbers only in beat track)", beatsasbars));
		_beatsasbars.addItemListener(this);

		general.add(new Label("Audio clip editor :         "));
		general.add(_editor);
		// Action events from this field go to actionPerformed; unless their command equals a
		// button label, they fall through to the last branch and enable Apply.
		_editor.addActionListener(this);
		Button browse;
		general.add(browse = new Button("Browse ..."));
		browse.addActionListener(this);

		general.add(_warnsamplerate = new Checkbox("Warn about invalid sample rates", warnsamplerate));
		_warnsamplerate.addItemListener(this);
		general.add(_autoscroll = new Checkbox("Autoscroll during playback", autoscroll));
		_autoscroll.addItemListener(this);

		general.add(_playstartupsound = new Checkbox("Play startup sound", playstartupsound));
		_playstartupsound.addItemListener(this);

		general.add(new Label("Audio directory :"));
		general.add(_audiodir);
		_audiodir.addActionListener(this);
		Button configmodem;
		general.add(configmodem = new Button("Configure modem simulation ..."));
		configmodem.addActionListener(this);

		optcontainer.add(general, "General");



		// set up main buttons
		Container mainbuttons = new Panel();
		mainbuttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));
		Button ok = new Button("OK");
		ok.addActionListener(this);
		mainbuttons.add(ok);
		Button cancel = new Button("Cancel");
		cancel.addActionListener(this);
		mainbuttons.add(cancel);
		apply = new Button("Apply");
		apply.addActionListener(this);
		// Disabled until a checkbox, the Browse result or a field action marks the dialog as
		// changed.
		apply.setEnabled(false);
		mainbuttons.add(apply);

		// Without this mask processWindowEvent would not receive WINDOW_CLOSING, and the close box
		// would do nothing.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		add("South", mainbuttons);
	}
	/**
	 * Formats modemspeed, held in k units, by putting the unit letter in place of the decimal
	 * point and dropping an all-zero fraction. 28.8 gives "28k8" and 56.0 gives "56k". Values over
	 * 1024 are divided by 1024 first, so 1536 gives "1M5", while exactly 1024 stays "1024k".
	 */
	public static String modemSpeed() {
		String retval;
		char unit;
		if (modemspeed>1024f) {
			retval = new Double(modemspeed/1024).toString();
			unit='M';
		} else {
			retval = new Double(modemspeed).toString();
			unit='k';
		}
		// Double.toString of an ordinary value always contains '.', so the else branch is taken
		// only for text without one.
		if (retval.indexOf('.') >-1) {
			boolean isint=true;
			for (int i=retval.indexOf('.')+1; i < retval.length() && isint; i++) {
				if (retval.charAt(i) != '0')
					isint = false;
			}
			if (isint)
				retval = retval.substring(0,retval.indexOf('.')) + unit;
			else
				retval = retval.substring(0,retval.indexOf('.')) + unit + retval.substring(retval.indexOf('.') +1);
		} else
			retval = retval + unit;
		return retval;
	}
	/**
	 * pack first so the dialog takes its components' preferred size, plus the fixed insets, before
	 * it appears.
	 */
	public void show() {
		pack();
		super.show();
	}

	private Button apply;

	/**
	 * Any checkbox toggle only enables Apply; the static fields change only when update runs.
	 */
	public void itemStateChanged(ItemEvent E) {
		apply.setEnabled(true);
	}
	/**
	 * Dispatches on the action command, which for these Buttons is their label, so a label change
	 * must be matched here.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Browse ...")) {
			// The dialog blocks until closed; a null file or directory means the user cancelled,
			// and then Apply and the field are left as they were.
			FileDialog filedialog = new FileDialog(Editor.editor, "Locate Editing Program", FileDialog.LOAD);
			filedialog.show();
			if (filedialog.getFile() == null || filedialog.getDirectory() == null)
				return;
			apply.setEnabled(true);
			_editor.setText(filedialog.getDirectory() + filedialog.getFile());
		} else if (ae.getActionCommand().equals("Configure modem simulation ...")) {
			new ModemSpeed(Editor.editor);
		} else if (ae.getActionCommand().equals("OK")) {
			// OK applies and then closes. Cancel closes without update, so changes made since the
			// last Apply are dropped.
			update();
			setVisible(false);
			dispose();
		} else if (ae.getActionCommand().equals("Cancel")) {
			setVisible(false);
			dispose();
		} else if (ae.getActionCommand().equals("Apply")) {
			// Disabled before update so the button stays off until the next change.
			apply.setEnabled(false);
			update();
	 	} else
			apply.setEnabled(true);
	}
	/**
	 * Copies the controls into the static fields without writing any file. Bubble help and
	 * beatsasbars trigger their side effects only when the value actually changed.
	 */
	public void update() {
		if (editor.compareTo(_editor.getText()) != 0) {
			editor = _editor.getText();
		}
		if (audiodir.compareTo(_audiodir.getText()) != 0) {
			audiodir = _audiodir.getText();
		}
		if (bubblehelp != _bubblehelp.getState()) {
			BubbleHelpObject.setBubbleHelpEnabled(bubblehelp = _bubblehelp.getState());
		}
		playstartupsound = _playstartupsound.getState();
		warnsamplerate = _warnsamplerate.getState();
		autoscroll = _autoscroll.getState();
		if (beatsasbars != _beatsasbars.getState()) {
			beatsasbars = _beatsasbars.getState();
			Editor.updateBigHelp();
		}
	}
	/**
	 * Closing the window acts like Cancel: the window is hidden and disposed with no update.
	 */
	public void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			setVisible(false);
			dispose();
		}
	}

	/**
	 * pack adds these margins to the preferred size: 30 at the top, 8 at each side and none at the
	 * bottom.
	 */
	public Insets getInsets() {return new Insets(30, 8, 0, 8);}

	/**
	 * If the file is missing, load returns quietly and leaves every field at its current value.
	 * Each line must be NAME=VALUE or NAME=, or an IOException is thrown. Unknown names are
	 * skipped. Numeric values that fail to parse throw NumberFormatException instead.
	 */
	public static void load() throws IOException {
		int i=0;
		String name, value;
		StreamTokenizer in;
		try {
			in = new StreamTokenizer(new BufferedInputStream(new FileInputStream(Editor.editorpath + File.separator + "Hyperceive.ini")));
		} catch (FileNotFoundException e) {
			return;
		}
		// Everything starts as ordinary characters. Codes 32 to 122 become word characters, so
		// values may contain spaces, but characters above 'z' such as '{', '|' or '~' give
		// non-word tokens and fail the format check.
		in.resetSyntax();
		in.wordChars(32, 122);					// assume ascii-ish
		// Because '=' is whitespace, it only splits name from value. A value that contains '='
		// yields a third word on the line and is rejected.
		in.whitespaceChars('=','=');		// '=' separates name and value
		in.whitespaceChars(0, 31);				// control characters are whitespace, line ends still count
		in.eolIsSignificant(true);				// eol is significant
		// ttype starts as TT_NOTHING, so the loop runs at least once. A blank line yields TT_EOL
		// here and is treated as a format error.
		while (in.ttype != StreamTokenizer.TT_EOF) {
			if (in.nextToken() != StreamTokenizer.TT_WORD) {
				if (in.ttype != StreamTokenizer.TT_EOF)
					throw new IOException("File format incorrect.");
				else
					return;
			}
			name = in.sval;
			if (in.nextToken() != StreamTokenizer.TT_WORD) {
				// The end of line has now been consumed, and the ttype check on the next step
				// keeps it from being read a second time.
				if(in.ttype == StreamTokenizer.TT_EOL)								// empty value, as in "NAME="
					value = "";
				else
					throw new IOException("File format incorrect.");
			} else
				value = in.sval;
			// Requires the value to end its line; a last line with no line ending reaches EOF here
			// and throws.
			if (in.ttype != StreamTokenizer.TT_EOL && in.nextToken() != StreamTokenizer.TT_EOL) // consume the end of line
				throw new IOException("File format incorrect.");
			// Each boolean setting is true only for the exact text YES; any other value, including
			// an empty one, sets it false.
			if (name.compareTo("AUDIOPATH") ==0) audiopath = value;
			else if (name.compareTo("AUDIODIR") ==0) audiodir = value;
			else if (name.compareTo("EDITOR") ==0) editor = value;
			else if (name.compareTo("EXAMPLELEAF") ==0) exampleleaf = value;
			else if (name.compareTo("SAVEDIR") ==0) savedirectory = value;
			else if (name.compareTo("LOADDIR") ==0) loaddirectory = value;
			else if (name.compareTo("AUDIOLDIR") ==0) audiodirectory = value;
			else if (name.compareTo("TSTYLE") ==0) {
				if (value.compareTo("OLD") ==0) toolbar_style = TSTYLE_OLD;
				else toolbar_style = TSTYLE_NEW;
			} else if (name.compareTo("TBLUE") ==0) {
				if (value.compareTo("YES") ==0) toolbar_blue = true;
				else toolbar_blue = false;
			} else if (name.compareTo("STARTUPSOUND") ==0) {
				if (value.compareTo("YES") ==0) playstartupsound = true;
				else playstartupsound = false;
			} else if (name.compareTo("STORECLIPNAMES") ==0) {
				if (value.compareTo("YES") ==0) storeclipnames = true;
				else storeclipnames = false;
			} else if (name.compareTo("BUBBLEHELP") ==0) {
				if (value.compareTo("YES") ==0) bubblehelp = true;
				else bubblehelp = false;
				// The change is pushed at once, just as update does when the dialog changes this
				// setting.
				BubbleHelpObject.setBubbleHelpEnabled(bubblehelp);
			} else if (name.compareTo("INFOBAR") ==0) {
				if (value.compareTo("YES") ==0) infobar= true;
				else infobar= false;
			} else if (name.compareTo("ALTPOPUPS") ==0) {
				if (value.compareTo("YES") ==0) fudgepopups = true;
				else fudgepopups = false;
			} else if (name.compareTo("TRIMBLANKBARS") ==0) {
				if (value.compareTo("YES") ==0) trimblankbars = true;
				else trimblankbars = false;
			} else if (name.compareTo("OVERWRITEEXAMPLE") ==0) {
				if (value.compareTo("YES") ==0) overwriteexample = true;
				else overwriteexample = false;
			} else if (name.compareTo("SHOWKEYS") ==0) {
				if (value.compareTo("YES") ==0) showkeysonstart = true;
				else showkeysonstart = false;
			} else if (name.compareTo("SAVEEXAMPLE") ==0) {
				if (value.compareTo("YES") ==0) saveexample = true;
				else saveexample = false;
			} else if (name.compareTo("CHECKCLIPS") ==0) {
				if (value.compareTo("YES") ==0) checkclips = true;
				else checkclips = false;
			} else if (name.compareTo("AUTOJUMP") ==0) {
				if (value.compareTo("YES") ==0) autojump = true;
				else autojump = false;
			} else if (name.compareTo("BEATSASBARS") ==0) {
				if (value.compareTo("YES") ==0) beatsasbars = true;
				else beatsasbars = false;
			} else if (name.compareTo("WARNSAMPLERATE") ==0) {
				if (value.compareTo("YES") ==0) warnsamplerate = true;
				else warnsamplerate = false;
			} else if (name.compareTo("AUTOSCROLL") ==0) {
				if (value.compareTo("YES") ==0) autoscroll = true;
				else autoscroll = false;
			} else if (name.compareTo("SCROLLONCLICK") ==0) {
				if (value.compareTo("YES") ==0) scrollonclick = true;
				else scrollonclick = false;
			} else if (name.compareTo("COPYAPPLET") ==0) {
				if (value.compareTo("YES") ==0) copyapplet = true;
				else copyapplet = false;
			} else if (name.compareTo("MODEMSPEED") ==0) {
				// Reads back the form save writes, such as "28.8".
				modemspeed = Double.valueOf(value).doubleValue();
			} else if (name.compareTo("AUTOSAVE") ==0) {
				if (value.compareTo("YES") ==0) autosave = true;
				else autosave = false;
			} else if (name.compareTo("AUTOSAVEPROMPT") ==0) {
				if (value.compareTo("YES") ==0) autosaveprompt = true;
				else autosaveprompt = false;
			} else if (name.compareTo("QUERYREVERT") ==0) {
				if (value.compareTo("YES") ==0) queryrevert = true;
				else queryrevert = false;
			} else if (name.compareTo("AUTOSAVETIME") ==0) {
				autosavetime = Integer.parseInt(value);
			} else if (name.compareTo("LOADDIROPTS") ==0) {
				// A mode word other than the three known ones leaves the current mode unchanged.
				if (value.compareTo("FOLLOWS") ==0) loaddiropts = OPT_FOLLOWS;
				else if (value.compareTo("FOLLOWED") ==0) loaddiropts = OPT_FOLLOWED;
				else if (value.compareTo("FLOATS") ==0) loaddiropts = OPT_FLOATS;
			} else if (name.compareTo("SAVEDIROPTS") ==0) {
				if (value.compareTo("FOLLOWS") ==0) savediropts = OPT_FOLLOWS;
				else if (value.compareTo("FOLLOWED") ==0) savediropts = OPT_FOLLOWED;
				else if (value.compareTo("FLOATS") ==0) savediropts = OPT_FLOATS;
			} else if (name.compareTo("AUDIODIROPTS") ==0) {
				if (value.compareTo("FOLLOWS") ==0) audiodiropts = OPT_FOLLOWS;
				else if (value.compareTo("FOLLOWED") ==0) audiodiropts = OPT_FOLLOWED;
				else if (value.compareTo("FLOATS") ==0) audiodiropts = OPT_FLOATS;
			} else if (name.compareTo("MAXFILES") ==0) {
				// Reallocating drops any FILE entries read before this line, so MAXFILES must come
				// first, which is the order save writes.
				MAXoldfiles = Integer.parseInt(value);
				file_prev = new String[MAXoldfiles];
			} else if (name.startsWith("FILE") && i < MAXoldfiles) {
				file_prev[i++] = value;
			}
		}
		// Reached only when the file was read to its end.
		Editor.updatePrevFiles();		// fix up the menu
	}
	/**
	 * Resizes the list and keeps the first min(old, new) entries. Going from 4 to 2 keeps slots 0
	 * and 1; going from 2 to 4 copies two entries and leaves two nulls.
	 */
	private void changeMaxOldFiles(int newvalue) {
		if(MAXoldfiles == newvalue) return;
		String temp[] = new String[newvalue];
		// Lowering MAXoldfiles before the copy limits the loop to the smaller array.
		if (newvalue < MAXoldfiles)
			MAXoldfiles = newvalue;
		for (int i=0; i < MAXoldfiles; i++)
			temp[i] = file_prev[i];
		MAXoldfiles = newvalue;
		file_prev = temp;
		Editor.updatePrevFiles();		// fix up the menu
	}


	/**
	 * Writes every setting as NAME=VALUE with EOL in a form load accepts, with MAXFILES ahead of
	 * the FILE lines. The name is relative, so it resolves against the working directory. Any
	 * IOException is replaced by one with a fixed message.
	 */
	public static void save() throws IOException {
		OutputStreamWriter out;
		try {
			out = new FileWriter("Hyperceive.ini");
			String item = "AUDIOPATH=" + audiopath + EOL;
			out.write(item, 0, item.length());
			item = "AUDIODIR=" + audiodir + EOL;
			out.write(item, 0, item.length());
			item = "EDITOR=" + editor + EOL;
			out.write(item, 0, item.length());
			// load maps every value except OLD to TSTYLE_NEW, so NEW is read back correctly.
			item = "TSTYLE=" + (toolbar_style==TSTYLE_NEW?"NEW":"OLD") + EOL;
			out.write(item, 0, item.length());
			if (toolbar_blue) item = "TBLUE=YES"+EOL;
			else item = "TBLUE=NO"+EOL;
			out.write(item, 0, item.length());

			item = "EXAMPLELEAF=" + exampleleaf + EOL;
			out.write(item, 0, item.length());
			item = "SAVEDIR=" + savedirectory + EOL;
			out.write(item, 0, item.length());
			item = "LOADDIR=" + loaddirectory + EOL;
			out.write(item, 0, item.length());
			item = "AUDIOLDIR=" + audiodirectory + EOL;
			out.write(item, 0, item.length());

			if (storeclipnames) item = "STORECLIPNAMES=YES"+EOL;
			else item = "STORECLIPNAMES=NO"+EOL;
			out.write(item, 0, item.length());
			if (bubblehelp) item = "BUBBLEHELP=YES"+EOL;
			else item = "BUBBLEHELP=NO"+EOL;
			out.write(item, 0, item.length());
			if (infobar) item = "INFOBAR=YES"+EOL;
			else item = "INFOBAR=NO"+EOL;
			out.write(item, 0, item.length());
			if (fudgepopups) item = "ALTPOPUPS=YES"+EOL;
			else item = "ALTPOPUPS=NO"+EOL;
			out.write(item, 0, item.length());

			if (trimblankbars) item = "TRIMBLANKBARS=YES"+EOL;
			else item = "TRIMBLANKBARS=NO"+EOL;
			out.write(item, 0, item.length());
			if (overwriteexample) item = "OVERWRITEEXAMPLE=YES"+EOL;
			else item = "OVERWRITEEXAMPLE=NO"+EOL;
			out.write(item, 0, item.length());
			if (saveexample) item = "SAVEEXAMPLE=YES"+EOL;
			else item = "SAVEEXAMPLE=NO"+EOL;
			out.write(item, 0, item.length());

			if (checkclips) item = "CHECKCLIPS=YES"+EOL;
			else item = "CHECKCLIPS=NO"+EOL;
			out.write(item, 0, item.length());
			if (beatsasbars) item = "BEATSASBARS=YES"+EOL;
			else item = "BEATSASBARS=NO"+EOL;
			out.write(item, 0, item.length());
			if (queryrevert) item = "QUERYREVERT=YES"+EOL;
			else item = "QUERYREVERT=NO"+EOL;
			out.write(item, 0, item.length());
			if (autojump) item = "AUTOJUMP=YES"+EOL;
			else item = "AUTOJUMP=NO"+EOL;
			out.write(item, 0, item.length());
			if (warnsamplerate) item = "WARNSAMPLERATE=YES"+EOL;
			else item = "WARNSAMPLERATE=NO"+EOL;
			out.write(item, 0, item.length());
			if (autoscroll) item = "AUTOSCROLL=YES"+EOL;
			else item = "AUTOSCROLL=NO"+EOL;
			out.write(item, 0, item.length());
			if (scrollonclick) item = "SCROLLONCLICK=YES"+EOL;
			else item = "SCROLLONCLICK=NO"+EOL;
			out.write(item, 0, item.length());
			if (playstartupsound) item = "STARTUPSOUND=YES"+EOL;
			else item = "STARTUPSOUND=NO"+EOL;
			out.write(item, 0, item.length());
			if (showkeysonstart) item = "SHOWKEYS=YES"+EOL;
			else item = "SHOWKEYS=NO"+EOL;
			out.write(item, 0, item.length());

			if (autosave) item = "AUTOSAVE=YES"+EOL;
			else item = "AUTOSAVE=NO"+EOL;
			out.write(item, 0, item.length());
			item = "AUTOSAVETIME=" + autosavetime + EOL;
			out.write(item, 0, item.length());
			if (autosaveprompt) item = "AUTOSAVEPROMPT=YES"+EOL;
			else item = "AUTOSAVEPROMPT=NO"+EOL;
			out.write(item, 0, item.length());

			if (copyapplet) item = "COPYAPPLET=YES"+EOL;
			else item = "COPYAPPLET=NO"+EOL;
			out.write(item, 0, item.length());

			// Double's decimal text, for example "28.8", parses back through Double.valueOf in
			// load.
			item = "MODEMSPEED=" + modemspeed + EOL;
			out.write(item, 0, item.length());

			// Any mode value other than FOLLOWED or FLOATS is written as FOLLOWS.
			item = "LOADDIROPTS=" + (loaddiropts ==OPT_FOLLOWED?"FOLLOWED":(loaddiropts ==OPT_FLOATS?"FLOATS":"FOLLOWS")) + EOL;
			out.write(item, 0, item.length());
			item = "SAVEDIROPTS=" + (savediropts ==OPT_FOLLOWED?"FOLLOWED":(savediropts ==OPT_FLOATS?"FLOATS":"FOLLOWS")) + EOL;
			out.write(item, 0, item.length());
			item = "AUDIODIROPTS=" + (audiodiropts ==OPT_FOLLOWED?"FOLLOWED":(audiodiropts ==OPT_FLOATS?"FLOATS":"FOLLOWS")) + EOL;
			out.write(item, 0, item.length());
			item = "MAXFILES=" + MAXoldfiles + EOL;
			out.write(item, 0, item.length());
			// k numbers FILE entries consecutively, skipping null slots: [a,null,c,null] becomes
			// FILE0=a and FILE1=c. load ignores these numbers anyway.
			int k=0;
			for (int i=0; i < MAXoldfiles; i++)
				if (file_prev[i] != null) {
					item = "FILE" + k++ + "=" + file_prev[i] + EOL;
					out.write(item, 0, item.length());
				}

			out.close();

		} catch (IOException e) {
			throw new IOException("Unable to update ini file.");
		}
	}
}
