/*
 * Adds a query step to the column-mapping ControlPanel for database imports. The user types SQL
 * and clicks Execute; only the result's column headers are fetched through the shared connection,
 * then headerListModel is rebuilt and the inherited views are refreshed with update(). The layout
 * presents three numbered steps: the query, header selection, and network/attribute tabs.
 * loadConfiguration reads a saved script, puts its first query in the field, runs it so the
 * headers exist, then applies the rest of the script.
 */
package edu.cmu.casos.OraUI.importdatawizard.database;

import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.ControlPanel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsSql;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.QueryScriptParser;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DatabaseQueryPage extends ControlPanel {
    private DatabaseController databaseController;
    private JTextField queryText;
    private JButton queryExecuteButton;

    public DatabaseQueryPage(DatabaseController databaseController, HeaderListModel headerListModel){
        super(databaseController.getOraController(), headerListModel);
        this.databaseController = databaseController;
    }

    @Override
    protected void createControls() {
        // The inherited control setup runs first, then the query field and Execute button are
        // added.
        super.createControls();

        queryText = new JTextField();
        queryExecuteButton = new JButton("Execute");
        queryExecuteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Reads the field at click time, so the query run is always the currently typed
                // text.
                executeQuery(getQueryString());
            }
        });

    }

    @Override
    protected void layoutControls() {
        Box queryNorthBox = Box.createVerticalBox();

        // query text and query execute button
        Box queryTextcombine = Box.createHorizontalBox();
        queryTextcombine.add(queryText);
        queryTextcombine.add(queryExecuteButton);

        String headerQuery = "<html><b>Step 1:</b> Enter an SQL query and then click Execute:";
        queryNorthBox.add(WindowUtils.alignLeft(headerQuery));
        queryNorthBox.add(Box.createVerticalStrut(3));
        queryNorthBox.add(WindowUtils.alignLeft(queryTextcombine));
        queryNorthBox.add(Box.createVerticalStrut(10));

        JScrollPane jSp = new JScrollPane(headerView);
        // About 128 pixels leaves room for a few rows of the header view before the scroll pane
        // starts scrolling.
        int approxMaxHeaderRowHeight = 128;
        jSp.setPreferredSize(new Dimension(100, approxMaxHeaderRowHeight));
        String headerStepTwo = "<html><b>Step 2:</b> Check the columns that contain node IDs and enter the node class information:";
        queryNorthBox.add(WindowUtils.alignLeft(headerStepTwo));
        queryNorthBox.add(Box.createVerticalStrut(3));
        queryNorthBox.add(WindowUtils.alignLeft(jSp));

        queryNorthBox.add(Box.createVerticalStrut(10));

        setLayout(new BorderLayout());
        add(queryNorthBox, BorderLayout.NORTH);

        Box centerBox = Box.createVerticalBox();
        String headerStepThree = "<html><b>Step 3:</b> Define networks and attributes based on the columns:";
        centerBox.add(WindowUtils.alignLeft(headerStepThree));
        centerBox.add(Box.createVerticalStrut(3));

        JTabbedPane tabs = new JTabbedPane();

        tabs.addTab("<html><b>Networks", graphPanel);
        tabs.addTab("<html><b>Attributes", attributePanel);
        centerBox.add(WindowUtils.alignLeft(tabs));

        Box centerHorzBox = Box.createHorizontalBox();
        // The create-nodes checkbox and the script load/save buttons come from ControlPanel and
        // are only placed here.
        centerHorzBox.add(createNewNodesCheckbox);
        centerHorzBox.add(Box.createHorizontalStrut(15));
        centerHorzBox.add(loadScriptFileButton);
        centerHorzBox.add(saveScriptFileButton);
        centerBox.add(WindowUtils.alignLeft(centerHorzBox));

        add(centerBox, BorderLayout.CENTER);

    }

    protected void executeQuery(String queryString){
        // Only an exactly empty string is rejected; whitespace-only text is passed on to the
        // database.
        if(queryString.isEmpty() ) {
            JOptionPane.showMessageDialog(this, "Please specify a query.");
            queryText.requestFocus();
            return;
        }
        try {
            // Only the column names are requested here. If this call throws, the header model is
            // left as it was, because create runs only after it succeeds.
            String[] headers = TableResultsSql.getHeaders(databaseController.getConnectionManager(), queryString);
            headerListModel.create(headers);
            update();

        } catch (Exception ex) {
            // The exception message is appended to an HTML error dialog, and the page keeps its
            // previous state.
            String message = "<html>There was an error executing the query:<br><br>" +
                ex.getMessage();
            JOptionPane.showMessageDialog(this, message, "Query Error",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    @Override
    public String getQueryString(){
        return queryText.getText();
    }

    public void setQueryString(String qString){
        queryText.setText(qString);
    }

    @Override
    protected void loadConfiguration() {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        // 0 equals JFileChooser.APPROVE_OPTION, so any other response, such as a cancel, returns
        // without changes.
        if (0 != chooser.showOpenDialog(this))
            return;

        try {
            QueryScriptParser parser = new QueryScriptParser();
            File file = chooser.getSelectedFile();
            TableScript script = parser.read(file.getAbsolutePath());
            // Only the first query of the first meta-matrix script is used; if either list is
            // empty, get(0) throws and the error dialog below is shown.
            String qString = script.getMetaMatrixScripts().get(0).queries.get(0).queryString;

            // The script's query replaces any query in the field and is run, so its headers exist
            // before populateControls applies the script.
            setQueryString(qString);
            executeQuery(qString);

            // Still runs if executeQuery reported an error in its own dialog, since that method
            // returns normally in that case.
            populateControls(script);

        } catch (Exception ex) {
            String message = "<html>The configuration could not be loaded:<br>"+
                ex.getMessage();
            JOptionPane.showMessageDialog(this, message, "Error Loading Configuration",
                JOptionPane.ERROR_MESSAGE);
        }

    }
}
