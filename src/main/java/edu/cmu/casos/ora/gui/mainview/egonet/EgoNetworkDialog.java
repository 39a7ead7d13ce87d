package edu.cmu.casos.ora.gui.mainview.egonet;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.SelectMetaMatrixPage;
import edu.cmu.casos.ora.gui.mainview.datasets.MetaMatrixSwingWorker;
import edu.cmu.casos.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * A dialog to extract one, or more, ego networks from a set of meta-networks.
 * <p/>
 * An ego network consists of a single node (the ego) together with the nodes within a given radius
 * of it (the alters a.k.a. neighbor nodes). To extract an ego network, you must select the ego node and a set
 * of networks to define the neighbor nodes. For instance, to extract informal communication relations
 * of a particular actor, select the ego actor and the communication networks to select the nodes nearest
 * to that actor.
 * <p/>
 * Ego networks are extracted from each selected meta-network. When multiple ego nodes are selected,
 * the ego networks can be returned separately or combined into a single ego network per meta-network.
 *
 */
public class EgoNetworkDialog extends MultiplePagelistCasosDialog {
    private final SelectMetaMatrixPage selectMetaMatrixPage;
    private final EgoSelectionPage egoSelectionPage;
    private final EgoNeighborsPage egoNeighborsPage;
    private final EgoApplyPage applyPage;

    /**
     * If multiple meta-networks are selected, then this will contain the union of all of the meta-networks.
     */
    private MetaMatrix unionMetaMatrix;

    /**
     * The pages are grouped into three lists in the order they are used: meta-networks, then egos
     * and neighbors, then options. Pages that read getSelectedMetaMatrixList depend on the first
     * page having been filled in.
     */
    public EgoNetworkDialog(final OraFrame frame) {
        super(frame);
        setTitle("Ego Network Generator");

        selectMetaMatrixPage = new SelectMetaMatrixPage(frame.getController()) {
            protected JPanel createContentPanel() {
                JPanel panel = super.createContentPanel();
                // The listener is added after the superclass has built the panel, since the
                // selection tree exists only from that point on.
                addSelectionListener(new TreeSelectionListener() {
                    public void valueChanged(TreeSelectionEvent e) {
                        handleMetaNetworkSelection();
                    }
                });
                return panel;
            }
        };
        egoSelectionPage = new EgoSelectionPage(this);
        egoNeighborsPage = new EgoNeighborsPage(this);
        applyPage = new EgoApplyPage(this);

        addPageList("Select Meta-Networks",
                "Select the meta-networks from which to extract ego networks.", selectMetaMatrixPage);
        addPageList("Egos and Neighbors",
                "Select the egos and neighbors and networks to include in the ego networks.",
                egoSelectionPage, egoNeighborsPage);
        addPageList("Options",
                "Select the nodes and links to include in the ego networks.", applyPage);
    }

    /**
     * Called when the selection of meta-networks changes.
     */
    private void handleMetaNetworkSelection() {
        // Need to clear union so a new one can be created
        unionMetaMatrix = null;
        egoSelectionPage.setUpdateMetaNetworks(true);
        egoNeighborsPage.setUpdateMetaNetworks(true);
    }

    public void release() {
        super.release();
        unionMetaMatrix = null;
    }

    protected void dialogOpened() {
        // The meta-network list is filled in before the superclass opens the first page, so that
        // page shows the current datasets.
        selectMetaMatrixPage.populate();
        super.dialogOpened();
    }

    protected void applyClicked() {
        final boolean hasMultipleMetaNetworks = getSelectedMetaMatrixList().size() > 1;
        List<OrgNode> egoNodesList = egoSelectionPage.getEgoNodes();
        // The ego list and the option values are captured as final locals so the background worker
        // can read them.
        final OrgNode[] egoNodes = egoNodesList.toArray(new OrgNode[egoNodesList.size()]);
        final List<Graph> neighborGraphs = egoNeighborsPage.getSelectedGraphs();
        final EgoOptionsPanel optionsPanel = applyPage.getOptionsPanel();
        final EgoOutputPanel outputPanel = applyPage.getOutputPanel();
        MetaMatrixSwingWorker<IntermediateResult> swingWorker = new MetaMatrixSwingWorker<IntermediateResult>(getSelectedMetaMatrixList()) {
            protected void doInBackground(MetaMatrix metaMatrix) {
                IntermediateResult result = new IntermediateResult();
                result.matrix = metaMatrix;
                result.egoNetworks = Algorithms.computeEgoNetworks(
                        metaMatrix,
                        neighborGraphs.toArray(new Graph[0]),
                        egoNodes,
                        outputPanel.isUnionEgoNetworks(),
                        optionsPanel.getRadius(),
                        !optionsPanel.isShowIntraRadiusNeighborLinks(),
                        optionsPanel.isOnlyIntersectionNeighbors(),
                        optionsPanel.isOutNeighbors(),
                        optionsPanel.isInNeighbors());
                // Renaming happens only when there is one result per ego, that is, when the
                // results were not combined. The name is the container id and the node id joined
                // by "::", for example "agent::Bob".
                if(egoNodes.length == result.egoNetworks.length) {
                    for(int i = 0; i < egoNodes.length; i++) {
                        OrgNode egoNode = egoNodes[i];
                        String unionComponentName = egoNode.getContainer().getId() +
                                "::" + egoNode.getId();
                        result.egoNetworks[i].setId(unionComponentName);
                    }
                }
                // The results are published and then handled in process. That method adds them to
                // the dataset model or writes them to disk.
                publish(result);
            }

            public void process(List<IntermediateResult> list) {
                for(IntermediateResult result: list) {
                    MetaMatrix metaMatrix = result.matrix;
                    MetaMatrix[] egoNetworks = result.egoNetworks;

                    // The two output choices are radio buttons, so at most one branch runs.
                    if(outputPanel.isSaveToFolder()) {
                        saveEgoNetworksToFolder(metaMatrix, egoNetworks);
                    } else if(outputPanel.isSaveToMainInterface()) {
                        saveEgoNetworksToMainInterface(metaMatrix, egoNetworks);
                    }
                }
            }
        };
        new SwingWorkerProgressPane(swingWorker, this, "Creating ego networks...").execute();
    }


    /**
     * Returns the ego networks to the main interface, optionally replacing the meta-network
     * from which the egos were extracted.
     *
     * @param originalMetaMatrix The original meta-network.
     * @param egoNetworks        The ego networks.
     */
    private void saveEgoNetworksToMainInterface(MetaMatrix originalMetaMatrix, MetaMatrix[] egoNetworks) {
        boolean replaceExistingMetaNetworks = applyPage.getOutputPanel().isReplaceExistingMetaNetworks();
        if(replaceExistingMetaNetworks) {
            // Replacing is only enabled for a single ego or for combined results, so usually at
            // most one network is expected here. With more than one network and replace selected,
            // nothing is returned.
            if(egoNetworks.length == 0) {
                // Clear the existing meta-network and do nothing else.
                originalMetaMatrix.clear();
            } else if(egoNetworks.length == 1) {
                // Replace the existing meta-network with the 1 ego network
                // If there is more than 1 ego network, then we do not know which one to use for replacement.
                MetaDate originalMetaDate = originalMetaMatrix.getDate();
                MetaMatrix egoNetwork = egoNetworks[0];
                // The ego network takes over the original's date and id, so it can stand in for
                // the original keyframe or dataset.
                egoNetwork.setDate(originalMetaDate);
                egoNetwork.setId(originalMetaMatrix.getId());

                DynamicMetaNetwork dynamicMetaMatrix = originalMetaMatrix.getDynamicMetaMatrix();
                // A meta-network with no dynamic series of its own is swapped out of the dataset
                // model. Otherwise only the keyframe at the original date is replaced.
                if(dynamicMetaMatrix.isMetaMatrixEmulation()) {
                    // A static meta-network is replaced in the dataset model.
                    getOraController().getDatasetModel().remove(dynamicMetaMatrix);
                    getOraController().getDatasetModel().add(egoNetwork);
                } else {
                    dynamicMetaMatrix.removeKeyframe(originalMetaDate);
                    dynamicMetaMatrix.addKeyframe(egoNetwork);
                }
            }
        } else if(egoNetworks.length > 0) {
            if(applyPage.getOutputPanel().isUnionEgoNetworks()) {
                // In combined mode the worker returns the union as the first element, and it is
                // named after the source meta-network.
                MetaMatrix egoNetwork = egoNetworks[0];
                egoNetwork.setId(getUnionEgoNetworkId(originalMetaMatrix));
                getOraController().getDatasetModel().add(egoNetwork);
            } else {
                for(MetaMatrix egoNetwork: egoNetworks) {
                    getOraController().getDatasetModel().add(egoNetwork);
                }
            }
        }
    }

    private String getUnionEgoNetworkId(MetaMatrix originalMetaMatrix) {
        return originalMetaMatrix.getId() + " - Ego Network Union";
    }

    private void saveEgoNetworksToFolder(MetaMatrix originalMetaMatrix, MetaMatrix[] egoNetworks) {
        String folderName = applyPage.getOutputPanel().getSaveToFolderName();
        for(MetaMatrix egoNetwork: egoNetworks) {
            // Don't save an empty ego network.
            int netCount = egoNetwork.getNodesetCount() + egoNetwork.getGraphCount();
            if(netCount == 0) continue;

            String unionComponentName = applyPage.getOutputPanel().isUnionEgoNetworks() ?
                    getUnionEgoNetworkId(originalMetaMatrix) : egoNetwork.getId();

            // Illegal filename characters are replaced with '_'. For example, source "a/b" and ego
            // "agent::Bob" give "a_b-agent__Bob.xml", depending on which characters the file
            // utilities count as illegal. In combined mode every network from one source gets the
            // same name.
            String filename = folderName + FileUtils.replaceIllegalChars(originalMetaMatrix.getId() + "-" +
                    unionComponentName + ".xml", '_');

            try {
                // The dynamic wrapper only records the written path. A failure is printed and the
                // loop goes on to the next network.
                DynamicMetaNetwork dynamicMetaMatrix = new DynamicMetaNetwork(egoNetwork);
                File file = new File(filename);
                egoNetwork.writeToFile(file);
                dynamicMetaMatrix.setFilename(file.getAbsolutePath());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void closeClicked() {

    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 650, 550);
    }

    public List<MetaMatrix> getSelectedMetaMatrixList() {
        return selectMetaMatrixPage.getSelectedMetaMatrixList();
    }

    /**
     * Gets a single union of all of the selected meta-networks. If no meta-networks are selected,
     * then null is returned. If 1 meta-network is selected, that meta-network is returned.
     * If multiple meta-networks are selected, a union of the meta-networks is returned.
     *
     * @return The single union of all the selected meta-networks.
     */
    public MetaMatrix getMetaMatrixUnion() {
        // The result is cached until the selection changes or the dialog is released. With no
        // selection it stays null, so it is recomputed on each call.
        if(unionMetaMatrix == null) {
            List<MetaMatrix> selectedMetaMatrixList = getSelectedMetaMatrixList();
            if(selectedMetaMatrixList.size() == 1) {
                unionMetaMatrix = selectedMetaMatrixList.get(0);
            } else if(selectedMetaMatrixList.size() > 1) {
                try {
                    BusyCursor.set(this);
                    // The union parameters get an empty graph id list. The cursor is reset in
                    // finally, so it is cleared even if the union fails.
                    UnionAlgorithms.UnionParameters unionParameters = new UnionAlgorithms.UnionParameters();
                    unionParameters.graphIds = new ArrayList<String>();
                    unionMetaMatrix = UnionAlgorithms.computeUnion(
                            new MetaMatrixCompoundSeries(getSelectedMetaMatrixList()), unionParameters, null).metaMatrix;
                } finally {
                    BusyCursor.clear(this);
                }
            }
        }
        return unionMetaMatrix;
    }

    /**
     * Gets the ego nodes selected to be the ego in their own networks.
     *
     * @return The ego nodes selected to be the ego in their own networks.
     */
    public List<OrgNode> getSelectedEgos() {
        return egoSelectionPage.getEgoNodes();
    }

    /**
     * Pairs each source meta-network with its ego networks as they pass from the background thread
     * to process.
     */
    static class IntermediateResult {
        MetaMatrix matrix;
        MetaMatrix[] egoNetworks;
    }
}
