/*
 * Wraps a KeySetSimpleFilterPanel and adds a rule row with a Clear filters button and two radio
 * buttons that choose whether items must match all filters or at least one. Filter building,
 * reset, grid setup and the controller reference are all delegated to the inner panel; only the
 * connector comes from the radio buttons here. Clicking either radio button reruns the filters,
 * and the clear button asks the controller to reset, both through the controller held by the inner
 * panel. Collapsing hides the rule row by removing it from a single ExpandableFilter that serves
 * as both the collapsed and the expanded component.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetFilterController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.ToggleablePanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class KeySetToggleableFilterPanel<ItemType> extends ToggleablePanel implements IKeySetFilterViewControl<ItemType> {
	/**
	 * Owns the search field, the match operation and the controller reference that every
	 * delegating method below reaches.
	 */
	private final IKeySetFilterViewControl<ItemType> filterControl = new KeySetSimpleFilterPanel<>();
	/**
	 * Initialized after filterControl, whose panel it needs. createFilterRulePanel assigns
	 * andButton and orButton as a side effect. Those two fields have no initializer, so the
	 * assignment survives; an initializer such as = null would run afterwards and erase it.
	 */
	private ExpandableFilter panel = new ExpandableFilter(
			filterControl.getPanel(),
			createFilterRulePanel()
	);
	private JRadioButton andButton;
	private JRadioButton orButton;

	public KeySetToggleableFilterPanel(boolean collapsed) {
		// While this super call runs, no field of this class is initialized yet, including panel.
		super(20);

		// The same panel serves both states; the visible difference comes from collapse and expand
		// adding or removing its rule row.
		super.setCollapsedComponent(panel);
		super.setExpandedComponent(panel);

		if (collapsed) {
			collapse();
		} else {
			expand();
		}
	}

	private JPanel createFilterRulePanel() {
		ButtonGroup filterRuleButtonGroup = new ButtonGroup();

		// Match all starts selected, so a new panel combines filters with AND.
		andButton = createAndButton(filterRuleButtonGroup);
		orButton = createOrButton(filterRuleButtonGroup);

		double[][] layoutData =
				new double[][]{
						{
								TableLayout.PREFERRED,
								TableLayout.PREFERRED,
								TableLayout.PREFERRED
						},
						{TableLayout.PREFERRED,}
				};
		TableLayout layout = new TableLayout(layoutData);
		layout.setHGap(5);
		JPanel filterPanel = new JPanel(layout);

		// One row of three cells at preferred width, 5 pixels apart: the reset button, then the
		// AND choice, then the OR choice.
		filterPanel.add(createFilterResetButton(), "0,0");
		filterPanel.add(andButton, "1,0");
		filterPanel.add(orButton, "2,0");

		WindowUtils.setOpaqueRecursive(filterPanel, false);
		filterPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

		return filterPanel;
	}

	private JRadioButton createOrButton(ButtonGroup buttonGroup) {
		final JRadioButton orButton;
		orButton = new JRadioButton("<html>Match <b>at least one</b>");
		orButton.setToolTipText("<html>Only show items that match one or more filters.");
		// The controller is reached through the inner panel, so setKeySetFilterController must
		// have been called before this button can be used.
		orButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getKeySetFilterController().runFilters();
			}
		});
		orButton.setSelected(false);
		buttonGroup.add(orButton);
		return orButton;
	}

	private JRadioButton createAndButton(ButtonGroup buttonGroup) {
		final JRadioButton andButton;

		andButton = new JRadioButton("<html>Match <b>all</b>");
		andButton.setToolTipText("<html>Only show items that match all of the filters.");
		andButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getKeySetFilterController().runFilters();
			}
		});
		andButton.setSelected(true);
		buttonGroup.add(andButton);
		return andButton;
	}

	private JButton createFilterResetButton() {
		final JButton button;
		button = new JButton("Clear filters");
		button.setToolTipText("<html>&nbsp;Clear all filters and make all items visible");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Goes through the controller, so the controller decides what a reset involves;
				// this class's own resetFilters clears only the inner search text.
				getKeySetFilterController().resetFilters();
			}
		});
		return button;
	}

	public void collapse() {
		super.collapse();
		// Null if reached from the superclass constructor, because field initializers run only
		// after super returns.
		if (this.panel != null) {
			this.panel.collapse();
		}
	}

	public void expand() {
		super.expand();
		if (this.panel != null) {
			this.panel.expand();
		}
	}

	/**
	 * Filters come only from the inner panel's search text and operation; the rule row adds none.
	 */
	public List<KeySetFilter<ItemType>> getFilters() {
		return this.filterControl.getFilters();
	}

	public void resetFilters() {
		this.filterControl.resetFilters();
	}

	@Override
	public JPanel getPanel() {
		return this;
	}

	@Override
	public void initializeFilters(IKeySetGridView<ItemType> keySetGridView) {
		this.filterControl.initializeFilters(keySetGridView);
	}

	@Override
	public void setKeySetFilterController(IKeySetFilterController<ItemType> filterController) {
		this.filterControl.setKeySetFilterController(filterController);
	}

	@Override
	public IKeySetFilterController<ItemType> getKeySetFilterController() {
		return this.filterControl.getKeySetFilterController();
	}

	public FilterFactory.Connector getFilterConnector() {
		// Reads the radio group at call time. The group allows only one selected button, and AND
		// is selected at the start.
		return (this.andButton.isSelected()) ? FilterFactory.Connector.AND : FilterFactory.Connector.OR;
	}

	/**
	 * Keeps the search panel fixed at the top and shows the rule panel at the bottom only while
	 * expanded.
	 */
	class ExpandableFilter extends JPanel {
		final JComponent fixedPanel;
		final JComponent extensionPanel;

		ExpandableFilter(JComponent fixedPanel, JComponent extensionPanel) {
			super(new BorderLayout());
			this.fixedPanel = fixedPanel;
			this.extensionPanel = extensionPanel;

			add(fixedPanel, BorderLayout.NORTH);
		}

		void collapse() {
			// Removing a component that is not a child does nothing, so repeated collapses cause
			// no error.
			remove(extensionPanel);
		}

		void expand() {
			// Adding the same child again moves it rather than duplicating it, because Swing first
			// removes a component from its current parent.
			add(extensionPanel, BorderLayout.SOUTH);
		}
	}
}
