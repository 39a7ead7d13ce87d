/*
 * Gives a plain JDialog okay and cancel buttons the same way OkayCancelCasosDialog does, through
 * an OkayCancelDialogDecorator built in each constructor. Unlike that class, it lets subclasses
 * choose where the buttons sit and lets callers preset the cancelled flag.
 */
package edu.cmu.casos.Utils.dialogs;

import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class OkayCancelDialog extends JDialog {
   protected JPanel panel = new JPanel(new BorderLayout());
   protected OkayCancelDialogDecorator decorator;

   public OkayCancelDialog(Frame owner) {
      super(owner);
      initializeDecorator();
   }

   public OkayCancelDialog(Frame owner, boolean modal) {
      // Passes a null title, so the dialog starts with none.
      super(owner, null, modal);
      initializeDecorator();
   }

   public OkayCancelDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, null, modalityType);
      initializeDecorator();
   }

   protected void initializeDecorator() {
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);

      // getOkayCancelButtonLocation is called during construction, so an override must not rely on
      // subclass fields, which are not yet assigned.
      decorator = new OkayCancelDialogDecorator(this, panel, getOkayCancelButtonLocation());

      decorator.setValidateListener(new OkayCancelDialogDecorator.ValidateListener() {
         @Override
         public boolean validate() {
            return isValidControlState();
         }
      });
   }

   public WindowUtils.Location getOkayCancelButtonLocation() {
      return WindowUtils.Location.RIGHT;
   }

   public void addOkayButtonListener(ActionListener converterListener) {
      decorator.addOkayListener(converterListener);
   }

   /**
    * These run on the Cancel button only; closing the window sets the cancelled flag without
    * calling them.
    */
   public void addButtonCancelListener(ActionListener listener) {
      decorator.addCancelListener(listener);
   }

   public static interface ValidateListener extends OkayCancelDialogDecorator.ValidateListener {}

   /**
    * Replaces the listener that defers to isValidControlState.
    */
   public void setValidateListener(ValidateListener validateListener) {
      decorator.setValidateListener(validateListener);
   }

   public void setCloseAfterOkay(boolean closeAfterOkay) {
      decorator.setCloseAfterOkay(closeAfterOkay);
   }

   public void setOkayButtonText(String okayButtonText) {
      decorator.setOkayButtonText(okayButtonText);
   }

   public void setCancelButtonText(String cancelButtonText) {
      decorator.setCancelButtonText(cancelButtonText);
   }

   public void setVisibleOkayButton(boolean visible) {
      decorator.setVisibleOkayButton(visible);
   }

   public void setVisibleCancelButton(boolean visible) {
      decorator.setVisibleCancelButton(visible);
   }

   public void setNorthComponent(JComponent component) {
      decorator.setNorthComponent(component);
   }

   public void setCenterComponent(JComponent centerComponent) {
      decorator.setCenterComponent(centerComponent);
   }

   public void setSouthComponent(JComponent southComponent) {
      decorator.setSouthComponent(southComponent);
   }

   public void setSouthStatusComponent(JComponent statusComponent) {
      decorator.setStatusComponent(statusComponent);
   }

   public boolean isCancelled() {
      return decorator.isCancelled();
   }

   /**
    * The value holds until the next Okay, Cancel or window close sets it again.
    */
   public void setCancelled(boolean cancelled) {
      decorator.setCancelled(cancelled);
   }

   public boolean isOkay() {
      return !isCancelled();
   }

   public void setEnabledOkayButton(boolean enabled) {
      decorator.setEnabledOkayButton(enabled);
   }

   public void setEnabledCancelButton(boolean enabled) {
      decorator.setEnabledCancelButton(enabled);
   }

   /**
    * Default accepts every state, so Okay always proceeds unless overridden.
    */
   protected boolean isValidControlState() {
      return true;
   }
}
