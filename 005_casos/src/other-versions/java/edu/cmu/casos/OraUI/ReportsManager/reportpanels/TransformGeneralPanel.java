/*
 * Wizard report panel that shows instruction text above a TransformParametersControl built from a
 * fixed, ordered list of eight meta-network-wide operations. updatePanel enables those operations
 * according to how many meta-networks are in the series, and getTransformParameters returns the
 * choices made in the control.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.TransformParametersControl;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Report panel that lets the user pick general transformations to apply to each meta-network as a
 * whole.
 */
public class TransformGeneralPanel extends AbstractReportPanel implements
      Updatable
{
   /**
    * JLabel renders this string as HTML, which is why it starts with the html tag.
    */
   static final String INSTRUCTIONS = "<html><b>General transformations</b>: "
         + "select one or more of "
         + "the following transformations to apply to "
         + "each meta-network. The transformations are applied "
         + "to the meta-network as a whole, and are done in the "
         + "order listed.";

   private TransformParametersControl transformParametersControl;

   public TransformGeneralPanel(OldWizardMainPanel parent,
         GenerateReportsDialog owner)
   {
      super(parent, owner);

      initUI();
   }


   /**
    * Enables every operation except attribute partition graphs. Conform is enabled only when there
    * are at least two meta-networks to conform to each other.
    */
   public void updatePanel()
   {
      // One meta-network leaves conform disabled, while two or more enable it.
      int size = getMetaMatrixSeries().size();
      TransformParameters tp = new TransformParameters(true);
      // This operation is not among those initUI adds to this panel.
      tp.removeOperation(TransformParameters.Operation.CREATE_ATTRIBUTE_PARTITION_GRAPHS);
      if (size < 2)
         tp.removeOperation(TransformParameters.Operation.CONFORM);
      transformParametersControl.setEnabled(tp);
   }


   public TransformParameters getTransformParameters()
   {
      return transformParametersControl.getParameters();
   }


   public TransformParametersControl getTransformControl()
   {
      return transformParametersControl;
   }


   private void initUI()
   {
      // The listed operations are applied in this order, as the instructions tell the user.
      TransformParameters tp = new TransformParameters();
      tp.addOperation(TransformParameters.Operation.BINARIZE);
      tp.addOperation(TransformParameters.Operation.FILTER_EDGES);
      tp.addOperation(TransformParameters.Operation.CONFORM);
      tp.addOperation(TransformParameters.Operation.CREATE_UNION_GRAPHS);
      tp.addOperation(TransformParameters.Operation.SYMMETRIZE);
      tp.addOperation(TransformParameters.Operation.REMOVE_ISOLATES);
      tp.addOperation(TransformParameters.Operation.REMOVE_PENDANTS);
      tp.addOperation(TransformParameters.Operation.REMOVE_SELF_LOOPS);

      // The control shows the operations in the order they were added above.
      transformParametersControl = new TransformParametersControl(tp);

      // Layout components.
      Box box;

      box = new Box(BoxLayout.Y_AXIS);
      box.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));
      // Puts 15 pixels between the instructions and the control.
      box.add(Box.createVerticalStrut(15));
      box.add(WindowUtils.alignLeft(transformParametersControl));
      getContentPanel().add(WindowUtils.alignLeft(box), BorderLayout.CENTER);
   }


   protected boolean validateUserInput()
   {
      // There is no input to check here, so the panel always lets the user continue.
      return true;
   }


   public void update()
   {
      // Lays out the panel again and then repaints it.
      validate();
      repaint();
   }
}
