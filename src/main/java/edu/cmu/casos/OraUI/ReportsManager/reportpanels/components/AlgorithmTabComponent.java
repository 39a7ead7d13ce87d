/*
 * Builds a panel with one left-side tab per algorithm, each tab holding that algorithm's parameter
 * panel and a header checkbox that marks the algorithm as chosen. A subclass supplies each
 * parameter panel through createControl. initUI builds the tabs and fills the algorithm-to-panel
 * map, so it has to run before initialize, which passes the meta-matrix to each panel. Until then
 * the map is empty, and getSelectedAlgorithms returns an empty list because it reads the tab
 * headers. validateParameters then checks that at least one algorithm is ticked and that each
 * ticked panel accepts its values.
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
import javax.swing.JTabbedPane;

/**
 * Encapsulates an atomic set of algorithm-parameter pairs.
 */
public abstract class AlgorithmTabComponent<Algorithm> extends JPanel
{

	private final Algorithm[] algorithms;
	private final JTabbedPane parameterTabs = new JTabbedPane(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
	/**
	 * Filled only by addTab, with one entry per algorithm; a duplicate algorithm key would replace
	 * the earlier panel here while both tabs stay.
	 */
	private final Map<Algorithm, AbstractParametersComponent> algorithmParametersControlMap = new HashMap<Algorithm, AbstractParametersComponent>();
	private String title;

	public AlgorithmTabComponent(Algorithm[] algorithms)
	{
		super(new BorderLayout());
		this.algorithms = algorithms;
	}

	public abstract AbstractParametersComponent createControl(Algorithm algorithm);

	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Must call this method before displaying the component.
	 * @param mm
	 */
	public void initialize(MetaMatrix mm)
	{
		// Iterates the map, so if initUI has not run yet no panel receives the meta-matrix.
		for (AbstractParametersComponent control : algorithmParametersControlMap.values())
		{
			control.initialize(mm);
		}
	}

	public boolean validateParameters()
	{
		// Validates all parameters of all selected algorithms.
		List<Algorithm> selectedAlgorithms = getSelectedAlgorithms();
		// Shows an error dialog and stops at the first failure, so the user sees at most one
		// message per call.
		if (selectedAlgorithms.isEmpty())
		{
			JOptionPane.showMessageDialog(this, "<html>Please select at least one algorithm.", "No Algorithm Selected", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (Algorithm algorithm : selectedAlgorithms)
		{
			// The map lookup succeeds because each ticked header belongs to a tab that addTab also
			// put in the map.
			if (!algorithmParametersControlMap.get(algorithm).validateValues())
			{
				JOptionPane.showMessageDialog(this, "<html>The parameters for algorithm " + algorithm.toString() + " are incorrect.", "Incorrect Parameters", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	public List<Algorithm> getSelectedAlgorithms()
	{
		List<Algorithm> selected = new ArrayList<Algorithm>();
		for (int tabIndex = 0; tabIndex < parameterTabs.getTabCount(); tabIndex++)
		{
			// The cast holds because addTab installs a TabComponent as the header of every tab it
			// creates.
			TabComponent tabComponent = (TabComponent)parameterTabs.getTabComponentAt(tabIndex);
			if (tabComponent.isSelected()) selected.add(tabComponent.getAlgorithm());
		}
		return selected;
	}

	public List<String> getSelectedAlgorithmsAsStrings()
	{
		List<String> results = new ArrayList<String>();

		for (Algorithm algorithm : getSelectedAlgorithms())
		{
			results.add(algorithm.toString());
		}

		return results;
	}

	/**
	 * @param algorithm
	 * @return the parameters component of the algorithm
	 */
	public AbstractParametersComponent getParametersComponent(Algorithm algorithm)
	{
		return algorithmParametersControlMap.get(algorithm);
	}


	public void initUI()
	{
		Box contentBox = Box.createVerticalBox();
		if (getTitle() != null)
		{
			contentBox.add(WindowUtils.alignLeft(getTitle()));
			contentBox.add(Box.createVerticalStrut(5));
		}
		int maxWidth = 0;
		int maxHeight = 0;
		// Each header's preferred size is collected, for example widths 80 and 120 and heights 20
		// and 24, giving 120 by 24 for every header.
		for (Algorithm algorithm : algorithms)
		{
			AbstractParametersComponent parametersControl = createControl(algorithm);
			Dimension preferredSize = addTab(algorithm, parametersControl);
			maxWidth = Math.max(maxWidth, preferredSize.width);
			maxHeight = Math.max(maxHeight, preferredSize.height);
		}
		Dimension preferredSize = new Dimension(maxWidth, maxHeight);
		// Gives all headers the same size so the left-side tab column lines up.
		for (int tabIndex = 0; tabIndex < parameterTabs.getTabCount(); tabIndex++)
		{
			TabComponent tabComponent = (TabComponent)parameterTabs.getTabComponentAt(tabIndex);
			tabComponent.setPreferredSize(preferredSize);
		}

		contentBox.add(WindowUtils.alignLeft(parameterTabs));
		this.add(WindowUtils.alignLeft(contentBox), BorderLayout.CENTER);
	}

	/**
	 * @param algorithm
	 * @param parametersControl
	 * @return the preferred size of the tab header
	 */
	private Dimension addTab(Algorithm algorithm, AbstractParametersComponent parametersControl)
	{
		// Each panel starts disabled and is enabled only when its header checkbox is ticked.
		parametersControl.setEnabled(false);
		// Read before addTab, so it equals the index the new tab will get.
		final int index = parameterTabs.getTabCount();
		algorithmParametersControlMap.put(algorithm, parametersControl);
		// Add the tab holding the parameters control
		parameterTabs.addTab(algorithm.toString(), parametersControl);
		TabComponent tabComponent = new TabComponent(parameterTabs, algorithm, index);
		parameterTabs.setTabComponentAt(index, tabComponent);
		return tabComponent.getPreferredSize();
	}

	private void enableAlgorithmOptions(Algorithm algorithm, int index, boolean newState)
	{
		// Brings the toggled algorithm's tab to the front so the user sees its panel become
		// enabled or disabled.
		parameterTabs.setSelectedIndex(index);
		AbstractParametersComponent control = algorithmParametersControlMap.get(algorithm);
		control.setEnabled(newState);
	}

	private class TabComponent extends Box
	{
		private final JLabel label;
		private final JCheckBox checkbox = new JCheckBox();
		private final JTabbedPane parent;
		private final Algorithm algorithm;
		private final int tabIndex;

		public TabComponent(final JTabbedPane parent, Algorithm algorithm, final int tabIndex)
		{
			super(BoxLayout.X_AXIS);
			this.label = new JLabel(algorithm.toString());
			this.parent = parent;
			this.algorithm = algorithm;
			this.tabIndex = tabIndex;

			// Inside the listener, getAlgorithm, getTabIndex and isSelected are TabComponent's own
			// methods, so the current checkbox state is passed on.
			checkbox.addActionListener(new ActionListener()
									{

										@Override
										public void actionPerformed(ActionEvent e)
										{
											enableAlgorithmOptions(getAlgorithm(),
																	getTabIndex(),
																	isSelected());
										}
									});
			add(checkbox);
			add(label);

			// make the tab header transparent
			WindowUtils.setOpaqueRecursive(this, false);
		}

		/**
		 * Reports the header checkbox, which is what getSelectedAlgorithms uses to decide whether
		 * an algorithm is chosen.
		 */
		public boolean isSelected()
		{
			return checkbox.isSelected();
		}

		/**
		 * @return the parent
		 */
		public JTabbedPane getParent()
		{
			return parent;
		}

		/**
		 * @return the algorithm
		 */
		public Algorithm getAlgorithm()
		{
			return algorithm;
		}

		/**
		 * @return the tabIndex
		 */
		public int getTabIndex()
		{
			return tabIndex;
		}
	}

	public interface IParametersComponent<Algorithm>
	{
		public JComponent getComponent();

		public Algorithm getAlgorithm();

		public boolean validateValues();

		/**
		 * Ensures that the UI controls are updated with information based on the
		 * passed metamatrix. Always called before a dialog is displayed.
		 * @param mm
		 */
		public void initialize(MetaMatrix mm);
	}

	/**
	 * Provides a common border for parameters components and a reference to the algorithm.
	 */
	public abstract class AbstractParametersComponent extends JPanel implements IParametersComponent<Algorithm>
	{

		private final Algorithm algorithm;

		/**
		 * Constructor.
		 * @param algorithm
		 */
		public AbstractParametersComponent(Algorithm algorithm)
		{
			this.algorithm = algorithm;
			this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(algorithm.toString() + " algorithm parameters"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			this.setLayout(new BorderLayout());
			this.setOpaque(false);
		}

		/**
		 * @return the algorithm
		 */
		@Override
		public Algorithm getAlgorithm()
		{
			return algorithm;
		}

		@Override
		public JComponent getComponent()
		{
			return this;
		}

		/**
		 * Does nothing by default; subclasses that depend on the meta-matrix override it.
		 */
		@Override
		public void initialize(MetaMatrix mm)
		{
		}

		// Nested child components are not automatically enabled, so we enable them explicitly.
		@Override
		public void setEnabled(boolean enabled)
		{
			super.setEnabled(enabled);
			setChildrenEnabled(this, enabled);
		}

		/**
		 * Descends only into Box and JPanel children; any other component is enabled or disabled
		 * itself, but its own children are left unchanged.
		 */
		private void setChildrenEnabled(JComponent parent, boolean enabled)
		{
			for (int i = 0; i < parent.getComponentCount(); i++)
			{
				Component component = parent.getComponent(i);
				component.setEnabled(enabled);
				if (component instanceof Box || component instanceof JPanel)
				{
					setChildrenEnabled((JComponent)component, enabled);
				}
			}
		}
	}
}
