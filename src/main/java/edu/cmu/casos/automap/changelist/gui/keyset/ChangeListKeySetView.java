package edu.cmu.casos.automap.changelist.gui.keyset;

import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * View for the change list merge edges and isolate nodes.
 * 
 */
public class ChangeListKeySetView extends KeySetGridView<MetaMatrixElement>
{
	private final List<MetaMatrixElement> changeList = new ArrayList<MetaMatrixElement>();
	private boolean automapMode;

	/**
	 * Creates the view with the filter control
	 */
	public ChangeListKeySetView(boolean automapMode)
	{
		super();
		this.automapMode = automapMode;
		setGridFilterViewControl(new KeySetToggleableFilterPanel<MetaMatrixElement>(true));
	}

	public boolean isAutomapMode() {
		return automapMode;
	}

	public void setAutomapMode(boolean automapMode) {
		this.automapMode = automapMode;
	}

	/**
	 * Merge edges are listed first and isolate nodes after them, and each call replaces the
	 * previous rows.
	 */
	public void initialize(ChangeList changeListObj)
	{
		this.changeList.clear();
		IteratorUtils.addAll(this.changeList, changeListObj.getMergeEdges());
		this.changeList.addAll(changeListObj.getIsolateNodes());
		// This will set the model
		super.initialize();
		// Toggle selection by clicking anywhere on a row
		keySetGrid.setToggleSelectionWithMouseClickAnywhereOnRow(true);
		// The tooltip setup is empty, so this view shows no tooltips.
		configureToolTips();
	}

	// No tool tips are provided for this view
	private void configureToolTips() 
	{
	}

	/**
	 * False since no edits
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		return false;
	}

	@Override
	public ChangeListKeySetModel createKeySetModel()
	{
		// The flag is read only when the model is created, so changing it later with
		// setAutomapMode does not change an existing model's columns.
		return new ChangeListKeySetModel(automapMode);
	}

	@Override
	public void populateKeySetModel(KeySetModel<MetaMatrixElement> keySetModel)
	{
		keySetModel.initialize(changeList);
	}

	/**
	 * getColumnNames which returns list<IpropertyIdentity>
	 * 
	 * @return list from ChangeListKeySetModel
	 */
	@Override
	public List<IPropertyIdentity> getColumnNames()
	{
		return getKeySetModel().getPropertyNames();
	}

}
