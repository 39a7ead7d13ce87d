/*
 * Whether an output network must be created or is optional.
 */
package edu.cmu.casos.ora.gui.mainview.algebra;

enum OutputType {
    MUST_CREATE, OPTIONAL_CREATE
}
