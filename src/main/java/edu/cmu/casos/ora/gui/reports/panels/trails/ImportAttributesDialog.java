/*
 * Dialog that picks an attribute file for a nodeset, the column holding node IDs, and the columns
 * holding attribute values. Choosing a file parses its header into the shared HeaderListModel,
 * which fills both the node ID combo box and the attribute column panel. Picking a node ID column
 * passes that column's ordinal to the attribute panel as the ego index. On OK,
 * validateUserControls requires a nodeset, a file and at least one attribute column, and callers
 * then read the ID column index and the selected columns.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.gui.controls.CasosFileChooserTextField;
import edu.cmu.casos.gui.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.dataimport.attributes.AttributeHeaderPanel;
import edu.cmu.casos.ora.gui.dataimport.header.SearchableHorizontalHeaderControlPanel;
import edu.cmu.casos.util.PreferencesModel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog to select and import an attribute file
 */
public class ImportAttributesDialog extends OkayCancelCasosDialog {
    /**
     * Kept so the file chooser can be built with it in createControls, which runs after the super
     * constructor.
     */
    private final PreferencesModel preferencesModel;

    private CasosFileChooserTextField fileChooser;

    /**
     * One header model shared by the node ID combo box and the attribute panel, so both always
     * list the same parsed columns.
     */
    private HeaderListModel headerListModel = new HeaderListModel();
    private Nodeset nodeset;
    // Selector to chose the column that contains the node IDs
    private JComboBox<Header> nodeIdColumn;
    /**
     * Held in a field so clear can detach and reattach exactly this listener around repopulating
     * the combo box.
     */
    private ActionListener nodeIdColumnActionListener;
    private AttributeHeaderPanel attributePanel;

    public ImportAttributesDialog(Window parent, final PreferencesModel preferencesModel) {
        super(parent, true, preferencesModel);
        this.preferencesModel = preferencesModel;
        createControls();

        // Runs when the user confirms; returning false keeps the dialog open.
        setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                return validateUserControls();
            }
        });
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 750, 500);
    }

    /**
     * Sets the nodeset for the import; validation requires one.
     */
    public void setNodeset(Nodeset nodeset) {
        this.nodeset = nodeset;
    }

    public Nodeset getNodeset() {
        return nodeset;
    }

    private void createControls() {
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        fileChooser = new CasosFileChooserTextField(preferencesModel, "attributes", true);
        // Hide the label
        fileChooser.setLabel(null);
        fileChooser.setMultiSelectionEnabled(false);
        // Every file change re-parses the header and rebuilds both column controls, replacing any
        // columns from the previous file.
        fileChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                populateColumnControls(fileChooser.getFilename());
            }
        });

        nodeIdColumn = new JComboBox<Header>();
        attributePanel = new AttributeHeaderPanel(headerListModel);

        nodeIdColumnActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The ordinal is the header's column position, so the attribute panel learns which
                // column holds the node IDs.
                attributePanel.setEgoIndex(((Header) nodeIdColumn.getSelectedItem()).getOrdinal());
            }
        };
        nodeIdColumn.addActionListener(nodeIdColumnActionListener);

        panel.alignLeft("Select an attribute file:"); panel.strut(3);
        panel.alignLeft(fileChooser); panel.strut(5);
        panel.alignLeft("Select the column that contains the Node IDs:"); panel.strut(3);
        panel.alignLeft(nodeIdColumn); panel.strut(10);
        panel.alignLeft("Select the columns with attribute values:"); panel.strut(3);
        panel.alignLeft(new SearchableHorizontalHeaderControlPanel(attributePanel));

        setNorthComponent(panel);
    }

    /**
     * Refreshes the attribute panel, then repopulates the ID combo with its listener detached so
     * intermediate selections do not each push an ego index. Reselecting index 0 after reattaching
     * pushes the first column's ordinal once.
     */
    public void clear() {
        attributePanel.update();

        nodeIdColumn.removeActionListener(nodeIdColumnActionListener);
        ComboBoxUtils.populateAndReselect(nodeIdColumn, headerListModel.getHeaderList());
        nodeIdColumn.addActionListener(nodeIdColumnActionListener);

        ComboBoxUtils.safeSelectIndex(nodeIdColumn, 0);
    }

    /**
     * Checks run in order nodeset, file name, attribute columns; the first one missing shows a
     * message and stops, so only one message appears per attempt.
     */
    protected boolean validateUserControls() {
        if (getNodeset() == null) {
            JOptionPane.showMessageDialog(this, "Please select a nodeset.", "No Nodeset Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        final String selectedFilename = getSelectedFilename();
        if (StringUtils.isEmpty(selectedFilename)) {
            JOptionPane.showMessageDialog(this, "Please select an attribute file.", "No Attribute File", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (attributePanel.getSelectedAttributeColumns().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute to import.", "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * The combo listener stays attached here, so filling the combo may update the ego index before
     * the attribute panel is refreshed from the new model.
     */
    protected void populateColumnControls(final String filenameToOpen) {
        final HeaderParser.Info headerInfo = HeaderParser.parse(filenameToOpen);
        headerListModel.create(headerInfo.headers);
        ComboBoxUtils.populate(nodeIdColumn, headerListModel.getHeaderList());
        attributePanel.update();
    }

    protected String getSelectedFilename() {
        return fileChooser.getFilename();
    }

    /**
     * Returns the column position in the file, not the combo box index.
     */
    public int getNodeIdColumnIndex() {
        return ((Header) nodeIdColumn.getSelectedItem()).getOrdinal();
    }

    public List<TableColumn> getSelectedAttributeColumns() {
        return attributePanel.getSelectedAttributeColumns();
    }
}
