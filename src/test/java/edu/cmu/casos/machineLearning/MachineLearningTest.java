package edu.cmu.casos.machineLearning;

import static org.junit.Assert.assertEquals;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The machine learning job: a decision tree on a nodeset's attributes, trained by the program's
 * native engine. The engine here is a stand-in that computes nothing, so the window reports that
 * the run failed and no result network is added.
 */
public class MachineLearningTest {

	/**
	 * Runs after every test, passed or failed, so windows left by one test are gone before the
	 * next one searches for components.
	 */
	@After
	public void closeWindows() throws Exception {
		Gui.disposeAll();
	}

	/**
	 * Three agents, each with two attributes, age and rank, so the column table below lists
	 * exactly two rows.
	 */
	static MetaMatrix staff() {
		MetaMatrix mm = new MetaMatrix("staff");
		Nodeset agents = mm.getOrCreateNodeset("agent", "agent");
		String[][] rows = {{"ann", "30", "chief"}, {"bob", "41", "clerk"}, {"cid", "25", "clerk"}};
		for (String[] row : rows) {
			OrgNode node = agents.getOrCreateNode(row[0]);
			node.addProperty("age", "Number", row[1]);
			node.addProperty("rank", "Text", row[2]);
		}
		return mm;
	}

	/** Clicks at the middle of the rectangle, as the mouse does. */
	static void click(Component c, Rectangle r) throws Exception {
		// Sent on the event thread as one plain click: click count 1, no modifiers and no popup
		// trigger.
		Gui.edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				(int) r.getCenterX(), (int) r.getCenterY(), 1, false)));
	}

	@Test
	public void aDecisionTreeRunReportsThatTheEngineComputedNothing() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// A fresh home folder, so the controller reads and writes its preferences file in an empty
		// place.
		System.setProperty("user.home", Files.createTempDirectory("ml-home").toString());
		OraController ora = Gui.onEdt(() -> new OraController(".OraPreferences"));
		MetaMatrix mm = staff();
		Gui.edt(() -> {
			ora.getDatasetModel().add(mm);
			ora.machineLearningMenu();
		});

		// first the training data (the agent nodeset), then the column to predict (rank)
		JTree networks = Gui.find(null, JTree.class);
		// row 0 is the meta-network, row 1 its only nodeset
		int row = 1;
		Gui.edt(() -> {
			networks.expandRow(0);
			networks.setSelectionRow(row);
		});
		click(networks, Gui.onEdt(() -> networks.getRowBounds(row)));
		JTable columns = Gui.find(null, JTable.class, t -> t.getRowCount() == 2);
		// The column order is not assumed, so the row that holds "rank" is looked up.
		int rank = Gui.onEdt(() -> "rank".equals(columns.getValueAt(0, 0)) ? 0 : 1);
		Gui.edt(() -> columns.setRowSelectionInterval(rank, rank));
		click(columns, Gui.onEdt(() -> columns.getCellRect(rank, 0, true)));

		AbstractButton okay = Gui.find(null, AbstractButton.class, b -> "Okay".equals(b.getText()));
		// invokeLater rather than a call that waits, because the click starts the job and its
		// modal error message would block until answered.
		SwingUtilities.invokeLater(okay::doClick);
		assertEquals("An error occurred running DecisionTree.", Gui.answer(JOptionPane.OK_OPTION));
		// Only the staff meta-network is in the model, because the failed run added none.
		assertEquals(1, ora.getDatasetModel().getMetaMatrixCount());
	}
}
