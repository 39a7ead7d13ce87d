/*
 * Shows the locations of the loaded trail set in a titled, scrollable list. The constructor shows
 * an empty list; initList then builds a LocationListModel from the trail list model and puts a new
 * list, with its renderer and color-picking mouse listener, into the existing scroll pane.
 */
package edu.cmu.casos.loom.gui.view;

import edu.cmu.casos.loom.gui.model.LocationListModel;
import edu.cmu.casos.loom.gui.model.TrailListModel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;

public class LocationPanel extends JPanel {
    String title = "Locations";
    
    JList locationList;
    JButton orderButton;
    JButton colorButton;
    JPanel buttonPane;
    JScrollPane scrollPane;
    LocationListModel model;

    public void setTitle(String title) {
        this.title = title;
        // The border is rebuilt because a titled border's text is fixed when the border is
        // created.
        setBorder(BorderFactory.createTitledBorder(
                    new LineBorder(Color.black), title));
    }

    public LocationPanel() {
        setBorder(BorderFactory.createTitledBorder(
                    new LineBorder(Color.black), title));

        locationList = new JList();
        scrollPane = new JScrollPane(locationList);
        setLayout(new BorderLayout());
        
        add("Center",  scrollPane);
        
    }

    public void initList(TrailListModel tlm) {
        // Replaces both model and list; getModel returns null until this has run once, and the
        // click listener shares this same model.
        model = new LocationListModel(tlm);
        locationList = new JList(model);
        locationList.addMouseListener(new LocationListMouseListener(model));
        locationList.setCellRenderer(new LocationEntryRenderer());
        locationList.setDragEnabled(true);
        locationList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Swapping the viewport view reuses the scroll pane already in the layout instead of
        // re-adding components.
        scrollPane.setViewportView(locationList);
    }

    public LocationListModel getModel() {
        return model;
    }

}
