/*
 * Lists node-type problems in the dialog's merge components and lets the user resolve them.
 * populate and the Validate button rebuild the dialog's merge components and node statistics, ask
 * the validator for NodeTypeComponentProblem items, fill the list and select the first one.
 * Selecting a problem loads its nodes into the key-set view, sorted by descending in-degree. Every
 * resolve goes through the validator's resolveComponentNodeType, with the nodes chosen in one of
 * three ways: the selected view nodes, the whole component chosen by hand, or a majority vote in
 * auto resolve. The dialog owns the concept map, statistics and clustering; this panel keeps only
 * the list model and views.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.algorithms.Clustering;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.NodeStats;
import edu.cmu.casos.automap.NodeStatus;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetNodeView;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator.NodeTypeComponentProblem;
import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.automap.conceptmap.StandardProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.SplitButton;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ValidateComponentNodeTypePanel extends JPanel {
    private final ConceptMapDialog dialog;
    private JList list;    
    /**
     * Holds only NodeTypeComponentProblem items, which the casts in the listener and in
     * autoResolveAll rely on.
     */
    private DefaultListModel listModel;
    private ChangeListKeySetNodeView keySetView;
    private CommandPanel commandPanel;        
        
    ValidateComponentNodeTypePanel(ConceptMapDialog dialog) {
        super(new BorderLayout());
        this.dialog = dialog;
        list = new JList();
        listModel = new DefaultListModel();
        keySetView = new ChangeListKeySetNodeView();
        
        commandPanel = new CommandPanel();
        
        configureList();
        
        // Build main panel
        TableLayout layout = new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL},{TableLayout.FILL}});                
        layout.setHGap(5);
        JPanel mainPanel = new JPanel(layout);
        mainPanel.add(new JScrollPane(list), "0,0");
        mainPanel.add(keySetView, "1,0");
        add(mainPanel, BorderLayout.CENTER);
        add(commandPanel, BorderLayout.SOUTH);
    }    
    
    public void populate() {
        validateNodeType();
    }
    
    private void configureList() {
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Acts only on the final event of a selection change; the bounds check sends the
                // -1 of an empty selection to clearing the view.
                if (!e.getValueIsAdjusting()) {
                    int index = list.getSelectedIndex();
                    if (index < listModel.getSize() && index >= 0) {
                        populateKeySetView((NodeTypeComponentProblem) list.getSelectedValue());
                    } else {
                        clearKeySetView();
                    }
                }
            }
            
        });                
        list.setModel(listModel);
    }
    
    private void clearKeySetView() {
        keySetView.getKeySetModel().removeAll();
    }
    
    private void populateKeySetView(NodeTypeComponentProblem problem) {
        // Reads the dialog's node stats and merge clustering, so these must already be computed;
        // validateNodeType does so before it selects index 0.
        keySetView.initialize(problem.getNodes(), dialog.getAllNodeInfo(), dialog.getMergeComponents());
        final NodeStats nodeInfo = dialog.getAllNodeInfo();
        if (nodeInfo != null) {
            keySetView.getKeySetModel().sort(new Comparator<OrgNode>() {
                public int compare(OrgNode n1, OrgNode n2) {
                    // The negated difference puts the highest in-degree first: in-degrees 7 and 3
                    // give -(7 - 3) = -4, so the node with 7 comes first.
                    return -(nodeInfo.getInDegree(n1) - nodeInfo.getInDegree(n2));
                }
            });
        }
    }
    
    private void validateNodeType() {
        ConceptMapValidator validator = dialog.getValidator();

        try {
            // Stats are rebuilt before the list is refilled, so the selection listener fired by
            // setSelectedIndex(0) below reads fresh data.
            dialog.computeMergeComponents(true);
            dialog.computeAllNodeInfo();
            listModel.clear();
            Clustering mergeComponents = dialog.getMergeComponents();
            List<NodeTypeComponentProblem> problems = validator.validateComponentNodeTypes(dialog.getConceptMap(), dialog.getAllNodeInfo(), mergeComponents);
            for (NodeTypeComponentProblem problem : problems) {
                listModel.addElement(problem);
            }
            if (listModel.getSize() > 0) {
                list.setSelectedIndex(0);
            } else {
                keySetView.repaint();
                JOptionPane.showMessageDialog(this, "There are no node type cluster problems.", "Success", JOptionPane.INFORMATION_MESSAGE);
            }            
        } catch (Exception ex) {
            // Any failure is only printed, and the list keeps whatever was added before it.
            ex.printStackTrace();
        }                
    }
    
    private void recomputeNodeInfo() {
        // Called after a resolve changes node types, so the key-set view shows updated stats; the
        // problem list stays as it is until the next validate.
        dialog.computeAllNodeInfo();
        keySetView.setNodeInfo(dialog.getAllNodeInfo());
        keySetView.repaint();
    }
    
    private void autoResolve() {
        // The return value is not used, so the problem stays in the list even when resolved; with
        // no selection only the stats are recomputed.
        autoResolve(getCurrentProblem());
        recomputeNodeInfo();
    }
    
    private boolean autoResolve(NodeTypeComponentProblem problem) {
        if (problem == null) {
            return false;
        }
        // Isolated components are not resolved
        if (dialog.getAllNodeInfo().getStatus(problem.getNodes().iterator().next()) == NodeStatus.ISOLATE) {
            return false;
        }
        MetaType type = MetaType.NONE;
        // Majority wins: 5 specific against 2 generic resolves every node as SPECIFIC, while 3
        // against 3 falls to the sink-node rule below.
        if (problem.getSpecificCount() > problem.getGenericCount()) {
            type = MetaType.SPECIFIC;
        } else if (problem.getSpecificCount() < problem.getGenericCount()) {
            type = MetaType.GENERIC;
        } else {
            // If tied, then use the node type from a sink node. Otherwise return false, because there is no solution
            OrgNode sink = problem.getSinkNode();
            if (sink == null) {
                return false;
            }
            // The sink node may not have a single property value
            if (ConceptPropertyUtils.hasMultiplePropertyValues(StandardProperty.NODE_TYPE, sink)) {
                return false;
            }
            type = ConceptPropertyUtils.getNodeType(sink);
            if (type == MetaType.NONE) {
                return false;
            }
        }                
        // Each branch that leaves type as NONE has already returned, and the result of
        // resolveNodes is not checked, so true here means a type was chosen.
        if (type != MetaType.NONE) {
            resolveNodes(problem.getNodes(), type);
            return true;
        }
        return false;
    }
    
    private boolean resolveNodes(Collection<OrgNode> nodes, MetaType nodeType) {
        ConceptMapValidator validator = dialog.getValidator();
        
        try {
            // Errors are shown to the user and turned into false, which
            // resolveComponentOrSelectedManual uses to decide whether to drop the problem.
            validator.resolveComponentNodeType(dialog.getAllNodeInfo(), nodes, nodeType);
            return true;
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "<html>" + "Unexpected resolve error:<br>" + ex.getMessage(), "Auto Resolve Failed", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    private void autoResolveAll() {
        boolean problemsRemain = false;
        // Walks the list without removing entries, then validates once so only the remaining
        // problems are listed; isolates and ties without a usable sink both count as unresolved.
        for (int i = 0; i < listModel.getSize(); i++) {
            if (!autoResolve((NodeTypeComponentProblem) listModel.get(i))) {
                problemsRemain = true;
            }
        }
        validateNodeType();
        if (problemsRemain) {
            JOptionPane.showMessageDialog(this, "Some components could not be auto resolved.", "Problems Remain", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    private void visualizeCurrentComponent() {
        dialog.visualizeInducedNetwork(getCurrentComponentNodes());
    }
    
    private NodeTypeComponentProblem getCurrentProblem() {
        Object value = list.getSelectedValue();
        if (value == null) {
            return null;
        }
        return (NodeTypeComponentProblem) value;
    }
    
    private Set<OrgNode> getCurrentComponentNodes() {
        NodeTypeComponentProblem currentProblem = getCurrentProblem();        
        Set<OrgNode> currentNodes = new HashSet<>();
        if (currentProblem != null) {
            currentNodes.addAll(currentProblem.getNodes());
        }
        return currentNodes;                
    }
    
    private void resolveComponentOrSelectedManual(MetaType metaType) {
        boolean definesComponent = false;
        // Nodes selected in the key-set view come first; with none selected, the whole current
        // component is used, and only in that case is the problem removed, since a partial resolve
        // may leave it open.
        List<OrgNode> nodes = new ArrayList<>(keySetView.getSelectedItems());
        if (nodes.isEmpty()) {
            nodes.addAll(getCurrentComponentNodes());
            definesComponent = true;
        }
        if (resolveNodes(nodes, metaType)) {
            // Only remove problem if user wants to resolve entire component
            if (definesComponent) {
                removeCurrentProblemAndSelectNext();
            }
        }
        keySetView.repaint();
    }
    
    /**
     * Keeps the selection at the same position: removing index 2 of 5 selects the new index 2,
     * removing the last of 3 selects index 1, and removing the only item leaves maxIndex at -1 and
     * nothing selected.
     */
    private void removeCurrentProblemAndSelectNext() {
        int index = list.getSelectedIndex();

        if (index >= 0 && index < listModel.getSize()) {
            listModel.remove(index);
        }
        int maxIndex = listModel.getSize() - 1;
        if (index > maxIndex) {
            index = maxIndex;
        }
        if (index >= 0) {
            list.setSelectedIndex(index);
        }
        list.repaint();
    }
    
    protected void resolveSelectedNodes(MetaType type) {
        NodeStats nodeInfo = dialog.getAllNodeInfo();
        // Calls the validator directly, with no error dialog, repaint or list update as in
        // resolveComponentOrSelectedManual; with nothing selected it passes an empty collection.
        dialog.getValidator().resolveComponentNodeType(nodeInfo, keySetView.getSelectedItems(), type);
    }
    
    /**
     * Each button calls one panel method: Resolve Generic and Resolve Specific fall back to the
     * whole component and may remove the problem, while the Resolve Selected menu items touch only
     * the selected nodes.
     */
    private class CommandPanel extends ButtonPanel {
        CommandPanel() {
            JButton validateButton = new JButton("Validate");
            validateButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    validateNodeType();
                }
            });
            addButton(validateButton);
            
            JButton visualizeButton = new JButton("Visualize");
            visualizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    visualizeCurrentComponent();
                }
            });
            addButton(visualizeButton);

            JButton setGenericButton = new JButton("Resolve Generic");            
            setGenericButton.setToolTipText("<html>Resolve the selected nodes as Generic.<br>If no nodes are selected, then all component nodes are resolved.");
            setGenericButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    resolveComponentOrSelectedManual(MetaType.GENERIC);
                }
            });
            addButton(setGenericButton);
            
            JButton setSpecificButton = new JButton("Resolve Specific");            
            setSpecificButton.setToolTipText("<html>Resolve the selected nodes as Specific.<br>If no nodes are selected, then all component nodes are resolved.");
            setSpecificButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    resolveComponentOrSelectedManual(MetaType.SPECIFIC);
                }
            });
            addButton(setSpecificButton);
            
            SplitButton resolveSelectedButton = new SplitButton("Resolve Selected");
            resolveSelectedButton.setAlwaysDropdown(true);
            resolveSelectedButton.addMenuItem(new AbstractAction("Generic") {                  
                public void actionPerformed(ActionEvent actionEvent) {        
                    resolveSelectedNodes(MetaType.GENERIC);
                }
            });
            resolveSelectedButton.addMenuItem(new AbstractAction("Specific") {                  
                public void actionPerformed(ActionEvent actionEvent) {        
                    resolveSelectedNodes(MetaType.SPECIFIC);
                }
            });
            resolveSelectedButton.setMaximumSize(new Dimension(100, 30));
            addButton(resolveSelectedButton);
            
            
            JButton autoResolveButton = new JButton("Auto Resolve");         
            autoResolveButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    autoResolve();
                }
            });
            addButton(autoResolveButton);
            
            JButton autoResolveAllButton = new JButton("Auto Resolve All");                  
            autoResolveAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    autoResolveAll();
                }
            });
            addButton(autoResolveAllButton);
        }
    }
    
}
