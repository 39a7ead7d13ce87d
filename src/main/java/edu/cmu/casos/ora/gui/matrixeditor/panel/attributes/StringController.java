/*
 * Applies text transformations to the node attributes of a Nodeset: it joins two attributes row by
 * row, splits one attribute on a delimiter, or copies each node's ID into an attribute. Each
 * static method fetches or creates the output property and throws an exception when the output
 * type is numerical. It then walks the rows, clearing each row's old values before adding the new
 * text. The two enums supply the labels and tooltips that the panels show when the user picks an
 * operation and the split piece to keep.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.ArrayList;
import java.util.List;

public class StringController {
    public static void runConcatenate(Nodeset m, IPropertyIdentity id1, String delimiter, IPropertyIdentity id2, IPropertyIdentity outputId) throws Exception {
        LargeScaleProperty output = m.getOrCreateNodeProperty(outputId);
        LargeScalePropertyWrapper input1 = new LargeScalePropertyWrapper(m, id1);
        LargeScalePropertyWrapper input2 = new LargeScalePropertyWrapper(m, id2);

        if (outputId.getType().isNumerical()) {
            throw new Exception("Output identity must be text.");
        }

        // One builder is reused for every row, and setLength(0) empties it so each row starts
        // fresh instead of carrying the previous row's text.
        StringBuilder sb = new StringBuilder();
        // Rows are counted from the output property's size. The first input and then the second
        // append their values for row i to the same builder, each receiving the delimiter.
        for (int i = 0; i < output.size(); i++) {
            sb.setLength(0);
            input1.appendStringValues(i, delimiter, sb);
            input2.appendStringValues(i, delimiter, sb);
            // Clearing first makes the new text replace whatever the row held, rather than being
            // added as an extra value.
            output.clearValues(i);
            output.addTextValue(i, sb.toString());
        }
    }

    public static void runSplit(Nodeset m, IPropertyIdentity id, String delimiter, SplitPart part, IPropertyIdentity outputId) throws Exception {
        LargeScalePropertyWrapper input = new LargeScalePropertyWrapper(m, id);
        List<LargeScaleProperty> outputProperties = new ArrayList<LargeScaleProperty>();

        LargeScaleProperty p = m.getOrCreateNodeProperty(outputId);
        outputProperties.add(p);

        if (outputId.getType().isNumerical()) {
            throw new Exception("Output identity must be text.");
        }

        // Rows where the input gives a null string are skipped entirely, so their output values
        // are left untouched.
        for (int i = 0; i < m.size(); i++) {
            String sInput = input.getStringValue(i);

            if (sInput != null) {
                // String.split treats the delimiter as a regular expression and drops trailing
                // empty pieces. An input made only of delimiters, such as ",," with ",", gives
                // zero pieces and leaves the row cleared but empty.
                String[] split = sInput.split(delimiter);

                // Clears this row in every output property known so far, including extra ones
                // created by earlier rows in ALL mode.
                for (LargeScaleProperty outputProperty: outputProperties) {
                    outputProperty.clearValues(i);
                }

                if (split.length > 0) {
                    switch (part) {
                        case FIRST:
                            p.addTextValue(i, split[0].trim());
                            break;

                        case LAST:
                            p.addTextValue(i, split[split.length - 1].trim());
                            break;

                        case ALL:
                            // Piece 0 goes into the output property itself, and each later piece
                            // goes into a property named from the output ID plus "-" and the piece
                            // index. With output ID Name and "a, b, c" split on ",", a goes to
                            // Name, b to Name-1 and c to Name-2, each trimmed.
                            int index = 0;
                            for (String value: split) {
                                LargeScaleProperty output = null;
                                if (index >= outputProperties.size()) {
                                    // A property created here is cleared only at the current row;
                                    // after it joins the list, later rows clear it through the
                                    // loop above.
                                    output = m.getOrCreateNodeProperty(outputId.getId() + "-" + index, outputId.getType(), false);
                                    output.clearValues(i);
                                    outputProperties.add(output);
                                } else {
                                    output = outputProperties.get(index);
                                }
                                output.addTextValue(i, value.trim());
                                index++;
                            }
                            break;
                    }
                }
            }
        }
    }

    public static void copyNodeId(Nodeset m, IPropertyIdentity outputId) throws Exception {
        if (outputId.getType().isNumerical()) {
            throw new Exception("Output identity must be text.");
        }

        LargeScaleProperty p = m.getOrCreateNodeProperty(outputId);
        // Every row is overwritten with that node's ID as text.
        for (int i = 0; i < m.getSize(); i++) {
            p.clearValues(i);
            p.addTextValue(i, m.getNodeId(i));
        }
    }

    /**
     * Operations listed in the operation combo box; toString returns the label so the box shows
     * readable text.
     */
    public static enum StringOperation {
        CONCATENATE("Concatenate string values"),
        SPLIT("Split string values"),
        COPY_NODE_ID("Copy Node ID to an attribute");

        final String label;

        private StringOperation(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    };;

    /**
     * Selects which split pieces runSplit writes, and its description is the HTML tooltip shown
     * through IToolTipProvider.
     */
    public static enum SplitPart implements IToolTipProvider {
        ALL("All", "<html>Split the text value and write each resulting value into<br>a separate output attribute using the name below as a base name.<br>For example, Name-1, Name-2, Name-3, etc."),
        FIRST("First", "<html>Split the text value and write the first value into the output attribute."),
        LAST("Last", "<html>Split the text value and write the last value into the output attribute.");

        final String label;
        final String description;

        private SplitPart(String label, String description) {
            this.label = label;
            this.description = description;
        }

        public String toString() {
            return label;
        }

        public String getToolTipText() {
            return description;
        }
    };;
}
