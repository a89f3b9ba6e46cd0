/*
 * These tests check the editor's start: the menu bar's labels in order, Help as the help menu, the
 * "No song loaded" status and a disabled Edit menu. They also check that options saved to the ini
 * file come back when it is loaded. That test keeps any .ini files already in the working
 * directory and restores them, together with the option values, afterwards.
 */
import static org.junit.Assert.*;

import java.awt.MenuBar;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The editor's start: its menus and status, and its ini file written at exit and read at start. */
public class StartTest {

	@Test
	public void startReachesNoSongLoadedWithItsMenus() {
		Editor e = TestUtil.editor();
		TestUtil.closeAll();
		MenuBar mb = e.getMenuBar();
		String labels = "";
		for (int i = 0; i < mb.getMenuCount(); i++) labels += mb.getMenu(i).getLabel() + " ";
		assertEquals("File Edit Play Window Help ", labels);
		assertEquals("Help", mb.getHelpMenu().getLabel());
		assertEquals("No song loaded", InfoBar.status[Editor.infobar.currentstatus]);
		assertFalse(Editor.edit.isEnabled());
		assertTrue(e.isShowing());
	}

	@Test
	public void iniFileWrittenAtExitIsReadAtTheNextStart() throws Exception {
		TestUtil.editor();
		// Options.save writes its ini file in the working directory: keep what is there
		File[] before = new File(".").listFiles();
		java.util.Map kept = new java.util.HashMap();
		for (File f : before) if (f.getName().endsWith(".ini")) kept.put(f, Files.readAllBytes(f.toPath()));
		try {
			Options.modemspeed = 33.6;
			Options.autoscroll = false;
			Options.file_prev[0] = "/songs/one.hyp";
			Options.save();
			// The fields are changed between save and load, so the assertions can only pass if
			// load reads the values back from the file.
			Options.modemspeed = 28.8;
			Options.autoscroll = true;
			Options.file_prev = new String[Options.MAXoldfiles];
			Options.load();
			assertEquals(33.6, Options.modemspeed, 0);
			assertFalse(Options.autoscroll);
			assertEquals("/songs/one.hyp", Options.file_prev[0]);
		} finally {
			// Only .ini files created during the test are deleted; files that were there before
			// get their saved bytes back.
			for (File f : new File(".").listFiles())
				if (f.getName().endsWith(".ini") && !kept.containsKey(f)) f.delete();
			for (Object f : kept.keySet()) Files.write(((File) f).toPath(), (byte[]) kept.get(f));
			Options.modemspeed = 28.8;
			Options.autoscroll = true;
			Options.file_prev = new String[Options.MAXoldfiles];
			Editor.updatePrevFiles();
		}
	}
}
