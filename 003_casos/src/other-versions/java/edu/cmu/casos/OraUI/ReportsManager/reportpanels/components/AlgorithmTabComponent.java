/*
 * Builds a panel that lists algorithms as vertical tabs, each headed by a checkbox and holding a
 * parameters panel made by the subclass's createControl. initUI must run first: it creates one
 * parameters panel per algorithm, records it in the algorithm-to-panel map and installs a checkbox
 * tab header. Ticking a checkbox switches to that tab and enables its panel, and unticking
 * disables it. The selection is read back from the checkboxes, and validateParameters requires at
 * least one ticked algorithm whose panel accepts its values.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class AlgorithmTabComponent<Algorithm> extends JPanel {
	
	private final Algorithm[] algorithms;
	private final JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
	/**
	 * Filled only by addTab, so it stays empty until initUI runs; initialize and
	 * getParametersComponent find nothing before then.
	 */
	private final Map<Algorithm, AbstractParametersComponent> algorithmParametersControlMap = new HashMap<Algorithm, AbstractParametersComponent>();

	public interface IParametersComponent<Algorithm> {
		JComponent getComponent();
		Algorithm getAlgorithm();

		boolean validateValues();

		void initialize(MetaMatrix metaMatrix);
	}
	
	/**
	 * Inner, non-static class, so each instance belongs to one AlgorithmTabComponent and shares
	 * its Algorithm type; the titled border uses the algorithm's toString.
	 */
	public abstract class AbstractParametersComponent extends JPanel implements IParametersComponent<Algorithm> {
		private final Algorithm algorithm;

		public AbstractParametersComponent(Algorithm algorithm) {
			this.algorithm = algorithm;
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(algorithm.toString() + " algorithm parameters"),
					BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			setLayout(new BorderLayout());
			setOpaque(false);
		}

		@Override
		public Algorithm getAlgorithm() {
			return algorithm;
		}

		@Override
		public JComponent getComponent() {
			return this;
		}
		
		/**
		 * Does nothing by default; subclasses override it to fill their inputs from the MetaMatrix
		 * passed down by the outer initialize.
		 */
		@Override
		public void initialize(MetaMatrix metaMatrix) {	
		}
		
		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			setChildrenEnabled(this, b);
		}
		
		/**
		 * Sets every direct child but recurses only into Box, JPanel and JScrollPane children;
		 * children nested in any other container type keep their own enabled state.
		 */
		private void setChildrenEnabled(JComponent component, boolean enabled) {
			for(int i=0; i<component.getComponentCount(); i++) {
				Component c = component.getComponent(i);
				c.setEnabled(enabled);
				if(c instanceof Box || c instanceof JPanel || c instanceof JScrollPane) {
					setChildrenEnabled((JComponent)c, enabled);
				}
			}
		}
	}
	
	public AlgorithmTabComponent(Algorithm[] algorithms) {
		super(new BorderLayout());
		this.algorithms = algorithms;
	}
	
	public abstract AbstractParametersComponent createControl(Algorithm algorithm);
	
	public void initialize(MetaMatrix metamatrix) {
		for(AbstractParametersComponent control : algorithmParametersControlMap.values()) {
			control.initialize(metamatrix);
		}
	}

	/**
	 * Stops at the first problem, shows one error dialog and returns false; the map lookup relies
	 * on addTab having registered every tab's algorithm.
	 */
	public boolean validateParameters() {
		List<Algorithm> selected = getSelectedAlgorithms();
		if(selected.isEmpty()) {
			JOptionPane.showMessageDialog(this, "<html>Please select at least one algorithm.", "No Algorithm Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}		
			
		for(Algorithm algorithm : selected) {
			if(!algorithmParametersControlMap.get(algorithm).validateValues()) {
				JOptionPane.showMessageDialog(this, "<html>The parameters for algorithm " + algorithm.toString() + " are incorrect.", "Incorrect Parameters", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads the checkboxes in tab order, so the result follows the order of the constructor's
	 * array; every tab header is a TabComponent because addTab installs one per tab.
	 */
	public List<Algorithm> getSelectedAlgorithms(){
		List<Algorithm> algorithms = new ArrayList<Algorithm>();
		for(int i=0; i<tabbedPane.getTabCount(); i++) {
			TabComponent tab = (TabComponent) tabbedPane.getTabComponentAt(i);
			if(tab.isSelected()) {
				algorithms.add(tab.getAlgorithm());
			}
		}
		return algorithms;
	}
	
	public List<String> getSelectedAlgorithmsAsStrings(){
		List<String> strings = new ArrayList<String>();
		for(Algorithm algorithm : getSelectedAlgorithms()) {
			strings.add(algorithm.toString());
		}
		return strings;
	}

	public AbstractParametersComponent getParametersComponent(Algorithm algorithm) {
		return algorithmParametersControlMap.get(algorithm);
	}
	
	/**
	 * Calling this a second time would append a second set of tabs and overwrite the map entries.
	 */
	public void initUI() {
		// put the algorithms into the tabbed pane
		Dimension maxSize = new Dimension(0, 0);
		for(Algorithm algorithm : algorithms) {
			AbstractParametersComponent parametersComponent = createControl(algorithm);
			Dimension size = addTab(algorithm, parametersComponent);
			// Width and height are maximised separately, so header sizes 80x20 and 120x18 give
			// 120x20, which every header then receives.
			maxSize = new Dimension(Math.max(maxSize.width, size.width), Math.max(maxSize.height, size.height));
		}

		Dimension maxDim = new Dimension(maxSize.width, maxSize.height);
		for (int i = 0; i < tabbedPane.getTabCount(); i++) {
			TabComponent tc = (TabComponent) (tabbedPane.getTabComponentAt(i));
			tc.setPreferredSize(maxDim);
		}
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}
	
	private Dimension addTab(Algorithm algorithm, AbstractParametersComponent parametersComponent) {		
		// Each panel starts disabled because every checkbox starts unticked.
		parametersComponent.setEnabled(false);
		
		// keep track of the controls that set the algorithm parameters
		int index = tabbedPane.getTabCount();
		algorithmParametersControlMap.put(algorithm, parametersComponent);
		tabbedPane.addTab(algorithm.toString(), parametersComponent);

		TabComponent tabComponent = new TabComponent(tabbedPane, algorithm, index);
		tabbedPane.setTabComponentAt(index, tabComponent);
		
		// The header's preferred size, not the parameters panel's, feeds the common header size in
		// initUI.
		return tabComponent.getPreferredSize();
	}
	
	private void enableAlgorithmOptions(Algorithm algorithm, int index, boolean enabled) {
		// Switches to the toggled tab so the user sees the panel whose state just changed.
		tabbedPane.setSelectedIndex(index);	

		// enable/disable algorithm options
		algorithmParametersControlMap.get(algorithm).setEnabled(enabled);				
	}
	
	/**
	 * Tab header made of the checkbox and the algorithm label, set non-opaque throughout so the
	 * tab background shows through.
	 */
	private class TabComponent extends Box {

		private final JLabel label;
		private final JCheckBox checkbox = new JCheckBox();
		private final JTabbedPane parent;
		private final Algorithm algorithm;
		private final int tabIndex;
		
		public TabComponent(JTabbedPane parent, Algorithm algorithm, int i) {
			super(BoxLayout.X_AXIS);
			label = new JLabel(algorithm.toString());
			this.parent = parent;
			this.algorithm = algorithm;
			this.tabIndex = i;
			
			// toggled on/off
			checkbox.addActionListener(new ActionListener() {									
				@Override
				public void actionPerformed(ActionEvent e) {
					// isSelected here is TabComponent's own method, which reads the checkbox state
					// after the click.
					enableAlgorithmOptions(getAlgorithm(), getTabIndex(), isSelected());
				}
			});
			add(checkbox);
			add(label);
			WindowUtils.setOpaqueRecursive(this, false);
		}
		
		public boolean isSelected() {
			return checkbox.isSelected();
		}
		
		@Override
		public JTabbedPane getParent() {
			return parent;
		}
		
		public Algorithm getAlgorithm() {
			return algorithm;
		}
		
		public int getTabIndex() {
			return tabIndex;
		}
	}
}
