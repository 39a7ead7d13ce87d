package edu.cmu.casos.gui.dialogs;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Plain JDialog variant of the Okay/Cancel dialog; subclasses can move the buttons by overriding
 * getOkayCancelButtonLocation.
 */
public class OkayCancelDialog extends JDialog
{
	protected JPanel panel = new JPanel(new BorderLayout());
	protected OkayCancelDialogDecorator decorator;

	public OkayCancelDialog(Frame owner)
	{
		super(owner);
		initializeDecorator();
	}

	public OkayCancelDialog(Frame owner, boolean modal) {
		super(owner, null, modal);
		initializeDecorator();
	}

	public OkayCancelDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, null, modalityType);
		initializeDecorator();
	}

	/**
	 * resets the state of the dialog.
	 */
	public void reset()
	{
		// Do nothing by default, but you can override this.
	}

	/**
	 * The minimum size is set before pack so pack cannot shrink the dialog below it; centering
	 * comes last because it needs the final size.
	 */
	public void packToMinimumSizeAndCenter(int minimumWidth, int minimumHeight)
	{
		setMinimumSize(new Dimension(minimumWidth, minimumHeight));
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Runs from the constructors, so an override of getOkayCancelButtonLocation is called before
	 * the subclass fields are initialized.
	 */
	protected void initializeDecorator()
	{
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(panel, BorderLayout.CENTER);
		// The button location is read once here; a later change to getOkayCancelButtonLocation's
		// result does not move existing buttons.
		decorator = new OkayCancelDialogDecorator(this, panel, getOkayCancelButtonLocation());
		// Validation defaults to isValidControlState; calling setValidateListener replaces that
		// hook entirely.
		decorator.setValidateListener(new OkayCancelDialogDecorator.ValidateListener() {
			public boolean validate() {
				return isValidControlState();
			}
		});
	}

	public WindowUtils.Location getOkayCancelButtonLocation()
	{
		return WindowUtils.Location.RIGHT;
	}

	public void addOkayButtonListener(ActionListener okayActionListener)
	{
		decorator.addOkayListener(okayActionListener);
	}

	public void addButtonCancelListener(ActionListener cancelActionListener)
	{
		decorator.addCancelListener(cancelActionListener);
	}

	public void setValidateListener(ValidateListener validateListener)
	{
		decorator.setValidateListener(validateListener);
	}

	public void setCloseAfterOkay(boolean closeAfterOK)
	{
		decorator.setCloseAfterOkay(closeAfterOK);
	}

	public void setOkayButtonText(String okayButtonText)
	{
		decorator.setOkayButtonText(okayButtonText);
	}

	public void setCancelButtonText(String cancelButtonText)
	{
		decorator.setCancelButtonText(cancelButtonText);
	}
	
	public void removeCancelButton() {
		decorator.removeCancelButton();
	}

	public void setVisibleOkayButton(boolean visible) {
		decorator.setVisibleOkayButton(visible);
	}

	public void setVisibleCancelButton(boolean visible) {
		decorator.setVisibleCancelButton(visible);
	}

	public void setNorthComponent(JComponent component)
	{
		decorator.setNorthComponent(component);
	}

	public void setCenterComponent(JComponent component)
	{
		decorator.setCenterComponent(component);
	}

	public void setSouthComponent(JComponent component)
	{
		decorator.setSouthComponent(component);
	}

	public void setSouthStatusComponent(JComponent component)
	{
		decorator.setStatusComponent(component);
	}

	public boolean isCancelled()
	{
		return decorator.isCancelled();
	}

	/**
	 * Lets callers force the result reported by isCancelled and isOkay, for example when reusing
	 * the dialog.
	 */
	public void setCancelled(boolean canceled) {
		decorator.setCancelled(canceled);
	}

	/**
	 * Reports okay whenever not cancelled, including before any button was pressed.
	 */
	public boolean isOkay()
	{
		return !isCancelled();
	}

	public void setEnabledOkayButton(boolean enabled)
	{
		decorator.setEnabledOkayButton(enabled);
	}

	public void setEnabledCancelButton(boolean enabled)
	{
		decorator.setEnabledCancelButton(enabled);
	}


	/**
	 * Returning false keeps the dialog open and skips the okay listeners.
	 */
	protected boolean isValidControlState()
	{
		return true;
	}

	/**
	 * ValidateListener used to validate the state of the dialog when the Okay button is pressed.
	 * 
	 * The callback function in the listener must check the state of the dialog form.  If
	 * the state is valid, the function must return true so the okay listeners run, otherwise
	 * the function must return false to skip them and keep the dialog open.
	 */
	public interface ValidateListener extends OkayCancelDialogDecorator.ValidateListener
	{
	}
}
