/*
 * A Swing container that shows one editor card at a time for whichever dataset element is loaded.
 * loadEditor picks a card from the element's runtime type, records the owning dynamic network,
 * switches the CardLayout and hands the element to that card's panel. A card-to-panel map lets
 * update calls reach only the visible panel, and updates about elements of other networks are
 * dropped. The constructor registers all six cards and then shows the empty meta-matrix editor.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.DeltaComposerPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.DynamicMetaMatrixComposerPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.KeyframeComposerPanel;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.MetaMatrixComposerPanel;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.CardLayout;
import java.util.EnumMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editor panels of meta-networks and delta-networks.
 */
public class DatasetEditorPanel extends JPanel
        implements IDatasetEditorPanel {
    private final OraFrame oraFrame;
    /**
     * Set by every loader to the network that owns the loaded element, and reset to null by
     * showEmptyViewPanel. updateEditor compares against it by identity.
     */
    private DynamicMetaNetwork dynamicMetaMatrix = null;
    private IDynamicMetaNetworkElement editorElement;
    /**
     * Assigned only in setCurrentEditorPanel, so it always matches the card on screen.
     */
    private IDatasetEditorPanel currentEditorPanel;

    private final EnumMap<Card, IDatasetEditorPanel> cardEditorPanelMap;

    private final MetaMatrixComposerPanel metaMatrixComposerPanel;
    private final DynamicMetaMatrixComposerPanel dynamicMetaMatrixComposerPanel;
    private final DeltaComposerPanel deltaComposerPanel;
    private final KeyframeComposerPanel keyframeComposerPanel;
    private final MetaMatrixToolPanel toolPanel;
    private final DeltaToolPanel deltaToolPanel;

    public DatasetEditorPanel(final OraFrame oraFrame) {
        // getCardLayout casts the layout back to CardLayout, so the panel must keep this layout.
        super(new CardLayout());
        this.oraFrame = oraFrame;
        cardEditorPanelMap = new EnumMap<Card, IDatasetEditorPanel>(Card.class);
        toolPanel = new MetaMatrixToolPanel(oraFrame);
        deltaToolPanel = new DeltaToolPanel(oraFrame);
        dynamicMetaMatrixComposerPanel = new DynamicMetaMatrixComposerPanel(oraFrame);
        deltaComposerPanel = new DeltaComposerPanel(oraFrame);
        metaMatrixComposerPanel = new MetaMatrixComposerPanel(oraFrame);
        keyframeComposerPanel = new KeyframeComposerPanel(oraFrame);

        // Composer panels are added to the layout inside scroll panes, but the map stores the
        // panel itself so update calls reach the editor rather than the scroll pane. The two tool
        // panels are added unwrapped.
        addPanelEditor(Card.DYNAMIC_META_MATRIX,
                new JScrollPane(dynamicMetaMatrixComposerPanel),
                dynamicMetaMatrixComposerPanel);
        addPanelEditor(Card.DELTA, new JScrollPane(deltaComposerPanel), deltaComposerPanel);
        addPanelEditor(Card.META_MATRIX, new JScrollPane(metaMatrixComposerPanel), metaMatrixComposerPanel);
        addPanelEditor(Card.KEYFRAME, new JScrollPane(keyframeComposerPanel), keyframeComposerPanel);
        addPanelEditor(Card.META_MATRIX_TOOL_PANEL, toolPanel, toolPanel);
        addPanelEditor(Card.DELTA_TOOL_PANEL, deltaToolPanel, deltaToolPanel);

        // Must run after every card is registered, because it looks up the META_MATRIX entry in
        // the map.
        showEmptyViewPanel();
    }

    public DynamicMetaNetwork getDynamicMetaMatrix() {
        return dynamicMetaMatrix;
    }

    public MetaMatrixToolPanel getToolPanel() {
        return toolPanel;
    }

    public void scrollIntoView(OrgNode orgNode) {
        toolPanel.scrollIntoView(orgNode);
    }

    public void showEmptyViewPanel() {
        // Unlike loadMetaMatrix, this neither changes the diagonal menu nor sets editorElement.
        setCurrentEditorPanel(Card.META_MATRIX);
        dynamicMetaMatrix = null;
        metaMatrixComposerPanel.loadEditor(null);
    }

    @Override
    public void loadEditor(final IDynamicMetaNetworkElement element) {
        loadEditor(element, null);
    }

    public void loadEditor(final IDynamicMetaNetworkElement element, final DeltaMetaNetwork dmn) {
        // Recorded before dispatch, so getEditorElement returns what the caller passed even when
        // another object is shown. For example, an emulating network is stored here while its
        // meta-matrix is displayed.
        editorElement = element;
        // Whole networks, deltas and meta-matrices each get their own composer card. Anything else
        // is treated as an element inside a meta-matrix or, when dmn is given, inside that delta.
        if (element instanceof DynamicMetaNetwork) {
            final DynamicMetaNetwork dmn1 = (DynamicMetaNetwork) element;
            // A network that only emulates a single meta-matrix opens in the plain meta-matrix
            // editor rather than the dynamic composer.
            if (dmn1.isMetaMatrixEmulation()) {
                loadMetaMatrix(dmn1.getMetaMatrix());
            } else {
                loadDynamicMetaNetwork(dmn1);
            }
        } else if (element instanceof DeltaMetaNetwork) {
            loadDelta(element);
        } else if (element instanceof MetaMatrix) {
            final MetaMatrix mm = (MetaMatrix) element;
            // A meta-matrix of a real dynamic network is shown as a keyframe.
            if (mm.getDynamicMetaMatrix().isMetaMatrixEmulation())
                loadMetaMatrix(element);
            else loadKeyframe(element);
        } else {
            if (dmn != null) {
                loadDeltaElement(dmn, element);
            } else {
                loadMetaMatrixElement(element);
            }
        }
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return editorElement;
    }

    @Override
    public void updateEditor() {
        getCurrentEditorPanel().updateEditor();
    }

    @Override
    public void updateEditor(final IDynamicMetaNetworkEventSource.EventType eventType, final IDynamicMetaNetworkElement element) {
        // Events about elements of any other network are ignored. While nothing is loaded,
        // dynamicMetaMatrix is null, so only elements with no parent network get through.
        if (element.getDynamicMetaNetwork() == dynamicMetaMatrix) {
            getCurrentEditorPanel().updateEditor(eventType, element);
        }
    }

    private void addPanelEditor(final Card card, final JComponent component, final IDatasetEditorPanel panel) {
        // The enum constant's name is the CardLayout key, the same string that
        // setCurrentEditorPanel shows.
        add(card.name(), component);
        cardEditorPanelMap.put(card, panel);
    }

    private IDatasetEditorPanel getCurrentEditorPanel() {
        return currentEditorPanel;
    }

    private void setCurrentEditorPanel(final Card card) {
        // Shows the card and then looks up its editor, so the visible card and currentEditorPanel
        // change together.
        getCardLayout().show(this, card.name());
        currentEditorPanel = cardEditorPanelMap.get(card);
    }

    private CardLayout getCardLayout() {
        return (CardLayout) getLayout();
    }

    /**
     * The constant names double as the CardLayout keys given in addPanelEditor.
     */
    private enum Card {

        DYNAMIC_META_MATRIX,
        DELTA,
        KEYFRAME,
        META_MATRIX,
        META_MATRIX_TOOL_PANEL,
        DELTA_TOOL_PANEL
    }

    /**************************************************************************
     **  Panel card loaders
     **************************************************************************/
    private void loadDynamicMetaNetwork(final Object object) {
        dynamicMetaMatrix = (DynamicMetaNetwork) object;
        setCurrentEditorPanel(Card.DYNAMIC_META_MATRIX);
        dynamicMetaMatrixComposerPanel.loadEditor(dynamicMetaMatrix);
    }

    private void loadKeyframe(final Object object) {
        final MetaMatrix metaMatrix = (MetaMatrix) object;
        dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
        setCurrentEditorPanel(Card.KEYFRAME);
        keyframeComposerPanel.loadEditor(metaMatrix);
        // The keyframe, meta-matrix and delta loaders turn the diagonal menu off. The network and
        // element loaders leave it as it is.
        oraFrame.getMenuManager().setDiagonalMenuEnabled(false);
    }

    private void loadMetaMatrix(final Object object) {
        final MetaMatrix metaMatrix = (MetaMatrix) object;
        dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
        setCurrentEditorPanel(Card.META_MATRIX);
        metaMatrixComposerPanel.loadEditor(metaMatrix);
        oraFrame.getMenuManager().setDiagonalMenuEnabled(false);
    }

    private void loadDelta(final Object object) {
        final DeltaMetaNetwork dmn = (DeltaMetaNetwork) object;
        // Casts the delta's container, so a delta must sit directly in a DynamicMetaNetwork.
        dynamicMetaMatrix = (DynamicMetaNetwork) dmn.getContainer();
        setCurrentEditorPanel(Card.DELTA);
        deltaComposerPanel.loadEditor(dmn);
        oraFrame.getMenuManager().setDiagonalMenuEnabled(false);
    }

    private void loadMetaMatrixElement(final IDynamicMetaNetworkElement element) {
        // The element's container is a meta-matrix, and that meta-matrix's container is the owning
        // network.
        dynamicMetaMatrix = (DynamicMetaNetwork) element.getContainer().getContainer();
        setCurrentEditorPanel(Card.META_MATRIX_TOOL_PANEL);
        toolPanel.loadEditor(element);
    }

    private void loadDeltaElement(final DeltaMetaNetwork dmn, final IDynamicMetaNetworkElement element) {
        dynamicMetaMatrix = (DynamicMetaNetwork) dmn.getContainer();
        // The delta is handed to the tool panel before the card is shown and the element is loaded
        // into it.
        deltaToolPanel.setDelta(dmn);
        setCurrentEditorPanel(Card.DELTA_TOOL_PANEL);
        deltaToolPanel.loadEditor(element);
    }
}
