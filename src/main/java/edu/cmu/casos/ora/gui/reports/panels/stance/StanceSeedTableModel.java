package edu.cmu.casos.ora.gui.reports.panels.stance;

import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.StringUtils;

/**
 * Facilitates assigning stances to seeds, and retrieving the assignments.
 */
public class StanceSeedTableModel extends AbstractTableModel {
    /**
     * Every row is one index read from the three parallel lists in Data, so those lists must
     * always grow and shrink together.
     */
    private final Data data = new Data();

    /**
     * Replaces every row. Each node of each nodeset starts as NEUTRAL, kept in nodeset order and
     * then node order.
     */
    public void initialize(Collection<Nodeset> nodesets) {
        data.clear();
        for (Nodeset nodeset : nodesets) {
            data.addAsNeutral(nodeset);
        }
    }

    /**
     * Assigns every node with a given node ID the given stance.
     *
     * @param nodeId
     * @param stance
     */
    public void assign(final String nodeId, final Stance stance) {
        // The match ignores case and does not stop at the first hit, so a node ID found in several
        // nodesets gets the stance in every one of them. A null nodeId matches no row.
        for (int i = 0; i < data.size(); ++i) {
            if (data.nodeIds.get(i).equalsIgnoreCase(nodeId)) {
                data.nodeStances.set(i, stance);
            }
        }
    }

    /**
     * Assigns a single node the given stance, if the node and nodeset match the
     * passed IDs.
     *
     * @param nodesetId
     * @param nodeId
     * @param stance
     */
    public void assign(final String nodesetId, final String nodeId, final Stance stance) {
        for (int i = 0; i < data.size(); ++i) {
            // Both IDs are compared ignoring case. Duplicate rows inside one nodeset are all
            // changed.
            if (data.nodesetIds.get(i).equalsIgnoreCase(nodesetId) && data.nodeIds.get(i).equalsIgnoreCase(nodeId)) {
                data.nodeStances.set(i, stance);
            }
        }
    }

    @Override
    public String getColumnName(int column) {
        // Headers are the enum constant names, so column order follows the order in which Column
        // declares them.
        return Column.values()[column].toString();
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == Column.NODE.ordinal()) {
            return data.nodeIds.get(row);
        } else if (column == Column.NODESET.ordinal()) {
            return data.nodesetIds.get(row);
        } else if (column == Column.STANCE.ordinal()) {
            return data.nodeStances.get(row);
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the stance column can be edited, which is why setValueAt ignores its column
        // argument.
        return column == Column.STANCE.ordinal();
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // A null value resets the row to NEUTRAL. Any value that is not a Stance throws
        // ClassCastException.
        data.nodeStances.set(row, value == null ? Stance.NEUTRAL : (Stance) value);
    }

    /**
     * Builds a new Data holding only the non-neutral rows, in table order. The model's own lists
     * are not handed out.
     */
    public Data getNonNeutralStances() {
        final Data retValue = new Data();

        for (int i = 0; i < data.size(); ++i) {
            if (data.nodeStances.get(i) != Stance.NEUTRAL) {
                retValue.add(data.nodesetIds.get(i), data.nodeIds.get(i), data.nodeStances.get(i));
            }
        }
        return retValue;
    }

    public void clearStances() {
        for (int i = 0; i < data.size(); ++i) {
            data.nodeStances.set(i, Stance.NEUTRAL);
        }
    }

    /**
     * Holds the seed/stance data in one place that coordinates them with one
     * another.
     */
    public static class Data {
        public final List<String> nodesetIds = new ArrayList<String>();
        public final List<String> nodeIds = new ArrayList<String>();
        public final List<Stance> nodeStances = new ArrayList<Stance>();

        public void clear() {
            nodesetIds.clear();
            nodeIds.clear();
            nodeStances.clear();
        }

        public int size() {
            // The row count is taken from nodeIds alone, which is correct only while add and clear
            // keep all three lists the same length.
            return nodeIds.size();
        }

        public void addAsNeutral(Nodeset nodeset) {
            // The double cast through raw List lets the node ID list be read as strings. An
            // element that is not a String would fail here.
            for (String nodeId : (List<String>) (List) nodeset.getNodeIds()) {
                add(nodeset.getId(), nodeId, Stance.NEUTRAL);
            }
        }

        public void add(String nodesetId, String nodeId, Stance stance) {
            nodesetIds.add(nodesetId);
            nodeIds.add(nodeId);
            this.nodeStances.add(stance);
        }
    }

    enum Column {
        NODESET, NODE, STANCE
    }

    /**
     * Stance levels, both as named entities and as integers.
     */
    public enum Stance {
        /**
         * Neutral to the issue.
         */
        NEUTRAL(0),
        /**
         * Positive attitude toward an issue.
         */
        PRO(1),
        /**
         * Contrarian or negative attitude toward an issue.
         */
        CON(-1);

        final int integerValue;

        Stance(int integerValue) {
            this.integerValue = integerValue;
        }

        /**
         * Parses text into a stance, on a "best effort" guess basis.
         *
         * @param text
         * @return
         */
        public static Stance parse(String text) {
            if (text == null) {
                return NEUTRAL;
            }

            // Words are checked before numbers. For example "positive" gives PRO, "contra" gives
            // CON, "-2" gives CON and "0.0" gives NEUTRAL. Text such as "prohibit" is neither word
            // form nor a number, so Float.valueOf throws NumberFormatException.
            final String lc = text.trim().toLowerCase();
            if (StringUtils.isEmpty(lc)) {
                return NEUTRAL;
            } else if ("pro".equals(lc) || lc.startsWith("pos")) {
                return PRO;
            } else if (lc.startsWith("neg") || lc.startsWith("con")) {
                return CON;
            } else {
                final Float f = Float.valueOf(lc);
                return f == 0f ? NEUTRAL : (f > 0 ? PRO : CON);
            }
        }

        public int asInteger() {
            return integerValue;
        }
    }
}
