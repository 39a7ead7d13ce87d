package edu.cmu.casos.sorascs.services.data;

/**
 * Declares no fields or methods, so it holds no state.
 */
public class DataEventLogger 
{
}
