package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;

import java.util.List;

/**
 * Interface class for a GUI component that lets the user select which nodesets
 * and networks she would like an operation performed on.
 *
 */
public interface INodesetAndNetworkSelector {

    /**
     * Initializes this component from the given dataset.
     *
     * @param dataset dataset to initialize with
     */
    void initialize(MetaMatrix dataset);

    /**
     * Initializes this component from the given datasets.
     *
     * @param metaMatrices datasets to initialize with
     * @return a boolean indicating whether a single empty MetaMatrix was initialized
     */
    boolean initialize(Iterable<MetaMatrix> metaMatrices);

    /**
     * For detecting if every nodeset and graph in this component is selected
     *
     * @return true if everything in this selector component is currently selected
     */
    boolean isEverythingSelected();

    /**
     * Note about naming: A "source" {@link Nodeset} is a row nodeset. A "target"
     * nodeset is a column nodeset. The selected source and target nodesets are
     * what are used to determine which nodesets and networks are available to
     * select.
     *
     * @return the currently selected source nodesets
     * @see SourceTargetNodesetSelectorComponent
     */
    List<Nodeset> getSelectedSourceNodesets();

    /**
     * Note about naming: A "source" {@link Nodeset} is a row nodeset. A "target"
     * nodeset is a column nodeset. The selected source and target nodesets are
     * what are used to determine which nodesets and networks are available to
     * select.
     *
     * @return the currently selected target nodesets
     * @see SourceTargetNodesetSelectorComponent
     */
    List<Nodeset> getSelectedTargetNodesets();

    /**
     * @see SourceTargetNodesetSelectorComponent
     * @return union of the selected source and target nodesets
     */
    List<Nodeset> getSelectedNodesets();

    /**
     * @return the currently unselected nodesets
     */
    List<Nodeset> getNotSelectedNodesets();

    /**
     * @return the incident nodesets
     * @see SourceTargetNodesetSelectorComponent
     */
    List<Nodeset> getIncidentNodesets();

    /**
     * @return the currently selected graphs
     * @see GraphSelectorComponent
     */
    List<Graph> getSelectedGraphs();

    /**
     * @return the currently unselected graphs
     */
    List<Graph> getNotSelectedGraphs();

    /**
     * @return whether a new MetaMatrix should be created from the current selections
     */
    boolean isCreateMetaMatrix();

    /**
     * @return the create MetaMatrix options
     */
    NodesetInfo getCreateMetaMatrixNodesetData();

}
