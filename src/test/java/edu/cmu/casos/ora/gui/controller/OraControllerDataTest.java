/*
 * Drives the main window's data menus from the test thread. Each handler is started on the event
 * thread with run(), and its modal dialogs are found by title and filled in through Gui. await()
 * returns once the handler ends, which happens after its dialog closes. Results are checked in
 * files written under the temporary home folder from open(), or in meta-networks the dataset model
 * gains, looked up by id with find() and meta(). All tests share the one main window opened before
 * the class, and close() after each test disposes any window they leave.
 */
package edu.cmu.casos.ora.gui.controller;

import static edu.cmu.casos.ora.gui.controller.MainWindow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cmu.casos.editors.Gui;
import edu.cmu.casos.gui.MemoryMonitor;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.dataexport.DataExportFormat;
import edu.cmu.casos.ora.gui.dataexport.wizard.SelectMetaMatrixPage;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.preview.IncrementalAnalysisController;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.preview.MetaMatrixPanel;
import edu.cmu.casos.ora.gui.mainview.database.controller.Administrator;
import edu.cmu.casos.ora.gui.mainview.database.controller.ConnectionManager;
import edu.cmu.casos.ora.gui.mainview.database.view.ConnectPanel;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Data export, file operations, generated networks, database import, pile sort, help and system
 * monitor of the main window, through OraController's handlers and the dialogs they open.
 */
public class OraControllerDataTest extends MainWindow {

    /** Exports the small meta-network through the export wizard in the format; returns the file chosen. */
    private static File export(DataExportFormat format, String name) throws Exception {
        // The wizard's first page starts from the dataset model's selection, so selecting before
        // the handler starts is what lets the page hold exactly the small meta-network.
        select(meta("small"));
        // run, not call, because the wizard is modal: the handler blocks until the wizard closes,
        // so waiting on it here would never return.
        FutureTask<Void> handler = run(controller::dataExportMenu);
        JDialog wizard = dialog("Data Export");
        assertEquals(Arrays.asList(meta("small")), Gui.find(wizard, SelectMetaMatrixPage.class).getSelectedMetaMatrixList());
        click(wizard, "Next >");
        // The format list is told apart from the wizard's other combo boxes by holding
        // DataExportFormat items; the cast to a typed JComboBox is unchecked.
        @SuppressWarnings("unchecked")
        JComboBox<DataExportFormat> formats = Gui.find(wizard, JComboBox.class, c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof DataExportFormat);
        Gui.edt(() -> formats.setSelectedItem(format));
        // Export opens a file chooser, and the file is chosen inside the temporary home folder.
        click(wizard, "Export");
        File file = new File(home, name);
        Gui.choose(file);
        // The success message must be answered before await, because the handler is still waiting
        // on that option pane and would not end otherwise.
        assertEquals("<html>The data export was successful.", Gui.answer(JOptionPane.OK_OPTION));
        await(handler);
        return file;
    }

    @Test
    public void dataExport() throws Exception {
        // Each export opens a new wizard on the same selection. The DyNetML output is checked by
        // node ids of small.xml appearing in the text, and the Pajek output by its vertices
        // section, compared in lower case.
        File dynetml = export(DataExportFormat.DYNETML, "small-export.xml");
        String text = Gui.read(dynetml);
        assertTrue(text, text.contains("alice") && text.contains("acme"));
        File pajek = export(DataExportFormat.PAJEK, "small-export.net");
        text = Gui.read(pajek);
        assertTrue(text, text.toLowerCase().contains("*vertices"));
    }

    @Test
    public void fixedDegreeDistributionNetwork() throws Exception {
        FutureTask<Void> handler = run(controller::fixedDegreeDistributionMenu);
        JDialog dialog = dialog("Create Fixed Degree Distribution Network");
        JTextField degrees = Gui.find(dialog, JTextField.class);
        // The degree text is written in the same field the next test fills; with it, the dialog is
        // expected to build four agents joined by four edges.
        Gui.edt(() -> degrees.setText("4@1"));
        click(dialog, "OK");
        await(handler);
        // The generated meta-network takes the dialog's name as its id, and its graph has that
        // name too.
        MetaMatrix generated = meta("Fixed Degree Distribution Network");
        assertEquals(4, generated.getNodeset("agent").getSize());
        assertEquals(4, generated.getGraph("Fixed Degree Distribution Network").getEdgeCount());
        // the other topologies are computed by the native engine: their dialog is reached
        opens(controller::erdosRenyiMenu, "Erdos-Renyi");
        opens(controller::scaleFreeMenu, "Scale Free");
    }

    @Test
    public void fixedDegreeDistributionNetworkThatCannotBeMade() throws Exception {
        // two agents that each send two directed ties, without self-loops: each has one possible target
        FutureTask<Void> handler = run(controller::fixedDegreeDistributionMenu);
        JDialog dialog = dialog("Create Fixed Degree Distribution Network");
        List<JCheckBox> checkboxes = new ArrayList<JCheckBox>();
        // The predicate records every checkbox it is asked about and accepts only the second, so
        // the directed option is chosen by its place in Gui's search order. Another checkbox
        // placed before it in the dialog would shift the pick.
        JCheckBox directed = Gui.find(dialog, JCheckBox.class, c -> checkboxes.add(c) && checkboxes.size() == 2);
        JTextField degrees = Gui.find(dialog, JTextField.class);
        Gui.edt(() -> {
            directed.setSelected(true);
            degrees.setText("2@2");
        });
        click(dialog, "OK");
        // No exception reaches the test. The impossible request turns up as a dataset whose id
        // carries the error text, which is what the next line looks up.
        await(handler);
        assertNotNull(find("FixedDegreeERROR: Illogical request"));
    }

    @Test
    public void fileOperations() throws Exception {
        // A header and two data rows; the saved count asserted later is 2, so the header line is
        // not counted.
        File table = Gui.write(home, "people.csv", "name,age\nann,40\nkim,30\n");
        FutureTask<Void> handler = run(controller::fileOperationsMenu);
        JDialog wizard = dialog("Data File Management");
        // Browse belongs to the file field inside the wizard, so the search for the button is
        // limited to that field.
        click(Gui.find(wizard, CasosFileChooserTextField.class), "Browse");
        Gui.choose(table);
        click(wizard, "Next >");
        click(wizard, "Save");
        // Saving to a .tsv file turns each comma into a tab, as the final comparison shows.
        Gui.choose(new File(home, "people-copy.tsv"));
        String saved = Gui.answer(JOptionPane.OK_OPTION);
        assertTrue(saved, saved.contains("Total number of lines saved: 2"));
        // Disposing the wizard lets the modal handler return, so await can finish.
        close();
        await(handler);
        assertEquals("name\tage\nann\t40\nkim\t30\n", Gui.read(new File(home, "people-copy.tsv")));
    }

    @Test
    public void importCasosDatabase() throws Exception {
        // Needs a reachable MySQL server with the ora_import database. The three tables are
        // dropped and recreated through Administrator, so every run starts from the same single
        // document.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1/ora_import", "ora", "ora");
                Statement statement = connection.createStatement()) {
            for (String table : new String[] {"document", "node", "edge"}) {
                statement.execute("DROP TABLE IF EXISTS " + table);
            }
            Administrator administrator = new Administrator();
            administrator.setConnection(connection);
            administrator.createTables();
            statement.execute("INSERT INTO document (name) VALUES ('trade.xml')");
            // The node and edge rows point at documentID '1', the id the only document in the
            // fresh table is expected to get.
            statement.execute("INSERT INTO node (nodeID, nodeType, documentID) VALUES ('ann', 'agent', '1'), ('kim', 'agent', '1')");
            statement.execute("INSERT INTO edge (sourceID, targetID, sourceType, targetType, value, graph_name, documentID)"
                    + " VALUES ('ann', 'kim', 'agent', 'agent', '3', 'trust', '1')");
        }
        FutureTask<Void> handler = run(controller::importCasosDatabaseMenu);
        JDialog dialog = dialog("Import Database");
        ConnectPanel connect = Gui.find(dialog, ConnectPanel.class);
        // The connection settings are set on the panel on the event thread, since the dialog is
        // already showing.
        Gui.edt(() -> {
            connect.setDatabaseType(ConnectionManager.DatabaseType.MYSQL.name());
            connect.setDatabaseLocation("127.0.0.1");
            connect.setDatabaseName("ora_import");
            connect.setUsername("ora");
            connect.setPassword("ora");
        });
        click(dialog, "Connect");
        // The status field fills in after Connect, so it is polled until it reports one dataset.
        // The dataset is listed under the document's name without its .xml ending.
        Gui.waitFor(() -> Gui.find(dialog, JTextField.class, f -> f.getText().startsWith("Connected")).getText().equals("Connected successfully. Found 1 dataset(s)."));
        JCheckBox dataset = Gui.find(dialog, JCheckBox.class, c -> c.getText().equals("trade"));
        Gui.edt(() -> dataset.setSelected(true));
        click(dialog, "Import Dataset");
        Gui.waitFor(() -> find("trade") != null);
        // The edge value, inserted as text '3', arrives as the link weight 3 on the trust graph
        // between ann and kim.
        assertEquals(3f, meta("trade").getGraph("trust").getLinkValue("ann", "kim"), 0f);
        close();
        await(handler);
    }

    @Test
    public void pileSort() throws Exception {
        // The script chosen as the pile sort program sleeps for a second and writes small.xml,
        // with small renamed to piles, into a temporary file in the folder it gets as its first
        // argument. It then moves that file to piles.xml, so the finished file appears all at
        // once.
        File script = Gui.write(home, "pilesort.sh", "#!/bin/sh\nsleep 1\nsed s/small/piles/g "
                + new File("src/test/resources/metamatrix/small.xml").getAbsolutePath() + " > \"$1/piles.tmp\"\nmv \"$1/piles.tmp\" \"$1/piles.xml\"\n");
        // setExecutable returns false when the permission cannot be changed, and the test stops
        // there.
        assertTrue(script.setExecutable(true));
        FutureTask<Void> handler = run(controller::pileSortMenu);
        Gui.choose(script);
        await(handler);
        // The handler returns before the script has written its output, so the new dataset is
        // polled for instead of checked right after await.
        Gui.waitFor(() -> find("piles") != null);
        // The copy only renames ids, so its agent nodeset keeps the two agents of small.xml.
        assertEquals(2, meta("piles").getNodeset("agent").getSize());
    }

    @Test
    public void largeScalePreviewLoadOptionsShowTheirCheckboxes() throws Exception {
        // The panel is built on the event thread and shown in a non-modal dialog owned by the main
        // window, so the test thread goes on and close() disposes the dialog afterwards.
        MetaMatrixPanel panel = Gui.onEdt(() -> new MetaMatrixPanel(new IncrementalAnalysisController()));
        Gui.edt(() -> {
            panel.create();
            JDialog dialog = new JDialog(frame, "Load options");
            dialog.add(panel);
            dialog.pack();
            dialog.setVisible(true);
        });
        assertTrue(Gui.find(panel, JCheckBox.class, c -> "Load sources".equals(c.getText())).isSelected());
        close();
    }

    @Test
    public void helpAndSystemMonitor() throws Exception {
        // onEdt hands back the help frame the handler returns. The system monitor opens no modal
        // dialog, so call can wait for it directly.
        JFrame help = Gui.onEdt(controller::helpContentsMenu);
        assertNotNull(help);
        assertTrue(help.isShowing());
        call(controller::systemMonitorMenu);
        assertEquals("Memory Monitor", Gui.find(null, MemoryMonitor.class).getTitle());
    }
}
