/*
 * Lists each subject of a trail set as a checkable row whose check state sets that trail's
 * visibility. The constructor shows an empty list in a scroll pane. loadTrailSet builds a
 * TrailListModel, creates a new list over its models and puts that list into the same scroll pane.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;
import edu.cmu.casos.loom.gui.model.TrailListModel;
import edu.cmu.casos.loom.gui.model.TrailVisModel;
import edu.cmu.casos.loom.model.TrailSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

public class TrailPanel extends JPanel {
    /**
     * Initial border title, which the constructor applies.
     */
    private String title = "Subjects";
    private FilteredCheckboxList<TrailVisModel> trailList;
    private JScrollPane listPane;
    private JPanel buttonPane;
    private TrailListModel model;

    public void setTitle( String title ) {
        this.title = title;
        setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black), title));
    }

    public TrailListModel getModel() {
        return model;
    }


    public void loadTrailSet( TrailSet trailSet ) {

        model = new TrailListModel(trailSet);
        // A fresh list replaces the one from the constructor or from a previous load, so any
        // listeners added by earlier loads leave with the old list.
        trailList = new FilteredCheckboxList<TrailVisModel>();
        trailList.initialize(model.getModels());
        trailList.getJList().setCellRenderer(new TrailEntryRenderer());
        // A fixed height lets the list lay out rows without measuring each rendered row.
        trailList.getJList().setFixedCellHeight(22);
        trailList.getJList().addMouseListener(new TrailListMouseListener());
        trailList.addCheckSelectionListener(
                new ItemListener() {
                    // Makes every item's visibility match its current check state, not only the
                    // one that changed.
                    public void itemStateChanged( ItemEvent e ) {
                        for ( TrailVisModel each : model.getModels() ) {
                            each.setVisible(false);
                        }
                        for ( TrailVisModel model : trailList.getCheckedItems() ) {
                            model.setVisible(true);
                        }
                    }
                }
        );

        // Setting the viewport view swaps the new list into the scroll pane the constructor
        // created.
        listPane.setViewportView(trailList);
    }

    public TrailPanel() {
        setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.black), title));

        trailList = new FilteredCheckboxList<TrailVisModel>();
        listPane = new JScrollPane(trailList);
        buttonPane = new JPanel();

        // Layout

        buttonPane.setLayout(new GridLayout(1, 2));
        setLayout(new BorderLayout());
        add("Center", listPane);
        // "Last" is BorderLayout's PAGE_END constraint, so the button row sits at the bottom.
        add("Last", buttonPane);
    }
}
