/*
 * Declares an empty public controller class with no members.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.controller;

public class GraphEditorMenuController {

}
