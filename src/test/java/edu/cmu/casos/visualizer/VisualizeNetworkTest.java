/*
 * Drives the visualizer as it is opened by the main window controller's handler, on small
 * meta-networks built here. The helpers locate dialogs and controls by type and predicate through
 * Gui and run every action on the event thread, with modal steps started by invokeLater so this
 * thread stays free to answer them. The window tests are skipped when the environment is headless.
 * The tests after them check rule serialization, measure scaling and weak retention of view data
 * without opening a window. After each test every window is disposed.
 */
package edu.cmu.casos.visualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.visualizer.dialogs.EdgeColorDialog;
import edu.cmu.casos.visualizer.dialogs.NodeColorDialog;
import edu.cmu.casos.visualizer.dialogs.NodeLinkFinderDialog;
import edu.cmu.casos.visualizer.dialogs.NodeSizeDialog;
import edu.cmu.casos.visualizer.touchgraph.view.MeasureContainerScaler;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The visualizer opened from the main window's handler on a meta-network made here: layouts, colour
 * and size by attribute, hiding the isolate and saving the image, each through the visualizer
 * controller's menu handlers and their dialogs.
 */
public class VisualizeNetworkTest {
	/**
	 * Holds the image file saved by the first test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Five agents in two teams with ages; four linked in a ring, "eve" an isolate. */
	static MetaMatrix teams() {
		// Built anew on every call, so each test gets its own network.
		MetaMatrix mm = new MetaMatrix("teams");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		String[] ids = {"ann", "bob", "cat", "dan", "eve"};
		for (int i = 0; i < ids.length; i++) {
			OrgNode node = agents.getOrCreateNode(ids[i]);
			// Even indexes are red and odd are blue: ann, cat and eve are red, bob and dan are
			// blue.
			node.addProperty("team", "Text", i % 2 == 0 ? "red" : "blue");
			// Ages run 20, 30, 40, 50, 60 from ann to eve.
			node.addProperty("age", "Number", String.valueOf(20 + 10 * i));
		}
		Graph knows = mm.getOrCreateNetwork("agent x agent", agents, agents);
		// Only the first four ids are linked, i = 0..3 with (i + 1) % 4 closing the ring: ann-bob,
		// bob-cat, cat-dan, dan-ann; eve gets no link.
		for (int i = 0; i < 4; i++) {
			knows.createEdge(agents.getNode(ids[i]), agents.getNode(ids[(i + 1) % 4]), 1f);
		}
		return mm;
	}

	@After
	public void closeWindows() throws Exception {
		// Disposes every window so dialogs from one test cannot be found by the next.
		Gui.disposeAll();
	}

	/** Selects the item in the dialog's combo box that lists it. */
	static void pick(Container root, String item) throws Exception {
		// Matches on the string form of each item, so the box found is the one that lists the item
		// even when a dialog holds several combo boxes.
		JComboBox<?> box = Gui.find(root, JComboBox.class, b -> {
			for (int i = 0; i < b.getItemCount(); i++) {
				if (item.equals(String.valueOf(b.getItemAt(i)))) return true;
			}
			return false;
		});
		// Setting the selection on the event thread fires the box's listeners there, as a user
		// choice would.
		Gui.edt(() -> box.setSelectedItem(item));
	}

	static void click(Container root, String text) throws Exception {
		// Takes the button whose text equals the given text exactly.
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()));
		Gui.edt(button::doClick);
	}

	static Set<Point2D.Double> places(VisualizerController vc, Nodeset nodes) {
		// Point2D.Double compares by coordinates, so the set size counts distinct positions: 5
		// means no two agents share a place.
		Set<Point2D.Double> places = new HashSet<Point2D.Double>();
		for (OrgNode n : nodes.getNodeList()) {
			places.add(vc.getDrawableNode(n).getLocation());
		}
		return places;
	}

	/** A main window controller with the given meta-network loaded and selected. */
	static OraController ora(MetaMatrix mm) {
		OraController ora = new OraController(".preferences");
		ora.getDatasetModel().add(mm);
		// The new network is both added and made the only selection, so the handler has it to work
		// on.
		ora.getDatasetModel().setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(Arrays.asList(mm)));
		return ora;
	}

	/** Opens the visualizer from the main window's handler on the given meta-network. */
	static VisualizerController visualize(MetaMatrix mm) throws Exception {
		OraController ora = ora(mm);
		// Windows open before the call are remembered so the search returns only the frame this
		// call opens.
		List<Window> before = Arrays.asList(Window.getWindows());
		Gui.edt(ora::visualizerMenu);
		return Gui.find(null, VisualizerFrame.class, f -> !before.contains(f)).getController();
	}

	@Test
	public void layoutColourSizeHideAndSaveImage() throws Exception {
		// Needs a real display, so the test is skipped rather than failed when headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrix mm = teams();
		VisualizerController vc = visualize(mm);
		// The drawable nodes appear after the frame opens, so the test waits until all five agents
		// are drawn.
		Gui.waitFor(() -> vc.getAllDrawableNodeList().size() == 5);
		Nodeset agents = mm.getNodeset("agent");

		// Layouts: the tree layout and then the circle layout put the agents at distinct places.
		Gui.edt(vc::runTreeLayoutMenu);
		assertEquals(5, places(vc, agents).size());
		Gui.edt(vc::runCircleLayoutPendantsOutsideMenu);
		assertEquals(5, places(vc, agents).size());

		// Colour by the "team" attribute: the two teams get two colours.
		Gui.edt(vc::colorEntitiesByAttributeMenu);
		NodeColorDialog colors = Gui.find(null, NodeColorDialog.class);
		pick(colors, "team");
		click(colors, "Apply Changes");
		click(colors, "Close");
		TGNode ann = vc.getDrawableNode(agents.getNode("ann"));
		TGNode bob = vc.getDrawableNode(agents.getNode("bob"));
		TGNode cat = vc.getDrawableNode(agents.getNode("cat"));
		// ann and cat are both red, so they share a colour; bob is blue, so his colour differs.
		assertEquals(ann.getBackgroundColor(), cat.getBackgroundColor());
		assertNotEquals(ann.getBackgroundColor(), bob.getBackgroundColor());

		// Size by the "age" attribute: the oldest agent is drawn larger than the youngest.
		Gui.edt(vc::sizeEntitiesByMeasureMenu);
		NodeSizeDialog sizes = Gui.find(null, NodeSizeDialog.class);
		pick(sizes, "age");
		click(sizes, "Apply Changes");
		click(sizes, "Close");
		TGNode dan = vc.getDrawableNode(agents.getNode("dan"));
		// dan is 50 and ann 20, so dan must be drawn larger.
		assertTrue(dan.getNodeSize() > ann.getNodeSize());

		// Hide isolates: "eve" goes, the ring stays.
		Gui.edt(vc::hideIsolatedEntitiesMenu);
		// eve has no link, so hiding isolates makes her invisible while the ring members stay
		// visible.
		assertFalse(vc.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, agents.getNode("eve")));
		assertTrue(vc.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, agents.getNode("ann")));

		// Save the image: pick the file, then acknowledge the message.
		File png = new File(tmp.getRoot(), "teams.png");
		// Started with invokeLater because saving opens a modal file chooser and then a message;
		// this thread picks the file and answers the message.
		SwingUtilities.invokeLater(vc::saveImageToFileMenu);
		Gui.choose(png);
		// The message that confirms the save must name the file.
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).contains(png.getName()));
		BufferedImage image = ImageIO.read(png);
		assertNotNull(image);
		assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
	}

	@Test
	public void aLinkValueSwatchRecoloursItsLinks() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrix mm = teams();
		VisualizerController vc = visualize(mm);
		Gui.waitFor(() -> vc.getAllDrawableNodeList().size() == 5);

		// Colour links by value: the swatch of the value 1 opens the chooser, and OK colours the links.
		Gui.edt(vc::showEdgeColorMenu);
		EdgeColorDialog dialog = Gui.find(null, EdgeColorDialog.class);
		click(dialog, "Even Distribution");
		// Every link has weight 1f, so the dialog's swatch for that value is the button named
		// "1.0".
		JButton swatch = Gui.find(dialog, JButton.class, b -> "1.0".equals(b.getName()));
		// The swatch opens a modal colour chooser, so the click is queued rather than awaited.
		SwingUtilities.invokeLater(swatch::doClick);
		JColorChooser chooser = Gui.find(null, JColorChooser.class);
		Gui.edt(() -> chooser.setColor(Color.RED));
		// The OK button sits in the dialog that holds the chooser, not in the chooser itself.
		click(chooser.getTopLevelAncestor(), "OK");
		// Any link will do, since all share the value 1 and so the colour chosen for it.
		Edge link = mm.getGraph("agent x agent").getLinks().iterator().next();
		assertEquals(Color.RED, vc.getDrawableEdge(link).getCurrentColor());
	}

	@Test
	public void theLayoutByANumberAttributeCentresALoneNodeAboveTheLevelBelow() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrix mm = new MetaMatrix("ranks");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		// boss ranks 2.5 and amy and sam rank 1, so the layout gives two levels, with boss alone
		// on one.
		agents.getOrCreateNode("boss").addProperty("rank", "Number", "2.5");
		agents.getOrCreateNode("amy").addProperty("rank", "Number", "1");
		agents.getOrCreateNode("sam").addProperty("rank", "Number", "1");
		VisualizerController vc = visualize(mm);
		Gui.waitFor(() -> vc.getAllDrawableNodeList().size() == 3);

		Gui.edt(() -> HierarchyLayout.runLayoutByAttribute(vc, vc.getCurrentMetaMatrix(), "rank"));
		Point2D.Double boss = vc.getDrawableNode(agents.getNode("boss")).getLocation();
		Point2D.Double amy = vc.getDrawableNode(agents.getNode("amy")).getLocation();
		Point2D.Double sam = vc.getDrawableNode(agents.getNode("sam")).getLocation();
		// Screen y grows downwards, so a smaller y puts boss above amy.
		assertTrue(boss.y < amy.y);
		// boss must sit at the midpoint of the two nodes on the level below, within 1e-6.
		assertEquals((amy.x + sam.x) / 2, boss.x, 1e-6);
	}

	@Test
	public void theNodeLocatorOpensOnAnEmptyMetaNetwork() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		MetaMatrix mm = new MetaMatrix("empty");
		VisualizerController vc = visualize(mm);
		// No wait is needed, since an empty network has no nodes to draw.
		Gui.edt(vc::nodeLocatorMenu);
		assertNotNull(Gui.find(null, NodeLinkFinderDialog.class));
	}

	@Test
	public void aNodeWithAZeroValueIsSizedSmallest() {
		MeasureContainer values = new MeasureContainer();
		values.setMeasureValue("age", "ann", 20f);
		values.setMeasureValue("age", "dan", 50f);
		values.setMeasureValue("age", "eve", 0f);
		MeasureContainerScaler scaler = new MeasureContainerScaler(values);
		// Scaled values must fall between 3 and 30; eve's 0 must map below ann's 20 rather than
		// being dropped or set apart.
		scaler.setMinimumScaledValue(3);
		scaler.setMaximumScaledValue(30);
		scaler.setMeasureToScaleTo("age");
		// The cast to Object selects the overload that takes a node key.
		assertTrue(scaler.getScaledValue((Object) "eve") < scaler.getScaledValue((Object) "ann"));
	}

	@Test
	public void aSavedHideByAttributeRuleKeepsAnAmpersandInItsValue() throws Exception {
		StringWriter xml = new StringWriter();
		// The value holds an ampersand, which the XML must escape so that parsing gives back
		// "R&D".
		NodeVisibilityRules.createHidePropertyRule("team", Arrays.asList("R&D")).writeContents(xml);

		String read = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")))
				.getElementsByTagName("entry").item(0).getAttributes().getNamedItem("value").getNodeValue();
		assertEquals("R&D", read);
	}

	@Test
	public void aSavedRelativeLinkColorRuleIsNotSavedAsTheLogRule() throws Exception {
		StringWriter relative = new StringWriter();
		StringWriter log = new StringWriter();
		LocalRule<Edge, Color> rule = EdgeColorRules.createColorByWeightRelativeColorGen(null, new double[] {1, 2.5});
		// The start elements of the relative and the log generator must differ so the saved rule
		// can be told apart; its contents must hold the 2.5 breakpoint.
		rule.startElement(relative);
		EdgeColorRules.createColorByWeightLogColorGen(null).startElement(log);
		assertNotEquals(log.toString(), relative.toString());
		rule.writeContents(relative);
		assertTrue(relative.toString().contains("2.5"));
	}

	@Test
	public void aSavedNetworkIntersectionRuleIsNotSavedAsTheSymmetricDifferenceRule() throws Exception {
		Graph knows = teams().getGraph("agent x agent");
		StringWriter intersection = new StringWriter();
		StringWriter difference = new StringWriter();
		// The intersection rule and the symmetric difference rule must write different start
		// elements.
		EdgeVisibilityRules.createNetworkIntersectRule(knows, knows).startElement(intersection);
		EdgeVisibilityRules.createSymmetricDifferenceRule(knows, new ArrayList<Graph>()).startElement(difference);
		assertNotEquals(difference.toString(), intersection.toString());
	}

	@Test
	public void aDiscardedNetworkIsNotKeptByItsViewData() throws Exception {
		DynamicMetaNetwork network = new DynamicMetaNetwork(teams());
		// The result is not kept: only the view data the call leaves behind could still refer to
		// the network.
		ViewDataController.getViewData(network);
		WeakReference<DynamicMetaNetwork> discarded = new WeakReference<DynamicMetaNetwork>(network);
		network = null;
		// Up to 50 collections, 20 ms apart (about 1 s), before the weak reference must be
		// cleared; a non-null result means the view data still holds the network strongly.
		for (int i = 0; i < 50 && discarded.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(discarded.get());
	}
}
