/*
 * Lets the user mark survey questions as attributes, with one row per question. Each row has an
 * attribute-type combo, where "Select..." means the question is unused, and an editable attribute
 * ID. Validation and populate look only at rows with a type chosen. populate adds those rows to
 * the schema as attribute responses with their ID and type.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonTable;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class AttributeTable extends AbstractSurveyMonkeyPanel {

    private final JsonTable table;
    private final AttributeTableModel tableModel = new AttributeTableModel();

    public AttributeTable() {
        super();

        table = new JsonTable(tableModel);
        // "Select..." is added before the type values so that every row has an unselected choice.
        JComboBox<Object> typeComboBox = new JComboBox<>();
        typeComboBox.addItem("Select...");
        TableUtils.createComboBoxColumn(table, AttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal(), typeComboBox,
                IPropertyIdentity.Type.values());
        JScrollPane scroller = new JScrollPane(table);
        add(scroller, BorderLayout.CENTER);
    }

    @Override
    void initialize(Collection<Question> questions) {
        // Existing rows are cleared so that initializing again does not duplicate questions.
        tableModel.setRowCount(0);

        for (Question q : questions) {
            Object[] row = new Object[tableModel.getColumnCount()];
            row[AttributeTableModel.Column.QUESTION.ordinal()] = q;
            // Every row starts out unselected.
            row[AttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal()] = "Select...";
            tableModel.addRow(row);
        }
    }

    @Override
    public void populate(QuestionResponseSchema schema) {
        // Rows still set to "Select..." are left out of the schema.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.isSelected(i)) {
                Question q = (Question) tableModel.getValueAt(i, AttributeTableModel.Column.QUESTION.ordinal());
                schema.addAttributeResponse(q, tableModel.getId(i), tableModel.getValueType(i));
            }
        }
    }

    @Override
    public boolean validateControlState() {
        // The loop stops at the first incomplete selected row, showing one dialog and returning
        // false. With no selected rows it returns true.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.isSelected(i)) {
                if (tableModel.getValueAt(i, AttributeTableModel.Column.ATTRIBUTE_TYPE.ordinal()) == "Select...") {
                    JOptionPane.showMessageDialog(this,
                            "Please select an Attribute Type.",
                            "Missing Attribute Type", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // A null or empty ID fails this check.
                if (StringUtils.isEmpty((String) tableModel.getValueAt(i, AttributeTableModel.Column.ATTRIBUTE_NAME.ordinal()))) {
                    JOptionPane.showMessageDialog(this, "Please specify an Attribute ID.", "Missing Attribute ID", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
}
