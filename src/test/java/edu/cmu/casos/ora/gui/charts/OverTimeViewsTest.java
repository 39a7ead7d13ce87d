package edu.cmu.casos.ora.gui.charts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.charts.overtime.ComputedMeasureStats;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeWindow;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItem;
import edu.cmu.casos.ora.gui.charts.overtime.components.MeasureItemModel;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.controller.OraMain;
import edu.cmu.casos.ora.gui.mainview.NetworkDistanceOverTimeWindow;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.VectorMapWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.VectorSeriesCollection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The over-time views of the main window's menu on a two-day dynamic meta-network made here:
 * measures over time and network distance over time run through the native engine (a stand-in
 * that computes nothing, so no chart is drawn), and the vector map draws each node's move
 * between the days from its x and y attributes.
 */
public class OverTimeViewsTest {

	private static OraFrame frame;
	private static OraController controller;
	private static DynamicMetaNetwork days;

	@BeforeClass
	public static void open() throws Exception {
		File home = Files.createTempDirectory("ora-home").toFile();
		System.setProperty("user.home", home.toString());
		OraMain.main(new String[] { "NoFiles" });
		for (Frame f : Frame.getFrames()) {
			if (f instanceof OraFrame && f.isVisible()) {
				frame = (OraFrame) f;
			}
		}
		assertNotNull("main window open", frame);
		controller = frame.getController();

		// day 1: ann (1,1) knows bob (2,2); day 2: ann (3,1), bob (2,4), and bob knows cat (0,0)
		days = new DynamicMetaNetwork("days");
		days.setMetaMatrixEmulation(false);
		String[][][] nodes = { { { "ann", "1", "1" }, { "bob", "2", "2" } }, { { "ann", "3", "1" }, { "bob", "2", "4" }, { "cat", "0", "0" } } };
		for (int day = 0; day < nodes.length; day++) {
			MetaMatrix mm = days.getOrCreateKeyframeMetaNetwork(new Date((day + 1) * 86400000L));
			Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
			for (String[] n : nodes[day]) {
				OrgNode node = agents.getOrCreateNode(n[0]);
				node.addProperty("x", IPropertyIdentity.Type.NUMBER, n[1]);
				node.addProperty("y", IPropertyIdentity.Type.NUMBER, n[2]);
			}
			Graph knows = mm.getOrCreateNetwork("agent x agent", agents, agents);
			knows.createEdge(agents.getNode(0), agents.getNode(1), 1f);
			if (day == 1) {
				knows.createEdge(agents.getNode(1), agents.getNode(2), 1f);
			}
		}
		Gui.edt(() -> {
			controller.getDatasetModel().add(days);
			controller.getDatasetModel().setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(Arrays.asList(days)));
		});
	}

	/** Closes every window the test opened (a modal dialog's handler then returns). */
	@After
	public void closeWindows() throws Exception {
		Gui.edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w != frame) {
					w.dispose();
				}
			}
		});
	}

	@AfterClass
	public static void close() throws Exception {
		Gui.disposeAll();
	}

	/** The two days are picked from the main window's selection; the engine gives no slices and no measures to chart. */
	@Test
	public void measuresOverTime() throws Exception {
		SwingUtilities.invokeLater(controller::viewMeasuresOverTimeMenu);
		JDialog input = Gui.find(null, JDialog.class, d -> "Measures Over Time".equals(d.getTitle()));
		click(input, "Next >");
		click(input, "Run");
		Gui.gone(input);
		OverTimeWindow window = Gui.find(null, OverTimeWindow.class);
		Gui.waitFor(() -> window.getManager().getComputedMeasures() != null);
		assertEquals(2, (int) Gui.onEdt(() -> window.getManager().getDataset().getTimeSeries().size()));
		assertEquals(0, (int) Gui.onEdt(() -> window.getManager().getComputedMeasures().size()));
		assertTrue(Gui.onEdt(() -> window.getManager().getComputedMeasures().getData().getNodeClasses().isEmpty()));
	}

	/** A node whose mean is NaN (an empty row) ranks last, so the top entries keep their own positions. */
	@Test
	public void aNaNMeanRanksLast() throws Exception {
		assertArrayEquals(new int[] {2, 1}, ComputedMeasureStats.computeTopIndices(new double[] {Double.NaN, 1, 3}, 2));
	}

	/** A node attribute's item, in the chart windows of both programs, is of the attribute level, not the node level. */
	@Test
	public void attributeItemsAreOfTheAttributeLevel() throws Exception {
		MetaMatrix mm = new MetaMatrix("m");
		mm.getOrCreateNodeset("agent", "Agent").getOrCreateNode("ann").addProperty("x", IPropertyIdentity.Type.NUMBER, "1");
		String[] ann = { "ann" };
		List<MeasureItem> items = new ArrayList<MeasureItem>();
		new MeasureItemModel(null).addAttributeMeasureItems(mm, new edu.cmu.casos.dll.Measures.ComputeMeasuresResult.NodeClass("agent", "Agent", ann, ann), items);
		assertEquals(MeasureItem.MeasureLevel.ATTRIBUTE, items.get(0).getMeasureLevel());
		List<MeasureListModel.ListItem> listItems = new ArrayList<MeasureListModel.ListItem>();
		new MeasureListModel(null).addAttributeListItems(mm, new edu.cmu.casos.oradll.Measures.ComputeMeasuresResult.NodeClass("agent", "Agent", ann, ann), listItems);
		assertEquals(MeasureListModel.MeasureLevel.ATTRIBUTE, listItems.get(0).getMeasureLevel());
	}

	/** The engine gives no distances nor MDS coordinates: the chart keeps its empty placeholder and no network is output. */
	@Test
	public void networkDistanceOverTime() throws Exception {
		SwingUtilities.invokeLater(controller::networkDistanceOverTimeMenu);
		NetworkDistanceOverTimeWindow window = Gui.find(null, NetworkDistanceOverTimeWindow.class);
		Gui.find(window, JComboBox.class, c -> "agent x agent".equals(c.getSelectedItem()));
		JComboBox<?> algorithm = Gui.find(window, JComboBox.class, c -> "Euclidean".equals(String.valueOf(c.getSelectedItem())));
		JCheckBox output = Gui.find(window, JCheckBox.class);
		Gui.edt(() -> {
			algorithm.setSelectedIndex(1);
			output.setSelected(true);
		});
		int loaded = controller.getDatasetModel().getDynamicMetaMatrixList().size();
		click(window, "Run");
		ChartPanel chart = Gui.find(window, ChartPanel.class);
		Gui.edt(() -> {}); // the run has ended
		assertEquals("Euclidean", chart.getChart().getTitle().getText());
		assertEquals(0, chart.getChart().getXYPlot().getDataset().getItemCount(0));
		assertEquals(loaded, controller.getDatasetModel().getDynamicMetaMatrixList().size());
	}

	/** Arrows from day 1 to day 2 of the x and y attributes: ann's and bob's (cat is new on day 2). */
	@Test
	public void vectorMaps() throws Exception {
		SwingUtilities.invokeLater(controller::vectorMapsMenu);
		VectorMapWindow window = Gui.find(null, VectorMapWindow.class);
		Gui.edt(() -> {
			int i = 0;
			for (JComboBox<?> box : all(window)) {
				if (box.isEditable()) {
					box.setSelectedItem(i++ == 0 ? "x" : "y");
				}
			}
		});
		click(window, "Run Layout");
		ChartPanel chart = Gui.find(window, ChartPanel.class, c -> c.getChart().getXYPlot().getDataset() instanceof VectorSeriesCollection);
		VectorSeriesCollection arrows = (VectorSeriesCollection) chart.getChart().getXYPlot().getDataset();
		assertEquals("x x y", chart.getChart().getTitle().getText());
		assertEquals(2, arrows.getItemCount(0));
		assertEquals(2.0, arrows.getVectorXValue(0, 0), 0); // ann: x 1 -> 3
		assertEquals(2.0, arrows.getVectorYValue(0, 1), 0); // bob: y 2 -> 4
	}

	/** A measure the engine gives no value for puts every node at 0 on its axis; the layout still runs. */
	@Test
	public void vectorMapOfAMeasureWithoutValues() throws Exception {
		SwingUtilities.invokeLater(controller::vectorMapsMenu);
		VectorMapWindow window = Gui.find(null, VectorMapWindow.class);
		JRadioButton measure = Gui.find(window, JRadioButton.class, b -> "Measure".equals(b.getText()));
		Gui.edt(() -> {
			measure.doClick();
			for (JComboBox<?> box : all(window)) {
				if (box.isEditable()) {
					box.setSelectedItem("y");
				}
			}
		});
		click(window, "Run Layout");
		ChartPanel chart = Gui.find(window, ChartPanel.class, c -> c.getChart().getXYPlot().getDataset() instanceof VectorSeriesCollection);
		VectorSeriesCollection arrows = (VectorSeriesCollection) chart.getChart().getXYPlot().getDataset();
		assertEquals(2, arrows.getItemCount(0));
		assertEquals(0.0, arrows.getVectorXValue(0, 0), 0); // ann: x is 0 on both days
		assertEquals(2.0, arrows.getVectorYValue(0, 1), 0); // bob: y 2 -> 4
	}

	private static List<JComboBox<?>> all(Container root) {
		List<JComboBox<?>> found = new ArrayList<JComboBox<?>>();
		for (Component c : root.getComponents()) {
			if (c instanceof JComboBox) {
				found.add((JComboBox<?>) c);
			} else if (c instanceof Container) {
				found.addAll(all((Container) c));
			}
		}
		return found;
	}

	/** Presses the enabled button later on the event thread, as it may open a modal dialog. */
	private static void click(Container root, String text) throws Exception {
		AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
		SwingUtilities.invokeLater(button::doClick);
	}
}
