package edu.cmu.casos.OraUI.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.casos.OraUI.Charts.model.OraBestFitLineDataset;
import edu.cmu.casos.OraUI.Charts.model.OraXYDataset;
import edu.cmu.casos.OraUI.Charts.view.OraChartWindow;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.GraphEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.ReportsManager.CustomReportsModel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.CustomReportPanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SavePanel;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.SpatialPatternsReportPanel;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetLoader;
import edu.cmu.casos.OraUI.mainview.datasets.view.DatasetTree;
import edu.cmu.casos.OraUI.mainview.datasets.view.MetaMatrixToolPanel;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.editors.ColorGUI;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.gis.AbstractGISFrame;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Measures;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The older main window's features, reached through the controller's menu
 * handlers on a meta-network made here. The native engine is a stand-in that computes nothing:
 * a report shows the program's report error with the engine's log, and the charts an empty
 * window; the video encoder is a stand-in that writes no movie.
 */
public class OraControllerFeaturesTest {

	private static File home;
	private static OraFrame frame;
	private static OraController controller;

	@BeforeClass
	public static void open() throws Exception {
		home = Files.createTempDirectory("ora-home").toFile();
		System.setProperty("user.home", home.toString());
		// a custom report as the custom report panel saves it
		Gui.write(home, ".OraCustomReports", "<reports><report id=\"custom\" name=\"Central Agents\">"
				+ "<description>Who is central</description><measures><measure id=\"totalDegreeCentrality\"/></measures>"
				+ "</report></reports>");
		OraMainLoadAndSelectedReports.main(new String[0]);
		Gui.waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof OraFrame && f.isVisible()) {
					frame = (OraFrame) f;
				}
			}
			return frame != null;
		});
		controller = frame.getController();
	}

	@AfterClass
	public static void close() throws Exception {
		Gui.disposeAll();
	}

	/** A meta-network of three agents in a line, added and selected in the main window. */
	private static MetaMatrix add(String id) throws Exception {
		MetaMatrix mm = new MetaMatrix(id);
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		for (String node : new String[] { "a", "b", "c" }) {
			agents.getOrCreateNode(node);
		}
		Graph g = mm.createGraph("agent x agent", agents, agents);
		g.createEdge("a", "b", 1f);
		g.createEdge("b", "c", 2f);
		Gui.edt(() -> {
			controller.getDatasetModel().add(mm);
			controller.getDatasetModel().setSelectionList(Arrays.<IDynamicMetaNetworkElement>asList(mm));
		});
		return mm;
	}

	@Test
	public void reportPanelsRunAReport() throws Exception {
		add("report");
		File out = new File(Files.createTempDirectory("reports").toFile(), "central");
		SwingUtilities.invokeLater(controller::generateReportsMenu);
		JDialog dialog = dialog("Generate Reports - Central Agents");
		click(dialog, "Next >");
		click(dialog, "Next >");
		Gui.find(dialog, CustomReportPanel.class);
		click(dialog, "Next >");
		SavePanel save = Gui.find(dialog, SavePanel.class);
		Gui.edt(() -> save.setPath(out.getPath()));
		click(dialog, "Finish");
		JDialog error = dialog("Error Generating Report");
		JTextArea log = Gui.find(error, JTextArea.class);
		assertTrue(log.getText(), log.getText().contains("nothing was computed"));
		click(error, "OK");
		Gui.gone(error);
		Gui.gone(dialog);
	}

	@Test
	public void chartsShowAnEmptyWindowWhenNothingIsComputed() throws Exception {
		add("chart");
		SwingUtilities.invokeLater(controller::chartsMenu);
		OraChartWindow window = Gui.find(null, OraChartWindow.class);
		JComboBox<?> nodesets = Gui.find(window, JComboBox.class);
		assertEquals(0, nodesets.getItemCount());
		Gui.edt(window::dispose);
	}

	/** The best-fit line of a measure with no node values has no slope, and draws nothing. */
	@Test
	public void bestFitLineOfAMeasureWithoutValues() throws Exception {
		add("fit");
		SwingUtilities.invokeLater(controller::chartsMenu);
		OraChartWindow window = Gui.find(null, OraChartWindow.class);
		Measures.ComputeMeasuresResult.NodeClass noNodes = new Measures.ComputeMeasuresResult.NodeClass("agent", "Agent", new String[0], new String[0]);
		Measures.ComputeMeasuresResult.MeasureKey key = new Measures.ComputeMeasuresResult.MeasureKey("totalDegreeCentrality", null, null, null, null);
		MeasureListModel.ListItem degree = new MeasureListModel(controller.getOraMeasuresModel())
				.new ListItem(new Measures.ComputeMeasuresResult.NodeMeasureValue(key, noNodes, new float[0][], new float[0]));
		OraBestFitLineDataset line = new OraBestFitLineDataset(new OraXYDataset(degree, degree, window));
		assertTrue(Double.isNaN(line.getM()));
		assertTrue(Double.isNaN(line.getYValue(0, 1)));
		Gui.edt(window::dispose);
	}

	@Test
	public void gisShowsTheLocationsAndSaveAsWritesKml() throws Exception {
		MetaMatrix mm = add("places");
		Nodeset locations = mm.getOrCreateNodeset("location", "Location");
		place(locations, "pittsburgh", "40.44", "-79.99");
		place(locations, "boston", "42.36", "-71.06");
		Graph visits = mm.createGraph("agent x location", mm.getNodeset("agent"), locations);
		visits.createEdge("a", "pittsburgh", 1f);
		visits.createEdge("b", "boston", 1f);

		SwingUtilities.invokeLater(controller::geospatialMenu);
		AbstractGISFrame<?> map = Gui.find(null, AbstractGISFrame.class);
		// the map places the locations after it is shown
		Gui.waitFor(() -> map.getController().getLocationNetwork().getLocations().size() == 2);
		Gui.edt(() -> map.getController().close());

		File kml = new File(home, "places.kml");
		SwingUtilities.invokeLater(controller::saveMetaNetworkAsMenu);
		JFileChooser chooser = Gui.find(null, JFileChooser.class);
		Gui.edt(() -> {
			chooser.setFileFilter(OraFileFormats.GOOGLE_EARTH_MAPS.getFileFilter());
			chooser.setSelectedFile(kml);
			chooser.approveSelection();
		});
		assertEquals("File saved: " + kml, Gui.answer(JOptionPane.OK_OPTION));
		String text = Gui.read(kml);
		// the two places, and the line of a's link to b
		assertEquals(text, 2, text.split("<Point>").length - 1);
		assertEquals(text, 1, text.split("<LineString>").length - 1);
	}

	private static void place(Nodeset locations, String id, String latitude, String longitude) {
		OrgNode node = locations.getOrCreateNode(id);
		node.addProperty("latitude", "Number", latitude);
		node.addProperty("longitude", "Number", longitude);
	}

	@Test
	public void movieRecordingWritesNoVideo() throws Exception {
		MetaMatrix mm = add("movie");
		VisualizerController visualizer = Gui.onEdt(() -> controller.visualizeMetaMatrix(mm, true));
		try {
			Gui.edt(visualizer::recordMovieMenu);
			fail("a movie was recorded");
		} catch (InvocationTargetException e) {
			assertEquals("could not open output file", e.getCause().getMessage());
		}
		assertFalse(new File("outfile.mp4").exists());
		Gui.edt(visualizer.getFrame()::dispose);
	}

	@Test
	public void matrixEditorEditsALinkAndTheNetworkIsSaved() throws Exception {
		MetaMatrix mm = add("edited");
		Graph graph = mm.getGraph("agent x agent");
		DatasetTree tree = Gui.find(frame, DatasetTree.class);
		Gui.edt(() -> {
			tree.selectMetaMatrixElement(graph, true);
			MetaMatrixToolPanel tools = frame.getDatasetViewPanel().getToolPanel();
			tools.setSelectedIndex(tools.indexOfTab("Editor"));
		});
		GraphEditorPanel editor = Gui.find(frame, GraphEditorPanel.class);
		Gui.edt(() -> {
			GraphGridModel grid = (GraphGridModel) editor.getGridModel();
			grid.setValueAt("5", grid.getSourceNodes().getList().indexOf(graph.getSourceNodeClass().getNode("a")),
					grid.getTargetNodes().getList().indexOf(graph.getTargetNodeset().getNode("c")));
		});
		assertEquals(5f, graph.getLink("a", "c").getValue(), 0f);

		File saved = new File(home, "edited.xml");
		SwingUtilities.invokeLater(controller::saveMetaNetworkAsMenu);
		Gui.choose(saved);
		assertEquals("File saved: " + saved, Gui.answer(JOptionPane.OK_OPTION));
		Graph read = DynetmlImporter.readFileAsMetaMatrix(saved.getPath()).getGraph("agent x agent");
		assertEquals(5f, read.getLink("a", "c").getValue(), 0f);
		assertEquals(2f, read.getLink("b", "c").getValue(), 0f);
	}

	/** A custom report that names a measure the program does not know leaves the reports after it loaded. */
	@Test
	public void customReportsAfterAnUnknownMeasureAreLoaded() throws Exception {
		File file = new File(controller.getCustomReportsModel().getFilename());
		String saved = Gui.read(file);
		Gui.write(file.getParentFile(), file.getName(), "<reports><report id=\"custom\" name=\"Retired\">"
				+ "<measures><measure id=\"noSuchMeasure\"><input><scalar name=\"alpha\">0.5</scalar></input></measure></measures></report>"
				+ "<report id=\"custom\" name=\"Central Agents\"><measures><measure id=\"totalDegreeCentrality\"/></measures>"
				+ "</report></reports>");
		try {
			CustomReportsModel reports = new CustomReportsModel(controller.getOraMeasuresModel());
			assertTrue(reports.getReport("Central Agents") != null);
		} finally {
			Gui.write(file.getParentFile(), file.getName(), saved);
		}
	}

	@Test
	public void menuBarHoldsAnItemForEveryMenuHandler() throws Exception {
		List<String> ids = new ArrayList<String>();
		Gui.edt(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				ids(frame.getJMenuBar().getMenu(i), ids);
			}
		});
		List<String> missing = new ArrayList<String>();
		for (Method handler : OraController.class.getMethods()) {
			String name = handler.getName();
			if (name.endsWith("Menu") && handler.getParameterCount() == 0
					&& !ids.contains(name.substring(0, name.length() - "Menu".length()))) {
				missing.add(name);
			}
		}
		assertEquals(new ArrayList<String>(), missing);
	}

	@Test
	public void addedNodeClassIsShownInTheTreeAndRemovedFromIt() throws Exception {
		MetaMatrix mm = add("classes");
		DatasetTree tree = Gui.find(frame, DatasetTree.class);
		Gui.edt(() -> tree.selectMetaMatrixElement(mm.getGraph("agent x agent"), true));
		SwingUtilities.invokeLater(item("addNewNodeClass")::doClick);
		JDialog create = dialog("Create Node Class");
		JTextField id = Gui.find(create, JTextField.class, f -> !(f instanceof JFormattedTextField));
		Gui.edt(() -> id.setText("resource"));
		click(create, "Create");
		Gui.gone(create);
		Nodeset resource = mm.getNodeset("resource");
		assertTrue(Gui.onEdt(() -> tree.selectMetaMatrixElement(resource, true)));

		SwingUtilities.invokeLater(item("removeSelectedNodeClass")::doClick);
		Gui.answer(JOptionPane.YES_OPTION);
		assertNull(mm.getNodeset("resource"));
		assertFalse(Gui.onEdt(() -> tree.selectMetaMatrixElement(resource, true)));
	}

	/** Text to Network, twice on one new project folder: each run adds the meta-network of the text it was given. */
	@Test
	public void textToNetworkAddsTheTextsMetaNetworkOnEachRun() throws Exception {
		File project = new File(Files.createTempDirectory("t2n").toFile(), "project");
		for (String place : new String[] { "Pittsburgh", "Boston" }) {
			File text = Gui.write(project.getParentFile(), "story.txt", "Mary Jones met John Smith in " + place + ".");
			int count = controller.getDatasetModel().getMetaMatrixCount();
			SwingUtilities.invokeLater(controller::t2nMenu);
			JDialog wizard = dialog("Text to Network Wizard");
			for (String browse : new String[] { "ProjectBrowse", "TextBrowse" }) {
				AbstractButton button = Gui.find(wizard, AbstractButton.class, b -> browse.equals(b.getActionCommand()));
				SwingUtilities.invokeLater(button::doClick);
				Gui.choose(browse.startsWith("P") ? project : text);
			}
			click(wizard, "Run");
			assertEquals("Data To Model procedure completed successfully.", answerAfterRun());
			Gui.waitFor(() -> controller.getDatasetModel().getMetaMatrixCount() == count + 1);
			// the second run's network, read from the second run's folder, holds Boston
			MetaMatrix added = controller.getDatasetModel().getMetaMatrixArray()[count];
			assertTrue(added.getNodesets().stream().anyMatch(n -> n.getNode(place.toLowerCase()) != null));
			Gui.edt(Gui.find(null, ColorGUI.class)::dispose);
			Gui.edt(Gui.find(null, VisualizerFrame.class)::dispose);
		}
	}

	/** Answers the message box a run ends with, waiting for it up to three minutes. */
	private static String answerAfterRun() throws Exception {
		for (int i = 1; ; i++) {
			try {
				return Gui.answer(JOptionPane.OK_OPTION);
			} catch (AssertionError e) {
				if (i == 6) {
					throw e;
				}
			}
		}
	}

	/** The Data Import Wizard's Thing Finder type offers the tool's XML files and reads one. */
	@Test
	public void thingFinderImportOffersAndReadsItsXmlFile() throws Exception {
		File report = Gui.write(home, "thingfinder.xml", "<?xml version=\"1.0\"?>\n<document><entity canonical=\"Alex\">"
				+ "<subentity canonical=\"Pittsburgh\"/></entity></document>\n");
		int count = controller.getDatasetModel().getMetaMatrixCount();
		SwingUtilities.invokeLater(controller::dataImportWizardMenu);
		JDialog wizard = dialog("Import Data into ORA");
		Gui.selectTreeRow(Gui.find(wizard, JTree.class), "Thing Finder");
		click(wizard, "Next >");
		click(wizard, "Browse");
		JFileChooser chooser = Gui.find(null, JFileChooser.class);
		assertTrue(Gui.onEdt(() -> chooser.getFileFilter().accept(report)));
		Gui.choose(report);
		click(wizard, "Finish");
		Gui.waitFor(() -> controller.getDatasetModel().getMetaMatrixCount() == count + 1);
		MetaMatrix read = controller.getDatasetModel().getMetaMatrixArray()[count];
		assertEquals(1f, read.getGraph("Sub-Entity").getLink("Alex", "Pittsburgh").getValue(), 0f);
		Gui.gone(wizard);
	}

	@Test
	public void loadingAFileOfUnknownFormatTellsTheUser() throws Exception {
		File notes = Gui.write(home, "notes.unknownformat", "not a network");
		Gui.edt(() -> controller.getDatasetController().getLoader().load(frame, Arrays.asList(notes), DatasetLoader.ReplacementType.APPEND));
		String message = Gui.answer(JOptionPane.NO_OPTION);
		assertTrue(message, message.contains(notes.getName()));
	}

	@Test
	public void spatialPatternsReportWithNoNetworkSelectedIsWritten() throws Exception {
		MetaMatrix mm = new MetaMatrix("places");
		Nodeset locations = mm.getOrCreateNodeset("location", "Location");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		SpatialPatternsReportPanel.SpatialPatternsReportData data = new SpatialPatternsReportPanel.SpatialPatternsReportData() {
			@Override
			protected Nodeset getLocationNodeset() {
				return locations;
			}

			@Override
			protected Nodeset getNonLocationNodeset() {
				return agents;
			}
		};
		data.filename = "spatial";
		Element parameters = data.createReportElement().getChild("parameters");
		assertEquals("location", parameters.getChild("locationNodeset").getAttributeValue("id"));
		assertNull(parameters.getChild("agentLocationGraph"));
	}

	/** A path typed into the file field, once the caller makes it editable, is taken on Enter and told to listeners. */
	@Test
	public void typedPathInTheFileFieldIsTakenOnEnter() throws Exception {
		String typed = new File(home, "typed.xml").getAbsolutePath();
		List<String> heard = new ArrayList<>();
		Gui.edt(() -> {
			CasosFileChooserTextField chooser = new CasosFileChooserTextField(controller);
			chooser.addChangeListener(e -> heard.add(chooser.getFilename()));
			chooser.setEnableTextField(true);
			JTextField field = (JTextField) chooser.getComponent(1);
			field.replaceSelection(typed);
			field.postActionEvent();
		});
		assertEquals(Arrays.asList(typed), heard);
	}

	/** In the meta-network status window, editing one of an attribute's two values changes that value only. */
	@Test
	public void statusWindowEditsOneValueOfAnAttribute() throws Exception {
		MetaMatrix mm = add("sources");
		IProperty source = mm.getOrCreateProperty("source", IPropertyIdentity.Type.TEXT, false);
		source.addValue("press");
		source.addValue("radio");
		SwingUtilities.invokeLater(controller::metaNetworkStatusMenu);
		JTable table = Gui.find(dialog("Status: sources"), JTable.class, t -> t.getRowCount() == 2);
		Gui.edt(() -> table.getModel().setValueAt("web", 1, 2));
		assertEquals(Arrays.asList("press", "web"), source.getValues());
	}

	/** The ids of the menu's items, as the menu file binds them to the controller's handlers. */
	private static void ids(JMenu menu, List<String> ids) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			JMenuItem item = menu.getItem(i);
			if (item instanceof JMenu) {
				ids((JMenu) item, ids);
			} else if (item != null && item.getAction() instanceof MenuBuilder.CasosAction) {
				ids.add(((MenuBuilder.CasosAction) item.getAction()).getId());
			}
		}
	}

	private static JMenuItem item(String id) throws Exception {
		return Gui.onEdt(() -> frame.getMenuManager().getMenuBar().getMenu(id));
	}

	private static JDialog dialog(String title) throws Exception {
		return Gui.find(null, JDialog.class, d -> title.equals(d.getTitle()));
	}

	/** Presses the enabled button later on the event thread, as it may open a modal dialog. */
	private static void click(Container root, String text) throws Exception {
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		SwingUtilities.invokeLater(button::doClick);
	}
}
