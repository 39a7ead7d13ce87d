package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Component;
import java.util.Collection;

/**
 * Interface for panels that compute groups of nodes in a MetaMatrix.
 */
public interface IAlgorithmPanel {
    /**
     * @return GUI panel for this algorithm.
     */
    Component getPanel();

    /**
     * Supply MetaMatrix to be operated on.  Panel should populate its controls with information from the MetaMatrix.
     *
     * @param metaMatrix MetaMatrix to be operated on.
     */
    void setMetaMatrix(MetaMatrix metaMatrix);

    /**
     * Return group results computed by this algorithm.
     *
     * @return group results computed by this algorithm.
     */
    LargeScaleComponentInfo getComponentInfo();

    /**
     * Return true if the current control state is valid.
     *
     * @return true if the current control state is valid.
     */
    public boolean validateControlState();

    /**
     * @return nodesets from which nodes are taken to place in the groups.
     */
    public Collection<Nodeset> getGroupNodesets();

    /**
     * @return networks used for the groups.
     */
    public Collection<Graph> getGroupGraphs();

    /**
     * Return a descriptive label for the specified part from this algorithm's result.
     * E.g., if component info is made using an attribute, then return 'attribute value='.  If component info is derived from components, return "CC ".
     *
     * @param componentInfo result from this algorithm
     * @param componentIndex index of part (component, group, whatever) in the component info.
     * @return a nice descriptive label for the part, held in the component info.
     */
    public String getGroupLabel(LargeScaleComponentInfo componentInfo, Integer componentIndex);

    /**
     * Free any resources in use by this algorithm panel.
     */
    void release();
}
