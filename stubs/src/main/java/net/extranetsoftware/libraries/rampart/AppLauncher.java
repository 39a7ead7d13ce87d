/*
 * Stand-in for the launcher of the commercial licence library net.extranetsoftware.libraries.rampart,
 * which no registry serves. It always refuses: the application it is asked to launch is not started.
 */
package net.extranetsoftware.libraries.rampart;

public class AppLauncher {

	public static void launchApp(Runnable app) {
		System.err.println("No valid licence: the application is not launched.");
	}
}
