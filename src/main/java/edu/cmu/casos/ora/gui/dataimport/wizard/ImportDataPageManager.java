/*
 * Manages the import wizard's file page: it maps the chosen import type to a file format and an
 * instruction message, owns the page component and checks the user's file selection. On Finish it
 * reads the stored files into meta-networks that go into the dataset model. resetWizardManager
 * must run after the import type is set, because it picks the format that the page's chooser
 * filter and parameter form lookup depend on. Parameter forms are kept per file format, and their
 * id and value pairs are copied onto the importer before reading. The nested parameter classes are
 * Swing widgets that each report an id and their current value.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import edu.cmu.casos.dataimport.parsers.AbstractImporter;
import edu.cmu.casos.dataimport.parsers.GraphImporterC3Trace;
import edu.cmu.casos.dataimport.parsers.GraphImporterC3TraceReport;
import edu.cmu.casos.dataimport.parsers.GraphImporterGraphML;
import edu.cmu.casos.dataimport.parsers.GraphImporterPajek;
import edu.cmu.casos.dataimport.parsers.GraphImporterPersonalBrain;
import edu.cmu.casos.dataimport.parsers.GraphImporterTAVI2;
import edu.cmu.casos.dataimport.parsers.GraphImporterThingFinder;
import edu.cmu.casos.dataimport.parsers.PalantirImporter;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.ora.OraFileFormat;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.ora.gui.wizard.WizardComponent;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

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
    public static final String LOAD_DYNETML_MESSAGE = "<html>Select one or more DyNetML files to load and then click Finish.";
    public static final String LOAD_GRAPHML_MESSAGE = "<html>Select a single GraphML file to load and then click Finish.";
    public static final String LOAD_GMU_MESSAGE = "<html>Select a single GMU Pythia file and then click Finish.";
    public static final String LOAD_CAESAR_MESSAGE = "<html>Select a single GMU Caesar III file and then click Finish.";
    public static final String LOAD_THINGFINDER_MESSAGE = "<html>Select one or more Thing Finder files and then click Finish.";
    public static final String LOAD_PATHFINDER_MESSAGE = "<html>Select one or more Path Finder files and then click Finish.";
    public static final String LOAD_PENLINK_MESSAGE = "<html>Select one or more Pen Link files and then click Finish.";
    public static final String LOAD_PERSONAL_BRAIN_MESSAGE = "<html>Select one or more Personal Brain files and then click Finish. " +
            "The files will all be parsed into a single meta-network.";
    public static final String LOAD_PAJEK_MESSAGE = "<html>Select a Pajek (.net, .paj) file to load and then click Finish.";
    public static final String LOAD_TAVI_MESSAGE = "<html>Select one or more TAVI (.xml) files to load and then click Finish.";
    public static final String LOAD_C3TRACE_MESSAGE = "<html>Select a C3Trace Excel spreadsheet model (.xls) and then click Finish.";
    public static final String LOAD_C3TRACE_REPORT_MESSAGE = "<html>Select one or more C3Trace Communication Detail report files that are in XML format and then click Finish.";
    public static final String LOAD_CMAP_MESSAGE = "<html>Select one or more CMapTools XML files that are in CXL format and then click Finish.";
    public static final String LOAD_PALANTIR_MESSAGE = "<html>Select one or more Palantir XML files that are in and then click Finish.";

    private ImportDataPage importDataPage;
    private String userMessage;
    private OraFileFormat format;
    private File[] filesToLoad;
    private boolean isMultiSelect;
    /**
     * One optional parameter form per file format; a format with no entry gets no form and no
     * parameters.
     */
    private EnumMap<OraFileFormat, ParameterForm> formatParameterFormMap = new EnumMap<OraFileFormat, ParameterForm>(OraFileFormat.class);
    private IntroductionPageManager.ImportType importType;


    public ImportDataPageManager(OraController oraController, String name, WizardPageManager manager) {
        super(oraController, "Import Data", manager);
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

    public void setMultiSelect(boolean multiSelect) {
        isMultiSelect = multiSelect;
    }

    /**
     * Most import types get their own importer, and any other type, such as DyNetML, is passed as
     * a file list to the dataset controller. Always returns true, even when parsing fails, since
     * load reports errors itself.
     */
    public boolean clickFinish() {
        if (getImportType() == IntroductionPageManager.ImportType.GRAPHML)
            load(new GraphImporterGraphML());
        else if (getImportType() == IntroductionPageManager.ImportType.THINGFINDER)
            load(new GraphImporterThingFinder());
        else if (getImportType() == IntroductionPageManager.ImportType.PATHFINDER)
            load(new PathFinderImporter());
        else if (getImportType() == IntroductionPageManager.ImportType.PENLINK)
            load(new PenLinkImporter(getOraController(), getWizardManager().getWizardDialog().getOwner()));
        else if (getImportType() == IntroductionPageManager.ImportType.PERSONAL_BRAIN)
            load(new GraphImporterPersonalBrain());
        else if (getImportType() == IntroductionPageManager.ImportType.PAJEK)
            load(new GraphImporterPajek());
        else if (getImportType() == IntroductionPageManager.ImportType.TAVI)
            load(new GraphImporterTAVI2());
        else if (getImportType() == IntroductionPageManager.ImportType.C3TRACE)
            load(new GraphImporterC3Trace());
        else if (getImportType() == IntroductionPageManager.ImportType.C3TRACE_REPORT)
            load(new GraphImporterC3TraceReport());
        else if (getImportType() == IntroductionPageManager.ImportType.PALANTIR)
            load(new PalantirImporter ());
        else
            oraController.getDatasetController().loadMetaNetworks(Arrays.asList(filesToLoad));
        return true;
    }

    private void load(AbstractImporter<DynamicMetaNetwork> importer) {
        // Parameters are copied before any read so that the importer sees them for every file.
        setImportParameters(importer);
        WizardComponent wizard = getWizardManager().getWizardDialog();
        try {
            // The busy cursor is cleared in finally so that it is restored even if an exception
            // escapes the inner handlers.
            BusyCursor.set(wizard);
            // Multi-file types parse all files in one read call and add only the first result, so
            // three files give one read with three paths and one network. Otherwise each file is
            // read on its own and every result it yields is added, so three files mean three
            // reads.
            if (getImportType().isMultipleFiles() ) {
                try {
                    List<String> files = new ArrayList<>();
                    for (int i = 0; i < filesToLoad.length; i++) {
                        files.add(filesToLoad[i].getAbsolutePath());
                    }
                    importer.read(files.toArray(new String[files.size()]));
                    getOraController().getDatasetModel().add(importer.getFirstResult());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(wizard,"<html>Could not parse the network:<br><br>"+ ex.getMessage(),
                            "Parse Error", JOptionPane.ERROR_MESSAGE);
                }
            }
            else {
                for (File file : filesToLoad) {
                    try {
                        importer.read(file.getAbsolutePath());
                        List<DynamicMetaNetwork> results = importer.getResults();
                        for (DynamicMetaNetwork result : results) {
                        getOraController().getDatasetModel().add(result);
                        }
                    } catch (Exception ex) {
                        // A failure is reported per file and the loop goes on, so files read
                        // before and after a bad one are still added.
                        JOptionPane.showMessageDialog(wizard, "<html>Could not parse the network:<br><br>"+ ex.getMessage(),
                                "Parse Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        }
        finally {
            BusyCursor.clear(wizard);
        }
    }

    private void setImportParameters(AbstractImporter<DynamicMetaNetwork> importer) {
        ParameterForm form = getParameterForm();
        if (form != null) {
            // Each form parameter is passed to the importer under its id; with no form for the
            // format, no parameters are set.
            for (IParameter parameter : form.getParameters()) {
                importer.setParameter(parameter.getId(), parameter.getValue());
            }
        }
    }

    public String getUserMessage() {
        return userMessage;
    }

    public ParameterForm getParameterForm() {
        // Looks up the form for the current format. The format must be set first, since switching
        // on a null enum throws NullPointerException.
        ParameterForm form = getParameterForm(format);

        switch (format) {
            default:
        }
        return form;
    }

    private ParameterForm getParameterForm(OraFileFormat format) {
        return formatParameterFormMap.get(format);
    }

    private void setParameterForm(OraFileFormat format, ParameterForm form) {
        formatParameterFormMap.put(format, form);
    }

    public ImportDataPage getPageComponent() {
        // The page is created on first use and then reused, so every reset updates the same page.
        if (importDataPage == null) {
            importDataPage = new ImportDataPage(this);
        }
        return importDataPage;
    }

    public void finishActionPerformed() {
    }

    public void clickCancel() {
    }

    public void clickBack() {
    }

    /**
     * Runs each time this page is reset. An import type that matches none of the branches keeps
     * the previous format and message.
     */
    public void resetWizardManager() {
        if (getImportType() == IntroductionPageManager.ImportType.GRAPHML) {
            setFileFormat(OraFileFormat.GRAPHML);
            userMessage = LOAD_GRAPHML_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.DYNETML) {
            setFileFormat(OraFileFormat.DYNETML);
            userMessage = LOAD_DYNETML_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.GMU_PYTHIA) {
            setFileFormat(OraFileFormat.GMU_PYTHIA);
            userMessage = LOAD_GMU_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.GMU_CAESAR_III) {
            setFileFormat(OraFileFormat.GMU_CAESAR);
            userMessage = LOAD_CAESAR_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.THINGFINDER) {
            setFileFormat(OraFileFormat.THING_FINDER);
            userMessage = LOAD_THINGFINDER_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.PATHFINDER) {
            setFileFormat(OraFileFormat.PATHFINDER);
            userMessage = LOAD_PATHFINDER_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.PENLINK) {
            // Pen Link files are filtered as CSV, and C3Trace reports (below) as generic XML,
            // because the chooser's filter comes from this format.
            setFileFormat(OraFileFormat.CSV);
            userMessage = LOAD_PENLINK_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.PERSONAL_BRAIN) {
            setFileFormat(OraFileFormat.PERSONAL_BRAIN);
            userMessage = LOAD_PERSONAL_BRAIN_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.PAJEK) {
            setFileFormat(OraFileFormat.PAJEK);
            userMessage = LOAD_PAJEK_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.TAVI) {
            setFileFormat(OraFileFormat.TAVI);
            userMessage = LOAD_TAVI_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.C3TRACE) {
            setFileFormat(OraFileFormat.C3TRACE);
            userMessage = LOAD_C3TRACE_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.C3TRACE_REPORT) {
            setFileFormat(OraFileFormat.XML);
            userMessage = LOAD_C3TRACE_REPORT_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.CMAP) {
            setFileFormat(OraFileFormat.CMAP_TOOLS);
            userMessage = LOAD_CMAP_MESSAGE;
        }
        else if (getImportType() == IntroductionPageManager.ImportType.PALANTIR) {
            setFileFormat(OraFileFormat.PALANTIR);
            userMessage = LOAD_PALANTIR_MESSAGE;
        }
        // Finish stays off until the page validates a new selection, and having no next page makes
        // this the last wizard page. The format must be set above before the page refreshes its
        // parameter form from it.
        wizardManager.setFinishable(false);
        setNextPage(null);
        getPageComponent().updateInstructions();
        getPageComponent().updateParameterForm();
        getPageComponent().clearSelectedFiles();
        getPageComponent().requestFocus();
    }

    public void clickNext() {
    }

    public File[] validateUserSelection(File[] fileArray) {
        // Only a multi-file selection in single-select mode is rejected, and an empty array passes
        // through. Returning null tells the page to keep nothing.
        if (!isMultiSelect() && fileArray.length > 1) {
            JOptionPane.showMessageDialog(null, "Only one file may be selected at a time.",
                    "File Selection Error", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return fileArray;
    }

   public File[] getFilesToLoad() {
        return filesToLoad;
    }

    public void setFilesToLoad(File[] filesToLoad) {
        this.filesToLoad = filesToLoad;
    }

    public OraFileFormat getFileFormat() {
        return this.format;
    }

    public void setFileFormat(final OraFileFormat format) {
        this.format = format;
    }

    /**
     * A form input that reports the key and value that setImportParameters copies into the
     * importer.
     */
    public interface IParameter {
        public String getId();

        public Object getValue();
    }

   /**
    * A form panel whose inputs are also kept in a map by id. Adding a second input with the same
    * id replaces the earlier one in the map, so only the last one's value reaches the importer.
    * The map is a HashMap, so getParameters returns the inputs in no fixed order.
    */
   public static class ParameterForm extends AbstractFormPanel {
        private final Map<String, IParameter> parameterMap = new HashMap<String, IParameter>();

        public void addTextParameter(String id, String label) {
            TextParameter parameter = new TextParameter(id);
            addLabeledComponent(this, label, parameter);
            addParameter(parameter);
        }

        public void addBooleanParameter(String id, String label, boolean isSelected) {
            BooleanParameter parameter = new BooleanParameter(id);
            addLabeledComponent(this, label, parameter);
            parameter.setSelected(isSelected);
            addParameter(parameter);
        }

        /**
         * Converts the list and delegates to the array overload, so items appear in list order.
         */
        public void addCategoryParameter(String id, String label, List<Object> options) {
            addCategoryParameter(id, label, options.toArray());
        }

        public void addCategoryParameter(String id, String label, Object[] options) {
            CategoryParameter parameter = new CategoryParameter(id);
            for (Object option : options) {
                parameter.addItem(option);
            }
            addLabeledComponent(this, label, parameter);
            addParameter(parameter);
        }

        public void addParameter(IParameter parameter) {
            parameterMap.put(parameter.getId(), parameter);
        }

        public IParameter getParameter(String id) {
            return parameterMap.get(id);
        }

        public Collection<IParameter> getParameters() {
            return parameterMap.values();
        }
    }

    public static class CategoryParameter extends JComboBox implements IParameter {
        private final String id;

        public CategoryParameter(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the selected item, which is null when the box has no items.
         */
        public Object getValue() {
            return getSelectedItem();
        }
    }

    public static class BooleanParameter extends JCheckBox implements IParameter {
        private final String id;

        public BooleanParameter(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Autoboxed to a Boolean.
         */
        public Object getValue() {
            return this.isSelected();
        }
    }

    public static class TextParameter extends JTextField implements IParameter {
        private final String id;

        public TextParameter(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the raw text as a String, possibly empty; no trimming or parsing is done here.
         */
        public Object getValue() {
            return this.getText();
        }
    }

}
