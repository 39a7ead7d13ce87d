/*
 * Collects the geospatial options for a Twitter report: whether to draw geospatial pictures and,
 * optionally, a shapefile and one of its attribute names for linking coordinates to place names.
 * The widgets are built only when the Parameters page runs lazyInitialize, so the getters depend
 * on that call having happened. Choosing a file fires shapefileSelected, which refills the
 * attribute combo box from the file's field names. The "Use the shapefile" checkbox is linked to
 * the chooser and the combo box through ButtonTriggerEnable.Create, and callers read the results
 * through isCreateNetworkPictures, getShapefileFilename and getShapefileAttributeName.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.minivisualizers.RegionViewer.Shapefile.ShapefileOperations;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

/**
 * Handles input of Twitter report generation options.
 *
 */
public class TwitterReportPanel extends RankedEntitiesReportPanel {

    /**
     * Created checked in lazyInitialize, so geospatial pictures are produced unless the user
     * unchecks it.
     */
    private JCheckBox createNetworkPictures;

    // Used to mark if a user wants to use their own shapefile.
    private JCheckBox useShapefile;
    /**
     * Starts disabled, and its text field cannot be typed in, so a file can only come from its
     * dialog; each change calls shapefileSelected.
     */
    private CasosFileChooserTextField shapefileChooser;
    /**
     * Holds the chosen shapefile's field names; while it is empty, getShapefileAttributeName
     * returns null.
     */
    private JComboBox<String> shapefileAttributeChooser;


    /**
     * The only page is ParametersPage, and its lazyInitialize creates every field above.
     */
    public TwitterReportPanel(OldWizardMainPanel wizardMainPanel, Window parent) {
        super(wizardMainPanel, parent);
        initializePages(new ParametersPage());
    }

    /**
     * Old names are removed first so a new file never shows the previous file's fields. When
     * getShapefileFieldNames returns null, the box stays empty and disabled, which makes
     * getShapefileAttributeName return null; this setEnabled call overrides whatever the checkbox
     * link set.
     */
    protected void shapefileSelected(File shapefile) {
        shapefileAttributeChooser.removeAllItems();
        String[] names = ShapefileOperations.getShapefileFieldNames(shapefile);
        shapefileAttributeChooser.setEnabled(names != null);

        if (names != null) {
            for (String name : names) {
                shapefileAttributeChooser.addItem(name);
            }
        }
    }

    /**
     * Reads all four fields, so it must run after lazyInitialize has created them; every control
     * is indented 15 pixels under the separator.
     */
    protected JPanel createCenterPanel() {
        WindowUtils.VerticalBoxPanel w = new WindowUtils.VerticalBoxPanel();

        w.alignLeft(new TitledSeparator("Geospatial\t Options"));
        w.strut(10);
        w.indentLeft(createNetworkPictures, 15);
        w.strut(15);
        w.indentLeft("<html>Use a shapefile attribute to associate latitude/longitude coordinates with location names, such as cities or countries." +
                        " This option might slow down report generation.",
                15);
        w.strut(7);
        w.indentLeft(useShapefile, 15);
        w.strut(7);
        w.indentLeft(shapefileChooser, 15);
        w.strut(7);
        w.indentLeft(WindowUtils.wrapLeft("Attribute:", 3, shapefileAttributeChooser), 15);

        return WindowUtils.createNorthPanel(w);
    }

    public boolean isCreateNetworkPictures() {
        return createNetworkPictures.isSelected();
    }

    /**
     * Returns a path only when a file has been chosen and the checkbox is ticked; a file picked
     * earlier is ignored once the box is unchecked.
     */
    public String getShapefileFilename() {
        File selectedFile = shapefileChooser.getCasosFileChooser().getSelectedFile();
        return ((selectedFile != null) && isUseShapefile()) ? selectedFile.getAbsolutePath() : null;
    }

    /**
     * Does not look at the checkbox: once any names are loaded, it returns the current selection.
     */
    public String getShapefileAttributeName() {
        // If there are no elements in the combo box, that means that we do not want to use a shapefile.
        if (shapefileAttributeChooser.getItemCount() == 0) {
            return null;
        } else {
            return ((String) shapefileAttributeChooser.getSelectedItem());
        }
    }

    private boolean isUseShapefile() {
        return useShapefile.isSelected();
    }


    /**
     * The panel's single page; it needs no validation and has nothing to release, so all of its
     * work happens in lazyInitialize.
     */
    class ParametersPage extends PageListPanel.Page {

        ParametersPage() {
            super("Parameters");
        }

        public boolean validateUserInput() {

            return true;
        }

        public void updatePanel() {
        }

        /**
         * Free any resources when closing dialog.
         */
        public void release() {
        }

        public void lazyInitialize() {
            super.lazyInitialize();
            createNetworkPictures = new JCheckBox("Create geospatial visualizations", true);
            useShapefile = new JCheckBox("Use the shapefile:", false);

            createNetworkPictures.setToolTipText("<html>Un-check to not produce the geospatial graphics.<br>"
                    + "This can make the report run faster.");

            // The chooser is built with the controller of the frame owning the reports dialog.
            shapefileChooser = new CasosFileChooserTextField(getGenerateReportsDialog().getOraFrame().getController());
            shapefileChooser.setEnableTextField(false);
            shapefileChooser.setLabel("");
            shapefileChooser.setMultiSelectionEnabled(false);
            shapefileChooser.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Builds a File from the chooser's current file name on every change event.
                    shapefileSelected(new File(shapefileChooser.getFilename()));
                }
            });

            shapefileChooser.getCasosFileChooser().setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    // Directories stay visible so the user can navigate; files pass only if their
                    // name ends in lower-case ".shp".
                    return f.isDirectory() || f.getName().endsWith(".shp");
                }

                @Override
                public String getDescription() {
                    return "Shapefiles (SHP)";
                }
            });
            // Both controls start disabled to match useShapefile, which starts unchecked.
            shapefileChooser.setEnabled(false);

            shapefileAttributeChooser = new JComboBox<String>();
            shapefileAttributeChooser.setEnabled(false);

            ButtonTriggerEnable.Create(useShapefile,
                    shapefileChooser,
                    shapefileAttributeChooser
            );



            // The center panel is built here because only now do all the controls it lays out
            // exist.
            this.setLayout(new BorderLayout());
            this.add(createCenterPanel(), BorderLayout.CENTER);


        }
    }
}
