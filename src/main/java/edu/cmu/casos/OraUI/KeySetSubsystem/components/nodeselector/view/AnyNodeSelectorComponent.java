/*
 * Grid view listing the nodes of any number of nodesets at once. The nodesets given through
 * setNodesets or addNodeset are merged into one sorted list when the model is populated. The
 * column set depends on the nodeset count: one nodeset shows its own properties, and any other
 * count shows which nodeset and class each node belongs to. Rows toggle their selection on a click
 * anywhere in them. A main method opens a demo window over a sample file.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGridView;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class AnyNodeSelectorComponent extends KeySetGridView<OrgNode>
{
    /**
     * Owned list of nodesets; populateKeySetModel and getColumnNames both read it, so it must be
     * filled before the model is populated.
     */
    private final List<Nodeset> nodesets = new ArrayList<>();

    public void setNodesets(final List<Nodeset> nodesets)
    {
        // Copies the elements into the existing list, so the list returned by getNodesets reflects
        // the change.
        this.nodesets.clear();
        this.nodesets.addAll(nodesets);
    }

    public void addNodeset(final Nodeset nodeset)
    {
        this.nodesets.add(nodeset);
    }

    public List<Nodeset> getNodesets()
    {
        return nodesets;
    }
    
    @Override
    public KeySetNodeModel createKeySetModel()
    {
        return new KeySetNodeModel();
    }

    @Override
    public void populateKeySetModel(KeySetModel<OrgNode> keySetModel)
    {
        // Nodes from all nodesets go into one list in nodeset order; a node held by two listed
        // nodesets appears twice.
        final List<OrgNode> nodes = new ArrayList<>();

        for (final Nodeset nodeset : nodesets)
        {
            final List<OrgNode> currentNodes = nodeset.getNodeList();
            
            nodes.addAll(currentNodes);
        }

        // Sorting uses OrgNode's natural order, so rows do not keep their per-nodeset grouping.
        Collections.sort(nodes);
        
        keySetModel.initialize(nodes);
    }
    
    @Override
    public KeySetNodeModel getKeySetModel()
    {
        // The cast holds because createKeySetModel builds a KeySetNodeModel.
        return (KeySetNodeModel) keySetModel;
    }
    
    @Override
    public List<IPropertyIdentity> getColumnNames()
    {
        final List<IPropertyIdentity> columnNames = new ArrayList<>();
        
        columnNames.add(KeySetNodeModel.ENTITY_ID);
        // The title is always a column here, unlike KeySetNodeModel.getPropertyNames, which drops
        // it when useNodeTitle is false.
        columnNames.add(KeySetNodeModel.ENTITY_TITLE);
        
        // Property columns come from the single nodeset; with zero, two or more nodesets, nodeset
        // name and class columns are shown instead.
        if (nodesets.size() == 1)
        {
            final Nodeset nodeset = nodesets.get(0);
            final List<IPropertyIdentity> identities = KeySetMetaMatrixElementModel.getPropertyNames(nodeset);
            
            columnNames.addAll(identities);
        }
        else
        {
            columnNames.add(KeySetNodeModel.CLASS_ID);
            columnNames.add(KeySetNodeModel.CLASS_TYPE);
        }
        
        return columnNames;
    }

    @Override
    public void initialize()
    {
        super.initialize();
        
        // Set after super.initialize so it applies to the grid built there.
        getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
    }

    public static void main(String[] args) throws Exception
    {
        final JFrame frame = new JFrame("AnyNodeSelectorComponent Test");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        WindowUtils.setNativeLookAndFeel();

        final JPanel panel = new JPanel(new BorderLayout());

        final MetaMatrix metaMatrix = MetaMatrixFactory.readFile("sample data/dynetml/embassy.xml");
        
        final AnyNodeSelectorComponent nodeSelectorComponent = new AnyNodeSelectorComponent();
        
        nodeSelectorComponent.setNodesets(metaMatrix.getNodesets());
        nodeSelectorComponent.initialize();
        
        panel.add(nodeSelectorComponent, BorderLayout.CENTER);


        frame.add(panel, BorderLayout.CENTER);
        frame.setSize(300, 200);
        frame.setLocationRelativeTo(null);

        frame.setVisible(true);
    }    
}
