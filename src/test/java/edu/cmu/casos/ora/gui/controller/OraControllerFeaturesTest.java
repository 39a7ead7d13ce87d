package edu.cmu.casos.ora.gui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.ora.gui.mainview.save.SaveController;
import edu.cmu.casos.ora.gui.preferences.WorkspaceController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Main-window features reached through OraController's menu handlers (or the dataset, save and
 * workspace controllers they call), with the main window open on a small meta-network. Modal
 * dialogs a handler opens are answered from a helper thread.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OraControllerFeaturesTest {

    private static File dir;
    private static OraFrame frame;
    private static OraController controller;

    @BeforeClass
    public static void openMainWindow() throws Exception {
        dir = Files.createTempDirectory("ora-home").toFile();
        System.setProperty("user.home", dir.toString());
        OraMain.main(new String[]{"src/test/resources/metamatrix/small.xml"});
        for (Frame f : Frame.getFrames()) {
            if (f instanceof OraFrame && f.isVisible()) {
                frame = (OraFrame) f;
            }
        }
        assertNotNull("main window open", frame);
        controller = frame.getController();
        waitForSize(1);
    }

    @AfterClass
    public static void close() {
        frame.dispose();
    }

    private static DatasetModel model() {
        return controller.getDatasetModel();
    }

    private static void waitForSize(int size) throws Exception {
        for (int i = 0; i < 100 && model().getSize() != size; i++) {
            Thread.sleep(100);
        }
        assertEquals(size, model().getSize());
    }

    private static DynamicMetaNetwork find(String id) {
        for (DynamicMetaNetwork d : model().getDynamicMetaMatrixList()) {
            if (id.equals(d.getId())) return d;
        }
        return null;
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static void select(IDynamicMetaNetworkElement... elements) {
        model().setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(Arrays.asList(elements)));
    }

    /** Waits for a modal dialog, types the text into its first text field (if any) and presses the button. */
    private static Thread answerDialog(final String text, final String button) {
        Thread t = new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 100; i++) {
                        Thread.sleep(100);
                        for (final Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isVisible() && ((JDialog) w).isModal()) {
                                SwingUtilities.invokeAndWait(new Runnable() {
                                    public void run() {
                                        JTextField field = first(w, JTextField.class, null);
                                        if (text != null) field.setText(text);
                                        first(w, AbstractButton.class, button).doClick();
                                    }
                                });
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        return t;
    }

    private static <T extends Component> T first(Component c, Class<T> type, String label) {
        if (type.isInstance(c) && c.isShowing()
                && (label == null || label.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = first(child, type, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    // -- building and editing meta-networks in the dataset

    @Test
    public void a_addNewMetaNetworkNodesetAndNetwork() throws Exception {
        onEdt(new Runnable() { public void run() { controller.addNewMetaNetworkMenu(); } });
        DynamicMetaNetwork added = find("New Meta-Network");
        assertNotNull(added);
        final MetaMatrix mm = added.getMetaMatrix();
        select(mm);

        Thread helper = answerDialog("people", "Create");
        onEdt(new Runnable() { public void run() { controller.addNewNodesetMenu(); } });
        helper.join();
        assertNotNull(mm.getNodeset("people"));

        int graphs = mm.getGraphList().size();
        helper = answerDialog(null, "Create");
        onEdt(new Runnable() { public void run() { controller.addNewNetworkMenu(); } });
        helper.join();
        assertEquals(graphs + 1, mm.getGraphList().size());

        onEdt(new Runnable() { public void run() { controller.getDatasetController().removeDynamicMetaNetworks(
                new ArrayList<DynamicMetaNetwork>(Arrays.asList(find("New Meta-Network"))), false); } });
        waitForSize(1);
    }

    // -- saving a meta-network and loading it back

    @Test
    public void b_saveAndReload() throws Exception {
        final DynamicMetaNetwork small = find("small");
        final File file = new File(dir, "saved.xml");
        final boolean[] saved = new boolean[1];
        onEdt(new Runnable() { public void run() {
            saved[0] = SaveController.saveFile(controller, small, file, OraFileFormat.DYNETML); } });
        assertTrue(saved[0]);
        assertEquals(file.getAbsolutePath(), small.getFilename());

        controller.getDatasetController().loadMetaNetwork(file);
        waitForSize(2);
        MetaMatrix reloaded = model().getDynamicMetaMatrixList().get(1).getMetaMatrix();
        assertEquals(2, reloaded.getNodeset("agent").size());
        assertEquals(2L, reloaded.getGraph("agent x organization").getEdgeCount());
    }

    // -- combining meta-networks and networks

    @Test
    public void c_unionAndIntersectMetaNetworks() throws Exception {
        List<DynamicMetaNetwork> list = model().getDynamicMetaMatrixList();
        select(list.get(0).getMetaMatrix(), list.get(1).getMetaMatrix());
        Thread helper = answerDialog(null, "OK");
        onEdt(new Runnable() { public void run() { controller.getDatasetController().unionSelectedMetaNetworks(); } });
        helper.join();
        DynamicMetaNetwork union = find("UNION SUM");
        assertNotNull(union);
        assertEquals(4f, linkValue(union.getMetaMatrix(), "alice"), 0f);

        select(list.get(0).getMetaMatrix(), list.get(1).getMetaMatrix());
        helper = answerDialog(null, "OK");
        onEdt(new Runnable() { public void run() { controller.getDatasetController().intersectSelectedMetaNetworks(); } });
        helper.join();
        DynamicMetaNetwork intersect = find("Intersect Minimum");
        assertNotNull(intersect);
        assertEquals(2f, linkValue(intersect.getMetaMatrix(), "alice"), 0f);
    }

    @Test
    public void d_unionSelectedNetworks() throws Exception {
        MetaMatrix mm = find("small").getMetaMatrix();
        Graph g = mm.getGraph("agent x organization");
        select(g, g);
        assertTrue(controller.getDatasetController().unionSelectedGraphs("doubled", EdgeValueRule.SUM));
        assertEquals(4f, linkValue(mm, "doubled", "alice"), 0f);
    }

    private static float linkValue(MetaMatrix mm, String source) {
        return linkValue(mm, "agent x organization", source);
    }

    private static float linkValue(MetaMatrix mm, String graph, String source) {
        Graph g = mm.getGraph(graph);
        return g.getLink(mm.getNodeset("agent").getNode(source), mm.getNodeset("organization").getNode("acme")).getValue();
    }

    // -- workspace save and open

    @Test
    public void e_saveAndOpenWorkspace() throws Exception {
        File saved = new File(dir, "saved.xml");
        final DynamicMetaNetwork small = find("small");
        onEdt(new Runnable() { public void run() { model().clear(); model().add(small); } });
        waitForSize(1);
        List<String> names = new ArrayList<String>(Arrays.asList(saved.getAbsolutePath()));
        WorkspaceController workspace = new WorkspaceController(controller);
        String ws = workspace.saveWorkspace(new File(dir, "work").getAbsolutePath());
        assertTrue(ws.endsWith("work.ows"));
        assertEquals(names, Files.readAllLines(new File(ws).toPath()));

        workspace.loadWorkspace(ws);
        waitForSize(1);
        assertEquals(saved.getAbsolutePath(), model().getDynamicMetaMatrixList().get(0).getFilename());
        assertTrue(small != model().getDynamicMetaMatrixList().get(0));
    }
}
