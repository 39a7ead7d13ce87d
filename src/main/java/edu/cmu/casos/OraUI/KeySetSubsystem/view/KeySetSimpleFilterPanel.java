/*
 * Builds a search bar in which a search icon and a text field share one border, next to a combo
 * box that chooses between contains and equals matching. Edits to the text reported through the
 * document decorator, and changes of the combo selection, both ask the filter controller to rerun
 * its filters. getFilters then turns the grid view's model, the current text and the chosen
 * operation into filters. setKeySetFilterController must come before any user edit, and
 * initializeFilters before any getFilters call, because both fields are used without checks.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import edu.cmu.casos.OraUI.KeySetSubsystem.controller.IKeySetFilterController;
import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetFilterController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.FilterFactory.MatchOperation;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.KeySetFilter;
import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.DocumentTimerDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeySetSimpleFilterPanel<ItemType> extends JPanel implements IKeySetFilterViewControl<ItemType> {
    /**
     * Set only through setKeySetFilterController and null until then, so either listener below
     * would fail if it fired first.
     */
    private IKeySetFilterController<ItemType> filterController;
    /**
     * Supplies the model that getFilters builds filters against; set by initializeFilters.
     */
    private IKeySetGridView<ItemType> keySetGridView;

    private final JTextField searchTextField = new JTextField();
    private final JComboBox<MatchOperation> searchTextOperation = new JComboBox<MatchOperation>();

    public KeySetSimpleFilterPanel() {
        super();
        initialize();

        // Reruns the filters whenever the decorator reports a change to the search field's
        // document.
        DocumentTimerDecorator.decorate(this.searchTextField.getDocument(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                KeySetSimpleFilterPanel.this.filterController.runFilters();
            }
        });
        // Attached only after initialize has filled the combo box and selected an item, so filling
        // it during construction calls no runFilters while the controller is still null. One
        // selection change delivers one event for the deselected item and one for the selected
        // item, and each event reruns the filters.
        searchTextOperation.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                KeySetSimpleFilterPanel.this.filterController.runFilters();
            }
        });
    }

    /**
     * Not null once constructed, because createSearchPanel selects CONTAINS.
     */
    private MatchOperation getMatchOperation() {
        return (MatchOperation) searchTextOperation.getSelectedItem();
    }

    private void initialize() {
        setLayout(new BorderLayout());
        JLabel searchLabel = new JLabel(OraConstants.SEARCH_ICON);
        searchLabel.setBackground(Color.white);
        searchLabel.setOpaque(true);
        add(createSearchPanel(searchLabel), BorderLayout.NORTH);

        setAlignmentX(Component.LEFT_ALIGNMENT);

        setOpaque(false);
    }

    public String getSearchText() {
        return searchTextField.getText();
    }

    public void clearSearchText() {
        searchTextField.setText("");
    }

    private Box createSearchPanel(JLabel searchLabel) {
        Box searchBox = Box.createHorizontalBox();

        Box fieldBorderBox = Box.createHorizontalBox();
        // Moves the text field's border to the enclosing box and strips it from the field, so the
        // icon label and the field appear inside one bordered box.
        fieldBorderBox.setBorder(searchTextField.getBorder());
        searchTextField.setBorder(BorderFactory.createEmptyBorder());

        searchLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 5));
        searchLabel.setBackground(Color.white);
        fieldBorderBox.add(searchLabel);
        fieldBorderBox.add(searchTextField);
        searchBox.add(WindowUtils.alignLeft(fieldBorderBox));
        searchBox.add(Box.createHorizontalStrut(2));

        // The first addItem already selects CONTAINS; the setSelectedItem call sets the default
        // whatever the order of the adds.
        searchTextOperation.addItem(MatchOperation.CONTAINS);
        searchTextOperation.addItem(MatchOperation.EQUALS);
        searchTextOperation.setSelectedItem(MatchOperation.CONTAINS);

        searchBox.add(WindowUtils.alignRight(searchTextOperation));

        WindowUtils.setOpaqueRecursive(searchBox, true);
        return searchBox;
    }

    public JPanel getPanel() {
        return this;
    }

    public void setKeySetFilterController(IKeySetFilterController<ItemType> filterController) {
        this.filterController = filterController;
    }

    public IKeySetFilterController<ItemType> getKeySetFilterController() {
        return filterController;
    }

    public void initializeFilters(IKeySetGridView<ItemType> keySetGridView) {
        this.keySetGridView = keySetGridView;
    }

    /**
     * Requires initializeFilters to have run. For search text "abc" with EQUALS selected, the
     * helper receives the model, "abc" and EQUALS; the helper alone decides what empty text
     * produces.
     */
    public List<KeySetFilter<ItemType>> getFilters() {
        return KeySetFilterController.createFilters(
                this.keySetGridView.getKeySetModel(),
                getSearchText(),
                getMatchOperation()
        );
    }

    /**
     * Only empties the text field, and the match operation keeps its selection; emptying it
     * changes the document just as a typed edit does.
     */
    @Override
    public void resetFilters() {
        clearSearchText();
    }

    /**
     * Always OR, because this panel offers no connector choice; the toggleable panel reads its
     * connector from its own radio buttons instead.
     */
    public FilterFactory.Connector getFilterConnector() {
        return FilterFactory.Connector.OR;
    }
}
