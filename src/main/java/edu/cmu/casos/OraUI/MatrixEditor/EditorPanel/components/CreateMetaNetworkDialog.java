/*
 * Collects the choices for building a new meta-network from the editor's nodes: whether to use
 * visible nodes, selected nodes, or both, and which other node classes to copy whole. initialize
 * must run first, because it sets the editor's nodeset, which getMetaMatrix needs, and fills the
 * selector with the remaining node classes. Okay, labelled Create, is refused unless at least one
 * of the two checkboxes is ticked.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

/** 
 * This dialog prompts the user to select the nodesets to include in the meta-network.
 * 
 */
public class CreateMetaNetworkDialog extends OkayCancelCasosDialog {
	
	private Nodeset nodeset;
	private final JCheckBox useVisibleNodesCheckbox = new JCheckBox("Include visible nodes", true);
	private final JCheckBox useSelectedNodesCheckbox = new JCheckBox("Include Selected nodes", true);
	private final NodesetSelectorComponent nodesetSelector = new NodesetSelectorComponent();
	
	public CreateMetaNetworkDialog(OraFrame owner) {
		super(owner, true, owner.getPreferencesModel());
		setTitle("Create Meta-Network");
		setOkayButtonText("Create");
		layoutControls();
	}
			
	/**
	 * The editor's own node class is removed from the choices, so the selector offers only the
	 * other node classes of the same meta-network.
	 */
	public void initialize(Nodeset nodeset) {
		this.nodeset = nodeset;
		List<Nodeset> nodesets = new ArrayList<Nodeset>();
		nodesets.addAll(getMetaMatrix().getNodesets());
		nodesets.remove(nodeset);
		nodesetSelector.initialize(nodesets);
	}
	
	/**
	 * Uses the nodeset set by initialize, so calling it earlier fails on a null nodeset.
	 */
	public MetaMatrix getMetaMatrix() {
		return nodeset.getMetaMatrix();
	}

	public boolean isUseVisibleNodes() {
		return useVisibleNodesCheckbox.isSelected();
	}
	
	public boolean isUseSelectedNodes() {
		return useSelectedNodesCheckbox.isSelected();
	}
	
	public List<Nodeset> getUseNodesets() {
		return nodesetSelector.getSelectedItems();
	}

	protected void layoutControls() {		
		Box box = Box.createVerticalBox();		
		box.add(WindowUtils.alignLeft("<html>Create a new meta-network based on the nodes in the editor."));		
		box.add(Box.createVerticalStrut(5));		
		box.add(WindowUtils.alignLeft(useVisibleNodesCheckbox));		
		box.add(WindowUtils.alignLeft(useSelectedNodesCheckbox));		
		box.add(Box.createVerticalStrut(10));		
		setNorthComponent(box);

		box = Box.createVerticalBox();		
		box.add(WindowUtils.alignLeft("<html>Select other node classes to include in their entirety:"));		
		box.add(Box.createVerticalStrut(5));
		box.add(WindowUtils.alignLeft(nodesetSelector));
		setCenterComponent(box);
	}
	
	@Override 
	protected boolean isValidControlState() {
		// At least one of the two node sources must be chosen; with neither ticked, an error is
		// shown and the dialog stays open.
		if (!isUseVisibleNodes() && !isUseSelectedNodes()) {
			JOptionPane.showMessageDialog(this, "<html>Visible or selected nodes must be used.", 
					"Select Nodes", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}
	
	@Override 
	protected void setDefaultBounds() {
		setBounds(0, 0, 300, 400);
	}
	
}
