package edu.cmu.casos.ora.gui.reports.panels.components.unionbythirds;

/**
 *
 * How the user sets the starting markers of the middle and end periods.
 *
 */
public enum UnionByThirdsMarkerMethod
{
    INDEX("Set the starting indices of the middle and end periods:"),
    DATE("Set the starting dates of the middle and end periods:");

    /**
     * The label is shown in the selector and is also the card name in UnionByThirdsPeriodPage, so
     * labels must stay distinct.
     */
    String label;

    private UnionByThirdsMarkerMethod(String label)
    { this.label = label; }

    @Override
    public String toString()
    { return label; }
}
