package edu.cmu.casos.ora.gui.matrixeditor.panel.attributes;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This base panel specifies the API for working with a property operation.
 * 
 * Controllers must instantiate an AbstractOperationPanel with a {@link PropertyTransformPanel}, call
 * {@link #populate} to enable inputs, and call {@link #getTransformParameters} to retrieve the input identities
 * and create a new property with the information
 */
public abstract class AbstractOperationPanel extends JPanel {
  /**
   * Controller may be null; setOutputPropertyIdentities checks for this, but
   * getOutputPropertyIdentity does not.
   */
  protected final PropertyTransformPanel controller;

  /**
   * Subclasses build their widgets in lazyInitialize, not here, so the panel is empty until that
   * is called.
   */
  public AbstractOperationPanel(PropertyTransformPanel controller) {
    this.controller = controller;
    setLayout(new BorderLayout(10, 10));
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }


  /**
   * Instantiates the GUI elements that will be used in the operation panel.
   */
  public abstract void lazyInitialize();

  /**
   * Updates the GUI element values with the specified nodeset
   *
   * @param nodeset the current working nodeset
   * @return true if the operation can be used with the nodeset; false otherwise
   */
  public abstract boolean populate(final Nodeset nodeset);


  /**
   * Should be called by the parent before accepting the input values.
   *
   * @return true if the controls are in an acceptable state; false otherwise
   */
  public abstract boolean validateControlState(final JComponent parent);


  /**
   * Retrieves the transform parameters that will be used in PropertyTransformOperation
   */
  public abstract PropertyTransformParameters getTransformParameters();


  /**
   * Does nothing when there is no controller, so a panel can be used on its own.
   */
  protected void setOutputPropertyIdentities(final Collection<IPropertyIdentity> identities) {
    if (controller != null) {
      controller.outputPropertySelector.populateIdentities(identities);
    }
  }

  /**
   * Needs a non-null controller.
   */
  protected IPropertyIdentity getOutputPropertyIdentity() {
    return controller.getOutputPropertyIdentity();
  }

}
