/*
 * Wraps a KeySetSimpleFilterPanel in a collapsible panel that adds a row with a "Clear filters"
 * button and "all"/"at least one" radio buttons. Filters, reset, controller and grid setup all
 * pass through to the inner search panel, and getFilterConnector reports AND or OR from the radio
 * state. The three buttons call back into the controller stored in the inner panel, so
 * setKeySetFilterController must be called before the user clicks them. Collapsing drops the
 * button row and expanding puts it back below the search bar.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.controls.ToggleablePanel;
import edu.cmu.casos.gui.keyset.controller.IKeySetFilterController;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.filter.KeySetFilter;
import edu.cmu.casos.gui.util.WindowUtils;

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

/**
 * A panel with a toggler button to show/hide filters with an AND/OR button to allow the user
 * to compose the filters.  Support for switching out the actual filter component is supported.
 */
public class KeySetToggleableFilterPanel<ItemType> extends ToggleablePanel
	implements IKeySetFilterViewControl<ItemType>
{
	private final KeySetSimpleFilterPanel<ItemType> filterControl = new KeySetSimpleFilterPanel<ItemType>();
	private JRadioButton andButton;
	private JRadioButton orButton;

	@Override
	public FilterFactory.Connector getFilterConnector()
	{
		// KeySetGridView uses this value instead of its own connector once this panel is
		// installed; because the AND button starts selected, the default is AND.
		return andButton.isSelected() ? FilterFactory.Connector.AND : FilterFactory.Connector.OR;
	}

	/**
	 * Runs after super(20) returns and before the constructor body, and createFilterRulePanel
	 * assigns andButton and orButton on the way, so both exist before the constructor calls
	 * collapse or expand.
	 */
	private KeySetToggleableFilterPanel<ItemType>.ExpandableFilter panel = new ExpandableFilter(filterControl.getPanel(), createFilterRulePanel());

	/**
	 * Create a filter with a toggle button to show and hide filters.  Specify
	 * the initial state to expand or collapse.
	 * @param collapsed Initial state
	 */
	public KeySetToggleableFilterPanel(boolean collapsed)
	{
		super(20);
		// One component serves both states; ExpandableFilter changes its own content instead of
		// being swapped out.
		super.setCollapsedComponent(panel);
		super.setExpandedComponent(panel);
		if (collapsed)
			collapse();
		else
			expand();
	}

	@Override
    public void collapse()
	{
		super.collapse();
		// panel is still null if this runs from the superclass constructor, before field
		// initializers have run.
		if (panel != null)
			panel.collapse();
	}

	@Override
	public void expand()
	{
		super.expand();
		if (panel != null)
			panel.expand();
	}

    private JPanel createFilterRulePanel()
    {
        ButtonGroup andOrButtonGroup = new ButtonGroup();
        andButton = createAndButton(andOrButtonGroup);
        orButton = createOrButton(andOrButtonGroup);

        // Three preferred-width columns in one row, filled below by "column,row" constraints:
        // reset, then AND, then OR.
        double[][] size = {{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                           {TableLayout.PREFERRED}};

        TableLayout layout = new TableLayout(size);
        layout.setHGap(5);
        JPanel panel = new JPanel(layout);

        panel.add(createFilterResetButton(), "0,0");
        panel.add(andButton, "1,0");
        panel.add(orButton, "2,0");

        WindowUtils.setOpaqueRecursive(panel, false);

        panel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));

        return panel;
    }

    private JRadioButton createOrButton(ButtonGroup buttonGroup)
    {
        JRadioButton b = new JRadioButton("<html>Match <b>at least one</b>");
        b.setToolTipText("<html>Only show items that match one or more filters.");
        b.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent event)
            {
            	// Through runFilters the grid reads getFilterConnector again, so the new choice
            	// takes effect at once.
            	getKeySetFilterController().runFilters();
            }
        });
        b.setSelected(false);
        buttonGroup.add(b);
        return b;
    }

    private JRadioButton createAndButton(ButtonGroup buttonGroup)
    {
        JRadioButton b = new JRadioButton("<html>Match <b>all</b>");
        b.setToolTipText("<html>Only show items that match all of the filters.");
        b.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent event)
            {
            	// The ButtonGroup has already deselected the OR button when this fires.
            	getKeySetFilterController().runFilters();
            }
        });
        b.setSelected(true);
        buttonGroup.add(b);
        return b;
    }

    private JButton createFilterResetButton()
    {
        JButton button = new JButton("Clear filters");
        button.setToolTipText("<html>&nbsp;Clear all filters and make all items visible");
        button.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent event)
            {
            	// The controller clears the search text through resetFilters and makes every item
            	// visible.
            	getKeySetFilterController().resetFilters();
            }
        });
        return button;
    }

    class ExpandableFilter extends JPanel
    {
    	final JComponent fixedPanel;
    	final JComponent extensionPanel;

    	ExpandableFilter(JComponent fixedPanel, JComponent extensionPanel)
    	{
    		super(new BorderLayout());
    		this.fixedPanel = fixedPanel;
    		this.extensionPanel = extensionPanel;

    		add(fixedPanel, BorderLayout.NORTH);
    	}

    	void collapse()
    	{
    		// Removing a component that is not present leaves the panel unchanged, so repeated
    		// collapse calls are allowed.
    		remove(extensionPanel);
    	}

    	void expand()
    	{
    		// Container.add first detaches a component from its current parent, so repeated expand
    		// calls leave a single copy.
    		add(extensionPanel, BorderLayout.SOUTH);
    	}
    }

	@Override
	public List<KeySetFilter<ItemType>> getFilters()
	{
		return filterControl.getFilters();
	}

	@Override
	public void resetFilters()
	{
		filterControl.resetFilters();
	}

	@Override
	public JPanel getPanel()
	{
		return this;
	}

	@Override
	public void initializeFilters(IKeySetGridView<ItemType> keysetGrid)
	{
		filterControl.initializeFilters(keysetGrid);
	}

	@Override
	public void setKeySetFilterController(IKeySetFilterController<ItemType> controller)
	{
		filterControl.setKeySetFilterController(controller);
	}

	@Override
	public IKeySetFilterController<ItemType> getKeySetFilterController()
	{
		return filterControl.getKeySetFilterController();
	}

}
