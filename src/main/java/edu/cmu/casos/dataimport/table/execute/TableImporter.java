/*
 * Turns a table import script into dynamic meta-networks, either filling a supplied input network
 * or creating a new one. The methods share state and rely on a fixed call order.
 * startDynamicMetaNetwork sets currentDynamicMetaNetwork. startMetaNetwork then picks the keyframe
 * or delta for a date into currentMetaNetwork, which addNodeProperty and incrementLink write into.
 * endDynamicMetaNetwork stores the result in the output list. successfullyCompleted afterwards
 * hands each stored network to the controller's dataset model or fires its change event.
 */
package edu.cmu.casos.dataimport.table.execute;

import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TableImporter extends AbstractTableImporter {
    /**
     * When set, imports are written into this network instead of a new one, and it is also what
     * ends up in the output list.
     */
    private DynamicMetaNetwork inputDynamicMetaNetwork;
    private List<DynamicMetaNetwork> outputDynamicMetaNetworkList=new ArrayList<DynamicMetaNetwork>();
    /**
     * Holds the value returned by setEnableEvents(false) at start so endDynamicMetaNetwork can
     * pass it back.
     */
    private boolean enableDynamicMetaNetworkEvents;
    private DynamicMetaNetwork currentDynamicMetaNetwork;
    /**
     * Null after a failed startMetaNetwork; every nodeset and network lookup then returns null, so
     * addNodeProperty and incrementLink do nothing.
     */
    private IMetaNetwork currentMetaNetwork;

    public void setInputDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaNetwork) {
        this.inputDynamicMetaNetwork = dynamicMetaNetwork;
    }

    public DynamicMetaNetwork getInputDynamicMetaNetwork() {
        return inputDynamicMetaNetwork;
    }

    public List<DynamicMetaNetwork> getOutputDynamicMetaNetworkList() {
        return outputDynamicMetaNetworkList;
    }

    /**
     * Handles three cases. In meta-matrix emulation it returns the single meta-matrix. A null date
     * goes to the keyframe path. Any other date looks up its delta, or creates one named from the
     * date with the ADD operation, registers it and pre-creates the script's nodesets and graphs.
     */
    private IMetaNetwork getDelta(DynamicMetaNetwork dynamicMetaNetwork, MetaDate metaDate, TableImportScript.MetaMatrixScript metaMatrixScript) throws Exception {
        IMetaNetwork metaNetwork=null;
        if (dynamicMetaNetwork.isMetaMatrixEmulation()) {
            metaNetwork=dynamicMetaNetwork.getMetaMatrix();
        } else if (metaDate==null) { // get the keyframe
            metaNetwork=getKeyframe(dynamicMetaNetwork,metaDate,metaMatrixScript);
        } else {
            metaNetwork=dynamicMetaNetwork.getDeltaMetaNetwork(metaDate);
            if (metaNetwork==null) {
                final String name=MetaDateUtils.createDateString(metaDate);
                metaNetwork=new DeltaMetaNetwork(name,dynamicMetaNetwork);
                metaNetwork.setDate(metaDate);
                ((DeltaMetaNetwork)metaNetwork).setGetOrCreateOperation(DynamicOperation.ADD);
                boolean success=dynamicMetaNetwork.addDelta((IDeltaMetaNetwork)metaNetwork);
                // A false return from addDelta is reported as a clash with an existing keyframe of
                // the same date; startMetaNetwork catches and prints it.
                if (!success) {
                    throw new Exception("A keyframe with date "+metaDate+" already exists.");
                } else create(metaMatrixScript,metaNetwork);
            }
        }
        return metaNetwork;
    }

    /**
     * Uses the emulated meta-matrix or the keyframe for the date, then pre-creates the script's
     * nodesets and graphs on each call. The helpers look an item up before creating it, so a
     * repeated date reuses existing nodesets.
     */
    private IMetaNetwork getKeyframe(DynamicMetaNetwork dynamicMetaNetwork, MetaDate metaDate, TableImportScript.MetaMatrixScript metaMatrixScript) throws Exception {
        MetaMatrix metaNetwork=null;
        if (dynamicMetaNetwork.isMetaMatrixEmulation())
            metaNetwork=dynamicMetaNetwork.getMetaMatrix();
        else
            metaNetwork=dynamicMetaNetwork.getOrCreateKeyframeMetaNetwork(metaDate);
        if (metaNetwork!=null)
            create(metaMatrixScript,metaNetwork);
        return metaNetwork;
    }

    /**
     * Ensures every nodeset and graph the script declares exists, even if no row later writes into
     * it.
     */
    private void create(TableImportScript.MetaMatrixScript metaMatrixScript, IMetaNetwork metaNetwork) throws Exception {
        for (NodesetInfo nodesetInfo : metaMatrixScript.createNodesets) {
            getOrCreateNodeset(nodesetInfo,metaNetwork);
        }
        for (GraphInfo graphInfo : metaMatrixScript.createGraphs) {
            getOrCreateNetwork(graphInfo,metaNetwork);
        }
    }

    /**
     * Null entries are skipped. Without an input network each output is new and is added to the
     * dataset model. With one, the networks already belong to the model and only get a change
     * event.
     */
    public void successfullyCompleted(OraController oraController) {
        for (DynamicMetaNetwork dynamicMetaNetwork : getOutputDynamicMetaNetworkList()) {
            if (dynamicMetaNetwork!=null) {
                if (getInputDynamicMetaNetwork() == null)
                    oraController.getDatasetModel().add(dynamicMetaNetwork);
                else dynamicMetaNetwork.fireChangeEvent();
            }
        }
    }

    /**
     * A new network takes the script id and starts without emulation. Events stay off while the
     * import runs.
     */
    @Override protected void startDynamicMetaNetwork(TableImportScript.MetaMatrixScript metaMatrixScript) {
        currentDynamicMetaNetwork=getInputDynamicMetaNetwork();
        if (currentDynamicMetaNetwork==null) {
            currentDynamicMetaNetwork=new DynamicMetaNetwork();
            currentDynamicMetaNetwork.setId(metaMatrixScript.id);// set the name of the metamatrix to be what it was in the table import
            currentDynamicMetaNetwork.setMetaMatrixEmulation(false);
        }
        enableDynamicMetaNetworkEvents=currentDynamicMetaNetwork.setEnableEvents(false);
    }

    /**
     * If the import produced exactly one date and the script does not ask for deltas, the network
     * is switched to emulation so it appears as a single meta-matrix carrying the script id.
     * Clearing the current network means a new start is needed before the next import.
     */
    void endDynamicMetaNetwork(TableImportScript.MetaMatrixScript metaMatrixScript) {
        outputDynamicMetaNetworkList.add(currentDynamicMetaNetwork);
        currentDynamicMetaNetwork.setEnableEvents(enableDynamicMetaNetworkEvents);
        // if only have one keyframe, and its not a delta, convenient to just extract the keyframe
        if ((currentDynamicMetaNetwork.getAllDatesList().size()==1) && !metaMatrixScript.createDeltas) {
            currentDynamicMetaNetwork.setMetaMatrixEmulation(true);
            currentDynamicMetaNetwork.getMetaMatrix().setId(metaMatrixScript.id);
        }
        currentDynamicMetaNetwork=null;
    }

    void startMetaNetwork(MetaDate metaDate, TableImportScript.MetaMatrixScript metaMatrixScript) {
        // Reset first so that a failed lookup leaves null rather than the previous date's network;
        // exceptions are printed and not passed on.
        currentMetaNetwork=null;
        try {
            if (isCreateDeltas()) currentMetaNetwork=getDelta(currentDynamicMetaNetwork, metaDate, metaMatrixScript);
            else currentMetaNetwork=getKeyframe(currentDynamicMetaNetwork,metaDate, metaMatrixScript);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves nodeset, node and property identity, then applies the existing-value policy. For
     * values "a" then "b", KEEP_ALL gives a and b, OVERWRITE gives b, and KEEP_FIRST gives a.
     */
    void addNodeProperty(NodesetInfo nodesetInfo, String nodeName, String propertyName, IPropertyIdentity.Type propertyType, String propertyValue) throws Exception {
        final INodeset nodeset=getOrCreateNodeset(nodesetInfo,currentMetaNetwork);
        if (nodeset!=null) {
            final IPropertyContainer propertyContainer=getOrCreateNode(nodeset,nodeName);
            if (propertyContainer!=null) {
                IProperty  property=propertyContainer.getOrCreateProperty(propertyContainer.getPropertyIdentityContainer().getOrCreatePropertyIdentity(propertyName,propertyType,false));
                switch (getExistingAttributeValuePolicy()) {
                    case KEEP_ALL : property.addValue(propertyValue); break;
                    case OVERWRITE:    property.setValue(propertyValue); break;
                    case KEEP_FIRST   :    if (property.size()==0) property.addValue(propertyValue); break;
                }
            }
        }
    }

    /**
     * The link is incremented only if both endpoint nodes resolve. With node creation off, rows
     * naming unknown nodes are dropped.
     */
    void incrementLink(GraphInfo graphInfo, String sourceName, String targetName, float count) {
        final INetwork network=getOrCreateNetwork(graphInfo,currentMetaNetwork);
        if (network!=null) {
            final INode sourceNode=getOrCreateNode(network.getSourceNodeset(),sourceName);
            final INode targetNode=getOrCreateNode(network.getTargetNodeset(),targetName);
            if (sourceNode!=null && targetNode!=null)
                network.incrementLinkValue(sourceNode,targetNode,count);
        }
    }

    /**
     * Returns null for an empty id or a null meta-network. A missing nodeset is created only when
     * the info carries a type; otherwise the result is null.
     */
    INodeset getOrCreateNodeset(NodesetInfo nodesetInfo, IMetaNetwork metaNetwork) {
        if (StringUtils.isEmpty(nodesetInfo.id) || metaNetwork==null) return null;
        INodeset nodeset = metaNetwork.getNodeset(nodesetInfo.id);
        if (nodeset == null && nodesetInfo.type!=null)
            nodeset = metaNetwork.getOrCreateNodeset(nodesetInfo.id, nodesetInfo.type.getName());
        return nodeset;
    }

    INode getOrCreateNode(NodesetInfo nodesetInfo, String nodeName, IMetaNetwork metaNetwork) {
        // An empty node name never creates a node.
        if (StringUtils.isEmpty(nodeName)) return null;
        final INodeset nodeset=getOrCreateNodeset(nodesetInfo,metaNetwork);
        if (nodeset==null) return null;
        return getOrCreateNode(nodeset,nodeName);
    }

    INode getOrCreateNode(INodeset nodeset, String nodeName) {
        // With node creation off only existing nodes are returned, and null for unknown names.
        return isCreateNewNodes()? nodeset.getOrCreateNode(nodeName) : nodeset.getNode(nodeName);
    }

    /**
     * Both endpoint nodesets must resolve, through creation if needed, or no network is returned.
     */
    INetwork getOrCreateNetwork(GraphInfo graphInfo, IMetaNetwork metaNetwork) {
        INetwork network = null;
        if (StringUtils.isEmpty(graphInfo.id)) return network;
        INodeset sourceNodeset=getOrCreateNodeset(graphInfo.sourceNodeset,metaNetwork);
        if (sourceNodeset==null) return null;
        INodeset targetNodeset=getOrCreateNodeset(graphInfo.targetNodeset,metaNetwork);
        if (targetNodeset==null) return null;
        return metaNetwork.getOrCreateNetwork(graphInfo.id,sourceNodeset,targetNodeset);
    }

}
