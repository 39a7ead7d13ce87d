/*
 * Draws each profile in a list or drop-down as one shared JLabel holding the profile's name.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.NetMapper.NetMapperProfile;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class T2NProfileDropDownRenderer extends JLabel implements ListCellRenderer {
	 
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		// Selection background
		if ( isSelected ) {
			// Only the background follows selection; the foreground keeps whatever was last set.
			setBackground(list.getSelectionBackground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		
		// Value is a profile
		NetMapperProfile p = (NetMapperProfile) value;
		
		// A null value leaves the previous text in place.
		if ( p != null ) {
			setText(p.getName());
			setFont(list.getFont());
		}
		
		return this;
		
	}

}
