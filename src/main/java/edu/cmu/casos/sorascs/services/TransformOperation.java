/*
 * An abstract MergeOperation subtype that adds no members of its own.
 */
package edu.cmu.casos.sorascs.services;

public abstract class TransformOperation extends MergeOperation {
  
}
