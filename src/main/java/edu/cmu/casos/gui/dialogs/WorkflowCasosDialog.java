/*
 * Runs a step-by-step workflow in a dialog: a tree of items on the left, the edited item's editor
 * on the right, and next/previous buttons beside an OK button renamed "Run". createWorkflow must
 * be called after construction to build a controller from the subclass's getWorkflowItems and
 * attach the panels to it as listeners. When the edited item changes, its editor is reinitialized
 * and Run is enabled only for runnable items. Run validates the current editor, runs its Runnable
 * under a busy cursor, and marks the next item editable.
 */
package edu.cmu.casos.gui.dialogs;

import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.util.PreferencesModel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public abstract class WorkflowCasosDialog extends OkayCancelCasosDialog {
	/**
	 * All four fields stay null until createWorkflow runs, so initializeWorkflow and the Run
	 * handlers depend on it having been called.
	 */
	private WorkflowController workflowController;
	private WorkflowTreePanel workflowSelectorPanel;
	private WorkflowEditorPanel workflowEditorPanel;
	private NextPreviousButtonPanel buttonPanel;

	public WorkflowCasosDialog(final JFrame owner, final boolean modal, final PreferencesModel preferences) {
		super(owner, modal, preferences);
	}

	public void createWorkflow() {
		// create workflow entities.
		workflowController = new WorkflowController(getWorkflowItems());
		workflowSelectorPanel = new WorkflowTreePanel(workflowController);
		workflowEditorPanel = new WorkflowEditorPanel(workflowController);
		buttonPanel = new NextPreviousButtonPanel(workflowController);

		// Listeners are registered before initializeWorkflow so any events it raises reach every
		// panel.
		workflowController.addEventListener(workflowSelectorPanel);
		workflowController.addEventListener(workflowEditorPanel);
		workflowController.addEventListener(buttonPanel);
		workflowController.addEventListener(new WorkflowController.EventListener() {
			@Override
			public void workflowItemStateChange() {

			}

			@Override
			public void workflowItemEditedChange() {
				// Each time the edited item changes, its editor is reset and Run is enabled only
				// if the item is runnable.
				workflowController.getEditedWorkflowItem().getEditor().initializeState();
				setEnabledOkayButton(workflowController.getEditedWorkflowItem().isRunnable());
			}
		});

		initializeWorkflow();

		createCenterPanel();
		configureOkayButton();

		// The next/previous panel, right-aligned, becomes the status component to the left of the
		// Run/Cancel buttons.
		super.setSouthStatusComponent(WindowUtils.wrapRight(buttonPanel));
	}

	public void initializeWorkflow() {
		workflowController.initialize();
	}

	private void configureOkayButton() {
		// The spaces widen the button. The decorator takes charAt(0), here a space, as the
		// mnemonic.
		setOkayButtonText("  Run  ");
		setValidateListener(new ValidateListener() {
			public boolean validate() {
				// Passing false asks for a check without error messages. A false result keeps the
				// dialog open and skips the run.
				return workflowController.getEditedWorkflowItem().getEditor().isValidState(false);
			}
		});

		// This replaces any earlier okay listener. closeAfterOkay stays at its default of true
		// unless a subclass changes it, so the dialog closes after Run.
		setOkayButtonListener(BusyCursor.createActionListener(this, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable runnable = workflowController.getEditedWorkflowItem().getEditor().getRunnable();

				// With a null Runnable nothing runs and the next step's state is left unchanged.
				if (runnable != null) {
					runnable.run();
					// Make the next step editable
					workflowController.setWorkflowItemState(workflowController.getNextWorkflowItem(), WorkflowItemState.EDITABLE);
				}
			}
		}));
	}

	public abstract List<IWorkflowItem> getWorkflowItems();

	private void createCenterPanel() {
		// The tree takes its preferred width, and the editor fills the rest, 10 pixels to its
		// right.
		double[][] size = new double[][]{
				{TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.FILL}
				};

		TableLayout layout = new TableLayout(size);
		layout.setHGap(10);

		JPanel innerCenterPanel = new JPanel(layout);

		innerCenterPanel.add(workflowSelectorPanel, "0,0");
		innerCenterPanel.add(workflowEditorPanel, "1,0");

		setCenterComponent(innerCenterPanel);
	}

	@Override
	protected void setDefaultBounds() {
		// Default size is 600 by 500, placed at the screen origin.
		setBounds(0, 0, 600, 500);
	}

	public interface IWorkflowItem {
		public int getIndex();

		public String getLabel();

		public String getDescription();

		public boolean isRunnable();

		public IWorkflowEditor getEditor();
	}

	public interface IWorkflowEditor {
		public Component getComponent();

		public void initializeState();

		public boolean isValidState(boolean showErrorMessages);

		public Runnable getRunnable();
	}

	/**
	 * A null label, description or editor keeps the placeholder value. isRunnable returns false,
	 * so Run stays disabled for these items.
	 */
	public static class DefaultWorkflowItem implements IWorkflowItem {
		private int index;
		private String label = "Empty Panel";
		private String description = "This is an empty workflow item.";
		private IWorkflowEditor editor = new DefaultWorkflowEditor<Void>(null) {
			@Override
			public Component getComponent() {
				return WindowUtils.createCenterPanel(WindowUtils.wrapCenter("Empty"));
			}
		};


		/**
		 * 
		 * @param index index of workflow item in the list.
		 * @param label name of workflow item.
		 * @param description description of workflow item.
		 * @param editor editor to configure this workflow item.
		 */
		public DefaultWorkflowItem(int index, String label, String description, IWorkflowEditor editor) {
			this.index = index;
			if(label != null)
				this.label = label;

			if(description != null)
				this.description = description;

			if(editor != null)
				this.editor = editor;
		}

		public DefaultWorkflowItem(int index) {
			this(index, null, null, null);
		}

		public int getIndex() {
			return index;
		}

		public String getLabel() {
			return label;
		}

		public String getDescription() {
			return description;
		}

		@Override
		public boolean isRunnable() {
			return false;
		}

		@Override
		public IWorkflowEditor getEditor() {
			return editor;
		}

		@Override
		public String toString() {
			return getLabel();
		}
	}

	/**
	 * The only difference from DefaultWorkflowItem is that Run is enabled when this item is
	 * edited.
	 */
	public static class RunnableWorkflowItem extends DefaultWorkflowItem {
		public RunnableWorkflowItem(int index, String label, String description, IWorkflowEditor editor) {
			super(index, label, description, editor);
		}

		@Override
		public boolean isRunnable() {
			return true;
		}
	}

	/**
	 * A BorderLayout panel that is its own editor component. Every state counts as valid, and it
	 * supplies no Runnable.
	 */
	public static class DefaultWorkflowEditor<ControllerType> extends JPanel implements IWorkflowEditor {
		private final ControllerType controller;

		public DefaultWorkflowEditor(ControllerType controller) {
			super(new BorderLayout());
			this.controller = controller;
		}

		public ControllerType getController() {
			return controller;
		}

		public boolean showError(String title, String message) {
			// Shows a modal error box, then returns false, so an isValidState implementation can
			// return this call to fail validation.
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		public boolean showSuccess(String title, String message) {
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		@Override
		public Component getComponent() {
			return this;
		}

		@Override
		public void initializeState() {

		}

		@Override
		public boolean isValidState(boolean showErrorMessages) {
			return true;
		}

		/**
		 * 
		 * Return a Runnable object that the workflow would call if the workflow does have a "Run" button.
		 * It may be called from a "Run" button.
		 * 
		 * @return Runnable if any. Otherwise, return null.
		 */
		@Override
		public Runnable getRunnable() {
			// Null makes the Run handler do nothing and leaves the next step's state unchanged.
			return null;
		}
	}
}
