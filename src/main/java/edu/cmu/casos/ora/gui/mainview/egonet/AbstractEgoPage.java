package edu.cmu.casos.ora.gui.mainview.egonet;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;

/**
 * Parent class for ego dialog pages.
 *
 */
abstract class AbstractEgoPage extends MultiplePageCasosDialog.Page {
    private final EgoNetworkDialog dialog;

    /**
     * Starts true so each page loads its selectors from the chosen meta-networks the first time it
     * opens. The dialog sets it back to true whenever the meta-network selection changes.
     */
    private boolean updateMetaNetworks = true;

    public AbstractEgoPage(EgoNetworkDialog dialog, String title) {
        this.dialog = dialog;
        setTitle(title);
    }

    /**
     * Returns the owning dialog, which gives the page the selected meta-networks, their union and
     * the chosen egos.
     */
    protected EgoNetworkDialog getDialog() {
        return dialog;
    }

    /**
     * True if this page should reload and allow selection of egos based on the meta-networks
     * that the user has selected to extract ego networks from.
     *
     * @return True, if this page should reload and allow selection of egos based on the meta-networks
     * that the user has selected to extract ego networks from.
     */
    protected boolean isUpdateMetaNetworks() {
        return updateMetaNetworks;
    }

    /**
     * Sets whether this page should reload and allow selection of egos based on the meta-networks
     * that the user has selected to extract ego networks from.
     *
     * @param updateMetaNetworks True, if this page should reload and allow selection of egos based on
     * the meta-networks that the user has selected to extract ego networks from.
     */
    protected void setUpdateMetaNetworks(boolean updateMetaNetworks) {
        this.updateMetaNetworks = updateMetaNetworks;
    }
}
