/*
 * Each test opens the visualizer on the teams meta-network before it runs and disposes every
 * window after. Each test then drives one tool: it calls a menu handler on the controller, waits
 * for the tool's window to show, fills it through Gui helpers that find components by type and
 * text, and checks the result. The result is read from the view model's visibility and colour
 * properties, or from the sorted ids of drawn nodes. A click that raises a modal message is queued
 * with invokeLater so the test thread stays free to answer the message with Gui.answer.
 */
package edu.cmu.casos.visualizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.MicroSimCreateAndAnalyzeDialog;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.visualizer.dialogs.NodeLinkFinderDialog;
import edu.cmu.casos.visualizer.dialogs.PathFinderDialog;
import edu.cmu.casos.visualizer.simulation.MicroSimulationDialog;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.interaction.GLNavigateUI;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The visualizer's analysis tools, each opened through the visualizer controller's menu handler on
 * the meta-network of {@link VisualizeNetworkTest#teams()} (the ring ann-bob-cat-dan-ann, eve an
 * isolate), run, and closed. Path finder and sphere of influence need the native engine, whose
 * stand-in computes nothing: there the test checks what the visualizer then shows.
 */
public class VisualizerToolsTest {
	MetaMatrix mm;
	Nodeset agents;
	VisualizerController vc;

	@Before
	public void openVisualizer() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		mm = VisualizeNetworkTest.teams();
		agents = mm.getNodeset("agent");
		vc = VisualizeNetworkTest.visualize(mm);
		// The five nodes are the four ring members and the isolate, so every test begins after
		// loading has finished.
		Gui.waitFor(() -> vc.getAllDrawableNodeList().size() == 5);
	}

	@After
	public void closeWindows() throws Exception {
		// Closing everything keeps one test's windows from matching Gui.find in the next test.
		Gui.disposeAll();
	}

	boolean shown(String id) {
		// The id must name a node in the agent node set.
		return vc.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, agents.getNode(id));
	}

	Color color(String id) {
		return vc.getViewModel().getValue(ViewProperty.NODE_COLOR, agents.getNode(id));
	}

	/** The ids of the nodes the visualizer draws now. */
	String[] drawn() throws Exception {
		// The list is read on the event thread. TreeSet sorts and drops duplicate ids, so the
		// arrays compare alphabetically whatever the drawing order.
		return Gui.onEdt(() -> {
			TreeSet<String> ids = new TreeSet<String>();
			for (TGNode n : vc.getVisibleDrawableNodeList()) {
				ids.add(n.getOrgNode().getId());
			}
			return ids.toArray(new String[0]);
		});
	}

	/** Selects the combo box item shown as the text (the items may be other objects than strings). */
	static void pick(Container root, String text) throws Exception {
		// The first combo box holding an item with that text is chosen, and the selection is made
		// on the event thread.
		JComboBox<?> box = Gui.find(root, JComboBox.class, b -> index(b, text) >= 0);
		Gui.edt(() -> box.setSelectedIndex(index(box, text)));
	}

	static int index(JComboBox<?> box, String text) {
		for (int i = 0; i < box.getItemCount(); i++) {
			// Items are matched by their string form; a null item reads as "null".
			if (text.equals(String.valueOf(box.getItemAt(i)))) return i;
		}
		// The result -1 means no item matched, so the predicate in pick rejects that box.
		return -1;
	}

	/** Checks the node in the key-set node list of the tool's window. */
	void check(Container tool, String id) throws Exception {
		// Items are looked up by node set and id in the tool's key-set model.
		KeySetAnyNodeModel keys = Gui.find(tool, NodeSelectorTabbedComponent.class).getKeySetModel();
		Gui.edt(() -> keys.setSelected(keys.getItem(agents, id), true));
	}

	/** Clicks the button without waiting, for one that shows a modal message. */
	static void clickLater(Container root, String text) throws Exception {
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()));
		// The caller returns at once, so it can answer the modal message that the click raises.
		SwingUtilities.invokeLater(button::doClick);
	}

	@Test
	public void keySetSelectorShowsOnlyTheCheckedNode() throws Exception {
		Gui.edt(vc::keySetSelectorMenu);
		Container d = vc.getFrame().getKeySetDialog();
		Gui.waitFor(d::isShowing);
		check(d, "bob");
		VisualizeNetworkTest.click(d, "Show Only Checked Items");
		assertArrayEquals(new String[] {"bob"}, drawn());
		VisualizeNetworkTest.click(d, "Close");
		assertFalse(d.isShowing());
	}

	@Test
	public void pathFinderShowsWhatTheEngineFound() throws Exception {
		Gui.edt(vc::pathFinderMenu);
		PathFinderDialog d = vc.getFrame().getPathFinderDialog();
		Gui.waitFor(d::isShowing);
		// The endpoints are set directly on the selector component instead of through its widgets.
		PathFinderDialog.EndpointSelector ends = Gui.find(d, PathFinderDialog.EndpointSelector.class);
		Gui.edt(() -> {
			ends.setStartNode(agents.getNode("ann"));
			ends.setEndNode(agents.getNode("cat"));
		});
		// The engine stand-in finds no path: the hierarchy layout of the path says so.
		clickLater(d, " Run ");
		// Gui.answer presses OK on the message and returns its text.
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("Operations yield a single node."));
		assertArrayEquals(new String[0], drawn());
		// The label carries only its prefix because no length was found.
		assertEquals("Shortest path length: ", Gui.find(d, JLabel.class,
				l -> String.valueOf(l.getText()).startsWith("Shortest path length")).getText());
		VisualizeNetworkTest.click(d, "Close");
		assertFalse(d.isShowing());
	}

	@Test
	public void sphereOfInfluenceSelectsTheEgo() throws Exception {
		Gui.edt(vc::sphereOfInfluenceMenu);
		Container d = vc.getFrame().getSphereOfInfluenceDialog();
		Gui.waitFor(d::isShowing);
		check(d, "ann");
		// The ego is pinned; the engine stand-in computes no sphere, so no node is left shown.
		assertTrue(vc.getDrawableNode(agents.getNode("ann")).isPinned());
		assertFalse(vc.getDrawableNode(agents.getNode("bob")).isPinned());
		assertArrayEquals(new String[0], drawn());
		// Calling the handler again while the dialog shows closes it, as the assertion below
		// checks.
		Gui.edt(vc::sphereOfInfluenceMenu);
		assertFalse(d.isShowing());
	}

	@Test
	public void backwardsInfluenceMirrorsTheInfluencers() throws Exception {
		Gui.edt(vc::backwardsInfluenceMenu);
		Container d = vc.getFrame().getBackwardsInfluenceDialog();
		Gui.waitFor(d::isShowing);
		check(d, "cat");
		// One level back: cat and bob (bob -> cat) drawn as mirror copies, the network hidden.
		assertArrayEquals(new String[] {"bob copy", "cat copy"}, drawn());
		// As with sphere of influence, the second call to the handler closes the dialog.
		Gui.edt(vc::backwardsInfluenceMenu);
		assertFalse(d.isShowing());
	}

	@Test
	public void backwardsInfluenceKeepsEveryLinkOfOneInfluencer() throws Exception {
		// dan also influences cat: one level back from ann and cat, without cycles, dan's links to
		// both are kept beside bob -> cat.
		MetaMatrix m = VisualizeNetworkTest.teams();
		Nodeset a = m.getNodeset("agent");
		m.getGraph("agent x agent").createEdge(a.getNode("dan"), a.getNode("cat"), 1f);
		// The method is called directly, without the dialog. The focus nodes are ann and cat, at
		// depth 1, over the agent node set.
		MetaMatrix back = edu.cmu.casos.visualizer.dialogs.BackwardsInfluenceDialog.computeBackwardsInfluence(m,
				Arrays.asList(a.getNode("ann"), a.getNode("cat")), 1, false, false, false, Arrays.asList(a));
		// The three links are dan->ann, bob->cat and the added dan->cat.
		assertEquals(3, back.getGraph("agent: Level 1xagent: Level 0").getEdgeCount());
	}

	@Test
	public void aFileThatFailsToParseLeavesTheCanvasShown() throws Exception {
		// The content is not XML, so parsing must fail.
		File bad = File.createTempFile("notANetwork", ".xml");
		bad.deleteOnExit();
		Files.write(bad.toPath(), "not a network".getBytes());
		// loadFile is queued because it raises a modal error message that the next line answers.
		SwingUtilities.invokeLater(() -> vc.loadFile(bad.getPath()));
		assertTrue(Gui.answer(JOptionPane.OK_OPTION).startsWith("The following error occured when opening this file"));
		// After the failure the canvas is still visible.
		assertTrue(Gui.onEdt(vc.getTgPanel()::isVisible));
	}

	@Test
	public void anSvgSavedUnderAGermanLocaleHasPlainNumbers() throws Exception {
		File svg = File.createTempFile("teams", ".svg");
		svg.deleteOnExit();
		// The German locale formats decimals with a comma. The previous default is restored in
		// finally, so later tests are unaffected even if the save fails.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Gui.onEdt(() -> {
				ImageBuilder.writeSvgInHouseFromImage(svg.getPath(), vc);
				return null;
			});
		} finally {
			Locale.setDefault(locale);
		}
		NodeList circles = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svg).getElementsByTagName("circle");
		assertTrue(circles.getLength() > 0);
		for (int i = 0; i < circles.getLength(); i++) {
			// parseDouble throws on a comma decimal such as "12,5", so each cx value must use a
			// dot.
			Double.parseDouble(((Element) circles.item(i)).getAttribute("cx"));
		}
	}

	@Test
	public void sceneWithCyclesHidesTheIsolate() throws Exception {
		Gui.edt(vc::sceneSelectorMenu);
		Container d = vc.getFrame().getSceneSelectorDialog();
		Gui.waitFor(d::isShowing);
		// Choosing "Motifs" and creating a filter must happen before "Cycles" becomes available to
		// pick.
		pick(d, "Motifs");
		VisualizeNetworkTest.click(d, "Create Filter");
		pick(d, "Cycles");
		VisualizeNetworkTest.click(d, "Apply Filters");
		// Filters apply asynchronously, so the test waits for eve, which lies on no cycle, to be
		// hidden.
		Gui.waitFor(() -> !shown("eve"));
		assertArrayEquals(new String[] {"ann", "bob", "cat", "dan"}, drawn());
		VisualizeNetworkTest.click(d, "Close");
		assertFalse(d.isShowing());
	}

	@Test
	public void groupViewerGathersTheAgentsInMetaNodes() throws Exception {
		Gui.edt(vc::groupViewerMenu);
		Container d = vc.getFrame().getGroupViewerWindow();
		Gui.waitFor(d::isShowing);
		// The first pick chooses the grouping method and the second chooses the network to group.
		pick(d, "K-Fog");
		pick(d, "agent x agent");
		VisualizeNetworkTest.click(d, "Compute");
		// Every agent is now inside a group's meta-node, which is drawn instead.
		for (String id : new String[] {"ann", "bob", "cat", "dan", "eve"}) {
			// The id is the failure message, so a failure names the agent that is still drawn.
			assertFalse(id, Arrays.asList(drawn()).contains(id));
		}
		assertTrue(drawn().length > 0);
		VisualizeNetworkTest.click(d, "Close");
		assertFalse(d.isShowing());
	}

	/** Walks a micro-simulation dialog to its controls page: the agents, their network and ann as the source. */
	static void toControlsPage(MicroSimulationDialog d) throws Exception {
		// The agent node set and its network are chosen on the first page, and ann is chosen as
		// the source on the second page.
		pick(d, "agent");
		JCheckBox knows = Gui.find(d, JCheckBox.class, c -> "agent x agent".equals(c.getText()));
		Gui.edt(knows::doClick);
		VisualizeNetworkTest.click(d, "Next >");
		NodeSelectorComponent sources = Gui.find(d, NodeSelectorComponent.class);
		Gui.edt(() -> sources.getKeySetModel().setSelected("ann", true));
		VisualizeNetworkTest.click(d, "Next >");
	}

	@Test
	public void microSimulationSpreadsAnIdeaAlongTheRing() throws Exception {
		// Before the run, bob's colour is the colour of a node the idea has not yet reached; each
		// step is checked against it.
		Color red = color("bob");
		// The handler is queued because the dialog may block the event thread. Gui.find with a
		// null root searches every window.
		SwingUtilities.invokeLater(vc::microSimulationMenu);
		MicroSimulationDialog d = Gui.find(null, MicroSimulationDialog.class);
		toControlsPage(d);
		// Links of weight 1 and no resistance: each step passes the idea on along ann -> bob -> cat.
		AbstractButton step = Gui.find(d, AbstractButton.class, b -> "Step Forward".equals(b.getToolTipText()));
		Gui.edt(step::doClick);
		assertNotEquals(red, color("ann"));
		assertEquals(red, color("bob"));
		Gui.edt(step::doClick);
		assertNotEquals(red, color("bob"));
		assertEquals(red, color("cat"));
		VisualizeNetworkTest.click(d, "Cancel");
		assertFalse(d.isShowing());
	}

	@Test
	public void createAndAnalyzeMicroSimulationsReachesItsControlsPage() throws Exception {
		OraController ora = VisualizeNetworkTest.ora(mm);
		SwingUtilities.invokeLater(ora::createAndAnalyzeMicroSimsMenu);
		// The create-and-analyze dialog is a MicroSimulationDialog, so the same page walk applies
		// to it.
		MicroSimulationDialog d = Gui.find(null, MicroSimCreateAndAnalyzeDialog.class);
		toControlsPage(d);
		// Gui.find is used as an assertion here: it fails if the button is not present.
		Gui.find(d, AbstractButton.class, b -> "Generate MicroSimulation Matrix".equals(b.getText()));
		VisualizeNetworkTest.click(d, "Cancel");
		assertFalse(d.isShowing());
	}

	@Test
	public void nodeLocatorOpensWithEveryNodeHidden() throws Exception {
		// Every node is hidden first, and the test waits until the visible list is empty before
		// opening the locator.
		Gui.edt(vc::hideAllNodesAndEdges);
		Gui.waitFor(() -> vc.getVisibleDrawableNodeList().isEmpty());
		SwingUtilities.invokeLater(vc::nodeLocatorMenu);
		// Finding the dialog at all is the check: the locator must open with nothing visible.
		Gui.find(null, NodeLinkFinderDialog.class);
	}

	@Test
	public void aRightClickFirstInMultiSelectSelectsNothing() throws Exception {
		TouchgraphCanvas canvas = vc.getTgPanel();
		Gui.edt(vc.getFrame().getTouchgraphLayoutPanel()::activateMultiSelectUI);
		Gui.edt(() -> {
			for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
				// A right-button press and release at (5, 5) with no prior selection, and the
				// popup-trigger flag false.
				canvas.dispatchEvent(new MouseEvent(canvas, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
			}
		});
		assertEquals(0, canvas.getNodeSelectionList().size());
	}

	@Test
	public void reverseDirectionMovesALinkIntoANewInverseNetwork() throws Exception {
		// The organization node set and link are added on the event thread, where the visualizer
		// reacts to changes in the model.
		Nodeset orgs = mm.getOrCreateNodeset("organization", "Organization");
		Gui.edt(() -> mm.getOrCreateNetwork("agent x organization", agents, orgs)
				.createEdge(agents.getNode("ann"), orgs.getOrCreateNode("acme"), 1f));
		Graph works = mm.getGraph("agent x organization");
		TouchgraphCanvas canvas = vc.getTgPanel();
		// The test waits until the visualizer has drawn an edge for the new link before hovering
		// it.
		Gui.waitFor(() -> vc.getTGEdge(works.getLink(agents.getNode("ann"), orgs.getNode("acme"))) != null);
		Gui.edt(() -> {
			// The node hover is cleared so the right-click release targets the edge.
			canvas.setMouseOverNode(null);
			canvas.setMouseOverEdge(vc.getTGEdge(works.getLink(agents.getNode("ann"), orgs.getNode("acme"))));
			new GLNavigateUI(vc.getFrame().getTouchgraphLayoutPanel(), vc)
					.processRelease(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		JMenuItem reverse = Gui.find(null, JMenuItem.class, i -> "Reverse Direction".equals(i.getText()));
		Gui.edt(reverse::doClick);
		// After reversal, exactly one organization-by-agent graph must hold acme->ann, and the
		// original graph must be empty.
		List<Graph> inverse = mm.getIncidentGraphs(orgs, agents);
		assertEquals(1, inverse.size());
		assertTrue(inverse.get(0).getLink(orgs.getNode("acme"), agents.getNode("ann")) != null);
		assertEquals(0, works.getEdgeCount());
	}

	@Test
	public void linkWidthFromThePreferencesTakesASpinnerStep() throws Exception {
		vc.getPreferencesModel().setStringValue("Link Width", "2.0");
		// loadPreferences pushes the stored "2.0" into the frame's controls.
		Gui.edt(vc.getFrame()::loadPreferences);
		// The width spinner is recognised by its Double maximum of 40.
		JSpinner width = Gui.find(vc.getFrame(), JSpinner.class, s -> s.getModel() instanceof SpinnerNumberModel
				&& Double.valueOf(40).equals(((SpinnerNumberModel) s.getModel()).getMaximum()));
		Gui.edt(() -> width.setValue(width.getNextValue()));
		// One step up from 2.0 gives 2.5, so the spinner's step is 0.5.
		assertEquals(2.5f, vc.getEdgeWidth(), 0f);
	}

	@Test
	public void strongestConnectionsShowTheTopPercentOfTheLinks() throws Exception {
		// ann's links, strongest first: cat 3, eve 2, bob 1, dan 1; the top 25% is the one to cat.
		Graph knows = mm.getGraph("agent x agent");
		Gui.edt(() -> {
			knows.createEdge(agents.getNode("ann"), agents.getNode("cat"), 3f);
			knows.createEdge(agents.getNode("ann"), agents.getNode("eve"), 2f);
		});
		// Only ann is drawn, and ann is right-clicked.
		Gui.edt(vc::keySetSelectorMenu);
		Container d = vc.getFrame().getKeySetDialog();
		Gui.waitFor(d::isShowing);
		check(d, "ann");
		VisualizeNetworkTest.click(d, "Show Only Checked Items");
		VisualizeNetworkTest.click(d, "Close");
		TouchgraphCanvas canvas = vc.getTgPanel();
		Gui.edt(() -> {
			canvas.setMouseOverNode(vc.getDrawableNode(agents.getNode("ann")));
			new GLNavigateUI(vc.getFrame().getTouchgraphLayoutPanel(), vc)
					.processRelease(new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		JMenu visibility = Gui.find(null, JMenu.class, m -> "Visibility...".equals(m.getText()));
		Gui.edt(visibility::doClick);
		clickLater(null, "Show Strongest Connections...");
		JSpinner percent = Gui.find(null, JSpinner.class, s -> SwingUtilities.getAncestorOfClass(JOptionPane.class, s) != null);
		// A quarter of ann's four links is one link, the strongest one, to cat.
		Gui.edt(() -> percent.setValue(25.0));
		Gui.answer(JOptionPane.OK_OPTION);
		Gui.waitFor(() -> shown("cat"));
		// The weight-2 link to eve falls outside the top 25%, so eve stays hidden.
		assertFalse(shown("eve"));
	}
}
