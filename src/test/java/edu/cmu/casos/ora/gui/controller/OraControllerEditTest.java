/*
 * Exercises the editing, transform and combine menus of the main window in the same way as the
 * data tests: handlers run on the event thread, their dialogs are found by title and answered from
 * the test thread, and await() returns once the handler does. Meta-networks come either from the
 * loaded small.xml or are built in memory and added to the dataset model. They are then selected
 * through the model with select(), or through the tree with pick() when a handler acts on the
 * element loaded in the editor panels. A few tests drive dialogs, panels or ConformAlgorithm
 * directly, without a menu. Changes made to small stay in the dataset shared by the class.
 */
package edu.cmu.casos.ora.gui.controller;

import static edu.cmu.casos.ora.gui.controller.MainWindow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cmu.casos.algorithms.metamatrix.ConformAlgorithm;
import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.keyset.ComponentInfoKeySetView;
import edu.cmu.casos.ora.gui.mainview.algebra.MatrixOperation;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DatasetTree;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DeltaToolPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.MetaMatrixToolPanel;
import edu.cmu.casos.ora.gui.mainview.transform.DynamicMetaNetworkTransformDialog;
import edu.cmu.casos.ora.gui.matrixeditor.panel.DeltaNodesetEditorPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import org.junit.Test;

/**
 * Building and editing meta-networks in the main window's dataset tree and editor panels,
 * transforming and combining them, and the derived analyses, through OraController's handlers and
 * the dialogs they open.
 */
public class OraControllerEditTest extends MainWindow {

    @Test
    public void buildAndEditMetaNetwork() throws Exception {
        // call is enough here because adding a meta-network opens no modal dialog; the new one is
        // found by the id "New Meta-Network".
        call(controller::addNewMetaNetworkMenu);
        MetaMatrix mm = meta("New Meta-Network");
        // pick rather than select, so the editor panels load the new meta-network and the
        // following menus add to it.
        pick(mm);

        FutureTask<Void> handler = run(controller::addNewNodesetMenu);
        // Create with the dialog's own default values; the nodeset it makes is expected to be
        // "Agent" with 100 nodes.
        click(dialog("Create Nodeset"), "Create");
        await(handler);
        Nodeset agents = mm.getNodeset("Agent");
        assertEquals(100, agents.size());

        handler = run(controller::addNewNetworkMenu);
        // The network made from the defaults is the only graph afterwards, so index 0 is the one
        // it created.
        click(dialog("Create Network"), "Create");
        await(handler);
        assertEquals(1, mm.getGraphList().size());
        Graph graph = mm.getGraphList().get(0);

        pick(graph);
        // Set diagonal asks for its value in an option pane. Answering 2 puts 2 in each of the 100
        // diagonal cells, so the edge count equals the node count, 100.
        handler = run(controller::setDiagonalMenu);
        Gui.answer("2");
        await(handler);
        assertEquals(100L, graph.getEdgeCount());
        assertEquals(2f, graph.getLink(agents.getNode(0), agents.getNode(0)).getValue(), 0f);

        pick(agents);
        // the nodeset editor tab, where attributes are added
        Gui.edt(() -> frame.getDatasetViewPanel().getToolPanel().setSelectedIndex(1));
        // The attribute name is typed into the dialog's editable combo box, which is how a name
        // not yet listed is given.
        handler = run(controller::addAttributeMenu);
        JDialog attribute = dialog("Create Attribute");
        JComboBox<?> name = Gui.find(attribute, JComboBox.class, JComboBox::isEditable);
        Gui.edt(() -> name.setSelectedItem("rank"));
        click(attribute, "Create");
        await(handler);
        assertNotNull(agents.getPropertyIdentity("rank"));

        pick(graph);
        // Removing asks for confirmation; after YES the graph is gone both from the list and from
        // lookup by its id.
        handler = run(controller::removeSelectedNetworkMenu);
        Gui.answer(JOptionPane.YES_OPTION);
        await(handler);
        assertTrue(mm.getGraphList().isEmpty());
        assertNull(mm.getGraph(graph.getId()));
    }

    @Test
    public void createNetworkOpensOnAMetaNetworkWithoutNodesets() throws Exception {
        // A meta-network with no nodeset at all; the Create Network dialog must still open, and
        // Cancel leaves it without graphs.
        MetaMatrix empty = add(new MetaMatrix("empty"));
        select(empty);

        FutureTask<Void> handler = run(controller::addNewNetworkMenu);
        click(dialog("Create Network"), "Cancel");
        await(handler);
        assertTrue(empty.getGraphList().isEmpty());
    }

    @Test
    public void transformAndCombineMetaNetworks() throws Exception {
        MetaMatrix small = meta("small");
        MetaMatrix other = new MetaMatrix("other");
        // other holds carol and an empty organization nodeset.
        other.createNodeset("agent", "Agent").createNode("carol");
        other.createNodeset("organization", "Organization");
        add(other);
        select(small, other);

        // Conform runs with the method shown by default. Afterwards carol is in small, and other's
        // agents number 3: carol plus the two agents of small.
        FutureTask<Void> handler = run(controller::conformMetaNetworksMenu);
        JDialog conform = dialog("Meta-Network Conform");
        click(conform, "Next >");
        click(conform, "Run");
        assertEquals("The operation completed successfully.", Gui.answer(JOptionPane.OK_OPTION));
        click(conform, "Close");
        await(handler);
        assertNotNull(small.getNodeset("agent").getNode("carol"));
        assertEquals(3, other.getNodeset("agent").size());

        select(small);
        handler = run(controller::matrixAlgebraMenu);
        JDialog algebra = dialog("Matrix Algebra");
        click(algebra, "Next >");
        // The operation combo is told apart from the others by the type of its first item.
        JComboBox<?> operation = Gui.find(algebra, JComboBox.class, c -> c.getItemAt(0) instanceof MatrixOperation);
        Gui.edt(() -> operation.setSelectedItem(MatrixOperation.TRANSPOSE));
        JComboBox<?> operand = Gui.find(algebra, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Graph);
        // The last graph listed is the operand. Its transpose has organization as its source
        // nodeset, so the chosen graph ran from agent to organization.
        Gui.edt(() -> operand.setSelectedIndex(operand.getItemCount() - 1));
        click(algebra, "Run");
        assertEquals("The operation completed successfully.", Gui.answer(JOptionPane.OK_OPTION));
        click(algebra, "Close");
        await(handler);
        // The result is appended to small as its last graph.
        Graph transposed = small.getGraphList().get(small.getGraphList().size() - 1);
        assertEquals("organization", transposed.getSourceNodeset().getId());
        // alice to acme carries weight 2 in small, so the transposed acme to alice cell holds 2.
        assertEquals(2f, transposed.getLink("acme", "alice").getValue(), 0f);
    }

    @Test
    public void transformDialogRemovesOnlyTheTickedNodeProperties() throws Exception {
        select(meta("small"));
        // The dialog is built directly on the event thread and shown from a handler task, so its
        // modal wait does not block the test thread.
        DynamicMetaNetworkTransformDialog transform = Gui.onEdt(() -> new DynamicMetaNetworkTransformDialog(controller));
        FutureTask<Void> handler = run(() -> transform.setVisible(true));
        Gui.edt(() -> transform.getParameterPane().setSelectedIndex(transform.getParameterPane().indexOfTab("Other")));
        // Ticking "Remove node properties:" lists the properties of small. Unticking age alone
        // must clear the remove-all flag, so only the ticked properties would be removed.
        JCheckBox remove = Gui.find(transform, JCheckBox.class, b -> "Remove node properties:".equals(b.getText()));
        Gui.edt(remove::doClick);
        JCheckBox age = Gui.find(transform, JCheckBox.class, b -> "age".equals(b.getText()));
        Gui.edt(() -> age.setSelected(false));
        assertFalse(Gui.onEdt(() -> transform.getMiscTransform().removeProperties.value.removeAllPropertiesFromAllNodesets));
        close();
        await(handler);
    }

    @Test
    public void conformIntersectRemovesNodesetMissingFromALaterMetaNetwork() throws Exception {
        // first has agent and organization nodesets, second only agent. Intersect drops
        // organization from first because second lacks it, and agent keeps bob alone.
        MetaMatrix first = new MetaMatrix("first");
        first.createNodeset("agent", "Agent").createNode("bob");
        first.createNodeset("organization", "Organization").createNode("acme");
        MetaMatrix second = new MetaMatrix("second");
        second.createNodeset("agent", "Agent").createNode("bob");
        add(first);
        add(second);
        select(first, second);

        FutureTask<Void> handler = run(controller::conformMetaNetworksMenu);
        JDialog conform = dialog("Meta-Network Conform");
        click(conform, "Next >");
        JComboBox<?> method = Gui.find(conform, JComboBox.class, c -> c.getItemAt(0) instanceof ConformAlgorithm.Method);
        Gui.edt(() -> method.setSelectedItem(ConformAlgorithm.Method.INTERSECT));
        click(conform, "Run");
        assertEquals("The operation completed successfully.", Gui.answer(JOptionPane.OK_OPTION));
        click(conform, "Close");
        await(handler);
        assertNull(first.getNodeset("organization"));
        assertEquals(1, first.getNodeset("agent").size());
    }

    @Test
    public void conformRefusesANodesetWithAnotherClassInALaterMetaNetwork() throws Exception {
        MetaMatrix first = new MetaMatrix("first");
        first.createNodeset("unit", "Agent").createNode("bob");
        MetaMatrix second = new MetaMatrix("second");
        second.createNodeset("unit", "Organization").createNode("acme");
        try {
            // Both hold a nodeset with the id unit but of different classes, so building the
            // algorithm must throw; any Exception passes.
            new ConformAlgorithm(new MetaMatrixCompoundSeries(Arrays.asList(first, second)), ConformAlgorithm.Method.INTERSECT);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void addScalarReachesEveryCellOfADirectedNetwork() throws Exception {
        MetaMatrix scalar = new MetaMatrix("scalar");
        Nodeset agents = scalar.createNodeset("agent", "Agent");
        agents.createNode("alice");
        agents.createNode("bob");
        Nodeset organizations = scalar.createNodeset("organization", "Organization");
        organizations.createNode("acme");
        // One edge, alice to acme with weight 2; the bob to acme cell stays empty.
        Graph members = scalar.createGraph("agent x organization", agents, organizations);
        members.createEdge(agents.getNode("alice"), organizations.getNode("acme"), 2f);
        add(scalar);
        select(scalar);

        FutureTask<Void> handler = run(controller::matrixAlgebraMenu);
        JDialog algebra = dialog("Matrix Algebra");
        click(algebra, "Next >");
        JComboBox<?> operation = Gui.find(algebra, JComboBox.class, c -> c.getItemAt(0) instanceof MatrixOperation);
        Gui.edt(() -> operation.setSelectedItem(MatrixOperation.ADD_SCALAR));
        JComboBox<?> operand = Gui.find(algebra, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof Graph);
        // The operand is chosen by the graph object itself rather than by its place in the list.
        Gui.edt(() -> operand.setSelectedItem(members));
        click(algebra, "Run");
        assertEquals("The operation completed successfully.", Gui.answer(JOptionPane.OK_OPTION));
        click(algebra, "Close");
        await(handler);
        // the scalar 1 is added to every cell, below the diagonal too
        Graph sum = scalar.getGraphList().get(scalar.getGraphList().size() - 1);
        // The filled cell gives 2 + 1 = 3 and the empty one 0 + 1 = 1.
        assertEquals(3f, sum.getLinkValue("alice", "acme"), 0f);
        assertEquals(1f, sum.getLinkValue("bob", "acme"), 0f);
    }

    @Test
    public void derivedAnalyses() throws Exception {
        // a chain a-b-c-d-e and an isolate: one group of five agents
        MetaMatrix chain = new MetaMatrix("chain");
        Nodeset agents = chain.createNodeset("agent", "Agent");
        Graph links = chain.createGraph("agent x agent", agents, agents);
        // Nodes are created in this order, so getNode(i) follows a to e, with loner at index 5.
        // The loop up to i < 4 draws a-b, b-c, c-d and d-e, four edges, and leaves loner without
        // ties.
        for (String id : new String[]{"a", "b", "c", "d", "e", "loner"}) {
            agents.createNode(id);
        }
        for (int i = 0; i < 4; i++) {
            links.createEdge(agents.getNode(i), agents.getNode(i + 1), 1f);
        }
        add(chain);
        select(chain);

        // opens only checks that the status window appears, then disposes it.
        opens(controller::metaNetworkStatusMenu, "Status: chain");

        FutureTask<Void> handler = run(controller::metaNetworkGroupsMenu);
        JDialog groups = dialog("Meta-Network Groups");
        NodesetAndNetworkSelectorPanel networks = Gui.find(groups, NodesetAndNetworkSelectorPanel.class);
        // Only the links graph is used, so the groups come from the chain's ties.
        Gui.edt(() -> networks.selectOnlyGraphs(Arrays.asList(links)));
        click(groups, "Next >");
        ComponentInfoKeySetView found = Gui.find(groups, ComponentInfoKeySetView.class);
        // The component list fills in after Next, so it is polled until it shows a single group.
        Gui.waitFor(() -> found.getVisibleItems().size() == 1);
        Gui.edt(() -> found.getKeySetModel().setAllItemsSelected(true));
        click(groups, "Next >");
        click(groups, "Extract");
        assertEquals("<html>Successfully extracted 1 new meta-network(s).", Gui.answer(JOptionPane.OK_OPTION));
        await(handler);
        // The extracted meta-network is named after the source, with CC and its size 5. It keeps
        // the five chained agents and their four edges.
        MetaMatrix group = meta("chain CC 5");
        assertEquals(5, group.getNodeset("agent").size());
        assertEquals(4L, group.getGraph("agent x agent").getEdgeCount());

        // These analysis dialogs are only reached and closed; their results are not checked.
        opens(controller::generateEgoNetworksMenu, "Ego Network Generator");
        opens(controller::correspondenceAnalysisMenu, "Correspondence Analysis");
        opens(controller::gearyMoranAnalysisMenu, "Moran's I and Geary's C Statistics");
        opens(controller::metaNetworkDerivedDataMenu, "Meta-Network Derived Data");
        opens(controller::generateInferredLinksMenu, "Generate Inferred Beliefs");
    }

    @Test
    public void removeComponentsAsksForTheMinimumSize() throws Exception {
        // Called directly with small instead of through a menu; the handler first asks for the
        // minimum component size.
        opens(() -> controller.removeComponentsAndVisualize(meta("small")), "Enter Minimum Component Size");
    }

    @Test
    public void switchingTheNetworkEditorViewKeepsTheNetworkPickedOnTheInfoTab() throws Exception {
        Graph graph = meta("small").getGraphList().get(0);
        MetaMatrixToolPanel tools = frame.getDatasetViewPanel().getToolPanel();
        // The graph is picked while the info tab is selected; then the editor is switched to list
        // view and its tab is opened, and it must still hold that graph.
        Gui.edt(() -> tools.setSelectedIndex(0));
        pick(graph);
        Gui.edt(() -> {
            tools.setGraphEditorListView();
            tools.setSelectedIndex(1);
        });
        assertSame(graph, Gui.onEdt(() -> tools.getGraphEditorPanel().getEditorElement()));
        // The matrix view is restored so the tests after this one find the editor as it was.
        Gui.edt(tools::setGraphEditorMatrixView);
    }

    @Test
    public void pickingAMetaNetworkSelectsItInTheTree() throws Exception {
        // Two meta-networks are added so that pick has to single out one of several in the tree.
        MetaMatrix first = add(new MetaMatrix("first"));
        add(new MetaMatrix("second"));
        pick(first);
        DatasetTree tree = Gui.find(frame, DatasetTree.class);
        assertEquals(Arrays.asList(first), Gui.onEdt(tree::getSelectedMetaMatrixElements));
    }

    @Test
    public void aCopiedMetaNetworkPastesTwice() throws Exception {
        DatasetTree tree = Gui.find(frame, DatasetTree.class);
        // The count is taken before copying; one copy pasted twice must add exactly two datasets.
        int count = controller.getDatasetModel().getDynamicMetaMatrixList().size();
        pick(meta("small"));
        // Copy and paste go through TransferHandler's shared actions, with the tree as the source
        // of the event.
        Gui.edt(() -> TransferHandler.getCopyAction().actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "copy")));
        for (int i = 0; i < 2; i++) {
            Gui.edt(() -> TransferHandler.getPasteAction().actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "paste")));
        }
        assertEquals(count + 2, controller.getDatasetModel().getDynamicMetaMatrixList().size());
    }

    @Test
    public void theDeltaNodesetEditorRecordsAttributeEditsInItsDelta() throws Exception {
        // A meta-network with one agent and a numeric age property, wrapped in a dynamic network
        // that the delta refers to.
        DynamicMetaNetwork dynamic = new DynamicMetaNetwork(new MetaMatrix("m"));
        Nodeset agents = dynamic.getMetaMatrix().getOrCreateNodeset("agent", "Agent");
        agents.getOrCreateNode("alice");
        IPropertyIdentity age = agents.getOrCreateNodeProperty("age", IPropertyIdentity.Type.NUMBER, true).getIdentity();
        DeltaNodesetEditorPanel panel = Gui.onEdt(() -> new DeltaNodesetEditorPanel(new DeltaToolPanel(frame)));
        assertEquals("42", Gui.onEdt(() -> {
            panel.setDelta(new DeltaMetaNetwork("d", dynamic));
            panel.loadEditor(agents);
            panel.getEditor().getKeySetModel().setPropertyValue("alice", age, "42");
            return panel.getEditor().getKeySetModel().getPropertyValue("alice", age);
        }));
        // The edit shows in the panel's key set model, but the nodeset itself keeps no age value,
        // so the edit is held only in the delta.
        assertNull(agents.getNodePropertyValue("alice", "age"));
    }
}
