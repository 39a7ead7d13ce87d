/*
 * Dialog where the user checks nodes in a key set selector, then opens a visualizer showing only
 * those nodes or everything except them. A NodeSelectorTabbedComponent supplies the checked items
 * through its KeySetNodeController. run builds a MetaMatrix from the stored matrix, removes nodes
 * from each of its nodesets according to the checks, and hands it to VisualizerFactory. Both
 * constructors build the selector before initWindow, which places it in the centre with
 * instructions above and buttons below.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller.KeySetNodeController;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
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

public class OraKeySetDialog extends CasosDialog {
    private static final String INSTRUCTIONS =
	    "<html>Use the Key Set Selector to determine which nodes are visible in the visualizer.";

    private final NodeSelectorTabbedComponent nodeSelector;
    private final KeySetNodeController oraKeySetController;
    private final OraController controller;
    /**
     * Matrix the visualizer input is built from: either the dataset controller's selected parent
     * meta-matrix or the one passed in.
     */
    private MetaMatrix matrix;

    public OraKeySetDialog(OraFrame frame) {
	super(frame, frame.getController().getPreferencesModel());

	// This selector is created without an explicit matrix, and its south panel is removed, as in
	// the other constructor.
	nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(frame.getController(), this);
	oraKeySetController = nodeSelector.getKeySetController();
	((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();

	controller = frame.getController();
	matrix = controller.getDatasetController().getSelectedParentMetaMatrix();

	// title:
	setTitle("Node Selector");
	initWindow();
    }

    public OraKeySetDialog(OraFrame frame, MetaMatrix matrix) {
	super(frame, frame.getController().getPreferencesModel());

	nodeSelector = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(frame.getController(), this,
		matrix);
	oraKeySetController = nodeSelector.getKeySetController();
	((NodeSelectorDialogComponent) nodeSelector).removeSouthPanel();

	controller = frame.getController();

	// title:
	setTitle("Key Set Selector");
	this.matrix = matrix;

	initWindow();
    }

    private void createCloseButton(Box buttonBox) {
	Box verticalBox = new Box(BoxLayout.Y_AXIS);
	JButton close = new JButton("Close");
	close.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		// Close only hides the dialog, so the checked items and the stored matrix remain for the
		// next showing.
		OraKeySetDialog.this.setVisible(false);
	    }
	});

	verticalBox.add(Box.createVerticalGlue());
	verticalBox.add(close);

	buttonBox.add(WindowUtils.wrapRight(verticalBox));
    }
    
    public void setVisible(boolean visiblity){
    	// The selector grid is refreshed each time the dialog is shown, before the base class
    	// makes it visible.
    	if (visiblity) {
       	    nodeSelector.resetGrid();
       	}
           super.setVisible(visiblity);
    }

    public void run(boolean hide) {
	MetaMatrix tempMatrix = null;
	// Nodes are removed from tempMatrix's nodesets, and tempMatrix is the matrix the visualizer
	// receives.
	tempMatrix = new MetaMatrix(matrix);
	List<OrgNode> selectedNodes = oraKeySetController.getSelectedItems();
	for (Nodeset ns : tempMatrix.getNodesets()) {
	    // remove nodes from the nodeset based on checked List, delete
	    // only extra nodes
	    for (int i = 0; i < ns.size(); i++) {
		OrgNode node = ns.getNode(i);
		boolean found = isSelected(node, selectedNodes);
		// hide=true removes checked nodes and hide=false removes unchecked ones. With A, B and C
		// where only B is checked, false leaves only B and true leaves A and C. After each
		// removal, i steps back so the same index is read again.
		if ((found && hide) || (!found && !hide)) {
		    ns.removeNode(node);
		    i--;
		}

	    }
	}
	System.out.println("Done");

	try {
	    // Exceptions while opening the visualizer are logged and reported to the user.
	    VisualizerFactory.createVisualizer(tempMatrix, null, this.controller, true, true);
	} catch (Exception e) {
	    e.printStackTrace();
	    JOptionPane.showMessageDialog(this, "Unable to open the visualizer: " + e.getMessage(),
		    "Visualizer", JOptionPane.ERROR_MESSAGE);
	}
    }

    private boolean isSelected(OrgNode node, List<OrgNode> selectedNodes) {
	for (OrgNode sNode : selectedNodes) {
	    // Matches by id with compareTo, not by object identity, so a node counts as checked when
	    // any selected node has the same id; each call scans the whole list.
	    if (sNode.getId().compareTo(node.getId()) == 0) {
		return true;
	    }
	}
	return false;
    }

    @Override
    protected void setDefaultBounds() {
	this.setBounds(0, 0, 500, 700);
    }

    public void createButtons(Box b) {

	// "Show Only Checked Items" calls run(false) and the other button calls run(true), which
	// matches the removal rule in run.
	JButton allOrgsButton = new JButton("Show Only Checked Items");
	allOrgsButton.setToolTipText("Show only the currently checked key set items in the visualizer");
	allOrgsButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		run(false);
	    }
	});

	JButton showOnlyTagged = new JButton("Show All But Checked Items");
	showOnlyTagged.setToolTipText("Show everything BUT the currently checked key set items in the visualizer");
	showOnlyTagged.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		run(true);
	    }
	});

	// add them to a box
	Box buttonBox = Box.createVerticalBox();
	buttonBox.setBorder(new TitledBorder("Visualizer Start-Up"));
	buttonBox.add(allOrgsButton);
	buttonBox.add(Box.createVerticalStrut(5));
	buttonBox.add(showOnlyTagged);

	b.add(WindowUtils.wrapLeft(buttonBox));
    }

    private void createInstructions(Box b) {

	JLabel instructionsLabel = new JLabel(INSTRUCTIONS);
	instructionsLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
	b.add(instructionsLabel);
    }

    /**
     * createButtons and createCloseButton both add to the same horizontal box, so the start-up
     * group sits to the left of the Close button.
     */
    private void initWindow() {
	JPanel panel = new JPanel(new BorderLayout());
	panel.setBorder(new EmptyBorder(10, 10, 10, 10));

	// build the panel
	Box buttonsBox = new Box(BoxLayout.X_AXIS);
	Box instructionsBox = new Box(BoxLayout.PAGE_AXIS);
	createButtons(buttonsBox);
	createCloseButton(buttonsBox);
	createInstructions(instructionsBox);

	panel.add(instructionsBox, BorderLayout.NORTH);

	panel.add(buttonsBox, BorderLayout.SOUTH);

	panel.add(nodeSelector, BorderLayout.CENTER);
	add(panel, BorderLayout.CENTER);
    }
}
