/*
 * Lists the merge problems that the dialog's validator finds in the concept map and lets the user
 * resolve each one, by hand or by heuristics. validateMerges recomputes merge components and node
 * statistics, validates, and fills listModel with the largest problems first. Selecting a problem
 * loads its nodes into the key-set view, and selecting a single node there copies its id, nodeset
 * and node type into the sink selector. Each resolve path merges a component into a sink through
 * the validator, and the path that finishes the problem drops it from listModel and selects the
 * next. The heuristics read dialog.getAllNodeInfo(), so that information must be computed before
 * they run.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.AutomapUtilities;
import edu.cmu.casos.automap.Count;
import edu.cmu.casos.automap.NodeIdCleaner;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.NodeTypeStats;
import edu.cmu.casos.automap.conceptmap.ConceptMapUtils;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.MergeProblem;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.MergeProblemType;
import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.automap.conceptmap.gui.keyset.ConceptMapKeySetNodeView;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ValidateMergePanel extends AbstractConceptMapPanel
{
    /**
     * Shows listModel once configureList installs it; only one problem can be selected at a time.
     */
    private JList<MergeProblem> list = new JList<MergeProblem>();
    /**
     * Holds the problems still outstanding, sorted by node count, descending, by validateMerges;
     * entries are removed as problems are resolved or deferred.
     */
    private DefaultListModel<MergeProblem> listModel = new DefaultListModel<MergeProblem>();
    private JLabel listStatus = new JLabel("Count:");
    /**
     * Shows the nodes of the selected problem; a single-item selection there is forwarded to
     * resolvePanel.setNode.
     */
    private ConceptMapKeySetNodeView keySetView = new ConceptMapKeySetNodeView();
    private CommandPanel commandPanel = new CommandPanel();
    private ResolvePanel resolvePanel = new ResolvePanel();

    ValidateMergePanel(ConceptMapDialog din)
    {
        super(din);

        keySetView.addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>()
        {
            // Only a selection fills the sink selector fields from the node; deselection leaves
            // them as they are.
            @Override
            public void keySetSelectionPerformed(OrgNode item, boolean isSelected)
            {
                if (isSelected)
                {
                    resolvePanel.setNode(item);
                }
            }

            // Selection changes over a whole collection of nodes are ignored.
            @Override
            public void keySetSelectionPerformed(Collection<OrgNode> nodes, boolean isSelected)
            {
            }

        });

        configureList();
        list.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // Two columns: the list at preferred width and the key-set view filling the rest. Rows: a
        // filling main row, a preferred-height row for the count label and resolve panel, and a
        // 5-pixel bottom gap.
        double layoutDef[][] =
        {
            {TableLayout.PREFERRED, TableLayout.FILL},
            {TableLayout.FILL, TableLayout.PREFERRED, 5}
        };
        TableLayout tl = new TableLayout(layoutDef);
        tl.setHGap(5);
        JPanel mainPane = new JPanel(tl);
        mainPane.add(new JScrollPane(list), "0,0");
        mainPane.add(listStatus, "0,1");
        mainPane.add(keySetView, "1,0");
        mainPane.add(resolvePanel, "1,1");

        add(mainPane, BorderLayout.CENTER);
        add(commandPanel, BorderLayout.SOUTH);
    }

    /**
     * Each populate runs a full validation, so the list always reflects the concept map's current
     * state.
     */
    @Override
    public void populate()
    {
        validateMerges();
    }

    private void configureList()
    {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Reacts only once the selection settles. An index outside the model, such as -1 when
        // nothing is selected, empties the key-set view instead of showing a problem.
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                if (!e.getValueIsAdjusting())
                {
                    int i = list.getSelectedIndex();
                    if (i >= listModel.getSize() || i < 0)
                    {
                        clearKeySetView();
                    }
                    else
                    {
                        populateKeySetView(list.getSelectedValue());
                    }
                }
            }
        });

        list.setModel(listModel);
    }

    protected void clearKeySetView()
    {
        keySetView.getKeySetModel().removeAll();
    }

    /**
     * Loads the problem's nodes together with the node statistics, merge components and duplicate
     * ids, orders them by in-degree, and selects the first one. It expects at least one node,
     * since item 0 is read.
     */
    private void populateKeySetView(MergeProblem problem)
    {
        final NodeStats ni = dialog.getAllNodeInfo();
        keySetView.initialize(problem.getNodes(), ni, dialog.getMergeComponents(), dialog.getDuplicatesNodeIds());
        if (ni != null)
        {
            keySetView.getKeySetModel().sort(new Comparator<OrgNode>()
            {
                @Override
                public int compare(OrgNode o1, OrgNode o2)
                {
                    // Negating the difference sorts by in-degree, descending: for in-degrees 3 and
                    // 1 the result is -(3-1) = -2, so the in-degree-3 node comes first.
                    return -(ni.getInDegree(o1) - ni.getInDegree(o2));
                }
            });
        }
        OrgNode node = keySetView.getKeySetModel().getKeySetItems().get(0);
        // Selecting the top node fires the key-set listener, which copies that node into the sink
        // selector as the default sink.
        keySetView.getKeySetModel().setSelected(node, true);

        // Refills the nodeset-type and node-type combo boxes from the frequencies among this
        // problem's nodes.
        resolvePanel.populate(problem.getNodes());

        listStatus.setText("Count: " + listModel.getSize());
    }

    /**
     * Recomputes merge components and node information before validating, because
     * validateNodeMerges and the later heuristics read them. It rebuilds the list and selects the
     * first problem, which populates the key-set view through the list listener. Exceptions are
     * only printed, and the busy cursor is cleared in the finally block on every path.
     */
    private void validateMerges()
    {
        final ConceptMapValidator v = dialog.getValidator();

        try
        {
            BusyCursor.set(dialog);
            dialog.computeMergeComponents(false);
            dialog.computeAllNodeInfo();
            List<MergeProblem> problems = v.validateNodeMerges(dialog.getConceptMap(), dialog.getAllNodeInfo(), dialog.getMergeComponents());

            problems.sort(new Comparator<MergeProblem>()
            {
                @Override
                public int compare(MergeProblem o1, MergeProblem o2)
                {
                    // Sorts by component size, descending: for sizes 5 and 2, compareTo gives 1,
                    // and the negation gives -1, so the 5-node problem is listed first.
                    return -Integer.valueOf(o1.getNodes().size()).compareTo(Integer.valueOf(o2.getNodes().size()));
                }

            });

            listModel.clear();

            for (MergeProblem mp : problems)
            {
                listModel.addElement(mp);
            }

            if (listModel.getSize() > 0)
            {
                list.setSelectedIndex(0);
            }
            else
            {
                // With an empty list no selection fires, so the view is only repainted before the
                // success message.
                keySetView.repaint();
                JOptionPane.showMessageDialog(this, "There are no merge problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            BusyCursor.clear(dialog);
        }
    }

    /**
     * After a merge the in-degrees and statuses have changed; the key-set view gets the fresh
     * statistics so its display matches.
     */
    private void recomputeNodeInfo()
    {
        dialog.computeAllNodeInfo();
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.repaint();
    }

    /**
     * Tries the heuristics on the selected problem; on success it refreshes node information and
     * moves to the next problem. With nothing selected, the null case counts as resolved, and the
     * removal step changes nothing because the selected index is -1.
     */
    private boolean autoResolve()
    {
        boolean bResolved = false;
        final MergeProblem mp = getCurrentMergeProblem();

        if (autoResolve(mp))
        {
            bResolved = true;
            recomputeNodeInfo();
            removeCurrentProblemAndSelectNext();
        }

        if (!bResolved)
        {
            JOptionPane.showMessageDialog(this, "The component could not be auto resolved.", "Problem Remains", JOptionPane.INFORMATION_MESSAGE);
        }

        return bResolved;
    }

    /**
     * Runs the heuristics in a fixed order and stops at the first that reports success; a null
     * problem counts as resolved.
     */
    private boolean autoResolve(MergeProblem mp)
    {
        if (mp == null)
        {
            return true;
        }

        if (autoResolveBasedOnSingleSink(mp))
        {
            return true;
        }

        if (autoResolveBasedOnSameName(mp))
        {
            return true;
        }

        // Applies only to components of at most 7 nodes.
        if (autoResolveSmallBySingleInDegree(mp, 7))
        {
            return true;
        }

        // Applies to components of at most 6 nodes, and it reports success for any component
        // within that size, so a component of 6 or fewer nodes never falls through to false.
        if (autoResolveSmallByInDegreeAndUnderscoreCount(mp, 6))
        {
            return true;
        }

        return false;
    }

    /**
     * This will auto resolve small merge components where there is only one node
     * with in-degree > 1. In this case all the in-degree 1 nodes will be merged
     * into the single in-degree > 1 node.
     *
     * Maximum component size is an input parameter.
     *
     * @param mp
     */
    private boolean autoResolveSmallBySingleInDegree(MergeProblem mp, int max_component_size)
    {
        if (mp.getNodes().size() > max_component_size)
        {
            return false;
        }

        final NodeStats ni = dialog.getAllNodeInfo();

        // Counts the nodes with in-degree above 1 and keeps the last one seen. Only a count of
        // exactly one picks a sink: in-degrees 1, 3, 1 pick the 3-node, while 2, 3, 1 give a count
        // of 2 and no sink.
        int cnt = 0;
        OrgNode candidateSink = null;
        for (OrgNode n : mp.getNodes())
        {
            if (ni.getInDegree(n) > 1)
            {
                candidateSink = n;
                ++cnt;
            }
        }

        OrgNode sink = (cnt == 1) ? candidateSink : null;

        if (sink != null)
        {
            // The chosen node is turned into a sink before the rest of the component is merged
            // into it.
            ConceptMapUtils.convertToSinkNode(sink);
            resolveNodesToSink(mp.getNodes(), sink);
        }

        // The result depends only on whether a sink was chosen, not on the boolean that
        // resolveNodesToSink returns.
        return sink != null;
    }

    private boolean autoResolveSmallByInDegreeAndUnderscoreCount(MergeProblem mp, int max_comp_size)
    {
        if (mp.getNodes().size() > max_comp_size)
        {
            return false; // don't even try.
        }

        // An empty component is treated as already resolved.
        if (mp.getNodes().isEmpty())
        {
            return true;
        }

        // Orders by in-degree, descending, with ties broken by the number of underscores in the
        // id, descending. For equal in-degrees, "a_b" (1) against "a_b_c" (2) gives diff = -1,
        // which is returned as 1, so "a_b_c" sorts first.
        Comparator<OrgNode> c = new Comparator<OrgNode>()
        {
            @Override
            public int compare(OrgNode o1, OrgNode o2)
            {
                int diff = dialog.getAllNodeInfo().getInDegree(o1) - dialog.getAllNodeInfo().getInDegree(o2);
                if (diff == 0)
                {
                    diff = AutomapUtilities.getUnderscoreCount(o1.getId()) - AutomapUtilities.getUnderscoreCount(o2.getId());
                }
                return -diff;
            }
        };

        // Sorts the problem's own node list in place, so the order stored in the MergeProblem
        // changes as well.
        mp.getNodes().sort(c);

        // The first node after sorting becomes the sink; the list is non-empty because of the
        // check above.
        OrgNode sink = mp.getNodes().get(0);
        ConceptMapUtils.convertToSinkNode(sink);
        resolveNodesToSink(mp.getNodes(), sink);

        return true;
    }

    /**
     * Prefers a node that is the only SINK in a component with no MERGE_CONFLICTED node. Failing
     * that, it takes the single node whose in-degree exceeds half the component size. When neither
     * rule applies, nothing is changed.
     */
    private boolean autoResolveBasedOnSingleSink(MergeProblem mp)
    {
        final NodeStats ni = dialog.getAllNodeInfo();

        // Half the size is truncated: a 5-node component gives max_in = 2, so only in-degrees of 3
        // or more count as high.
        int max_in = (int) (0.5 * mp.getNodes().size());
        int cnt_sinks = 0;
        OrgNode highInDegreeNode = null;
        int cnt_hi_in_degree = 0;
        int cnt_merge_conflicted = 0;
        OrgNode singleSink = null;

        for (OrgNode n : mp.getNodes())
        {
            if (ni.getStatus(n) == NodeStatus.SINK)
            {
                ++cnt_sinks;
                singleSink = n;
            }
            if (ni.getStatus(n) == NodeStatus.MERGE_CONFLICTED)
            {
                ++cnt_merge_conflicted;
            }
            if (ni.getInDegree(n) > max_in)
            {
                ++cnt_hi_in_degree;
                highInDegreeNode = n;
            }
        }

        OrgNode sink = null;
        // The sink-status rule wins whenever it applies, even if some other node also has a high
        // in-degree.
        if (cnt_sinks == 1 && cnt_merge_conflicted == 0)
        {
            sink = singleSink;
        }
        else if (highInDegreeNode != null && cnt_hi_in_degree == 1)
        {
            sink = highInDegreeNode;
        }

        if (sink != null)
        {
            ConceptMapUtils.convertToSinkNode(sink);
            resolveNodesToSink(mp.getNodes(), sink);
        }

        return sink != null;
    }

    /**
     * When all ids match once underscores are ignored, the component merges into a sink whose id
     * is the canonical form of the id with the most underscores. That sink may be an existing node
     * or a newly created one.
     */
    private boolean autoResolveBasedOnSameName(MergeProblem mp)
    {
        if (mp.getNodes().isEmpty())
        {
            return true;
        }

        if (AutomapUtilities.sameNodeIdsIgnoringUnderscores(mp.getNodes()))
        {
            OrgNode n = AutomapUtilities.getNodeWithMostUnderscores(mp.getNodes());
            if (n != null)
            {
                // Starts from the chosen node's information and replaces only the id with its
                // canonical form.
                NodeInfo ni = new NodeInfo(n);
                ni.id = NodeIdCleaner.getCanonicalId(n.getId());
                OrgNode sink = dialog.getValidator().getOrCreateSinkNode(dialog.getConceptMap(), ni);
                ConceptMapUtils.convertToSinkNode(sink);
                resolveNodesToSink(mp.getNodes(), sink);
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the dialog's validator to merge the nodes into the given sink. Any result other than
     * NONE is turned into an exception so that both failure kinds reach the same error dialog.
     * Returns true only on NONE.
     */
    private boolean resolveNodesToSink(Collection<OrgNode> nodes, OrgNode sink)
    {
        boolean bSuccess = false;
        final ConceptMapValidator v = dialog.getValidator();
        try
        {
            MergeProblemType mpt = v.resolveComponent(dialog.getConceptMap(), nodes, sink);
            if (mpt == MergeProblemType.NONE)
            {
                bSuccess = true;
            }
            else
            {
                throw new Exception(mpt.toString());
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "<html>Unexpected resolve error:<br>" + e.getMessage(), "Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
        }

        return bSuccess;
    }

    /**
     * Uses a new ConceptMapValidator rather than the dialog's, and resolves against a node
     * description instead of an existing node. On success it returns the node the concept map
     * holds for that description; on any failure it shows the error and returns null.
     */
    private OrgNode resolveNodesToSink(Collection<OrgNode> nodes, NodeInfo ni)
    {
        final ConceptMapValidator v = new ConceptMapValidator();
        try
        {
            MergeProblemType mpt = v.resolveComponent(dialog.getConceptMap(), nodes, ni);
            if (mpt == MergeProblemType.NONE)
            {
                return dialog.getConceptMap().getNode(ni);
            }
            throw new Exception(mpt.toString());
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "<html>Unexpected resolve error:<br>" + e.getMessage(), "Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }

    /**
     * Node information is computed once here and not between problems, so every heuristic in the
     * loop sees the statistics from before the run. After the worker finishes, validateMerges
     * rebuilds the list from the concept map before the summary is shown.
     */
    private void autoResolveAll()
    {
        dialog.computeAllNodeInfo();

        final SwingWorker<Integer, Void> worker = new SwingWorker<Integer, Void>()
        {
            @Override
            protected Integer doInBackground() throws Exception
            {
                int nResolved = 0;

                for (int i = 0; i < listModel.getSize() && !this.isCancelled(); ++i)
                {
                    // Percentage done before handling item i: with 12 problems, i = 3 reports 25.
                    this.setProgress((int) (100 * ((float) i / listModel.getSize())));
                    final MergeProblem mp = listModel.get(i);

                    if (autoResolve(mp))
                    {
                        ++nResolved;
                    }
                }
                return nResolved;
            }
        };

        SwingWorkerProgressPane pane = new SwingWorkerProgressPane(worker, this.dialog, "Auto-resolving...");
        pane.execute();

        // On cancellation the list is left as it was, with no revalidation or report.
        if (pane.isCanceled())
        {
            return;
        }

        // nRemains below counts what a fresh validation still finds, not what the loop failed on.
        validateMerges();

        // inform of results:
        try
        {
            // The worker's result is the number of problems the heuristics reported as resolved.
            int nResolved = worker.get();
            int nRemains = listModel.getSize();
            // The report appears only when problems are still listed.
            if (nRemains > 0)
            {
                JOptionPane.showMessageDialog(this, "<html>Some components could not be auto resolved.<br>" + nResolved + " problems resolved<br>" + nRemains + " problems left un-resolved", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void visualizeCurrentComponent()
    {
        // Passes the current component's node set; this set is empty when no problem is selected.
        dialog.visualizeInducedNetwork(getCurrentComponentNodes());
    }

    private MergeProblem getCurrentMergeProblem()
    {
        Object obj = list.getSelectedValue();
        return obj == null ? null : (MergeProblem) obj;
    }

    /**
     * Copying into a HashSet removes duplicate nodes and drops the list order.
     */
    private Set<OrgNode> getCurrentComponentNodes()
    {
        final MergeProblem mp = getCurrentMergeProblem();
        Set<OrgNode> nodes = new HashSet<OrgNode>();
        if (mp != null)
        {
            nodes.addAll(mp.getNodes());
        }
        return nodes;
    }

    private List<OrgNode> getSelectedNodes()
    {
        return keySetView.getSelectedItems();
    }

    /**
     * Needs at least one node selected in the key-set view. A null answer from the sink prompt
     * cancels the action. The problem stays in the list afterwards; only the statistics and the
     * view are refreshed.
     */
    private void resolveSelectedNodesToSink()
    {
        if (getSelectedNodes().isEmpty())
        {
            JOptionPane.showMessageDialog(this, "No nodes are selected to resolve.", "Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            final OrgNode sinkNode = dialog.promptUserForSinkNode();
            if (sinkNode != null)
            {
                resolveNodesToSink(getSelectedNodes(), sinkNode);

                // repaint:
                dialog.computeAllNodeInfo();
                refresh();
            }
        }
    }

    /**
     * Pushes the dialog's current components, node statistics and duplicate ids into the key-set
     * view without recomputing any of them.
     */
    @Override
    public void refresh()
    {
        keySetView.setNodeComponents(dialog.getMergeComponents());
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.setNodeDuplicates(dialog.getDuplicatesNodeIds());
        keySetView.repaint();
    }

    /**
     * Each selected node is made an isolate. The problem is not removed, so the user can keep
     * working on the rest of the component.
     */
    private void resolveSelectedNodesToIsolates()
    {
        Collection<OrgNode> nodes = getSelectedNodes();
        for (OrgNode n : nodes)
        {
            ConceptMapUtils.convertToIsolateNode(n);
        }

        // repaint:
        dialog.computeAllNodeInfo();
        refresh();
    }

    /**
     * The single selected node becomes the sink, and the whole component, not just the selection,
     * is merged into it. The list advances whatever the merge result.
     */
    private void resolveComponentToSelectedNode()
    {
        final List<OrgNode> selected = this.getSelectedNodes();
        if (selected.size() != 1)
        {
            JOptionPane.showMessageDialog(this, "Exactly one node must be selected.", "Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            OrgNode sinkNode = ConceptMapUtils.convertToSinkNode(selected.get(0));
            resolveNodesToSink(getCurrentComponentNodes(), sinkNode);
            removeCurrentProblemAndSelectNext();
        }
    }

    /**
     * Describes a sink with the selected node's id but with the chosen nodeset type. Resolution
     * goes ahead only when the validator accepts that description as a possible sink.
     */
    private void resolveComponentToSelectedNodeAs(NodesetType nodesetType)
    {
        final List<OrgNode> selected = this.getSelectedNodes();
        if (selected.size() != 1)
        {
            JOptionPane.showMessageDialog(this, "Exactly one node must be selected.", "Could Not Resolve", JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            final OrgNode on = selected.get(0);
            NodeInfo ni = new NodeInfo(nodesetType, on.getId());
            if (!dialog.getValidator().isPotentialSinkNode(dialog.getConceptMap(), ni))
            {
                JOptionPane.showMessageDialog(this, "<html>Could not create the sink node.<br>It already exists as a non-sink node.", "Resolve Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
                resolveNodesToSink(getCurrentComponentNodes(), ni);
                removeCurrentProblemAndSelectNext();
            }
        }
    }

    /**
     * An existing node matching the description but outside the component blocks the merge.
     * Otherwise the sink is fetched or created, and the list advances only when the merge
     * succeeds. The sink node is returned whenever it was obtained, even if the merge then failed.
     */
    private OrgNode resolveComponentToSink(NodeInfo ni)
    {
        Set<OrgNode> nodes = getCurrentComponentNodes();

        OrgNode resolvedSinkNode = null;
        OrgNode non_component_node = dialog.getConceptMap().getNode(ni);
        if (non_component_node != null && !nodes.contains(non_component_node))
        {
            JOptionPane.showMessageDialog(this, "<html>Could not create the sink node.<br>It already exists as a non-sink node.", "Resolve Error", JOptionPane.ERROR_MESSAGE);
        }
        else
        {
            resolvedSinkNode = dialog.getValidator().getOrCreateSinkNode(dialog.getConceptMap(), ni);
            if (resolveNodesToSink(nodes, resolvedSinkNode))
            {
                removeCurrentProblemAndSelectNext();
            }
        }
        return resolvedSinkNode;
    }

    /**
     * Remove current merge problem and select next in the list.
     */
    private void removeCurrentProblemAndSelectNext()
    {
        // Example: with item 2 of 3 selected, removal leaves 2 items and min(1, 2) = 1 selects the
        // new last item. With item 0 of 1 selected, min(-1, 0) = -1 and nothing is selected.
        int nSelected = list.getSelectedIndex();
        if (nSelected >= 0 && nSelected < listModel.getSize())
        {
            listModel.remove(nSelected);
        }

        nSelected = Math.min(listModel.getSize() - 1, nSelected);
        if (nSelected >= 0)
        {
            list.setSelectedIndex(nSelected);
        }
        list.repaint();
    }

    /**
     * Hands the component's nodes to the dialog to be kept for later and drops the problem from
     * this list.
     */
    private void resolveLater()
    {
        dialog.addResolveLaterNodes(getCurrentComponentNodes());
        removeCurrentProblemAndSelectNext();
    }

    /**
     * Wraps the sink selector and connects its Resolve button to resolveComponentToSink for the
     * current component.
     */
    class ResolvePanel extends JPanel
    {
        SinkSelectorPanel sinkSelectorPanel = new SinkSelectorPanel();

        ResolvePanel()
        {
            super(new BorderLayout());

            add(sinkSelectorPanel, BorderLayout.NORTH);

            sinkSelectorPanel.addResolveButtonActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    NodeInfo ni = sinkSelectorPanel.getNodeInfo();
                    OrgNode sinkNode = resolveComponentToSink(ni);
                    if (sinkNode != null)
                    {
                        // Tags the returned sink with the node type chosen in the selector.
                        ConceptPropertyUtils.setNodeType(sinkNode, ni.metaType);
                    }
                }
            });
        }

        public void populate(List<OrgNode> nodes)
        {
            sinkSelectorPanel.initialize(nodes);
        }

        void setNode(OrgNode item)
        {
            sinkSelectorPanel.setSelectedNode(item);
        }
    }

    /**
     * Edits the target sink's description: an id, a nodeset type, a nodeset name and a node type.
     * The two combo boxes list frequency counts taken from the current component.
     */
    class SinkSelectorPanel extends JPanel
    {
        private JTextField sinkNodeSelector;
        private JComboBox<Count<NodesetType>> nodesetTypeSelector;
        private JTextField nodesetNameSelector;
        private JComboBox<Count<MetaType>> nodeTypeSelector;
        private JButton resolveButton;
        private ItemListener typeSelectorItemListener;

        /**
         * Recomputed for each problem in initialize, so the combo boxes offer only the types found
         * in that component.
         */
        private final NodeTypeStats nodeStats = new NodeTypeStats();

        SinkSelectorPanel()
        {
            // Controls must be created before layoutControls and configureControls use them.
            createControls();
            layoutControls();
            configureControls();
        }

        public NodeInfo getNodeInfo()
        {
            NodeInfo ni = new NodeInfo();
            ni.nodesetId = getSelectedNodesetName();
            ni.nodesetType = getSelectedNodesetType();
            ni.id = getSelectedNodeId();
            ni.metaType = getSelectedNodeType();
            return ni;
        }

        public void addResolveButtonActionListener(ActionListener listener)
        {
            resolveButton.addActionListener(listener);
        }

        private void configureControls()
        {
            // Picking a nodeset type by hand overwrites the nodeset name with that type's string.
            typeSelectorItemListener = new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                    {
                        nodesetNameSelector.setText(getSelectedNodesetType().toString());
                    }
                }
            };

            nodesetTypeSelector.addItemListener(typeSelectorItemListener);
            sinkNodeSelector.setEditable(true);
        }

        protected void setSelectedNode(OrgNode item)
        {
            sinkNodeSelector.setText(item.getId());
            setSelectedNodeset(item);
            setSelectedNodeType(ConceptPropertyUtils.getNodeType(item));
        }

        private void setSelectedNodeset(OrgNode item)
        {
            // The item listener is detached while the type is set from code, so the name field is
            // not overwritten with the type name; the node's container id is written after it is
            // reattached.
            nodesetTypeSelector.removeItemListener(typeSelectorItemListener);
            setSelectedNodesetType(item.getContainer().getNodesetType());
            nodesetTypeSelector.addItemListener(typeSelectorItemListener);

            nodesetNameSelector.setText(item.getContainer().getId());
        }

        private void setSelectedNodesetType(NodesetType nodesetType)
        {
            int i = 0;
            // Linear search comparing each entry's object by identity; when nothing matches, the
            // current selection is kept.
            while (i < nodesetTypeSelector.getItemCount() && nodesetTypeSelector.getItemAt(i).object != nodesetType)
            {
                ++i;
            }

            if (i < nodesetTypeSelector.getItemCount())
            {
                nodesetTypeSelector.setSelectedIndex(i);
            }
        }

        public String getSelectedNodeId()
        {
            // Surrounding whitespace typed into the id field is dropped.
            return sinkNodeSelector.getText().trim();
        }

        @SuppressWarnings("unchecked")
        public MetaType getSelectedNodeType()
        {
            return ((Count<MetaType>) nodeTypeSelector.getSelectedItem()).object;
        }

        private void setSelectedNodeType(MetaType mt)
        {
            int i = 0;
            // Same identity search as for nodeset types; an unmatched meta type leaves the combo
            // box unchanged.
            while (i < nodeTypeSelector.getItemCount() && nodeTypeSelector.getItemAt(i).object != mt)
            {
                ++i;
            }

            if (i < nodeTypeSelector.getItemCount())
            {
                nodeTypeSelector.setSelectedIndex(i);
            }
        }

        @SuppressWarnings("unchecked")
        public NodesetType getSelectedNodesetType()
        {
            return ((Count<NodesetType>) nodesetTypeSelector.getSelectedItem()).object;
        }

        public String getSelectedNodesetName()
        {
            return nodesetNameSelector.getText();
        }

        /**
         * Refills both combo boxes with the type frequencies of the given nodes.
         */
        void initialize(Collection<OrgNode> nodes)
        {
            nodeStats.compute(nodes);

            ComboBoxUtils.populate(nodesetTypeSelector, nodeStats.getNodesetTypeFrequencies());
            ComboBoxUtils.populate(nodeTypeSelector, nodeStats.getNodeTypeFrequencies());
        }

        void createControls()
        {
            sinkNodeSelector = new JTextField();
            nodesetTypeSelector = new JComboBox<Count<NodesetType>>();
            nodesetNameSelector = new JTextField();
            nodeTypeSelector = new JComboBox<Count<MetaType>>();
            resolveButton = new JButton("Resolve");
        }

        void layoutControls()
        {
            // Columns: the label at preferred size (-2), the id field filling the rest, the type
            // combo at preferred size, the name field at 15% of the width, the node-type combo at
            // preferred size and the button at 15%; there is one row at preferred height.
            double[][] layoutDefinitions =
            {
                {-2, TableLayout.FILL, -2, .15, -2, .15},
                {-2}
            };
            TableLayout tl = new TableLayout(layoutDefinitions);
            tl.setHGap(5);
            this.setLayout(tl);
            add(new JLabel("Resolve to:"), "0,0");
            add(sinkNodeSelector, "1,0");
            add(nodesetTypeSelector, "2,0");
            add(nodesetNameSelector, "3,0");
            add(nodeTypeSelector, "4,0");
            add(resolveButton, "5,0");
        }
    }

    /**
     * Buttons in order: Validate, Visualize, Resolve Later, a Selected Nodes dropdown and Auto
     * Resolve.
     */
    private class CommandPanel extends ButtonPanel
    {
        CommandPanel()
        {
            JButton btn = new JButton("Validate");
            btn.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    validateMerges();
                }
            });
            this.addButton(btn);

            btn = new JButton("Visualize");
            btn.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    visualizeCurrentComponent();
                }
            });
            this.addButton(btn);

            btn = new JButton("Resolve Later");
            btn.setToolTipText("<html>Save this component to be resolved later.<br>"
                    + "This removes the component from the current changelist.<br>Use the Save Panel to save all resolve later components<br>to a new changelist.");
            // The action only serves as the listener; the button keeps the text it was created
            // with.
            btn.addActionListener(new AbstractAction("Resolve later")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    resolveLater();
                }
            });
            this.addButton(btn);

            SplitButton sb = new SplitButton("Selected Nodes");
            // Always opens the menu, because this button has no action of its own.
            sb.setAlwaysDropdown(true);
            sb.addMenuItem(new AbstractAction("Resolve to sink")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    resolveSelectedNodesToSink();
                }
            });
            sb.addMenuItem(new AbstractAction("Convert to isolates")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    resolveSelectedNodesToIsolates();
                }
            });
            sb.setMaximumSize(new Dimension(100, 30));
            this.addButton(sb);

            sb = new SplitButton("Auto Resolve");
            // A plain click resolves only the selected problem; the menu entry runs the heuristics
            // over every listed problem.
            sb.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    autoResolve();
                }
            });
            sb.addMenuItem(new AbstractAction("Auto Resolve All")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    autoResolveAll();
                }
            });
            sb.setMaximumSize(new Dimension(100, 30));
            this.addButton(sb);
        }
    }
}
