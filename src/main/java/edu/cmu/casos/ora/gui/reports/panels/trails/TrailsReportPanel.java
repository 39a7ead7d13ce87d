/*
 * Wizard panel for the trails report, built from three pages (node selection, trail analysis, ego
 * transition patterns) followed by the superclass's final pages. The pages own the widgets, and
 * the getters here read them so the report can be generated from the current choices. The node
 * selection and trail analysis pages call back into this panel for node ids and the selected state
 * nodeset. getAllNodeIds merges ids across every meta-matrix in the report series, getDateMode
 * chooses timestamp or ordinal trails from the series' dates, and displayImportAttributesDialog
 * loads attribute columns from a file into a chosen nodeset.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.dataimport.attributes.AttributeImporter;
import edu.cmu.casos.dataimport.table.TableColumn;
import edu.cmu.casos.dataimport.table.header.HeaderParser;
import edu.cmu.casos.dataimport.trails.DateMode;
import edu.cmu.casos.dataimport.trails.MostLikelyTrailParameters;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaDate;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.largescale.LargeScaleUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.trails.DurationUnit;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class TrailsReportPanel extends RankedEntitiesReportPanel
{

    // =============================================================================================================
    // Members
    //
    private NodeSelectionPage nodeSelectionPage;
    private TrailAnalysisPage trailAnalysisPage;
    private EgoTransitionPatternPanel similarEgosPage;

    // =============================================================================================================
    // Construction
    //

    public TrailsReportPanel(OldWizardMainPanel oldWizardMainPanel, Window parent)
    {
        super(oldWizardMainPanel, parent);
        // Both pages receive this panel so they can call getAllNodeIds and
        // getSelectedStateNodeset.
        nodeSelectionPage = new NodeSelectionPage(this);
        trailAnalysisPage = new TrailAnalysisPage(this);
        similarEgosPage = new EgoTransitionPatternPanel();
        addPage(nodeSelectionPage);
        addPage(trailAnalysisPage);
        addPage(similarEgosPage);
        // Added after the three trails pages so the final pages come last in the list.
        addFinalPages();
    }

    // =============================================================================================================
    // Methods
    //

    @Override
    public void onSetCurrentPanel()
    {
        super.onSetCurrentPanel();
        // Entering the panel always starts again from the node selection page.
        getPageList().setCurrentPage(nodeSelectionPage);
    }


    protected void displayImportAttributesDialog(NodeSelectorPanel panel)
    {
        // Attributes are imported into this nodeset only.
        Nodeset nodeset = panel.getNodeset();
        GenerateReportsDialog rootWindow = getGenerateReportsDialog();
        ImportAttributesDialog dialog = new ImportAttributesDialog(rootWindow, rootWindow.getOraController().getPreferencesModel());
        dialog.setNodeset(panel.getNodeset());
        dialog.setVisible(true);
        // A cancelled dialog returns before the busy cursor is set, so nothing needs clearing.
        if (!dialog.isOkay()) return;
        try
        {
            // The finally block clears the cursor whether the import succeeds or throws.
            BusyCursor.set(this);
            String filename = dialog.getSelectedFilename();
            List<TableColumn> selectedCols = dialog.getSelectedAttributeColumns();
            // parse the header
            final HeaderParser.Info info = HeaderParser.parse(filename);
            AttributeImporter importer = new AttributeImporter();
            // Configured not to create nodes and to match rows to nodes through the id column
            // chosen in the dialog.
            importer.setCreateNewNodes(false);
            importer.setDelimiter(info.delimiter);
            importer.setMatchNodesById(dialog.getNodeIdColumnIndex());
            importer.importAttributes(new File(filename), selectedCols, Arrays.asList(nodeset));
            // Refreshes the selector so it reflects the newly imported attributes.
            panel.refresh();
            JOptionPane.showMessageDialog(this, "<html>Attributes were successfully imported.", "Import Success", JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            // Any exception during parsing or import ends here and its message is shown to the
            // user.
            JOptionPane.showMessageDialog(this, "<html>There was an error importing:<br>" + e.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        finally
        {
            BusyCursor.clear(this);
        }
    }

    protected List<String> getAllNodeIds(Nodeset nodeset)
    {
        // A set removes ids shared by several meta-matrices: ids {a, b} in one and {b, c} in
        // another give three ids. The returned list follows the set's iteration order.
        Set<String> nodeIds = LargeScaleUtils.createStringHashSet();
        // A null nodeset yields an empty list.
        if (nodeset != null)
        {
            GenerateReportsDialog rootWindow = getGenerateReportsDialog();
            Iterator<MetaMatrix> iter = rootWindow.getReportMetaMatrixSeries().iterator();
            while (iter.hasNext())
            {
                MetaMatrix mm = iter.next();
                // Each meta-matrix holds its own nodeset, so it is looked up by id; matrices
                // without it are skipped.
                Nodeset seriesNodeset = mm.getNodeset(nodeset.getId());
                if (seriesNodeset != null)
                {
                    nodeIds.addAll(seriesNodeset.getNodeIds());
                }
            }
        }
        return new ArrayList<String>(nodeIds);
    }


    public void updateSelectedStateNodeset()
    {
        // Pushes the node selection page's current state nodeset into the trail analysis page's
        // target ids.
        trailAnalysisPage.setSelectedStateNodeset(getSelectedStateNodeset());
    }

    // =============================================================================================================
    // Getters
    //


    public List<String> getSelectedEgos()
    {
        return nodeSelectionPage.egoNodeSelectorPanel.getSelectedNodes();
    }

    public List<String> getSelectedStates()
    {
        return nodeSelectionPage.stateNodeSelectorPanel.getSelectedNodes();
    }

    /**
     * Return TIMESTAMP if every meta-matrix in the series has a date in DATE mode, ORDINAL otherwise.
     */
    public DateMode getDateMode()
    {
        MetaDate.Mode dateMode = null;
        Iterator<MetaMatrix> iter = getGenerateReportsDialog().getReportMetaMatrixSeries().iterator();
        while (iter.hasNext())
        {
            MetaMatrix mm = iter.next();
            if (mm.getDate() == null)
            {
                // One undated meta-matrix is enough to make the result ORDINAL.
                dateMode = null;
                break;
            }
            else
            {
                MetaDate.Mode mode = mm.getDate().getMode();
                if (dateMode == null)
                {
                    dateMode = mode; // the date mode is not yet established
                }
                else if (mode == dateMode)
                {
                    // OK - so far so good
                }
                else
                {
                    dateMode = null; // nope - different date types
                    break;
                }
            }
        }
        // An empty series also gives ORDINAL, because dateMode stays null. Example: three matrices
        // all in DATE mode give TIMESTAMP; DATE, DATE and one undated give ORDINAL, as do matrices
        // sharing any mode other than DATE.
        return dateMode == MetaDate.Mode.DATE ? DateMode.TIMESTAMP : DateMode.ORDINAL;
    }


    public DurationUnit getSelectedDurationUnit()
    {
        return (DurationUnit) trailAnalysisPage.durationUnitSelector.getSelectedItem();
    }

    public int getTrailsDimension()
    {
        // The spinner model was built from int values, so the value is an Integer from 1 to 100.
        return (Integer) trailAnalysisPage.dimensionSelector.getValue();
    }

    public boolean isTrailsCompress()
    {
        return trailAnalysisPage.compressTrailSelector.isSelected();
    }

    public boolean isTrailsTranslate()
    {
        return trailAnalysisPage.translateTrailSelector.isSelected();
    }

    public int getTrailsRestartInterval()
    {
        // Returns 0 when restarting is unchecked, otherwise the spinner value from 1 to 1000.
        return trailAnalysisPage.restartTrailCheckbox.isSelected() ? (Integer) trailAnalysisPage.restartTrailSpinner.getValue() : 0;
    }

    public Graph getSelectedStateGraph()
    {
        return nodeSelectionPage.getSelectedStateGraph();
    }

    public Nodeset getSelectedStateNodeset()
    {
        return nodeSelectionPage.getSelectedStateNodeset();
    }

    public List<String> getSelectedStateNodes()
    {
        // Reads the same selector as getSelectedStates.
        return nodeSelectionPage.stateNodeSelectorPanel.getSelectedNodes();
    }

    public List<MostLikelyTrailParameters> getSelectedMostLikelyTrails()
    {
        // The entries come from the most-likely-trails panel on the trail analysis page.
        return trailAnalysisPage.mostLikelyTrailsPanel.getMostLikelyTrailParameters();
    }


    public List<EgoTransitionPattern> getTrailsEgoTransitionPatterns()
    {
        // Analyses come from the ego transition pattern page, which was built without a reference
        // to this panel.
        return similarEgosPage.getAnalyses();
    }

    public boolean isReturnTransitionNetwork()
    {
        return trailAnalysisPage.returnTransitionNetworkSelector.isSelected();
    }

    public boolean isReturnEgoTransitionNetwork()
    {
        return similarEgosPage.isReturnNetworks();
    }


}
