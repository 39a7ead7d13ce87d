package edu.cmu.casos.gui.controls;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A form panel (using two columns) that is used to manage a "stack" of
 * components, each with a small delete button associated with it.
 *
 * @param <T> the type of the user components to include in this design panel
 */
public class DeleteButtonPanel<T extends Component> extends ScrollablePanel {

    /**
     * Row i of the form always holds userComponentList[i] and deleteButtonList[i]. All three must
     * be changed together to keep indices aligned.
     */
    private final WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel();

    private final List<T> userComponentList = new ArrayList<T>();
    private final List<DeleteButton> deleteButtonList = new ArrayList<DeleteButton>();

    private String deleteButtonToolTipText = "Remove this item";
    private ActionListener deleteButtonActionListener;
    private List<ActionListener> userDeleteButtonActionListeners = new ArrayList<ActionListener>();

    private final ButtonPanel buttonTray = new ButtonPanel();

    public DeleteButtonPanel(boolean limitHeightOfRows) {
        super(new BorderLayout());

        form.initialize(3, 3, -1.0, -2.0);

        add(form, BorderLayout.CENTER);
        add(WindowUtils.wrapCenter(buttonTray), BorderLayout.SOUTH);

        // Our internal listener to handle removal of a deleted row
        deleteButtonActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The row is found through the identity of the button that fired. A button that is
                // no longer in the list gives -1, which removeRow ignores.
                removeRow(deleteButtonList.indexOf(e.getSource()));
            }
        };
    }

    public void setHeaderPanel(JPanel panel) {
        add(panel, BorderLayout.NORTH);
    }

    /**
     * Listeners are copied onto each button when the button is created. Listeners added here later
     * never reach rows that already exist.
     */
    public void addDeleteButtonActionListener(ActionListener listener) {
        userDeleteButtonActionListeners.add(listener);
    }

    public void addButton(JButton button) {
        buttonTray.add(button);
    }

    public void setDeleteButtonToolTipText(String toolTipText) {
        this.deleteButtonToolTipText = toolTipText;
    }

    /**
     * The delete button is created before the row is appended, so it picks up the current tooltip
     * and listeners.
     */
    public T addUserComponent(T component) {
        DeleteButton deleteButton = createDeleteButton();

        // Create the new row from the form fields
        userComponentList.add(component);
        deleteButtonList.add(deleteButton);

        // Add the component and its delete button as a new form row
        form.addRow(-2.0,
                new WindowUtils.VerticalFormPanel.Location[] { WindowUtils.VerticalFormPanel.Location.DEFAULT,
                        WindowUtils.VerticalFormPanel.Location.LEFT_TOP },
                new Object[] { component, deleteButton });

        revalidateAndRepaint();

        return component;
    }

    public void removeUserComponent(T component) {
        // A component that is not in the panel gives -1 and nothing happens.
        removeRow(userComponentList.indexOf(component));
    }

    private void removeRow(final int rowIndex) {
        // Out-of-range indices, including -1 from a failed lookup, are ignored silently.
        if(rowIndex >= 0 && rowIndex < userComponentList.size()) {
            // Remove all components associated with this row
            form.removeLayoutComponent(userComponentList.remove(rowIndex));
            form.removeLayoutComponent(deleteButtonList.remove(rowIndex));

            // Actually remove the row from the underlying form panel
            form.deleteRow(rowIndex);

            // Update the form layout to reflect the row we just removed
            revalidateAndRepaint();
        }
    }

    public void clearUserComponents() {
        form.clearRows();
        userComponentList.clear();
        deleteButtonList.clear();
        revalidateAndRepaint();
    }

    /**
     * This returns a copy, so callers cannot add or remove entries and break the row alignment.
     */
    public List<T> getUserComponentList() {
        return new ArrayList<T>(userComponentList);
    }

    private void revalidateAndRepaint() {
        // The form is invalidated first so that the revalidate call that follows recomputes its
        // row layout.
        form.invalidate();
        revalidate();
        repaint();
    }

    private DeleteButton createDeleteButton() {
        DeleteButton deleteButton = new DeleteButton();
        deleteButton.setToolTipText(deleteButtonToolTipText);

        // Register any additional listeners the user has added to us
        for(ActionListener userListener : userDeleteButtonActionListeners)
            deleteButton.addActionListener(userListener);
        // Register our internal listener
        deleteButton.addActionListener(deleteButtonActionListener);

        return deleteButton;
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("HelloWorldSwing");

        final DeleteButtonPanel outer = new DeleteButtonPanel(true);

        outer.addUserComponent(new JLabel("Dana Whitfield is writing this sentence to test the length of the sentence."));
        outer.addUserComponent(new JLabel("Thomas"));
        outer.addUserComponent(new JLabel("Paul"));

        JButton insert = new JButton("Add a new one");
        insert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outer.addUserComponent(new JLabel("Johnny"));
            }
        });
        outer.addButton(insert);

        frame.getContentPane().add(new JScrollPane(outer));

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

    public JPanel getPanel() {
        return this;
    }

}
