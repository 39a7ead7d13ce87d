/*
 * Builds the "Algorithms" page of the group dialog, where the user picks a meta-network and a
 * grouping algorithm whose own settings panel fills the center. A map filled along with the
 * controls keeps one panel per algorithm. Changing the meta-network passes it to the current
 * algorithm's panel. Changing the algorithm swaps the center panel, passes that panel the
 * meta-network and notifies the dialog. createContentPanel must run before populate, select or the
 * getters, since they use the combo boxes it creates.
 */
package edu.cmu.casos.ora.gui.mainview.groupviewer;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AlgorithmPage extends MultiplePageCasosDialog.Page {
    private final MetaNetworkGroupDialog dialog;
    private JComboBox<MetaMatrix> metaNetworkSelector;
    private JComboBox<Algorithm> algorithmSelector;
    /**
     * Filled once in createContentPanel and never replaced, so each panel keeps its settings when
     * the user switches algorithms and back.
     */
    private final Map<Algorithm, IAlgorithmPanel> algorithmPanelMap = new HashMap<Algorithm, IAlgorithmPanel>();
    /**
     * Holds only the current algorithm's panel, swapped in by the algorithm listener.
     */
    private final JPanel centerPanel = new JPanel(new BorderLayout());

    public AlgorithmPage(MetaNetworkGroupDialog dialog) {
        setTitle("Algorithms");
        this.dialog = dialog;
    }

    /**
     * The meta-network is selected before the algorithm, so when the algorithm listener fires it
     * hands the panel the newly selected meta-network.
     */
    public void populate(Iterable<MetaMatrix> metaMatrixList) {
        // Populate the meta-networks and select the first available algorithm
        ComboBoxUtils.populateAndSelect(metaNetworkSelector, metaMatrixList);
        ComboBoxUtils.safeSelectIndex(algorithmSelector, 0);
    }

    public void select(MetaMatrix metaMatrix) {
        metaNetworkSelector.setSelectedItem(metaMatrix);
    }
    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) metaNetworkSelector.getSelectedItem();
    }

    public Algorithm getSelectedAlgorithm() {
        return (Algorithm) algorithmSelector.getSelectedItem();
    }

    public IAlgorithmPanel getSelectedAlgorithmPanel() {
        return algorithmPanelMap.get(getSelectedAlgorithm());
    }

    /**
     * Checks the meta-network here and leaves all further checks to the selected algorithm's
     * panel.
     */
    @Override
    public boolean validateControlState() {
        // First, check meta-network selected
        if (getSelectedMetaMatrix() == null) {
            JOptionPane.showMessageDialog(this, "Please select a meta-network.", "No Meta-Network Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // Then call the algorithm validate
        return getSelectedAlgorithmPanel().validateControlState();
    }

    /**
     * Resets only the meta-network selector; the algorithm panels and the algorithm choice are
     * left as they are.
     */
    @Override
    protected void release() {
        ComboBoxUtils.reset(metaNetworkSelector);
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel contentPanel = new JPanel(new BorderLayout(10, 10));

        // First top row: meta-network and algorithm selector
        metaNetworkSelector = new JComboBox<MetaMatrix>();

        // Special listener: if the network changes, we have to inform attribute
        // algorithm that the meta-network selection has changed.
        metaNetworkSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                IAlgorithmPanel algorithmPanel = algorithmPanelMap.get(getSelectedAlgorithm());
                algorithmPanel.setMetaMatrix(getSelectedMetaMatrix());
            }
        });

        algorithmSelector = ComboBoxUtils.createToolTipComboBox(Algorithm.values());

        // Create the primary algorithm panels
        algorithmPanelMap.put(Algorithm.COMPONENTS, new ComponentAlgorithmPanel());
        algorithmPanelMap.put(Algorithm.KCORE, new KCoreAlgorithmPanel());
        algorithmPanelMap.put(Algorithm.ATTRIBUTES, new AttributeAlgorithmPanel());

        // Top form row
        WindowUtils.VerticalFormPanel topPanel = new WindowUtils.VerticalFormPanel(5, 5, 0.5, TableLayout.FILL);
        topPanel.addRow("<html>Select a meta-network:", "<html>Select a grouping algorithm:");
        topPanel.addRow(metaNetworkSelector, algorithmSelector);

        contentPanel.add(topPanel, BorderLayout.NORTH);
        contentPanel.add(centerPanel, BorderLayout.CENTER);

        // Special listener: if the algorithm changes, then we need to repopulate the
        // panel, particularly for "Attribute" grouping.
        algorithmSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Clearing first keeps a single panel in the center. The new panel receives the
                // current meta-network before it is shown, and the dialog is notified only after
                // the swap.
                centerPanel.removeAll();
                // Lookup the algorithm and get the panel
                IAlgorithmPanel algorithmPanel = algorithmPanelMap.get(getSelectedAlgorithm());
                algorithmPanel.setMetaMatrix(getSelectedMetaMatrix());

                centerPanel.add(algorithmPanel.getPanel(), BorderLayout.CENTER);
                centerPanel.revalidate();
                centerPanel.repaint();
                dialog.algorithmChanged();
            }
        });

        return contentPanel;
    }
}
