/*
 * A wizard page lets the user pick up to four CSV files and turns the chosen ones into one
 * TableScript that describes a single meta-network. getPageComponent builds the ImportPage panel
 * once, and its four file fields hold the paths. createTableScript reads each path and, for each
 * one that is not blank, calls a helper. That helper adds nodeset and graph declarations and a
 * Query to one shared MetaMatrixScript. Each query's string is the CSV path itself, which matches
 * the CSV executor from createQueryExecute. createTableScript reads importPage, so
 * getPageComponent must have run first.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageController;
import edu.cmu.casos.OraUI.importdatawizard.table.TablePageSingleModeManager;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.QueryExecute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Column;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.CreateNodeset;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.MetaMatrixScript;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedAttribute;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.ParsedMultiGraph;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.parsers.TableScript.Query;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class HIDTAPageManager extends TablePageSingleModeManager {

	/** The agent nodeset type. */
	private static final String	AGENT_TYPE			= "agent";
	
	/** The agent nodeset id. */
	private static final String	AGENT_ID			= "Agent";

	/** The location nodeset type. */
	private static final String	LOCATION_TYPE		= "location";
	
	/** The location nodeset id. */
	private static final String	LOCATION_ID			= "Location";


	/** The id of the network. */
	private static final String	COMMUNICATIONS_ID	= "Communications";

	/** The id of the multilayer network. */
	private static final String	SUPPLY_CHAIN_ID	= "Supply chain";
	/**
	 * Id of the graph that links agent nodes to location nodes.
	 */
	private static final String	AGENT_LOCATION_ID	= "Agent x Location";


	/**
	 * Null until getPageComponent builds it; createTableScript reads the chosen file paths from
	 * it.
	 */
	private ImportPage importPage;

	/**
	 * Constructor.
	 * 
	 * @param oraController The controller.
	 * @param id The id of this page.
	 * @param manager The associated page manager.
	 */
	public HIDTAPageManager(final OraController oraController,
			final String id, final WizardPageManager manager, final WizardManager wizardManager) {
		// The controller is wrapped in a new TablePageController before it is handed to the base
		// page manager.
		super(new TablePageController(oraController), id, manager, wizardManager);
	}

	/**
	 * Creates the chooser page.
	 * 
	 * @return a JComponent that is the chooser page.
	 */
	@Override
	public JComponent getPageComponent() {
		// The panel is built only once, so later calls return the same panel with the files
		// already chosen.
		if (importPage == null) {
			importPage = new ImportPage(oraController.getOraFrame());
		}
		return importPage;
	}

	/**
	 * Creates the query executor for CSV files.
	 * @return a CSV query executor.
	 */
	@Override
	public QueryExecute createQueryExecute() {
		// Every query built below stores a CSV file path as its query string, and this executor
		// runs such queries.
		return new QueryExecute.QueryExecuteCSV();
	}


	/**
	 * Creates a table script for the network.
	 * @return a table script.
	 * @throws Exception on errors creating the script.
	 */
	@Override
	public TableScript createTableScript() throws Exception {
		MetaMatrixScript mmScript = new MetaMatrixScript();
		mmScript.id = "Meta Network";

		// Create one agent nodeset.
		final CreateNodeset nodeset = new CreateNodeset();
		nodeset.type = AGENT_TYPE;
		nodeset.id = AGENT_ID;
		// The agent nodeset is declared even when no file is chosen, so the attributes query,
		// which declares no nodeset of its own, still has the Agent nodeset to attach to.
		mmScript.createNodesets.add(nodeset);		

		String attributesFilename = this.importPage.getAttributesFilename();
		// A blank field gives an empty path, and that file is skipped. The queries are added in
		// this fixed order: attributes, communications, supply chain, agent location.
		if (!attributesFilename.isEmpty()) {
			createAttributesQuery(mmScript, attributesFilename);
		}

		String communicationFilename = this.importPage.getCommunicationFilename();
		if (!communicationFilename.isEmpty()) {
			createCommunicationsQuery(mmScript, communicationFilename);
		}

		String supplyChainFilename = this.importPage.getSupplyChainFilename();
		if (!supplyChainFilename.isEmpty()) {
			createSupplyChainQuery(mmScript, supplyChainFilename);
		}

		String agentLocationFilename = this.importPage.getAgentLocationFilename();
		if (!agentLocationFilename.isEmpty()) {
			createAgentLocationQuery(mmScript, agentLocationFilename);
		}

		// The one meta-network script is wrapped in the TableScript that the wizard runs.
		TableScript tableScript = new TableScript();
		tableScript.addMetaMatrixScript(mmScript);
		return tableScript;
	}


	/**
	 * Adds an Agent-to-Agent Communications graph and a query that reads the links from the CSV at
	 * sourceCsvPath.
	 */
	protected void createCommunicationsQuery(MetaMatrixScript mmScript,
			String sourceCsvPath) {

		final Query query = new Query();
		query.queryString = sourceCsvPath;

		final CreateNodeset nodeset = new CreateNodeset();
		nodeset.type = AGENT_TYPE;
		nodeset.id = AGENT_ID;
		mmScript.createNodesets.add(nodeset);		

		final CreateGraph graph = new CreateGraph();
		graph.id = COMMUNICATIONS_ID;
		graph.sourceNodesetId = AGENT_ID;
		graph.targetNodesetId = AGENT_ID;
		mmScript.createGraphs.add(graph);

		final ParsedGraph parsedGraph = new ParsedGraph();
		parsedGraph.id = COMMUNICATIONS_ID;
		parsedGraph.fromColumn = new Column();
		// Each endpoint is named by two columns. For a row "Smith, Ann, Lee, Bo", the sender comes
		// from columns 0 and 1 and the receiver from columns 2 and 3, in the order the page's
		// instructions give.
		parsedGraph.fromColumn.addIndex(0);
		parsedGraph.fromColumn.addIndex(1);
		parsedGraph.toColumn = new Column();
		parsedGraph.toColumn.addIndex(2);
		parsedGraph.toColumn.addIndex(3);
		query.outputGraphs.add(parsedGraph);


		// Add query to the script
		mmScript.queries.add(query);		
	}


	/**
	 * Builds the same kind of agent-to-agent query as createCommunicationsQuery, but it emits a
	 * multigraph under the Supply chain id.
	 */
	protected void createSupplyChainQuery(MetaMatrixScript mmScript,
			String sourceCsvPath) {

		final Query query = new Query();
		query.queryString = sourceCsvPath;

		final CreateNodeset nodeset = new CreateNodeset();
		nodeset.type = AGENT_TYPE;
		nodeset.id = AGENT_ID;
		mmScript.createNodesets.add(nodeset);		

		final CreateGraph graph = new CreateGraph();
		graph.id = SUPPLY_CHAIN_ID;
		graph.sourceNodesetId = AGENT_ID;
		graph.targetNodesetId = AGENT_ID;
		mmScript.createGraphs.add(graph);

		final ParsedMultiGraph parsedMultiGraph1 = new ParsedMultiGraph();
		parsedMultiGraph1.id = SUPPLY_CHAIN_ID;
		parsedMultiGraph1.fromColumn = new Column();
		parsedMultiGraph1.fromColumn.addIndex(0);
		parsedMultiGraph1.fromColumn.addIndex(1);
		parsedMultiGraph1.toColumn = new Column();
		parsedMultiGraph1.toColumn.addIndex(2);
		parsedMultiGraph1.toColumn.addIndex(3);
		// Column 4, the "What was sent" value, gives each row's network id. Per the page's
		// instructions, this decides which network the link goes into.
		parsedMultiGraph1.idColumn = new Column(4);        // on the "sent" column

		query.outputMultiGraphs.add(parsedMultiGraph1);


		// Add query to the script
		mmScript.queries.add(query);		
	}


   /**
    * Adds one text attribute per header of the file to the Agent nodeset. It declares no nodeset
    * and relies on the Agent declaration made in createTableScript.
    */
   private void createAttributesQuery(MetaMatrixScript mmScript, String queryString) {

      final Query query = new Query();
      query.queryString = queryString;

      // Nodes
      final Column nodeColumn = new Column();
      // The node is identified by last name (column 0) and first name (column 1), and one Column
      // object is shared by every attribute.
      nodeColumn.addIndex(0);
      nodeColumn.addIndex(1);

      // Attributes
      HeaderListModel headerListModel = new HeaderListModel();
      // The model is built from the same CSV path, so the header row decides how many attributes
      // are made and what they are called.
      headerListModel.create(queryString);
      for (Header header : headerListModel.getHeaderList()) {
         final ParsedAttribute attribute = new ParsedAttribute();
         attribute.name = header.getName();
         attribute.nodesetId = AGENT_ID;
         attribute.nodeColumn = nodeColumn;
         // Each value comes from the column at that header's ordinal position.
         attribute.valueColumn = new Column(header.getOrdinal());
         // Every attribute is stored as categorical text, whatever its values look like.
         attribute.valueType = IPropertyIdentity.Type.CATEGORY_TEXT;
         query.outputAttributes.add(attribute);
      }

      // Add query to the script
      mmScript.queries.add(query);		
   }


   /**
    * Declares a Location nodeset and an Agent-to-Location graph. Agents come from columns 0 and 1,
    * and the location comes from every column after them.
    */
   private void createAgentLocationQuery(MetaMatrixScript mmScript, String queryString) {

      final Query query = new Query();
      query.queryString = queryString;

      final CreateNodeset nodeset = new CreateNodeset();
      nodeset.type = LOCATION_TYPE;
      nodeset.id = LOCATION_ID;
      mmScript.createNodesets.add(nodeset);		

      final CreateGraph graph = new CreateGraph();
      graph.id = AGENT_LOCATION_ID;
      graph.sourceNodesetId = AGENT_ID;
      graph.targetNodesetId = LOCATION_ID;
      mmScript.createGraphs.add(graph);

      final ParsedMultiGraph parsedMultiGraph1 = new ParsedMultiGraph();
      parsedMultiGraph1.id = AGENT_LOCATION_ID;
      parsedMultiGraph1.fromColumn = new Column();
      parsedMultiGraph1.fromColumn.addIndex(0);
      parsedMultiGraph1.fromColumn.addIndex(1);
      parsedMultiGraph1.toColumn = new Column();

      HeaderListModel headerListModel = new HeaderListModel();
      headerListModel.create(queryString);
      // Columns 2 up to the last header become the location. For headers "Last, First, City,
      // State" the size is 4, so indices 2 and 3 are added. A file with only two headers adds no
      // location column.
      for (int i = 2; i < headerListModel.getHeaderList().size(); i++) {
         parsedMultiGraph1.toColumn.addIndex(i);
      }

      query.outputGraphs.add(parsedMultiGraph1);


      // Add query to the script
      mmScript.queries.add(query);		
   }



   /**
    * A panel of four titled file fields, one per kind of import file. Its getters give
    * createTableScript the chosen paths.
    */
   public class ImportPage extends JPanel {
		private final String INSTRUCTIONS = "<html>Select one or more of the following files to import. All files must have comma-separated-values and have column headers.";

		OraFrame 				oraFrame;
		CasosFileChooserTextField attributesField;
		CasosFileChooserTextField communicationField;
		CasosFileChooserTextField supplyChainField;
		CasosFileChooserTextField agentLocationField;

		/**
		 * Fields must exist before layoutControls places them, which is why createControls runs
		 * first.
		 */
		public ImportPage(OraFrame oraFrame) {
			super(new BorderLayout());

			this.oraFrame = oraFrame;

			createControls();
			layoutControls();
		}

		void createControls() {
			// Each file field is built from the frame's controller.
			this.attributesField = new CasosFileChooserTextField(oraFrame.getController());
			this.communicationField = new CasosFileChooserTextField((oraFrame.getController()));
			this.supplyChainField = new CasosFileChooserTextField((oraFrame.getController()));
			this.agentLocationField = new CasosFileChooserTextField((oraFrame.getController()));
		}

		void layoutControls() {
			add(BorderLayout.NORTH, 
					WindowUtils.alignLeft(INSTRUCTIONS));

			Box verticalBox = Box.createVerticalBox();
			
			verticalBox.add(Box.createVerticalStrut(20));
			// Each section's text states the column layout that the matching create...Query method
			// assumes by index, so the text and the index code must change together.
			verticalBox.add(createFileBox("Agent Attributes",
						"<html>The first two column headers must be: <code>Last Name, First Name</code>. Each additional column creates a node attribute with the column header name.",
						attributesField));
			verticalBox.add(Box.createVerticalStrut(20));
			
			verticalBox.add(createFileBox("Communications",
					 "<html>The file must have the column headers: <code>Sender Last Name, Sender First Name, Receiver Last Name, Receiver First Name</code></html>", 
						communicationField));
			verticalBox.add(Box.createVerticalStrut(20));
			
			verticalBox.add(createFileBox("Supply Chain",
					 "<html>The file must have the column headers: <code>Sender Last Name, Sender First Name, Receiver Last Name, Receiver First Name, What was sent.</code> The column <code>What was sent</code> determines which network to add the link to.", 
						supplyChainField));
			verticalBox.add(Box.createVerticalStrut(20));
			
			verticalBox.add(createFileBox("Agent Location",
					 "<html>The file must have the column headers: <code>Agent Last Name, Agent First Name, Location ... .</code> There can be multiple columns for the location and they will be concatenated to create the location node.", 
						agentLocationField));
			
			// Only vertical scrolling is allowed, so the sections stay within the panel width.
			// wrapTop is applied to the box before it goes into the scroll pane.
			add(BorderLayout.CENTER, new JScrollPane(WindowUtils.wrapTop(verticalBox), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		}

		/**
		 * Stacks a section's instructions and its file field inside a titled border and returns
		 * the box aligned to the left.
		 */
		Box createFileBox(final String borderTitle, 
				final String instructions,
				CasosFileChooserTextField fileField) {
			final Box box = Box.createVerticalBox();
			box.setBorder(new TitledBorder(borderTitle));
			box.add(WindowUtils.alignLeft(instructions));
			box.add(Box.createVerticalStrut(5));
			box.add(WindowUtils.alignLeft(fileField));
			box.add(Box.createVerticalStrut(5));
			// Caps each section at 600 by 200 so the vertical Box does not stretch it to fill the
			// available space.
			box.setMaximumSize(new Dimension(600, 200));
			return WindowUtils.alignLeft(box);
		}
		
		/**
		 * Returns the path shown in the attributes field; createTableScript treats an empty result
		 * as "not chosen".
		 */
		public String getAttributesFilename() {
			return this.attributesField.getFilename();
		}
		
		public String getCommunicationFilename() {
			return this.communicationField.getFilename();
		}
		
		public String getSupplyChainFilename() {
			return this.supplyChainField.getFilename();
		}
		
		public String getAgentLocationFilename() {
			return this.agentLocationField.getFilename();
		}
	}
}
