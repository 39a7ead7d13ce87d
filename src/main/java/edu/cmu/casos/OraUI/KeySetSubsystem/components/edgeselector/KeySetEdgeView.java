/*
 * Table view that lists every edge of one graph, using the edge model so the source, target and
 * value columns lead. It blocks editing of the endpoint names. The graph is kept as the
 * superclass's item container, populateKeySetModel reloads rows from it, and main shows the view
 * for the first graph of a sample file.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.edgeselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementView;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class KeySetEdgeView extends KeySetMetaMatrixElementView<Edge> {
    public Graph getGraph () {
        // The container is cast back to Graph, so it must have been set through setGraph or be
        // null.
        return (Graph) super.getItemContainer();
    }

    public void setGraph (Graph graph) {
        // Edges hold no attribute identities of their own, so only the fixed edge columns show.
        super.setItemContainer (graph);
    }

    @Override
    protected KeySetModel<Edge> createKeySetModel() {
        return new KeySetEdgeModel();
    }

    @Override
    protected void populateKeySetModel (KeySetModel<Edge> keySetModel) {
        // Clearing first means a repopulate after a graph change keeps no rows from the previous
        // graph; with no graph the table stays empty.
        keySetModel.removeAll();
        if (getGraph() != null) {
            // The model is presized from the edge count, narrowed to int.
            keySetModel.setCapacity ((int) getGraph().getEdgeCount());
            for (Edge edge : getGraph().getLinks()) {
                keySetModel.addItem (edge);
            }
        }
    }


    @Override
    public boolean isCellEditable (int row, int column) {
        IPropertyIdentity propertyId = super.getColumnPropertyIdentity (column);
        // Editability depends only on the column's identity, never on the row.
        return isEditableIdentity(propertyId);
    }

    @Override
    public boolean isEditableIdentity (IPropertyIdentity propertyId) {
        if (KeySetEdgeModel.SOURCE_ID == propertyId) {
            return false;
        } else if (KeySetEdgeModel.TARGET_ID == propertyId) {
            return false;
        }
        // Value and every attribute column fall through to editable; only source and target are
        // refused, matching the model, which ignores writes to them.
        return true;
    }

    public static void main (String[] args) throws Exception {
        JFrame window = new JFrame ("NodeSelectorComponent Test");
        window.setDefaultCloseOperation (WindowConstants.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        JPanel contentPanel = new JPanel (new BorderLayout());
        MetaMatrix metaMatrix = MetaMatrixFactory.readFile ("sample data/dynetml/embassy.xml");
        KeySetEdgeView edgeSelectorComponent = new KeySetEdgeView ();
        // The graph and the filter control are both set before initialize is called.
        edgeSelectorComponent.setGraph (metaMatrix.getGraph (0));
        edgeSelectorComponent.setGridFilterViewControl (new KeySetSimpleFilterPanel<>());
        edgeSelectorComponent.initialize();
        contentPanel.add (edgeSelectorComponent, BorderLayout.CENTER);

        window.add (contentPanel, BorderLayout.CENTER);
        window.setSize (300, 200);
        window.setLocationRelativeTo (null);
        window.setVisible (true);
    }
}
