/*
 * Empty class with no fields or methods; it only declares the type.
 */
package edu.cmu.casos.visualizations.sankey.elements;

public class FlowLink
{
}
