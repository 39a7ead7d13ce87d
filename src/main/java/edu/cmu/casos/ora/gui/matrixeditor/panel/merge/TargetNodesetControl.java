/*
 * Offers the choice of an existing nodeset or a new one as the destination of a move, listing
 * every nodeset of the meta-matrix except the source.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.merge;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.random.NewOrExistingNodesetControl;

@SuppressWarnings("serial")
public class TargetNodesetControl extends NewOrExistingNodesetControl
{

  public TargetNodesetControl()
  {

    super(false);

  }

  public void populate(final MetaMatrix metaMatrix, final Nodeset sourceNodeset)
  {

    ComboBoxUtils.populateAndReselect(existingNodesetCombobox, metaMatrix.getNodesets());

    existingNodesetCombobox.removeItem(sourceNodeset);

    // Once the source is removed, an empty list disables the existing-nodeset side and forces the
    // new-nodeset option; otherwise the existing option is selected.
    boolean enable = existingNodesetCombobox.getItemCount() > 0;

    existingComponent.setEnabled(enable);

    (enable ? existingButton : newButton).setSelected(true);

  }

}
