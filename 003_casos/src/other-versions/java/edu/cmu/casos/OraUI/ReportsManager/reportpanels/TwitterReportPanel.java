/*
 * Builds the options page for a ranked-node report on Twitter-style data. The page has a spinner
 * for how many ranked nodes to list, a switch for geospatial pictures, and an optional shapefile
 * whose field names fill an attribute drop-down. initUI must run before any getter, because it
 * creates the shapefile chooser and the combo box that the getters read. Picking a file fires the
 * chooser's change listener, which reloads the drop-down from that file's fields. Callers then
 * read the choices through the public getters and getRankedEntitiesParameters.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.OraUI.ReportsManager.DefaultReportStyle;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.CasosFileChooserTextField;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

public class TwitterReportPanel extends RankedEntitiesReportPanel {

    /**
     * Defaults to 10, ranges from 1 to 1000 and steps by 5; its value becomes
     * numberOfRankedEntities.
     */
    private final LabeledSpinnerComponent numberRankedEntitiesSpinner = new LabeledSpinnerComponent("Number of ranked nodes to display:", new SpinnerNumberModel(10, 1, 1000, 5));
    private final JCheckBox createNetworkPictures = new JCheckBox("Create geospatial visualizations", true);
    private final JCheckBox useShapefile = new JCheckBox("Use the shapefile:", false);
    private CasosFileChooserTextField shapefileChooser;
    private JComboBox shapefileAttributeChooser;

    public TwitterReportPanel(OldWizardMainPanel oldWizardMainPanel, Window parentWindow) {
        super(oldWizardMainPanel, parentWindow);
    }

    @Override
    public void initUI() {
        // Marks the panel as built; this override does not call the parent's initUI, so all the
        // layout below is this class's own.
        initialized = true;

        numberRankedEntitiesSpinner.setToolTipText("<html>The number of ranked nodes to show in<br>the report tables.");
        createNetworkPictures.setToolTipText("<html>Un-check to not produce the geospatial graphics.<br>This can make the report run faster.");

        // The chooser's text field is disabled, so a path can only come from the file dialog, and
        // only one file can be picked.
        shapefileChooser = new CasosFileChooserTextField(getGenerateReportsDialog().getOraFrame().getController());
        shapefileChooser.setEnableTextField(false);
        shapefileChooser.setLabel("");
        shapefileChooser.setMultiSelectionEnabled(false);
        shapefileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Each change reloads the attribute list from the file the chooser now names.
                shapefileSelected(new File(shapefileChooser.getFilename()));
            }
        });
        shapefileChooser.getCasosFileChooser().setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Directories pass so the dialog can navigate; the suffix test is case-sensitive,
                // so "roads.shp" is listed but "ROADS.SHP" is not.
                return f.isDirectory() || f.getName().endsWith(".shp");
            }

            @Override
            public String getDescription() {
                return "Shapefiles (SHP)";
            }
        });
        // Both shapefile controls start disabled, matching the unchecked useShapefile box they are
        // registered with below.
        shapefileChooser.setEnabled(false);

        shapefileAttributeChooser = new JComboBox();
        shapefileAttributeChooser.setEnabled(false);

        ButtonTriggerEnable.Create(useShapefile, shapefileChooser, shapefileAttributeChooser);

        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(createCenterPanel(), BorderLayout.CENTER);
    }

    @Override
    public void onSetDefaultFocus() {
        numberRankedEntitiesSpinner.requestFocusInWindow();
    }

    @Override
    public DefaultReportStyle.RankedEntityParameters getRankedEntitiesParameters() {
        DefaultReportStyle.RankedEntityParameters rankedEntityParameters = new DefaultReportStyle.RankedEntityParameters();
        // Only the count comes from the UI; the critical attribute and its value are fixed to
        // IS_VERIFIED and "1".
        rankedEntityParameters.numberOfRankedEntities = numberRankedEntitiesSpinner.getValue();

        rankedEntityParameters.criticalAttribute = "IS_VERIFIED";
        rankedEntityParameters.criticalAttributeValue = "1";
        return rankedEntityParameters;
    }

    protected void shapefileSelected(File selectedFile) {
        // Cleared first so that fields from a previously chosen file never linger.
        shapefileAttributeChooser.removeAllItems();
        String[] fieldNames = ShapefileOperations.getShapefileFieldNames(selectedFile);
        // A null field list leaves the drop-down empty and disabled; an empty array leaves it
        // enabled but empty.
        shapefileAttributeChooser.setEnabled(fieldNames != null);
        if (fieldNames != null) {
            for (String fieldName : fieldNames) {
                shapefileAttributeChooser.addItem(fieldName);
            }
        }
    }

    protected JPanel createCenterPanel() {
        final WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();

        panel.alignLeft(new TitledSeparator("Output Table Options"));
        panel.strut(10);
        panel.indentLeft(numberRankedEntitiesSpinner, 15);
        panel.strut(15);

        panel.alignLeft(new TitledSeparator("Geospatial\t Options"));
        panel.strut(10);
        panel.indentLeft(createNetworkPictures, 15);
        panel.strut(15);
        panel.indentLeft("<html>Use a shapefile attribute to associate latitude/longitude coordinates with location names, such as cities or countries. This option might slow down report generation.", 15);
        panel.strut(7);
        panel.indentLeft(useShapefile, 15);
        panel.strut(7);
        panel.indentLeft(shapefileChooser, 15);
        panel.strut(7);
        panel.indentLeft(WindowUtils.wrapLeft("Attribute:", 3, shapefileAttributeChooser), 15);

        return WindowUtils.createNorthPanel(panel);
    }

    @Override
    public void onChainPanel() {
    }

    public boolean isCreateNetworkPictures() {
        return createNetworkPictures.isSelected();
    }

    public String getShapefileFilename() {
        File file = shapefileChooser.getCasosFileChooser().getSelectedFile();
        // Returns null when the box is unchecked, even if a file was chosen earlier; otherwise
        // returns the absolute path of the dialog's selection.
        return (file != null && isUseShapefile()) ? file.getAbsolutePath() : null;
    }

    public String getShapefileAttributeName() {
        // With no fields loaded there is nothing to select, so this returns null; the check
        // ignores the useShapefile box.
        if (shapefileAttributeChooser.getItemCount() == 0) {
            return null;
        }
        return (String) shapefileAttributeChooser.getSelectedItem();
    }

    private boolean isUseShapefile() {
        return useShapefile.isSelected();
    }
}
