import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SongInfo extends CentreDialog implements ActionListener {

    TabbedContainer infoTab;
    IMPSSong song;
    ActiveTextField title;
    ActiveTextField author;
    ActiveTextField copyright;
    Button apply;

    public SongInfo(Frame parent, IMPSSong s) {
	// The last argument builds the dialog as modal, so the show call at the end blocks until OK or
	// Cancel disposes it.
	super(parent, "Song Info", true);
	song = s;
	setResizable(false);
	setBackground(Color.lightGray);
	setLayout(new BorderLayout());

	// Construct the tabbed panel for the song info
	infoTab = new TabbedContainer(240, 180);
	add("Center", infoTab);

	// Set the song properties
	Container c = new Panel();
	c.setLayout(new FlowLayout(FlowLayout.LEFT));
	c.add(new Label("Title:"));
	c.add(title = new ActiveTextField(s.getTitle(), 30));
	title.addActionListener(this);
	c.add(new Label("Author:"));
	c.add(author = new ActiveTextField(s.getAuthor(), 30));
	author.addActionListener(this);
	c.add(new Label("Copyright:"));
	c.add(copyright = new ActiveTextField(s.getCopyright(), 30));
	copyright.addActionListener(this);
	infoTab.add(c, "Properties");

	// Place the buttons in a panel
	c = new Panel();
	c.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));
	Button b;
	c.add(b = new Button("OK")); b.addActionListener(this);
	c.add(b = new Button("Cancel")); b.addActionListener(this);
	c.add(apply = new Button("Apply")); apply.addActionListener(this);
	// Apply starts disabled until a field reports an action.
	apply.setEnabled(false);
	add("South", c);
	show();
    }



    public Insets getInsets() {
	return new Insets(30, 8, 0, 8);
    }



    public void actionPerformed(ActionEvent e) {
	// Process the Cancel event
	if (e.getActionCommand().equals("Cancel")) {
	    setVisible(false);
	    dispose();
	}

	// OK event
	else if (e.getActionCommand().equals("OK")) {
	    update();
	    setVisible(false);
	    dispose();
	}

	// Apply event
	else if (e.getActionCommand().equals("Apply")) {
	    update();
	    // Once applied, Apply stays disabled until the next field action.
	    apply.setEnabled(false);
	}

	// User typed something
	else {
	    apply.setEnabled(true);
	}
    }





    /**
     * All three fields are copied, even if only one of them changed.
     */
    public void update() {

	// Set the song properties
	song.setTitle(title.getText());
	song.setAuthor(author.getText());
	song.setCopyright(copyright.getText());
    }
}
