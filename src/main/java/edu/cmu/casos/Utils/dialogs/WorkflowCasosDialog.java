package edu.cmu.casos.Utils.dialogs;

import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A template for creating workflow-based dialogs.  A workflow-based dialog
 * organizes the work of the user into a series of steps or
 * procedures in which the user should complete each phase of work in order,
 * but allow them to "jump" to and from each section as they need to.
 *
 * An example is the following:
 *
 * <ul>
 * <li>Step 1 - This basic requirement is needed to write a proper metric
 * output.
 * <ul>
 * <li>Step 1.1 - If you want to get certain metrics weighted et al.</li>
 * <li>Step 1.2 - If you want just NetMapper settings.</li>
 * </ul>
 * <li>Step 2 - Pick the output format of your metrics.</li>
 * <li>... continued for other steps that you need to complete task 1.</li>
 * <li>First step which is a sub-step of the previous requirement.</li>
 * <li>Another step to do.</li>
 * </ul>
 *
 * In the list above, we see a few elements which will comprise our workflow
 * controller:
 *
 * <ul>
 * <li>The list of linear steps.  This list is ordered and specifies the order of the interface items.</li>
 * <li>The list of sub-steps for each linear step.  In the case of task 1 we've
 * listed two optional steps that should be completed if other criteria is true.</li>
 * <li>A description.  Each step should have an informative description explaining
 * what the purpose of each step accomplishes.</li>
 * <li>An editor panel.  Each step should have an editor panel that specifies
 * what data needs to be entered.</li>
 * </ul>
 *
 * Each editor panel should be independently responsible for handling the
 * operations for which the panel is meant to collect and store the data entered.
 * For example, if our workflow is data conversion and we are in Task 1 in
 * the list above where we simply want to change the format of the data, then
 * the job of the workflow "controller" should be to convert from Input Format 1 to
 * Input Format 2.
 *
 */
public abstract class WorkflowCasosDialog extends OkayCancelCasosDialog {
   private WorkflowController workflowController;
   private WorkflowTreePanel workflowSelectorPanel;
   private WorkflowEditorPanel workflowEditorPanel;
   private NextPreviousButtonPanel buttonPanel;

   public WorkflowCasosDialog(JFrame parentFrame, boolean b, PreferencesModel prefs) {
      super(parentFrame, b, prefs);
   }

   /**
    * Must be called after construction, since it calls the abstract getWorkflowItems, which a
    * subclass may build from its own fields.
    */
   public void createWorkflow() {
      workflowController = new WorkflowController(getWorkflowItems());

      // Create the panels
      workflowSelectorPanel = new WorkflowTreePanel(workflowController);
      workflowEditorPanel = new WorkflowEditorPanel(workflowController);
      buttonPanel = new NextPreviousButtonPanel(workflowController);

      // All listeners are registered before initializeWorkflow so the panels are already listening
      // when the controller initializes.
      workflowController.addEventListener(workflowSelectorPanel);
      workflowController.addEventListener(workflowEditorPanel);
      workflowController.addEventListener(buttonPanel);
      // Whenever the edited item changes, re-initialize its editor and update
      // the okay button to match whether the item can be run.
      workflowController.addEventListener(new WorkflowController.EventListener() {
         @Override public void workflowItemStateChange() {}

         @Override public void workflowItemEditedChange() {
            workflowController.getEditedWorkflowItem().getEditor().initializeState();
            // Only items whose isRunnable is true enable Run; DefaultWorkflowItem is never
            // runnable and RunnableWorkflowItem always is.
            setEnabledOkayButton(workflowController.getEditedWorkflowItem().isRunnable());
         }
      });

      initializeWorkflow();
      createCenterPanel();
      configureOkayButton();
      // Puts the next/previous buttons in the status column, to the left of Run and Cancel.
      super.setSouthStatusComponent(WindowUtils.wrapRight(buttonPanel));
   }

   public void initializeWorkflow() {
      workflowController.initialize();
   }

   private void configureOkayButton() {
      // The padding widens the button, and the mnemonic becomes the leading space character.
      setOkayButtonText("  Run  ");
      setValidateListener(new ValidateListener() {
         @Override public boolean validate() {
            // Passing false asks the editor not to display errors; returning false keeps the
            // dialog open and skips the run.
            return workflowController.getEditedWorkflowItem().getEditor().isValidState(false);
         }
      });
      // This replaces every okay listener set earlier, and it runs only after validate passes.
      setOkayButtonListener(BusyCursor.createListener(this, new ActionListener() {
         @Override public void actionPerformed(ActionEvent e) {
            // The editor may provide no runnable, in which case nothing is run
            Runnable runnable = workflowController.getEditedWorkflowItem().getEditor().getRunnable();
            if (runnable != null) {
               runnable.run();
               // We change the status of the next workflow item to reflect that it can now be edited.
               // Otherwise, there is no way on the interface to go from one workflow item to the next.
               // The user must click on the item.  This way, the user can get to the next item
               // without clicking on it.
               workflowController.setWorkflowItemState(workflowController.getNextWorkflowItem(), WorkflowItemState.EDITABLE);
            }
         }
      }));
   }

   public abstract List<IWorkflowItem> getWorkflowItems();

   private void createCenterPanel() {
      TableLayout layout = null;
      // The item tree keeps its preferred width; the editor takes the remaining space.
      double[][] size = {{TableLayout.PREFERRED, TableLayout.FILL},
                         {TableLayout.FILL}};
      layout = new TableLayout(size);
      layout.setHGap(10);
      JPanel centerPanel = new JPanel(layout);

      centerPanel.add(workflowSelectorPanel, "0,0");
      centerPanel.add(workflowEditorPanel, "1,0");
      setCenterComponent(centerPanel);
   }

   @Override
   protected void setDefaultBounds() {
      // Placed at the screen origin with a size of 600 by 500 pixels.
      setBounds(0, 0, 600, 500);
   }

   public static interface IWorkflowEditor {
      public Component getComponent();
      public void initializeState();
      public boolean isValidState(boolean willDisplayErrors);
      public Runnable getRunnable();
   }

   public static interface IWorkflowItem {
      public int getIndex();
      public String getLabel();
      public String getDescription();
      public boolean isRunnable();

      public IWorkflowEditor getEditor();
   }

   public static class DefaultWorkflowItem  implements IWorkflowItem {
      private int index;
      private String label       = "Empty Panel";
      private String description = "This is an empty workflow item.";
      /**
       * Used when no editor is supplied; it shows a centered "Empty" label, is always valid and
       * gives no runnable.
       */
      private IWorkflowEditor editor = new DefaultWorkflowEditor<Void>(null) {
         @Override public Component getComponent() {
            return WindowUtils.createCenterPanel(WindowUtils.wrapCenter("Empty"));
         }
      };

      public DefaultWorkflowItem(int index, String label, String description, IWorkflowEditor editor) {
         this.index = index;
         // A null argument keeps the default label, description or editor.
         if (label != null) this.label = label;
         if (description != null) this.description = description;
         if (editor != null) this.editor = editor;
      }

      public DefaultWorkflowItem(int index) {
         this(index, null, null, null);
      }

      public int getIndex() { return index; }

      public String getLabel() {
         return label;
      }

      public String getDescription() {
         return description;
      }

      public boolean isRunnable() { return false; }

      @Override public IWorkflowEditor getEditor() { return editor; }

      public String toString() {
         return getLabel();
      }
   }

   public static class RunnableWorkflowItem extends DefaultWorkflowItem {
      public RunnableWorkflowItem(int index, String label, String description, IWorkflowEditor editor) {
         super(index, label, description, editor);
      }

      @Override public boolean isRunnable() { return true; }
   }

   public static class DefaultWorkflowEditor<ControllerType> extends JPanel implements IWorkflowEditor {
      private final ControllerType controller;

      public DefaultWorkflowEditor(ControllerType controller) {
         super(new BorderLayout());
         this.controller = controller;
      }

      public ControllerType getController() { return controller; }

      /**
       * Returns false so an editor can report a failure and fail validation in one statement.
       */
      public boolean showError(String title, String message) {
         JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
         return false;
      }

      public boolean showSuccess(String title, String message) {
         JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
         return false;
      }

      @Override public Component getComponent() {
         return this;
      }

      @Override public void initializeState() {}

      @Override public boolean isValidState(boolean willDisplayErrors) {
         return true;
      }

      @Override public Runnable getRunnable() { return null; }
   }
}
