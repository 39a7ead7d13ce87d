/*
 * Declares an empty class with no fields or methods.
 */
package edu.cmu.casos.neartermanalysis.gui;

public class MainDialogGuiListener {
}
