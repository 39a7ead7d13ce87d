/*
 * Drives the wizard page that imports network files: reset() maps the chosen import type to a file
 * format and an instruction message, and clickFinish() picks a matching importer and adds the
 * parsed meta-networks to the dataset model. Importers from the data import package are wrapped by
 * adapt() so that load() can run them. Before each read, load() copies the values of the Swing
 * parameter controls held in the ParameterForm for the current format into the importer as named
 * parameters. The import type, the format (via resetWizardManager) and the selected files must all
 * be set before Finish is clicked.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterC3Trace;
import edu.cmu.casos.metamatrix.parsers.GraphImporterC3TraceReport;
import edu.cmu.casos.metamatrix.parsers.GraphImporterGraphML;
import edu.cmu.casos.metamatrix.parsers.GraphImporterPajek;
import edu.cmu.casos.metamatrix.parsers.GraphImporterThingFinder;
import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterPersonalBrain;
import edu.cmu.casos.dataimport.parsers.GraphImporterTAVI2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ImportDataPageManager extends WizardPageManager {
	public final static String LOAD_DYNETML_MESSAGE = "<html>Select one or more DyNetML files to load and then click Finish.";
	public final static String LOAD_GRAPHML_MESSAGE = "<html>Select a single GraphML file to load and then click Finish.";	
	public final static String LOAD_GMU_MESSAGE = "<html>Select a single GMU Pythia file and then click Finish.";
	public final static String LOAD_CAESAR_MESSAGE = "<html>Select a single GMU Caesar III file and then click Finish.";
	public final static String LOAD_THINGFINDER_MESSAGE = "<html>Select one or more Thing Finder files and then click Finish.";
	public final static String LOAD_PATHFINDER_MESSAGE = "<html>Select one or more Path Finder files and then click Finish.";
	public final static String LOAD_PENLINK_MESSAGE = "<html>Select one or more Pen Link files and then click Finish.";
	public final static String LOAD_PERSONAL_BRAIN_MESSAGE = "<html>Select one or more Personal Brain files and then click Finish. The files will all be parsed into a single meta-network.";
	public final static String LOAD_PAJEK_MESSAGE = "<html>Select a Pajek (.net, .paj) file to load and then click Finish.";
	public final static String LOAD_TAVI_MESSAGE =  "<html>Select one or more TAVI (.xml) files to load and then click Finish.";
	public final static String LOAD_C3TRACE_MESSAGE =  "<html>Select a C3Trace Excel spreadsheet model (.xls) and then click Finish.";	
	public final static String LOAD_C3TRACE_REPORT_MESSAGE =  "<html>Select one ore more C3Trace Communication Detail report files that are in XML format and then click Finish.";	
	public final static String LOAD_CMAP_MESSAGE = "<html>Select one ore more CMapTools XML files that are in CXL format and then click Finish.";
	
	
	/**
	 * Created lazily by getPageComponent(); clickFinish() passes this field directly to the
	 * PenLink importer.
	 */
	private ImportDataPage importDataPage;
	private IntroductionPageManager.ImportType importType;
	/**
	 * When false, validateUserSelection rejects any selection of more than one file.
	 */
	private boolean isMultiSelect;
	
	private OraFileFormats format;
	private String userMessage;
	private File[] filesToLoad;
	
	//Parameter form for each file format
	private EnumMap<OraFileFormats, ParameterForm> formatParameterFormMap = new EnumMap<OraFileFormats, ParameterForm>(OraFileFormats.class);
	
	public ImportDataPageManager(OraController oraController, String title, WizardPageManager parentPageFlowManager){
		super(oraController, "Import Data", parentPageFlowManager);
	}

	public IntroductionPageManager.ImportType getImportType() {
		return importType;
	}

	public void setImportType(IntroductionPageManager.ImportType importType) {
		this.importType = importType;
	}
	
	public boolean isMultiSelect() {
		return isMultiSelect;
	}

	public void setMultiSelect(boolean isMultiSelect) {
		this.isMultiSelect = isMultiSelect;
	}

	/**
	 * Import types with no branch here (for example Dynetml, GMUPythia, GMUCaesarIII and CMAP)
	 * fall through to the dataset controller's generic meta-network loader. The method returns
	 * true even when parsing fails, because load() reports errors in dialogs instead of throwing.
	 */
	@Override
	public boolean clickFinish() {

		if(getImportType() == IntroductionPageManager.ImportType.GraphML){
			load(new GraphImporterGraphML());
		}

		else if(getImportType() == IntroductionPageManager.ImportType.ThingFinder){
			load(new GraphImporterThingFinder());
		}

		else if(getImportType() == IntroductionPageManager.ImportType.PathFinder){
			load(new PathFinderImporter());
		}

		else if(getImportType() == IntroductionPageManager.ImportType.PenLink){
			load(new PenLinkImporter(getOraController(), importDataPage));
		}
		
		else if(getImportType() == IntroductionPageManager.ImportType.PersonalBrain){
			load(adapt(new GraphImporterPersonalBrain()));
		}

		else if(getImportType() == IntroductionPageManager.ImportType.Pajek){
			load(new GraphImporterPajek());
		}
		
		else if(getImportType() == IntroductionPageManager.ImportType.TAVI){
			load(adapt(new GraphImporterTAVI2()));
		}

		else if(getImportType() == IntroductionPageManager.ImportType.C3TRACE){
			load(new GraphImporterC3Trace());
		}

		else if(getImportType() == IntroductionPageManager.ImportType.C3TRACE_REPORT){
			load(new GraphImporterC3TraceReport());
		}

		else{
			getOraController().getDatasetController().loadMetaNetworks(Arrays.asList(this.filesToLoad));
		}

		return true;
	}

	/**
	 * Known types update the format and message before the page is refreshed. A type matched by no
	 * branch keeps the previous format and message. The wizard is then left not finishable and
	 * with no next page until the page updates that state.
	 */
	private void reset() {
		if(getImportType() == IntroductionPageManager.ImportType.GraphML){ 
			setFileFormat(OraFileFormats.GRAPHML_FORMAT);	
			userMessage = LOAD_GRAPHML_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.Dynetml){
			setFileFormat(OraFileFormats.DYNETML_FORMAT);
			userMessage = LOAD_DYNETML_MESSAGE;
		}

		else if (getImportType() == IntroductionPageManager.ImportType.GMUPythia){
			setFileFormat(OraFileFormats.GMU_PYTHIA_FORMAT);
			userMessage = LOAD_GMU_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.GMUCaesarIII){
			setFileFormat(OraFileFormats.GMU_CAESAR_FORMAT);
			userMessage = LOAD_CAESAR_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.ThingFinder){
			setFileFormat(OraFileFormats.XML);
			userMessage = LOAD_THINGFINDER_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.PathFinder){
			setFileFormat(OraFileFormats.PATHFINDER_FORMAT);
			userMessage = LOAD_PATHFINDER_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.PenLink){
			setFileFormat(OraFileFormats.CSV_FORMAT);
			userMessage = LOAD_PENLINK_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.PersonalBrain){
			setFileFormat(OraFileFormats.PERSONAL_BRAIN_FORMAT);
			userMessage = LOAD_PERSONAL_BRAIN_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.Pajek){
			setFileFormat(OraFileFormats.PAJEK_FORMAT);
			userMessage = LOAD_PAJEK_MESSAGE;
		}
		
		else if(getImportType() == IntroductionPageManager.ImportType.TAVI){
			setFileFormat(OraFileFormats.TAVI_FORMAT);
			userMessage = LOAD_TAVI_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.C3TRACE){
			setFileFormat(OraFileFormats.C3TRACE_FORMAT);
			userMessage = LOAD_C3TRACE_MESSAGE;
		}

		else if(getImportType() == IntroductionPageManager.ImportType.C3TRACE_REPORT){
			setFileFormat(OraFileFormats.XML);
			userMessage = LOAD_C3TRACE_REPORT_MESSAGE;
		}
		
		
		else if(getImportType() == IntroductionPageManager.ImportType.CMAP){
			setFileFormat(OraFileFormats.CMAP_TOOLS);
			userMessage = LOAD_CMAP_MESSAGE;
		}
		
		wizardManager.setFinishable(false);
		this.setNextPage(null);
		getPageComponent().updateInstructions();
		getPageComponent().updateParameterForm();
		getPageComponent().clearSelectedFiles();
		getPageComponent().requestFocus();
	}
	

	/**
	 * Parameters are applied once, before any file is read. For a multiple-file type, all paths go
	 * to one read call and only the first result is kept. Otherwise each file is read on its own
	 * and all of its results are added. For example, for three files where the second fails, the
	 * first and third are still added and one error dialog is shown.
	 */
	private void load(GraphImporter importer){

		this.setImportParameters(importer);
		
		if(getImportType().isMultipleFiles()){
			try{
				List<String> list = new ArrayList<String>();
				for(int i = 0; i < filesToLoad.length; i++){
					list.add(filesToLoad[i].getAbsolutePath());
				}
				importer.read(list.toArray(new String[list.size()]));
				getOraController().getDatasetModel().add(importer.getFirstResult());
			} 
			catch(Exception e){
				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "<html>Could not parse the network<br><br>" + e.getMessage(), 
						"Parse Error", JOptionPane.ERROR_MESSAGE);
			}

		} else { //read each file separately and add all its meta networks to the model

			// The same importer instance is reused for every file; a failure only skips that file.
			for(File file : filesToLoad){
				try{
					importer.read(file.getAbsolutePath());

					for (DynamicMetaNetwork metaNetwork : importer.getResults()){
						getOraController().getDatasetModel().add(metaNetwork);

					}

				} catch(Exception e){
					JOptionPane.showMessageDialog(null, "<html>Could not parse the network<br><br>" + e.getMessage(), 
							"Parse Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	}

	/**
	 * Lets load run an importer of the data import package: parameters are passed on to it and
	 * the results of each read taken over.
	 */
	private static GraphImporter adapt(final AbstractImporter<DynamicMetaNetwork> importer) {
		// The results are cleared before copying, so after each read the wrapper exposes only that
		// read's networks, not those from earlier files.
		return new GraphImporter() {
			@Override
			public void setParameter(String name, Object value) {
				importer.setParameter(name, value);
			}

			@Override
			public void read(String... fileNames) throws Exception {
				importer.read(fileNames);
				clearResults();
				for (DynamicMetaNetwork result : importer.getResults()) {
					addResult(result);
				}
			}
		};
	}

	/**
	 * Returns without setting anything when no form is registered for the current format. Values
	 * come from a HashMap, so the order of the setParameter calls is not defined.
	 */
	private void setImportParameters(GraphImporter importer) {

		ParameterForm form = this.getParameterForm();
		if(form == null){
			return;
		}

		Collection<IParameter> parameters = form.getParameters();
		for(IParameter parameter : parameters){
			importer.setParameter(parameter.getId(), parameter.getValue());
		}
	}

	public String getUserMessage()
	{
		return userMessage;
	}

	/**
	 * The format must be set first, since switching on a null enum throws NullPointerException;
	 * the switch has only a default branch, so the result is whatever the map holds.
	 */
	public ParameterForm getParameterForm() {
		ParameterForm form = getParameterForm(format);

		switch(format) {
		default :
			return form;
		}
	}

	private ParameterForm getParameterForm(OraFileFormats format) {
		return this.formatParameterFormMap.get(format);
	}


	private void setParameterForm(OraFileFormats format, ParameterForm form){
		formatParameterFormMap.put(format, form);
	}

	/**
	 * Builds the page once and returns the same instance afterwards, so its selections and state
	 * persist across resets, which clear them explicitly.
	 */
	@Override
	public ImportDataPage getPageComponent() {
		if(this.importDataPage == null){
			this.importDataPage = new ImportDataPage(this);
		}
		return this.importDataPage;
	}

	@Override
	public void finishActionPerformed() {
	}

	@Override
	public void clickCancel() {
	}

	@Override
	public void clickBack() {
	}

	@Override
	public void resetWizardManager() {
		this.reset();
	}

	@Override
	public void clickNext() {
	}

	/**
	 * Returns null to signal a rejected selection. For example, two files with multi-select off
	 * shows the dialog and yields null; one file, or any count with multi-select on, returns the
	 * array unchanged.
	 */
	public File[] validateUserSelection(File[] files) {
		if (!isMultiSelect() && files.length > 1){
			JOptionPane.showMessageDialog(null, "Only one file may be selected at a time.", "File Selection Error", JOptionPane.INFORMATION_MESSAGE);
			return null;
		}
		return files;
	}

	public File[] getFilesToLoad() {
		return filesToLoad;
	}

	public void setFilesToLoad(File[] filesToLoad) {
		this.filesToLoad = filesToLoad;
	}

	public OraFileFormats getFileFormat() {
		return this.format;
	}

	public void setFileFormat(OraFileFormats format){
		this.format = format;
	}

	/**
	 * Each add method both places a labeled control on the panel and registers it by id. Adding a
	 * second parameter with an existing id replaces the map entry, but the earlier control stays
	 * on the panel and its value is no longer passed on.
	 */
	public static class ParameterForm extends AbstractFormPanel{
		private final Map<String, IParameter> parameterMap = new HashMap<String, IParameter>();
		
		public void addTextParameter(String id, String description){
			TextParameter parameter = new TextParameter(id);
			addLabeledComponent(this, description, parameter);
			addParameter(parameter);
		}

		public void addBooleanParameter(String id, String description, boolean initialValue){
			BooleanParameter parameter = new BooleanParameter(id);
			addLabeledComponent(this, description, parameter);
			parameter.setSelected(initialValue);
			addParameter(parameter);
		}

		/**
		 * Converts the list to an array and delegates, so both overloads add the options in their
		 * given order.
		 */
		public void addCategoryParameter(String id, String description, List<Object> options){
			this.addCategoryParameter(id, description, options.toArray());
		}
		
		public void addCategoryParameter(String id, String description, Object[] options){
			CategoryParameter parameter = new CategoryParameter(id);
			for(Object option : options){
				parameter.addItem(option);
			}
			
			addLabeledComponent(this, description, parameter);
			addParameter(parameter);
		}

		public void addParameter(IParameter parameter){
			this.parameterMap.put(parameter.getId(), parameter);
		}
		

		public IParameter getParameter(String id){
			return this.parameterMap.get(id);
		}
		
		public Collection<IParameter> getParameters()
		{
			return this.parameterMap.values();
		}
	}
	
	public static class CategoryParameter extends JComboBox implements IParameter {
		private final String id;

		public CategoryParameter(String id){
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		/**
		 * Returns null when nothing is selected.
		 */
		@Override
		public Object getValue() {
			return getSelectedItem();
		}
	}


	public static class BooleanParameter extends JCheckBox implements IParameter {
		private final String id;

		public BooleanParameter(String id){
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public Object getValue() {
			// Boxed to a Boolean, so importers receive Boolean.TRUE or Boolean.FALSE.
			return isSelected();
		}
	}

	public static class TextParameter extends JTextField implements IParameter {
		private final String id;

		public TextParameter(String id){
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public Object getValue() {
			return getText();
		}

	}

	/**
	 * The id is used as the parameter name in importer.setParameter, and getValue() supplies its
	 * value.
	 */
	public static interface IParameter {

		String getId();

		Object getValue();

	}
}
