/*
 * Grid view for the nodes of a single nodeset, which supplies both the rows and the property
 * columns. setNodeset also decides whether the title appears. Populating the model does nothing
 * until a nodeset is set. The name, title, nodeset and class columns are read-only, and the
 * editability of other properties is left to the parent view. A main method opens a demo over the
 * first nodeset of a sample file.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementView;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Utility;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class NodeSelectorComponent extends KeySetMetaMatrixElementView<OrgNode>
{
    public void setNodeset(final Nodeset nodeset)
    {
        // The nodeset serves as both the container of rows and the provider of property
        // identities, so both are set from it together.
        super.setItemContainer(nodeset);
        super.setPropertyIdentityContainer(nodeset);
        
        // The title is shown only when Utility.hasDifferentTitle reports so for this nodeset.
        getKeySetModel().setUseNodeTitle(Utility.hasDifferentTitle(nodeset));
    }

    public Nodeset getNodeset()
    {
        return (Nodeset) super.getItemContainer();
    }

    @Override
    public List<IPropertyIdentity> getColumnNames()
    {
        // Returns a new ArrayList, so adding to the result never changes the list the parent
        // returned.
        final List<IPropertyIdentity> columnNames = new ArrayList<>();
        
        columnNames.addAll(super.getColumnNames());
        
        return columnNames;
    }

    @Override
    protected KeySetModel<OrgNode> createKeySetModel()
    {
        return new KeySetNodeModel();
    }

    @Override
    public KeySetNodeModel getKeySetModel()
    {
        // The cast holds because createKeySetModel builds a KeySetNodeModel.
        return (KeySetNodeModel) super.getKeySetModel();
    }

    @Override
    public void populateKeySetModel(KeySetModel<OrgNode> keySetModel)
    {
        // With no nodeset set, the model is left uninitialized rather than cleared.
        if (getItemContainer() != null)
        {
            final Nodeset nodeset = (Nodeset) getItemContainer();

            keySetModel.initialize(nodeset.getNodeList());
        }
    }

    @Override
    public boolean isEditableIdentity(IPropertyIdentity identity)
    {
        // The identities are checked with ==, so only these exact constant instances are made
        // read-only.
        if (identity == KeySetNodeModel.ENTITY_ID || identity == KeySetNodeModel.ENTITY_TITLE
                || identity == KeySetNodeModel.CLASS_ID || identity == KeySetNodeModel.CLASS_TYPE)
        {
            return false;
        }
        else
        {
            return super.isEditableIdentity(identity);
        }
    }

    public static void main(String[] args) throws Exception
    {
        final JFrame frame = new JFrame("NodeSelectorComponent Test");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        final JPanel panel = new JPanel(new BorderLayout());

        final MetaMatrix metaMatrix = MetaMatrixFactory.readFile("sample data/dynetml/embassy.xml");
        
        final NodeSelectorComponent nodeSelectorComponent = new NodeSelectorComponent();
        
        nodeSelectorComponent.setNodeset(metaMatrix.getNodeset(0));
        nodeSelectorComponent.setGridFilterViewControl(new KeySetSimpleFilterPanel<OrgNode>());
        // The toggleable filter panel is set after the simple one, so it is the last one given
        // before initialize runs.
        nodeSelectorComponent.setGridFilterViewControl(new KeySetToggleableFilterPanel<OrgNode>(true));
        
        nodeSelectorComponent.initialize();
        
        panel.add(nodeSelectorComponent, BorderLayout.CENTER);


        frame.add(panel, BorderLayout.CENTER);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);

        frame.setVisible(true);
    }
}
