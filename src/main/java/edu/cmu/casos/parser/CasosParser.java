/*
 * Runs a configurable parse driven by a CasosCemapConfiguration that lists tablesets (inputs) and
 * templates (outputs). performParse builds one input-format object per tableset and one
 * output-format object per active template. It registers their tables, columns and row requests on
 * a shared DataStore, runs the store, and then wraps up each active output. Row requests carry
 * listeners that turn each mapped data row into edges, nodes, node properties or lines in files.
 * As a MonitoredTask it reports progress and checks an Interruptor between steps, and a
 * configuration must be loaded before the parse runs.
 */
package edu.cmu.casos.parser;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.CasosCemapConfiguration;
import edu.cmu.casos.parser.configuration.Column;
import edu.cmu.casos.parser.configuration.Columns;
import edu.cmu.casos.parser.configuration.ConfigurationParser;
import edu.cmu.casos.parser.configuration.Fields;
import edu.cmu.casos.parser.configuration.Table;
import edu.cmu.casos.parser.configuration.Tables;
import edu.cmu.casos.parser.configuration.Tableset;
import edu.cmu.casos.parser.configuration.Tablesets;
import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.configuration.Templates;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.trees.nodePanels.PTablesetWindow;
import edu.cmu.casos.parser.view.trees.nodePanels.PTemplateWindow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;

/**
 * Runs as a MonitoredTask: run() only delegates to performParse, so whichever thread executes the
 * task performs the whole parse.
 */
public class CasosParser
		extends MonitoredTask {

	/**
	 * Optional receiver for finished output. When it is null, performParse skips its DynetML
	 * callback phase and the ORA-multiple file listener skips its callback.
	 */
	private CasosParserCallBack	applicationCallBack		= null;
	/**
	 * Set by the monitor. continueParse asks it whether work may go on, and treats a missing
	 * interruptor as permission.
	 */
	private Interruptor			interruptor;
	/**
	 * Progress count reported by getCurrentStatus; performParse adds one for each active template
	 * it wraps up.
	 */
	private int					currentProgress			= 0;
	/**
	 * Set true at the end of performParse, even when an interruption cut the callback or wrap-up
	 * loops short.
	 */
	private boolean				isFinished				= false;
	PMainFrame					hostPMainFrame			= null;

	/**
	 * Returned as is by getInputTypes, so callers receive this same array object.
	 */
	static final String[]		inputList				= { "MBOX", "SERVER", "TXT", "ENRON", "DYNETML", "CASOSDB", "TLF", "SQL", "SQLEnron", "SQLEnronRAW" };
	/**
	 * Instance obtained from getInstance. setAgentAnonymous toggles its activation, so the setting
	 * reaches all other code that uses that instance.
	 */
	private AnonymousAgentMgr	anonymousAgentMgr		= AnonymousAgentMgr.getInstance();
	/**
	 * Overwritten from the EmailDedupe configuration field whenever a configuration is set.
	 */
	private Boolean				wantDedupe				= false;
	/**
	 * Current configuration; never null after construction, because both constructors load an
	 * empty one.
	 */
	private CasosCemapConfiguration	casosCemapConfigurationObj;
	/**
	 * Both maps below are filled by performParse and are never cleared in this class. A later
	 * parse replaces entries whose ids repeat and keeps all others.
	 */
	HashMap						formatInObjs			= new HashMap();														// holds all initialized formatInObj hash w/key=tableset_HashId,val=formatInObj
	HashMap						formatOutObjs			= new HashMap();														// holds all initialized formatOutObj hash w/key=template_HashId,val=formatOutObj
	/**
	 * Replaced with a new DataStore at the start of each performParse. sendFormatInObjToDataStore
	 * registers base tables on this field rather than on its ds argument.
	 */
	DataStore					datastore				= null;

	/**
	 * Loads a configuration holding only the root element, so the getters and setters see a
	 * non-null configuration object.
	 */
	public CasosParser() {
		setUpEmptyExecuteConfiguration();
	}

	/**
	 * Same empty configuration as the no-argument constructor, plus the application callback used
	 * after the data store runs.
	 */
	public CasosParser(
			CasosParserCallBack cb) {
		setUpEmptyExecuteConfiguration();
		setApplicationCallBack(cb);
	}

	public void setApplicationCallBack(
			CasosParserCallBack cb) {
		applicationCallBack = cb;
	}

	public CasosParserCallBack getApplicationCallBack() {
		return applicationCallBack;
	}

	@Override
	public boolean isFinished() {
		return isFinished;
	}

	// BEG REQUIRED 4 MONITOR--------------------------------------------
	@Override
	public int getMaxNumber() {
		// Always -1 here rather than a count of steps.
		return -1;
	}

	@Override
	public int getCurrentStatus() {
		return currentProgress;
	}

	@Override
	public void setInterrupter(
			Interruptor interruptor) {
		this.interruptor = interruptor;
	}

	@Override
	public String getTitle() {
		return "CASOS Parser";
	}

	/**
	 * Public, so code holding this parser can advance the counter read by getCurrentStatus.
	 */
	public void incrementCurrentStatusCounter() {
		currentProgress++;
	}

	public void setCurrentStatusCounter(
			int i) {
		currentProgress = i;
	}

	// END REQUIRED 4 MONITOR---------------------------------------------

	@Override
	public void run() {
		performParse();
	}

	/**
	 * Polled by the callback and wrap-up loops in performParse and by the ORA-multiple listener.
	 * With no interruptor set it always returns true.
	 */
	public boolean continueParse() {
		boolean continueParse = true;
		if (interruptor != null) {
			continueParse = interruptor.getAllowWorkerToRun();
		}
		return continueParse;
	}

	public void setHostPMainFrame(
			PMainFrame p) {
		hostPMainFrame = p;
	}

	public PMainFrame getHostPMainFrame() {
		return hostPMainFrame;
	}

	/**
	 * Asks the host frame when one is set; without a host frame the answer is false.
	 */
	public Boolean getRemoteDebuggingSetting() {
		Boolean reply = false;
		if (getHostPMainFrame() != null) {
			reply = getHostPMainFrame().getRemoteDebuggingSetting();
		}
		return reply;
	}

	public void setInputDataset(
			String filePath) {

	}

	/**
	 * Parses the XML file through ConfigurationParser and installs the result with
	 * setCasosCemapConfiguration, which also applies the anonymize and dedupe fields. Returns the
	 * stored object.
	 */
	public CasosCemapConfiguration loadCasosCemapConfigurationFile(
			String fName) {
		CasosCemapConfiguration ec = ConfigurationParser.buildFromXMLFile(fName);
		System.out.println("In loadExecuteConfigurationFile:" + fName);
		this.setCasosCemapConfiguration(ec);
		return getCasosCemapConfiguration();
	}

	public CasosCemapConfiguration loadCasosCemapConfiguration(
			CasosCemapConfiguration ec) {
		this.setCasosCemapConfiguration(ec);
		return getCasosCemapConfiguration();
	}

	/**
	 * Same as the file loader, but parses XML held in a string.
	 */
	public CasosCemapConfiguration loadCasosCemapConfigurationString(
			String s) {

		CasosCemapConfiguration ec = ConfigurationParser.buildFromXMLString(s);
		System.out.println("In loadExecuteConfigurationString");
		this.setCasosCemapConfiguration(ec);
		return getCasosCemapConfiguration();

	}

	public void setUpEmptyExecuteConfiguration() {
		// Root element only: no tablesets, templates or fields.
		loadCasosCemapConfigurationString("<casosCemap version=\"200805\"></casosCemap>");
	}

	/**
	 * Besides storing the object, reads AnonymizeAgents and EmailDedupe through
	 * ParserUtils.convertStringToBoolean and applies them. Loading a configuration therefore
	 * overwrites any earlier setAgentAnonymous or setDedupe call.
	 */
	public void setCasosCemapConfiguration(
			CasosCemapConfiguration ec) {
		casosCemapConfigurationObj = ec;
		setAgentAnonymous(ParserUtils.convertStringToBoolean(ec.getFld("AnonymizeAgents")).booleanValue());
		// The Boolean result is unboxed into the boolean parameter of setDedupe.
		setDedupe(ParserUtils.convertStringToBoolean(ec.getFld("EmailDedupe")));
	}

	public CasosCemapConfiguration getCasosCemapConfiguration() {
		return casosCemapConfigurationObj;
	}

	public void setDestFileNetwork(
			String filePath) {

	}

	public void setDestDirText(
			String dirPath) {

	}

	public void setAgentAnonymous() {
		setAgentAnonymous(true);
	}

	/**
	 * Changes activation on the shared AnonymousAgentMgr instance, not on state held by this
	 * parser.
	 */
	public void setAgentAnonymous(
			boolean setBoolean) {
		anonymousAgentMgr.setActivation(setBoolean);
	}

	/**
	 * Reads the live state of the shared manager, so it reflects changes made elsewhere through
	 * that instance.
	 */
	public boolean getAgentAnonymous() {
		return anonymousAgentMgr.isActivated();
	}

	public void setDedupe(
			boolean setBoolean) {
		wantDedupe = setBoolean;
	}

	public boolean getDedupe() {
		return wantDedupe;
	}

	public static String[] getInputTypes() {
		return inputList;
	}

	public void setCallbackXXXXX(
			CasosParserCallBack obj) {
	}

	public void setCallbackFormatOut(
			CasosParserFormatOut formatObj) {
	}

	public void setCallbackFormatInXXXX(
			CasosParserFormatIn formatObj) {
	}

	/**
	 * Both overloads ignore any argument and run performParse on the calling thread.
	 */
	public void performCallBackParse() {
		performParse();
	}

	public void performCallBackParse(
			CasosParserCallBack obj) {
		performParse();
	}


	/**
	 * Builds the input-format object for a tableset from its classType attribute. A non-empty
	 * httpJarFile attribute takes priority: classType is then loaded by name from that URL and
	 * wrapped. Otherwise classType is matched against the built-in format names. The chosen object
	 * is bound to this parser and initialised with the tableset before it is returned.
	 */
	public CasosParserFormatIn getFormatIn(
			Tableset ts) {
		CasosParserFormatIn useInFormat = null;

		String classType = ts.getAttr("classType");
		String httpJarFile = ts.getAttr("httpJarFile");

		// A new URLClassLoader is created on each call. A malformed URL (an IOException) or a
		// missing class is rethrown as IllegalStateException carrying the class name and URL.
		if(!httpJarFile.isEmpty()){
			Class clas = null;
			try {
				URL[] url = {new URL  (httpJarFile)  };
				URLClassLoader  loader1 = new URLClassLoader  (url);
				// The second argument true initialises the class, so its static initialisers run
				// as it is loaded.
				clas = Class.forName  ( classType, true, loader1);
				useInFormat = new formatWrapperForExternalTableset(clas);
			} catch (IOException | ClassNotFoundException ex) {
				throw new IllegalStateException("Cannot load tableset class " + classType + " from " + httpJarFile, ex);
			}

		} else if (classType.equals("formatSQLTableset")) useInFormat = new formatSQLTableset();
		else if (classType.equals("formatEmailServer")) useInFormat = new formatEmailServer();
		else if (classType.equals("formatMBOXTableset")) useInFormat = new formatMBOXTableset();
		else if (classType.equals("formatCSVTableset")) useInFormat = new formatCSVTableset();
		else if (classType.equals("formatLinkedInCSVTableset")) useInFormat = new formatLinkedInCSVTableset();
		else if (classType.equals("formatDYNETMLTableset")) useInFormat = new formatDYNETMLTableset();
		else if (classType.equals("formatOutlookExportTableset")) useInFormat = new formatOutlookExportTableset();
		else if (classType.equals("formatCharDelimitedTableset")) useInFormat = new formatCharDelimitedTableset();
		else if (classType.equals("formatWebServiceTableset")) useInFormat = new formatWebServiceTableset();
		else if (classType.equals("formatDuneEnronTableset")) useInFormat = new formatDuneEnronTableset();
		else if (classType.equals("formatFacebookServer")) useInFormat = new formatFacebookServer();
		else if (classType.equals("formatTwitterTableset")) useInFormat = new formatTwitterTableset();
		else if (classType.equals("formatCASOSsvn")) useInFormat = new formatCASOSsvn();
		else if (classType.equals("formatWWWcrawl")) useInFormat = new formatWWWcrawl();
		else if (classType.equals("formatMicroSoftOutlookServerLogFileTableset")) useInFormat = new formatMicroSoftOutlookServerLogFileTableset();
		else if (classType.equals("formatConstructInitializationFilesTableset")) useInFormat = new formatConstructInitializationFilesTableset();
		else {
			// An unknown name is reported through ParserUtils.showProblemMsg and then falls back
			// to the CSV tableset format.
			ParserUtils.showProblemMsg("PROBLEM In CasosParser.getFormatIn() useInFormat classType Not found: " + classType);
			Class clas = null;
			System.out.println("NOTENOTENOTE INFORMAT NOT FOUND USING CSVFORMATIN");
			try {
				// fall back to the CSV tableset format, instantiated via reflection
				clas = Class.forName("edu.cmu.casos.parser.formatCSVTableset");

				// Looks up the constructor that takes a Tableset and passes ts to it, unlike the
				// built-in branches above, which use no-argument constructors.
				Class[] types = { Tableset.class };
				Constructor cons = clas.getConstructor(types);
				Object[] args = { ts };
				Object instance = cons.newInstance(args);
				useInFormat = (CasosParserFormatIn) instance;

			} catch (ClassNotFoundException ex) {
				// Each reflection failure is only printed to standard output.
				System.out.println("in CasosParser.getFormatIn() EXCEPT1" + ex);
			} catch (InstantiationException ex) {
				System.out.println("in CasosParser.getFormatIn() EXCEPT2" + ex);
			} catch (IllegalAccessException ex) {
				System.out.println("in CasosParser.getFormatIn() EXCEPT3" + ex);
			} catch (NoSuchMethodException ex) {
				System.out.println("in CasosParser.getFormatIn() EXCEPT4" + ex);
			} catch (InvocationTargetException ex) {
				System.out.println("in CasosParser.getFormatIn() EXCEPT5" + ex);
			}
		}
		// doInit runs for every branch, including the reflective fallback whose constructor
		// already received the tableset.
		useInFormat.setHostCasosParser(this);
		useInFormat.doInit(ts);
		return useInFormat;

	}

	/**
	 * Maps the template's classType attribute to an output-format object built with the template.
	 * The checks are separate ifs rather than an else chain, but the names are distinct, so at
	 * most one matches. An unrecognised classType leaves the result null.
	 */
	public CasosParserFormatOut getFormatOut(Template t) {
		CasosParserFormatOut formatOutType = null;

		String classType = t.getAttr("classType");

		if (classType.equals("OutFormatTemplate")) formatOutType = new OutFormatTemplate(t);
		if (classType.equals("OutFormatDynetMLTemplate")) formatOutType = new OutFormatDynetMLTemplate(t);
		if (classType.equals("OutFormatDirectoryTemplate")) formatOutType = new OutFormatDirectoryTemplate(t);
		if (classType.equals("OutFormatDirectoryDynetMLTemplate")) formatOutType = new OutFormatDirectoryDynetMLTemplate(t);
		if (classType.equals("OutFormatToORAMultipleTemplate")) formatOutType = new OutFormatToORAMultipleTemplate(t);
		if (classType.equals("OutFormatFlatFileTemplate")) formatOutType = new OutFormatFlatFileTemplate(t);

		return formatOutType;

	}

	//this is the master parse call

	public void performParse() {


		System.out.println("In CasosPArser.performParse() thread:" + Thread.currentThread());

		// Runs the parse in six ordered phases. Output formats are created and their row requests
		// registered; input formats are created and their tables registered; outputs are set up;
		// the data store executes; DynetML outputs are handed to the callback; and each active
		// output is wrapped up. Outputs must be registered before execute so that their listeners
		// receive rows.
		Tablesets tablesets = (Tablesets) casosCemapConfigurationObj.getFirstChildByTagName("tablesets");
		Templates templates = (Templates) casosCemapConfigurationObj.getFirstChildByTagName("templates");

		// A new store for each call, so rows from an earlier parse are not carried over.
		// sendFormatInObjToDataStore also writes to this field.
		datastore = new DataStore();

		HashMap templateNodes = templates.getChildren();

		Iterator templateIter = templateNodes.keySet().iterator();
		while (templateIter.hasNext()) {
			Template template = (Template) templateNodes.get(templateIter.next());
			// Inactive templates get no format object and no requests, and are skipped again in
			// the setUp and wrap-up loops.
			if (template.isActive()) {
				String id = template.getId();
				CasosParserFormatOut formatOutType = getFormatOut(template);

				formatOutType.setParentCasosCemapConfiguration(casosCemapConfigurationObj);
				// Each active output gets its own HardFileParserCallBack.
				HardFileParserCallBack hardFileCallBackObj = new HardFileParserCallBack();
				formatOutType.addCallBack(hardFileCallBackObj);
				// Stored by template id so that the later phases find the same object; templates
				// sharing an id leave only the last one in the map.
				formatOutObjs.put(id, formatOutType);
				formatOutType.setHostCasosParser(this);

				// Registers the template's row requests and listeners on the store, which must
				// happen before datastore.execute.
				sendFormatOutObjToDataStore(formatOutType, datastore);

			} //end isActive()

		}
		//end while loop


		HashMap tablesetNodes = tablesets.getChildren();
		// Unlike templates, every tableset is processed; this loop does not check isActive.
		Iterator tablesetIter = tablesetNodes.keySet().iterator();

		while (tablesetIter.hasNext()) {
			Tableset tableset = (Tableset) tablesetNodes.get(tablesetIter.next());

			String id = tableset.getId();
			CasosParserFormatIn formatInType = getFormatIn(tableset);

			formatInType.setParentCasosCemapConfiguration(casosCemapConfigurationObj);
			// The input format receives the same store that the outputs' requests were added to.
			formatInType.setDataStore(datastore);

			formatInObjs.put(id, formatInType);
			formatInType.setHostCasosParser(this);

			// Adds the tableset, its tables and their columns to the store.
			sendFormatInObjToDataStore(formatInType, datastore);

		} //end tableset while

		// setUp runs only after all inputs and outputs are registered, once per active template,
		// on the object stored in the first loop.
		Iterator setUpIter = templateNodes.keySet().iterator();
		while (setUpIter.hasNext()) {
			Template template = (Template) templateNodes.get(setUpIter.next());
			if (template.isActive()) {
				String id = template.getId();
				CasosParserFormatOut formatOutType = (CasosParserFormatOut) formatOutObjs.get(id);
				formatOutType.setUp();
			}
		}

		// Runs the data store with this parser as host; the row listeners registered above fire
		// during this call.
		datastore.execute(this);


		if (applicationCallBack != null) {
			Iterator dynetIter = templateNodes.keySet().iterator();
			// The single & evaluates continueParse() on every test, including the final one when
			// no keys remain. An interruption ends the loop early.
			while (dynetIter.hasNext() & continueParse()) {
				Template template = (Template) templateNodes.get(dynetIter.next());
				if (template.isActive()) {
					String id = template.getId();

					// Compares exact classes, so only objects whose class is exactly
					// OutFormatDynetMLTemplate are sent, not subclasses.
					if (formatOutObjs.get(id).getClass() == OutFormatDynetMLTemplate.class) { //if type of obj is x DYNTEML way

						CasosParserFormatOut formatOutType = (CasosParserFormatOut) formatOutObjs.get(id);
						//Invokes callback to wrapUp dyneML!
						((OutFormatDynetMLTemplate) formatOutType).wrapUpSendDynetToCallBack(getApplicationCallBack());
					}
				}
			}
		} // end applicatinCallBack != null


		Iterator wrapUpIter = templateNodes.keySet().iterator();
		// Wrap-up follows the callback phase, and each active template wrapped up adds one to the
		// progress count.
		while (wrapUpIter.hasNext() & continueParse()) {
			Template template = (Template) templateNodes.get(wrapUpIter.next());
			if (template.isActive()) {
				String id = template.getId();
				CasosParserFormatOut formatOutType = (CasosParserFormatOut) formatOutObjs.get(id);
				formatOutType.wrapUp();
				currentProgress += 1;
			}
		}
		// Set even if an interruption stopped the loops above.
		isFinished = true;
	}





	/**
	 * Chooses an input format from a command string. A command starting with E or e is split on
	 * colons, and the text after the E in the first part selects a branch, but every branch builds
	 * formatCASOSDB. Any other command yields formatEnronAptima. Example: "E2:2001" gives the
	 * first part "E2" and the digit text "2", which produces a formatCASOSDB.
	 */
	public CasosParserFormatIn determineEnronFormatInXXXX(
			String inCmd) {

		CasosParserFormatIn useInFormat = null;

		//metamatrices are the first char then after the : there are the year possibles
		if (inCmd.toUpperCase().startsWith("E")) { //this is an enron metamatrix
			String[] result = inCmd.split(":");
			String str = result[0];
			String wantMetaMatrixNum = str.substring(1);

			if (wantMetaMatrixNum.equals("0")) useInFormat = new formatCASOSDB();
			else if (wantMetaMatrixNum.equals("1")) useInFormat = new formatCASOSDB();
			else if (wantMetaMatrixNum.equals("2")) useInFormat = new formatCASOSDB();
			else if (wantMetaMatrixNum.equals("3")) useInFormat = new formatCASOSDB();
			else if (wantMetaMatrixNum.equals("4")) useInFormat = new formatCASOSDB();
			else useInFormat = new formatCASOSDB();
		}


		else {

			useInFormat = new formatEnronAptima();
		}
		return useInFormat;
	}

	public void setInputType(
			String t) {

	}

	/**
	 * Checks active templates first, then active tablesets. For each one missing a required value
	 * it opens a group editor on a new JDialog, and the editor's result decides whether checking
	 * continues. Returns true when nothing is missing or every editor returned true, and returns
	 * false as soon as one editor returns false, skipping the rest.
	 */
	public Boolean requiredFieldsAreComplete() {
		Boolean continueRequest = true;

		Tablesets tablesets = (Tablesets) casosCemapConfigurationObj.getFirstChildByTagName("tablesets");
		Templates templates = (Templates) casosCemapConfigurationObj.getFirstChildByTagName("templates");

		HashMap templateNodes = templates.getChildren();
		Iterator iter = templateNodes.keySet().iterator();
		while (iter.hasNext() && continueRequest) {
			Template template = (Template) templateNodes.get(iter.next());
			if (template.isActive()) {
				if (template.aFieldIsMissingRequiredValue()) {
					String id = template.getId();
					PTemplateWindow templatePanel = new PTemplateWindow(template, new javax.swing.JDialog());
					continueRequest = templatePanel.doGroupEdit();
				}
			}
		}

		HashMap tablesetNodes = tablesets.getChildren();
		Iterator iter2 = tablesetNodes.keySet().iterator();
		while (iter2.hasNext() && continueRequest) {
			Tableset tableset = (Tableset) tablesetNodes.get(iter2.next());
			if (tableset.isActive()) {
				if (tableset.aFieldIsMissingRequiredValue()) {
					String id = tableset.getId();
					PTablesetWindow tablesetPanel = new PTablesetWindow(tableset, new javax.swing.JDialog());
					continueRequest = tablesetPanel.doGroupEdit();
				}
			}
		}
		return continueRequest;
	}

	/**
	 * Copies the input side of the configuration into the data store: one DataStoreTableset for
	 * the format's tableset and, for each table, a DataStoreTable with its base result table, SQL
	 * command and ordered column list. Field hashes are layered in a fixed order:
	 * configuration-wide fields, then tableset fields, then table fields.
	 */
	public void sendFormatInObjToDataStore(
			CasosParserFormatIn t,
			DataStore ds) {
		System.out.println("Inside CasosParser.sendFormatInObjToDataStore");
		CasosCemapConfiguration ecTag = t.getParentCasosCemapConfiguration();
		Fields fieldsTag = (Fields) ecTag.getFirstChildByTagName("fields");
		HashMap parentHash = fieldsTag.getFldsHash();

		Tableset ts = t.getTableset();
		DataStoreTableset dsTs = ds.addTableset(ts.getId());
		dsTs.addFldsHash(parentHash);
		dsTs.addFldsHash(ts.getFldsHash());
		dsTs.setCasosParserFormatIn(t);

		Tables tablesObj = (Tables) ts.getFirstChildByTagName("tables");
		HashMap tablesObjs = tablesObj.getChildren();

		java.util.Set keys = tablesObjs.keySet();
		java.util.Iterator iter = keys.iterator();

		while (iter.hasNext()) {
			// Keys of the tables map are cast to Integer, so a key of any other type fails here.
			int k = ((Integer) iter.next()).intValue();
			Table tableObj = (Table) tablesObjs.get(k);
			String tableId = tableObj.getId();

			DataStoreTable dsTable = dsTs.addTable(tableId);
			dsTable.setParentTableset(dsTs);
			dsTable.addFldsHash(parentHash);
			dsTable.addFldsHash(ts.getFldsHash());
			dsTable.addFldsHash(tableObj.getFldsHash());

			DataStoreBaseTable bt = new DataStoreBaseTable(tableId);
			dsTable.setDataStoreBaseTable(bt);
			// Base tables, the input format and the table are recorded on the datastore field,
			// which performParse has set to the same object it passes as ds.
			datastore.addToBaseResultTables(tableId, bt);
			datastore.setInFormat(t);
			bt.setInFormat(t);
			bt.setParentDataStore(datastore);
			datastore.addTable(dsTable);
			bt.setCmd(tableObj.getFld("sql"));

			Columns columnsObj = (Columns) tableObj.getFirstChildByTagName("columns");
			if (columnsObj != null) {
				HashMap columnObjs = columnsObj.getChildren();
				int numChildren = columnObjs.size();

				List list = new ArrayList();

				// Columns are read by sequence number from 1 to the child count, so their order
				// follows sequence numbers rather than map iteration order.
				for (int i = 1; i <= numChildren; i++) {
					Column columnObj = (Column) columnsObj.getChildBySeqNum(i);
					String columnId = columnObj.getId();
					dsTable.addColumn(columnId);
					list.add(columnId);
					datastore.columnId2TableMap.put(columnId, tableId);
				}
				// The array handed to the base table lists column ids in sequence order; for
				// example, columns a(1) and b(2) give {"a","b"}.
				String[] fields = (String[]) list.toArray(new String[list.size()]);
				dsTable.getDataStoreBaseTable().setFields(fields);
			}


		}

	}

	/**
	 * Turns an output template into DataStoreRequests, choosing the mapping by the template's
	 * classType. DynetML and directory-DynetML templates map links, nodes and node properties;
	 * directory and ORA-multiple templates write one file per row; flat-file templates append
	 * delimited lines to one file. Each request gets the configuration-wide and template field
	 * hashes, its columns in order, pass-through constants, and a listener that receives the
	 * output format f with each mapped row.
	 */
	public void sendFormatOutObjToDataStore(
			CasosParserFormatOut t,
			DataStore ds) {
		CasosCemapConfiguration ecTag = t.getParentCasosCemapConfiguration();
		Fields fieldsTag = (Fields) ecTag.getFirstChildByTagName("fields");
		HashMap parentHash = fieldsTag.getFldsHash();

		Template tp = t.getTemplate();
		// Exact classType string checks: a template whose classType matches none of the branches
		// below registers no requests.
		if (tp.getAttr("classType").equals("OutFormatDynetMLTemplate")) {
			ArrayList gNames = tp.getNetworkIdList();

			// Each network contributes requests from its first link element only.
			for (int i = 0; i < gNames.size(); i++) {

				AnyNode graph = tp.getNetworkById((String) gNames.get(i));
				final String gIdVal = graph.getId();
				final String gSourceVal = graph.getAttr("source");
				final String gTargetVal = graph.getAttr("target");
				final String gIsDirectedVal = graph.getAttr("isDirected");

				AnyNode edge = graph.getFirstChildByTagName("link");

				final String eTABLEVal = edge.getAttr("_TABLE");
				final String eSourceVal = edge.getAttr("source");
				final String eTargetVal = edge.getAttr("target");
				final String eTypeVal = edge.getAttr("type");
				final String eValueVal = edge.getAttr("value");


				// Mapping attributes may list several comma-separated entries; index p pairs the
				// p-th table with the p-th source field and the p-th target field.
				List<String> eTABLES = parseMultipleMappings(eTABLEVal);
				List<String> eSourceFIELDS = parseMultipleMappings(eSourceVal);
				List<String> eTargetFIELDS = parseMultipleMappings(eTargetVal);

				int p = 0;
				while (p < eTABLES.size()) {
					// Entries past the shorter field list are skipped. Example: _TABLE="T1,T2",
					// source="s" and target="t1,t2" create a request only for T1, with columns s
					// and t1.
					if (((p < eSourceFIELDS.size() ? true : false) & (p < eTargetFIELDS.size() ? true : false))) {
						DataStoreRequest dsReqSource = ds.addRequest(eTABLES.get(p));
						dsReqSource.addFldsHash(parentHash);
						dsReqSource.addFldsHash(tp.getFldsHash());
						// The column order fixes the mapped row layout: dataRow[0] is the source
						// value and dataRow[1] the target.
						dsReqSource.addColumn(eSourceFIELDS.get(p));
						dsReqSource.addColumn(eTargetFIELDS.get(p));
						// Constants captured per request and read back in the listener at indices
						// 0, 1 and 2.
						dsReqSource.setPassThroughLocalValues(new String[] { gIdVal, eTypeVal, eValueVal });

						dsReqSource.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
							@Override
							public void dataRowWasAdded(
									DataStoreEvent2 evt,
									CasosParserFormatOut f) {

								// The listener passes pass-through index 2 (value) before index 1
								// (type), matching the addEdge argument order noted below.
								String[] dataRow = evt.getMappedDataRow();
								String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();

								//addEdge(groupId, source, target, val, edgeType)
								f.addEdge(passThroughValues[0], dataRow[0], dataRow[1], passThroughValues[2], passThroughValues[1]);

							}
						});
					}
					p++;
				}
			}
			ArrayList<String> nsNames = tp.getNodeclassIdList();

			for (int i = 0; i < nsNames.size(); i++) {
				AnyNode nodeset = tp.getNodeclassById(nsNames.get(i));
				final String nodesetId = nodeset.getId();

				// Only the first node element of each nodeclass is mapped.
				AnyNode node = nodeset.getFirstChildByTagName("node");

				final String nTABLEVal = node.getAttr("_TABLE");
				final String nIdVal = node.getId();

				List<String> nTABLES = parseMultipleMappings(nTABLEVal);
				// The node's id attribute holds the field mapping, so it can also list several
				// comma-separated fields.
				List<String> nFIELDS = parseMultipleMappings(nIdVal);

				int p = 0;
				while (p < nTABLES.size()) {
					if (p < nFIELDS.size()) {
						DataStoreRequest dsReqNodeId = ds.addRequest(nTABLES.get(p));
						dsReqNodeId.addFldsHash(parentHash);
						dsReqNodeId.addFldsHash(tp.getFldsHash());
						dsReqNodeId.addColumn(nFIELDS.get(p));
						// The listener takes the nodeclass id from the pass-through values and the
						// node id from dataRow[0].
						dsReqNodeId.setPassThroughLocalValues(new String[] { nodesetId });
						dsReqNodeId.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
							@Override
							public void dataRowWasAdded(
									DataStoreEvent2 evt,
									CasosParserFormatOut f) {
								String[] dataRow = evt.getMappedDataRow();
								String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();
								f.addNode(passThroughValues[0], dataRow[0]);
							}
						});
					}
					p++;
				}
				System.out.println("NODE:" + node.getId());

				//the properties are added to nodes by type
				final AnyNode properties = node.getFirstChildByTagName("properties");
				if (properties != null) { // properties tag exists add the properties
					HashMap propertyList = properties.getChildren();
					// Properties are read by sequence number from 1 to the child count, and
					// children whose tag is not property are skipped.
					int j = 1;
					while (j <= propertyList.size()) {
						final AnyNode property = properties.getChildBySeqNum(j);
						if (property.getTagName().equals("property")) {

							final String pTABLEVal = property.getAttr("_TABLE");
							final String pNODEIDVal = property.getAttr("_NODEID");
							final String pNameVal = property.getAttr("name");
							final String pValueVal = property.getAttr("value");
							final String pTypeVal = property.getAttr("type");

							List<String> pTABLES = parseMultipleMappings(pTABLEVal);
							List<String> pNODEIDFIELDS = parseMultipleMappings(pNODEIDVal);
							List<String> pValueFIELDS = parseMultipleMappings(pValueVal);

							// Reuses the p counter from the node loop and resets it for each
							// property.
							p = 0;
							while (p < pTABLES.size()) {
								if ((p < pNODEIDFIELDS.size() ? true : false) & (p < pValueFIELDS.size() ? true : false)) {
									DataStoreRequest dsReqPropertyNODEID = ds.addRequest(pTABLES.get(p));
									dsReqPropertyNODEID.addFldsHash(parentHash);
									dsReqPropertyNODEID.addFldsHash(tp.getFldsHash());
									dsReqPropertyNODEID.addColumn(pNODEIDFIELDS.get(p));
									dsReqPropertyNODEID.addColumn(pValueFIELDS.get(p));
									// Per-property constants are the nodeclass id, property name
									// and type; the row supplies the node id at dataRow[0] and the
									// value at dataRow[1].
									dsReqPropertyNODEID.setPassThroughLocalValues(new String[] { nodesetId, pNameVal, pTypeVal });
									dsReqPropertyNODEID.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
										@Override
										public void dataRowWasAdded(
												DataStoreEvent2 evt,
												CasosParserFormatOut f) {
											System.out.println("in CasosParser.sendFormatOutObjToDataStore #3 new DataStoreEvent2ListenerInterface");
											String[] dataRow = evt.getMappedDataRow();
											String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();
											System.out.println("CCCCCCCCCCC2:" + passThroughValues[0] + "x" + passThroughValues[1] + "x" + passThroughValues[2]);

											//add the property list to what exists in the node
											f.addNodeProperty(passThroughValues[0], dataRow[0], passThroughValues[1], passThroughValues[2], dataRow[1]);

										}
									});
								}
								p++;
							}
						}
						j++;
					}
				}
			}


		} //end dynetml

		// Both classTypes share one request: the file-name column first, then each field column in
		// sequence order.
		if (tp.getAttr("classType").equals("OutFormatDirectoryTemplate") || tp.getAttr("classType").equals("OutFormatToORAMultipleTemplate")) {

			AnyNode outFile = tp.getFirstChildByTagName("outFile");
			AnyNode fileName = outFile.getFirstChildByTagName("fileName");

			final String fileNameTABLE = fileName.getAttr("_TABLE");
			final String fileNameFILENAME = fileName.getAttr("_FILENAME");

			AnyNode rows = outFile.getFirstChildByTagName("rows");
			AnyNode row = rows.getFirstChildByTagName("row");
			AnyNode fields = row.getFirstChildByTagName("fields");

			// All file rows come from the single table named by the fileName element.
			DataStoreRequest dsReq = ds.addRequest(fileNameTABLE);
			dsReq.addFldsHash(parentHash);
			dsReq.addFldsHash(tp.getFldsHash());
			dsReq.addColumn(fileNameFILENAME);

			final HashMap fieldList = fields.getChildren();
			int i = 1;
			while (i <= fieldList.size()) {
				AnyNode field = fields.getChildBySeqNum(i);
				if (field.getTagName().equals("field")) {
					final String fieldFIELD = field.getAttr("_FIELD");
					dsReq.addColumn(fieldFIELD);
				}
				i += 1;
			}
			// Example: directoryName "out/" and fileNamePrefix "msg_" give "out/msg_" here. The
			// listener appends the row's file-name value and fileNameExtension, so the value "42"
			// with ".txt" becomes "out/msg_42.txt".
			String readiedFilePath = ParserUtils.addSlashToDirPathIfNeeded(dsReq.getFld("directoryName")) + dsReq.getFld("fileNamePrefix");
			// Pass-through layout read by the listener: 0 directory, 1 delimiter, 2 prefix, 3
			// extension, 4 prepared path prefix, 5 classType.
			dsReq.setPassThroughLocalValues(new String[] { dsReq.getFld("directoryName"), dsReq.getFld("fieldDelimiter"), dsReq.getFld("fileNamePrefix"), dsReq.getFld("fileNameExtension"), readiedFilePath, tp.getAttr("classType") });

			dsReq.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
				@Override
				public void dataRowWasAdded(
						DataStoreEvent2 evt,
						CasosParserFormatOut f) {

					System.out.println("in CasosParser.sendFormatOutObjToDataStore #4 new DataStoreEvent2ListenerInterface");
					String[] dataRow = evt.getMappedDataRow();
					String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();
					// Each row opens its own file name. FileWriter without append replaces any
					// existing file, so rows sharing a file-name value leave only the last row's
					// content.
					String fileName = passThroughValues[4] + dataRow[0] + passThroughValues[3];
					if (fileName.length() > 0) {
						try {
							// Refuses names whose file-name value leaves the output directory, for
							// instance through "..". The IOException is caught and printed below
							// like any write error.
							if (!isInsideOutputDirectory(passThroughValues[4], fileName)) {
								throw new IOException("file name leaves the output directory: " + fileName);
							}
							BufferedWriter out = new BufferedWriter(new FileWriter(fileName));
							for (int i = 1; i < dataRow.length; i++) { //the field name in col 1 (arrayIndex=0) is the name of the txt file in the dir
								if (i > 1) {
									//write a field delimiter if this is the second column
									out.write(passThroughValues[1]);
								}

								out.write(dataRow[i]);
								//if it's a TLF send it to the callback
								if (passThroughValues[5].equals("OutFormatToORAMultipleTemplate") && i == 1) {

									// For ORA-multiple output, once the first data field is
									// written, that field's text is passed to each active
									// OutFormatToORAMultipleTemplate through the application
									// callback; other fields are only written.
									Templates templates = (Templates) casosCemapConfigurationObj.getFirstChildByTagName("templates");
									HashMap templateNodes = templates.getChildren();

									System.out.println("TLF CALLBACK1" + applicationCallBack);

									if (applicationCallBack != null) {
										Iterator callBackIter = templateNodes.keySet().iterator();
										while (callBackIter.hasNext() & continueParse()) {
											Template template = (Template) templateNodes.get(callBackIter.next());
											if (template.isActive()) {
												String id = template.getId();

												if (formatOutObjs.get(id).getClass() == OutFormatToORAMultipleTemplate.class) { //if type of obj is TLF way

													CasosParserFormatOut formatOutType = (CasosParserFormatOut) formatOutObjs.get(id);
													System.out.println("TLF CALLBACK2");
													//Invokes callback to wrapUp TLF!
													((OutFormatToORAMultipleTemplate) formatOutType).wrapUpSendDynetStringToCallBack(getApplicationCallBack(), dataRow[i]);

												}
											}
										}
									} // end applicatinCallBack != null
								}
							}

							out.close();

						} catch (IOException e) {
							// Errors, including a refused file name, are printed and the row is
							// dropped; the parse goes on with the next row.
							System.out.println("CasosParserDirectoryFileWrite Error: " + e);

						}
					}
				}
			});

		}

		// Registers link, node and property requests in the same way as the DynetML branch above,
		// with listeners that also print progress lines.
		if (tp.getAttr("classType").equals("OutFormatDirectoryDynetMLTemplate")) {

			AnyNode outFile = tp.getFirstChildByTagName("outFile");
			AnyNode fileName = outFile.getFirstChildByTagName("fileName");

			final String fileNameTABLE = fileName.getAttr("_TABLE");
			final String fileNameFILENAME = fileName.getAttr("_FILENAME");

			ArrayList gNames = tp.getNetworkIdList();

			for (int i = 0; i < gNames.size(); i++) {
				AnyNode graph = tp.getNetworkById((String) gNames.get(i));
				final String gIdVal = graph.getId();
				final String gSourceVal = graph.getAttr("source");
				final String gTargetVal = graph.getAttr("target");
				final String gIsDirectedVal = graph.getAttr("isDirected");

				AnyNode edge = graph.getFirstChildByTagName("link");

				final String eTABLEVal = edge.getAttr("_TABLE");
				final String eSourceVal = edge.getAttr("source");
				final String eTargetVal = edge.getAttr("target");
				final String eTypeVal = edge.getAttr("type");
				final String eValueVal = edge.getAttr("value");


				List<String> eTABLES = parseMultipleMappings(eTABLEVal);
				List<String> eSourceFIELDS = parseMultipleMappings(eSourceVal);
				List<String> eTargetFIELDS = parseMultipleMappings(eTargetVal);

				int p = 0;
				while (p < eTABLES.size()) {
					if (((p < eSourceFIELDS.size() ? true : false) & (p < eTargetFIELDS.size() ? true : false))) {
						DataStoreRequest dsReqSource = ds.addRequest(eTABLES.get(p));
						dsReqSource.addFldsHash(parentHash);
						dsReqSource.addFldsHash(tp.getFldsHash());
						dsReqSource.addColumn(eSourceFIELDS.get(p));
						dsReqSource.addColumn(eTargetFIELDS.get(p));
						dsReqSource.setPassThroughLocalValues(new String[] { gIdVal, eTypeVal, eValueVal });

						dsReqSource.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
							@Override
							public void dataRowWasAdded(
									DataStoreEvent2 evt,
									CasosParserFormatOut f) {
								System.out.println("in CasosParser.sendFormatOutObjToDataStore #1  new DataStoreEvent2ListenerInterface");
								String[] dataRow = evt.getMappedDataRow();
								String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();

								//addEdge(groupId, source, target, val, edgeType)
								f.addEdge(passThroughValues[0], dataRow[0], dataRow[1], passThroughValues[2], passThroughValues[1]);

							}
						});
					}
					p++;
				}
			}
			ArrayList<String> nsNames = tp.getNodeclassIdList();

			for (int i = 0; i < nsNames.size(); i++) {
				AnyNode nodeset = tp.getNodeclassById(nsNames.get(i));
				final String nodesetId = nodeset.getId();

				AnyNode node = nodeset.getFirstChildByTagName("node");

				final String nTABLEVal = node.getAttr("_TABLE");
				final String nIdVal = node.getId();

				List<String> nTABLES = parseMultipleMappings(nTABLEVal);
				List<String> nFIELDS = parseMultipleMappings(nIdVal);

				int p = 0;
				while (p < nTABLES.size()) {
					if (p < nFIELDS.size()) {
						DataStoreRequest dsReqNodeId = ds.addRequest(nTABLES.get(p));
						dsReqNodeId.addFldsHash(parentHash);
						dsReqNodeId.addFldsHash(tp.getFldsHash());
						dsReqNodeId.addColumn(nFIELDS.get(p));
						dsReqNodeId.setPassThroughLocalValues(new String[] { nodesetId });
						dsReqNodeId.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
							@Override
							public void dataRowWasAdded(
									DataStoreEvent2 evt,
									CasosParserFormatOut f) {
								System.out.println("in CasosParser.sendFormatOutObjToDataStore #2 new DataStoreEvent2ListenerInterface");
								String[] dataRow = evt.getMappedDataRow();
								String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();
								f.addNode(passThroughValues[0], dataRow[0]);
							}
						});
					}
					p++;
				}
				System.out.println("NODE:" + node.getId());

				//the properties are added to nodes by type
				final AnyNode properties = node.getFirstChildByTagName("properties");
				if (properties != null) { // properties tag exists add the properties
					HashMap propertyList = properties.getChildren();
					int j = 1;
					while (j <= propertyList.size()) {
						final AnyNode property = properties.getChildBySeqNum(j);
						if (property.getTagName().equals("property")) {

							final String pTABLEVal = property.getAttr("_TABLE");
							final String pNODEIDVal = property.getAttr("_NODEID");
							final String pNameVal = property.getAttr("name");
							final String pValueVal = property.getAttr("value");
							final String pTypeVal = property.getAttr("type");

							List<String> pTABLES = parseMultipleMappings(pTABLEVal);
							List<String> pNODEIDFIELDS = parseMultipleMappings(pNODEIDVal);
							List<String> pValueFIELDS = parseMultipleMappings(pValueVal);

							p = 0;
							while (p < pTABLES.size()) {
								if ((p < pNODEIDFIELDS.size() ? true : false) & (p < pValueFIELDS.size() ? true : false)) {
									DataStoreRequest dsReqPropertyNODEID = ds.addRequest(pTABLES.get(p));
									dsReqPropertyNODEID.addFldsHash(parentHash);
									dsReqPropertyNODEID.addFldsHash(tp.getFldsHash());
									dsReqPropertyNODEID.addColumn(pNODEIDFIELDS.get(p));
									dsReqPropertyNODEID.addColumn(pValueFIELDS.get(p));
									dsReqPropertyNODEID.setPassThroughLocalValues(new String[] { nodesetId, pNameVal, pTypeVal });
									dsReqPropertyNODEID.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
										@Override
										public void dataRowWasAdded(
												DataStoreEvent2 evt,
												CasosParserFormatOut f) {
											System.out.println("in CasosParser.sendFormatOutObjToDataStore #3 new DataStoreEvent2ListenerInterface");
											String[] dataRow = evt.getMappedDataRow();
											System.out.println("AAAAAAAAAAAAAAAAAA " + dataRow.length);
											String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();
											System.out.println("BBBBBBBBB " + passThroughValues.length);

											System.out.println("CCCCCCCCCCC:" + passThroughValues[0] + "x" + passThroughValues[1] + "x" + passThroughValues[2]);

											//add the property list to what exists in the node
											f.addNodeProperty(passThroughValues[0], dataRow[0], passThroughValues[1], passThroughValues[2], dataRow[1]);

											System.out.println("DDDDDDDDDDDD");
										}
									});
								}
								p++;
							}
						}
						j++;
					}
				}
			}


		} //end dynetml

		// Flat-file output: the target file is reset once here, an optional header line is
		// written, and the listener then appends each row.
		if (tp.getAttr("classType").equals("OutFormatFlatFileTemplate")) {
			System.out.println("Inside CasosParser.sendFormatInObjToDataStore().OutFormatFlatFileTemplate");
			AnyNode outFile = tp.getFirstChildByTagName("outFile");
			// Here row sits directly under outFile, unlike the directory branch, where it is
			// nested inside rows.
			AnyNode row = outFile.getFirstChildByTagName("row");

			final String rowTable = row.getAttr("_TABLE");

			AnyNode fields = row.getFirstChildByTagName("fields");

			DataStoreRequest dsReq = ds.addRequest(rowTable);
			dsReq.addFldsHash(parentHash);
			dsReq.addFldsHash(tp.getFldsHash());
			String fName = ParserUtils.addSlashToDirPathIfNeeded(dsReq.getFld("outputFile"));

			File f = new File(fName);

			// An existing file is deleted so that rows from an earlier run are not appended to it.
			// A write-protected file, a directory or a failed delete throws
			// IllegalArgumentException out of this method.
			if (f.exists()) {
				if (!f.canWrite()) throw new IllegalArgumentException("Delete: write protected: " + fName);
				if (f.isDirectory()) throw new IllegalArgumentException("Delete: file is a directory: " + fName);

				boolean success = f.delete();
				if (!success) throw new IllegalArgumentException("Delete: deletion failed");
			}

			// The header is written exactly as configured, followed by a newline.
			if (!dsReq.getFld("fileHeaderRow").isEmpty()) {
				try {
					BufferedWriter out = new BufferedWriter(new FileWriter(fName, true));

					//write the header row first
					out.write(dsReq.getFld("fileHeaderRow"));
					out.write("\n");
					out.close();
				} catch (IOException e) {
					System.out.println("Could not open filenamefor csv headerLine output(in CasosParser.sendFormatOutObjToDataStore(): " + fName + " " + e);
				}
			}


			final HashMap fieldList = fields.getChildren();
			int i = 1;
			while (i <= fieldList.size()) {
				AnyNode field = fields.getChildBySeqNum(i);
				if (field.getTagName().equals("field")) {
					final String fieldFIELD = field.getAttr("_FIELD");
					dsReq.addColumn(fieldFIELD);
					System.out.println("ADD COLUMN:" + fieldFIELD);
				}
				i += 1;
			}

			// Pass-through layout: 0 the raw outputFile field, 1 the delimiter.
			dsReq.setPassThroughLocalValues(new String[] { dsReq.getFld("outputFile"), dsReq.getFld("fieldDelimiter") });

			dsReq.setRowExec2(t, new DataStoreEvent2ListenerInterface() {
				@Override
				public void dataRowWasAdded(
						DataStoreEvent2 evt,
						CasosParserFormatOut f) {

					String[] dataRow = evt.getMappedDataRow();
					String[] passThroughValues = evt.getDataStoreRequest().getPassThroughLocalValues();
					String fileName = passThroughValues[0];

					// Each row reopens the file in append mode, so lines accumulate after the
					// header in the order rows arrive.
					if (fileName.length() > 0) {
						try {
							//with the filename:write a delimited row for each row that is presented via the OutFormatFlatFileTemplate

							String fName = ParserUtils.addSlashToDirPathIfNeeded(fileName);

							//open for append for 2nd and further rows
							BufferedWriter out = new BufferedWriter(new FileWriter(fName, true));

							// Fields are joined with the delimiter and ended with a newline; for
							// example, row {"a","b"} with delimiter "," appends the line a,b.
							for (int i = 0; i < dataRow.length; i++) {
								if (i > 0) {
									//write a field delimiter if this is the second column
									out.write(passThroughValues[1]);
								}
								out.write(dataRow[i]);

							}
							out.write("\n");
							out.close();

						} catch (IOException e) {
							System.out.println("Could not open filenamefor csv output(in CasosParser.sendFormatOutObjToDataStore(): " + fileName + " " + e);

						}
					}
				}
			});
		}

	}

	/**
	 * Reports whether fileName lies under the directory that filePathPrefix points into. Appending
	 * "x" makes the parent lookup work whether the prefix ends in a separator or in a partial
	 * name: "/out/" gives "/out/x" and "/out/msg_" gives "/out/msg_x", both with parent "/out".
	 * Both sides are canonicalised, which resolves ".." and symbolic links, and the added trailing
	 * separator stops "/outer/a" from matching the base "/out".
	 */
	private static boolean isInsideOutputDirectory(
			String filePathPrefix,
			String fileName) throws IOException {
		File base = new File(filePathPrefix + "x").getAbsoluteFile().getParentFile().getCanonicalFile();
		File target = new File(fileName).getCanonicalFile();
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return target.getPath().startsWith(basePath);
	}

	/**
	 * Splits a mapping attribute on commas without trimming. "T1,T2" gives [T1, T2]; "a, b" gives
	 * "a" and " b" with a leading space; trailing empty entries are dropped by String.split, so
	 * "a,b," gives two entries.
	 */
	public List<String> parseMultipleMappings(
			String mappingStr) {
		List<String> maps = new ArrayList<String>();
		String[] parts = mappingStr.split(",");
		for (int i = 0; i < parts.length; i++) {
			maps.add(parts[i]);
		}

		return maps;
	}

	/**
	 * Reads a stock tableset configuration by name under the stockConfigurations/Tablesets path,
	 * prints it and returns the text.
	 */
	public String getTablesetXML(
			String tablsetXmlFile) {
		String xml = ParserUtils.getFileTxt("stockConfigurations/Tablesets/" + tablsetXmlFile);
		System.out.println("getTablesetXML:" + xml);
		return xml;
	}

}
