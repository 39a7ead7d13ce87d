/*
 * Provides a wizard page where the user types an SQL query, runs it to get column headers,
 * configures those columns and then defines networks and attributes from them. Running a query
 * fetches only the headers through the database controller's connection manager, rebuilds the
 * shared headerListModel and calls update() so the inherited panels follow the new columns.
 * Loading a saved script fills the query field, runs that query, and only then applies the
 * script's settings.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.database;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.dataimport.table.script.TableImportScriptParser;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.ControlPanel;
import edu.cmu.casos.ora.gui.mainview.database.model.TableResultsSql;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DatabaseQueryPage extends ControlPanel {

	/**
	 * Supplies the OraController passed to the superclass and the connection manager used for each
	 * query.
	 */
	private DatabaseController databaseController;
	private JTextField queryText;
	private JButton queryExecuteButton;

	public DatabaseQueryPage(DatabaseController databaseController, HeaderListModel headerListModel) {
		super(databaseController.getOraController(), headerListModel);
		this.databaseController = databaseController;
	}

	protected void createControls() {
		// The inherited controls are created first, because layoutControls places
		// columnHeaderView, graphPanel, attributePanel and buttonPanel, which this method does not
		// build.
		super.createControls();
		queryText = new JTextField();
		queryExecuteButton = new JButton("Execute");
		queryExecuteButton.addActionListener(new ActionListener() {
			// The text is read when the button is clicked, so the query that runs is whatever the
			// field holds at that moment.
			public void actionPerformed(ActionEvent e) { executeQuery(getQueryString()); }
		});
	}

	protected void layoutControls() {
		WindowUtils.VerticalBoxPanel queryPanel = new WindowUtils.VerticalBoxPanel();
		queryPanel.alignLeft("<html><b>Step 1:</b> Enter an SQL query and then click Execute:");
		queryPanel.strut(5);
		queryPanel.alignLeft(queryText, 3, queryExecuteButton);
		queryPanel.strut(10);
		JScrollPane fieldConfigurationScrollPane = new JScrollPane(columnHeaderView);
		// Gives the column list a preferred height of 128 pixels; longer header lists scroll
		// inside this pane.
		fieldConfigurationScrollPane.setPreferredSize(new Dimension(100, 128));
		queryPanel.alignLeft("<html><b>Step 2:</b> Configure the columns according to the data they contain:");
		queryPanel.strut(5);
		queryPanel.alignLeft(fieldConfigurationScrollPane);
		queryPanel.strut(10);

		WindowUtils.VerticalBoxPanel fourTabsPanel = new WindowUtils.VerticalBoxPanel();
		fourTabsPanel.alignLeft("<html><b>Step 3:</b> Define networks and attributes based on the columns:");
		fourTabsPanel.strut(5);
		JTabbedPane fourTabs = new JTabbedPane();
		fourTabs.addTab("<html><b>Networks", graphPanel);
		fourTabs.addTab("<html><b>Attributes", attributePanel);
		fourTabsPanel.alignLeft(fourTabs);
		fourTabsPanel.alignLeft(buttonPanel);

		setLayout(new BorderLayout());
		add(WindowUtils.createBorderPanel(queryPanel, fourTabsPanel, null), BorderLayout.CENTER);
	}

	protected void executeQuery(String queryString) {
		// An empty query is rejected before the database is contacted and focus returns to the
		// text field.
		if (queryString.isEmpty()) {
			JOptionPane.showMessageDialog(this, "Please specify a query.");
			queryText.requestFocus();
			return;
		}
		try {
			// Only the column headers are fetched here to rebuild the column model; the rows are
			// read later by the reader from createQueryResults.
			String[] headers = TableResultsSql.getHeaders(databaseController.getConnectionManager(), queryString);
			// Replaces the column model with the query's headers; if getHeaders throws, this line
			// is skipped and the old columns stay.
			headerListModel.create(headers);
			update();
		} catch (Exception e) {
			// Any exception, SQL or connection, is reported with its message, and the page keeps
			// its previous state.
			JOptionPane.showMessageDialog(this, "<html>There was an error executing the query:<br><br>" + e.getMessage(), "Query Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public String getQueryString() {
		// The text is returned untrimmed, so a query of only spaces is not empty and is sent to
		// the database.
		return queryText.getText();
	}

	public void setQueryString(String queryString) {
		queryText.setText(queryString);
	}


	/**
	 * Loads a saved import script and uses the query of its first meta-matrix script.
	 */
	protected void loadConfiguration() {
		CasosFileChooser chooser = new CasosFileChooser(oraController.getPreferencesModel());
		boolean ok = (CasosFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this));
		// A cancelled chooser leaves the query field and every control unchanged.
		if (!ok) { return; }
		try {
			TableImportScript script = new TableImportScriptParser().read(chooser.getSelectedFile().getAbsolutePath());
			// Scripts with no meta-matrix scripts or no queries throw here and are reported in the
			// error dialog.
			TableImportScript.MetaMatrixScript mmScript = script.getMetaMatrixScripts().get(0);
			String queryString = mmScript.queries.get(0).queryString;
			// The saved query replaces any query in the field and is run.
			setQueryString(queryString);
			executeQuery(queryString);
			// Runs after executeQuery, so the header model already holds the query's columns when
			// the script's settings are applied to them.
			populateControls(script);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "<html>The configuration could not be loaded:<br>" + e.getMessage(), "Error Loading Configuration", JOptionPane.ERROR_MESSAGE);
		}
	}

}
