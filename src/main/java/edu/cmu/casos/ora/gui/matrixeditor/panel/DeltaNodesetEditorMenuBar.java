/*
 * Menu bar for the delta nodeset editor, with a Nodes menu whose Restore item and an Attributes
 * menu whose Create item each call back into the panel. Menus exist only after createMenus runs;
 * enableMenus and showContextMenu do nothing, so both items stay enabled and no context menu
 * appears.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

@SuppressWarnings("serial")
public class DeltaNodesetEditorMenuBar extends JMenuBar implements INodesetEditorMenuBar {

    /**
     * Panel that carries out every menu action; this class holds no editing logic of its own.
     */
    private final DeltaNodesetEditorPanel controller;

    // Nodes menu
    private AbstractAction restoreNodesAction;

    // Attributes menu
    private AbstractAction createAttributesAction;

    public DeltaNodesetEditorMenuBar(DeltaNodesetEditorPanel controller) {
        this.controller = controller;
    }

    /**
     * Returns itself, since this class is both the interface implementation and the Swing menu
     * bar.
     */
    public JMenuBar getJMenuBar() {
        return this;
    }

    @Override
    public void enableMenus() {
    }

    /**
     * Each call builds and appends new menus, so calling it twice gives duplicate Nodes and
     * Attributes menus.
     */
    public void createMenus() {
        createNodesMenus();
        createAttributesMenus();
    }

    private void createNodesMenus() {
        JMenu nodesMenu = new JMenu("Nodes");
        restoreNodesAction = new EditorAction("Restore", "Restore the selected nodes.") {
            public void actionPerformed(ActionEvent e) {
                controller.restoreSelectedNodes();
            }
        };
        nodesMenu.add(restoreNodesAction);
        
        add(nodesMenu);
    }

    private void createAttributesMenus() {
        JMenu attributesMenu = new JMenu("Attributes");

        // Attributes menu actions
        createAttributesAction = new EditorAction("Create", "<html>Create a new node attribute to the class.") {
            public void actionPerformed(ActionEvent e) {
                controller.addNodeProperty();
            }
        };
        attributesMenu.add(createAttributesAction);

        add(attributesMenu);
    }

    public void showContextMenu(Component component, MouseEvent evt) {
    }

}
