package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.List;

public interface INodesetAndNetworkSelector {

    public void initialize(MetaMatrix mm);

    /**
     * The boolean result and its meaning are left to implementations.
     */
    public boolean initialize(Iterable<MetaMatrix> mm);

    public boolean isEverythingSelected();

    /**
     * Gets a list of selected Nodesets that are source node classes.
     */
    public List<Nodeset> getSelectedSourceNodesets();

    /**
     * Gets a list of selected Nodesets that are target node classes.
     */
    public List<Nodeset> getSelectedTargetNodesets();

    /**
     * Gets a list of selected Nodesets.
     */
    public List<Nodeset> getSelectedNodesets();

    /**
     * Gets a list of Nodesets not selected.
     */
    public List<Nodeset> getNotSelectedNodesets();

    /**
     * @return List of selected Graphs.
     */
    public List<Graph> getSelectedGraphs();

    /**
     * Returns the list of unchecked graphs.
     */
    public List<Graph> getNotSelectedGraphs();

    /**
     * Returns true if the panel should construct union meta-matrix.
     */
    public boolean isCreateMetaMatrix();

    /**
     * These two values describe the nodeset of the union meta-matrix, and matter only when
     * isCreateMetaMatrix returns true.
     */
    public OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType();

    public String getCreateMetaMatrixNodesetId();

}
