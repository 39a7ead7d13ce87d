/*
 * Imports node attributes from a delimited file into chosen nodesets of every meta-network
 * selected on the previous wizard page. Choosing a file loads it into an ImportAttributesPanel and
 * fills a checkbox list with the union of nodeset ids across those meta-networks. On finish, the
 * panel's settings configure one AttributeImporter, which runs once per meta-network against the
 * selected nodesets that meta-network actually has. The page is built lazily by getPageComponent
 * and read by clickFinish, and the previous page must be a SelectMetaMatrixPageManager.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importattributes.AttributeImporter;
import edu.cmu.casos.OraUI.importattributes.ImportAttributesDialog;
import edu.cmu.casos.OraUI.importattributes.ImportAttributesPanel;
import edu.cmu.casos.OraUI.importcsvtable.model.HeaderListModel;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Page manager for the Attribute import wizard page.
 *
 */
public class AttributePageManager extends WizardPageManager {
    protected HeaderListModel headerListModel;
    /**
     * Null until getPageComponent first runs; clickFinish relies on it having been created.
     */
    protected AttributePage attributePage;

    /**
     * Creates a new AttributePageManager.
     *
     * @param oraController controller being wrapped by the wizard
     * @param name                    id for the page
     * @param previousPage            previous page
     * @param wizardManager           wizard manager presenting this page
     */
    public AttributePageManager(OraController oraController, String name, WizardPageManager previousPage,
                                WizardManager wizardManager) {
        super(oraController, name, previousPage);
        this.wizardManager = wizardManager;
        headerListModel = new HeaderListModel();
    }

    /**
     * Extracts the SelectMetaMatrixPageManager.
     *
     * @return extracted manager
     */
    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        // The cast holds only if the constructor's previousPage is a SelectMetaMatrixPageManager.
        return ((SelectMetaMatrixPageManager) getPreviousPage());
    }

    /**
     * Imports the attributes file into the selected nodesets of every selected
     * meta-network.
     *
     * @return true if the import succeeded; false otherwise
     */
    public boolean clickFinish() {
        // Meta-networks that the attributes will be added to.
        List<MetaMatrix> multiMetaMatrices = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
        // With no selected meta-network it returns false without showing any message.
        if (multiMetaMatrices.isEmpty()) {
            return false;
        }
        // This flag chooses between importBinaryAttribute and importAttributes for every
        // meta-network in the loop.
        boolean binary = attributePage.getControlPanel().isBinaryAttribute();
        AttributeImporter importer = new AttributeImporter();
        importer.setDelimiter(attributePage.getControlPanel().getDelimiter());
        // The file is always treated as having a header row, and the headers become attribute
        // names, whatever the panel shows.
        importer.setUseColumnHeadersForAttributeNames(true);
        importer.setHasColumnHeaders(true);
        importer.setUseNodeIdColumn(attributePage.getControlPanel().getUseNodeColumnId());
        importer.setNodeIdColumn(attributePage.getControlPanel().getNodeColumnIndex());
        importer.setCreateNewNodes(attributePage.getControlPanel().isCreateNewNodes());
        importer.setExistingValuePolicy(attributePage.getControlPanel().isKeepExistingValues()
                                        ? AttributeImporter.ExistingValuePolicy.KEEP
                                        : AttributeImporter.ExistingValuePolicy.OVERWRITE);
        // Passed unchanged to importAttributes for each meta-network; it is not used for a binary
        // import.
        List attributeList = attributePage.getControlPanel().getColumnList();
        // The owner of the wizard dialog is the parent for the statistics and error dialogs.
        Window window = getWizardManager().getWizardDialog().getOwner();
        try {
            File file = new File(attributePage.getFilename());
            // The busy cursor is set inside the try so that the finally block restores the default
            // cursor on every path.
            oraController.getOraFrame().setCursor(BusyCursor.BUSY_CURSOR);
            List stats = null;
            for (MetaMatrix metaMatrix : multiMetaMatrices) {
                List<Nodeset> nodesets = new ArrayList<Nodeset>();
                // Selected ids come from the union of all meta-networks, so ids this meta-network
                // lacks are skipped; e.g. selected {agent, event} against a meta-network holding
                // only agent yields [agent].
                for (String nodesetId : attributePage.getSelectedNodesetIds()) {
                    Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
                    if (nodeset != null) {
                        nodesets.add(nodeset);
                    }
                }
                // The file is read again for each meta-network.
                if (binary) {
                    stats = importer.importBinaryAttribute(file,
                            attributePage.getControlPanel().getBinaryAttributeName(),
                            attributePage.getControlPanel().getBinaryAttributeType(),
                            attributePage.getControlPanel().getBinaryMemberValue(),
                            attributePage.getControlPanel().getBinaryNonMemberValue(),
                            nodesets);
                } else {
                    stats = importer.importAttributes(file, attributeList, nodesets);
                }
                // Statistics are shown only when exactly one meta-network is selected; with
                // several, they are not displayed.
                if (multiMetaMatrices.size() == 1) {
                    ImportAttributesDialog.displayImportStatisticsResults(window, binary, stats);
                }
            }
        } catch (IOException exception) {
            StringBuilder message = new StringBuilder();
            message.append("<html>An error occurred when opening file: ");
            message.append("<br>");
            message.append(attributePage.getFilename());
            message.append("<br><br>");
            message.append("Please check the file and try again.");
            JOptionPane.showMessageDialog(window, message.toString(), "Error Opening File", JOptionPane.WARNING_MESSAGE);
            exception.printStackTrace();
            return false;
        } catch (Exception exception) {
            String message = "<html>An unexpected error occured. <br>Some or all of the attributes may not have been loaded.<br>"
                                + exception.getMessage();
            JOptionPane.showMessageDialog(window, message, "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            exception.printStackTrace();
            return false;
        } finally {
            oraController.getOraFrame().setCursor(BusyCursor.DEFAULT_CURSOR);
        }

        return true;
    }

    /**
     * Duplicates are removed by the HashSet and the order is not kept; e.g. [agent, event] and
     * [agent, location] give the three ids in any order.
     */
    public static List<String> computeUnionNodesets(List<MetaMatrix> matrices) {
        Set<String> set = new HashSet<String>();
        for (MetaMatrix matrix : matrices) {
            set.addAll(matrix.getNodesetIds());
        }

        return new ArrayList<String>(set);
    }

    /**
     * Keeps each nodeset of the first meta-network whose id exists in every meta-network with the
     * same type, ignoring case; the result follows the first meta-network's order and is empty for
     * an empty input.
     */
    public static List<String> computeIntersectionNodesets(List<MetaMatrix> matrices) {
        List<String> nodesets = new ArrayList<String>();
        if (matrices.isEmpty()) {
            return nodesets;
        }

        for (Nodeset nodeset : matrices.get(0).getNodesets()) {
            boolean exists = true;
            // The loop starts at index 0, so the first meta-network is compared with itself and
            // always passes; it stops at the first mismatch.
            for (int index = 0; exists && index < matrices.size(); index++) {
                Nodeset otherNodeset = matrices.get(index).getNodeset(nodeset.getId());
                exists = ((otherNodeset != null) && (otherNodeset.getType().equalsIgnoreCase(nodeset.getType())));
            }

            if (exists) {
                nodesets.add(nodeset.getId());
            }
        }

        return nodesets;
    }

    /**
     * There is no page after this one.
     */
    public void clickNext() {
    }

    public void finishActionPerformed() {
        clickFinish();
    }

    public void resetWizardManager() {
        // The page is always finishable; checks happen in clickFinish.
        wizardManager.setFinishable(true);
    }


    public JComponent getPageComponent() {
        // Built once and reused, so the chosen file and options survive wizard navigation.
        if (attributePage == null) {
            attributePage = new AttributePage();
        }

        return attributePage;
    }

    /**
     * GUI component for the attribute import wizard page.
     *
     */
    public class AttributePage extends JComponent {
        TableResultsFileChooserTextField fileChooser;
        ImportAttributesPanel controlPanel;

        /**
         * Offers the union of nodeset ids from the selected meta-networks, rebuilt on every file
         * change.
         */
        ItemSelector<String> nodesetSelector;

        /**
         * Creates a new AttributePage.
         *
         */
        public AttributePage() {
            // createControls must run before layoutControls, which adds the controls it creates.
            createControls();
            layoutControls();
        }

        public ImportAttributesPanel getControlPanel() {
            return controlPanel;
        }

        public String getFilename() {
            return fileChooser.getFilename();
        }

        public List<String> getSelectedNodesetIds() {
            // These ids may include some that are missing from a given meta-network; clickFinish
            // skips those per meta-network.
            return nodesetSelector.getSelectedItems();
        }

        private void createControls() {
            fileChooser = new TableResultsFileChooserTextField(oraController);
            fileChooser.setEnableTextField(false);
            fileChooser.setLabel("");
            fileChooser.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // Each file change repopulates the control panel and resets the nodeset list.
                    loadFile(fileChooser.getFilename());
                }
            });
            controlPanel = new ImportAttributesPanel(oraController);
            nodesetSelector = new CheckboxItemSelector<String>(BorderLayout.EAST);
        }

        protected void layoutControls() {
            setLayout(new BorderLayout());
            Box box = Box.createVerticalBox();

            // From file
            Component componentBox = WindowUtils.alignLeft("<html><b>Step 1:</b> Select an attributes file:");
            box.add(componentBox);
            box.add(Box.createVerticalStrut(3));
            componentBox = WindowUtils.alignLeft(fileChooser);
            box.add(componentBox);
            box.add(Box.createVerticalStrut(10));
            componentBox = WindowUtils.alignLeft(controlPanel);
            box.add(componentBox);
            box.add(Box.createVerticalStrut(5));

            componentBox = WindowUtils.alignLeft("<html><b>Step 4:</b> Select one or more nodesets to add the attributes to:");
            box.add(componentBox);
            box.add(Box.createVerticalStrut(3));
            add(box, BorderLayout.NORTH);
            // Placed at CENTER so the nodeset list takes the remaining height.
            add(WindowUtils.alignLeft(nodesetSelector), BorderLayout.CENTER);
        }

        /**
         * The nodeset list reflects the meta-networks selected at the moment the file is chosen,
         * and any earlier checkbox choices are replaced.
         */
        void loadFile(String filename) {
            controlPanel.populate(filename);
            List<MetaMatrix> matrices = getSelectMetaMatrixPageManager().getMultiMetaMatrices();
            List<String> nodesets = computeUnionNodesets(matrices);
            nodesetSelector.initialize(nodesets);
        }
    }
}
