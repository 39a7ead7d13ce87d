/*
 * Measure checkbox list whose rows show HTML tool tips built from each measure item's help text
 * and input graph ids. It swaps in its own CheckBoxList subclass through the createCheckBoxList
 * hook, which the base list calls while it is being constructed.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.components;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.OraUI.OraMeasuresModel;

import java.awt.event.MouseEvent;

/**
 * Check list for measures
 *
 */
public class MeasureListComponent extends CheckboxListComponent<MeasureListModel.ListItem> {
    /** Constructor */
    public MeasureListComponent(OraMeasuresModel model) {
    }

    /** Format the given help message for html tool tips */
    public static String getHtmlToolTip(String help) {
        // TODO: find convenience method for doing this
        String[] words = help.split(" ");
        help = new String("<html>");
        for (int i = 0; i < words.length; i++) {
            // A break goes before words 10, 20 and so on, and every other word gets a leading
            // space. For 12 words this gives the html start, words 0 to 9 each after a space, a
            // break, then word 10 and a space before word 11.
            if (i > 0 && i % 10 == 0)
                help += "<br>";
            else
                help += " ";
            help += words[i];
        }
        return help;
    }

    /** Get the html formatted help for the given list item */
    private String getHtmlHelp(MeasureListModel.ListItem item) {
        // The input graph ids follow the wrapped help text, one per line under a bold heading.
        String help = getHtmlToolTip(item.getHelp());
        help += "<br><b>Inputs:</b>";
        for (String input : item.getMeasureKey().graphIds) 
            help += "<br>" + input;
        return help;
    }
    
    public void clear() {
        super.clear();
    }

    protected CheckBoxList createCheckBoxList() {
        return new CheckBoxListWithToolTip();
    }

    private class CheckBoxListWithToolTip extends CheckBoxList {
        public String getToolTipText(MouseEvent event) {
            int row = locationToIndex(event.getPoint());
            // locationToIndex gives -1 on an empty list, and such points, like any outside the
            // model, get an empty tip.
            if (row < 0 || row >= getModel().getSize())
                return "";
            Object value = getModel().getElementAt(row);
            if (value instanceof MeasureListModel.ListItem) 
                return getHtmlHelp((MeasureListModel.ListItem)value);
            return value.toString();
        }
    }

}
