/*
 * Builds a wizard page that asks for an entity CSV file and a link CSV file, and for the columns
 * that hold entity identity, label and type and link source, target, weight and network. On finish
 * it passes those column indices to an AnalystNotebookConverter, which either builds a new
 * meta-network or extends an existing one. Choosing a file fires a change listener that reads only
 * that file's header row and refills the matching combo boxes, preselecting columns by default
 * header names. The page is created lazily by getPageComponent, and clickFinish reads from it, so
 * the page must have been built before finishing. The previous wizard page must be a
 * SelectMetaMatrixPageManager: it decides between creating and extending, and it supplies the new
 * id or the meta-network to extend.
 */
package edu.cmu.casos.OraUI.importdatawizard;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.ITableResults;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.model.TableResultsFactory;
import edu.cmu.casos.OraUI.mainview.DatabaseTool.view.TableResultsFileChooserTextField;
import edu.cmu.casos.OraUI.wizard.WizardManager;
import edu.cmu.casos.OraUI.wizard.WizardPageManager;
import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.parsers.AnalystNotebookConverter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Page manager for the Analyst Notebook import wizard page.
 */
public class AnalystNotebookPageManager extends WizardPageManager {
    /**
     * HTML text placed at the top of the page by layoutControls; the html prefix lets the Swing
     * label wrap it.
     */
    private static final String INSTRUCTIONS = "<html>Analyst Notebook data consists of two "
            + "comma-separated-value files that are exported from Analyst Notebook: "
            + "one containing entity information, and another containing link "
            + "information. Together these are used to create a meta-network with "
            + "multiple nodesets and multiple networks.";
    /**
     * Null until getPageComponent first runs; clickFinish and finishActionPerformed dereference
     * it, so they rely on the page having been shown.
     */
    protected AnalystNotebookPage analystNotebookPage;

    /**
     * Creates a new AnalystNotebookPageManager.
     */
    public AnalystNotebookPageManager(OraController controller, String name, WizardPageManager previousPage,
                                      WizardManager wizardManager) {
        super(controller, name, previousPage);
        // Kept so resetWizardManager can mark the wizard finishable.
        this.wizardManager = wizardManager;
    }

    public SelectMetaMatrixPageManager getSelectMetaMatrixPageManager() {
        // The cast holds only if the previousPage given to the constructor is a
        // SelectMetaMatrixPageManager; any other page type throws ClassCastException here.
        return (SelectMetaMatrixPageManager) getPreviousPage();
    }

    public boolean clickFinish() {
        // Only the two filenames are checked; each failure shows a dialog over the page and
        // returns false. Column choices are not validated here, so a mandatory combo with no file
        // loaded yields a null index.
        if (analystNotebookPage.getEntityFilename().isEmpty()) {
            JOptionPane.showMessageDialog(analystNotebookPage, "Please select an entity file.",
                    "Input", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (analystNotebookPage.getLinkFilename().isEmpty()) {
            JOptionPane.showMessageDialog(analystNotebookPage, "Please select a link file.",
                    "Input", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        AnalystNotebookConverter converter = new AnalystNotebookConverter();
        // Each index is a zero-based column position, or null for "<None Selected>" or an empty
        // combo; e.g. the header row "Identity,Label,Semantic Type" with default selections gives
        // identity 0, label 1, type 2.
        converter.setNodeIdentityIndex(analystNotebookPage.getEntityIndentityIndex());
        converter.setNodeLabelIndex(analystNotebookPage.getEntityLabelIndex());
        converter.setNodeTypeIndex(analystNotebookPage.getEntityTypeIndex());
        converter.setLinkSourceIndex(analystNotebookPage.getLinkSourceIndentityIndex());
        converter.setLinkTargetIndex(analystNotebookPage.getLinkTargetIndentityIndex());
        converter.setLinkWeightIndex(analystNotebookPage.getLinkWeightIndentityIndex());
        // The network column chosen on the page is handed to the converter as its link type index.
        converter.setLinkTypeIndex(analystNotebookPage.getLinkNetworkIdentityIndex());

        try {
            // The meta-network must be set (by id or by replacement) before parse, because parse
            // works on the converter's current meta-network.
            if (getSelectMetaMatrixPageManager().isCreateNewMetaMatrix()) {
                converter.getMetaMatrix().setId(getSelectMetaMatrixPageManager().getCreateNewMetaMatrixId());
                MetaMatrix mm = converter.parse(analystNotebookPage.getEntityFilename(), analystNotebookPage.getLinkFilename());
                // Add it to the dataset model
                oraController.getDatasetModel().add(mm);
            } else {
                converter.setMetaMatrix(getSelectMetaMatrixPageManager().getMetaMatrixToExtend().getMetaMatrix());
                MetaMatrix extended = converter.parse(analystNotebookPage.getEntityFilename(), analystNotebookPage.getLinkFilename());
                // Lets listeners of the existing meta-network see the nodes and links that parse
                // added.
                extended.fireChangeEvent();
            }
            return true;
        } catch (IOException exception) {
            StringBuilder message = new StringBuilder();
            message.append("<html>An error occurred when opening file: ");
            message.append("<br>");
            message.append(analystNotebookPage.getEntityFilename());
            message.append(" or ");
            message.append(analystNotebookPage.getLinkFilename());
            message.append("<br><br>");
            message.append("Please check the file and try again.");
            JOptionPane.showMessageDialog(null, message.toString(), "Error Opening File", JOptionPane.WARNING_MESSAGE);
            return false;
        } catch (Exception exception) {
            // Any other failure shows the exception text; the meta-network may already be partly
            // built or extended at this point.
            String message = "<html>An unexpected error occured. Some or all of the date may not have been parsed.<br>" + exception.getMessage();
            JOptionPane.showMessageDialog(null, message, "Unexpected Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * There is no page after this one, so Next has nothing to do.
     */
    public void clickNext() {
    }

    public void finishActionPerformed() {
        // The boolean result of clickFinish is dropped here.
        clickFinish();
    }

    public void resetWizardManager() {
        // The page is always finishable; input is checked in clickFinish instead.
        wizardManager.setFinishable(true);
    }


    public JComponent getPageComponent() {
        // Built once and reused, so file and column choices survive moving back and forth in the
        // wizard.
        if (analystNotebookPage == null) {
            analystNotebookPage = new AnalystNotebookPage();
        }

        return analystNotebookPage;
    }

    /**
     * Extension of JComboBox that lists columns in the underlying file.
     */
    private class ColumnComboBox extends JComboBox {
        /**
         * When false, setColumns puts a "<None Selected>" item with index -1 first, so the user
         * can leave this column unmapped.
         */
        private final boolean mandatory;

        /**
         * Creates a new ColumnComboBox.
         *
         * @param mandatory is this a mandatory selection?
         */
        public ColumnComboBox(boolean mandatory) {
            this.mandatory = mandatory;
            // Stays disabled until setColumns fills it from a file header.
            setEnabled(false);
            setMaximumRowCount(20);
        }

        /**
         * Populates the combo box with the column headers (both index and name).
         * If <code>selectedHeader</code> is non-null, then it is automatically
         * selected.
         *
         * @param columnHeaders    array of header values
         * @param selectedHeader   initial header to select (if non-null).
         */
        public void setColumns(String[] columnHeaders, String selectedHeader) {

            // Clears items from any earlier file so reloading replaces the column list.
            super.removeAllItems();
            List<Column> columnList = new ArrayList<Column>();
            // Because a combo box model built from a non-empty array selects its first item, an
            // optional box defaults to "<None Selected>" and a mandatory box defaults to the first
            // header.
            if (!mandatory) {
                columnList.add(new Column("<None Selected>", -1));
            }
            // The index counts file columns from 0, independent of the sentinel; e.g. headers
            // {"Entity A","Entity B"} in an optional box give None(-1), Entity A(0), Entity B(1).
            int index = 0;
            for (String header : columnHeaders) {
                Column column = new Column(header, index++);
                columnList.add(column);
            }
            DefaultComboBoxModel model = new DefaultComboBoxModel(columnList.toArray(new Column[columnList.size()]));
            setModel(model);

            // If no header matches, the default first-item selection stays in place.
            if (selectedHeader != null) {
                selectColumnByName(selectedHeader);
            }
            setEnabled(true);
        }

        /**
         * Select a column by name.
         *
         * @param name    name of column
         */
        public void selectColumnByName(String name) {
            // Matching ignores case and does not stop at the first hit, so with duplicate header
            // names the last match is selected; no match leaves the selection unchanged.
            for (int i=0; i < getItemCount(); i++) {
                Column column = (Column) getItemAt(i);
                if (column.name.equalsIgnoreCase(name)) {
                    setSelectedIndex(i);
                }
            }
        }

        /**
         * Returns the index of the selected column. If none is selected, then
         * null is returned.
         *
         * @return index of the selected column; null if none is selected
         */
        public Integer getSelectedColumnIndex() {
            Object item = getSelectedItem();
            // The selected item is null when the model is empty, for example before any file has
            // been read.
            if (item == null) {
                return null;
            }
            Column column = (Column) item;
            // The -1 sentinel is mapped to null, so callers see a single "no column" value.
            if (column.index == -1 ) {
                return null;
            } else {
                return column.index;
            }
        }

        /**
         * Extension of object that represents a column of data via its index and name. When
         * toString is called, we return the name (so that is used by the display).
         */
        private class Column {
            /**
             * The name is what the combo box displays through toString; index is the zero-based
             * header position, or -1 for the sentinel.
             */
            public String name;
            public Integer index;

            public Column(String name, Integer index) {
                this.name = name;
                this.index = index;
            }

            public String toString() {
                return name;
            }

        }
    }

    /**
     * Inner component that reads oraController from the enclosing manager. Each of its two file
     * choosers drives its own group of combos: identity, source and target are mandatory, and the
     * others allow "<None Selected>".
     */
    private class AnalystNotebookPage extends JComponent {
        private TableResultsFileChooserTextField entityFileChooser;
        private final ColumnComboBox entityIdentityCombobox = new ColumnComboBox(true);
        private final ColumnComboBox entityLabelCombobox = new ColumnComboBox(false);
        private final ColumnComboBox entityTypeCombobox = new ColumnComboBox(false);
        private TableResultsFileChooserTextField linkFileChooser;
        private final ColumnComboBox linkSourceIdentityCombobox = new ColumnComboBox(true);
        private final ColumnComboBox linkTargetIdentityCombobox = new ColumnComboBox(true);
        private final ColumnComboBox linkWeightIdentityCombobox = new ColumnComboBox(false);
        private final ColumnComboBox linkNetworkIdentityCombobox = new ColumnComboBox(false);

        /**
         * Creates a new Analyst Notebook page.
         */
        public AnalystNotebookPage() {
            // createControls must run first, because layoutControls adds the file choosers that it
            // creates.
            createControls();
            layoutControls();
        }

        /**
         * Returns the filename of the entity file in the dialog.
         *
         * @return  filename for entity file
         */
        public String getEntityFilename() {
            // Empty when no file has been chosen, which clickFinish checks.
            return entityFileChooser.getFilename();
        }

        /**
         * Returns the column index of the entity identity column.
         *
         * @return  column index of the entity identity.
         */
        public Integer getEntityIndentityIndex() {
            // This getter and the ones after it return the zero-based column chosen in one combo,
            // or null when none is chosen.
            return entityIdentityCombobox.getSelectedColumnIndex();
        }

        /**
         * Returns the column index of the entity label column.
         *
         * @return  column index of the entity label.
         */
        public Integer getEntityLabelIndex() {
            return entityLabelCombobox.getSelectedColumnIndex();
        }

        /**
         * Returns the column index of the entity class column.
         *
         * @return  column index of the entity class.
         */
        public Integer getEntityTypeIndex() {
            return entityTypeCombobox.getSelectedColumnIndex();
        }

        /**
         * Returns the filename of the link file in the dialog.
         *
         * @return  filename for link file
         */
        public String getLinkFilename() {
            return linkFileChooser.getFilename();
        }

        /**
         * Returns the column index of the link source identity column.
         *
         * @return  column index of the link source identity.
         */
        public Integer getLinkSourceIndentityIndex() {
            return linkSourceIdentityCombobox.getSelectedColumnIndex();
        }

        /**
         * Returns the column index of the link target identity column.
         *
         * @return  column index of the link target identity.
         */
        public Integer getLinkTargetIndentityIndex() {
            return linkTargetIdentityCombobox.getSelectedColumnIndex();
        }


        /**
         * Returns the column index of the link weight identity column.
         *
         * @return  column index of the link weight identity.
         */
        public Integer getLinkWeightIndentityIndex() {
            return linkWeightIdentityCombobox.getSelectedColumnIndex();
        }


        /**
         * Returns the column index of the link network identity column.
         *
         * @return  column index of the link network identity.
         */
        public Integer getLinkNetworkIdentityIndex() {
            return linkNetworkIdentityCombobox.getSelectedColumnIndex();
        }

        private void createControls() {
            entityTypeCombobox.setToolTipText("<html>Entity class for the entity (e.g. Person, Cell Phone, Event)."
                    + "<br>Choose None Selected to put all entities into the same class.");
            entityIdentityCombobox.setToolTipText("<html>Unique identifier for the entity."
                    + "<br>No two entities can have the same indentifier.");
            entityLabelCombobox.setToolTipText("<html>Label (title) for the entity; these do not need to be unique."
                    + "<br>None Selected means to use the identifier as the title.");

            entityFileChooser = new TableResultsFileChooserTextField(oraController);
            entityFileChooser.setEnableTextField(false);
            entityFileChooser.setLabel("Select the Entities file:");
            // Each new entity file reloads its header and refills the three entity combos.
            entityFileChooser.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    populateEntityColumns();
                }
            });

            linkSourceIdentityCombobox.setToolTipText("<html>Identifier of the source entity of the link.");
            linkTargetIdentityCombobox.setToolTipText("<html>Identifier of the target entity of the link.");
            linkWeightIdentityCombobox.setToolTipText("<html>Value of the link. None Selected means to use a value of one."
                    + "<br>If there are multiple links between two entities, then the weights are added together.");
            linkNetworkIdentityCombobox.setToolTipText("<html>Network in which to place the link."
                    + "<br>None Selected means to create a default network"
                    + "<br>based on the source and target nodesets.");

            linkFileChooser = new TableResultsFileChooserTextField(oraController);
            linkFileChooser.setEnableTextField(false);
            linkFileChooser.setLabel("Select the Links file:");
            // Each new link file reloads its header and refills the four link combos.
            linkFileChooser.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    populateLinkColumns();
                }
            });
        }

        /**
         * Populates the columns of the entity combo boxes.
         */
        private void populateEntityColumns() {
            // Opens the file as a comma-separated table and reads only its header row. A failure
            // is printed and the combos keep their earlier state, which is still disabled if they
            // were never filled; a failure midway can leave some combos updated and others not.
            ITableResults table = null;
            try {
                table = TableResultsFactory.createTableResults(getEntityFilename(), ',' );
                String[] headers = table.getHeadersAndAdvanceToFirstDataRow();
                entityIdentityCombobox.setColumns(headers, "Identity");
                entityLabelCombobox.setColumns(headers, "Label");
                // Default header names are preselected when present, e.g. a column titled
                // "semantic type" matches regardless of case.
                entityTypeCombobox.setColumns(headers, "Semantic Type");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The table is null if creation threw, so only a table that was actually opened is
                // closed.
                if (table != null) {
                    table.close();
                }
            }
        }

        /**
         * Populates the columns of the link combo boxes.
         */
        private void populateLinkColumns() {
            ITableResults table = null;
            try {
                // Same pattern as populateEntityColumns, with the link file's default headers.
                table = TableResultsFactory.createTableResults(getLinkFilename(), ',' );
                String[] headers = table.getHeadersAndAdvanceToFirstDataRow();
                linkSourceIdentityCombobox.setColumns(headers, "Entity A");
                linkTargetIdentityCombobox.setColumns(headers, "Entity B");
                // The weight combo defaults to a column titled "Label Value" and the network combo
                // to one titled "Type".
                linkWeightIdentityCombobox.setColumns(headers, "Label Value");
                linkNetworkIdentityCombobox.setColumns(headers, "Type");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (table != null) {
                    table.close();
                }
            }
        }

        /**
         * Stacks, from top to bottom: the instructions, the entity chooser and an indented
         * three-row form, then the link chooser and an indented four-row form.
         */
        protected void layoutControls() {
            setLayout(new BorderLayout());
            Box box = Box.createVerticalBox();

            // Instructions
            Component componentBox = WindowUtils.alignLeft(INSTRUCTIONS);
            box.add(componentBox);
            box.add(Box.createVerticalStrut(15));

            // Entities
            componentBox = WindowUtils.alignLeft(entityFileChooser);
            box.add(componentBox);
            box.add(Box.createVerticalStrut(5));

            VerticalFormPanel entities = new VerticalFormPanel(3);
            // The 25-pixel left inset indents each column form under its file chooser.
            entities.setBorder(new EmptyBorder(0, 25, 0, 0));
            entities.add("Type column", entityTypeCombobox);
            entities.add("Identity column", entityIdentityCombobox);
            entities.add("Label column", entityLabelCombobox);
            componentBox = WindowUtils.alignLeft(entities);
            box.add(componentBox);
            box.add(Box.createVerticalStrut(15));

            // Links
            box.add(Box.createVerticalStrut(5));
            componentBox = WindowUtils.alignLeft(linkFileChooser);
            box.add(componentBox);
            box.add(Box.createVerticalStrut(5));

            VerticalFormPanel links = new VerticalFormPanel(3);
            links.setBorder(new EmptyBorder(0, 25, 0, 0));
            links.add("Source identity column", linkSourceIdentityCombobox);
            links.add("Target identity column", linkTargetIdentityCombobox);
            links.add("Value column", linkWeightIdentityCombobox);
            links.add("Network identity column", linkNetworkIdentityCombobox);
            componentBox = WindowUtils.alignLeft(links);
            box.add(componentBox);

            // Placing the box at NORTH keeps it at its preferred height instead of stretching it
            // to fill the page.
            add(box, BorderLayout.NORTH);
        }
    }
}
