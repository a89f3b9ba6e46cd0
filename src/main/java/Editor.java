/*
 * Builds the main editor window: a menu bar, two toolbars whose buttons are each given a menu
 * item, a card-layout work area with one card per open song, and a status bar. Every menu item
 * reports to actionPerformed, which branches on which item fired, and the space, delete and
 * backspace keys are turned into events dispatched on those items. An open song sits in the songs
 * list, the Window menu and the work area at once, and current_song names the one on screen;
 * changeFile, closeFile and discardFile keep those in step. Loading, reverting and backup restores
 * run on a background thread in run(), which reads the loadfile, revertfile and preloadfiles
 * fields set before the thread starts.
 */
import javax.swing.JFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Serves as its own listener for menus, keys and mouse clicks, and as the Runnable for the
 * file-loading thread. The static editor field points at this one instance, so static helpers such
 * as updatePrevFiles can register it as a listener.
 */
public class Editor extends JFrame implements ActionListener, KeyListener, MouseListener, Runnable {

    // Mouse buttons
    public static int
	MBUTTON_LEFT=1,
	MBUTTON_MIDDLE=2,
	MBUTTON_RIGHT=3;

  // Hyperceive file extension constants
  public static final String
    SHORTFILEEXTENSION = "hyp",
    FILEEXTENSION = "*."+SHORTFILEEXTENSION,
    TRAILEXTENSION = "."+SHORTFILEEXTENSION;

  // Top-level AWT objects
  public PopupMenu popup;
  /**
   * Static so that updatePrevFiles can rebuild the recent-file entries without an Editor
   * reference.
   */
  public static Menu file;
    public static MenuItem file_new,file_open,file_close,file_save,
                    file_saveas,file_publish,file_info,file_revert;
    /**
     * file_prev is indexed like Options.file_prev, so a slot stays null wherever Options has no
     * name; actionPerformed matches a clicked item against these slots to find which path to open.
     */
    private static MenuItem file_options,file_exit,
                    file_prev[];
  public static Menu edit;
    public static MenuItem edit_undo,edit_redo,edit_cut,edit_copy,edit_paste,edit_delete,
                    edit_selectall,edit_selectnone;
  public static Menu play;
    public static MenuItem play_play,play_from,play_pause,play_stop,play_rw,play_ff,
                    play_freeze,play_start,play_end;
  /**
   * Holds one SongMenuItem per open song, ticked for the current one by changeFile; it starts
   * disabled.
   */
  public static Menu window;
    private static MenuItem help_about;
  /**
   * Shown during startup and shown again by Help > About.
   */
  private static IMPSSplash splash;

  /**
   * Open songs in the order they were added; closeFile uses a song's index here to choose the song
   * shown after it.
   */
  private static Vector songs=new Vector();
  /**
   * The song on screen, or null when none is open; nearly every menu action checks for null before
   * using it.
   */
  private static IMPSSong current_song=null;
  private static Toolbar tbar,tbar2;
  protected static ToolbarContainer tcontainer;
  public static ToolbarButton
    tb_new,tb_open,tb_save,tb_publish,
    tb_undo,tb_redo,
    tb_play_freeze,tb_play_from,tb_play_rw,tb_play_ff,
    tb_play_start,tb_play_end;
  /**
   * Stop, Play and Pause share tbcg, so one of them shows as pressed at a time; tb_play_test is
   * outside the group and toggles on its own.
   */
  public static ToolbarCheckbox tb_play_stop,tb_play_play,tb_play_test,tb_play_pause;
  public static ToolbarTimer tb_timer;
  private static ToolbarCheckboxGroup tbcg;
  /**
   * Uses a CardLayout keyed by each song's unique name, plus an "Empty" card shown when no song is
   * open.
   */
  public static Panel workarea;
  public static InfoBar infobar;

  // Starting up flag
  public static int CONSTRUCTOR_ERROR;
  /**
   * Set first thing in the constructor, so static code can reach the window.
   */
  public static Editor editor;

  // Identity constants
  public static String program="Hyperceive";
  public static String version="Hyperceive v1.01.000c (save disabled version)";
  public static String date="1998-10-26";

  // Options class
  public static Options options;

  // Character Encoding
  public static String charEnc="8859_1";

  // String used by ResponseDialog when save features have been disabled
public static String demoString =
	"For the purposes of this demonstration copy of Hyperceive, save and publish functions have been disabled.\n"+
	"Purchase your copy of Hyperceive from www.vendor.example";

  // Colours
  public static Color
    deepBlue=new Color(0,0,128),
    lighterGray=new Color(240,240,240);

  // Path constants
  public static String editorpath,resourcepath;

  // Window mode indicator, has the window been minimised
  private boolean minimised=false;

  // Frequently used Threads
  private Thread thread;

  /**
   * loadfile is the path run() opens next; it is set before the thread starts and set back to null
   * when run() ends.
   */
  private String
    loadfile,
    savefile;
  /**
   * revertfile makes run() reload the current song from its own file name.
   */
  private boolean
    publishfile=false,
    revertfile=false;

  private File bakfile;
  /**
   * Names of backup files in the bak directory chosen for restore; run() loads them and then sets
   * this to null.
   */
  private String preloadfiles[];

  /**
   * True while run() is loading files.
   */
  public static boolean performingFileOp;

  // Index in the File menu of the first recently used file entry
  private static final int PREVFILES_OFFSET=12;

  /**
   * Resources are found relative to the working directory; the constructor does all the setup and
   * shows the window.
   */
  public static void main(String[] args) {
    editorpath=System.getProperty("user.dir");
    resourcepath=editorpath+File.separator+"Resources";
    new Editor(args);
  }

  /**
   * Does up to three jobs in this order: restore backups, turn a revert request into a load of the
   * current song's file, then load loadfile, replacing any open copy of the same file. Each job
   * clears its input fields when done, so the next thread start does not repeat it.
   */
  public void run() {
    int n;
    // Preload files defined by preloadfiles, if any
    if(preloadfiles!=null) {
      performingFileOp=true;
      int failures=0;
      IMPSSong song,lastLoaded=null;
      for(n=0;n<preloadfiles.length;n++) {
        try {
          infobar.setStatus(InfoBar.STATUS_LOADING);
          infobar.setProgress(0.0);
          // Backups are read from the bak directory but named only by their bare file name, and
          // are marked modified so that closing them raises the unsaved-changes notice.
          song=new IMPSSong(editorpath+File.separator+"bak"+File.separator+preloadfiles[n]);
		  song.setFileName(preloadfiles[n]);
          song.setModified(true);
          song.last_save = -2;
          songs.addElement(song);
          window.add(new SongMenuItem(song));
          workarea.add(song,song.getUniqueName());
          // Remembers the last backup that loaded successfully; that one becomes the current song.
          // failures counts the failed loads so that one dialog can report them all.
          lastLoaded=song;
        }
        catch (Exception e) {
          failures++;
        }
      }
      if(lastLoaded!=null) {
        // Only the last backup restored is shown; the others are reachable through the Window
        // menu.
        changeFile(lastLoaded);
        lastLoaded.getTrackLister().measure();
      }
      if(failures>0) {
        Vector buttons=new Vector(1);
        buttons.addElement("Ok");
        new ResponseDialog("One or more files were not loaded successfully.",buttons,0).show();
        infobar.setProgress(0.0);
        // The status depends on whether any song is open: waiting when none is, editing when one is.
        if(current_song==null) {
          infobar.setStatus(InfoBar.STATUS_WAITING);
        } else {
          infobar.setStatus(InfoBar.STATUS_EDITING);
        }
      }
      // Cleared so that a later load thread does not restore the same backups again.
      preloadfiles=null;
      performingFileOp=false;
    }
    // Revert loadfile from saved version
    if(revertfile) {
      // A revert goes ahead only when the song's file name is already absolute and the song is
      // modified. A restored backup named "song.hyp" resolves to "<working dir>/song.hyp", which
      // differs, so both fields are cleared and nothing is loaded.
      loadfile=current_song.getFileName();
      if(!(new File(loadfile).getAbsolutePath().equals(loadfile))||
          !current_song.getModified()) {
        loadfile=null;
        revertfile=false;
        // Chose to revert from something that wasn't a file
        // It's not much harm - just ignore it
      }
    }
    // Open or reopen a file for loadfile, if there is one
    if(loadfile!=null) {
      performingFileOp=true;
      // Compares canonical paths so that two spellings of the same file match; an IOException on
      // either path skips that song.
      for(n=0;n<songs.size();n++) {
        IMPSSong song=(IMPSSong)songs.elementAt(n);
        try {
          if((new File(song.getFileName())).getCanonicalPath().equals(new File(loadfile).getCanonicalPath())) {
            // This file is already loaded
            if(song.getModified()&&!revertfile) {
       	      Vector buttons=new Vector(2);
			  buttons.addElement("Revert");
			  buttons.addElement("Cancel");
			  // Button 1, Cancel, is the default; choosing it stops the load and leaves the
			  // modified copy open.
			  ResponseDialog rd=new ResponseDialog("This file is already loaded and has been modified.",buttons,1);
  		      rd.show();
        	  if(rd.getResult()==1) {
                revertfile=false;
				loadfile=null;
                performingFileOp=false;
                return;
              }
            }
            // When the open copy is unmodified, or a revert was asked for, it is discarded without
            // a prompt before the fresh copy loads.
            discardFile(song);
          }
        }
        catch(IOException e) {
        }
      }
      try {
        infobar.setStatus(InfoBar.STATUS_LOADING);
        infobar.setProgress(0.0);
        IMPSSong song=new IMPSSong(loadfile);
        // The path enters the recent-file list only once the song has been read without an
        // exception.
        Options.addFile(loadfile);
        songs.addElement(song);
        window.add(new SongMenuItem(song));
        workarea.add(song,song.getUniqueName());
        changeFile(song);
        song.getTrackLister().measure();
      } catch (Exception e) {
        // On failure, the status bar shows waiting or editing depending on whether a song is still
        // open.
        new ResponseDialog("Error while loading: "+e.getMessage()).show();
        infobar.setProgress(0.0);
        if(current_song==null) {
          infobar.setStatus(InfoBar.STATUS_WAITING);
        } else {
          infobar.setStatus(InfoBar.STATUS_EDITING);
        }
      }
      revertfile=false;
      loadfile=null;
      performingFileOp=false;
    }
  }

  /**
   * Loads options first, because the File menu's recent entries come from them, then builds menus
   * and toolbars, asks about leftover backups and starts the load thread if a command-line file or
   * chosen backups gave it work. The splash stays up at least five seconds, counted from just
   * after options load.
   */
  public Editor(String[] args) {
    super();
    int n;
    editor=this;
    try {
      Options.load();
    } catch(IOException ioe) {
      new ResponseDialog("A problem occurred whilst loading the Hyperceive.ini file: "+ioe.getMessage()).show();
    }
    splash=new IMPSSplash(this);
    long t=System.currentTimeMillis();

    int numPrevFiles=0;
    MenuBar mb=new MenuBar();

    file=new Menu("File");
      file.add(file_new=new MenuItem("New"));
        file_new.addActionListener(this);
        file_new.setShortcut(new MenuShortcut('N'));
	file.add(file_open=new MenuItem("Open..."));
        file_open.addActionListener(this);
        file_open.setShortcut(new MenuShortcut('O'));
	file.add(file_close=new MenuItem("Close"));
	  file_close.addActionListener(this);
	  file_close.setEnabled(false);
      file.addSeparator();
      file.add(file_save=new MenuItem("Save"));
        file_save.addActionListener(this);
        file_save.setShortcut(new MenuShortcut('S'));
      file.add(file_saveas=new MenuItem("Save as..."));
        file_saveas.addActionListener(this);
      file.add(file_publish=new MenuItem("Publish ..."));
        file_publish.addActionListener(this);
      file.add(file_revert=new MenuItem("Revert"));
	file_revert.addActionListener(this);
      file.addSeparator();
      file.add(file_info=new MenuItem("Song info ..."));
        file_info.addActionListener(this);
        file_info.setEnabled(false);
      file.add(file_options=new MenuItem("Preferences ..."));
        file_options.addActionListener(this);
      file.addSeparator();
      // The fixed File entries and their separators fill indexes 0 to 11 (New, Open, Close,
      // separator, Save, Save as, Publish, Revert, separator, Song info, Preferences, separator),
      // so the first recent file lands at index 12, matching PREVFILES_OFFSET.
      file_prev=new MenuItem[Options.MAXoldfiles];
      for(n=0;n<Options.MAXoldfiles;n++) {
        if(Options.file_prev[n]!=null) {
	  file.add(file_prev[n]=new MenuItem(Options.file_prev[n]));
	  file_prev[n].addActionListener(this);
	  numPrevFiles++;
	}
      }
      if(numPrevFiles>0) {
        // The separator before Exit is added only when there are recent files, which
        // updatePrevFiles relies on when it counts entries.
        file.addSeparator();
      }
      file.add(file_exit=new MenuItem("Exit"));
        file_exit.addActionListener(this);
    mb.add(file);
    edit=new Menu("Edit");
      edit.add(edit_undo=new MenuItem("Undo"));
        edit_undo.addActionListener(this);
	edit_undo.setShortcut(new MenuShortcut('Z'));
	edit_undo.setEnabled(false);
      edit.add(edit_redo=new MenuItem("Redo"));
        edit_redo.addActionListener(this);
	edit_redo.setShortcut(new MenuShortcut('Y'));
	edit_redo.setEnabled(false);
      edit.addSeparator();
      edit.add(edit_delete=new MenuItem("Delete events"));
      	edit_delete.addActionListener(this);
	edit_delete.setShortcut(new MenuShortcut('K'));
	edit_cut=new MenuItem("Cut");
	edit_copy=new MenuItem("Copy");
	edit_paste=new MenuItem("Paste");
      edit.add(edit_selectall=new MenuItem("Select All"));
        edit_selectall.addActionListener(this);
      	edit_selectall.setEnabled(false);
	edit_selectall.setShortcut(new MenuShortcut('A'));
      edit.add(edit_selectnone=new MenuItem("Select None"));
        edit_selectnone.addActionListener(this);
      	edit_selectnone.setEnabled(false);
	edit_selectnone.setShortcut(new MenuShortcut('D'));
      // The Edit menu as a whole starts disabled, as no song is open yet.
      edit.setEnabled(false);

    mb.add(edit);
    play=new Menu("Play");
      play.add(play_play=new MenuItem("Play"));
        play_play.addActionListener(this);
	play_play.setShortcut(new MenuShortcut('Q'));
      play.add(play_from=new MenuItem("Play from selection"));
        play_from.addActionListener(this);
      play.add(play_pause=new MenuItem("Pause"));
        play_pause.addActionListener(this);
      play.add(play_rw=new MenuItem("Rewind"));
        play_rw.addActionListener(this);
      play.add(play_ff=new MenuItem("Fast forward"));
        play_ff.addActionListener(this);
      play.add(play_stop=new MenuItem("Stop"));
        play_stop.addActionListener(this);
	play_stop.setShortcut(new MenuShortcut('W'));
      play.add(play_freeze=new MenuItem("Freeze"));
        play_freeze.addActionListener(this);
      play.addSeparator();
      play.add(play_start=new MenuItem("Scroll to start"));
        play_start.addActionListener(this);
      play.add(play_end=new MenuItem("Scroll to end"));
        play_end.addActionListener(this);
      // Every Play item starts disabled, and the menu with them.
      play_play.setEnabled(false);
        play_from.setEnabled(false);
        play_pause.setEnabled(false);
        play_rw.setEnabled(false);
        play_ff.setEnabled(false);
        play_stop.setEnabled(false);
        play_freeze.setEnabled(false);
      play.setEnabled(false);
    mb.add(play);

    window=new Menu("Window");
    window.setEnabled(false);
    mb.add(window);

    // Deal with the help menu
    Menu helpmenu=mb.getHelpMenu();
    // getHelpMenu returns null when none is set, so a Help menu is made here.
    if(helpmenu==null) {
      helpmenu=new Menu("Help");
    }
    helpmenu.add(help_about=new MenuItem("About..."));
      help_about.addActionListener(this);
    mb.setHelpMenu(helpmenu);
    this.setMenuBar(mb);

    // Now the toolbar
    this.getContentPane().setLayout(new BorderLayout());
    tcontainer=new ToolbarContainer();
    // Begin with the edit toolbar
    tbar=new Toolbar("Hyperceive Toolbar");
      String toolbardir=resourcepath+File.separator+"Toolbar";

      // Each toolbar button is given the menu item it mirrors, with a short label and a longer
      // help text.
      tbar.add(tb_new=new ToolbarButton(toolbardir,"f_new.gif",file_new,"New song","Creates a new song."));
      tbar.add(tb_open=new ToolbarButton(toolbardir,"f_open.gif",file_open,"Open song","Opens an existing song."));
      tbar.add(tb_save=new ToolbarButton(toolbardir,"f_save.gif",file_save,"Save song","Saves the song."));
      tbar.add(tb_publish=new ToolbarButton(toolbardir,"f_publish.gif",file_publish,"Publish song","Publishes the song."));


      tbar.add(new ToolbarDivider());
      tbar.add(tb_undo=new ToolbarButton(toolbardir,"e_undo.gif",edit_undo,"Undo","Undoes the last action."));
      tbar.add(tb_redo=new ToolbarButton(toolbardir,"e_redo.gif",edit_redo,"Redo","Redoes the previously undone action."));
      tbar.add(new ToolbarDivider());

      tbar.add(tb_play_start=new ToolbarButton(toolbardir,"p_start.gif",play_start,"Scroll to start","Scrolls to the start of the song."));
      tbar.add(tb_play_end=new ToolbarButton(toolbardir,"p_end.gif",play_end,"Scroll to end","Scrolls to the end of the song."));
    tbar2=new Toolbar("Player");
      tbcg=new ToolbarCheckboxGroup(false,null);
      tbar2.add(tb_play_freeze=new ToolbarButton(toolbardir,"p_freeze.gif",play_freeze,"Freeze","Stops playing maintaining scroll position."));
      tbar2.add(tb_play_from=new ToolbarButton(toolbardir,"p_from.gif",play_from,"Play from","Starts playing the current song from the start of the selection."));
      tbar2.add(tb_play_stop=new ToolbarCheckbox(toolbardir,"p_stop.gif",play_stop,tbcg,"Stop","Stops playing the current song."));
      tbar2.add(tb_play_play=new ToolbarCheckbox(toolbardir,"p_play.gif",play_play,tbcg,"Play","Starts playing the current song from the beginning."));
      tbar2.add(tb_play_pause=new ToolbarCheckbox(toolbardir,"p_pause.gif",play_pause,tbcg,"Pause","Pauses the current song."));
      tbar2.add(tb_play_rw=new ToolbarButton(toolbardir,"p_rw.gif",play_rw,"Rewind","Move play back one bar."));
      tbar2.add(tb_play_ff=new ToolbarButton(toolbardir,"p_ff.gif",play_ff,"Fast forward","Move play forward one bar."));
      tbar2.add(new ToolbarDivider());
      tbar2.add(tb_timer=new ToolbarTimer("Timer","Shows the current play position."));
      // Given no menu item and no group, so it is not tied to any menu entry; right clicks on it
      // are handled in mouseClicked.
      tbar2.add(tb_play_test=new ToolbarCheckbox(toolbardir,"p_test.gif",null,null,"Simulate modem","Enables or disables modem-use simulation during playback."));

      tb_play_test.addMouseListener(this);

    // Playback starts in the stopped state.
    tbcg.setSelectedToolbarCheckbox(tb_play_stop);

    tcontainer.addToolbar(tbar);
    tcontainer.addToolbar(tbar2);
    tcontainer.refresh();
    this.getContentPane().add("North",tcontainer);

    // The center is the workarea
    workarea=new Panel();
    this.getContentPane().add("Center",workarea);
    workarea.setLayout(new CardLayout());
    Panel p=new Panel();
    // This blank panel is the "Empty" card that changeFile shows when no song is open.
    workarea.add(p,"Empty");

  // Add the InfoBar
    infobar=new InfoBar("");
    this.getContentPane().add("South",infobar);

  // need to catch the keyEvents of the whole frame
  	this.getContentPane().addKeyListener(this);
	workarea.addKeyListener(this);
	this.addKeyListener(this);
// set Title with version, program
    setTitle();
// set the icon
	this.setIconImage(this.getToolkit().getImage(resourcepath+File.separator+"hypicon.gif"));

    // Lets the frame receive window events in processWindowEvent, which handles closing,
    // iconifying and restoring.
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);

    pack();

    Dimension screen=getToolkit().getScreenSize();
    Dimension size=getSize();
    // Centres the window: on a 1024x768 screen a 640x480 frame is placed at (192,144).
    setLocation((screen.width-size.width)/2,(screen.height-size.height)/2);

    // Update display following packing.
    infobar.setStatus(InfoBar.STATUS_WAITING);
    // Builds the empty state: shows the "Empty" card, sets the waiting status and sets the title to the
    // program name.
    changeFile(null);

  // Look for backup files left over from a previous session
	try{
		// A missing bak directory is created first; if something that is not a directory has that
		// name, the whole check is skipped.
		File bakdir=new File(editorpath+File.separator+"bak");
		if(!bakdir.exists()||bakdir.isDirectory() ) {
		    if(!bakdir.exists())bakdir.mkdirs();
		    // list() gives null when the directory cannot be read, which the next test allows for.
		    String backups[]=bakdir.list();
		    if(backups!=null&&backups.length>0){
				Vector buttons=new Vector(4);
				buttons.addElement("Restore all");
				buttons.addElement("Delete all");
				buttons.addElement("Ignore all");
				buttons.addElement("Details ...");
				// Button 2, "Ignore all", is the default; choosing it falls through the switch
				// below and leaves every backup in place.
				ResponseDialog rd=new ResponseDialog("Backup files found; some files were not saved. Would you like to:\n"+
									 " Restore all backup files\n"+
									 " Delete all backup files\n"+
									 " Leave backup files and deal with them later\n\n"+
									 "If you restore any files, it is advisable to "+
									 "save immediately. If you encountered problems "+
									 "while saving last time, you should save to a "+
									 "different location.",buttons,2);
				rd.show();
				int choice=rd.getResult();
				String restore[]=null;
				// 0 restores all, 1 deletes all, 2 leaves all, and 3 asks about each file in turn.
				switch (choice){
					case 0:
						restore=backups;
						break;
					case 1:
						for(int i=0;i<backups.length;i++)
							new File(bakdir,backups[i]).delete();
						break;
					case 3:
						{
							Vector chosen=new Vector();
							for(int i=0;i<backups.length;i++){
								Vector fileButtons=new Vector(3);
								fileButtons.addElement("Restore from backup");
								fileButtons.addElement("Delete backup");
								fileButtons.addElement("Ignore backup");
								// Reads, for example, "Backup file x found (2 of 5)."; Ignore is
								// the default, and ignored files are neither restored nor deleted.
								rd=new ResponseDialog("Backup file "+backups[i]+" found ("+(i+1)+" of "+backups.length+").",fileButtons,2);
								rd.show();
								switch(rd.getResult()){
									case 0:
										chosen.addElement(backups[i]);
										break;
									case 1:
										new File(bakdir,backups[i]).delete();
										break;
								}
							}
							// Hands the files chosen in the details dialog over for restore by
							// setting choice to 0; if none were chosen, choice stays 3 and nothing
							// is preloaded.
							if(chosen.size()>0){
								// Forces choice to 0 so the check below hands the files chosen in the
								// details dialog to preloadfiles. If none were chosen, choice stays 3
								// and nothing is preloaded.
								choice=0;
								restore=new String[chosen.size()];
								chosen.copyInto(restore);
							}
						}
				}
				if(choice==0){
					preloadfiles=restore;
				}
			}
		}
	}
	catch(SecurityException se){

	}

    // Extract file to load from arguments
    if(args.length==1) {
      // Only a single argument naming an existing file is used; it is stored as an absolute path,
      // which the revert check in run() later requires.
      if((new File(args[0])).exists()) {
        loadfile=(new File(args[0])).getAbsolutePath();
      }
    }
    // Start loadthread
    if(loadfile!=null||preloadfiles!=null) {
      // Loading runs on its own thread while the splash is still up.
      thread=new Thread(this);
      thread.start();
    }
    // Most work is now done; wait to show main screen
    if(System.currentTimeMillis()<(t+5000)) {
      // 5.00 seconds must be spent looking at splash screen
      try {
        Thread.sleep((t+5000)-System.currentTimeMillis());
      }
      catch (InterruptedException eui) {
      }
    }
    splash.setVisible(false);

      setVisible(true);
  }
  public void keyTyped(KeyEvent event) {
  }
  public void keyReleased(KeyEvent event) {
  }
  public void keyPressed(KeyEvent event) {
    // Key presses from every listened component go through the same handler.
    processKeyEvent(event);

  }

  /**
   * Space toggles between play and stop, and Delete or Backspace triggers "Delete events"; each is
   * dispatched as an ActionEvent on the matching menu item, so it reaches actionPerformed through
   * that item's listener. Other keys are ignored.
   */
  public void processKeyEvent(KeyEvent ke){
   if(ke.getKeyCode()==KeyEvent.VK_SPACE && ke.getID()==KeyEvent.KEY_PRESSED){
      	if(current_song!=null){
	  ActionEvent e;
	  // Space toggles between play and stop
	  if(current_song.getPlaying()){
	  	e=new ActionEvent(play_stop,ActionEvent.ACTION_PERFORMED,play_stop.getActionCommand());

	  }else{
	  	e=new ActionEvent(play_play,ActionEvent.ACTION_PERFORMED,play_play.getActionCommand());
	  }
      	  ((MenuItem)e.getSource()).dispatchEvent(e);
      	 return;
	}
    }else if((ke.getKeyCode()==KeyEvent.VK_DELETE||ke.getKeyCode()==KeyEvent.VK_BACK_SPACE)&& ke.getID()==KeyEvent.KEY_PRESSED){
			ActionEvent e=new ActionEvent(edit_delete,ActionEvent.ACTION_PERFORMED,edit_delete.getActionCommand());
			edit_delete.dispatchEvent(e);
		}
  }
  /**
   * Branches on which menu item fired, compared by identity; toolbar buttons and key presses act
   * through the same items. Recent-file entries are handled in the final branch.
   */
  public void actionPerformed(ActionEvent event) {
    IMPSSong song;
    if(event.getSource() instanceof MenuItem) {
      MenuItem source=(MenuItem)event.getSource();
      if(source==file_new) {{
	song=null;
        try{
          // If the song cannot be created, nothing is added and no message is shown.
          song=new IMPSSong();
        } catch(EditorFileException e){
          return;
        }
        songs.addElement(song);
        window.add(new SongMenuItem(song));
        workarea.add(song,song.getUniqueName());
        changeFile(song);
        // Close becomes usable once a new song exists.
        file_close.setEnabled(true);
      }} else if(source==file_open) {
        FileDialog fd=new FileDialog(this,"Load song",FileDialog.LOAD);
          fd.addNotify();
        // Fills the dialog's file field with the song-file pattern.
        fd.setFile(FILEEXTENSION);
        if(Options.loadDirIs()!=null) {
          fd.setDirectory(Options.loadDirIs());
        }
        fd.show();
        // The directory is remembered whenever the dialog returns one, even without a file.
        if(fd.getDirectory()!=null) {
          Options.loadDirWas(fd.getDirectory());
        }
        if(fd.getFile()!=null&&fd.getDirectory()!=null) {
          loadfile=fd.getDirectory()+fd.getFile();
          // A load thread still running is stopped before a new one starts, because both read the
          // same loadfile field.
          if(thread != null) {
            thread.stop();
          }
          thread=new Thread(this);
          thread.start();
        }
      } else if(source==file_close) {
        if(current_song!=null)
        closeFile();
      } else if(source==file_save) {
        if(current_song!=null) {
        	// Save, Save as and Publish only show the notice held in demoString; nothing is
        	// written.
        	new ResponseDialog(demoString,resourcepath+File.separator+"demo.gif").show();
        	return;
        }
      } else if(source==file_saveas) {
        if(current_song==null) return;
        new ResponseDialog(demoString,resourcepath+File.separator+"demo.gif").show();
        return;
      } else if(source==file_publish) {
        if(current_song==null) return;
          new ResponseDialog(demoString,resourcepath+File.separator+"demo.gif").show();
          return;

      } else if(source==file_revert) {
        if(current_song==null) return;
        // Asks for confirmation only when that preference is on and the song is modified; button 1
        // is Cancel.
        if(Options.queryrevert&&current_song.getModified()){
	      Vector vec=new Vector(2);
	      vec.addElement("Revert");
	      vec.addElement("Cancel");
          ResponseDialog rd=new ResponseDialog("File is modified; are you sure you want to revert to the saved copy?",vec,1);
          rd.show();
          if(rd.getResult()==1) {
        		return;
          }
        }
        if(thread != null) {
          thread.stop();
        }
        thread=new Thread(this);
        // Set before start() so that run() sees it; run() takes the path from the current song.
        revertfile=true;
        thread.start();
      } else if(source==file_info) {
        if(current_song!=null) new SongInfo(this,current_song);
      }
      else if(source==file_options) {
        if(options==null){
          options=new Options(this);
        }
        options.show();
        // Set back to null once show() returns, so each Preferences click builds a new dialog.
        options=null;
        }
      else if(source==file_exit) {
        exit(0);
      } else if(source==edit_undo) {
        if(current_song!=null) {
          current_song.undo();
        }
      } else if(source==edit_redo) {
        if(current_song!=null) current_song.redo();
      } else if(source==edit_delete) {
          if(current_song==null) return;
          Vector selection=current_song.getSelection();
          if(selection==null||selection.size()==0) return;
  		  		// If the first selected item is a Track, the whole selection is handled as tracks.
  		  		// Each destroyed track is paired with a blank track added at getNumberOfTracks(),
  		  		// read while the edits are built and before ame.run(), so every CreateTrackEdit
  		  		// gets the same index.
  		  		if(selection.elementAt(0) instanceof Track){
  		    		// Deleted tracks are replaced by blank ones
  		    		AtomicMultiEdit ame = new AtomicMultiEdit(current_song);
  		    		for(int n=selection.size()-1;n>=0;n--){
  			  			ame.edits.addElement(new DestroyTrackEdit((Track) selection.elementAt(n)));
  			  			ame.edits.addElement(new CreateTrackEdit(new BlankTrack(getCurrentSong()),getCurrentSong().getNumberOfTracks()));
  		    		}
  		    		current_song.clearSelection();
  		    		ame.run();
  		    		return;
  		  		}
  		  // Removes each selected event except multi-events, grouping all the removals in one
  		  // AtomicMultiEdit; the selection is cleared before the edits run.
  		  AtomicMultiEdit ame = new AtomicMultiEdit(current_song);
  		  for(int i=0 ;i<selection.size(); i++){
	              IMPSEvent selected=(IMPSEvent)selection.elementAt(i);
  		    if(!(selected instanceof IMPSMultiEvent)){
			      ame.edits.addElement(new RemoveEdit(selected));
  		    }
 		}
		current_song.clearSelection();
		ame.run();
      } else if(source==edit_selectall) {
        if(current_song==null) return;
  	      current_song.selectAll();
      } else if(source==edit_selectnone) {
        if(current_song==null) return;
        current_song.clearSelection();
      } else if(source==play_freeze) {
        if(current_song!=null&&current_song.getPlaying())current_song.stopPlaying(false);
      } else if(source==play_stop) {
        if(current_song!=null)current_song.stopPlaying();
      } else if(source==play_start) {
        if(current_song!=null) current_song.scrollToStart();
      } else if(source==play_end) {
        if(current_song!=null) current_song.scrollToEnd();
      } else if(source==play_play) {
        // Play is ignored while already playing; the Play checkbox is pressed to match.
        if(current_song!=null&&!current_song.getPlaying()) {
          current_song.play();
          tb_play_play.setState(true);
        }
      } else if(source==play_from) {
        if(current_song==null) return;
        if(current_song.getPlaying()) return;
        Vector v=current_song.getSelection();
        if(v.size()>0){
	  // Start from the earliest selected event
	  int n=current_song.getNumberOfBeats();
	  for(int i=0;i<v.size();i++)
	    if((v.elementAt(i) instanceof IMPSEvent)&&(n>((IMPSEvent)v.elementAt(i)).getBeat())) n=((IMPSEvent)v.elementAt(i)).getBeat();
	  if(n<current_song.getNumberOfBeats()){
 	    current_song.play(n);
            tb_play_play.setState(true);
          }
	}else{
          tb_play_play.setState(true);
        }
      } else if(source==play_pause) {
        if(current_song!=null) {
          tb_play_pause.setState(true);
          current_song.pause();
        }
      } else if(source==play_rw) {
        // Rewind and fast forward act only while the song is playing.
        if(current_song==null)return;
        if(!current_song.getPlaying())return;
	current_song.rw();
      } else if(source==play_ff) {
        if(current_song==null)return;
        if(!current_song.getPlaying())return;
        current_song.ff();
      } else if(source==help_about) {
        splash.show();
      } else {
	// Finds the recent-file slot whose item fired and loads the path stored at the same index in
	// Options.file_prev; empty slots are null and never match.
	for(int n=0;n<Options.MAXoldfiles;n++) {
	  if(source==file_prev[n]) {
            loadfile=Options.file_prev[n];
  	    if(thread != null) {
    	      thread.stop();
            }
            thread=new Thread(this);
   	    thread.start();
	  }
	}
      }
    }
  }
  public void mousePressed(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
  }
  public void mouseEntered(MouseEvent e) {
  }
  public void mouseExited(MouseEvent e) {
  }
  public void mouseClicked(MouseEvent e) {
    if(e.getSource() instanceof ToolbarCheckbox) {
      ToolbarCheckbox source=(ToolbarCheckbox)e.getSource();
      if(source==tb_play_test) {
        // A right click on the modem toggle hides any bubble help and opens the ModemSpeed dialog.
        if(Editor.MouseButtons(e.getModifiers())==Editor.MBUTTON_RIGHT) {
          BubbleHelpObject.hidehelp();
	      new ModemSpeed(editor);
        }
      }
    }
  }
  /**
   * Passes the call on to every open song.
   */
  public static void updateBigHelp() {
    for(int n=0;n<songs.size();n++) {
      ((IMPSSong)songs.elementAt(n)).updateBigHelp();
    }
  }
  /**
   * Removes everything from index 12 up to, but not including, the last item, Exit, always at
   * index 12 because each removal shifts the rest up. With 3 recent files there are 17 items, so 4
   * removals (3 entries and a separator) leave the fixed items plus Exit. Current entries are then
   * inserted from index 12, followed by a separator if there are any.
   */
  public static void updatePrevFiles() {
    int numEntries=Editor.file.getItemCount();
    for(int n=PREVFILES_OFFSET;n<numEntries-1;n++) {
      Editor.file.remove(PREVFILES_OFFSET);
    }
    int numPrevFiles=0;
    file_prev=new MenuItem[Options.MAXoldfiles];
    for(int n=0;n<Options.MAXoldfiles;n++) {
      if(Options.file_prev[n]!=null) {
        Editor.file.insert(file_prev[n]=new MenuItem(Options.file_prev[n]),PREVFILES_OFFSET+numPrevFiles);
        file_prev[n].addActionListener(editor);
        numPrevFiles++;
      }
    }
    if(numPrevFiles>0) {
      Editor.file.insertSeparator(PREVFILES_OFFSET+numPrevFiles);
    }
  }
  /**
   * With null, shows the Empty card and resets title and status bar. Otherwise stops the old song
   * playing, moves the Window-menu tick to the new song and shows its card; doLayout lays the work
   * area out again after the switch.
   */
  public void changeFile(IMPSSong s) {
    if(s==null) {
      tb_play_stop.setState(true);
      current_song=null;
      infobar.setProgress(0.0);
      infobar.setStatus(InfoBar.STATUS_WAITING);
      ((CardLayout)(workarea.getLayout())).show(workarea,"Empty");
      workarea.doLayout();
      setTitle();
      return;
    }
    if(current_song!=null) {
      current_song.stopPlaying();
      current_song.getSongMenuItem().setState(false);
    }
    current_song=s;
    current_song.getSongMenuItem().setState(true);
    ((CardLayout)workarea.getLayout()).show(workarea,s.getUniqueName());
    workarea.doLayout();
    setTitle();
    infobar.setStatus(InfoBar.STATUS_EDITING);
    infobar.setProgress(0.0);
  }
  public void setTitle() {
    // Keeps whichever title order was last used for the minimised state.
    setTitle(minimised);
  }
  /**
   * For a modified song whose file leaf is "tune.hyp", a normal window shows "program - tune.hyp
   * *" and a minimised one "tune.hyp * - program", where program is the value of the program
   * field.
   */
  public void setTitle(boolean minimised) {
    this.minimised=minimised;
  	if(current_song==null) {
      super.setTitle(program);
      return;
    }
    if(minimised) {
      // Put the file's name on top of the editor's name
      if(current_song.getModified()) {
        super.setTitle(current_song.getFileLeaf()+" *"+" - "+program);
      } else {
        super.setTitle(current_song.getFileLeaf()+" - "+program);
      }
    } else {
      // Put editor's name on top of the file's name
      if(current_song.getModified()) {
        super.setTitle(program+" - "+current_song.getFileLeaf()+" *");
      } else {
        super.setTitle(program+" - "+current_song.getFileLeaf());
      }
    }
  }

  /**
   * Also used by run() to drop an open copy of a file before loading it again.
   */
  public void discardFile(IMPSSong song) {
    // The current song goes through the full close path without a save prompt. Other songs are
    // removed from the Window menu, the song list and the work area, and cleaned up.
    if(current_song==song) {
      closeFile(false);
    } else {
      window.remove(song.getSongMenuItem());
      songs.removeElement(song);
      workarea.remove(song);
      song.cleanup();
    }
  }
  public boolean closeFile() {
    return closeFile(true);
  }

  /**
   * current_song must not be null, as it is used at once. A modified song with askToSave only
   * raises a notice and cannot be cancelled, so this always returns true. The index is taken
   * before removal: closing index 2 of 4 shows index 1, and closing index 0 shows the song that
   * moves into index 0.
   */
  public boolean closeFile(boolean askToSave) {
    if(current_song.getModified()&&askToSave) {
        new ResponseDialog("File has been modified, but saving functions have been disabled in the demonstration version of Hyperceive.\n"+
                           "Purchase your copy of Hyperceive from www.vendor.example",
                           resourcepath+File.separator+"demo.gif").show();
    }
    int n=songs.indexOf(current_song);
    current_song.stopPlaying();
    songs.removeElement(current_song);
    window.remove(current_song.getSongMenuItem());
    workarea.remove(current_song);
    current_song.cleanup();
    // Switch to the song before the closed one, if any
    if(n>0) n--;
    if(songs.size()>0) {
      changeFile((IMPSSong)songs.elementAt(n));
    } else {
      changeFile(null);
    }
    return true;
  }

  public static IMPSSong getCurrentSong() {
  		return current_song;
  }

  /**
   * Closing the window always exits with status 0; minimising and restoring swap the order of
   * names in the title.
   */
  public void processWindowEvent(WindowEvent e) {
    if(e.getID()==WindowEvent.WINDOW_CLOSING) {
      // Exit status 0
      exit(0);
    }
    if(e.getID()==WindowEvent.WINDOW_ICONIFIED) {
      setTitle(true);
    }
    if(e.getID()==WindowEvent.WINDOW_DEICONIFIED) {
      setTitle(false);
    }
  }
  public Dimension getPreferredSize() {
    // pack() sizes the frame from this, giving a 640x480 window.
    return new Dimension(640,480);
  }
    public Dimension getMinimumSize() {
        return new Dimension(400,300);
    }

  public void exit(int n) {
    exit(n,null);
    
  }
  /**
   * Shows a notice, then saves options so recent files and directories are kept; a save failure is
   * reported and the program still exits.
   */
  public void exit(int n,String s) {
                new ResponseDialog(
          "Purchase your copy of Hyperceive from www.vendor.example",
          resourcepath+File.separator+"demo.gif").show();
 	  try {
            Options.save();
	  }
	  catch(IOException ioe)
	  {
    	        new ResponseDialog("A problem occurred whilst saving the Hyperceive.ini file: "+ioe.getMessage()).show();
	  }
	  System.exit(n);
  }

  /**
   * Looks only at the button 2 and button 3 bits. Exactly one of them picks middle or right, so
   * BUTTON3_MASK with Shift gives right, while both or neither give left.
   */
  public static int MouseButtons(int modifiers) {
    final int mask = MouseEvent.BUTTON2_MASK|
                     MouseEvent.BUTTON3_MASK;
    if((modifiers&mask)==MouseEvent.BUTTON3_MASK) return MBUTTON_RIGHT;
    if((modifiers&mask)==MouseEvent.BUTTON2_MASK) return MBUTTON_MIDDLE;
    return MBUTTON_LEFT;
  }
  /**
   * With fudgepopups set, an Alt-held release is the trigger. Otherwise only a release counts:
   * either the platform's own trigger or a right-button release, so platforms that signal the
   * trigger on press still open popups on release.
   */
  public static boolean isPopupTrigger(java.awt.event.MouseEvent e)
  {
  	if(Options.fudgepopups) {
	    if(e.getID()==MouseEvent.MOUSE_RELEASED&&e.isAltDown()) return true;
    } else {
	    // Where the platform gives the trigger to the press (X11), the right button's release
	    // stands for it.
	    if((e.isPopupTrigger()||MouseButtons(e.getModifiers())==MBUTTON_RIGHT)&&e.getID()==MouseEvent.MOUSE_RELEASED) return true;
	  }
	return false;
  }

}
