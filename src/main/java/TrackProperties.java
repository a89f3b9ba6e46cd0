import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

/**
 * Modal dialog for editing a track's clip name and clip file, where a missing clip can be
 * located, and its preload flag. Name and file changes run as one undoable edit; preload is set
 * directly, as "Set loaded" is.
 */
public class TrackProperties extends CentreDialog implements ActionListener,ItemListener {

	private TabbedContainer trackTab;
	private Track track;
	private ActiveTextField clipname,clipfile;
	private Checkbox preload;
	private Button apply;
	
	public TrackProperties(Frame owner,Track track) {
		super(owner,"Track Properties",true);
		this.track = track;
		
		setResizable(false);
		setBackground(Color.lightGray);
		setLayout(new BorderLayout());
		trackTab = new TabbedContainer(460,100);
		add("Center",trackTab);
		
		Panel p1 = new Panel();
		p1.setLayout(new GridLayout(3,1));
		
		Panel p2 = new Panel();
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
		p2.add(new Label("Clip name:"));
		p2.add(clipname = new ActiveTextField(track.getName(),30));
		clipname.addActionListener(this);
		
		Panel p3 = new Panel();
		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3.add(new Label("Clip file:"));
		p3.add(clipfile = new ActiveTextField(track.getFileName(),30));
		clipfile.addActionListener(this);
		Button browse;
		p3.add(browse = new Button("Browse ..."));
		browse.addActionListener(this);
		
		Panel p4 = new Panel();
		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
		p4.add(preload = new Checkbox("Preload",track.getPreload()));
		preload.addItemListener(this);
		
		p1.add(p2);
		p1.add(p3);
		p1.add(p4);
		trackTab.add(p1,"Properties");
		Panel p5 = new Panel();
		p5.setLayout(new FlowLayout(FlowLayout.RIGHT,8,8));
		Button ok,cancel;
		p5.add(ok = new Button("OK"));
		ok.addActionListener(this);
		p5.add(cancel = new Button("Cancel"));
		cancel.addActionListener(this);
		p5.add(apply = new Button("Apply"));
		apply.addActionListener(this);
		apply.setEnabled(false);
		enableEvents(AWTEvent.FOCUS_EVENT_MASK|AWTEvent.WINDOW_EVENT_MASK);
		add("South",p5);
		show();
	}
	
	public Insets getInsets() {
		return new Insets(30,8,0,8);
	}
		
	public void itemStateChanged(ItemEvent e) {
		apply.setEnabled(true);
	}
	
	public void actionPerformed(ActionEvent e) {
		// A text field's action carries its text as the command, so a name such as "OK" must not
		// be read as a button: only buttons are dispatched by their label.
		if (!(e.getSource() instanceof Button)) {
			apply.setEnabled(true);
		} else if (e.getActionCommand().equals("Browse ...")) {
			FileDialog f = new FileDialog(Editor.editor,"Locate clip",FileDialog.LOAD);
			f.setDirectory(Options.audioDirIs());
			f.show();
			// A cancelled file dialog leaves the field and Apply as they were.
			if (f.getFile() == null || f.getDirectory() == null) return;
			Options.audioDirWas(f.getDirectory());
			clipfile.setText(f.getDirectory()+f.getFile());
			apply.setEnabled(true);
		} else if (e.getActionCommand().equals("Cancel")) {
			dispose();
		} else if (e.getActionCommand().equals("OK")) {
			update(); dispose();
		} else if (e.getActionCommand().equals("Apply")) {
			update(); apply.setEnabled(false);
		}
	}
	
	public void update() {
		// Name and file changes are grouped into one atomic edit, so a single undo reverts both.
		AtomicMultiEdit edit = new AtomicMultiEdit(track.getSong());
		if (!clipname.getText().equals(track.getName())) {
			ModifyEdit name_edit = new ModifyEdit(track.getSong(),track,ModifyEdit.TRACKClipName,clipname.getText(),track.getName());
			edit.edits.addElement(name_edit);
		}
		if (!clipfile.getText().equals(track.getFileName())) {
			ModifyEdit file_edit = new ModifyEdit(track.getSong(),track,ModifyEdit.TRACKFileName,clipfile.getText(),track.getFileName());
			edit.edits.addElement(file_edit);
		}
		if (edit.edits.size()>0) edit.run();
		if (preload.getState() != track.getPreload()) track.setPreload(preload.getState());
	}
	
	public void processFocusEvent(FocusEvent e) {
		if (e.getID()==FocusEvent.FOCUS_GAINED) clipname.requestFocus();
	}
	
	public void processWindowEvent(WindowEvent e) {
		if (e.getID()==WindowEvent.WINDOW_CLOSING) dispose();
	}

}
