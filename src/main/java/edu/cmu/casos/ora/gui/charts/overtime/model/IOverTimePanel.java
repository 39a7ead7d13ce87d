/*
 * Contract for over-time panels: set up by initialize, reset by clear.
 */
package edu.cmu.casos.ora.gui.charts.overtime.model;

public interface IOverTimePanel {
    void initialize();

    void clear();
}
