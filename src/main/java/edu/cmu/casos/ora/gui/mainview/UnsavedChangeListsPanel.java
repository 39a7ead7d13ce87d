/*
 * Exit-dialog row that warns about a modified change list. Both the dirty check and the save
 * delegate to the ExitDialog controller, and the base class builds the row.
 */
package edu.cmu.casos.ora.gui.mainview;

@SuppressWarnings("serial")
class UnsavedChangeListsPanel
    extends UnsavedPanel
{
    UnsavedChangeListsPanel (ExitDialog controller)
    {
        super (controller, "<html>The change list is modified. Click to save.");

    }

    public boolean isDirty ()
    {
        return controller.isDirtyChangeList ();
    }


    protected boolean save ()
    {
        return controller.saveDirtyChangeLists ();
    }

    protected String getSuccessfulSaveText()
    {
        return "<html>Change list was successfully saved.";
    }
}
