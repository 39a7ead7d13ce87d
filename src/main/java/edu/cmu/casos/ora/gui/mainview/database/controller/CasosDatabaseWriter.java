/*
 * Declares an empty class with no fields or methods.
 */
package edu.cmu.casos.ora.gui.mainview.database.controller;

public class CasosDatabaseWriter {

}
