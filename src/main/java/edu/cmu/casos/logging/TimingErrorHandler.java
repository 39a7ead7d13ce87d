/*
 * Timing error handler inheriting all behavior from DefaultErrorHandler unchanged.
 */
package edu.cmu.casos.logging;

public class TimingErrorHandler extends DefaultErrorHandler
{
}
