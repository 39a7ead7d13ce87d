/*
 * Pairs a meta-network combo box with a nodeset combo box whose items come from the selected
 * meta-network, filtered by an optional IAcceptNodeset. Picking a meta-network repopulates the
 * nodesets, and picking a nodeset fires a ChangeEvent to listeners kept in the inherited
 * listenerList. Each fill detaches its action listener while items load and reattaches it before
 * index 0 is selected, so loading fires no events and that later selection can.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MetaMatrixAndSingleNodesetSelector extends VerticalFormPanel {

    /**
     * Filter deciding which nodesets of a meta-network are offered; returning false hides a
     * nodeset.
     */
    public interface IAcceptNodeset {

        public boolean accept(Nodeset nodeset);
    }
    

    private JComboBox<MetaMatrix> metaMatrixSelector;
    private JComboBox<Nodeset> nodesetSelector;
    private ActionListener metaMatrixSelectorListener;
    private ActionListener nodesetSelectorListener;
    private IAcceptNodeset acceptNodeset;

    public MetaMatrixAndSingleNodesetSelector() {
        this(3);
    }

    public MetaMatrixAndSingleNodesetSelector(int columns) {
        super(columns);
        createControls();
    }

    public IAcceptNodeset getAcceptNodeset() {
        return acceptNodeset;
    }

    /**
     * A new filter takes effect at the next populateNodesets, not on items already listed.
     */
    public void setAcceptNodeset(IAcceptNodeset acceptNodeset) {
        this.acceptNodeset = acceptNodeset;
    }


    public void reset() {
        ComboBoxUtils.reset(this.metaMatrixSelector);
        ComboBoxUtils.reset(this.nodesetSelector);
    }

    public void addChangeListener(ChangeListener l) {
        this.listenerList.add(javax.swing.event.ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        this.listenerList.remove(javax.swing.event.ChangeListener.class, l);
    }

    public void populate(Iterable<MetaMatrix> matrices) {
        this.metaMatrixSelector.removeActionListener(metaMatrixSelectorListener);

        ComboBoxUtils.populate(this.metaMatrixSelector, matrices);

        this.metaMatrixSelector.addActionListener(metaMatrixSelectorListener);
        // Runs with the listener attached, so a selection made here can populate the nodeset list.
        ComboBoxUtils.safeSelectIndex(this.metaMatrixSelector, 0);
    }

    public void setSelectedMetaMatrix(MetaMatrix metamatrix) {
        selectMetaMatrix(metamatrix);
    }

    public void setSelectedNodeset(Nodeset nodeset) {
        // The nodeset's own meta-network is selected first because that rebuilds the nodeset list,
        // which would otherwise replace the nodeset chosen next.
        this.selectMetaMatrix(nodeset.getMetaMatrix());
        this.selectNodeset(nodeset);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) this.metaMatrixSelector.getSelectedItem();
    }

    public Nodeset getSelectedNodeset() {
        return (Nodeset) this.nodesetSelector.getSelectedItem();
    }

    private void createControls() {


        this.metaMatrixSelector = new JComboBox<MetaMatrix>();
        this.nodesetSelector = new JComboBox<Nodeset>();

        this.metaMatrixSelectorListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                populateNodesets(getSelectedMetaMatrix());
            }
        };

        // Forwards each nodeset selection as one ChangeEvent, with this panel as its source, to
        // every registered ChangeListener.
        this.nodesetSelectorListener = (new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ChangeEvent event = new ChangeEvent(MetaMatrixAndSingleNodesetSelector.this);
                Object[] listeners = MetaMatrixAndSingleNodesetSelector.this.listenerList.getListeners(ChangeListener.class);
                for (int i = 0; i < listeners.length; i++) {
                    ChangeListener listener = (ChangeListener) listeners[i];
                    listener.stateChanged(event);
                }
            }
        });

        this.add("Meta-network:", this.metaMatrixSelector);
        this.add("Nodeset:", this.nodesetSelector);
    }

    private void selectNodeset(Nodeset nodeset) {
        this.nodesetSelector.setSelectedItem(nodeset);
    }

    private void selectMetaMatrix(MetaMatrix metamatrix) {
        this.metaMatrixSelector.setSelectedItem(metamatrix);
        this.populateNodesets(metamatrix);
    }

    protected void populateNodesets(MetaMatrix metamatrix) {
        // A null meta-network leaves the existing nodeset items untouched.
        if (metamatrix == null) {
            return;
        }

        this.nodesetSelector.removeActionListener(this.nodesetSelectorListener);

        ComboBoxUtils.populateAndEnable(this.nodesetSelector, getAcceptedNodesetItems(metamatrix));

        this.nodesetSelector.addActionListener(this.nodesetSelectorListener);
        ComboBoxUtils.safeSelectIndex(this.nodesetSelector, 0);
    }

    protected List<Nodeset> getAcceptedNodesetItems(MetaMatrix metamatrix) {
        List<Nodeset> nodesets = new ArrayList<Nodeset>();
        for (Nodeset nodeset : (List<Nodeset>) (List) metamatrix.getNodesets()) {
            // A null filter accepts every nodeset; e.g. with a filter that accepts only one of
            // three nodesets, the list holds that one.
            if (getAcceptNodeset() == null || getAcceptNodeset().accept(nodeset)) {
                nodesets.add(nodeset);
            }
        }
        return nodesets;
    }
}
