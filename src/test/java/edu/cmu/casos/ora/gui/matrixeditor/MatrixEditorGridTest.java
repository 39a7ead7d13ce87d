/*
 * Tests matrix-editor Swing parts without the main window. It covers a JGrid over GraphGridModel
 * with the number renderer and editor, the text renderer, the operation input panel switching
 * layouts, chart filtering, the move-nodes dialog's close path, and two split button classes. Most
 * tests build a small network with knows(), do the Swing work inside invokeAndWait or Gui.edt, and
 * then check the Graph itself. Tests that need a screen are skipped when the environment is
 * headless.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components.MoveNodesDialog;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.algorithms.MoveNodes;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.OperationInputDescription;
import edu.cmu.casos.ora.gui.matrixeditor.panel.attributes.OperationInputPanel;
import edu.cmu.casos.ora.gui.matrixeditor.panel.charts.ChartController;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.JGrid;

import org.junit.Assume;
import org.junit.Test;

/** The matrix editor's grid shows a network's links, selects a cell and writes an edit to the network. */
public class MatrixEditorGridTest {
	/** A network "knows" over the agents alice and bob, without links. */
	static Graph knows() {
		// A new MetaMatrix is built on each call, so links set in one test are never seen by
		// another.
		MetaMatrix mm = new MetaMatrix("m");
		Nodeset agents = mm.getOrCreateNodeset("agent", "Agent");
		agents.getOrCreateNode("alice");
		agents.getOrCreateNode("bob");
		return mm.getOrCreateNetwork("knows", agents, agents);
	}

	@Test
	public void gridShowsNetworkAndEditReachesMetaNetwork() throws Exception {
		Graph g = knows();
		g.setLinkValue("alice", "bob", 2f);
		GraphGridModel model = new GraphGridModel(g, false);

		SwingUtilities.invokeAndWait(() -> {
			JGrid grid = new JGrid(model);
			DefaultStyleModel style = new DefaultStyleModel();
			style.setRenderer(Number.class, new NumberCellRenderer());
			style.setEditor(Number.class, new NumberCellEditor());
			grid.setStyleModel(style);
			assertEquals(2, grid.getRowModel().getCount());
			// Row 0 is alice and column 1 is bob, so this cell shows the link of 2 that was just
			// set.
			JLabel shown = (JLabel) grid.prepareRenderer(grid.getCellRenderer(0, 1), 0, 1);
			assertTrue(shown.getText().startsWith("2"));

			// a double click opens the number editor on bob -> alice
			MouseEvent click = new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, 0, 0, 80, 30, 2, false, MouseEvent.BUTTON1);
			assertEquals(1, grid.rowAtPoint(click.getPoint()));
			assertTrue(grid.editCellAt(1, 0, click));
			((JTextField) grid.getEditorComponent()).setText("3");
			// stopCellEditing commits "3" through the model and ends editing, so no current editor
			// is left.
			grid.getCurrentCellEditor().stopCellEditing();
			assertEquals(null, grid.getCurrentCellEditor());
			grid.getSelectionModel().setSelectionRange(0, 0, 1, 1);
			assertTrue(grid.isSelected(1, 0));
		});
		// The edit reached only bob to alice in the Graph, and the earlier link from alice to bob
		// is still 2.
		assertEquals(3f, g.getLinkValue("bob", "alice"), 0f);
		assertEquals(2f, g.getLinkValue("alice", "bob"), 0f);
	}

	@Test
	public void textCellShowsItsOwnText() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JGrid grid = new JGrid(new GraphGridModel(knows(), false));
			TextCellRenderer renderer = new TextCellRenderer();
			// The renderer first draws alice. The second call must then show bob, not text kept
			// from the previous cell.
			renderer.getRendererComponent(0, 0, "alice", null, false, false, grid);
			assertEquals("bob", ((JTextField) renderer.getRendererComponent(0, 1, "bob", null, false, false, grid)).getText());
		});
	}

	@Test
	public void switchedOperationInputsAreLaidOut() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		OperationInputPanel panel = new OperationInputPanel();
		try {
			Gui.edt(() -> {
				panel.initialize(Collections.emptyList(), OperationInputDescription.UNARY);
				JFrame frame = new JFrame();
				frame.add(panel);
				frame.setSize(400, 300);
				frame.setVisible(true);
			});
			// The panel is initialized again with MULTI after it is already showing, and the new
			// inputs must still get a height.
			Gui.edt(() -> panel.initialize(Collections.emptyList(), OperationInputDescription.MULTI));
			Gui.edt(() -> assertTrue(panel.getComponent(1).getHeight() > 0));	// the checkbox list
		} finally {
			Gui.disposeAll();
		}
	}

	@Test
	public void hiddenRowLeavesLinkCellsEditableAndSelfLoopCellLocked() throws Exception {
		Graph g = knows();
		g.setAllowSelfLoops(false);
		GraphGridModel model = new GraphGridModel(g, false);
		// rows show only bob, columns alice and bob
		model.getSourceNodes().setVisible(Collections.singleton("alice"), false);

		SwingUtilities.invokeAndWait(() -> {
			JGrid grid = new JGrid(model);
			assertTrue(grid.editCellAt(0, 0, null));	// bob -> alice
			// The open editor is cancelled before another cell is tried.
			grid.getCurrentCellEditor().cancelCellEditing();
			// Self-loops are turned off, so the bob to bob cell must refuse editing.
			assertFalse(grid.editCellAt(0, 1, null));	// bob -> bob
		});
	}

	@Test
	public void chartBarsShowOnlyTheChosenLinkValues() {
		Graph g = knows();
		g.setLinkValue("alice", "bob", 2f);
		ChartController charts = new ChartController(null);
		charts.setData(g, true, Arrays.asList(0, 1));
		// The two-by-two network holds one 2 and three zeros, so the bar keys are "0.0" and "2.0".
		// After only 2 is chosen, just "2.0" is left.
		assertEquals(new HashSet<>(Arrays.asList("0.0", "2.0")), new HashSet<>(charts.createBarchartDataset().getColumnKeys()));
		charts.setValuesToShow(Collections.singletonList(2f));
		assertEquals(Collections.singletonList("2.0"), charts.createBarchartDataset().getColumnKeys());
	}

	@Test
	public void closingTheMoveDialogAfterAFailedMoveCancelsIt() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Graph g = knows();
		Nodeset orgs = g.getMetaMatrix().getOrCreateNodeset("organization", "Organization");
		// Adds an organization nodeset and a network from agents into it before the dialog is
		// built.
		g.getMetaMatrix().getOrCreateNetwork("member", g.getSourceNodeClass(), orgs);
		MoveNodes move = new MoveNodes(Collections.singletonList(g.getSourceNodeClass().getNode("alice")));
		MoveNodesDialog[] result = new MoveNodesDialog[1];
		// The dialog is built with invokeLater because its constructor returns only after the
		// window closes. result[0] is set at that point, which the wait below depends on.
		SwingUtilities.invokeLater(() -> result[0] = new MoveNodesDialog(new JPanel(), move));
		try {
			JDialog d = Gui.find(null, JDialog.class, w -> "Move or Copy Nodes".equals(w.getTitle()));
			// no destination network named: Move is refused, then the window's close button is used
			MoveNodesDialog.GraphMapContainerControl map = Gui.find(d, MoveNodesDialog.GraphMapContainerControl.class);
			// Empties every editable combo box in the map control, so no destination network is
			// named.
			Gui.edt(() -> clearEditors(map));
			JButton moveButton = Gui.find(d, JButton.class, b -> "Move".equals(b.getText()));
			SwingUtilities.invokeLater(moveButton::doClick);
			// Answers the message that refuses the move.
			Gui.answer(JOptionPane.OK_OPTION);
			// Sends the same closing event that the window's title-bar close button produces.
			Gui.edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
			Gui.waitFor(() -> result[0] != null);
			assertTrue(result[0].isCanceled());
		} finally {
			Gui.disposeAll();
		}
	}

	@Test
	public void aSplitButtonActsOnlyOnAReleaseOverItWhileEnabled() throws Exception {
		// The same three releases are checked against both SplitButton classes.
		for (JButton button : new JButton[] {new edu.cmu.casos.OraUI.mainview.datasets.view.composer.SplitButton("Delete"),
				new edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton("Delete")}) {
			int[] runs = new int[1];
			SwingUtilities.invokeAndWait(() -> {
				button.addActionListener(e -> runs[0]++);
				// The size and layout are set so that x 10 falls on the title part of the button.
				button.setSize(200, 25);
				button.doLayout();
				// a release on the title runs the action; one far left of the button, or on it once disabled, does not
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
				assertEquals(1, runs[0]);
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, -300, 10, 1, false, MouseEvent.BUTTON1));
				button.setEnabled(false);
				button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON1));
			});
			// Only the first release may run the action. The message names the class that failed.
			assertEquals(button.getClass().getName(), 1, runs[0]);
		}
	}

	/**
	 * Searches the tree depth first and sets the editor text of each editable combo box to empty.
	 * Other containers, including combo boxes that are not editable, are searched in turn.
	 */
	static void clearEditors(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JComboBox && ((JComboBox<?>) k).isEditable()) {
				((JComboBox<?>) k).getEditor().setItem("");
			} else if (k instanceof Container) {
				clearEditors((Container) k);
			}
		}
	}
}
