/*
 * Holds one text string for a node and registers a "Show Details..." action that opens a
 * DetailFrame showing that text as HTML.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin;

import edu.cmu.casos.visualizer3d.org.wilmascope.view.ElementData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class DefaultNodeData extends ElementData {
    /**
     * Starts as an empty string rather than null, so the details action works before setData is
     * ever called.
     */
    private String text = new String();
    
    public DefaultNodeData(){
        // Set up menu item.
        JMenuItem menuItem = new JMenuItem();
        setActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each trigger goes through menuItemActionPerformed, which opens a new frame every
                // time instead of reusing one.
                menuItemActionPerformed();
            }
        });
        setActionDescription("Show Details...");
        
    }
    
    public void menuItemActionPerformed() {
        // Show details in a simple frame.
        new DetailFrame(this, "text/html", text).setVisible(true);
    }
    
    
    public void setData(String text){
        this.text = text;
    }
    
    public String getData(){
        return text;
    }
}
