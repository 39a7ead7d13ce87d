package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

/**
 * Controller for Graph Menu
 */
public class GraphEditorMenuController {

}
