/*
 * Drives the OrgAhead and DYNADS dialogs from a main window built directly on the event thread,
 * checking what they write into a temp home folder and what their labels and tables show. Setup
 * skips the class on a headless display, and it points user.home and both OrgAhead folder
 * preferences at that folder. After each test, every window except the main frame is disposed.
 * unit builds the small hierarchy that OrgAhead analyses. The DYNADS tests type parameters into
 * fields found by their tooltips and follow the wizard through its Next steps.
 */
package edu.cmu.casos.orgahead.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.orgahead.controller.OrgAheadController;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The OrgAhead and DYNADS simulation jobs from the main window's handlers: what the dialogs compute
 * in Java (the organisation's hierarchy, the simulator's argument and parameter files) and what they
 * show of the runs of the external simulators, whose stand-ins compute nothing.
 */
public class OrgAheadAndDynadsTest {
	/**
	 * Serves as user.home and as OrgAhead's output and experiments folder. The tests read args0,
	 * tmpOutput.txt and the DYNADS parameter files from it.
	 */
	static File home;
	static OraController ora;
	static OraFrame frame;

	@BeforeClass
	public static void openMainWindow() throws Exception {
		// On a headless machine every test in the class is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		home = Files.createTempDirectory("orgahead-home").toFile();
		System.setProperty("user.home", home.getPath());
		Gui.edt(() -> {
			ora = new OraController(".OraPreferences");
			frame = new OraFrame(ora, true);
			// Both folder preferences are set before any dialog opens, so the simulators' files
			// land in home.
			ora.setPreferenceValue(OrgAheadController.Preference.OUTPUT_DIRECTORY_PREFERENCE_KEY, home.getPath());
			ora.setPreferenceValue(OrgAheadController.Preference.EXPERIMENTS_DIRECTORY_PREFERENCE_KEY, home.getPath());
		});
	}

	@After
	public void closeDialogs() throws Exception {
		Gui.edt(() -> {
			for (Window w : Window.getWindows()) {
				// The main frame is kept across tests. All other windows are closed so that
				// lookups in the next test cannot hit a leftover dialog.
				if (w != frame) {
					w.dispose();
				}
			}
		});
	}

	@AfterClass
	public static void closeMainWindow() throws Exception {
		Gui.disposeAll();
	}

	/** A boss over two managers, each over one worker; the workers hold the resources. */
	static MetaMatrix unit() {
		MetaMatrix mm = new MetaMatrix("unit");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		Nodeset resources = mm.getOrCreateNodeset("resource", "resource");
		Graph reports = mm.getOrCreateNetwork("agent x agent", agents, agents);
		// Links point from superior to subordinate: one root, two middle agents and two leaves.
		// Only the leaves get resources.
		String[][] links = {{"boss", "m1"}, {"boss", "m2"}, {"m1", "w1"}, {"m2", "w2"}};
		for (String[] link : links) {
			reports.createEdge(agents.getOrCreateNode(link[0]), agents.getOrCreateNode(link[1]), 1f);
		}
		Graph access = mm.getOrCreateNetwork("agent x resource", agents, resources);
		access.createEdge(agents.getNode("w1"), resources.getOrCreateNode("truck"), 1f);
		access.createEdge(agents.getNode("w2"), resources.getOrCreateNode("radio"), 1f);
		return mm;
	}

	static void click(java.awt.Container root, String text) throws Exception {
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		SwingUtilities.invokeLater(button::doClick);
	}

	@Test
	public void orgAheadFindsTheHierarchyAndWritesTheSimulatorsArguments() throws Exception {
		MetaMatrix mm = unit();
		// The network is added and selected in the same event-thread task, before the menu is
		// opened.
		Gui.edt(() -> {
			ora.getDatasetModel().add(mm);
			ora.getDatasetModel().setSelectionList(Arrays.<IDynamicMetaNetworkElement>asList(mm));
			ora.orgAheadMenu();
		});
		JDialog dialog = Gui.find(null, JDialog.class, d -> "OrgAhead Simulator".equals(d.getTitle()));
		// The status label is matched by its full text, prefix included.
		click(dialog, "Hierarchy");
		Gui.find(dialog, JLabel.class, l -> "Status: Graph is hierarchical.".equals(l.getText()));

		click(dialog, "Execute");
		// Execute writes args0 under home. The test waits for that file to appear, not for the
		// dialog.
		File args = new File(home, "args0");
		Gui.waitFor(args::exists);
		String text = new String(Files.readAllBytes(args.toPath()));
		// one level per rank: the boss, the managers under 1A, the workers under 2A and 2B with
		// resources 0A and 0B
		assertTrue(text, text.contains(" -tl 20000 ") && text.contains(" -a \"- \" -m \"1A 1A \" -c \"2A0A 2B0B \""));
		// the simulator's stand-in simulates nothing: the dialog says it is done and its log stays empty
		Gui.find(dialog, JLabel.class, l -> "Status: completed successfully".equals(l.getText()));
		// Only the output file's existence is checked.
		assertTrue(new File(home, "tmpOutput.txt").exists());
	}

	@Test
	public void dynadsLabelsTheHospitalAndUnitExperienceFieldsByWhatTheyHold() throws Exception {
		SwingUtilities.invokeLater(ora::dynadsMenu);
		JDialog dialog = Gui.find(null, JDialog.class, d -> "DYNADS".equals(d.getTitle()));
		String[][] labels = {{"All  Staff experience in hospital", "> 5 Yrs Hospital Exp."},
				{"All  Staff experience on Unit", "> 5 Yrs Unit Exp."}};
		for (String[] label : labels) {
			// Each label is matched by its tooltip, which holds the field's long name in bold, and
			// its visible text must be the short form. String.valueOf turns a missing tooltip into
			// the text null, so labels without a tooltip never match.
			JLabel shown = Gui.find(dialog, JLabel.class, l -> String.valueOf(l.getToolTipText()).contains("<b>" + label[0] + "</b>"));
			assertEquals(label[1], shown.getText());
		}
	}

	@Test
	public void dynadsRunsFromTheUnitsParametersToItsResultsTables() throws Exception {
		SwingUtilities.invokeLater(ora::dynadsMenu);
		JDialog dialog = Gui.find(null, JDialog.class, d -> "DYNADS".equals(d.getTitle()));
		// Found by its prompt text, so this lookup must come before anything changes the field.
		JTextField name = Gui.find(dialog, JTextField.class, f -> "<Enter unit name>".equals(f.getText()));
		Gui.edt(() -> name.setText("ward 7"));
		JTabbedPane groups = Gui.find(dialog, JTabbedPane.class, t -> t.indexOfTab("Complexity") >= 0);
		// The Complexity tab is selected first. Its fields are then found by their tooltips, in
		// the same way as the labels.
		Gui.edt(() -> groups.setSelectedIndex(groups.indexOfTab("Complexity")));
		String[][] values = {{"Distance Staff Need to Walk", "4"}, {"Perceived Environmental Uncertainty", "3"},
				{"Support Services Unresponsiveness", "1"}, {"Leave Unit to Complete Assignment", "2"}};
		for (String[] value : values) {
			JTextField field = Gui.find(dialog, JTextField.class, f -> String.valueOf(f.getToolTipText()).contains("<b>" + value[0] + "</b>"));
			Gui.edt(() -> field.setText(value[1]));
		}
		click(dialog, "Next");
		click(dialog, "Next");
		CasosFileChooserTextField folder = Gui.find(dialog, CasosFileChooserTextField.class);
		// The run writes into home, where the parameters file is then read.
		Gui.edt(() -> folder.setCurrentFile(home));
		// The button's text is padded with spaces and must match exactly.
		click(dialog, "  Run  ");
		assertEquals("OrgAhead successfully completed.", Gui.answer(JOptionPane.OK_OPTION));
		String parameters = new String(Files.readAllBytes(new File(home, "ward_7_dynads_parameters.txt").toPath()));
		// The space in ward 7 becomes an underscore both in the file name and in the unit's row.
		// The file starts with a header row beginning with Unit.
		assertTrue(parameters, parameters.startsWith("Unit,") && parameters.contains("\nward_7,"));
		click(dialog, "Next");
		// Four tabs with the third titled Table 2 single out the results pane among the dialog's
		// tabbed panes.
		JTabbedPane tabs = Gui.find(dialog, JTabbedPane.class, t -> t.getTabCount() == 4 && "Table 2".equals(t.getTitleAt(2)));
		Gui.edt(() -> tabs.setSelectedIndex(2));
		JTable table = Gui.find((java.awt.Container) tabs.getComponentAt(2), JTable.class);
		assertEquals(1, table.getRowCount());
		// the unit's row: the parameters as given, the turbulence worked out from them, the
		// simulated task complexity not computed
		List<Object> row = new ArrayList<>();
		// Columns 1 onward are read on the event thread, leaving out column 0.
		Gui.edt(() -> IntStream.range(1, table.getColumnCount()).forEach(c -> row.add(table.getValueAt(0, c))));
		assertEquals(Arrays.asList("4", "3", "1", "2", "N/A", "2.80", "N/A"), row);

		// another folder, chosen on the results step, with two units' parameters: the tables are read from it
		File other = Files.createTempDirectory("dynads-results").toFile();
		for (String unit : new String[] {"north", "south"}) {
			// Both files are copies of the ward 7 file, so the reloaded table has one row per
			// file, 2 in all.
			Files.write(new File(other, unit + "_dynads_parameters.txt").toPath(), parameters.getBytes("UTF-8"));
		}
		click(dialog, "Browse");
		// After choosing the folder, the wait ends when the pane again has four tabs and its first
		// tab selected.
		Gui.choose(other);
		Gui.waitFor(() -> tabs.getTabCount() == 4 && tabs.getSelectedIndex() == 0);
		Gui.edt(() -> tabs.setSelectedIndex(2));
		assertEquals(2, Gui.find((java.awt.Container) tabs.getComponentAt(2), JTable.class).getRowCount());
	}
}
