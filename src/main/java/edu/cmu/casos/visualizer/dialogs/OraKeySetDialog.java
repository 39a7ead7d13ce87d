/*
 * A dialog that hosts a key set node selector over a meta-matrix's nodesets and opens a new
 * visualizer showing either only the checked nodes or all nodes but them. Each start-up button
 * builds a new MetaMatrix from the dialog's matrix, removes nodes from it by comparing their ids
 * with the controller's selected items, and passes it to VisualizerFactory. Showing the dialog
 * reinitializes the selector; Close only hides it.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class OraKeySetDialog extends CasosDialog
{
	private static final String INSTRUCTIONS = 
	  "<html>Use the Key Set Selector to determine which nodes are visible in the visualizer.";

	/**
	 * Built from matrix's nodesets; its key set model feeds oraKeySetController.
	 */
	private NodeSelectorTabbedComponent nodeSelector;
	private KeySetNodeController oraKeySetController;
	private OraController controller;

	/**
	 * The meta-matrix the selector lists and run copies; reset sets it to null.
	 */
	private MetaMatrix matrix;

	/**
	 * Uses the parent meta-matrix currently selected in the dataset controller.
	 */
	public OraKeySetDialog(OraFrame frame)
	{
		super(frame, frame.getController().getPreferencesModel());
		setTitle("Node Selector");
		matrix = frame.getController().getDatasetController().getSelectedParentMetaMatrix();
		initialize(frame);
	}

	public OraKeySetDialog(OraFrame frame, MetaMatrix matrix)
	{
		super(frame, frame.getController().getPreferencesModel());
		setTitle("Key Set Selector");
		this.matrix = matrix;
		initialize(frame);
	}

	private void initialize(OraFrame frame) {
	  setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		controller = frame.getController();
		// The cast needs the factory to return a NodeSelectorDialogComponent; its south panel is
		// removed so this dialog supplies its own button row.
		nodeSelector = NodeSelectorDialogComponent.
				createBasicNodeSelectorComponent(frame.getController(), this, matrix.getNodesets());
		oraKeySetController = new KeySetNodeController(nodeSelector.getKeySetModel());
		((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();
		controller = frame.getController();

		JPanel _panel = new JPanel(new BorderLayout());
		_panel.setBorder(new EmptyBorder(10, 10, 10, 10));

		// Start-up buttons go to the left of the bottom row and Close to the right; the
		// instructions go on top.
		Box bottom = new Box(BoxLayout.X_AXIS);
		Box top = new Box(BoxLayout.PAGE_AXIS);
		createButtons(bottom);

		createCloseButton(bottom);

		createInstructions(top);

		_panel.add(top, BorderLayout.NORTH);
		_panel.add(bottom, BorderLayout.SOUTH);
		_panel.add(nodeSelector, BorderLayout.CENTER);

		add(_panel, BorderLayout.CENTER);
	}

	/**
	 * Clears the selector's state and drops the reference to the matrix.
	 */
	public void reset() {
		nodeSelector.reset();
		matrix = null;
	}

	private void createCloseButton(Box buttons)
	{
		Box closeBox = new Box(BoxLayout.Y_AXIS);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				OraKeySetDialog.this.setVisible(false);
			}
		});

		// The vertical glue pushes Close to the bottom of its box, in line with the lower edge of
		// the start-up group.
		closeBox.add(Box.createVerticalGlue());
		closeBox.add(closeButton);
		buttons.add(WindowUtils.wrapRight(closeBox));
	}

	/**
	 * Reinitializes the selector every time the dialog is shown, before it becomes visible; hiding
	 * skips this.
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			nodeSelector.initialize();
		}
		super.setVisible(visible);

	}

	/**
	 * false keeps only checked nodes and true removes them: with A checked and B not, run(false)
	 * leaves A and run(true) leaves B.
	 */
	public void run(boolean includeNotSelected)
	{
		MetaMatrix copy = new MetaMatrix(matrix);

		List<OrgNode> nodes = oraKeySetController.getSelectedItems();
		for (Nodeset set : copy.getNodesets())
		{
			for (int i = 0; i < set.size(); i++)
			{
				OrgNode node = set.getNode(i);
				boolean selected = isSelected(node, nodes);
				if ((selected && includeNotSelected) || (!selected && !includeNotSelected))
				{
					// Removal shifts the next node into slot i, so i is stepped back; without it
					// that node would be skipped.
					set.removeNode(node);
					i--;
				}
			}
		}

		System.out.println("Done");

		// Errors while creating the visualizer are printed and shown in an error dialog rather
		// than thrown.
		try {
		  VisualizerFactory.createVisualizer(copy, null, controller, true, true);

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Unable to open the visualizer: " + e.getMessage(),
					"Visualizer", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Matches by id rather than object identity, so nodes of the copied matrix match selections
	 * whether or not they are the same objects; each call scans the whole list.
	 */
	private boolean isSelected(OrgNode a, List<OrgNode> list)
	{
		for (OrgNode node : list)
		{
			if (node.getId().compareTo(a.getId()) == 0) return true;
		}
		return false;
	}

	/**
	 * Puts both start-up buttons in a titled vertical box on the left of bottom; "Show Only
	 * Checked Items" calls run(false) and the other run(true).
	 */
	public void createButtons(Box bottom) {
		JButton showVis = new JButton("Show Only Checked Items");
		showVis.setToolTipText("Show only the currently checked key set items in the visualizer");
		showVis.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				OraKeySetDialog.this.run(false);

			}
		});

		JButton hideVis = new JButton("Show All But Checked Items");
		hideVis.setToolTipText("Show everything BUT the currently checked key set items in the visualizer");
		
		hideVis.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				OraKeySetDialog.this.run(true);
			}
		});
		
		Box box = Box.createVerticalBox();
		box.setBorder(new TitledBorder("Visualizer Start-Up"));
		box.add(showVis);
		box.add(Box.createVerticalStrut(5));
		box.add(hideVis);
		
		bottom.add(WindowUtils.wrapLeft(box));

	}

	private void createInstructions(Box top)
	{
		JLabel instructions;

		instructions = new JLabel(INSTRUCTIONS);
		instructions.setBorder(new EmptyBorder(5, 5, 5, 5));

		top.add(instructions);
	}
	
	@Override
    protected void setDefaultBounds() {
        // Opens 500 pixels wide and 700 tall at position (0,0).
        setBounds(0, 0, 500, 700);
    }
}
