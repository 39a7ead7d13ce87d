package edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds;

/**
 *
 * An interface for controls that allow the user to set marker positions.
 *
 */
interface IMarkerControl
{
    /**
     * Validate that the user has specified valid values for all markers.
     *
     * @return true if the user has specified valid values for all markers,
     *         false if there is a configuration problem.
     */
    public boolean validateState();

    /**
     * The marker is returned as text. Its format depends on the implementing control.
     */
    public String getMiddleMarker();
    public String getEndMarker();
}
