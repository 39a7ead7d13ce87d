/*
 * Two-step contract for an over-time panel: set up, then clear.
 */
package edu.cmu.casos.OraUI.OverTimeWindow.interfaces;

public interface IOverTimePanel {
    public void initialize();
    public void clear();
}
