/*
 * Builds a database import page in three steps: enter and run an SQL query, mark the result
 * columns that hold node IDs, then define networks and attributes from those columns. Running a
 * query turns the result set's column labels into the shared header list and then refreshes the
 * inherited controls. Loading a saved script fills the query field, runs the query, and then
 * applies the script's settings. Failures in running or loading are shown in dialogs, not thrown.
 */
package edu.cmu.casos.OraUI.importdatawizard.database;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importcsvtable.view.ControlPanel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryResultsSQL;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.QueryScriptParser;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

class QueryPage extends ControlPanel {
    
    DatabaseController databaseController;

    JTextField queryText;
    JButton queryExecuteButton;
    
    public QueryPage(DatabaseController databaseController, HeaderListModel headerListModel) {        
        super(databaseController.getOraController(), headerListModel);
        this.databaseController = databaseController;
    }

    @Override
    protected void createControls() {
        // The parent's controls are created first, because layoutControls places inherited
        // components such as headerView, graphPanel and attributePanel next to these.
        super.createControls();
        queryText = new JTextField();
        queryExecuteButton = new JButton("Execute");
        
        queryExecuteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                executeQuery(getQueryString());
            }
        });
    }

    @Override
    protected void layoutControls() {
        Box box = Box.createVerticalBox();
        
        Box searchBox = Box.createHorizontalBox();
        searchBox.add(queryText);
        searchBox.add(queryExecuteButton);
        
        box.add(WindowUtils.alignLeft("<html><b>Step 1:</b> Enter an SQL query and then click Execute:"));
        box.add(Box.createVerticalStrut(3));
        box.add(WindowUtils.alignLeft(searchBox));
        box.add(Box.createVerticalStrut(10));
        
        JScrollPane headerScrollView = new JScrollPane(headerView);
        headerScrollView.setPreferredSize(new Dimension(100, 128));
        box.add(WindowUtils.alignLeft("<html><b>Step 2:</b> Check the columns that contain node IDs and enter the node class information:"));
        box.add(Box.createVerticalStrut(3));
        box.add(WindowUtils.alignLeft(headerScrollView));
        box.add(Box.createVerticalStrut(10));
        
        setLayout(new BorderLayout());
        add(box, BorderLayout.NORTH);
        
        Box actionsContainer = Box.createVerticalBox();
        actionsContainer.add(WindowUtils.alignLeft("<html><b>Step 3:</b> Define networks and attributes based on the columns:"));
        actionsContainer.add(Box.createVerticalStrut(3));
        
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("<html><b>Networks", graphPanel);
        tabbedPane.addTab("<html><b>Attributes", attributePanel);
        actionsContainer.add(WindowUtils.alignLeft(tabbedPane));
        
        Box importActionBox = Box.createHorizontalBox();
        importActionBox.add(createNewNodesCheckbox);
        importActionBox.add(Box.createHorizontalStrut(15));
        importActionBox.add(loadScriptFileButton);
        importActionBox.add(saveScriptFileButton);
        actionsContainer.add(WindowUtils.alignLeft(importActionBox));
        add(actionsContainer, BorderLayout.CENTER);
    }

    protected void executeQuery(String queryString) {
        // An empty query shows a prompt and returns focus to the field without calling the
        // database.
        if (queryString.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please specify a query.");
            queryText.requestFocus();
            return;
        }
        
        try {
            QueryResultsSQL queryResults = databaseController.executeQuery(queryString);
            
            List<Header> headers = new ArrayList<Header>();
            
            // The column labels, which use any SQL alias, become the header names.
            final ResultSetMetaData metaData = queryResults.getTableResults().getResultSet().getMetaData();
            int columnCount = metaData.getColumnCount();
            // JDBC columns start at 1, while headers start at 0, so three columns give headers 0,
            // 1 and 2.
            for(int i = 1; i <= columnCount; ++i) {
                String columnLabel = metaData.getColumnLabel(i);
                headers.add(new Header(i - 1, columnLabel));
            }
            
            // The header list is replaced only after every label has been read, so a failed query
            // leaves the previous headers in place.
            headerListModel.setHeaderList(headers);
            update();
        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, 
                    "<html>There was an error executing the query:<br><br>" + e.getMessage(), 
                    "Query Error", 
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public String getQueryString() {
        return queryText.getText();
    }

    public void setQueryString(String queryString) {
        queryText.setText(queryString);
    }

    @Override
    protected void loadConfiguration() {
        CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
        
        int status = chooser.showOpenDialog(this);
        // A cancelled or closed chooser leaves the page unchanged.
        if (status != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            QueryScriptParser queryScriptParser = new QueryScriptParser();
            TableScript tableScript = queryScriptParser.read(chooser.getSelectedFile().getAbsolutePath());
            // Only the first query of the first meta-matrix script is used; an empty list throws
            // and ends in the error dialog below.
            String queryString = tableScript.getMetaMatrixScripts().get(0).queries.get(0).queryString;
            // The script's query replaces any query in the field and is run.
            setQueryString(queryString);
            executeQuery(queryString);
            // The query has already run, so the header list holds its columns when the script's
            // settings are applied. executeQuery handles its own errors, so this line still runs
            // if the query fails.
            populateControls(tableScript);
        } catch(Exception e) {
            JOptionPane.showMessageDialog(this, "<html>The configuration could not be loaded:<br>" + e.getMessage(), 
                    "Error Loading Configuration",
                    JOptionPane.ERROR_MESSAGE);
        }
    }    
}
