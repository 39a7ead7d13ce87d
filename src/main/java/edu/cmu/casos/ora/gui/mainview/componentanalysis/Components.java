/*
 * Holds the result of one component analysis: the meta-network analysed, the nodesets used, each
 * component as a list of nodes, and the isolated nodes. Getters return the live internal lists, so
 * callers read and change the same state.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Components
{
    private final MetaMatrix metaMatrix;
    private final List<Nodeset> nodesets = new ArrayList<Nodeset>();
    private final List<List<OrgNode>> componentList = new ArrayList<List<OrgNode>>();
    private final List<OrgNode> isolateList = new ArrayList<OrgNode>();

    public Components( MetaMatrix metaMatrix )
    {
        this.metaMatrix = metaMatrix;
    }

    public MetaMatrix getMetaMatrix()
    {
        return metaMatrix;
    }

    public List<Nodeset> getNodesets()
    {
        return nodesets;
    }

    public void setNodesets( Collection<Nodeset> nodesetCollection )
    {
        nodesets.clear();
        nodesets.addAll( nodesetCollection );
    }

    /**
     * Only the component list is emptied; isolates and nodesets are kept.
     */
    public void clear()
    {
        componentList.clear();
    }

    public void addComponent( List<OrgNode> component )
    {
        componentList.add( component );
    }

    public void addIsolate( OrgNode isolateNode )
    {
        isolateList.add( isolateNode );
    }

    public List<OrgNode> getIsolates()
    {
        return isolateList;
    }

    /**
     * Orders components largest first by subtracting sizes, so sizes 3, 7, 1 become 7, 3, 1;
     * components of equal size keep their relative order because the sort is stable.
     */
    public void sortComponents()
    {
        Collections.sort( componentList, new Comparator<List<OrgNode>>() {
            @Override
            public int compare( List<OrgNode> o1, List<OrgNode> o2 ) {
                return o2.size() - o1.size();
            }
        });
    }

    public List<List<OrgNode>> getComponents()
    {
        return componentList;
    }
}
