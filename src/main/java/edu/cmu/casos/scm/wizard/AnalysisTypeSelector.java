/*
 * Lets the user pick one of four input data types and then a nodeset or network to extract from.
 * Changing the type swaps which of the two source combo boxes sits in the right-hand cell, and
 * updates the label and the description. Any item change in the three combo boxes is passed on to
 * registered change listeners as a null event. populate fills both source lists and picks a
 * default type, and release empties them.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.scm.InputDataType;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

public class AnalysisTypeSelector extends JPanel {
	private JComboBox<InputDataType> typeSelector ;
	private JLabel nodesetOrNetworkLabel;
	private JComboBox<Nodeset> nodesetSelector;
	private JComboBox<Graph> networkSelector;
	private JLabel description;
	private TableLayout layout;

	public AnalysisTypeSelector() {
		this.typeSelector = new JComboBox<>(new InputDataType[] {
				InputDataType.FREQUENCY_GRAPH,
				InputDataType.FEATURE_MATRIX,
				InputDataType.FEATURE_NODESET,
				InputDataType.FEATURE_NODESET_JOINT
		});
		
		this.layout = new TableLayout(
				new double[] { TableLayout.PREFERRED, TableLayout.FILL }, 
				new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, 3, TableLayout.PREFERRED});
		this.layout.setVGap(5);
		this.layout.setHGap(10);
		setLayout(layout);

		this.nodesetOrNetworkLabel = new JLabel();
		this.nodesetSelector = new JComboBox<>();
		this.networkSelector = new JComboBox<>();
		this.description = new JLabel();
		
		typeSelector.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED triggers a re-layout. Switching items also fires a DESELECTED
				// event, which would otherwise lay the panel out a second time.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					layoutByMode();
				}
			}
		});

		// One listener is shared by the three combo boxes. It reacts to both selection and
		// deselection events, so change listeners may hear more than once for a single user
		// change.
		ItemListener changeNotifier = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				fireChangeEvent();
			}
		};

		this.networkSelector.addItemListener(changeNotifier);
		this.nodesetSelector.addItemListener(changeNotifier);
		this.typeSelector.addItemListener(changeNotifier);

		JLabel label = new JLabel("Choose what data to extract:");
		label.setOpaque(false);
		add(label, "0,0");
		add(typeSelector, "0,1");
		
		add(nodesetOrNetworkLabel, "1,0");

		// The description spans both columns of the last row. Row 2 is a 3-pixel spacer between
		// the selectors and the description.
		add(description, "0,3,1,3");

		layoutByMode();
	}

	public void addTypeSelectionListener(ItemListener listener) {
		typeSelector.addItemListener(listener);
	}
	
	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	private void fireChangeEvent() {
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (ChangeListener listener: listeners) {
			listener.stateChanged(null);
		}
	}

	private void layoutByMode() {
		// Both boxes are removed first because only one may occupy cell 1,1. Removing a component
		// that is not in the panel has no effect.
		remove(networkSelector);
		remove(nodesetSelector);
		
		if (getType().isNodesetBased()) {
			nodesetOrNetworkLabel.setText("Select a nodeset:");
			add(nodesetSelector, "1,1");
		} else {
			nodesetOrNetworkLabel.setText("Select a network:");
			add(networkSelector, "1,1");
		}
		description.setText("<html>" + getType().getDescription());

		invalidate();
		repaint();
	}
	
	public void populate(List<Nodeset> nodesets, List<Graph> networks) {
		// The default type is chosen from what exists: any network gives FREQUENCY_GRAPH,
		// otherwise FEATURE_NODESET. For example, 2 nodesets and 0 networks selects
		// FEATURE_NODESET. With no nodesets and no networks, both boxes are reset and the type is
		// left unchanged.
		if (nodesets.size() + networks.size() > 0) {

			ComboBoxUtils.populate(nodesetSelector, nodesets);
			ComboBoxUtils.populate(networkSelector, networks);
			setType(networks.size() > 0 ? InputDataType.FREQUENCY_GRAPH : InputDataType.FEATURE_NODESET);
		} else {
			ComboBoxUtils.reset(nodesetSelector);
			ComboBoxUtils.reset(networkSelector);
		}
	}

	public void populate(MetaMatrix metaMatrix) {
		if (metaMatrix == null) {
			ComboBoxUtils.reset(nodesetSelector);
			ComboBoxUtils.reset(networkSelector);
		} else {
			populate(metaMatrix.getNodesets(), metaMatrix.getGraphs());
		}
	}

	public InputDataType getType() {
		return (InputDataType) typeSelector.getSelectedItem();
	}
	
	public void setType(InputDataType type) {
		typeSelector.setSelectedItem(type);
	}

	public Nodeset getNodeset() {
		// Returns null when the current type is not nodeset based, even if the hidden nodeset box
		// still has a selection. getGraph behaves the same way for networks.
		return getType().isNodesetBased() ? (Nodeset) nodesetSelector.getSelectedItem() : null;
	}
	
	public Graph getGraph() {
		return getType().isNetworkBased() ? (Graph) networkSelector.getSelectedItem() : null;
	}

	public void release() {
		ComboBoxUtils.reset(networkSelector);
		ComboBoxUtils.reset(nodesetSelector);
	}
}
