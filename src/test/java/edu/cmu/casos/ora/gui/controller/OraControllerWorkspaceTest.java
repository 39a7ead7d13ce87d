/*
 * Covers two File menu round trips on the main window that MainWindow opens. In the first,
 * small.xml is saved as copy.xml and reopened as a second meta-network, both are then saved to a
 * workspace, and that workspace is reopened in their place. The second checks that a workspace
 * name typed without its extension still leads to the overwrite question.
 */
package edu.cmu.casos.ora.gui.controller;

import static edu.cmu.casos.ora.gui.controller.MainWindow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Saving and opening meta-networks and workspaces through OraController's File menu handlers,
 * answering their file choosers and message boxes.
 */
public class OraControllerWorkspaceTest extends MainWindow {

    private static List<DynamicMetaNetwork> loaded() {
        // The live list of loaded meta-networks, so later waits see files as they finish loading.
        return controller.getDatasetModel().getDynamicMetaMatrixList();
    }

    @Test
    public void saveAndOpenMetaNetworksAndWorkspace() throws Exception {
        DynamicMetaNetwork small = find("small");
        File copy = new File(home, "copy.xml");
        select(small.getMetaMatrix());
        // Save As writes the selected meta-network, hence the select() above.
        FutureTask<Void> handler = run(controller::saveMetaNetworkAsMenu);
        Gui.choose(copy);
        assertEquals("File saved: " + copy, Gui.answer(JOptionPane.OK_OPTION));
        await(handler);
        assertEquals(copy.getAbsolutePath(), small.getFilename());

        handler = run(controller::openMetaNetworkMenu);
        choose(copy);
        // Answers the load question with the button that keeps small loaded, so two end up loaded.
        Gui.answer("Append as Additional Meta-Network");
        await(handler);
        Gui.waitFor(() -> loaded().size() == 2);
        assertEquals(2, loaded().get(1).getMetaMatrix().getNodeset("agent").size());

        handler = run(controller::saveWorkspaceMenu);
        Gui.answer(JOptionPane.OK_OPTION);
        Gui.choose(new File(home, "work"));
        // The chosen name "work" gets the .ows extension added.
        File workspace = new File(home, "work.ows");
        assertEquals("Current Workspace saved: " + workspace, Gui.answer(JOptionPane.OK_OPTION));
        await(handler);
        // One path per loaded meta-network; both lines are copy.xml because Save As gave small
        // that file name.
        assertEquals(Arrays.asList(copy.getPath(), copy.getPath()), Files.readAllLines(workspace.toPath()));

        handler = run(controller::openWorkspaceMenu);
        Gui.answer(JOptionPane.OK_OPTION);
        Gui.choose(workspace);
        await(handler);
        // Opening the workspace replaces the list: two new meta-networks, with small no longer
        // among them.
        Gui.waitFor(() -> loaded().size() == 2 && !loaded().contains(small));
        assertEquals(copy.getAbsolutePath(), loaded().get(0).getFilename());
        assertNotSame(small, loaded().get(0));
    }

    @Test
    public void savingAWorkspaceNamedWithoutItsExtensionAsksBeforeOverwriting() throws Exception {
        File workspace = new File(home, "kept.ows");
        Files.write(workspace.toPath(), Arrays.asList("kept.xml"));
        FutureTask<Void> handler = run(controller::saveWorkspaceMenu);
        Gui.answer(JOptionPane.OK_OPTION);
        // "kept" resolves to the existing kept.ows, and answering No leaves its one line
        // untouched.
        Gui.choose(new File(home, "kept"));
        assertEquals("Do you want to overwrite the file?", Gui.answer(JOptionPane.NO_OPTION));
        await(handler);
        assertEquals(Arrays.asList("kept.xml"), Files.readAllLines(workspace.toPath()));
    }
}
