/*
 * Provides the attribute settings of the meta-network union. Two combo boxes list every numeric
 * value rule and every text value rule, and setUnionParameters copies both selections into the
 * union parameters. The defaults are summing numeric values and keeping all text values.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.oradll.UnionAlgorithms;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AttributeOptionsPanel extends JPanel implements MetaMatrixUnionDialog.IUnionParameterComponent {
    private JComboBox numberValuesComboBox;
    private JComboBox textValuesComboBox;

    AttributeOptionsPanel() {
        numberValuesComboBox = new JComboBox(UnionAlgorithms.NumberValueRule.values());
        textValuesComboBox = new JComboBox(UnionAlgorithms.StringValueRule.values());

        numberValuesComboBox.setSelectedItem(UnionAlgorithms.NumberValueRule.SUM_VALUES);
        textValuesComboBox.setSelectedItem(UnionAlgorithms.StringValueRule.KEEP_ALL_VALUES);

        layoutControls();
    }

    private void layoutControls() {
        // Two preferred-width columns hold the labels and combo boxes; the third row fills any
        // extra height, so the two control rows stay packed at the top.
        double[][] sizes = {
                {TableLayout.PREFERRED, TableLayout.PREFERRED}, // Columns
                {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL} // Rows
        };

        TableLayout layout = new TableLayout(sizes);
        layout.setVGap(3);
        layout.setHGap(3);

        setLayout(layout);

        add(new JLabel("Numeric attribute combine method:"), "0,0");
        add(numberValuesComboBox, "1,0");

        add(new JLabel("Text attribute combine method:"), "0,1");
        add(textValuesComboBox, "1,1");
    }

    @Override
    public void setUnionParameters(UnionAlgorithms.UnionParameters unionParameters) {
        // The casts hold because each combo box is filled only from its own enum's values.
        unionParameters.defaultAttributeValueNumberRule = (UnionAlgorithms.NumberValueRule) numberValuesComboBox.getSelectedItem();
        unionParameters.defaultAttributeValueStringRule = (UnionAlgorithms.StringValueRule) textValuesComboBox.getSelectedItem();
    }
}
