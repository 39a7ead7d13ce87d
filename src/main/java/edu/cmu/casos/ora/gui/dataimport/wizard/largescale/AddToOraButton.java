/*
 * Turns the grid view's selected integer indices into MetaMatrix datasets and adds them to the
 * controller's dataset model, with a busy cursor shown while it works. Subclasses decide whether
 * the indices are combined and supply both ways of building a MetaMatrix.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.largescale;

import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

public abstract class AddToOraButton extends KeySetGridViewButton
{
    public AddToOraButton( LargeScaleGuiController controller, KeySetGridView<Integer> view, String label)
    {
        super(controller, view, label);
    }

    @Override
    protected void processItems(List<Integer> indices)
    {
        try
        {
            BusyCursor.set(this);
            // When combining, one MetaMatrix is built from the whole index list; otherwise each
            // index gets its own, so three selected indices give one dataset or three.
            if (isCombineItems())
            {
                MetaMatrix metaMatrix = createMetaMatrix(indices);
                // A null MetaMatrix or a null result from getOraController means nothing is added
                // for this build.
                if (metaMatrix != null && getController().getOraController() != null)
                    getController().getOraController().getDatasetModel().add(metaMatrix);
            }
            else
            {
                for (Integer index : indices)
                {
                    MetaMatrix metaMatrix = createMetaMatrix(index);
                    if (metaMatrix != null && getController().getOraController() != null)
                        getController().getOraController().getDatasetModel().add(metaMatrix);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            // Runs whether building succeeds or throws, so the busy cursor is always cleared.
            BusyCursor.clear(this);
        }
    }

    protected abstract MetaMatrix createMetaMatrix(Integer index);

    protected abstract MetaMatrix createMetaMatrix(List<Integer> indices);
}
