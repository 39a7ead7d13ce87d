/*
 * Builds the General preferences page by putting five controls into the controlList inherited from
 * ControlPanel: tool tips, docking-layout restore, look and feel, background color and large
 * toolbar icons. apply then pushes some of these settings into the running interface.
 */
package edu.cmu.casos.OraUI.preferences;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class GeneralPanel extends ControlPanel {

	/**
	 * Returns the class names of the installed look-and-feels in the order Swing lists them, as
	 * the choices for the look-and-feel combo box.
	 */
	static Object[] getLookAndFeelClassnames() {
		UIManager.LookAndFeelInfo[] lookAndFeels = UIManager
				.getInstalledLookAndFeels();
		String[] classnames = new String[lookAndFeels.length];
		for (int i = 0; i < classnames.length; i++) {
			classnames[i] = lookAndFeels[i].getClassName();
		}
		return classnames;
	}

	public GeneralPanel(OraController controller) {
		super(controller,
                "<html>These are general preference settings that apply to the entire user interface.");
		setBorder(new EmptyBorder(10, 10, 10, 10));
	}

	@Override
	protected void createControls() {
		controlList.add(new CheckBoxControl(
				OraConstants.Preference.ENABLE_TOOL_TIPS));
		controlList.add(new CheckBoxControl(
				OraConstants.Preference.RESTORE_DOCKING_WINDOW_LAYOUT));
		controlList.add(new ComboBoxControl(OraConstants.Preference.LOOK_AND_FEEL,
				getLookAndFeelClassnames()));
		controlList.add(new ColorControl(
				OraConstants.Preference.APPLICATION_BACKGROUND_COLOR));
		controlList.add(new CheckBoxControl(
				OraConstants.Preference.LARGE_TOOLBAR_ICONS));
	}

	@Override
	public void apply() {
		// Only background color, tool tips and look and feel have cases here, and the
		// docking-layout and toolbar-icon settings pass through the switch without effect.
		for (IPreferenceControl control : controlList) {
			switch (control.getPreference()) {
			case APPLICATION_BACKGROUND_COLOR:
				oraController.getOraFrame().setUIBackground(
						(Color) control.getValue());
				break;
			case ENABLE_TOOL_TIPS:
				ToolTipManager.sharedInstance().setEnabled(
						(Boolean) control.getValue());
				break;
			case LOOK_AND_FEEL:
				// A look-and-feel that fails to load has its stack trace printed and the loop goes
				// on to the remaining controls. Only the main frame's component tree is refreshed
				// to the new look.
				try {
					UIManager.setLookAndFeel((String) control.getValue());
					SwingUtilities.updateComponentTreeUI(oraController
							.getOraFrame());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

}
