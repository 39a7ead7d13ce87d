package edu.cmu.casos.logging;

/**
 * Callback invoked on framework shutdown.
 * 
 *
 */
public interface ShutdownHook
{
	/**
	 * Called once the framework shuts down, with the launcher info for that run.
	 */
	public void shutdown(FrameworkLauncherInfo frameworkLauncherInfo);
}
