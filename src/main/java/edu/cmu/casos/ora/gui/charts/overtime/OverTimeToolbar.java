/*
 * Toolbar panel whose three actions forward to an IOverTimeToolbarListener and set their own
 * enabled states from its boolean result. Recompute starts enabled while save and clear start
 * disabled; a successful recompute enables all three, a successful clear leaves only recompute
 * enabled, and a successful save shows a confirmation dialog. createToolbar shows buttons for
 * recompute and save, and createMenubar offers the same two as menu items.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeToolbarListener;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Toolbar to be used in over-time GUI
 */
public class OverTimeToolbar extends JPanel {

    /**
     * Set by createActions, which the constructor runs before createToolbar because the buttons
     * are built from these actions.
     */
    protected AbstractAction RECOMPUTE_MEASURES_ACTION;
    protected AbstractAction SAVE_COMPUTED_MEASURES_ACTION;
    protected AbstractAction CLEAR_COMPUTED_MEASURES_ACTION;



	public OverTimeToolbar(final Window parent, final IOverTimeToolbarListener listener) {
		super(new BorderLayout());
		createActions(parent, listener);
	    createToolbar();
	}
	public AbstractAction getRecomputeMeasuresAction() {
		return RECOMPUTE_MEASURES_ACTION;
	}
	public AbstractAction getSaveComputedMeasuresAction() {
		return SAVE_COMPUTED_MEASURES_ACTION;
	}
	public AbstractAction getClearComputedMeasuresAction() {
		return CLEAR_COMPUTED_MEASURES_ACTION;
	}

	public void setAllButtonsEnabled() {
		RECOMPUTE_MEASURES_ACTION.setEnabled(true);
		SAVE_COMPUTED_MEASURES_ACTION.setEnabled(true);		

		CLEAR_COMPUTED_MEASURES_ACTION.setEnabled(true);			
	}
	   /**
     * Creates the recompute, save and clear actions.
     */
    public void createActions(final Window parent, final IOverTimeToolbarListener listener) {
    	RECOMPUTE_MEASURES_ACTION = new AbstractAction("Recompute Measures") {
            public void actionPerformed(final ActionEvent e) {
            	// A false result leaves every enabled state as it was.
            	final boolean result = listener.recomputeMeasures();
            	if (result) {
	            	setAllButtonsEnabled();
            	}
            }
        };
        RECOMPUTE_MEASURES_ACTION.setEnabled(true);
        
    	SAVE_COMPUTED_MEASURES_ACTION = new AbstractAction("Save Computed Measures") {
            public void actionPerformed(final ActionEvent e) {
            	final boolean result = listener.saveComputedMeasures();
            	if (result) {
                    // The dialog is positioned relative to the parent window given to the
                    // constructor.
                    JOptionPane.showMessageDialog(parent,
                            "Computed measures were successfully saved.",
                            "Success",
                            JOptionPane.INFORMATION_MESSAGE);
            	}
            }
        };
        SAVE_COMPUTED_MEASURES_ACTION.setEnabled(false);        
        
        CLEAR_COMPUTED_MEASURES_ACTION = new AbstractAction("Clear Computed Measures") {
            public void actionPerformed(final ActionEvent e) {
            	final boolean result = listener.clearComputedMeasures();
            	if (result) {
            		// Returns to the starting state, where only recompute is available.
            		getRecomputeMeasuresAction().setEnabled(true);
            		getSaveComputedMeasuresAction().setEnabled(false);            		
            		getClearComputedMeasuresAction().setEnabled(false);
            	}
            }
        };
        CLEAR_COMPUTED_MEASURES_ACTION.setEnabled(false);        
        
    }

    /**
     * Creates a button for the given action.
     */
    AbstractButton createButton(AbstractAction action) {
        // The button shares the action, so enabling or disabling the action also enables or
        // disables the button.
        JButton button = new JButton(action);
        button.setFocusPainted(false);

        return button;
    }

    private JMenuItem createMenuItem(final AbstractAction action) {
		return new JMenuItem(action);
	}

	/**
     * Add the toolbar buttons to the panel.
     */
    public void createToolbar() {
        JToolBar toolbar = new JToolBar();
        toolbar.setBorderPainted(false);    // look and feel
        toolbar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        toolbar.add(createButton(RECOMPUTE_MEASURES_ACTION));
        toolbar.addSeparator();
        toolbar.add(createButton(SAVE_COMPUTED_MEASURES_ACTION));
        add(toolbar, BorderLayout.CENTER);
    }
    
    /**
     * Add the menu buttons to the panel.
     */
    public void createMenubar() {
        JMenuBar menubar = new JMenuBar();
        menubar.setBorderPainted(false);    // look and feel
        menubar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        JMenu menu = new JMenu("Action");
        menu.add(createMenuItem(RECOMPUTE_MEASURES_ACTION));
        menu.add(createMenuItem(SAVE_COMPUTED_MEASURES_ACTION));
        menubar.add(menu);

        // BorderLayout holds one component per region, so if this runs after createToolbar the
        // menu bar replaces the toolbar in the center.
        add(menubar, BorderLayout.CENTER);
    }

}
