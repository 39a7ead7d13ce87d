/*
 * Preference page for the look and feel, restoring the docking layout, background color, toolbar
 * icon size and tooltips. apply pushes tooltips, look and feel and background color into the
 * running program; the docking and toolbar settings are only loaded and saved through
 * ControlPanel.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants.Preference;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * A ControlPanel representing the 'General' Preferences page. These include the
 * general preferences related to the look-and-feel and appearance of the user
 * interface.
 * 
 */
public class GeneralPanel extends ControlPanel
{
	/**
	 * Lists the class name of each installed look and feel, which is what the combo box offers and
	 * what UIManager.setLookAndFeel accepts.
	 */
	static Object[] getLookAndFeelClassnames()
	{
		UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
		String[] array = new String[lafs.length];
		for(int i = 0; i < array.length; i++)
			array[i] = lafs[i].getClassName();
		return array;
	}

	public GeneralPanel(OraController controller)
	{
		super(controller, "General", "<html>These are general preference settings that apply"
				+ " to the entire user interface.");
	}

	protected void createControls()
	{
		controlList.add(new ComboBoxControl(Preference.LOOK_AND_FEEL, getLookAndFeelClassnames()));
		controlList.add(new CheckBoxControl(Preference.RESTORE_DOCKING_WINDOW_LAYOUT));
		controlList.add(new ColorControl(Preference.APPLICATION_BACKGROUND_COLOR));
		controlList.add(new CheckBoxControl(Preference.LARGE_TOOLBAR_ICONS));
		controlList.add(new CheckBoxControl(Preference.ENABLE_TOOL_TIPS));
	}

	public void apply()
	{
		for(IPreferenceControl control : controlList) {
			switch(control.getPreference()) {
				case ENABLE_TOOL_TIPS:
					ToolTipManager.sharedInstance().setEnabled((Boolean) control.getValue());
					break;
				case LOOK_AND_FEEL:
					try {
						String previous = UIManager.getLookAndFeel().getClass().getName();
						// Skips the switch when the chosen class is already active, which avoids a
						// full component tree update; an unknown typed name makes setLookAndFeel
						// throw, and the exception is caught and printed.
						if(!((String) control.getValue()).equals(previous)) {
							UIManager.setLookAndFeel((String) control.getValue());
							SwingUtilities.updateComponentTreeUI(oraController.getOraFrame());
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case APPLICATION_BACKGROUND_COLOR:
					oraController.getOraFrame().setUIBackground((Color) control.getValue());
					break;
			}
		}
	}
}
