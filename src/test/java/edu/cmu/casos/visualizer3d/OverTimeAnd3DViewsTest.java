/*
 * Builds a dynamic meta-network with two keyframes and adds it to the dataset of a fresh
 * OraController. Each test selects either the whole network or its first keyframe, then queues a
 * main-window handler. Windows the test opens are told apart from earlier ones by the window list
 * saved in @Before. The over-time checks move from 2 to 3 nodes when the slider reaches day two,
 * which adds cat. The spring-view test answers two prompts and then only waits for an OpenGL
 * context to be created.
 */
package edu.cmu.casos.visualizer3d;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.dialogs.DynamicOverTimeDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Networks over time and the 3-D views open from the main window's handlers on a two-day
 * meta-network made here, and step to the second day.
 */
public class OverTimeAnd3DViewsTest {
	private OraController ora;
	private DynamicMetaNetwork days;
	/** The windows open before the test: the views the test opens are the others. */
	private List<Window> before;

	/** Day 1: ann knows bob; day 2: bob knows cat as well. */
	static DynamicMetaNetwork days() {
		DynamicMetaNetwork dmn = new DynamicMetaNetwork("days");
		dmn.setMetaMatrixEmulation(false);
		// links[day] holds source-target pairs; day index 0 has one link and day index 1 has two.
		String[][][] links = {{{"ann", "bob"}}, {{"ann", "bob"}, {"bob", "cat"}}};
		for (int day = 0; day < links.length; day++) {
			// Each keyframe is dated (day + 1) whole days after the epoch in milliseconds: one day
			// for the first and two for the second.
			MetaMatrix mm = dmn.getOrCreateKeyframeMetaNetwork(new Date((day + 1) * 86400000L));
			Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
			Graph knows = mm.getOrCreateNetwork("agent x agent", agents, agents);
			for (String[] link : links[day]) {
				// Nodes are created per keyframe, so each day's agent set holds only the ids named
				// in that day's links.
				knows.createEdge(agents.getOrCreateNode(link[0]), agents.getOrCreateNode(link[1]), 1f);
			}
		}
		return dmn;
	}

	@Before
	public void controller() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ora = new OraController(".preferences");
		days = days();
		ora.getDatasetModel().add(days);
		// The list copy is taken after setup, so windows that open later are not in it.
		before = Arrays.asList(Window.getWindows());
	}

	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	private void select(IDynamicMetaNetworkElement element) {
		// The selection is replaced by this single element, which is what the menu handlers then
		// act on.
		ora.getDatasetModel().setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(Arrays.asList(element)));
	}

	private VisualizerFrame visualizer() throws Exception {
		return Gui.find(null, VisualizerFrame.class, f -> !before.contains(f));
	}

	/** Moves the over-time dialog's slider to the second day. */
	private void secondDay() throws Exception {
		DynamicOverTimeDialog overTime = Gui.find(null, DynamicOverTimeDialog.class, d -> !before.contains(d));
		// The slider with maximum 2 is the day slider, and value 2 selects the second keyframe.
		JSlider day = Gui.find(overTime, JSlider.class, s -> s.getMaximum() == 2);
		Gui.edt(() -> day.setValue(2));
	}

	private static Visualizer3DController view3D(VisualizerFrame frame) throws Exception {
		// The wait ensures a 3-D controller is present, so the findFirst().get() below finds one.
		Gui.waitFor(() -> frame.getVisualizationControllers().stream().anyMatch(c -> c instanceof Visualizer3DController));
		return Gui.onEdt(() -> (Visualizer3DController) frame.getVisualizationControllers().stream()
				.filter(c -> c instanceof Visualizer3DController).findFirst().get());
	}

	@Test
	public void networksOverTime() throws Exception {
		select(days);
		SwingUtilities.invokeLater(ora::viewNetworksOverTimeMenu);
		VisualizerFrame frame = visualizer();
		// Day one shows ann and bob.
		Gui.waitFor(() -> frame.getController().getVisibleDrawableNodeList().size() == 2);
		secondDay();
		// Day two adds cat.
		Gui.waitFor(() -> frame.getController().getVisibleDrawableNodeList().size() == 3);
	}

	@Test
	public void threeDView() throws Exception {
		select(days.getKeyframeMetaNetwork(days.getFirstDate()));
		SwingUtilities.invokeLater(ora::visualizer3DMenu);
		Visualizer3DController view = view3D(visualizer());
		Gui.waitFor(() -> view.getAllNodes().length == 2);
	}

	@Test
	public void threeDViewOverTime() throws Exception {
		select(days.getKeyframeMetaNetwork(days.getFirstDate()));
		SwingUtilities.invokeLater(ora::visualizer3DOverTimeMenu);
		Visualizer3DController view = view3D(visualizer());
		Gui.waitFor(() -> view.getAllNodes().length == 2);
		secondDay();
		Gui.waitFor(() -> view.getAllNodes().length == 3);
	}

	@Test
	public void springView() throws Exception {
		select(days);
		SwingUtilities.invokeLater(ora::visualizerSpring3DMenu);
		// the networks to lay out and to colour by: the one there is, twice
		Gui.answer("agent x agent");
		Gui.answer("agent x agent");
		JFrame spring = Gui.frame("3D Spring Visualization: days");
		GLJPanel canvas = Gui.find(spring, GLJPanel.class);
		// A created GL context shows the panel has initialised OpenGL.
		Gui.waitFor(() -> canvas.getContext() != null && canvas.getContext().isCreated());
	}
}
