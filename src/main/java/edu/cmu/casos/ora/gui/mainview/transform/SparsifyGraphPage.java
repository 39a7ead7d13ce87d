/*
 * Transform page that removes links from selected networks using one of the sparsify methods. A
 * graph selector limited to square graphs lists networks from the selected meta-networks, and a
 * combo box picks the method. methodSelected swaps the matching option panel into a holder panel.
 * getTransformTaskList copies the selected ids, the method and that panel's options into
 * sparsifyParameters, and validation requires at least one selected network.
 */
package edu.cmu.casos.ora.gui.mainview.transform;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;
import edu.cmu.casos.util.ParametersMap;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class SparsifyGraphPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
    private MetaMatrixTransformDialog dialog;
    private GraphSelectorComponent graphSelector;
    private BackboneContentPanel backbonePanel;
    private TrussContentPanel trussPanel;
    /**
     * The combo box lists every Method constant in declaration order, and a JComboBox built from
     * an array selects its first item, so the first constant decides which option panel shows
     * first.
     */
    private JComboBox<TransformMetaMatrix.SparsifyParameters.Method> methodSelector;
    private JPanel methodPanel;

    SparsifyGraphPage(MetaMatrixTransformDialog dialog) {
        this.dialog = dialog;
        setTitle("Sparsify Links");
        setDescription("Remove non-essential links from selected uni-modal networks.");
    }

    @Override
    public void release() {
        super.release();
        // release can run before createContentPanel has created the selector, hence the null
        // check.
        if (graphSelector != null) {
            graphSelector.reset();
        }
    }

    public void pageOpened() {
        UnionMetaMatrix.MetaMatrixUnionTypes types = dialog.getSelectedMetaMatrixTypes();
        graphSelector.initialize(types);
    }

    @Override
    protected JPanel createContentPanel() {
        graphSelector = new GraphSelectorComponent(BorderLayout.EAST);
        graphSelector.setDefaultSelection(false);
        // The selector offers only square graphs, matching the page's uni-modal description.
        graphSelector.setOnlySquareGraphs(true);

        methodSelector = new JComboBox<TransformMetaMatrix.SparsifyParameters.Method>(TransformMetaMatrix.SparsifyParameters.Method.values());
        methodSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                methodSelected();
            }
        });

        backbonePanel = new BackboneContentPanel();
        trussPanel = new TrussContentPanel();

        methodPanel = new JPanel(new BorderLayout());

        // This runs once before layout so methodPanel already holds the panel for the initial
        // method; it needs backbonePanel, trussPanel and methodPanel to exist, which is why it
        // comes after they are created.
        methodSelected();

        double[][] sizes = {{TableLayout.FILL},           // Columns
                {.40, .60},         // Rows
        };
        TableLayout layout = new TableLayout(sizes);
        layout.setVGap(5);
        JPanel panel = new JPanel(layout);

        JComponent component1 = WindowUtils.createBorderPanel(new JLabel("<html>Select the networks to sparsify:"), graphSelector, null, 5, 5);
        panel.add(component1, "0,0");

        JComponent component2 = WindowUtils.createBorderPanel(WindowUtils.wrapLeft("Select a method:", methodSelector), methodPanel, null, 10, 10);
        panel.add(component2, "0,1");

        return panel;
    }

    protected void methodSelected() {
        // Clearing first keeps exactly one option panel in the holder; a method with no case
        // leaves the holder empty.
        methodPanel.removeAll();
        switch (getSelectedMethod()) {
            case BACKBONE:
                methodPanel.add(backbonePanel, BorderLayout.NORTH);
                break;
            case TRUSS:
                methodPanel.add(trussPanel, BorderLayout.NORTH);
                break;
            default:
                break;
        }
        // Components were added or removed, so layout and painting are redone for the change to
        // show.
        revalidate();
        repaint();
    }

    @Override
    public TransformMetaMatrix.TaskList getTransformTaskList() {
        TransformMetaMatrix.TaskList list = new TransformMetaMatrix.TaskList();
        list.sparsifyParameters = new TransformMetaMatrix.SparsifyParameters();
        list.sparsifyParameters.selectedGraphIds = getSelectedGraphIds();
        list.sparsifyParameters.method = getSelectedMethod();
        // Options are written into the methodParameters map held by the new SparsifyParameters,
        // not returned; only the selected method's panel writes, so the other method's settings
        // are left out.
        getMethodParameters(list.sparsifyParameters.methodParameters);
        return list;
    }

    private TransformMetaMatrix.SparsifyParameters.Method getSelectedMethod() {
        return (TransformMetaMatrix.SparsifyParameters.Method) methodSelector.getSelectedItem();
    }

    /**
     * The dispatch matches methodSelected, so the panel that is read is the one the user sees.
     */
    private void getMethodParameters(ParametersMap<String> parameter) {
        switch (getSelectedMethod()) {
            case BACKBONE:
                backbonePanel.getParameters(parameter);
                break;
            case TRUSS:
                trussPanel.getParameters(parameter);
                break;
            default:
                break;
        }
    }

    private List<String> getSelectedGraphIds() {
        return graphSelector.getSelectedGraphIds();
    }

    @Override
    public boolean validateControlState(JComponent parent) {
        // Only the network selection is checked here; the method option panels are not validated.
        if (getSelectedGraphIds().isEmpty()) {
            JOptionPane.showMessageDialog(parent,
                    "<html>Please select at least one network.",
                    "No Networks Selected", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
