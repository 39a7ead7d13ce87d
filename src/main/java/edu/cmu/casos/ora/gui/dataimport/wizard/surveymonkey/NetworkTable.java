/*
 * Lets the user turn survey questions into networks that link respondents to another nodeset. Rows
 * are built only from the questions after the leading standard columns. Each row starts with a
 * guessed response value type and a nodeset class of "Select...". Choosing a class fills in the
 * nodeset and network IDs through NetworkTableModel. Validation and populate look only at rows
 * with a class chosen, and populate records both the value type and the network response in the
 * schema.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.surveymonkey;

import edu.cmu.casos.dataimport.surveymonkey.FormatAnalyzer;
import edu.cmu.casos.dataimport.surveymonkey.Question;
import edu.cmu.casos.dataimport.surveymonkey.QuestionResponseSchema;
import edu.cmu.casos.dataimport.surveymonkey.ResponseValueType;
import edu.cmu.casos.dataimport.surveymonkey.StandardColumn;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.dataimport.wizard.json.JsonTable;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;

public class NetworkTable extends AbstractSurveyMonkeyPanel {

    private final ISurveyMonkeyController controller;
    private final JsonTable table;
    private final NetworkTableModel tableModel;

    public NetworkTable(ISurveyMonkeyController controller) {
        super();
        this.controller = controller;

        tableModel = new NetworkTableModel(controller);
        table = new JsonTable(tableModel);
        // The response-type combo has no placeholder, because every row starts with a guessed
        // type.
        TableUtils.createComboBoxColumn(table, NetworkTableModel.Column.RESPONSE_TYPE.ordinal(), ResponseValueType.values());
        JComboBox<Object> nodesetTypeComboBox = new JComboBox<>();
        nodesetTypeComboBox.addItem("Select...");
        TableUtils.createComboBoxColumn(table, NetworkTableModel.Column.NODESET_TYPE.ordinal(), nodesetTypeComboBox, NodesetType.getCanonicalTypes());

        JScrollPane scroller = new JScrollPane(table);
        add(scroller, BorderLayout.CENTER);
    }

    @Override
    void initialize(Collection<Question> questions) {
        tableModel.setRowCount(0);

        // The leading standard columns are not offered as network questions
        int i = 0;
        for (Question q : questions) {
            // The position is compared before it is incremented. With four standard columns,
            // questions 0 to 3 are skipped and the fifth question becomes the first row.
            if (i++ >= StandardColumn.values().length) {
                Object[] row = new Object[tableModel.getColumnCount()];
                row[NetworkTableModel.Column.QUESTION.ordinal()] = q;
                // The guess is only a starting value, since this column is editable.
                row[NetworkTableModel.Column.RESPONSE_TYPE.ordinal()] = FormatAnalyzer.guessResponseValueType(q);
                row[NetworkTableModel.Column.NODESET_TYPE.ordinal()] = "Select...";
                tableModel.addRow(row);
            }
        }
    }

    @Override
    public void populate(QuestionResponseSchema schema) {
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.isSelected(i)) {
                Question q = (Question) tableModel.getValueAt(i, NetworkTableModel.Column.QUESTION.ordinal());
                // The value type is set before the network response is added, and both are keyed
                // by the same question.
                schema.setResponseValueType(q, tableModel.getResponseValueType(i));
                schema.addNetworkResponse(q, tableModel.getNodesetId(i), tableModel.getNodesetType(i), tableModel.getNetworkId(i));
            }
        }
    }

    @Override
    public boolean validateControlState() {
        // The checks run in the order class, nodeset ID, network ID, and stop at the first
        // failure. Only one dialog is shown, and the method returns true when no rows are
        // selected.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.isSelected(i)) {
                if (tableModel.getValueAt(i, NetworkTableModel.Column.NODESET_TYPE.ordinal()) == "Select...") {
                    JOptionPane.showMessageDialog(this, "Please select a Nodeset Class.", "No Nodeset Class", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (StringUtils.isEmpty((String) tableModel.getValueAt(i, NetworkTableModel.Column.NODESET_ID.ordinal()))) {
                    JOptionPane.showMessageDialog(this, "Please specify a Nodeset ID.", "No Nodeset ID", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (StringUtils.isEmpty((String) tableModel.getValueAt(i, NetworkTableModel.Column.NETWORK_ID.ordinal()))) {
                    JOptionPane.showMessageDialog(this, "Please specify a Network ID.", "No Network ID", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }
}
