/*
 * Grid view that paints each cell of a graph with a colour derived from its edge weight. The inner
 * ColorDistribution computes edge statistics once when the grid is built and turns each cell's
 * edge into a hue. prepareRenderer applies that colour to every rendered cell and blanks the cell
 * text unless edge values are switched on. Tooltips name the source and target node of the cell
 * under the mouse and add its value when the model holds a Float or Double.
 */
package edu.cmu.casos.ora.gui.mainview.colorgrid;

import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;
import edu.cmu.casos.ora.gui.matrixeditor.grid.GraphGridModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import net.sf.jeppers.grid.GenericCellRenderer;
import net.sf.jeppers.grid.GridCellRenderer;

import softhema.system.toolkits.ToolkitString;

public class ColorGrid extends AbstractGrid {
    private final ColorDistribution colorDistribution;
    /**
     * Off by default, so cells show colour only; prepareRenderer reads this flag on every paint,
     * so a change takes effect at the next repaint.
     */
    private boolean showEdgeValues = false;

    public ColorGrid(Graph graph) {
        super(graph.getRowCount(), graph.getColumnCount());
        this.colorDistribution = new ColorDistribution(graph);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only the right mouse button (BUTTON3) leads to showPopup.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    showPopup(e);
                }
            }
        });
    }

    public boolean isShowEdgeValues() {
        return showEdgeValues;
    }

    public void setShowEdgeValues(boolean showEdgeValues) {
        this.showEdgeValues = showEdgeValues;
    }

    private List<String> getSourceNodeList() {
        return ((GraphGridModel) gridModel).getSourceNodes().getVisibleNodes();
    }

    private Nodeset getSourceNodeset() {
        return ((GraphGridModel) gridModel).getSourceNodes().getNodeset();
    }

    private List<String> getTargetNodeList() {
        return ((GraphGridModel) gridModel).getTargetNodes().getVisibleNodes();
    }

    private Nodeset getTargetNodeset() {
        return ((GraphGridModel) gridModel).getTargetNodes().getNodeset();
    }

    /**
     * Row r indexes the visible source nodes and column c the visible target nodes, so the labels
     * match the rows and columns the grid displays rather than the full nodesets.
     */
    public String getToolTipText(MouseEvent e) {
        int r = rowAtPoint(e.getPoint());
        int c = columnAtPoint(e.getPoint());

        StringBuilder bldr = new StringBuilder();
        bldr.append("<html>");
        bldr.append("<b>From</b> ").append(getSourceNodeset().getNodeTitle(getSourceNodeList().get(r)));
        bldr.append("<br>");
        bldr.append("<b>To</b> ").append(getTargetNodeset().getNodeTitle(getTargetNodeList().get(c)));

        try {
            // If reading the value throws IOException the tooltip keeps just the From and To
            // lines; values that are neither Float nor Double add no Value line either.
            Object value = gridModel.getValueAt(r, c);
            if (value instanceof Float) {
                bldr.append("<br>").append("<b>Value</b> " + ToolkitString.format(((Float) value).floatValue(), 5, 4));
            } else if (value instanceof Double) {
                bldr.append("<br>").append("<b>Value</b> " + ToolkitString.format(((Double) value).doubleValue(), 5, 4));
            }
        } catch (IOException e1) {
            // do nothing
        }
        return bldr.toString();
    }

    /**
     * Does nothing in this class; a subclass can override it to react to a right-click.
     */
    protected void showPopup(MouseEvent e) {
    }

    @Override
    public Component prepareRenderer(GridCellRenderer renderer, int row, int column) {
        // Text is cleared only on GenericCellRenderer components, but every component gets the
        // computed background and black text.
        Component component1 = super.prepareRenderer(renderer, row, column);
        if (component1 instanceof GenericCellRenderer) {
            GenericCellRenderer renderer1 = (GenericCellRenderer) component1;
            if (! isShowEdgeValues()) {
                renderer1.setText("");
            }
        }
        component1.setBackground(colorDistribution.getColor(row, column));
        component1.setForeground(Color.BLACK);
        return component1;
    }

    class ColorDistribution {
        private final IncrementalStatistics valueDistribution;
        private final Graph graph;

        public ColorDistribution(Graph graph) {
            this.graph = graph;
            // Statistics are computed a single time here and reused for every cell that getColor
            // colours.
            valueDistribution = GraphMeasures.computeEdgeStatistics(graph).getAll();
        }

        /**
         * Cells with no edge are white. Otherwise the absolute edge value is scaled into 0..1
         * against the recorded min and max, inverted, and mapped to a hue between 0 and 0.7 at
         * full saturation and brightness. With min 0 and max 2: value 2 gives relativeValue 0 and
         * hue 0 (red), value 1 gives 0.5 and hue 0.35, value 0 gives 1 and hue 0.7. Heavier edges
         * therefore move toward red.
         */
        public Color getColor(int i, int j) {
            Edge edge = graph.getEdge(i, j);
            if (edge == null) {
                return Color.WHITE;
            }
            float min = 0.0f;
            float max = 0.7f;
            double relativeValue = 1 - ((Math.abs(edge.getValue()) - valueDistribution.getMin()) / (valueDistribution.getMax() - valueDistribution.getMin()));
            return Color.getHSBColor((float) (min + (max - min) * relativeValue), 1.0f, 1.0f);
        }
    }

}
