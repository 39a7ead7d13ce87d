package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *
 * @see CheckboxItemSelector
 * @see UnionMetaMatrix.MetaMatrixUnionTypes
 */
public class GraphSelectorComponent extends CheckboxItemSelector<Graph> {

	/**
	 * These filters apply when initialize() runs. If both flags are true, every graph is excluded,
	 * because bimodal here means "not square".
	 */
	private boolean onlySquareGraphs = false;
	private boolean onlyBimodalGraphs = false;
	/**
	 * When null, graphs are not filtered by type.
	 */
	private UnionMetaMatrix.GraphType graphType = null;

    private boolean defaultSelection = true;

    public GraphSelectorComponent() {
		super();
	}

	public GraphSelectorComponent(String orientation) {
		super(orientation);
	}

    /** controls the default selectedness for this dataset's graphs. */
    public boolean getDefaultSelection()
    {
        return defaultSelection;
    }

    /** controls the default selectedness for this dataset's graphs. */
    public void setDefaultSelection(boolean selection)
    {
        defaultSelection = selection;
    }

	/**
	 *
	 * @return the graphs of this dataset that are currently selected
	 */
	public List<Graph> getSelectedGraphs() {
		return getSelectedItems();
	}

	/**
	 *
	 * @return the ids of the graphs of this dataset that are currently selected
	 */
	public List<String> getSelectedGraphIds() {
		List<String> graphIds = new ArrayList<String>();
		for (Graph graph : getSelectedGraphs()) {
			graphIds.add(graph.getId());
		}

		return graphIds;
	}

	/**
	 * Initializes graphs in this component from a MetaMatrix.
	 * 
	 * @param metaMatrix a MetaMatrix to initialize with
	 */
	public void initialize(MetaMatrix metaMatrix) {
		UnionMetaMatrix.MetaMatrixUnionTypes datasetUnionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes(metaMatrix);
		initialize(datasetUnionTypes);
	}
	
	/**
	 * Initializes graphs in this component from a list of graphs.
	 * 
	 * @param graphs graphs to initialize with
	 */
	@Override
	public void initialize(Collection<? extends Graph> graphs) {
        // Flags changed after this call have no effect until initialize() is called again.
        List<Graph> eligibleGraphs = new ArrayList<Graph>();
		for (Graph graph : graphs) {
			if ((isOnlySquareGraphs() && !graph.isSquare())
					|| (isOnlyBimodalGraphs() && graph.isSquare())) {
				continue;
			}
			if (!isMatchingGraph(graph)) {
				continue;
			}
			eligibleGraphs.add(graph);
		}
        // Every eligible graph starts with the same selection state, taken from
        // getDefaultSelection().
        super.initialize(eligibleGraphs, getDefaultSelection());

	}
	
	/**
	 * Initializes graphs in this component from a MetaMatrixUnionTypes.
	 * 
	 * @param metaMatrixUnion a MetaMatrixUnionTypes to initialize with
	 */
	public void initialize(UnionMetaMatrix.MetaMatrixUnionTypes metaMatrixUnion) {
		initialize(metaMatrixUnion.getGraphs());
	}
	
	private boolean isMatchingGraph(Graph graph) {
		return graphType == null || graphType.matches(graph);
	}

	/**
	 * @return true if only square graphs should be selectable in this selector
	 * component
	 */
	public boolean isOnlySquareGraphs() {
		return onlySquareGraphs;
	}

	/**
	 * Set this to true if only square graphs should be selectable in this selector
	 * component.
	 * 
	 * @param onlySquareGraphs whether or not we make only square graphs selectable
	 */
	public void setOnlySquareGraphs(boolean onlySquareGraphs) {
		this.onlySquareGraphs = onlySquareGraphs;
	}

	/**
	 * @return true if only bimodal graphs should be selectable in this selector
	 * component
	 */
	public boolean isOnlyBimodalGraphs() {
		return onlyBimodalGraphs;
	}

	/**
	 * Sets whether only bimodal graphs should be selectable in this selector
	 * component.
	 * 
	 * @param onlyBimodalGraphs whether or not we make only bimodal graphs selectable
	 */
	public void setOnlyBimodalGraphs(boolean onlyBimodalGraphs) {
		this.onlyBimodalGraphs = onlyBimodalGraphs;
	}
	
	/**
	 * Later calls to initialize() keep only graphs matching this example's type.
	 */
	public void setGraphType(Graph example) {
	    graphType = new UnionMetaMatrix.GraphType(example);
	}
}
