/*
 * Builds a search bar with an icon and a text field sharing one border, an AND/OR combo box, and a
 * Create a new node button that starts hidden. It holds no controller. Text edits reported by the
 * document decorator, and combo selections, notify registered listeners through searchChanged, and
 * the create button notifies them through createFromSearch. Listeners are kept in the inherited
 * listenerList under the nested EventListener type, and callers read the text and the connector
 * back through the getters.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DocumentTimerDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimpleFilterPanel extends JPanel
{
	private final JTextField searchTextField = new JTextField();
	private final JButton createButton = new JButton("Create a new node");
	/**
	 * Holds every Connector value; a combo box built from an array selects its first element, so a
	 * connector is chosen from the start.
	 */
	private final JComboBox andOrComboBox = new JComboBox(FilterFactory.Connector.values());

	/**
	 * Extends java.util.EventListener so instances can be kept in the inherited listenerList;
	 * inside this class the simple name refers to this nested type.
	 */
	public interface EventListener extends java.util.EventListener
	{
		public void searchChanged();
		public void createFromSearch();
	}

	public SimpleFilterPanel()
	{
		super();
		// The field is initialized where it is declared, so it exists before initialize runs and
		// its document can be decorated first.
		DocumentTimerDecorator.decorate(searchTextField.getDocument(), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireChangedEvent();
			}
		});
		initialize();
	}
	private void initialize()
	{
		setLayout(new BorderLayout());

		JLabel searchLabel = new JLabel(OraConstants.SEARCH_ICON);
		searchLabel.setBackground(Color.white);
		searchLabel.setOpaque(true);
		add(createSearchPanel(searchLabel), BorderLayout.NORTH);

		setAlignmentX(Component.LEFT_ALIGNMENT);

		setOpaque(false);
	}

	public JButton getCreateButton()
	{
		return createButton;
	}
	/**
	 * When the button is being hidden, focus goes back to the search field first.
	 */
	public void setCreateButtonVisible(boolean visible)
	{
		if(!visible)
		{
			searchTextField.requestFocus();
		}
		createButton.setVisible(visible);
	}

	public void addEventListener(SimpleFilterPanel.EventListener listener)
	{
		// Keyed by the nested type, so fireChangedEvent and fireCreateEvent find exactly these
		// listeners.
		listenerList.add(EventListener.class, listener);
	}

	public void removeEventListener(SimpleFilterPanel.EventListener listener)
	{
		listenerList.remove(EventListener.class, listener);
	}

	public String getSearchText()
	{
		return searchTextField.getText();
	}
	public void clearSearchText()
	{
		searchTextField.setText("");
	}
	public FilterFactory.Connector getFilterConnector()
	{
		return (FilterFactory.Connector) andOrComboBox.getSelectedItem();
	}
	public boolean isAndSelected()
	{
		// Comparing by identity is correct for enum constants.
		return andOrComboBox.getSelectedItem() == FilterFactory.Connector.AND;
	}
	
	private Box createSearchPanel(JLabel searchLabel)
	{
		Box searchBox = Box.createHorizontalBox();

		Box fieldBorderBox = Box.createHorizontalBox();
		// The field's border moves to the enclosing box, so the icon and the field look like one
		// bordered input.
		fieldBorderBox.setBorder(searchTextField.getBorder());
		searchTextField.setBorder(BorderFactory.createEmptyBorder());

		searchLabel.setBorder(BorderFactory.createEmptyBorder(2,4,2,5));
		searchLabel.setBackground(Color.white);
		fieldBorderBox.add(searchLabel);
		fieldBorderBox.add(searchTextField);
		searchBox.add(WindowUtils.alignLeft(fieldBorderBox));

		andOrComboBox.setToolTipText("""
<html>Select a filter rule:<br>&bull; AND to match <b>all</b> filters<br>&bull; OR to match <b>at least one</b> filter""");
		// Attached after the combo box was filled during construction, so only later selections
		// notify listeners.
		andOrComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireChangedEvent();
			}
		});

		searchBox.add(Box.createHorizontalStrut(1));
		searchBox.add(andOrComboBox);

		// Stays hidden until setCreateButtonVisible(true) is called.
		createButton.setVisible(false);
		createButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fireCreateEvent();
			}
		});
		searchBox.add(createButton);
		WindowUtils.setOpaqueRecursive(searchBox, true);
		return searchBox;
	}

	private void fireChangedEvent()
	{
		// getListeners returns a new array, so listeners added or removed during dispatch do not
		// disturb this loop; with none registered, nothing happens.
		EventListener[] listeners = listenerList.getListeners(EventListener.class);
		for(EventListener listener : listeners)
		{
			listener.searchChanged();
		}
	}
	private void fireCreateEvent()
	{
		EventListener[] listeners = listenerList.getListeners(EventListener.class);
		for(EventListener listener : listeners)
		{
			listener.createFromSearch();
		}
	}
}
