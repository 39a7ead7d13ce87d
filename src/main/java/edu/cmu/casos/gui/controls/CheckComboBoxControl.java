/*
 * A checkbox beside a combo box, where the combo box is usable only while the box is ticked;
 * clicking the box, setChecked and the Selectable methods all keep the two in step. The Selectable
 * methods map straight onto the checked state, so isSelected is true only when the checkbox is
 * both enabled and ticked.
 */
package edu.cmu.casos.gui.controls;

import com.jidesoft.swing.Selectable;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class CheckComboBoxControl<T> extends WindowUtils.VerticalBoxPanel implements Selectable
{
	private final JCheckBox checkBox = new JCheckBox();
	private final JComboBox<T> comboBox = new JComboBox<>();

	public CheckComboBoxControl(String text)
	{
		super();
		// The panel is laid out horizontally, so the combo box sits to the right of the checkbox.
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS  ) );
		checkBox.setText( text );
		checkBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				comboBox.setEnabled( checkBox.isSelected() );
			}
		} );
		checkBox.setSelected( false );
		comboBox.setEnabled( false );
		alignLeft( checkBox, comboBox );
	}

	public JComboBox<T> getComboBox()
	{
		return comboBox;
	}

	public void removeAllItems()
	{
		comboBox.removeAllItems();
	}

	public void addItems( T[] items )
	{
		for( T item : items )
		{
			comboBox.addItem( item );
		}
	}

	public void addItem( T item )
	{
		comboBox.addItem( item );
	}

	public boolean isChecked()
	{
		// A ticked but disabled checkbox counts as unchecked.
		return checkBox.isEnabled() && checkBox.isSelected();
	}

	public void setChecked( boolean value )
	{
		checkBox.setSelected( value );
		comboBox.setEnabled( value );
	}

	public void setEnabledCheckbox( boolean value ) {
		checkBox.setEnabled( value );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		// Enabling turns the combo box on even when the checkbox is unticked.
		checkBox.setEnabled( enabled );
		comboBox.setEnabled( enabled );
	}

	public Object getSelectedItem()
	{
		return comboBox.getSelectedItem();
	}

	public void setSelectedItem( Object optionalNetwork )
	{
		comboBox.setSelectedItem( optionalNetwork );
	}

	@Override
	public void setToolTipText( String string )
	{
		checkBox.setToolTipText( string );
	}

	@Override
	public void setSelected( boolean b )
	{
		setChecked( b );
	}

	@Override
	public boolean isSelected()
	{
		return isChecked();
	}

	public void invertSelected()
	{
		setSelected( !isSelected() );
	}
}
