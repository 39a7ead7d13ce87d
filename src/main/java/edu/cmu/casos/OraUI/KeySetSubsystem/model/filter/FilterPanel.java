/*
 * A Swing panel that shows a FilterTable of filter rows beside a New filter button and an
 * exclusive And/Or choice. Editing a row, or switching the connector while some row holds a
 * non-empty filter, notifies each registered FilterEventListener. getFilter joins the rows'
 * non-empty filters into a CompoundFilter under the selected connector, or returns null if any row
 * has no filter.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.model.filter;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.CompoundFilter;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.Connector;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.Field;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.IField;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.IFilter;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class FilterPanel<T> extends JPanel 
{
	private final FilterTable<T> table;
	private JScrollPane scrollTablePane;
	
	private final JButton newButton = new JButton("New filter");
	private final JRadioButton andButton = new JRadioButton("And", true);
	private final JRadioButton orButton = new JRadioButton("Or");
	
	public FilterPanel(FilterFactory<T> filterFactory, List<? extends IField> fields) 
	{
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
				
		// Add the table
		table = new FilterTable<T>(filterFactory, fields);
		table.setRowHeight(22);

		configureButtons();
		layoutControls();
		
		// Row inserts and deletes are ignored, so adding a blank row with New filter does not
		// re-apply filtering; any other model change, such as an edited cell, does.
		table.getModel().addTableModelListener(new TableModelListener() 
		{
			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType() != TableModelEvent.INSERT && e.getType() != TableModelEvent.DELETE) {
					fireApplyFilterEvent();
				}
			}
		});
	}
	// Event listener
	
	public static interface FilterEventListener extends EventListener 
	{
		void applyFilter();
	}
	
	public void addFilterEventListener(final FilterEventListener listener) {
		// Uses the listener list inherited from JComponent, keyed by the listener interface.
		listenerList.add(FilterEventListener.class, listener);
	}
	
	public void removeFilterEventListener(final FilterEventListener listener) {
		listenerList.remove(FilterEventListener.class, listener);
	}

	private void fireApplyFilterEvent() {
		// Listeners are notified from the last registered to the first.
		FilterEventListener[] listeners = listenerList.getListeners(FilterEventListener.class);
        for (int i = listeners.length - 1; i >=0; i--) {  // from last to first
        	listeners[i].applyFilter();
		}
	}
	
	/**
	 * True when there are no rows, or when every row gives a null or empty filter.
	 */
	public boolean isEmpty() 
	{
		// Check if all the filters are empty
		for (int i=0; i < table.getRowCount(); i++) 
		{
			IFilter<T> filter = table.getFilter(i);
			if (filter != null)
				if ( !filter.isEmpty())
					return false;
		}
		
		return true;
	}
	
	public void clear() {	
		table.clear();
	}
	
	@SuppressWarnings("unchecked")
	public CompoundFilter<T> getFilter() 
	{
		// Combine all the row filters
		List<IFilter<T>> filters = new ArrayList<IFilter<T>>();
		for (int i=0; i < table.getRowCount(); i++) 
		{
			IFilter<T> filter = table.getFilter(i);
			
			// Return a null filter to allow distinction from an empty filter
			if ( filter == null ) {
				return null;
			}

			// Add not empty filters
			if  (!filter.isEmpty()) {
				filters.add(filter);
			}
		}
		
		// Return a compound filter
		return new CompoundFilter<T>(filters, getConnector());
	}
	
	private Connector getConnector() {
		return andButton.isSelected() ? Connector.AND : Connector.OR;
	}
	
	private void layoutControls() 
	{
		// Config scroll bars
		scrollTablePane = new JScrollPane(table);
		table.setFillsViewportHeight(true);
		
		// No headers
		table.setTableHeader(null);
		scrollTablePane.setColumnHeaderView(null);
		
		add(scrollTablePane);
		add(Box.createHorizontalStrut(5));
		
		Box right = Box.createVerticalBox();
		
		right.add(WindowUtils.alignLeft(newButton));
		
		andButton.setToolTipText("<html>Logical AND the filter rows");
		orButton.setToolTipText("<html>Logical OR the filter rows");

		Box t = Box.createHorizontalBox();
		t.add(andButton);
		t.add(orButton);
		right.add(WindowUtils.alignLeft(t));
		
		right.add(Box.createGlue());
		add(right);
		
		WindowUtils.setOpaqueRecursive(this, false);
	}
	
	protected void configureButtons() 
	{
		newButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				table.addRow();
				repaint();
			}
		});
		
		newButton.setToolTipText("<html>Add a new filter row");

		// Switching the connector re-applies only when some row has a non-empty filter; with none,
		// the compound result is the same for AND and OR.
		andButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isEmpty()) {
					fireApplyFilterEvent();
				}
			}
		});
		
		orButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isEmpty()) {
					fireApplyFilterEvent();
				}
			}
		});
		
		// The group makes And and Or mutually exclusive; And is selected at construction, and
		// getConnector reads OR whenever And is not selected.
		ButtonGroup group = new ButtonGroup();
		group.add(andButton);
		group.add(orButton);
	}

	public FilterTable<T> getTable() {
		return table;
	}

	public JScrollPane getTableScrollPane() {
		return scrollTablePane;
	}

	public static void main(String[] args) throws Exception 
	{
		JFrame frame = new JFrame("Filter Panel Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		WindowUtils.setNativeLookAndFeel();
		
		List<Field> fields = new ArrayList<Field>();
		fields.add(new Field(new KeySetProperty("ID")));
		fields.add(new Field(new KeySetProperty("Jeff")));
		// Builds the panel with a null factory and two fields, only to show the layout.
		FilterPanel<String> panel = new FilterPanel<String>(null, fields);
		panel.getTable().setTableHeader(null);
		panel.getTableScrollPane().setColumnHeaderView(null);
		
		frame.add(panel, BorderLayout.CENTER);
		
		frame.setSize(300,200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
