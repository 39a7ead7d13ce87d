/*
 * Panel that shows the dialog's change list in a key-set view created in non-automap mode;
 * populate just calls refresh, which reloads the view from the change list under a busy cursor.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetView;

import java.awt.BorderLayout;

public class ViewChangeListPanel extends AbstractChangeListPanel
{
	//	View containers
	private ChangeListKeySetView keySetView;

	//	Constructor
	ViewChangeListPanel(ChangelistDialog dialog_)
	{
		super(dialog_);

		//	Components
		keySetView = new ChangeListKeySetView(false);

		//	Add components
		add(keySetView, BorderLayout.CENTER);
	}

	//	Methods
	public void setAutomapMode(boolean automap)
	{
		// updateGrid runs after the mode change so the view's grid is rebuilt for the new mode.
		keySetView.setAutomapMode(automap);
		keySetView.updateGrid();
	}
	
	public void populate()
	{
		refresh();
	}

	public void refresh()
	{
		try
		{
			BusyCursor.set(dialog);
			keySetView.initialize(dialog.getChangelist());
		}
		finally
		{
			BusyCursor.clear(dialog);
		}
	}
}
