/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.controller;

public class GraphEditorController {
	
}
