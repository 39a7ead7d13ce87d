/*
 * Base class for exit-dialog rows that warn about unsaved data with a warning label and a Save
 * button. Subclasses supply isDirty, save and the success text, and initialize empties the panel
 * and adds the label and button only when isDirty is true. After a successful save the button is
 * disabled, and the label switches to the information icon and the success text.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.ora.gui.controller.OraController;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
abstract class UnsavedPanel
				extends JPanel
{
	protected final ExitDialog controller;

	protected final TableLayout tableLayout;

	protected final JLabel iconLabel;

	protected final String message;

	public UnsavedPanel(ExitDialog controller, final String message)
	{
		super();

		this.controller = controller;
		this.message = message;
		this.iconLabel = new JLabel(message, ExitDialog.WARNING_ICON, JLabel.CENTER);
		iconLabel.setIconTextGap(10);

		// The label column fills the remaining width and the button column takes its preferred
		// width, in a single row.
		double[][] sizes = { { TableLayout.FILL, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };

		tableLayout = new TableLayout(sizes);
		tableLayout.setHGap(5);
		setLayout(tableLayout);
	}

	public void initialize(OraController model)
	{
		// Rebuilt on each call, so a fresh Save button is made; the shared label is reset to the
		// warning whenever the row is shown.
		this.removeAll();

		if (isDirty())
		{
			this.setLayout(tableLayout);

			iconLabel.setIcon(ExitDialog.WARNING_ICON);
			iconLabel.setText(message);

			// Warning Icon
			add(iconLabel, "0,0,l,c");

			// Save Button
			JButton saveButton = new JButton("Save");
			saveButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// A failed save changes nothing, so the button stays enabled for another try.
					if (UnsavedPanel.this.save())
					{
						saveButton.setEnabled(false);
						iconLabel.setIcon(ExitDialog.INFORMATION_ICON);
						iconLabel.setText(getSuccessfulSaveText());
					}
				}
			});
			add(saveButton, "1,0,r,c");

		}
	}

	abstract public boolean isDirty();

	abstract protected boolean save();

	abstract protected String getSuccessfulSaveText();
}
