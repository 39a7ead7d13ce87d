/*
 * Dialog that shows a basic node selector and a fixed three-item list side by side, with an
 * instruction label above them. Each time the dialog is shown, the selector is re-initialised
 * before the window appears, so it reflects the current data. reset is passed on to the same
 * selector. The selector is built in initUI, which the constructor runs, so reset and setVisible
 * can rely on it existing.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class AttributeManagerWindow extends CasosDialog {
	
    private final OraController controller;
    private NodeSelectorTabbedComponent nodeSelectorComponent;
	
    public AttributeManagerWindow(OraController controller) {
    	super(controller.getOraFrame(), controller.getPreferencesModel());
        this.controller = controller;
        initUI();
    }

    @Override
    public void reset() {
    	nodeSelectorComponent.reset();
    }

    private void initUI() {
    	this.setLayout(new BorderLayout());
    	this.setTitle("Attribute Manager");

    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setBorder(new EmptyBorder(5, 5, 5, 5));
    	
    	// The "<html>" prefix makes the JLabel render the text as HTML, which lets the long
    	// sentence wrap instead of being cut off.
    	String instructionText = "<html>" +
    			"Use this window to define sets of nodes, and to add specific attributes to those nodes.";
    	
    	JLabel instructions = new JLabel(instructionText);
    	instructions.setBorder(new EmptyBorder(4, 4, 8, 4));
    	
    	// One row and two columns gives the two children equal halves. GridLayout ignores the
    	// BorderLayout.WEST/EAST constraints used below, so the order of the add calls decides the
    	// cells: the selector goes left and the list goes right.
    	JPanel mainPanel = new JPanel(new GridLayout(1,2));

    	// The selector is built from the controller with this dialog as its parent component, and
    	// it is kept in a field so reset and resetWindow can reach it.
    	nodeSelectorComponent = NodeSelectorDialogComponent.createBasicNodeSelectorComponent(controller, this);
    	mainPanel.add(nodeSelectorComponent, BorderLayout.WEST);
    	
    	Object[] listItems = {"One", "Two", "Three"};
    	JList propertyList = new JList(listItems);
    	mainPanel.add(propertyList, BorderLayout.EAST);
    	
    	panel.add(mainPanel, BorderLayout.CENTER);
    	panel.add(instructions, BorderLayout.NORTH);    	
    	this.add(panel, BorderLayout.CENTER);
    }
    
    @Override
    public void setVisible(boolean makeVisible) {
    	if (makeVisible) {
    		// Initialisation runs before super.setVisible, so the dialog never appears with stale
    		// content. Hiding the dialog skips it.
    		resetWindow();
    	}
    	super.setVisible(makeVisible);
    }
    
    private void resetWindow() {
    	nodeSelectorComponent.initialize();
    }

    @Override
	protected void setDefaultBounds() {
    	// The default size is 400 by 500 pixels, placed at the screen origin.
    	setBounds(0, 0, 400, 500);
	}
}
