/*
 * Drives the main window and the Data Import Wizard through their Swing components, then checks
 * the meta-networks that land in the controller's dataset model. One controller and frame are
 * built once for the class under a temporary home folder. The dataset list is emptied before each
 * test, and stray dialogs and the wizard are closed after each one. Helpers find components with
 * Gui.find, post clicks so a modal dialog cannot stall the test thread, approve whichever file
 * chooser is showing, and wait until a given number of networks has loaded. Each test writes its
 * input to a temporary file or database table, walks the wizard pages in order, and asserts node
 * counts and link values.
 */
package edu.cmu.casos.ora.gui.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.dataimport.json.JsonScript;
import edu.cmu.casos.dataimport.json.JsonScriptSerializer;
import edu.cmu.casos.dataimport.table.schema.SchemaColumnType;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.dataimport.wizard.ImportWizardDialog;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.CreateGraphPanel;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header.ColumnControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.HeaderComboBox;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.TransitionStateControl;
import edu.cmu.casos.ora.gui.mainview.OraFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main window's open command and the Data Import Wizard's paths (table, JSON, trails, social media,
 * database), driven through their windows as a person would.
 */
public class DataImportJobsTest {

	/** The local MariaDB server that .ci/run starts, with this database and user. */
	private static final String DATABASE = "ora_import", DATABASE_HOST = "127.0.0.1", DATABASE_USER = "ora", DATABASE_PASSWORD = "ora";

	/**
	 * Shared by every test and set once on the event thread by openMainWindow; tests reach the
	 * loaded networks through controller's dataset model.
	 */
	private static OraController controller;
	private static OraFrame frame;

	@BeforeClass
	public static void openMainWindow() throws Exception {
		// A fresh temporary home gives each run its own preference folder and keeps files the
		// application writes out of the user's real home.
		System.setProperty("user.home", Files.createTempDirectory("ora-home").toString());
		// invokeAndWait builds the Swing objects on the event thread and makes sure both fields
		// are set before the first test reads them.
		SwingUtilities.invokeAndWait(() -> {
			controller = new OraController(".OraPreferences");
			frame = new OraFrame(controller, true);
			frame.setVisible(true);
		});
	}

	@AfterClass
	public static void closeMainWindow() throws Exception {
		Gui.disposeAll();
	}

	@Before
	public void clearDatasets() throws Exception {
		// loaded(count) waits for an exact list size, so the list has to start empty; without
		// this, loaded(1) would accept a network left by an earlier test.
		SwingUtilities.invokeAndWait(() -> controller.getDatasetModel().clear());
	}

	/** Closes what a failed test left open (a modal box would block the run), then cancels the wizard. */
	@After
	public void closeDialogs() throws Exception {
		// The frame is kept for the next test, and the wizard is skipped here so it can be
		// cancelled through its own button below.
		SwingUtilities.invokeLater(() -> {
			for (Window w : Window.getWindows()) {
				if (w != frame && !(w instanceof ImportWizardDialog) && w.isShowing()) {
					w.dispose();
				}
			}
		});
		// This loop runs on the test thread, so each wizard's visibility is read on the event
		// thread through Gui.onEdt before Cancel is pressed.
		for (Window w : Window.getWindows()) {
			if (w instanceof ImportWizardDialog && Gui.onEdt(w::isShowing)) {
				click(w, "Cancel");
				// Waits for the cancelled wizard to go, so the next test's search for an
				// ImportWizardDialog cannot find this one.
				Gui.gone(w);
			}
		}
	}

	private static File write(String suffix, String text) throws Exception {
		// The suffix becomes the file's extension, which is what the open command and the wizard's
		// readers see, for example ".net" or ".csv".
		File file = File.createTempFile("import", suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Picks the file(s) in the file chooser shown (set both ways, as multi-selection choosers read the list). */
	private static void choose(File... files) throws Exception {
		JFileChooser chooser = Gui.find(null, JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(files);
			chooser.setSelectedFile(files[0]);
			// approveSelection closes the chooser as its approve button would, so the code that
			// opened it receives the chosen files.
			chooser.approveSelection();
		});
		Gui.gone(chooser);
	}

	private static void click(Container root, String text) throws Exception {
		// Only an enabled button whose text matches exactly is used. The click is posted with
		// invokeLater because it may open a modal dialog, and invokeAndWait would then block until
		// that dialog closed. The empty invokeAndWait that follows waits until the events queued
		// before it have run.
		JButton button = Gui.find(root, JButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		SwingUtilities.invokeLater(button::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Items are compared by String.valueOf, so any item whose text matches can be chosen. If
	 * several match, the last one stays selected. If none match, the assertion below fails and
	 * reports the item that is still selected.
	 */
	private static void select(JComboBox<?> box, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < box.getItemCount(); i++) {
				if (String.valueOf(box.getItemAt(i)).equals(text)) {
					box.setSelectedIndex(i);
				}
			}
		});
		assertEquals(text, String.valueOf(Gui.onEdt(box::getSelectedItem)));
	}

	/** Opens the wizard from the File menu and goes past the page of the chosen import type. */
	private static JDialog wizard(String type) throws Exception {
		// The first Next leaves the wizard's import-type tree. Any later pages are left to the
		// calling test.
		Gui.menu(frame, "File", "Data Import Wizard...");
		JDialog wizard = Gui.find(null, JDialog.class, d -> d instanceof ImportWizardDialog);
		Gui.selectTreeRow(Gui.find(wizard, JTree.class), type);
		click(wizard, "Next >");
		return wizard;
	}

	/**
	 * Waits until the list holds exactly count networks and then returns the first keyframe of the
	 * last one; for example, loaded(2) returns keyframe 0 of index 1.
	 */
	private static MetaMatrix loaded(int count) throws Exception {
		Gui.waitFor(() -> controller.getDatasetModel().getDynamicMetaMatrixList().size() == count);
		List<DynamicMetaNetwork> list = controller.getDatasetModel().getDynamicMetaMatrixList();
		return list.get(count - 1).getKeyframeList().get(0);
	}

	/** Sets the type of a column (and the nodeset class of a node column) on the column page of a table or query. */
	private static void column(Container page, String name, SchemaColumnType type, String nodesetClass) throws Exception {
		// Header names are matched ignoring case, so a database column that comes back as "PERSON"
		// still matches "person".
		ColumnControl control = Gui.find(page, ColumnControl.class, c -> c.getHeader().getName().equalsIgnoreCase(name));
		// The column-type box is the one whose first item is a SchemaColumnType. The nodeset-class
		// box below is the other box in the same control.
		JComboBox<?> typeBox = Gui.find(control, JComboBox.class, b -> b.getItemAt(0) instanceof SchemaColumnType);
		SwingUtilities.invokeAndWait(() -> typeBox.setSelectedItem(type));
		if (nodesetClass != null) {
			select(Gui.find(control, JComboBox.class, b -> !(b.getItemAt(0) instanceof SchemaColumnType)), nodesetClass);
		}
	}

	/** Adds a network row: source column x target column, weighted by a column. */
	private static void network(Container page, String source, String target, String weight) throws Exception {
		// New adds one row. The row count is awaited before cells are written, and the code writes
		// row 0, so the panel must hold no rows before this call.
		CreateGraphPanel panel = Gui.find(page, CreateGraphPanel.class);
		click(panel, "New");
		JTable table = Gui.find(panel, JTable.class);
		Gui.waitFor(() -> table.getRowCount() == 1);
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAt(source, 0, CreateGraphPanel.SOURCE_COLUMN);
			table.setValueAt(target, 0, CreateGraphPanel.TARGET_COLUMN);
			table.setValueAt(weight, 0, CreateGraphPanel.WEIGHT_COLUMN);
		});
	}

	/** Types the text into the field that follows the label in its form. */
	private static void field(Container page, String label, String text) throws Exception {
		// The text field is taken to be the component that comes right after the label in its
		// parent's child order. If that component is not a JTextField, the cast throws.
		JLabel labelComponent = Gui.find(page, JLabel.class, l -> label.equals(l.getText()));
		SwingUtilities.invokeAndWait(() -> {
			List<Component> form = Arrays.asList(labelComponent.getParent().getComponents());
			((JTextField) form.get(form.indexOf(labelComponent) + 1)).setText(text);
		});
	}

	/**
	 * Expected values from the rows Alex/Pittsburgh/2, Tom/Boston/1 and Alex/Boston/3: two agents,
	 * two locations, and link weights taken from the trips column, so Alex to Boston is 3.
	 */
	private static void assertTravel(MetaMatrix metaNetwork) {
		assertEquals(2, metaNetwork.getNodeset("Agent").getSize());
		assertEquals(2, metaNetwork.getNodeset("Location").getSize());
		assertEquals(2f, metaNetwork.getGraph("Agent x Location").getLinkValue("Alex", "Pittsburgh"), 0f);
		assertEquals(3f, metaNetwork.getGraph("Agent x Location").getLinkValue("Alex", "Boston"), 0f);
	}

	@Test
	public void openCommandReadsNetworkFiles() throws Exception {
		// The Pajek file has three vertices and arcs 1 to 2 with weight 1 and 2 to 3 with weight
		// 2. The GraphML file has two nodes, x and y, joined by one edge.
		File pajek = write(".net", "*Vertices 3\n1 \"a\"\n2 \"b\"\n3 \"c\"\n*Arcs\n1 2 1\n2 3 2\n");
		File graphml = write(".graphml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">\n"
				+ " <graph id=\"G\" edgedefault=\"directed\"><node id=\"x\"/><node id=\"y\"/><edge source=\"x\" target=\"y\"/></graph>\n</graphml>\n");
		Gui.menu(frame, "File", "Open Meta-Network...");
		choose(pajek, graphml);
		loaded(2);
		MetaMatrix first = controller.getDatasetModel().getDynamicMetaMatrixList().get(0).getMetaMatrix();
		MetaMatrix second = controller.getDatasetModel().getDynamicMetaMatrixList().get(1).getMetaMatrix();
		// The test does not fix which file loads first, so the Pajek network is found by its three
		// nodes, and its vertex numbers are used as node ids.
		MetaMatrix fromPajek = first.getNodeCount() == 3 ? first : second;
		assertEquals(2f, fromPajek.getGraph(0).getLinkValue("2", "3"), 0f);
		// The network that is left is the GraphML one, with nodes x and y.
		assertEquals(2, (fromPajek == first ? second : first).getNodeCount());
	}

	@Test
	public void importsOtherToolFile() throws Exception {
		// Node 3's label contains a space, so the title must keep the rest of the line. The net is
		// undirected, so link 1 2 5 is checked in the reverse direction, 2 to 1.
		File pathfinder = write(".lo", "LAYOUT\nnodes\n3\ncoordinates\n1\n0 0\n1 x Alpha\n2 x Beta\n3 x Gamma Ray\n"
				+ "PFNET\nname\nsize\nundirected\nlinks:\nfrom to weight\n1 2 5\n2 3 1\n");
		JDialog wizard = wizard("Pathfinder");
		click(wizard, "Browse");
		choose(pathfinder);
		click(wizard, "Finish");
		MetaMatrix metaNetwork = loaded(1);
		assertEquals("Gamma Ray", metaNetwork.getNodeset("Nodeset").getNode("3").getTitle());
		assertEquals(5f, metaNetwork.getGraph("Graph").getLinkValue("2", "1"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Graph").getLinkValue("2", "3"), 0f);
		Gui.gone(wizard);
	}

	@Test
	public void importsOtherToolFileWithBlankLineBetweenSections() throws Exception {
		// A blank line separates LAYOUT from PFNET. This net is directed, so its one link is
		// checked in its written direction, 1 to 2.
		File pathfinder = write(".lo", "LAYOUT\nnodes\n2\ncoordinates\n1\n0 0\n1 x Alpha\n2 x Beta\n\n"
				+ "PFNET\nname\nsize\ndirected\nlinks:\nfrom to weight\n1 2 5\n");
		JDialog wizard = wizard("Pathfinder");
		click(wizard, "Browse");
		choose(pathfinder);
		click(wizard, "Finish");
		MetaMatrix metaNetwork = loaded(1);
		assertEquals(5f, metaNetwork.getGraph("Graph").getLinkValue("1", "2"), 0f);
		Gui.gone(wizard);
	}

	@Test
	public void importsTableOfNetworkLinks() throws Exception {
		File csv = write(".csv", "Person,City,Trips\nAlex,Pittsburgh,2\nTom,Boston,1\nAlex,Boston,3\n");
		JDialog wizard = wizard("Table of network links");
		// A second Next goes from the table-type page to the page with the Browse button.
		click(wizard, "Next >");
		click(wizard, "Browse");
		choose(csv);
		column(wizard, "Person", SchemaColumnType.NODE, "Agent");
		column(wizard, "City", SchemaColumnType.NODE, "Location");
		column(wizard, "Trips", SchemaColumnType.ATTRIBUTE_VALUE, null);
		network(wizard, "Person", "City", "Trips");
		click(wizard, "Next >");
		click(wizard, "Finish");
		assertTravel(loaded(1));
		Gui.gone(wizard);
	}

	@Test
	public void tableFileChosenAgainShowsOnlyItsColumns() throws Exception {
		// Two files with different headers: after the second one is chosen, only its three columns
		// may be listed.
		File first = write(".csv", "Name,Place\nAlex,Pittsburgh\n");
		File csv = write(".csv", "Person,City,Trips\nAlex,Pittsburgh,2\n");
		JDialog wizard = wizard("Table of network links");
		click(wizard, "Next >");
		click(wizard, "Browse");
		choose(first);
		// Waits until the first file's columns are shown before browsing again.
		Gui.find(wizard, ColumnControl.class, c -> c.getHeader().getName().equals("Name"));
		click(wizard, "Browse");
		choose(csv);
		ColumnControl person = Gui.find(wizard, ColumnControl.class, c -> c.getHeader().getName().equals("Person"));
		// The Person control's parent must hold exactly three controls, one for each column of the
		// second file, and none left from Name or Place.
		assertEquals(3, (int) Gui.onEdt(person.getParent()::getComponentCount));
	}

	@Test
	public void importsMatrixOfLinkValues() throws Exception {
		// Row labels act as sources and column labels as targets, so the Amy row gives Amy to Bob
		// with weight 2 and Amy to Doug with weight 1.
		File csv = write(".csv", ",Bob,Amy,Doug\nBob,0,1,0\nAmy,2,0,1\nDoug,0,0,0\n");
		JDialog wizard = wizard("Rectangle of link values (matrix)");
		click(wizard, "Next >");
		click(wizard, "Browse");
		choose(csv);
		// Each pass finds a box that still shows "<Select...>", because the box set in the
		// previous pass now shows Agent. Two boxes are set this way.
		for (int i = 0; i < 2; i++) {
			select(Gui.find(wizard, JComboBox.class, b -> "<Select...>".equals(String.valueOf(b.getSelectedItem()))), "Agent");
		}
		field(wizard, "Network ID:", "Friends");
		click(wizard, "Finish");
		MetaMatrix metaNetwork = loaded(1);
		assertEquals(3, metaNetwork.getNodeset("Agent").getSize());
		assertEquals(2f, metaNetwork.getGraph("Friends").getLinkValue("Amy", "Bob"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Friends").getLinkValue("Amy", "Doug"), 0f);
	}

	@Test
	public void importsJsonWithSavedConfiguration() throws Exception {
		File json = write(".json", "[{\"user\":{\"name\":\"alex\"},\"mentions\":[{\"name\":\"tom\"},{\"name\":\"kim\"}]},"
				+ "{\"user\":{\"name\":\"tom\"},\"mentions\":[{\"name\":\"alex\"}]}]");
		// Both user.name and each mentions[].name are bound to the Agent nodeset, and every user
		// is linked to each of their mentions. That gives the three agents alex, tom and kim
		// checked below.
		NodesetInfo agent = new NodesetInfo("Agent", NodesetType.Agent);
		JsonScript script = new JsonScript();
		script.addNodesetBinding(agent, new JsonField("user.name"));
		script.addNodesetBinding(agent, new JsonField("mentions[].name"));
		script.addGraphBinding(new GraphInfo("Mentions", agent, agent), new JsonField("user.name"), new JsonField("mentions[].name"));
		// The empty file only supplies a path; the serializer writes the script into it, and the
		// wizard's Load configuration button reads it back.
		File configuration = write(".json", "");
		JsonScriptSerializer.write(script, configuration.getPath());

		JDialog wizard = wizard("JSON data");
		click(wizard, "Next >");
		click(wizard, "Browse");
		choose(json);
		click(wizard, "Load configuration");
		choose(configuration);
		click(wizard, "Finish");
		// The finish message has to be answered before the loaded network is checked. Its text
		// must report a successful import.
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).contains("imported successfully"));
		MetaMatrix metaNetwork = loaded(1);
		assertEquals(3, metaNetwork.getNodeset("Agent").getSize());
		assertEquals(1f, metaNetwork.getGraph("Mentions").getLinkValue("alex", "kim"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Mentions").getLinkValue("tom", "alex"), 0f);
	}

	@Test
	public void importsTrailsFile() throws Exception {
		// There are six data lines. Adam visits three cities, Bob two and Carl one; the cities
		// come to four distinct names and the egos to three.
		File csv = write(".csv", "Ego Name,City\nAdam,Pittsburgh\nAdam,Seattle\nAdam,Boston\nBob,Boston\nBob,Pittsburgh\nCarl,Phoenix\n");
		JDialog wizard = wizard("Trail importer");
		click(wizard, "Browse");
		choose(csv);
		select(Gui.find(wizard, HeaderComboBox.class), "Ego Name");
		JRadioButton sorted = Gui.find(wizard, JRadioButton.class, b -> b.getText().startsWith("File is sorted"));
		// Marks the file as already grouped by the ego column chosen above.
		SwingUtilities.invokeAndWait(sorted::doClick);
		JTabbedPane tabs = Gui.find(wizard, JTabbedPane.class);
		// The second tab holds the transition-state controls that are used next.
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(1));
		TransitionStateControl state = Gui.find(wizard, TransitionStateControl.class);
		select(Gui.find(state, HeaderComboBox.class), "City");
		// The nodeset-type box is told apart from the header box by its class and by still showing
		// "Unknown".
		select(Gui.find(state, JComboBox.class, b -> !(b instanceof HeaderComboBox) && "Unknown".equals(String.valueOf(b.getSelectedItem()))), "Location");
		click(wizard, "Next >");
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).contains("6 total lines read"));
		click(wizard, "Finish");
		// This answer is NO, unlike the other dialogs, and the message must report that the
		// networks were created.
		assertTrue(Gui.answer(JOptionPane.NO_OPTION).contains("Networks successfully created"));
		// The trail import adds two networks. The first one in the list is the transitions network
		// checked below.
		loaded(2);
		MetaMatrix trails = controller.getDatasetModel().getDynamicMetaMatrixList().get(0).getMetaMatrix();
		assertEquals("Transitions - dimension 1", trails.getId());
		assertEquals(3, trails.getNodeset("Agent").getSize());
		assertEquals(4, trails.getNodeset("City").getSize());
		assertTrue(trails.getGraph("City-Transition Count").getEdgeCount() > 0);
	}

	@Test
	public void importsTwitterFile() throws Exception {
		// One tweet, with id 1, from user alex carrying the hashtag rain, which gives one sender
		// link and one hashtag link.
		File json = write(".json", "{\"id_str\":\"1\",\"created_at\":\"Wed Jan 01 10:00:00 +0000 2020\",\"text\":\"storm #rain\","
				+ "\"user\":{\"id_str\":\"alex\",\"screen_name\":\"alex\"},\"entities\":{\"hashtags\":[{\"text\":\"rain\"}]}}\n");
		JDialog wizard = wizard("Twitter data");
		click(wizard, "Browse");
		choose(json);
		click(wizard, "Finish");
		String message = Gui.answer(JOptionPane.OK_OPTION);
		assertTrue(message, message.contains("The import was successful"));
		MetaMatrix tweets = loaded(1);
		assertEquals(1f, tweets.getGraph("Agent x Tweet - Sender").getLinkValue("alex", "1"), 0f);
		assertEquals(1f, tweets.getGraph("Tweet x Hashtag").getLinkValue("1", "rain"), 0f);
	}

	@Test
	public void importsRedditFile() throws Exception {
		// Row c1 is a comment whose parent t3_p1 refers to post p1. The post's body is
		// "<missing>", so the word storm checked below can come only from its title.
		File csv = write(".csv", "author,id,body,subreddit,subreddit_id,title,parent_id\n"
				+ "alex,p1,<missing>,news,t5_1,Storm coming,\ntom,c1,I agree,news,t5_1,,t3_p1\n");
		JDialog wizard = wizard("Reddit data");
		click(wizard, "Next >");
		click(wizard, "Browse");
		choose(csv);
		// words are parsed without the built-in delete lists: those are embedded (encrypted) files this build does not hold
		JCheckBox parse = Gui.find(wizard, JCheckBox.class, b -> "Parse words from".equals(b.getText()));
		SwingUtilities.invokeAndWait(parse::doClick);
		for (String list : new String[] {"stopwords", "numbers", "ordinal numbers"}) {
			JCheckBox box = Gui.find(wizard, JCheckBox.class, b -> list.equals(b.getText()));
			SwingUtilities.invokeAndWait(() -> box.setSelected(false));
		}
		click(wizard, "Finish");
		String message = Gui.answer(JOptionPane.OK_OPTION);
		assertTrue(message, message.contains("Successfully imported"));
		MetaMatrix metaNetwork = loaded(1);
		assertEquals(1f, metaNetwork.getGraph("Post x Author").getLinkValue("p1", "alex"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Comment x Post").getLinkValue("c1", "p1"), 0f);
		assertEquals(1f, metaNetwork.getGraph("Post x Word").getLinkValue("p1", "storm"), 0f);
	}

	/** Fills the travel table of the local database, then opens the wizard's database path and connects, up to its query page. */
	private static JDialog databaseWizard() throws Exception {
		// The table is dropped and created again, so every call starts from the same three rows
		// that assertTravel expects.
		try (Connection connection = DriverManager.getConnection("jdbc:mysql://" + DATABASE_HOST + "/" + DATABASE, DATABASE_USER, DATABASE_PASSWORD);
				Statement statement = connection.createStatement()) {
			statement.execute("DROP TABLE IF EXISTS travel");
			statement.execute("CREATE TABLE travel (person VARCHAR(20), city VARCHAR(20), trips INT)");
			try (PreparedStatement insert = connection.prepareStatement("INSERT INTO travel VALUES (?, ?, ?)")) {
				for (Object[] row : new Object[][] {{"Alex", "Pittsburgh", 2}, {"Tom", "Boston", 1}, {"Alex", "Boston", 3}}) {
					insert.setString(1, (String) row[0]);
					insert.setString(2, (String) row[1]);
					insert.setInt(3, (Integer) row[2]);
					insert.executeUpdate();
				}
			}
		}
		JDialog wizard = wizard("Import from a database");
		select(Gui.find(wizard, JComboBox.class), "MySQL");
		field(wizard, "Database name:", DATABASE);
		field(wizard, "Database location:", DATABASE_HOST);
		field(wizard, "Username:", DATABASE_USER);
		JPasswordField password = Gui.find(wizard, JPasswordField.class);
		SwingUtilities.invokeAndWait(() -> password.setText(DATABASE_PASSWORD));
		click(wizard, "Connect");
		// Waits until the status area reports a successful connection before leaving the page.
		Gui.find(wizard, JTextArea.class, status -> status.getText().contains("Connected successfully."));
		// Two Next clicks move from the connection page to the query page.
		click(wizard, "Next >");
		click(wizard, "Next >");
		return wizard;
	}

	/** The query's import, then (the wizard keeps its pages) its saved configuration loaded over another query. */
	@Test
	public void importsDatabaseQuery() throws Exception {
		JDialog wizard = databaseWizard();
		// The query box is found as the only editable text field that Gui.find matches first on
		// this page.
		JTextField query = Gui.find(wizard, JTextField.class, JTextField::isEditable);
		SwingUtilities.invokeAndWait(() -> query.setText("SELECT person, city, trips FROM travel"));
		click(wizard, "Execute");
		column(wizard, "person", SchemaColumnType.NODE, "Agent");
		column(wizard, "city", SchemaColumnType.NODE, "Location");
		column(wizard, "trips", SchemaColumnType.ATTRIBUTE_VALUE, null);
		network(wizard, "person", "city", "trips");
		// The file does not exist yet. Save configuration writes it inside a new temporary folder.
		File configuration = new File(Files.createTempDirectory("configuration").toFile(), "travel.xml");
		click(wizard, "Save configuration");
		choose(configuration);
		click(wizard, "Finish");
		assertTravel(loaded(1));

		wizard = databaseWizard();
		// The query field found in the first run is reused. The query lists its columns in a
		// different order, so loading the saved configuration must restore the saved query, as
		// asserted below.
		SwingUtilities.invokeAndWait(() -> query.setText("SELECT city, person, trips FROM travel"));
		click(wizard, "Execute");
		click(wizard, "Load configuration");
		choose(configuration);
		assertEquals("SELECT person, city, trips FROM travel", Gui.onEdt(query::getText));
		click(wizard, "Finish");
		// This is the second network in the list, since the first run's import is still loaded.
		assertTravel(loaded(2));
	}
}
