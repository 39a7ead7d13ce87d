/*
 * Checkbox item selector with a Search field above its item list. initialize clears the search
 * text and forces sorted, scrollable items before the parent builds the list. layoutControls puts
 * the field at the top and has the parent lay out the checkboxes in a panel in the center. Each
 * key release in the field runs searchAndSelect, which looks up the first item whose label agrees
 * with the typed text, ignoring case, over their shared length.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ItemSelectorSearchComponent<T extends Comparable<T>> extends CheckboxItemSelector<T> {

    /**
     * Shared by layoutControls, the text accessors and the key handler.
     */
    SearchStringComponent searchField = new SearchStringComponent();

    public ItemSelectorSearchComponent() {
        super();
    }

    public ItemSelectorSearchComponent(String title) {
        super(title);
    }


    public void layoutControls(ItemSelector.Parameters parameters) {
        // Clears any earlier layout, so calling this again does not add a second search field.
        removeAll();
        setLayout(new BorderLayout());

        Box box=new Box(BoxLayout.Y_AXIS);
        box.setBorder(new EmptyBorder(3, 3, 0, 3));
        box.add(WindowUtils.alignLeft(searchField));
        box.add(Box.createVerticalStrut(5));
        add(box,BorderLayout.NORTH);
        
        JPanel other= new JPanel();
        // The parent fills this panel with the checkbox controls instead of filling this component
        // directly.
        super.layoutControls(parameters, other);

        add(other,BorderLayout.CENTER);

    }


    void setSearchText(String value) {
        searchField.setText(value);
    }

    String getSearchText() {
        return searchField.getText();
    }

    public void initialize(ItemSelector.Parameters parameters, List<? extends T> itemList) {
        setSearchText("");
        // These flags are written into the caller's parameters object before the parent reads
        // them, so they override whatever the caller passed.
        parameters.sortItems = true;
        parameters.useScrollPane = true;
        super.initialize(parameters, itemList);
    }


    private void searchAndSelect() {
        // A negative index means no item matched.
        int index = getItemIndexByLabel(getSearchText());
        if (index >= 0) {

        }
    }


    private int getItemIndexByLabel(String searchText) {
        int index = 0;
        // the search text stays truncated across items once shortened
        String sourceText = searchText;
        for (ItemSelector.ItemComponent item : getItemComponentList()) {
            boolean match = false;

            String itemText = ((CheckboxItemSelector.CheckboxItem) item).getText();

            // Compares only the shared length: with items "Alpha" and "Bravo" and search "br",
            // "Al" fails and "Br" matches, giving index 1. An empty search matches the first item.
            int length = Math.min(sourceText.length(), itemText.length());
            if (sourceText.length() > length) {
                sourceText = sourceText.substring(0, length);
            }
            String compareText= itemText;
            if (itemText.length() > length) {
                compareText = itemText.substring(0, length);
            }

            if (compareText.equalsIgnoreCase(sourceText)){
                match=true;
            }

            if (match) {
                return index;
            } else {
                index++;
            }

        }
        // Also reached when the item list is empty.
        return -1;        
    }



    private class SearchStringComponent extends JComponent implements KeyListener {
        JTextField textField;
        LabeledComponent<JTextField> searchField;

        SearchStringComponent() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            textField = new JTextField();
            textField.addKeyListener(this);
            searchField = new LabeledComponent<JTextField>("Search:", textField);
            add(WindowUtils.alignLeft(searchField));
        }

        void setText(String value) {
            textField.setText(value);
        }

        String getText() {
            return textField.getText();
        }


        public void keyPressed(KeyEvent e) {

        }

        /**
         * The handler runs on key release, so the field's text already includes the typed
         * character.
         */
        public void keyReleased(KeyEvent e) {
            searchAndSelect();
        }

        public void keyTyped(KeyEvent e) {
            
        }
    }

}
