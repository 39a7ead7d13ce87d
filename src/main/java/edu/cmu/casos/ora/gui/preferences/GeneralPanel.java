/*
 * General preferences page with controls for the Swing look and feel, docking layout restore,
 * background color, toolbar icon size and tooltips; apply puts the look and feel, tooltip and
 * color settings into effect at once.
 */
package edu.cmu.casos.ora.gui.preferences;

import edu.cmu.casos.ora.OraPreference;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class GeneralPanel extends ControlPanel {
	/**
	 * Returns the class names of all installed look and feels, used as the combo box items.
	 */
	static Object[] getLookAndFeelClassnames() {

		UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
		String[] classnames = new String[info.length];
		for (int i = 0; i < classnames.length; i++) {
			classnames[i] = info[i].getClassName();
		}
		return classnames;

	}

	public GeneralPanel(OraController oraController) {
		super(oraController, "General", "<html>These are general preference settings that apply to the entire user interface.");
	}

	@Override
	protected void createControls() {
		// The current look and feel is preselected, and load may replace it with the stored value.
		controlList.add(new ComboBoxControl(OraPreference.LOOK_AND_FEEL, getLookAndFeelClassnames(), UIManager.getLookAndFeel().getClass
				().getName()));
		controlList.add(new CheckBoxControl(OraPreference.RESTORE_DOCKING_WINDOW_LAYOUT));
		controlList.add(new ColorControl(OraPreference.APPLICATION_BACKGROUND_COLOR));
		controlList.add(new CheckBoxControl(OraPreference.LARGE_TOOLBAR_ICONS));
		controlList.add(new CheckBoxControl(OraPreference.ENABLE_TOOL_TIPS));
	}

	public void apply() {
		for (IPreferenceControl control : controlList) {
			switch (control.getPreference()) {
			case LOOK_AND_FEEL:
				try {
					String oldLookAndFeel = UIManager.getLookAndFeel().getClass().getName();
					// The look and feel switches and the frame's component tree is redrawn only
					// when the chosen name differs from the current one. A typed name that is not
					// a valid class makes setLookAndFeel throw; the exception is printed and the
					// loop continues.
					if (!((String) control.getValue()).equals(oldLookAndFeel)) {
						UIManager.setLookAndFeel((String) control.getValue());
						SwingUtilities.updateComponentTreeUI(oraController.getOraFrame());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ENABLE_TOOL_TIPS:
				ToolTipManager.sharedInstance().setEnabled((Boolean) control.getValue());
				break;
			case APPLICATION_BACKGROUND_COLOR:
				// A null color from an unset control is passed on as is.
				oraController.getOraFrame().setUIBackground((Color) control.getValue());
				break;
			// The docking layout and toolbar icon settings are only saved, not applied here.
			default:
				break;
			}

		}
	}

}
