/*
 * Runs a three-step wizard that finds groups in a chosen meta-network and extracts each selected
 * group as a new meta-network. The algorithm page supplies the meta-matrix, the algorithm and its
 * panel, whose group nodesets and graphs feed both the list of candidate adjacent graphs and the
 * extraction. The second page is swapped between the groups page and the k-core page whenever the
 * algorithm changes. Extract builds a node mask for each selected group or k-core and hands it to
 * MetaNetworkComponentController, which builds the meta-network and adds edges from the chosen
 * adjacent graphs; the result is added to the dataset model when a controller is present.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleComponentInfo;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.KCoreInfo;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.MetaNetworkComponentController;
import edu.cmu.casos.ora.gui.matrixeditor.panel.components.KCoreController;
import edu.cmu.casos.util.PreferencesModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MetaNetworkGroupDialog extends MultiplePagelistCasosDialog
{
    private AlgorithmPage algorithmPage;
    private AdjacentGraphsPage adjacentGraphsPage;
    /**
     * Built in initialize but shown only after algorithmChanged puts it at page index 1 for the
     * k-core algorithm.
     */
    private KCorePage kcorePage;
    private GroupsPage groupsPage;
    /**
     * Meta-matrices that populate offers when there is no controller; set only through
     * setMetaNetworks, as main does.
     */
    private MetaMatrix[] initalizationData;

    public MetaNetworkGroupDialog(OraFrame frame)
    {
        super(frame);
    }

    public MetaNetworkGroupDialog(JFrame frame, PreferencesModel prefs)
    {
        super(frame, prefs);
    }

    /**
     * Builds all four pages before registering any, since addPageList takes the page objects; the
     * groups page fills slot 1 first and algorithmChanged later replaces that slot.
     */
    public void initialize()
    {
        setTitle("Meta-Network Groups");

        algorithmPage = new AlgorithmPage(this);
        groupsPage = new GroupsPage(this);
        kcorePage = new KCorePage(this);
        adjacentGraphsPage = new AdjacentGraphsPage(this);

        super.addPageList("Create Groups", "Select an algorithm to locate groups, a meta-network, and input parameters.", algorithmPage);
        super.addPageList("Select Groups", "Select one or more groups to extract as new meta-networks. Only the largest groups with at least four nodes are listed.", groupsPage);
        super.addPageList("Extra Nodes", "Select one or more network to extract with the group.", adjacentGraphsPage);

        super.setApplyButtonText("Extract");
        super.setApplyButtonToolTipText("<html>Create a separate meta-network<br>for each selected group.");
    }

    protected void setDefaultBounds()
    {
        setBounds(0, 0,600,600);
    }

    private void setMetaNetworks(MetaMatrix... initalizationData)
    {
        this.initalizationData = initalizationData;
    }

    protected MetaMatrix getSelectedMetaMatrix()
    {
        return algorithmPage.getSelectedMetaMatrix();
    }

    protected Algorithm getSelectedAlgorithm()
    {
        return algorithmPage.getSelectedAlgorithm();
    }

    protected Collection<Nodeset> getGroupNodesets()
    {
        return algorithmPage.getSelectedAlgorithmPanel().getGroupNodesets();
    }

    protected Collection<Graph> getGroupGraphs()
    {
        return algorithmPage.getSelectedAlgorithmPanel().getGroupGraphs();
    }

    protected Collection<Graph> getAdjacentGraphs()
    {
        return adjacentGraphsPage.getSelectedGraphs();
    }

    /**
     * Keeps each graph of the selected meta-matrix that has a group nodeset as its source or
     * target, then drops the group graphs themselves. For example, with group nodeset Agent and
     * group graph Agent x Agent, the graphs Agent x Agent, Agent x Task and Task x Resource yield
     * only Agent x Task. With no selected meta-matrix the list is empty.
     */
    protected List<Graph> getCandidateAdjacentGraphs()
    {
        List<Graph> result = new ArrayList<Graph>();

        if (getSelectedMetaMatrix() != null)
        {
            // A set makes each contains check a hash lookup instead of a scan of the collection.
            Set<Nodeset> nodesets = new HashSet<Nodeset>(getGroupNodesets());

            for (Graph graph : getSelectedMetaMatrix().getGraphs())
            {
                if (nodesets.contains(graph.getSourceNodeset()) || nodesets.contains(graph.getTargetNodeset()))
                {
                    result.add(graph);
                }
            }
        }

        result.removeAll(getGroupGraphs());

        return result;
    }

    protected void dialogOpened()
    {
        super.dialogOpened();
        // Populates on every opening, so the list reflects the dataset as it is at that moment.
        populate();
    }

    /**
     * With a controller, lists its meta-matrix series and preselects the dataset's selected one;
     * otherwise falls back to the initialization data, and with neither nothing is listed.
     */
    public void populate()
    {
        if (getOraController() != null)
        {
            algorithmPage.populate(getOraController().getDatasetModel().getMetaMatrixSeries());
            algorithmPage.select(getOraController().getDatasetModel().getSelectedMetaMatrix());
        }
        else if (initalizationData != null)
        {
            algorithmPage.populate(Arrays.asList(initalizationData));
        }
    }

    /**
     * The extraction path depends on the algorithm: k-cores come from the k-core page, while
     * components and attribute groups come from the groups page.
     */
    protected void applyClicked()
    {
        switch (getSelectedAlgorithm())
        {
            case KCORE:
            {
                applyClickedKCore();
                break;
            }
            case COMPONENTS:
            case ATTRIBUTES:
            {
                applyClickedGroups();
                break;
            }
        }
    }

    private void applyClickedGroups()
    {
        // getComponentInfo repopulates the panel's component info, so it is called once here
        // rather than once per group.
        final LargeScaleComponentInfo componentInfo = getComponentInfo();
        final List<Integer> groupIds = groupsPage.getSelectedComponents();
        // Maps each nodeset of the selected meta-matrix to an offset in one combined node index,
        // which is the index space the group masks use.
        final MetaNetworkComponentController.NodesetOffsetMap nodesetOffsetMap = new MetaNetworkComponentController.NodesetOffsetMap(getSelectedMetaMatrix());

        try
        {
            BusyCursor.set(this);

            for (final Integer groupId : groupIds)
            {
                final BitSet nodeMask = componentInfo.getNodeMask(groupId);
                final MetaMatrix metaMatrix = MetaNetworkComponentController.createMetaNetworkGroup(nodesetOffsetMap, nodeMask, getGroupNodesets(), getGroupGraphs());
                MetaNetworkComponentController.addAdjacentComponentEdges(nodesetOffsetMap, nodeMask, metaMatrix, getAdjacentGraphs());

                final String groupLabel = algorithmPage.getSelectedAlgorithmPanel().getGroupLabel(componentInfo, groupId);
                // The algorithm panel's label for this group is appended to the new meta-network's
                // id after a space.
                metaMatrix.setId(metaMatrix.getId() + " " + groupLabel);

                if (getOraController() != null)
                {
                    // Without a controller, as when launched from main, each meta-network is built
                    // but not added anywhere.
                    getOraController().getDatasetModel().add(metaMatrix);
                }
            }

            // The count is the number of selected groups. The dialog closes only after every group
            // has been extracted; an exception skips the remaining groups and leaves the dialog
            // open with the error shown.
            JOptionPane.showMessageDialog(this, "<html>Successfully extracted " + groupIds.size() + " new meta-network(s).", "Success", JOptionPane.INFORMATION_MESSAGE);
            super.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "<html>There was an unexpected error:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Runs in finally, so the busy cursor is cleared whether extraction succeeded or
            // failed.
            BusyCursor.clear(this);
        }
    }

    private void applyClickedKCore()
    {
        final KCoreInfo kcoreInfo = kcorePage.getKcoreInfo();
        final List<Integer> kcoreIds = kcorePage.getSelectedComponents();
        final MetaNetworkComponentController.NodesetOffsetMap nodesetOffsetMap = new MetaNetworkComponentController.NodesetOffsetMap(getSelectedMetaMatrix());
        // Only the first group graph is used; the offset of its source nodeset locates the k-core
        // masks within the combined index.
        final Graph componentGraph = getGroupGraphs().iterator().next(); // TODO Needs to support multiple graphs
        final int componentOffset = nodesetOffsetMap.get(componentGraph.getSourceNodeset());

        try
        {
            BusyCursor.set(this);

            for (final Integer kcoreId : kcoreIds)
            {
                final KCoreInfo.Entry kcoreEntry = kcoreInfo.getEntry(kcoreId);
                // Sized to every node of the meta-matrix, because the controller calls take masks
                // in the combined index, while the k-core mask covers only the component graph's
                // source nodeset; copyBits places it at componentOffset.
                final BitSet nodeMask = new BitSet(nodesetOffsetMap.getNodeCount());
                LargeScaleUtils.copyBits(kcoreEntry.nodeMask, componentOffset, nodeMask);

                final MetaMatrix metaMatrix = MetaNetworkComponentController.createMetaNetworkGroup(nodesetOffsetMap, nodeMask, getGroupNodesets(), getGroupGraphs());
                MetaNetworkComponentController.addAdjacentComponentEdges(nodesetOffsetMap, nodeMask, metaMatrix, getAdjacentGraphs());
                // Named after the component graph and k; for example, graph id Agent x Agent with
                // k 3 gives Agent x Agent 3-Core.
                metaMatrix.setId(componentGraph.getId() + " " + kcoreEntry.k + "-Core");

                if (getOraController() != null)
                {
                    getOraController().getDatasetModel().add(metaMatrix);
                }
            }

            JOptionPane.showMessageDialog(this, "<html>Successfully extracted " + kcoreIds.size() + " new meta-network(s).", "Success", JOptionPane.INFORMATION_MESSAGE);
            super.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "<html>There was an unexpected error:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            BusyCursor.clear(this);
        }
    }

    protected void closeClicked()
    {

    }

    public GraphEdgeTraits getGraphEdgeTraits()
    {
        // Uses the traits of the single group graph; with zero or several group graphs a default
        // GraphEdgeTraits is returned.
        return getGroupGraphs().size() == 1 ? getGroupGraphs().iterator().next().getEdgeTraits() : new GraphEdgeTraits();
    }

    public LargeScaleComponentInfo getComponentInfo()
    {
        // Fills the selected panel's own info object from the selected meta-matrix and the group
        // graphs, so each call repopulates it.
        final LargeScaleComponentInfo componentInfo = algorithmPage.getSelectedAlgorithmPanel().getComponentInfo();
        MetaNetworkComponentController.populateComponentInfo(getSelectedMetaMatrix(), getGroupGraphs(), componentInfo);
        return componentInfo;
    }

    public KCoreInfo getKCoreInfo()
    {
        // The cast assumes the k-core algorithm is selected; any other panel type throws
        // ClassCastException.
        final KCoreAlgorithmPanel kcorePanel = (KCoreAlgorithmPanel) algorithmPage.getSelectedAlgorithmPanel();

        try
        {
            // A failure while computing the statistics is printed and becomes a null result, which
            // callers must handle.
            return KCoreController.computeKCoreStatistics(kcorePanel.getSelectedGraph(), kcorePanel.getKCoreParameters(), true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Slot 1 holds the page that lists extractable items, so it is removed and replaced by the
     * k-core page or the groups page to match the new algorithm; the adjacent graphs page stays
     * after it.
     */
    public void algorithmChanged()
    {
        removePageList(1);

        switch (getSelectedAlgorithm())
        {
            case KCORE:
                super.addPageList(1, "Select K-Cores", "Select one or more k-cores to extract as new meta-networks.", kcorePage);
                break;
            case COMPONENTS:
            case ATTRIBUTES:
                super.addPageList(1, "Select Groups", "Select one or more groups to extract as new meta-networks. Only the largest groups with at least four nodes are listed.", groupsPage);
                break;
        }
    }

    /**
     * Standalone launch without an OraFrame: the meta-networks must be set before initialize and
     * before the dialog opens, because populate then reads them in place of a controller's
     * dataset.
     */
    public static void main(String[] args) throws Exception
    {
        WindowUtils.setNativeLookAndFeel();
        final MetaMatrix matrix = DynetmlImporter.readFileAsMetaMatrix("d:/software company/softco.xml");

        final MetaNetworkGroupDialog groupDialog = new MetaNetworkGroupDialog(null, new PreferencesModel(".OraPreferences"));
        groupDialog.setMetaNetworks(matrix);
        groupDialog.initialize();
        groupDialog.setSize(750, 600);
        groupDialog.setLocationRelativeTo(null);
        groupDialog.setVisible(true);
        groupDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }
}
