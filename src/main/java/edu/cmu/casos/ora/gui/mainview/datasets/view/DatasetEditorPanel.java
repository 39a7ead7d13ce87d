/*
 * Holds one editor per kind of dataset element in a CardLayout and shows one of them at a time.
 * loadEditor chooses a card from the runtime type of the element, or from whether a delta was
 * passed. It records the DynamicMetaNetwork that owns the element and hands the element to that
 * card's editor. Update calls are forwarded only to the editor most recently shown. resetEditor
 * shows the meta-matrix card and resets every registered editor.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.DeltaComposerPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.DynamicMetaMatrixComposerPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.KeyframeComposerPanel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.MetaMatrixComposerPanel;

import java.awt.CardLayout;
import java.util.EnumMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DatasetEditorPanel extends JPanel implements IDatasetEditorPanel {
    private final OraFrame oraFrame;
    /**
     * The dynamic network that owns the element being edited; each load method sets it and
     * resetEditor clears it.
     */
    private DynamicMetaNetwork dynamicMetaMatrix = null;
    private IDynamicMetaNetworkElement editorElement;
    private IDatasetEditorPanel currentEditorPanel;
    /**
     * Maps each card to the editor behind it; filled by addPanelEditor and read by
     * setCurrentEditorPanel and resetEditor.
     */
    private final EnumMap<Card, IDatasetEditorPanel> cardEditorPanelMap;

    private final MetaMatrixComposerPanel metaMatrixComposerPanel;
    private final DynamicMetaMatrixComposerPanel dynamicMetaMatrixComposerPanel;
    private final DeltaComposerPanel deltaComposerPanel;
    private final KeyframeComposerPanel keyframeComposerPanel;
    private final MetaMatrixToolPanel toolPanel;
    private final DeltaToolPanel deltaToolPanel;

    public DatasetEditorPanel(OraFrame oraFrame) {
        super(new CardLayout());

        this.oraFrame = oraFrame;
        cardEditorPanelMap = new EnumMap<>(Card.class);

        toolPanel = new MetaMatrixToolPanel(oraFrame);
        deltaToolPanel = new DeltaToolPanel(oraFrame);

        dynamicMetaMatrixComposerPanel = new DynamicMetaMatrixComposerPanel(oraFrame);
        deltaComposerPanel = new DeltaComposerPanel(oraFrame);
        metaMatrixComposerPanel = new MetaMatrixComposerPanel(oraFrame);
        keyframeComposerPanel = new KeyframeComposerPanel(oraFrame);

        // The composer cards show a scroll pane, but the map stores the panel inside it, so editor
        // calls reach the panel and not its wrapper; the two tool panels are added unwrapped.
        addPanelEditor(Card.DYNAMIC_META_MATRIX, new JScrollPane(dynamicMetaMatrixComposerPanel), dynamicMetaMatrixComposerPanel);
        addPanelEditor(Card.DELTA, new JScrollPane(deltaComposerPanel), deltaComposerPanel);
        addPanelEditor(Card.META_MATRIX, new JScrollPane(metaMatrixComposerPanel), metaMatrixComposerPanel);
        addPanelEditor(Card.KEYFRAME, new JScrollPane(keyframeComposerPanel), keyframeComposerPanel);
        addPanelEditor(Card.META_MATRIX_TOOL_PANEL, toolPanel, toolPanel);
        addPanelEditor(Card.DELTA_TOOL_PANEL, deltaToolPanel, deltaToolPanel);

        // Must run after every card is registered: it sets currentEditorPanel, which updateEditor
        // dereferences, and resets each editor in the map.
        resetEditor();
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

    @Override
    public void loadEditor(IDynamicMetaNetworkElement element) {
        loadEditor(element, null);
    }

    /**
     * The type checks come before the delta test, so a non-null deltaMetaNetwork is ignored when
     * the element is itself a DynamicMetaNetwork, DeltaMetaNetwork or MetaMatrix. Any other
     * element goes to the delta tool panel when a delta is given, or to the meta-matrix tool panel
     * when it is not.
     */
    public void loadEditor(IDynamicMetaNetworkElement element, DeltaMetaNetwork deltaMetaNetwork) {
        this.editorElement = element;
        if (element instanceof DynamicMetaNetwork) {
            DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element;
            // A dynamic network in meta-matrix emulation is edited through its single meta-matrix
            // on the meta-matrix card.
            if (dynamicMetaNetwork.isMetaMatrixEmulation()) {
                loadMetaMatrix(dynamicMetaNetwork.getMetaMatrix());
            } else {
                loadDynamicMetaNetwork(dynamicMetaNetwork);
            }
        } else if (element instanceof DeltaMetaNetwork) {
            loadDelta(element);
        } else if (element instanceof MetaMatrix) {
            MetaMatrix metaMatrix = (MetaMatrix) element;
            // A MetaMatrix whose dynamic network is not emulating a single meta-matrix is shown on
            // the keyframe card.
            if (metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation()) {
                loadMetaMatrix(element);
            } else {
                loadKeyframe(element);
            }
        } else if (deltaMetaNetwork != null) {
            loadDeltaElement(deltaMetaNetwork, element);

        } else {
            loadMetaMatrixElement(element);
        }
    }

    @Override
    public void resetEditor() {
        // The card is switched before the fields are cleared, and the loop then resets every
        // editor, including the one just shown.
        setCurrentEditorPanel(Card.META_MATRIX);

        this.editorElement = null;
        this.dynamicMetaMatrix = null;

        for (IDatasetEditorPanel editor : cardEditorPanelMap.values()) {
            editor.resetEditor();
        }
    }

    @Override
    public IDynamicMetaNetworkElement getEditorElement() {
        return editorElement;
    }

    @Override
    public void updateEditor() {
        // Forwards to whichever editor setCurrentEditorPanel last selected.
        getCurrentEditorPanel().updateEditor();
    }

    @Override
    public void updateEditor(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement... elements) {
        getCurrentEditorPanel().updateEditor(eventType, elements);
    }

    private void addPanelEditor(Card card, JComponent component, IDatasetEditorPanel IDatasetEditorPanel) {
        // The enum constant's name is the CardLayout constraint, matching the name used by
        // setCurrentEditorPanel.
        add(card.name(), component);
        cardEditorPanelMap.put(card, IDatasetEditorPanel);
    }

    private IDatasetEditorPanel getCurrentEditorPanel() {
        return currentEditorPanel;
    }

    private void setCurrentEditorPanel(Card card) {
        getCardLayout().show(this, card.name());
        this.currentEditorPanel = cardEditorPanelMap.get(card);
    }

    private CardLayout getCardLayout() {
        return (CardLayout) getLayout();
    }

    private void loadDynamicMetaNetwork(Object element) {
        this.dynamicMetaMatrix = (DynamicMetaNetwork) element;
        setCurrentEditorPanel(Card.DYNAMIC_META_MATRIX);
        dynamicMetaMatrixComposerPanel.loadEditor(dynamicMetaMatrix);
    }

    private void loadKeyframe(Object element) {
        MetaMatrix metaMatrix = (MetaMatrix) element;
        this.dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
        setCurrentEditorPanel(Card.KEYFRAME);
        keyframeComposerPanel.loadEditor(metaMatrix);
        oraFrame.getMenuManager().setDiagonalMenuEnabled(false);
    }

    private void loadMetaMatrix(Object element) {
        MetaMatrix metaMatrix = (MetaMatrix) element;
        this.dynamicMetaMatrix = metaMatrix.getDynamicMetaMatrix();
        setCurrentEditorPanel(Card.META_MATRIX);
        metaMatrixComposerPanel.loadEditor(metaMatrix);
        oraFrame.getMenuManager().setDiagonalMenuEnabled(false);
    }

    private void loadDelta(Object element) {
        DeltaMetaNetwork deltaMetaNetwork = (DeltaMetaNetwork) element;
        this.dynamicMetaMatrix = (DynamicMetaNetwork) deltaMetaNetwork.getContainer();
        setCurrentEditorPanel(Card.DELTA);
        deltaComposerPanel.loadEditor(deltaMetaNetwork);
        oraFrame.getMenuManager().setDiagonalMenuEnabled(false);
    }

    private void loadMetaMatrixElement(IDynamicMetaNetworkElement element) {
        // Takes the container two levels up and casts it, so this needs an element that sits two
        // levels below a DynamicMetaNetwork.
        this.dynamicMetaMatrix = (DynamicMetaNetwork) element.getContainer().getContainer();
        setCurrentEditorPanel(Card.META_MATRIX_TOOL_PANEL);
        toolPanel.loadEditor(element);
    }

    private void loadDeltaElement(DeltaMetaNetwork deltaMetaNetwork, IDynamicMetaNetworkElement element) {
        this.dynamicMetaMatrix = (DynamicMetaNetwork) deltaMetaNetwork.getContainer();
        // The delta is handed over before loadEditor runs, so the tool panel already holds it when
        // the element is loaded.
        deltaToolPanel.setDelta(deltaMetaNetwork);
        setCurrentEditorPanel(Card.DELTA_TOOL_PANEL);
        deltaToolPanel.loadEditor(element);
    }

    /**
     * Names double as CardLayout constraint strings, so renaming a constant changes the key used
     * by add and show.
     */
    private enum Card {DYNAMIC_META_MATRIX, DELTA, KEYFRAME, META_MATRIX, META_MATRIX_TOOL_PANEL, DELTA_TOOL_PANEL}

}
