/*
 * Drives the main window's report, measure and chart menus end to end on a three-agent chain
 * network, finding each dialog by its title and pressing its buttons by their text. Class setup
 * points user.home at a fresh temp folder, writes a custom report file there, starts the
 * application and adds the network to the dataset model, and the tests then share that one window
 * and controller. Report runs are checked through the error dialog, whose log must say that
 * nothing was computed. Measure modes are checked through the set of selected measure ids.
 */
package edu.cmu.casos.ora.gui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.gui.controls.DirectoryBrowser;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.charts.model.OraBestFitLineDataset;
import edu.cmu.casos.ora.gui.charts.model.OraXYDataset;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.view.OraChartWindow;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.controller.OraMain;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.measuremanager.MeasureManagerDialog;
import edu.cmu.casos.ora.gui.reports.panels.CustomReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerScriptWriter;
import edu.cmu.casos.ora.gui.reports.selectionwizard.ReportSelectionLastPageManager;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The report and measure jobs of the main window's menu, run on a meta-network made here: the
 * Generate Reports dialog and the Report Selection Wizard run a report through the native engine
 * (a stand-in that computes nothing, so the program shows its report error with the engine's
 * log), and the Measures Manager and the fast/no-slow menu modes choose among the measures of
 * ora_xml_measures.xml; the Charts tool shows that no measures were computed.
 */
public class ReportsMenuTest {

	/**
	 * Found among the visible frames once OraMain has started. The tests share it, together with
	 * its controller.
	 */
	private static OraFrame frame;
	private static OraController controller;

	@BeforeClass
	public static void open() throws Exception {
		// user.home is redirected before the application starts, so its preference files and the
		// custom reports file below live in an empty temp folder.
		File home = Files.createTempDirectory("ora-home").toFile();
		System.setProperty("user.home", home.toString());
		// a custom report as the preferences' custom report panel saves it
		Files.write(new File(home, ".OraCustomReports").toPath(), ("<reports><report id=\"custom\" name=\"Central Agents\">"
				+ "<description>Who is central</description><measures><measure id=\"totalDegreeCentrality\"/></measures>"
				+ "</report></reports>").getBytes("UTF-8"));
		// Starts the application through its normal entry point. The main window is not returned,
		// so it is looked up among all frames below.
		OraMain.main(new String[] { "NoFiles" });
		// If more than one visible OraFrame exists, the last one in the list is kept. The assert
		// below catches the case where none is visible.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof OraFrame && f.isVisible()) {
				frame = (OraFrame) f;
			}
		}
		assertNotNull("main window open", frame);
		controller = frame.getController();

		// The smallest chain: three agents with links from a to b and from b to c, each weighted
		// 1.
		MetaMatrix mm = new MetaMatrix("net");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		for (String id : new String[] { "a", "b", "c" }) {
			agents.getOrCreateNode(id);
		}
		Graph g = mm.createGraph("agent x agent", agents, agents);
		g.createEdge("a", "b", 1f);
		g.createEdge("b", "c", 1f);
		// Added on the event thread, like every other change the tests make to Swing state.
		Gui.edt(() -> controller.getDatasetModel().add(mm));
	}

	@AfterClass
	public static void close() throws Exception {
		Gui.disposeAll();
	}

	@Test
	public void generateReportsAndSelectionWizardRunAReport() throws Exception {
		// Output folder for the report. It is typed into the directory browser's text field on the
		// dialog's last page.
		File out = Files.createTempDirectory("reports").toFile();
		// invokeLater returns at once, so the test thread stays free to find and drive the dialog
		// even if the menu handler blocks while showing it.
		SwingUtilities.invokeLater(controller::generateReportsMenu);
		// The title carries the name of the custom report written in open, so finding this dialog
		// also shows that the file in the temp home was read.
		JDialog dialog = dialog("Generate Reports - Central Agents");
		click(dialog, "Next >");
		// Finding the CustomReportPanel proves that the first Next reached that page. The second
		// Next then leads to the output page.
		Gui.find(dialog, CustomReportPanel.class);
		click(dialog, "Next >");
		DirectoryBrowser directory = Gui.find(dialog, DirectoryBrowser.class);
		JTextField directoryField = Gui.find(directory, JTextField.class);
		Gui.edt(() -> directoryField.setText(out.getPath()));
		// Finish starts the run. The report's error dialog must be dismissed before the Generate
		// Reports dialog is expected to go away.
		click(dialog, "Finish");
		assertNothingComputed();
		Gui.gone(dialog);

		SwingUtilities.invokeLater(controller::reportSelectionWizardMenu);
		JDialog wizard = dialog("Report Selection Wizard");
		// The wizard picks the network by its name, then the tasks-and-events choice. Its last
		// page must be an OtherPage, and Finish must end in the same error dialog as above.
		click(wizard, "net");
		click(wizard, "Next >");
		click(wizard, "What (tasks, events...)");
		click(wizard, "Next >");
		Gui.find(wizard, ReportSelectionLastPageManager.OtherPage.class);
		click(wizard, "Finish");
		assertNothingComputed();
		Gui.gone(wizard);
	}

	@Test
	public void measuresManagerAndMeasureModes() throws Exception {
		SwingUtilities.invokeLater(controller::measuresManagerMenu);
		MeasureManagerDialog dialog = Gui.find(null, MeasureManagerDialog.class);
		// Starts with 4 of 4 measures selected and visible. Select/Clear All takes the count to 0,
		// and OK commits the empty selection to the controller's model.
		label(dialog, "4 / 4 Selected, 4 / 4 Visible");
		click(dialog, "Select/Clear All");
		label(dialog, "0 / 4 Selected, 4 / 4 Visible");
		click(dialog, "OK");
		Gui.gone(dialog);
		assertTrue(controller.getMeasureManagerModel().getSelectedMeasureIds().isEmpty());

		// The fast-only menu toggles. The first call leaves only the two fast measures and sets
		// the preference. The second call gives 4 again, not the empty selection made in the
		// manager.
		Gui.edt(controller::measuresOnlyFastMenu);
		assertEquals(new HashSet<String>(Arrays.asList("totalDegreeCentrality", "density")), selected());
		assertEquals(Boolean.TRUE, controller.getPreferenceValue(OraPreference.MEASURES_ONLY_FAST));
		Gui.edt(controller::measuresOnlyFastMenu);
		assertEquals(4, selected().size());

		// No-slow gives the same two measures here and sets its own preference.
		Gui.edt(controller::measuresNoSlowMenu);
		assertEquals(new HashSet<String>(Arrays.asList("totalDegreeCentrality", "density")), selected());
		assertEquals(Boolean.TRUE, controller.getPreferenceValue(OraPreference.MEASURES_NO_SLOW));
	}

	@Test
	public void chartsShowWhatWasComputed() throws Exception {
		SwingUtilities.invokeLater(controller::chartsMenu);
		OraChartWindow window = Gui.find(null, OraChartWindow.class);
		// Compute runs with the default parameters. The message box that follows is answered with
		// OK and its text is compared.
		click(dialog("Computation Parameters"), "Compute");
		assertEquals("No measures were computed.", Gui.answer(JOptionPane.OK_OPTION));
		Gui.gone(window);
	}

	/** The best-fit line of a measure with no node values has no slope, and draws nothing. */
	@Test
	public void bestFitLineOfAMeasureWithoutValues() throws Exception {
		SwingUtilities.invokeLater(controller::chartsMenu);
		OraChartWindow window = Gui.find(null, OraChartWindow.class);
		// Cancel skips computing. The window is needed only to build the dataset below.
		click(dialog("Computation Parameters"), "Cancel");
		// A node class with no node ids or titles, and a value matrix with no rows: the measure
		// has no values at all.
		Measures.ComputeMeasuresResult.NodeClass noNodes = new Measures.ComputeMeasuresResult.NodeClass("agent", "Agent", new String[0], new String[0]);
		Measures.ComputeMeasuresResult.MeasureKey key = new Measures.ComputeMeasuresResult.MeasureKey("totalDegreeCentrality", null, null, null, null);
		MeasureItem degree = new MeasureItem(controller.getOraMeasuresModel(),
				new Measures.ComputeMeasuresResult.NodeMeasureValue(key, noNodes, new float[0][], new float[0]));
		// The same measure on both axes, so x and y come from the same empty series.
		OraBestFitLineDataset line = new OraBestFitLineDataset(new OraXYDataset(degree, degree, window));
		// With no points the slope is NaN, and so is the y the line gives for item 1 of series 0.
		assertTrue(Double.isNaN(line.getM()));
		assertTrue(Double.isNaN(line.getYValue(0, 1)));
		Gui.edt(window::dispose);
	}

	/** A simulated annealing script carries the user's initial temperature and temperature coefficient. */
	@Test
	public void optimizerScriptKeepsTheTemperatureCoefficient() {
		OptimizerModel model = new OptimizerModel();
		model.setOptimizationMethod(OptimizerModel.OptimizationMethod.SimulatedAnnealing);
		// 120 is passed as an int but must appear as 120.0, so the writer carries the temperature
		// as a floating-point value. 0.9f prints as 0.9.
		model.setSimulatedAnnealingInitialTemperature(120);
		model.setSimulatedAnnealingTemperatureCoefficient(0.9f);
		model.setVariables(new ArrayList<OptimizerModel.Variable>());
		model.setObjectiveMeasures(new ArrayList<OptimizerModel.ObjectiveMeasure>());
		Element script = new Element("optimizer");
		new OptimizerScriptWriter(model).createScript(script);
		assertEquals("120.0", script.getChild("method").getChildText("initialTemperature"));
		assertEquals("0.9", script.getChild("method").getChildText("temperatureCoefficient"));

		// The model and writer under edu.cmu.casos.OraUI offer the same API and must write the
		// same two values.
		edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel older =
				new edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel();
		older.setOptimizationMethod(edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.OptimizationMethod.SimulatedAnnealing);
		older.setSimulatedAnnealingInitialTemperature(120);
		older.setSimulatedAnnealingTemperatureCoefficient(0.9f);
		older.setVariables(new ArrayList<edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.Variable>());
		older.setObjectiveMeasures(new ArrayList<edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerModel.ObjectiveMeasure>());
		script = new Element("optimizer");
		new edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer.OptimizerScriptWriter(older).createScript(script);
		assertEquals("120.0", script.getChild("method").getChildText("initialTemperature"));
		assertEquals("0.9", script.getChild("method").getChildText("temperatureCoefficient"));
	}

	/**
	 * Copied into a HashSet so that the comparisons ignore order and are not affected by later
	 * changes to the model's list.
	 */
	private static HashSet<String> selected() {
		return new HashSet<String>(controller.getMeasureManagerModel().getSelectedMeasureIds());
	}

	/** The report's error box shows the native engine's log; closing it ends the run. */
	private static void assertNothingComputed() throws Exception {
		JDialog error = dialog("Error Generating Report");
		JTextArea log = Gui.find(error, JTextArea.class);
		// The log text is the assertion message, so a failure shows what the engine wrote.
		assertTrue(log.getText(), log.getText().contains("nothing was computed"));
		click(error, "OK");
		Gui.gone(error);
	}

	private static JDialog dialog(String title) throws Exception {
		// Matches only when the title is exactly equal.
		return Gui.find(null, JDialog.class, d -> title.equals(d.getTitle()));
	}

	private static void label(Container root, String text) throws Exception {
		// Used purely as an existence check; the found label is not used.
		Gui.find(root, JLabel.class, l -> text.equals(l.getText()));
	}

	/** Presses the enabled button later on the event thread, as it may open a modal dialog. */
	private static void click(Container root, String text) throws Exception {
		// Only an enabled button with exactly this text is pressed, so a button that is disabled,
		// or not yet enabled, is never clicked.
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		SwingUtilities.invokeLater(button::doClick);
	}
}
