/*
 * Base pane for measure selection lists. It keeps the shared OraMeasuresModel and sets up a
 * transparent BorderLayout with a 10-pixel empty border, leaving subclasses to fill the regions. A
 * subclass calls addSelectButtons with a BorderLayout position to get a Select All / Unselect All
 * row, whose clicks go to its own OnSelectAllClicked and OnUnselectAllClicked.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.parser.ora.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
*  Abstract measure dialog pane
*
*/
public abstract class AbstractMeasurePane extends JComponent {
    protected final OraMeasuresModel oraMeasuresModel;
    /**
     * Both buttons stay null until addSelectButtons runs, and nothing else here touches them.
     */
    private JButton selectAllButton;
    private JButton unselectAllButton;

    /** Constructor */
    public AbstractMeasurePane(OraMeasuresModel oraMeasuresModel) {
        this.oraMeasuresModel = oraMeasuresModel;
        // Transparent so that the parent's background shows through the border area.
        setOpaque(false);
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    /** Add the select/unselect all buttons to the given position */
    protected void addSelectButtons(String position) {
        selectAllButton = new JButton("Select All");
        selectAllButton.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                OnSelectAllClicked();
            }
        });
        unselectAllButton = new JButton("Unselect All");
        unselectAllButton.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                OnUnselectAllClicked();
            }
        });
        
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(selectAllButton);
        buttonBox.add(unselectAllButton);
        // A vertical strut in this horizontal box adds no width, only a minimum height of 3
        // pixels.
        buttonBox.add(Box.createVerticalStrut(3));
        add(WindowUtils.wrapCenter(buttonBox), position);
    }

    public abstract void clearMeasures();

    /** Handle a selection event */
    public abstract void OnUpdateMeasureSelection();

    /** Handle select all clicked */
    public abstract void OnSelectAllClicked();

    /** Handle unselect all clicked */
    public abstract void OnUnselectAllClicked();

}
