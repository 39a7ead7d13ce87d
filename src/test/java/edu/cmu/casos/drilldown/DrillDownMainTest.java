/*
 * Covers the drill-down and time-tracker views. The first test runs DrillDownMain on a small task
 * tree and reads the PNG back. The second builds a time tracker over a network whose second step
 * leads to a location the first step does not have. The third, which needs a display, opens the
 * drill-down dialog on a frame, switches the chosen dynamic meta-network and checks that the
 * start-node box follows; the periods helper builds the two networks for it. GUI steps go through
 * Gui, on the event thread, and every window is disposed at the end.
 */
package edu.cmu.casos.drilldown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.visualizer.timetracker.TimeTrackerDiscrete;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** DrillDownMain -input -output -rootID writes a PNG of the tree below the root. */
public class DrillDownMainTest {
	/**
	 * Gives each test a fresh folder that is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAnImageOfTheDrillDownView() throws Exception {
		File input = tmp.newFile("tree.xml");
		// Task goal has two directed children, plan and act; -rootID goal draws the tree from that
		// node.
		Files.write(input.toPath(), ("<DynamicMetaNetwork id=\"t\"><MetaNetwork id=\"t\"><nodes>"
				+ "<nodeset id=\"task\" type=\"Task\"><node id=\"goal\"/><node id=\"plan\"/><node id=\"act\"/></nodeset>"
				+ "</nodes><networks><network id=\"task x task\" source=\"task\" target=\"task\" isDirected=\"true\">"
				+ "<link source=\"goal\" target=\"plan\"/><link source=\"goal\" target=\"act\"/>"
				+ "</network></networks></MetaNetwork></DynamicMetaNetwork>").getBytes("UTF-8"));
		File png = new File(tmp.getRoot(), "tree.png");
		String[] args = {"-input", input.getPath(), "-output", png.getPath(), "-rootID", "goal"};
		// doMain must report success before the image is read.
		assertTrue(new DrillDownMain().doMain(args));
		BufferedImage image = ImageIO.read(png);
		// ImageIO.read gives null when the file is not an image it can decode.
		assertNotNull(image);
		assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
	}

	@Test
	public void timeTrackerSkipsALocationMissingFromTheFirstStep() throws Exception {
		// The locations come from the first step; the second step's target is not among them.
		MetaMatrix mm = new MetaMatrix("moves");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNode("ann");
		Nodeset early = mm.getOrCreateNodeset("place 1", "Location");
		early.getOrCreateNode("home");
		Nodeset late = mm.getOrCreateNodeset("place 2", "Location");
		late.getOrCreateNode("work");
		mm.getOrCreateNetwork("step 1", agents, early).createEdge(agents.getNode("ann"), early.getNode("home"), 1f);
		mm.getOrCreateNetwork("step 2", agents, late).createEdge(agents.getNode("ann"), late.getNode("work"), 1f);
		// The test passes as long as the graph is built without an exception.
		assertNotNull(new TimeTrackerDiscrete(mm).getMxGraph());
	}

	/** Two periods in which the given agent knows a second one. */
	static DynamicMetaNetwork periods(String id, String agent) {
		// Each keyframe's date is period × 86400000 ms, that is one and two days after the epoch.
		DynamicMetaNetwork dmn = new DynamicMetaNetwork(id);
		dmn.setMetaMatrixEmulation(false);
		for (int period = 1; period <= 2; period++) {
			MetaMatrix mm = dmn.getOrCreateKeyframeMetaNetwork(new Date(period * 86400000L));
			Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
			// In both periods the agent is linked to a second agent named after it plus " 2", such
			// as "ann 2".
			mm.getOrCreateNetwork("agent x agent", agents, agents).createEdge(agents.getOrCreateNode(agent), agents.getOrCreateNode(agent + " 2"), 1f);
		}
		return dmn;
	}

	@Test
	public void theStartNodesFollowTheChosenDynamicMetaNetwork() throws Exception {
		// Skipped when no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Points user.home at a temporary folder, so the preferences file is created there.
		System.setProperty("user.home", tmp.newFolder("home").getPath());
		// Swing objects are created on the event thread; onEdt hands the controller back to the
		// test thread.
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		Gui.edt(() -> new OraFrame(ora, false));
		DynamicMetaNetwork first = periods("first", "ann"), second = periods("second", "zed");
		Gui.edt(() -> {
			ora.getDatasetModel().add(first);
			ora.getDatasetModel().add(second);
			// The first network is selected when the dialog opens, so the test has something to
			// switch away from.
			ora.getDatasetModel().setSelectionList(Arrays.<IDynamicMetaNetworkElement>asList(first));
		});
		// Queued without waiting, so the test thread can go on to poll for the dialog with
		// Gui.find.
		SwingUtilities.invokeLater(ora::networkDrillDownMenu);
		try {
			DynamicDrillDownDialog dialog = Gui.find(null, DynamicDrillDownDialog.class);
			// The first combo box found in the dialog is taken as the network chooser.
			JComboBox<?> networks = Gui.find(dialog, JComboBox.class);
			Gui.edt(() -> networks.setSelectedItem(second));
			// The start-node box is found as the combo box whose selected item is an OrgNode.
			JComboBox<?> starts = Gui.find(dialog, JComboBox.class, b -> b.getSelectedItem() instanceof OrgNode);
			// Once the second network is chosen, its agent "zed" is expected as the start node,
			// not "ann".
			assertEquals("zed", Gui.onEdt(() -> ((OrgNode) starts.getSelectedItem()).getId()));
		} finally {
			// Windows are disposed even when an assertion fails, so later tests start without
			// them.
			Gui.disposeAll();
		}
	}
}
