/*
 * Adds an OK/Cancel button strip to a JDialog whose content lives in a caller-supplied
 * BorderLayout panel, and records whether the dialog ended by cancelling. The constructor sets the
 * default button texts, then builds the layout. North and center slots take caller content, and
 * the south slot always holds the button box. An OK press runs the validate listener first, then
 * the okay listeners in the order they were added, then closes if closeAfterOkay is set. The
 * Cancel button and the window's close box both set the shared canceled flag that isCancelled
 * reads.
 */
package edu.cmu.casos.gui.dialogs;

import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class OkayCancelDialogDecorator
{
	private final JDialog dialog;
	private final JPanel panel;
	/**
	 * One button box, owned by this decorator, which setSouthComponent and setStatusComponent move
	 * into whichever south wrapper they build.
	 */
	private final OkayCancelButtonBox okayCancelButtonBox = new OkayCancelButtonBox();
	private final WindowUtils.Location buttonLocation;
	/**
	 * The wrapper now in the panel's SOUTH slot, kept so setSouthComponent can remove it before
	 * adding its replacement.
	 */
	private JComponent southComponent;
	private ValidateListener validateListener;
	private boolean closeAfterOkay = true;
	/**
	 * Starts false, so a dialog that no button has touched reports isCancelled() == false.
	 */
	private boolean canceled = false;
	/**
	 * Okay listeners are kept here rather than on the button, so they run only after validation
	 * passes.
	 */
	private final List<ActionListener> okayActionListeners = new ArrayList<ActionListener>();

	public OkayCancelDialogDecorator(JDialog dialog, JPanel panel, WindowUtils.Location buttonLocation)
	{
		this.dialog = dialog;
		this.panel = panel;
		this.buttonLocation = buttonLocation;
		// Texts are set before createAndLayout. "OK" gives the OK button the mnemonic 'O' (see
		// setOkayButtonText).
		this.setOkayButtonText("OK");
		this.setCancelButtonText("Cancel");
		createAndLayout(dialog.getOwner());
	}

	public OkayCancelDialogDecorator(JDialog dialog, JPanel panel)
	{
		this(dialog, panel, WindowUtils.Location.RIGHT);
	}

	public void addOkayListener(ActionListener listener) {
		okayActionListeners.add(listener);
	}

	public void setOkayListener(ActionListener actionListener) {
		// Replaces every previously added okay listener with this single one.
		okayActionListeners.clear();
		addOkayListener(actionListener);
	}

	public void addCancelListener(ActionListener cancelActionListener)
	{
		okayCancelButtonBox.addCancelActionListener(cancelActionListener);
	}

	public void setValidateListener(ValidateListener validateListener) {
		this.validateListener = validateListener;
	}

	private void createAndLayout(Window owner) {
		panel.setBorder(new EmptyBorder(5, 5, 0, 5));

		okayCancelButtonBox.setBorder(new EmptyBorder(5, 0, 5, 0));

		// Puts the bare button box in the south slot. southComponent is still null here, so
		// nothing is removed.
		setSouthComponent(null);

		dialog.addWindowListener(new WindowAdapter() {
			// Closing through the window frame counts as a cancel, but the listeners given to
			// addCancelListener sit on the button, so they do not run on this path.
			public void windowClosing(WindowEvent e) {
				canceled = true;
			}
		});

		okayCancelButtonBox.addOkayActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If validation fails, nothing changes: canceled keeps its value, no okay listener
				// runs, and the dialog stays open.
				if(isValidControlState()) {
					// Reset so that a dialog cancelled earlier, then reopened and confirmed,
					// reports okay.
					canceled = false;
					fireOkayActionEvent(e);
					if(isCloseAfterOkay())
						close();
				}
			}
		});

		okayCancelButtonBox.addCancelActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
				close();
			}
		});
	}

	/**
	 * Follows the dialog's default close operation. DISPOSE_ON_CLOSE disposes the dialog, and
	 * every other mode, DO_NOTHING_ON_CLOSE included, just hides it.
	 */
	private void close()
	{
		switch (dialog.getDefaultCloseOperation()) {
		case JDialog.DISPOSE_ON_CLOSE:
			dialog.dispose();
			break;

		default:
			dialog.setVisible(false);
		}
	}

	public void setOkayButtonText(String text) {
		okayCancelButtonBox.setOkayButtonText(text);
		// The first character of the text becomes the mnemonic, so an empty string makes charAt
		// throw StringIndexOutOfBoundsException.
		okayCancelButtonBox.getOkayButton().setMnemonic(text.charAt(0));
	}

	public void setCancelButtonText(String text) {
		okayCancelButtonBox.setCancelButtonText(text);
	}

	public void removeCancelButton() {
		okayCancelButtonBox.removeCancelButton();
	}

	public void setNorthComponent(JComponent component) {
		panel.add(component, BorderLayout.NORTH);
	}

	public void setCenterComponent(JComponent component) {
		panel.add(component, BorderLayout.CENTER);
	}

	/**
	 * A null component leaves the wrapped button box alone in SOUTH. Otherwise the component goes
	 * in the center of a new panel, with the buttons below it.
	 */
	public void setSouthComponent(JComponent component)  {
		if (southComponent != null)
			panel.remove(southComponent);
		JComponent toAdd = null;

		if(component == null) {
			toAdd = WindowUtils.wrap(buttonLocation, okayCancelButtonBox);
		} else {
			toAdd = new JPanel(new BorderLayout());
			toAdd.add(component, BorderLayout.CENTER);
			toAdd.add(WindowUtils.wrap(buttonLocation, okayCancelButtonBox), BorderLayout.SOUTH);
			// The wrapper copies the component's alignment so it lines up the way the component
			// itself would.
			toAdd.setAlignmentX(component.getAlignmentX());
			toAdd.setAlignmentY(component.getAlignmentY());
		}

		southComponent = toAdd;
		panel.add(toAdd, BorderLayout.SOUTH);
	}

	/**
	 * Builds a two-column row. The status component fills column 0, and the buttons take their
	 * preferred width in column 1, anchored right and bottom, with a 10-pixel gap. The 5-pixel
	 * padding moves from the button box to the row. A null component falls back to the plain
	 * button strip.
	 */
	public void setStatusComponent(JComponent component) {
		if(component == null) {
			setSouthComponent(null);
		} else {
			double border = TableLayout.FILL;
			double[][] constraints = new double[][]{
					{border, TableLayout.PREFERRED},
					{TableLayout.PREFERRED}
					};

			TableLayout layout = new TableLayout(constraints);
			layout.setHGap(10);

			JComponent toAdd = new JPanel(layout);
			toAdd.add(component, "0,0");
			toAdd.add(okayCancelButtonBox, "1,0,r,b");
			okayCancelButtonBox.setBorder(BorderFactory.createEmptyBorder());
			toAdd.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

			southComponent = toAdd;
			panel.add(toAdd, BorderLayout.SOUTH);
		}
	}

	public boolean isCloseAfterOkay() {
		return closeAfterOkay;
	}

	public void setCloseAfterOkay(boolean closeAfterOK) {
		this.closeAfterOkay = closeAfterOK;
		// The cancel text becomes "Close" whether the flag is set true or false.
		setCancelButtonText("Close");
	}

	public boolean isCancelled() {
		return canceled;
	}

	public void setCancelled(boolean cancelled) {
		this.canceled = cancelled;
	}

	public void setEnabledOkayButton(boolean enabled)
	{
		okayCancelButtonBox.getOkayButton().setEnabled(enabled);
	}

	public void setEnabledCancelButton(boolean enabled)
	{
		okayCancelButtonBox.getCancelButton().setEnabled(enabled);
	}

	public void setVisibleOkayButton(boolean visible) {
		okayCancelButtonBox.getOkayButton().setVisible(visible);
	}

	public void setVisibleCancelButton(boolean visible) {
		okayCancelButtonBox.getCancelButton().setVisible(visible);
	}

	private boolean isValidControlState() {
		// With no validator set, every OK press is treated as valid.
		if(validateListener == null)
			return true;

		return validateListener.validate();
	}

	/**
	 * Listeners share the OK button's event and fire in registration order. An exception in one
	 * stops the rest and skips the close.
	 */
	private void fireOkayActionEvent(ActionEvent event) {
		for(ActionListener listener : okayActionListeners)
			listener.actionPerformed(event);
	}

	public interface ValidateListener {
		public boolean validate();
	}
}
