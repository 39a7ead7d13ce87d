package edu.cmu.casos.gui.dialogs;

import edu.cmu.casos.util.PreferencesModel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Base for dialogs whose content sits in a bordered panel with an Okay/Cancel button row, all
 * managed by an OkayCancelDialogDecorator.
 */
public abstract class OkayCancelCasosDialog extends CasosDialog {
	protected JPanel panel = new JPanel(new BorderLayout());
	protected OkayCancelDialogDecorator decorator;

	public OkayCancelCasosDialog(Window owner, boolean modal, PreferencesModel preferences) {
		super(owner, modal, preferences);
		initializeDecorator();
	}

	public OkayCancelCasosDialog(JFrame owner, boolean modal, PreferencesModel preferences) {
		super(owner, modal, preferences);
		initializeDecorator();
	}

	/**
	 * Chains to the (JFrame, boolean, PreferencesModel) constructor, which already runs
	 * initializeDecorator.
	 */
	public OkayCancelCasosDialog(JFrame owner, PreferencesModel preferences) {
		this(owner, false, preferences);
	}

	/**
	 * Creates a new decorator on each call; settings such as listeners or button text given to an
	 * earlier decorator are lost.
	 */
	protected void initializeDecorator() {
		getContentPane().setLayout(new BorderLayout());

		getContentPane().add(panel, BorderLayout.CENTER);
		decorator = new OkayCancelDialogDecorator(this, panel);
		// Routes validation to isValidControlState so subclasses can veto Okay; a later
		// setValidateListener call replaces this hook.
		decorator.setValidateListener(new OkayCancelDialogDecorator.ValidateListener() {
			public boolean validate() {
				return isValidControlState();
			}
		});
	}

	/**
	 * Assumes the panel still has the BorderLayout it was created with; any other layout makes the
	 * cast throw.
	 */
	public void setBorderLayoutVerticalGap(int gap) {
		((BorderLayout)panel.getLayout()).setVgap(gap);
	}
	
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void addOkayButtonListener(ActionListener okayActionListener) {
		decorator.addOkayListener(okayActionListener);
	}

	/**
	 * Discards every Okay listener added so far, including ones added through
	 * addOkayButtonListener.
	 */
	public void setOkayButtonListener(ActionListener okayActionListener) {
		decorator.setOkayListener(okayActionListener);
	}

	public void addCancelButtonListener(ActionListener cancelActionListener) {
		decorator.addCancelListener(cancelActionListener);
	}

	public void setValidateListener(ValidateListener validateListener) {
		decorator.setValidateListener(validateListener);
	}

	public void setCloseAfterOkay(boolean closeAfterOK) {
		decorator.setCloseAfterOkay(closeAfterOK);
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

	public void setCenterComponent(JComponent component) {
		decorator.setCenterComponent(component);
	}

	public void setSouthComponent(JComponent component) {
		decorator.setSouthComponent(component);
	}

	public void setSouthStatusComponent(JComponent component) {
		decorator.setStatusComponent(component);
	}

	public boolean isCancelled() {
		return decorator.isCancelled();
	}

	/**
	 * True until a cancel or window close happens, so a dialog that was never answered reports
	 * okay.
	 */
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

	/**
	 * Default accepts any state; override to return false and keep the dialog open when Okay is
	 * pressed.
	 */
	protected boolean isValidControlState() {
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
