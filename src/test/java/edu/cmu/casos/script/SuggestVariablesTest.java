/*
 * Opens Script Runner on a one-step script through ScriptRunnerTest's helpers, builds a Suggest
 * Variables dialog over the panels of its tabs, and presses the dialog's Replace Names button.
 * Reading the tag blocks' text fields afterwards shows the text directory turned into ${textIn}
 * and a var block holding the old path. A second press must add no further var blocks. All Swing
 * work runs inside one invokeAndWait, and the @After method closes the window and stops the dialog
 * closer.
 */
package edu.cmu.casos.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Suggest Variables turns the paths of the script open in Script Runner into ${variables} with var blocks (run under Xvfb). */
public class SuggestVariablesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Records whether the temp folder existed before the test, so the shared close deletes it only
	 * when this run created it.
	 */
	private final boolean hadNetTemp = new File(GlobalEventManager.TEMP_DIRECTORY).exists();
	private Thread closer;

	@After
	public void close() throws Exception {
		ScriptRunnerTest.close(closer, hadNetTemp);
	}

	@Test
	public void replacesPathsWithVariables() throws Exception {
		File texts = folder.newFolder("texts");
		closer = ScriptRunnerTest.open(ScriptRunnerTest.script(folder, texts), folder.getRoot());

		List<String> fields = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			ArrayList<JPanel> panels = tabPanels();
			SuggestVariables dialog = new SuggestVariables(GlobalEventManager.scriptRunner, "Suggest Variables", false,
					GlobalEventManager.myConfigLoader.getTabList(), panels);
			replaceNames(dialog.getContentPane()); // all rows start selected
			dialog.dispose();
			// Each component of a tab panel is taken as a TagBlock container; each text field is
			// recorded as block name, a colon and its text, e.g. AutoMap:${textIn}.
			for (JPanel panel : panels)
				for (Component block : panel.getComponents())
					for (Component c : ((Container) block).getComponents())
						if (c instanceof CustomJTextField)
							fields.add(((TagBlock) block).getName() + ":" + ((CustomJTextField) c).getText());
		});
		// The text directory now reads ${textIn}, and a var block gives textIn its old value.
		assertTrue(fields.toString(), fields.contains("AutoMap:${textIn}"));
		// The var block is expected to carry both the name textIn and the original texts path as
		// field values.
		assertTrue(fields.toString(), fields.contains("var:textIn") && fields.contains("var:" + texts.getPath()));
	}

	@Test
	public void replacingTwiceAddsNoSecondVarBlocks() throws Exception {
		closer = ScriptRunnerTest.open(ScriptRunnerTest.script(folder, folder.newFolder("texts")), folder.getRoot());
		int[] vars = new int[2];
		EventQueue.invokeAndWait(() -> {
			ArrayList<JPanel> panels = tabPanels();
			SuggestVariables dialog = new SuggestVariables(GlobalEventManager.scriptRunner, "Suggest Variables", false,
					GlobalEventManager.myConfigLoader.getTabList(), panels);
			// Counts the var blocks in the first tab after each press; vars[0] must be positive
			// and vars[1] the same, e.g. 1 and 1.
			for (int press = 0; press < 2; press++) {
				replaceNames(dialog.getContentPane()); // the second press finds nothing left to replace
				for (Component block : panels.get(0).getComponents())
					if ("var".equals(((TagBlock) block).getName()))
						vars[press]++;
			}
			dialog.dispose();
		});
		assertTrue(vars[0] > 0);
		assertEquals(vars[0], vars[1]);
	}

	/** The panels of Script Runner's tabs, one a tab, as its Suggest Variables menu hands them on. */
	private static ArrayList<JPanel> tabPanels() {
		ArrayList<JPanel> panels = new ArrayList<JPanel>();
		// Each tab's component is a scroll pane whose viewport view is the JPanel of blocks; the
		// list keeps the tab order.
		for (int i = 0; i < GlobalEventManager.tabbedPane.getTabCount(); i++)
			panels.add((JPanel) ((JScrollPane) GlobalEventManager.tabbedPane.getComponentAt(i)).getViewport().getView());
		return panels;
	}

	/**
	 * Clicks every button labelled Replace Names under the container, searching depth-first; a
	 * matching button is not searched further. doClick runs synchronously here, so the panels are
	 * updated before the caller reads them.
	 */
	private static void replaceNames(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && "Replace Names".equals(((JButton) child).getText()))
				((JButton) child).doClick();
			else if (child instanceof Container)
				replaceNames((Container) child);
		}
	}
}
