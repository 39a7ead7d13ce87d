/*
 * A two-page dialog that turns chosen attribute values of a nodeset into a new network. The input
 * page picks values from an attribute tree, and the output page names the target nodeset (new or
 * existing) and the network. Apply passes both to SCMController, which creates the graph and then
 * populates it. initialize(nodeset) must be called before the dialog opens, because dialogOpened
 * hands the stored nodeset to both pages. OutputPage is a non-static inner class because it reads
 * inputPage's current selection to build its default IDs.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.gui.controls.attribute.AttributeValueOption;
import edu.cmu.casos.gui.controls.attribute.AttributeValueTreePanel;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.random.NewOrExistingNodesetControl;
import edu.cmu.casos.scm.SCMController;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportAttributesAsNetworkDialog extends MultiplePagelistCasosDialog
{
    /**
     * Null until initialize is called. It is used by dialogOpened, by applyClicked and by the
     * output page's default IDs.
     */
    private Nodeset nodeset;
    private InputPage inputPage;
    private OutputPage outputPage;

    public ExportAttributesAsNetworkDialog(OraFrame frame)
    {
        super(frame, frame.getPreferencesModel());
        setTitle("Export Attributes As Network");
        inputPage = new InputPage();
        outputPage = new OutputPage();
        addPageList("Select Attributes", "Select the attribute values to export. Each categorical attribute value becomes a separate target node. " +
                "One node is created for a Continuous attribute.", inputPage);
        addPageList("Specify Output", "Select the attibute value nodeset and network to create.", outputPage);
        setVisibleAfterApply(false);
    }

    public void initialize(Nodeset nodeset)
    {
        this.nodeset = nodeset;
    }

    @Override
    protected void dialogOpened()
    {
        // The superclass opening step runs first, then both pages are filled from the same
        // nodeset.
        super.dialogOpened();
        inputPage.initialize(nodeset);
        outputPage.initialize(nodeset);
    }

    @Override
    protected void applyClicked()
    {
        // The selection is read once and the same list goes to both SCMController calls, so the
        // graph is created and filled from identical attribute values.
        List<AttributeValueExtractor.AttributeValue> attributes = inputPage.getSelectedAttributes();
        Graph graph;
        try
        {
            // Creation and population share one try block. An exception from either call is
            // reported with its message and its stack trace is printed, and the success message is
            // skipped.
            graph = SCMController.createAttributeGraph(nodeset, attributes, outputPage.getNodesetInfo(), outputPage.getNetworkId());
            SCMController.populateAttributeGraph(nodeset, attributes, graph);
            JOptionPane.showMessageDialog(this, "<html>The new network was successfully created.", "Success", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(this, "<html>There was an error creating the output network:<br>" +
                e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
    }

    @Override
    protected void closeClicked()
    {
        // do nothing.
    }

    @Override
    protected void setDefaultBounds()
    {
        setBounds(0, 0, 400, 500);
    }

    private class OutputPage extends MultiplePageCasosDialog.ApplyPage
    {
        private final NewOrExistingNodesetControl outputTargetNodesetSelector = new NewOrExistingNodesetControl(false);
        private final JTextField outputNetworkId = new JTextField();

        OutputPage()
        {
            setTitle("Specify Output");
            setAutoOpaque(false);
        }

        @Override
        protected JPanel createContentPanel()
        {
            JPanel all = new JPanel(new BorderLayout(5, 5));
            WindowUtils.VerticalBoxPanel north = new WindowUtils.VerticalBoxPanel();
            north.alignLeft("Select the nodeset to contain the attribute values:");
            north.strut(10);
            north.alignLeft(10, outputTargetNodesetSelector);
            north.strut(20);
            north.alignLeft("Specify a network to link nodes to attribute values:");
            north.strut(5);
            north.alignLeft(outputNetworkId);
            all.add(north, BorderLayout.NORTH);
            return all;
        }

        @Override
        protected void pageOpened()
        {
            // The default IDs are rebuilt each time this page opens, which overwrites earlier
            // edits so that the defaults follow the current input selection.
            createDefaultIds();
        }

        public void initialize(Nodeset nodeset)
        {
            outputTargetNodesetSelector.populate(nodeset.getMetaMatrix());
            // The option to create a new nodeset is preselected, and the new nodeset's type is set
            // to Unknown.
            outputTargetNodesetSelector.getNewButton().setSelected(true);
            outputTargetNodesetSelector.setNewNodesetType(NodesetType.Unknown);
        }

        private void createDefaultIds()
        {
            // Identities are gathered in a set, so values whose identities are equal count once.
            // If "red" and "blue" both report the identity "color" in nodeset "agent", the
            // defaults become "agent-color" and "agent x color". Values from two identities give
            // "agent-attributes" and "agent x attributes".
            Set<IPropertyIdentity> identities = new HashSet<IPropertyIdentity>();

            for (AttributeValueExtractor.AttributeValue value : inputPage.getSelectedAttributes())
            {
                identities.add(value.getIdentity());
            }

            String suffix = "attributes"; // used when several attributes are selected
            if (identities.size() == 1)
                suffix = identities.iterator().next().getId();

            outputTargetNodesetSelector.setNewNodesetId(nodeset.getId() + '-' + suffix);

            outputNetworkId.setText(nodeset.getId() + " x " + suffix);
        }

        public String getNetworkId()
        {
            return outputNetworkId.getText();
        }

        public NodesetInfo getNodesetInfo()
        {
            // Returns the chosen existing nodeset's info or the info for the new nodeset, so
            // validation and apply use one source for either choice.
            return outputTargetNodesetSelector.isExisting() ? outputTargetNodesetSelector.getExistingNodeset().getInfo() :
                outputTargetNodesetSelector.getNewNodesetInfo();
        }

        @Override
        public boolean validateControlState()
        {
            // The empty-ID check applies to either choice. The network ID check is delegated, and
            // its result is returned.
            if (StringUtils.isEmpty(getNodesetInfo().id))
            {
                JOptionPane.showMessageDialog(this, "Specify a new Nodeset ID.", "No Nodeset ID", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return MetaMatrixGuiUtils.checkNetworkIdNotEmpty(this, getNetworkId());
        }

    }

    /**
     * Static because it uses only its own tree and never the outer dialog.
     */
    private static class InputPage extends edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog.Page
    {
        private AttributeValueTreePanel tree;

        InputPage()
        {
            setTitle("Select Attributes");
        }

        @Override
        protected JPanel createContentPanel()
        {
            // The tree is built here, so initialize can only run after the content panel has been
            // created. Without that, tree is null.
            tree = new AttributeValueTreePanel(AttributeValueOption.INCLUDE_BLANK);
            JPanel all = new JPanel(new BorderLayout(5, 5));
            all.add(tree, BorderLayout.CENTER);
            return all;
        }

        protected void initialize(Nodeset nodeset)
        {
            tree.initialize(nodeset);
        }

        public List<AttributeValueExtractor.AttributeValue> getSelectedAttributes()
        {
            return tree.getSelectedAttributes();
        }

        @Override
        public boolean validateControlState()
        {
            // An empty selection is refused here, so the page cannot pass validation with no
            // attributes chosen.
            if (getSelectedAttributes().isEmpty())
            {
                JOptionPane.showMessageDialog(this, "Please select at least one attribute.", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            return true;
        }
    }
}
