package edu.cmu.casos.ora.gui.controller;

import static org.junit.Assert.assertNotNull;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DatasetTree;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The main window opened on a small meta-network. Handlers run on the event thread as a menu
 * click runs them, without waiting, since a modal dialog they open blocks; the dialogs are then
 * answered or closed from the test thread through Gui, and close() disposes whatever is left.
 */
class MainWindow {

    @BeforeClass
    public static void openMainWindow() throws Exception {
        open();
    }

    @After
    public void closeDialogs() throws Exception {
        close();
    }

    @AfterClass
    public static void closeMainWindow() throws Exception {
        Gui.disposeAll();
    }

    static File home;
    static OraFrame frame;
    static OraController controller;

    /** Starts OraMain with small.xml in a fresh home folder and waits for the file to load. */
    static OraController open() throws Exception {
        home = Files.createTempDirectory("ora-home").toFile();
        System.setProperty("user.home", home.toString());
        OraMain.main(new String[]{"src/test/resources/metamatrix/small.xml"});
        for (Frame f : Frame.getFrames()) {
            if (f instanceof OraFrame && f.isVisible()) {
                frame = (OraFrame) f;
            }
        }
        assertNotNull("main window open", frame);
        controller = frame.getController();
        Gui.waitFor(() -> find("small") != null);
        return controller;
    }

    /** Runs the handler on the event thread and returns at once; await() waits for its end. */
    static FutureTask<Void> run(Runnable handler) {
        FutureTask<Void> task = new FutureTask<Void>(handler, null);
        SwingUtilities.invokeLater(task);
        return task;
    }

    static void await(FutureTask<Void> task) throws Exception {
        try {
            task.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    System.err.println("showing: " + w);
                }
            }
            throw e;
        }
    }

    /** Runs the handler and waits for it: for handlers that open no modal dialog. */
    static void call(Runnable handler) throws Exception {
        await(run(handler));
    }

    static JDialog dialog(String title) throws Exception {
        return Gui.find(null, JDialog.class, d -> title.equals(d.getTitle()));
    }

    /** Runs the handler, waits for its window with the title, and closes it. */
    static void opens(Runnable handler, String title) throws Exception {
        FutureTask<Void> task = run(handler);
        Gui.find(null, Window.class, w -> title.equals(w instanceof Dialog ? ((Dialog) w).getTitle() : ((Frame) w).getTitle()));
        close();
        await(task);
    }

    /** Picks the files in the file chooser shown, one or more as in a multiple selection (Gui.choose picks one). */
    static void choose(File... files) throws Exception {
        JFileChooser chooser = Gui.find(null, JFileChooser.class);
        Gui.edt(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        Gui.gone(chooser);
    }

    /** Presses the showing button with the text, later on the event thread (it may open a modal dialog). */
    static void click(Container root, String text) throws Exception {
        AbstractButton button = Gui.find(root, AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled());
        SwingUtilities.invokeLater(button::doClick);
    }

    static DynamicMetaNetwork find(String id) {
        for (DynamicMetaNetwork d : controller.getDatasetModel().getDynamicMetaMatrixList()) {
            if (id.equals(d.getId())) {
                return d;
            }
        }
        return null;
    }

    static MetaMatrix meta(String id) {
        return find(id).getMetaMatrix();
    }

    /** Selects the elements in the dataset model, as a selection in the dataset tree does. */
    static void select(IDynamicMetaNetworkElement... elements) throws Exception {
        Gui.edt(() -> controller.getDatasetModel().setSelectionList(new ArrayList<IDynamicMetaNetworkElement>(Arrays.asList(elements))));
    }

    /** Selects the element in the dataset tree, as a click on it does (the editor panels load it). */
    static void pick(IDynamicMetaNetworkElement element) throws Exception {
        DatasetTree tree = Gui.find(frame, DatasetTree.class);
        Gui.edt(() -> tree.selectMetaMatrixElement(element, true));
    }

    /** Adds the meta-network to the dataset, as loading a file does. */
    static MetaMatrix add(MetaMatrix metaMatrix) throws Exception {
        call(() -> controller.getDatasetModel().add(metaMatrix));
        return metaMatrix;
    }

    /** Disposes every window but the main one (a modal dialog's handler then returns); rethrows the first failure after. */
    static void close() throws Exception {
        RuntimeException[] failure = new RuntimeException[1];
        Gui.edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w != frame && w.isDisplayable()) {
                    try {
                        w.dispose();
                    } catch (RuntimeException e) {
                        failure[0] = failure[0] == null ? e : failure[0];
                    }
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
