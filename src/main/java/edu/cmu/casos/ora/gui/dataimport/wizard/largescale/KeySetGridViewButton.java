/*
 * A button bound to a KeySetGridView of integer keys. It starts disabled and, after each selection
 * event, is enabled only while the view has at least one selected item. On click it passes the
 * view's selected items to processItems. Subclasses supply processItems and isCombineItems, and
 * reach the shared controller through getController.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;

public abstract class KeySetGridViewButton extends JButton
{
    private final LargeScaleGuiController controller;
    private KeySetGridView<Integer> view;

    public KeySetGridViewButton(LargeScaleGuiController controller, KeySetGridView<Integer> view, String text)
    {
        super(text);
        // Stays disabled until the first selection event, because the state is only rechecked from
        // the selection listener.
        this.setEnabled(false);
        this.view = view;
        this.controller = controller;

        this.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Reads the selection at click time, so processItems gets the items selected at
                // that moment.
                processItems(view.getSelectedItems());
            }
        });

        // Single-item and bulk selection callbacks both ignore their arguments and recheck the
        // view's whole selection.
        view.addKeySetSelectionListener(new IKeySetSelectionListener<Integer>()
        {
            @Override
            public void keySetSelectionPerformed(Integer item, boolean selected)
            {
                enableBySelectionCount();
            }

            @Override
            public void keySetSelectionPerformed(Collection<Integer> items, boolean selected)
            {
                enableBySelectionCount();
            }
        });
    }

    public LargeScaleGuiController getController()
    {
        return controller;
    }

    protected void enableBySelectionCount()
    {
        // The selected flag of the event plays no part; only whether the view's selection is empty
        // matters.
        super.setEnabled(this.view.getSelectedItems().isEmpty() == false);
    }

    protected abstract void processItems(List<Integer> indices);

    protected abstract boolean isCombineItems();
}
