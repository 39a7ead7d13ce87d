package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.gui.util.ComboBoxUtils;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Combo box that contains a list of headers and convenience methods to access currently selected header.
 */
public class HeaderComboBox extends JComboBox<Object> {

	public HeaderComboBox() {
		super();
	}

	/**
	 * The items come from ComboBoxUtils.createSelectItems, so non-Header entries may be present.
	 * getSelectedHeader returns null for those.
	 */
	public void populateWithSelect(List<Header> headers) {
		ComboBoxUtils.populate(this, ComboBoxUtils.createSelectItems(headers.toArray()));
	}
	
	public Header getSelectedHeader() {
		Object object = getSelectedItem();
		return (Header)(object instanceof Header ? object : null);
	}

	/**
	 * Returns -1 when no Header is selected.
	 */
	public int getSelectedHeaderOrdinal() {
		Header header = getSelectedHeader();
		return header == null ? -1 : header.getOrdinal();
	}

	/**
	 * Ensure that the header combo box has a header selected.
	 * Announce error to user with a modal dialog if no header is selected, and return false.
	 *
	 * @param parent parent component for the error modal dialog
	 * @param messageString standard message for the modal dialog if shown
	 * @param messageTitle title message for the error modal dialog if shown
	 * @return false if no header selected
	 */
	public boolean validateControlState(Component parent, String messageString, String messageTitle) {
		if (getSelectedHeader() == null) {
			JOptionPane.showMessageDialog(parent, messageString, messageTitle, JOptionPane.ERROR_MESSAGE);
			requestFocusInWindow();
			return false;
		}
		return true;
	}
}
