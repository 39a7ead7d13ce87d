package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Left portion of the unsaved meta-networks dialog */
abstract class UnsavedPanel extends JPanel {
	protected final ExitDialog controller;
	protected final TableLayout tableLayout;
	protected final JLabel iconLabel;
	protected final String message;

	// ===========================================================================
	/** Creates a left-side panel.
	 * @param controller The exit dialog that performs the saves.
	 * @param message The warning text shown next to the icon.
	 */
	public UnsavedPanel(ExitDialog controller, final String message) {
		this.controller = controller;
		this.message = message;

		// Setup the layout
		this.iconLabel = new JLabel(message, ExitDialog.WARNING_ICON, JLabel.CENTER);
		iconLabel.setIconTextGap(10);
		//	 text		button
		double [][] size = {{TableLayout.FILL, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}				};
		this.tableLayout = new TableLayout(size);
		tableLayout.setHGap(5);
		setLayout(tableLayout);
	}

	// ---------------------------------------------------------------------------
	public void initialize(final OraController controller) {
		// Cleared first so repeated calls do not stack components; when nothing is dirty the panel
		// stays empty.
		removeAll();

		if (!isDirty())
			return;

		// Set up box
		setLayout(tableLayout);

		// Add Icon
		add(iconLabel, "0,0");

		// Add Save button
		final JButton saveButton = new JButton("Save");
		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// On a failed save the button stays enabled so the user can try again.
				if (save()) {
					saveButton.setEnabled(false);
					UnsavedPanel.this.iconLabel.setIcon(ExitDialog.INFORMATION_ICON);
					UnsavedPanel.this.iconLabel.setText(getSuccessfulSaveText());
				}
			}
		});
		// Placed in cell (1,0), aligned to the left and top.
		add(saveButton, "1,0,l,t");
	}
	// ---------------------------------------------------------------------------
	/** @return message that gets shown on a successful save. */
	protected abstract String getSuccessfulSaveText();

	/** @return true if the save was able to take place successfully. */
	protected abstract boolean save();

	/** Returns true if the panel's saveable item(s) are dirty. */
	public abstract boolean isDirty();
}
