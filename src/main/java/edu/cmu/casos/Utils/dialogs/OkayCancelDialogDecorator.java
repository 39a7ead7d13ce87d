package edu.cmu.casos.Utils.dialogs;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.OkayCancelButtonBox;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Convenience class to decorate a dialog or a Casos dialog with the
 * OkayCancelButtonBox.  This decorator manages the logic of the correct behavior
 * of the okay and cancel buttons for a dialog.
 */
public class OkayCancelDialogDecorator {
	private final JDialog dialog;
	private final JPanel panel;
	private final OkayCancelButtonBox okayCancelButtonBox = new OkayCancelButtonBox();
   private final WindowUtils.Location buttonLocation;
   private JComponent southComponent;

	private ValidateListener validateListener;
	// A flag to determine if the dialog box should be closed after clicking the OK button
	private boolean closeAfterOkay = true;
	// a flag which determines if the cancel button was pressed or not.
	private boolean canceled = false;
	/**
	 * These are kept apart from the button box so setOkayListener can clear them without removing
	 * the internal validate-and-close listener.
	 */
	private final List<ActionListener> okayActionListeners = new ArrayList<ActionListener>();

   public OkayCancelDialogDecorator(JDialog dialog, JPanel panel) {
      this(dialog, panel, WindowUtils.Location.RIGHT);
   }

   public OkayCancelDialogDecorator(JDialog dialog, JPanel panel, final WindowUtils.Location buttonLocation) {
      this.dialog = dialog;
      this.panel = panel;
      this.buttonLocation = buttonLocation;

      // Set before layout, which makes 'O' the default okay mnemonic.
      setOkayButtonText("OK");
      setCancelButtonText("Cancel");
      createAndLayout(dialog.getOwner());
   }

   public void addOkayListener(ActionListener okayActionListener) {
      this.okayActionListeners.add(okayActionListener);
   }

   public void setOkayListener(ActionListener okayActionListener) {
      // Replaces all caller-added okay listeners; the internal listener on the button box stays.
      this.okayActionListeners.clear();
      addOkayListener(okayActionListener);
   }

   public void addCancelListener(ActionListener listener) {
      okayCancelButtonBox.addCancelActionListener(listener);
   }

   public static interface ValidateListener {
      public boolean validate();
   }

   public void setValidateListener(ValidateListener validateListener) {
      this.validateListener = validateListener;
   }

   /**
    * A private helper method to manage some of the layout and component
    * management at the super-dialog level.  A description of the bulk of what this method does is as follows:
    * <ul>
    * <li>Adds a border to the panel used to contain the main body of the form</li>
    * <li>Adds a border to the okay/cancel button panel</li>
    * <li>Places the button panel in the south panel</li>
    * <li>Creates a global listener for any action in the OK button panel</li>
    * </ul>
    *
    * @param owner the parent window
    */
	private void createAndLayout(Window owner) {
		// The bottom inset is 0 because the button box adds its own 5-pixel top and bottom border.
		panel.setBorder(new EmptyBorder(5, 5, 0, 5));
		okayCancelButtonBox.setBorder(new EmptyBorder(5, 0, 5, 0));
      // With no south component, only the wrapped button box is placed in the south slot.
      setSouthComponent(null);

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				// Closing from the window frame counts as a cancel.
				canceled = true;
			}
		});

		okayCancelButtonBox.addOkayActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// If validation fails, the dialog stays open, the cancelled flag is left as it was
				// and no okay listener is called.
				if (isValidControlState()) {
					// Cleared so that a dialog cancelled earlier and then reopened reports Okay.
					canceled = false;
					// Listeners run while the dialog is still visible; it is hidden afterwards
					// only when closeAfterOkay is set.
					fireOkayActionEvent(actionEvent);
					if (isCloseAfterOkay()) dialog.setVisible(false);
				}
			}
		});
      okayCancelButtonBox.addCancelActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				// Cancel never consults the validator.
				canceled = true;
				dialog.setVisible(false);
			}
		});
	}

	/**
	 * Sets the text which appears on the OK button
	 *
	 * @param okayButtonText The string which should appear on the OK button
	 */
	public void setOkayButtonText(String okayButtonText) {
      okayCancelButtonBox.setOkayButtonText(okayButtonText);
      // The text must not be empty: its first character becomes the mnemonic, e.g. "Run" gives
      // 'R'.
      okayCancelButtonBox.getOkayButton().setMnemonic(okayButtonText.charAt(0));
	}

	/**
	 * Sets the text which appears on the Cancel button
	 *
	 * @param cancelButtonText The string which should appear on the cancel button
	 */
	public void setCancelButtonText(String cancelButtonText) {
      okayCancelButtonBox.setCancelButtonText(cancelButtonText);
	}

	public void setNorthComponent(JComponent component) {
      panel.add(component, BorderLayout.NORTH);
   }

   public void setCenterComponent(JComponent centerComponent) {
      panel.add(centerComponent, BorderLayout.CENTER);
   }

	public void setSouthComponent(JComponent southComponent) {
      // The previous wrapper is removed first, so the button box is never added twice.
      if (this.southComponent != null) panel.remove(this.southComponent);

      JComponent c = null;
		if (southComponent == null) {
         c = WindowUtils.wrap(buttonLocation, okayCancelButtonBox);
      } else {
         c = new JPanel(new BorderLayout());
         c.add(southComponent, BorderLayout.CENTER);
         c.add(WindowUtils.wrap(buttonLocation, okayCancelButtonBox), BorderLayout.SOUTH);
         // The wrapper takes the caller's alignment so that box layouts place it as they would the
         // original component.
         c.setAlignmentX(southComponent.getAlignmentX());
         c.setAlignmentY(southComponent.getAlignmentY());
      }

      this.southComponent = c;
      panel.add(c, BorderLayout.SOUTH);
	}

   public void setStatusComponent(JComponent southComponent) {
      if (southComponent == null) {
         setSouthComponent(null);
         return;
      }

      TableLayout layout = null;
      // The status component fills the left column, and the buttons keep their preferred width on
      // the right with a 10-pixel gap.
      double[][] size = {{TableLayout.FILL, TableLayout.PREFERRED},
                         {TableLayout.PREFERRED}};
      layout = new TableLayout(size);
      layout.setHGap(10);
      JComponent c = new JPanel(layout);

      c.add(southComponent, "0,0");
      c.add(okayCancelButtonBox, "1,0");
      // The button box loses its own border here; the whole row gets the 5-pixel top and bottom
      // border instead.
      okayCancelButtonBox.setBorder(BorderFactory.createEmptyBorder());
      c.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

      this.southComponent = c;
      panel.add(c, BorderLayout.SOUTH);
   }

	public boolean isCloseAfterOkay() {
		return closeAfterOkay;
	}

	public void setCloseAfterOkay(boolean closeAfterOkay) {
		// closeAfterOkay is the only flag read when Okay passes validation.
		this.closeAfterOkay = closeAfterOkay;
      // The cancel button is relabelled "Close" whichever value is passed.
      setCancelButtonText("Close");
	}

   public boolean isCancelled() {
      return canceled;
   }

	public void setCancelled(boolean b) {
		canceled = b;
	}

   public void setEnabledOkayButton(boolean enabled) {
      okayCancelButtonBox.getOkayButton().setEnabled(enabled);
   }

   public void setEnabledCancelButton(boolean enabled) {
      okayCancelButtonBox.getCancelButton().setEnabled(enabled);
   }

   public void setVisibleOkayButton(boolean visible) {
      okayCancelButtonBox.getOkayButton().setVisible(visible);
   }

   public void setVisibleCancelButton(boolean visible) {
      okayCancelButtonBox.getCancelButton().setVisible(visible);
   }

	private boolean isValidControlState() {
      // With no validator, Okay always passes.
      if (validateListener == null) return true;
      return validateListener.validate();
	}

   public void synchronizeButtonSizes() {
      JButton okay = okayCancelButtonBox.getOkayButton();
      JButton cancel = okayCancelButtonBox.getCancelButton();
      Dimension o = okay.getSize();
      Dimension c = cancel.getSize();
      // For example, an okay button of 60x25 and a cancel button of 75x23 both become 75x25.
      Dimension max = new Dimension(Math.max(o.width, c.width), Math.max(o.height, c.height));
      WindowUtils.fixSize(okay, max);
      WindowUtils.fixSize(cancel, max);
      okayCancelButtonBox.validate();
      okayCancelButtonBox.repaint();
   }


   private void fireOkayActionEvent(ActionEvent actionEvent) {
		for (ActionListener okayActionListener : okayActionListeners)
			okayActionListener.actionPerformed(actionEvent);
	}
}
