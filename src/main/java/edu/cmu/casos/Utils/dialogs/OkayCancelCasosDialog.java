/*
 * Gives a preferences-aware CasosDialog okay and cancel buttons by putting a bordered panel in the
 * content pane and handing it to an OkayCancelDialogDecorator, which each constructor creates.
 * Subclasses fill the panel through the north, center and south setters and can block Okay by
 * overriding isValidControlState. Callers read the result through isCancelled or isOkay once the
 * dialog is hidden.
 */
package edu.cmu.casos.Utils.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Abstract CasosDialog which contains an okay and a cancel button.
 * Requires implementation to prepare the content panel.
 */
public abstract class OkayCancelCasosDialog extends CasosDialog {
	/**
	 * Content area given to the decorator, which places the button box in its south slot.
	 */
	protected JPanel panel = new JPanel(new BorderLayout());
	protected OkayCancelDialogDecorator decorator;

	public OkayCancelCasosDialog(Window owner, boolean b, PreferencesModel prefs) {
      super(owner, b, prefs);
      initializeDecorator();
	}

   public OkayCancelCasosDialog(JFrame parentFrame, boolean b, PreferencesModel prefs) {
      super(parentFrame, b, prefs);
      initializeDecorator();
   }

   public OkayCancelCasosDialog(JFrame parentFrame, PreferencesModel prefs) {
      this(parentFrame, false, prefs);
   }

   /**
    * The panel must already be in the content pane before the decorator is built, because the
    * decorator's constructor adds the button box into it.
    */
   protected void initializeDecorator() {
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(panel, BorderLayout.CENTER);

      decorator = new OkayCancelDialogDecorator(this, panel);

      // Routes Okay validation to isValidControlState; calling setValidateListener later replaces
      // this, so the override stops being consulted.
      decorator.setValidateListener(new OkayCancelDialogDecorator.ValidateListener() {
         @Override
         public boolean validate() {
            return isValidControlState();
         }
      });
   }

   @Override
   public void setVisible(boolean b) {
      // Runs after the superclass shows the dialog, so the buttons have laid-out sizes to compare
      // when they are made equal.
      super.setVisible(b);
      decorator.synchronizeButtonSizes();
   }

   public void addOkayButtonListener(ActionListener converterListener) {
      decorator.addOkayListener(converterListener);
   }

   /**
    * Unlike addOkayButtonListener, this clears every okay listener added before.
    */
   public void setOkayButtonListener(ActionListener converterListener) {
		decorator.setOkayListener(converterListener);
	}

	public void addCancelButtonListener(ActionListener listener) {
		decorator.addCancelListener(listener);
	}

   public static interface ValidateListener extends OkayCancelDialogDecorator.ValidateListener {}

   public void setValidateListener(OkayCancelCasosDialog.ValidateListener validateListener) {
      decorator.setValidateListener(validateListener);
   }

	/**
	 * Also relabels the cancel button "Close", whichever value is passed.
	 */
	public void setCloseAfterOkay(boolean closeAfterOkay) {
		decorator.setCloseAfterOkay(closeAfterOkay);
	}

   public void setOkayButtonText(String okayButtonText) {
      decorator.setOkayButtonText(okayButtonText);
   }

	public void setCancelButtonText(String cancelButtonText) {
      decorator.setCancelButtonText(cancelButtonText);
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

   /**
    * Null restores the default south area; otherwise the status component fills the left cell and
    * the buttons take the right one.
    */
   public void setSouthStatusComponent(JComponent statusComponent) {
      decorator.setStatusComponent(statusComponent);
   }

   /**
    * True after Cancel or closing the window, false after a validated Okay; it starts false, so
    * isOkay is true before any button is used.
    */
   public boolean isCancelled() {
      return decorator.isCancelled();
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

   public void setVisibleOkayButton(boolean visible) {
      decorator.setVisibleOkayButton(visible);
   }

   public void setVisibleCancelButton(boolean visible) {
      decorator.setVisibleCancelButton(visible);
   }

	protected boolean isValidControlState() {
		return true;
	}
}
