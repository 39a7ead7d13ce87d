/*
 * Builds a three-page import wizard (File, Columns, Analyses) whose panels all share one
 * LargeScaleGuiController, which holds the wizard's state and cached results. A listener on that
 * controller rebuilds the Analyses page whenever column info changes. The page shows the component
 * and k-core panels only for unimodal graphs. Parse errors reported by the underlying
 * LargeScaleController are routed through an installed handler into the error panel, and that
 * handler also clears the panel.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.LargeScaleController;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;

import javax.swing.JFrame;

/**
 * Wizard dialog that imports a large table file and runs summary analyses
 * (degree, components, k-cores) on the imported data.
 */
public class LargeScaleDialog extends MultiplePagelistCasosDialog {
    /**
     * Created before any panel, because every panel's constructor takes it.
     */
    private LargeScaleGuiController controller;

    private LargeScaleFileInfoPanel fileInfoPanel;
    private LargeScaleColumnInfoPanel columnInfoPanel;
    private LargeScaleErrorPanel errorPanel;
    private LargeScaleDegreePanel degreePanel;
    private LargeScaleComponentPanel componentPanel;
    private LargeScaleKCorePanel kcorePanel;

    public LargeScaleDialog(OraController oraController) {
        this(oraController.getOraFrame(), oraController.getPreferencesModel());
        // Can only be set after this(...) returns, since the controller is created inside the
        // delegated constructor.
        controller.setOraController(oraController);
    }

    public LargeScaleDialog(JFrame owner, PreferencesModel preferencesModel) {
        super(owner, preferencesModel);
        setTitle("Large Scale Table Importer");

        controller = new LargeScaleGuiController(preferencesModel);
        fileInfoPanel = new LargeScaleFileInfoPanel(controller);
        columnInfoPanel = new LargeScaleColumnInfoPanel(controller);
        errorPanel = new LargeScaleErrorPanel(controller);

        degreePanel = new LargeScaleDegreePanel(controller);
        componentPanel = new LargeScaleComponentPanel(controller);
        kcorePanel = new LargeScaleKCorePanel(controller);

        // Make the file info panel opaque
        WindowUtils.setOpaqueRecursive(fileInfoPanel, true);

        addPageList("File", "Select a file to import", fileInfoPanel);
        addPageList("Columns", "Specify the contents of the columns to import", columnInfoPanel);
        addPageList("Analyses", "Select an analysis to perform.",
                degreePanel, componentPanel, kcorePanel, errorPanel);

        // Only COLUMN_INFO events rebuild the Analyses page. isUnimodal reads the controller's
        // graph info, so that info must already be set when columns change.
        controller.addListener(new LargeScaleGuiController.ChangeListener() {
            @Override
            public void stateChanged(LargeScaleGuiController.ChangeType type) {
                if (type == LargeScaleGuiController.ChangeType.COLUMN_INFO)
                    configureAnalysisPagelist(controller.isUnimodal());
            }
        });

        // Used as the owner of progress panes and error dialogs in the controller's
        // runWithProgressPane.
        controller.setParentWindow(this); // for displaying errors/progress

        // Each parse error becomes one line in the error panel, and clearing the errors empties
        // that panel.
        controller.setParseErrorHandler(new LargeScaleController.ParseErrorHandler() {
            @Override
            public boolean handleParseError(int line, String source, String message) {
                errorPanel.addError(line, source, message);
                return true;
            }

            @Override
            public void clearParseErrors() {
                errorPanel.clearState();
            }
        });
    }

    /**
     * Index 2 is the Analyses page list added third in the constructor. A bimodal graph gets only
     * the degree and error panels.
     */
    protected void configureAnalysisPagelist(boolean isUnimodal) {
        if (isUnimodal)
            setPageList(2, "Analyses", "Select an analysis to perform.",
                degreePanel, componentPanel, kcorePanel, errorPanel);
        else // Component and k-core analyses only apply to unimodal graphs.
            setPageList(2, "Analyses", "Select an analysis to perform.",
                degreePanel, errorPanel);
    }

    @Override
    protected void applyClicked() {
    }

    @Override
    protected void closeClicked() {

    }

    @Override
    protected void setDefaultBounds() {
        // Opens at the screen origin, 800 by 600 pixels.
        setBounds(0, 0, 800, 600);
    }

    /**
     * Standalone launcher with no owner frame; no OraController is set on this path.
     */
    public static void main(String[] args) {
        WindowUtils.setNativeLookAndFeel();
        PreferencesModel preferencesModel = new PreferencesModel(null);
        LargeScaleDialog dialog = new LargeScaleDialog(null, preferencesModel);
        dialog.setVisible(true);
    }

    public LargeScaleGuiController getController() {
        return controller;
    }
}
