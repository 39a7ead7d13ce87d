/*
 * Shows the edges of one graph in an editable key-set grid backed by a KeySetEdgeModel. The grid
 * is filled by iterating the graph's links, and only the link value column can be edited. A main
 * method serves as a standalone demo that loads a sample meta-matrix file.
 */
package edu.cmu.casos.ora.gui.keyset.edgeselector;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class KeySetEdgeView extends KeySetGridView<Edge>
{
    /**
     * Single source of edges, reached under two accessor names.
     */
    private  Graph graph;

    @Override
    public KeySetEdgeModel getKeySetModel()
    {
        // Safe only because createKeySetModel always produces a KeySetEdgeModel.
        return (KeySetEdgeModel) super.getKeySetModel();
    }
    public Graph getGraph()
	{
		return graph;
	}

	/**
	 * Same field as getGraph; both setters also write this one field.
	 */
	public Graph getItemContainer()
	{
		return graph;
	}
	public void setGraph(Graph graph)
	{
		this.graph = graph;
	}

	public void setItemContainer(Graph graph)
	{
		this.graph = graph;

	}
	@Override
    protected KeySetModel<Edge> createKeySetModel()
    {
        return new KeySetEdgeModel();
    }
    
    @Override
    protected void populateKeySetModel(KeySetModel<Edge> keySetModel)
    {
        // The model is cleared first, so a null graph leaves it empty rather than stale.
        keySetModel.removeAll();
        if (getGraph() != null)
        {
            // Edge count is cast to int to presize the model before each link is added.
            keySetModel.setCapacity((int) getGraph().getEdgeCount());
            for ( Edge edge : getGraph().getLinks())
                keySetModel.addItem(edge);
        }
    }

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		IPropertyIdentity propertyIdentity =  super.getColumnPropertyIdentity(columnIndex);
		// Editability depends on the column's property, not on the row.
		return isEditableIdentity(propertyIdentity);
	}

	@Override
	public boolean isEditableIdentity(IPropertyIdentity propertyIdentity) {
		// Source and target columns are read-only, matching the model's refusal to write them; any
		// other column can be edited.
		if(KeySetEdgeModel.SOURCE_ID == propertyIdentity)return false;
		if(KeySetEdgeModel.TARGET_ID == propertyIdentity)return false;
		return true;
	}
    

    public static void main(String[] args) throws Exception
    {
        JFrame frame = new JFrame("NodeSelectorComponent Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        WindowUtils.setNativeLookAndFeel();

        JPanel panel = new JPanel(new BorderLayout());
        MetaMatrix metaMatrix = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/embassy.xml");

        KeySetEdgeView keySetEdgeView = new KeySetEdgeView();
        // The graph and filter panel are set before initialize() is called.
        keySetEdgeView.setGraph(metaMatrix.getGraph(0));
        keySetEdgeView.setGridFilterViewControl(new KeySetSimpleFilterPanel<Edge>());
        keySetEdgeView.initialize();
        panel.add(keySetEdgeView, BorderLayout.CENTER);

        frame.add(panel, BorderLayout.CENTER);

        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
