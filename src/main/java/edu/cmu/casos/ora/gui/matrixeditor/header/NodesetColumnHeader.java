/*
 * Column header for a keyset grid that signals hidden attribute columns. After every grid model
 * change it draws a 3-pixel highlight border when any are hidden, and removes it otherwise. Its
 * tooltip prefixes the inherited text with the hidden count.
 */
package edu.cmu.casos.ora.gui.matrixeditor.header;

import edu.cmu.casos.gui.keyset.view.KeySetColumnHeader;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.matrixeditor.grid.AbstractGrid;

import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;

import net.sf.jeppers.grid.GridModelEvent;
import net.sf.jeppers.grid.GridModelListener;

public class NodesetColumnHeader extends KeySetColumnHeader<String>
{

    public NodesetColumnHeader(final KeySetGridView<String> gridView)
    {
        super(gridView);
        getGridModel().addGridModelListener(new GridModelListener()
        {
            @Override
            public void gridChanged(final GridModelEvent event)
            {
                onGridModelChanged();
            }
        });
    }

    protected void onGridModelChanged()
    {
        int hidden = getHiddenPropertyCount();
        if (hidden > 0)
        {
            setBorder(BorderFactory.createLineBorder(
                    AbstractGrid.HIGHLIGHT_BACKGROUND_COLOR, 3));
        }
        else
        {
            setBorder(null);
        }
    }

    @Override
    public String getToolTipText(final MouseEvent event)
    {
        String tt = super.getToolTipText(event);
        int hidden = getHiddenPropertyCount();
        // Examples: 1 hidden gives the singular sentence, 3 gives "There are 3 hidden attribute
        // columns.", and 0 returns the inherited tooltip unchanged.
        if (hidden == 1)
        {
            tt = "<html><b>There is 1 hidden attribute column.</b><br><br>" + tt;
        }
        else if (hidden > 1)
        {
            tt = "<html><b>There are " + hidden
                    + " hidden attribute columns.</b><br><br>" + tt;
        }
        return tt;
    }

    private int getHiddenPropertyCount()
    {
        return getKeySetModel().getHiddenPropertyIdentities().size();
    }

    private KeySetNodeModel getKeySetModel()
    {
        // The controller's key set model must be a KeySetNodeModel, or the cast throws
        // ClassCastException.
        return (KeySetNodeModel) this.controller.getKeySetModel();
    }

}
