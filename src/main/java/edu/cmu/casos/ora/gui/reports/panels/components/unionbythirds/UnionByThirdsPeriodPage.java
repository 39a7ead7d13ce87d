/*
 * A report page that splits a time series of meta-networks into start, middle and end periods,
 * using either indices or dates. lazyInitialize builds a method combo box and a card panel that
 * holds both marker controls; choosing a method switches the card. getMarkerControl sends every
 * marker query and every check to the control for the chosen method. updatePanel reloads the
 * series from the dialog, turns the page on only when there are at least three entries, and passes
 * the range to both controls. getParameters checks the input and then packs it into a report
 * parameter object.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class UnionByThirdsPeriodPage extends PageListPanel.Page
{
    private final GenerateReportsDialog dialog;

    // GUI components
    private JComboBox<UnionByThirdsMarkerMethod> methodSelector;
    private IndexMarkerControl indexMarkerControl;
    private DateMarkerControl dateMarkerControl;

    // Data used by this particular report.
    private IMetaMatrixTimeSeries timeSeries;

    public UnionByThirdsPeriodPage(GenerateReportsDialog dialog)
    {
        super("Union by Thirds");
        this.dialog = dialog;
        this.setEnabled(false);
    }

    @Override
    public void lazyInitialize()
    {
        super.lazyInitialize();
        methodSelector = new JComboBox<UnionByThirdsMarkerMethod>(UnionByThirdsMarkerMethod.values());

        indexMarkerControl = new IndexMarkerControl();
        dateMarkerControl = new DateMarkerControl();

        setLayout(new BorderLayout(5,5));
        final JPanel markerPanel = new JPanel();
        final CardLayout markerPanelCardLayout = new CardLayout();
        markerPanel.setLayout(markerPanelCardLayout);
        // Cards are keyed by the enum label from toString, which is why the listener shows the
        // card named by getMethod().toString().
        markerPanel.add(indexMarkerControl, UnionByThirdsMarkerMethod.INDEX.toString());
        markerPanel.add(dateMarkerControl, UnionByThirdsMarkerMethod.DATE.toString());

        methodSelector.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Changing the selection also fires DESELECTED for the old item, so filtering on
                // SELECTED switches cards once per change.
                if (e.getStateChange() == ItemEvent.SELECTED)
                { markerPanelCardLayout.show(markerPanel, getMethod().toString()); }
            }
        });

        // INDEX matches the first card added, which CardLayout shows at first.
        methodSelector.setSelectedItem(UnionByThirdsMarkerMethod.INDEX);

        final WindowUtils.VerticalBoxPanel headerPanel = new WindowUtils.VerticalBoxPanel();
        headerPanel.alignLeft("<html><b>Union by thirds:</b> select how to group the meta-networks into periods for analysis");
        headerPanel.strut(10);
        headerPanel.alignLeft(methodSelector);

        add(headerPanel, BorderLayout.NORTH);
        add(markerPanel, BorderLayout.CENTER);
    }

    @Override
    public void release()
    { this.timeSeries = null; }

    @Override
    public void updatePanel()
    {
        this.timeSeries = new MetaMatrixTimeSeries(this.dialog.getReportMetaMatrixSeries());
        // Fewer than three entries cannot fill three periods. The page is then turned off, and
        // validateUserInput passes without checking the markers.
        if (this.timeSeries.size() >= 3)
        {
            setEnabled(true);
            // Passing 0 and the size lets the index spinners run from 1 up to the number of
            // entries.
            this.indexMarkerControl.setRange(0, this.timeSeries.size());
            this.dateMarkerControl.setRange(this.timeSeries.getFirstDate(), this.timeSeries.getLastDate());
        }
        else
        { setEnabled(false); }
    }

    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        methodSelector.setEnabled(b);
        indexMarkerControl.setEnabled(b);
        dateMarkerControl.setEnabled(b);
    }

    public UnionByThirdsMarkerMethod getMethod()
    { return (UnionByThirdsMarkerMethod)methodSelector.getSelectedItem(); }

    public String getMiddleMarker()
    { return getMarkerControl().getMiddleMarker(); }

    public String getEndMarker()
    { return getMarkerControl().getEndMarker(); }

    public DefaultReportStyle.UnionByThirdsParameters getParameters()
    {
        // Returns null after a validation dialog has been shown.
        if (!validateUserInput())
        { return null; }

        final DefaultReportStyle.UnionByThirdsParameters paras = new DefaultReportStyle.UnionByThirdsParameters();
        // Uses name(), because toString on this enum returns the long label.
        paras.markerMethod = getMethod().name();
        paras.middleMarker = getMiddleMarker();
        paras.endMarker = getEndMarker();
        return paras;
    }

    private IMarkerControl getMarkerControl()
    {
        // Any value other than INDEX, including no selection, is routed to the date control.
        return (getMethod() == UnionByThirdsMarkerMethod.INDEX)
                ? indexMarkerControl : dateMarkerControl;
    }

    @Override
    public boolean validateUserInput()
    { return (!isEnabled() || getMarkerControl().validateState()); }
}
