/*
 * Adds no members to SimulateOperation and exists only as a distinct subtype.
 */
package edu.cmu.casos.sorascs.services;

public abstract class ConstructOperation extends SimulateOperation {

}
