/*
 * Puts a search bar and Select All / Select None buttons around a HorizontalHeaderControlPanel,
 * with the panel itself inside a scroll pane. Each search-change event from the bar rebuilds a
 * case-insensitive name filter and hands it to the wrapped panel, which re-lays its visible
 * controls. The buttons forward to the wrapped panel's select methods, so they also change headers
 * the search currently hides. Validation is passed straight through to the wrapped panel.
 */
package edu.cmu.casos.ora.gui.dataimport.header;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.gui.keyset.filter.FilterFactory;
import edu.cmu.casos.gui.keyset.view.SearchBar;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SearchableHorizontalHeaderControlPanel extends JPanel {
    private final SearchBar searchBar = SearchBar.createWithIcon();
    /**
     * The wrapped panel must already have had update called, since this class never builds its
     * controls.
     */
    private final HorizontalHeaderControlPanel<?> headerView;

    private ButtonPanel buttonPanel;
    private JButton selectAll;
    private JButton selectNone;

    public SearchableHorizontalHeaderControlPanel(HorizontalHeaderControlPanel<?> headerView) {
        super();
        this.headerView = headerView;

        // Each search change re-runs the filter from the bar's current text, so results never
        // depend on earlier searches.
        this.searchBar.addEventListener(new SearchBar.EventListener() {
            public void searchChanged() {
                runFilter();
            }
        });
        this.searchBar.setDetectSearchTextTyping();

        // configureButtons must come first because layoutControls places buttonPanel.
        configureButtons();
        layoutControls();
    }

    /**
     * Both buttons act on the wrapped panel's full control list, not just the controls matching
     * the current search.
     */
    protected void configureButtons() {
        selectAll = new JButton("Select All");
        selectNone = new JButton("Select None");

        selectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.selectAll();
            }
        });

        selectNone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                headerView.selectNone();
            }
        });

        buttonPanel = new ButtonPanel();
        buttonPanel.addButton(selectAll);
        buttonPanel.addButton(selectNone);
    }

    protected void runFilter() {
        // The text is lowercased once and captured as a final local so the anonymous filter can
        // read it on every accept call.
        final String searchText = searchBar.getSearchText().toLowerCase();
        FilterFactory.IFilter<Header> filter = new FilterFactory.IFilter<Header>() {
            // When StringUtils reports the text empty, the wrapped panel skips accept and shows
            // every header.
            public boolean isEmpty() {
                return StringUtils.isEmpty(searchText);
            }

            public boolean accept(Header header) {
                // Case-insensitive substring test on the header name: "EMP" is lowered to "emp"
                // and matches "Employment" but not "Name".
                return header.getName().toLowerCase().contains(searchText);
            }
        };

        headerView.runFilter(filter);
    }

    private void layoutControls() {
        setLayout(new BorderLayout());

        // The scroll pane keeps a wide row of header controls reachable when it is wider than the
        // dialog.
        JScrollPane scrollPane = new JScrollPane(headerView);
        scrollPane.setBorder(null);

        add(WindowUtils.createBorderPanel(searchBar,
                scrollPane,
                WindowUtils.wrapCenter(buttonPanel)),
                BorderLayout.NORTH);
    }

    public boolean validateControlState(Window owner) {
        if (!headerView.validateControlState(owner)) {
            return false;
        }
        return true;
    }

    /**
     * Standalone demo: the same three-header panel as the base panel's demo, shown with the search
     * bar and buttons.
     */
    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                WindowUtils.setNativeLookAndFeel();
                JDialog dialog = new JDialog();
                dialog.setBounds(0, 0, 400, 400);
                dialog.setLocationRelativeTo(null);
                final HeaderListModel model = new HeaderListModel();
                model.create(new String[]{"Name", "Age", "Employment"});
                HorizontalHeaderControlPanel panel = new HorizontalHeaderControlPanel<HeaderControl>(model) {
                    @Override
                    protected HeaderControl createHeaderControl(Header header) {
                        return new HeaderControl(header);
                    }
                };
                panel.update();

                dialog.setContentPane(new SearchableHorizontalHeaderControlPanel(panel));

                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }
}
