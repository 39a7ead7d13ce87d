/*
 * Declares a single no-argument update callback.
 */
package edu.cmu.casos.Utils;

public interface Updatable {
     public void update();
}
