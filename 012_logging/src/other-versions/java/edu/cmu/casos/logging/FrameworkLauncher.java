/*
 * Runs external commands as child processes and reports each outcome as a FrameworkLauncherInfo.
 * Every launch overload normalizes its command into an ArrayList and ends in the ArrayList
 * launchProcessBlocking, which starts the process, logs its stdout and stderr on two gobbler
 * threads, waits for exit and returns the info. The ShutdownOn variants hand that info to a policy
 * method that may run the given ShutdownHook and end the JVM with the given exit code. The quoting
 * helpers build the command string stored in each result.
 */
package edu.cmu.casos.logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * This class provides a set of methods to facilitate executing other programs.
 * This class is final.
 */
public final class FrameworkLauncher {
	/**
	 * Fallback used whenever a caller passes a null logger to launchProcessBlocking.
	 */
	private static final Logger logger = Logger.getLogger(FrameworkLauncher.class);

	/**
	 * The only constructor is "private" to prevent construction of this class.
	 */
	private FrameworkLauncher() {
		/* Nothing. */
	}

	/**
	 * Applies the launch-failure policy to an existing result: when getLaunchSuccessful is false
	 * the hook's shutdown receives the info and System.exit follows, so this returns only for
	 * launches that started, whatever their exit code.
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(FrameworkLauncherInfo flInfo,
			ShutdownHook shutdownHookObject, int exitCode) {
		if (flInfo == null) {
			throw new NullPointerException("The given FrameworkLauncherInfo object cannot be null.");
		}
		if (shutdownHookObject == null) {
			throw new NullPointerException("The given ShutdownHook object cannot be null.");
		}
		if (!flInfo.getLaunchSuccessful()) {
			shutdownHookObject.shutdown(flInfo);
			System.exit(exitCode);
		}
		return flInfo;
	}

	/**
	 * Applies the process-error policy: a failed launch is handed back with no shutdown, and only
	 * a started process whose info fails noErrors triggers the hook and System.exit.
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(FrameworkLauncherInfo flInfo,
			ShutdownHook shutdownHookObject, int exitCode) {
		if (flInfo == null) {
			throw new NullPointerException("The given FrameworkLauncherInfo object cannot be null.");
		}
		if (shutdownHookObject == null) {
			throw new NullPointerException("The given ShutdownHook object cannot be null.");
		}
		if (!flInfo.getLaunchSuccessful()) {
			return flInfo;
		}
		if (!flInfo.noErrors()) {
			shutdownHookObject.shutdown(flInfo);
			System.exit(exitCode);
		}
		return flInfo;
	}

	/**
	 * Blocks until the child exits and, apart from the null command check, reports problems
	 * instead of throwing: a failed start, an interrupt while waiting, or any other Exception is
	 * logged and returned through the single-argument FrameworkLauncherInfo, while a finished run
	 * uses the constructor that also takes the exit code.
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(ArrayList<String> command, Logger loggerArg, ProcessForwarder processForwarder,
			EnvironmentSetter environmentSetter, File workingDirectory) {
		if (command == null) {
			throw new NullPointerException("The given args cannot be null.");
		}
		if (loggerArg == null) {
			loggerArg = logger;
		}
		try {
			Process process = null;
			ProcessBuilder processBuilder = new ProcessBuilder(command);
			// The setter edits the builder's environment map, which start copies into the child,
			// so it must run before start; a null setter leaves the inherited environment.
			if (environmentSetter != null) {
				environmentSetter.setEnvironment(processBuilder.environment());
			}
			// A null directory makes the child run in the JVM's current working directory.
			processBuilder.directory(workingDirectory);
			try {
				process = processBuilder.start();
			} catch (IOException e) {
				// The log shows the list in ArrayList.toString form, e.g. [ls, -l], while the
				// returned info holds the space-joined string, quoted on Windows.
				loggerArg.error("An error occurred while attempting to execute the following:\n" + command);
				return new FrameworkLauncherInfo(execArrayListToString(command));
			}
			if (processForwarder != null) {
				processForwarder.forwardProcess(process);
			}

			// Both streams are drained on their own threads, started before waitFor, so a child
			// that writes a lot cannot stall on a full pipe while this thread waits.
			FrameworkStreamGobbler stdoutGobbler = new FrameworkStreamGobbler(process.getInputStream(), StandardOutputManager.STDOUT, loggerArg);
			FrameworkStreamGobbler stderrGobbler = new FrameworkStreamGobbler(process.getErrorStream(), StandardOutputManager.STDERR, loggerArg);
			stdoutGobbler.start();
			stderrGobbler.start();

			int exitCode = -1; // Should be overwritten on successful process end.
			try {
				exitCode = process.waitFor();
			} catch (InterruptedException e) {
				// Even after an interrupt the gobblers are joined, so output already produced is
				// logged before the failure result returns.
				loggerArg.error("Child process was interrupted:\n" + command, e);
				try {
					stdoutGobbler.join();
				} catch (InterruptedException e2) {
					loggerArg.error("The stdout gobbler was interuppted:\n" + command, e2);
				}
				try {
					stderrGobbler.join();
				} catch (InterruptedException e2) {
					loggerArg.error("The stderr gobbler was interrupted:\n" + command, e2);
				}
				return new FrameworkLauncherInfo(execArrayListToString(command));
			}

			// exitCode is already set.
			try {
				// Joining after waitFor makes sure every stdout and stderr line has reached the
				// logger before the result is built; an interrupted join is only logged and the
				// exit code is kept.
				stdoutGobbler.join();
			} catch (InterruptedException e) {
				loggerArg.error("The stdout gobbler was interuppted:\n" + command, e);
			}
			try {
				stderrGobbler.join();
			} catch (InterruptedException e) {
				loggerArg.error("The stderr gobbler was interrupted:\n" + command, e);
			}

			// A non-zero exit such as 2 is logged but still returned with its code as a finished
			// run; what to do with it is left to the caller.
			if (exitCode != 0) {
				loggerArg.error("The following process exited with error code " + exitCode + " :\n" + command);
			}

			// Release the finished process.
			process.destroy();

			return new FrameworkLauncherInfo(exitCode, execArrayListToString(command));
		} catch (Exception e) {
			loggerArg.error("An error occurred while launching:\n" + command, e);
			return new FrameworkLauncherInfo(execArrayListToString(command));
		}
	}

	/**
	 * Launches, then applies the launch-failure policy; each command shape below repeats this
	 * pairing or the process-error one.
	 */
	public static FrameworkLauncherInfo
			launchProcessBlockingShutdownOnLaunchFailure(ArrayList<String> command, Logger logger1, ProcessForwarder processForwarder,
					EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(command, logger1, processForwarder, environmentSetter, workingDirectory);
		return launchProcessBlockingShutdownOnLaunchFailure(flInfo, shutdownHookObject, exitCode);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(ArrayList<String> command, Logger logger1,
			ProcessForwarder processForwarder, EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(command, logger1, processForwarder, environmentSetter, workingDirectory);
		return launchProcessBlockingShutdownOnProcessError(flInfo, shutdownHookObject, exitCode);
	}

	public static FrameworkLauncherInfo launchProcessBlocking(String path, ArrayList<String> command, Logger logger, ProcessForwarder processForwarder,
			EnvironmentSetter environmentSetter, File workingDirectory) {
		// The executable comes first, followed by its arguments.
		ArrayList<String> fullCommand = new ArrayList<String>();
		fullCommand.add(path);
		// A null argument list is allowed here and launches the path with no arguments, e.g. path
		// ls with [-l] gives [ls, -l].
		if (command != null) {
			fullCommand.addAll(command);
		}
		return launchProcessBlocking(fullCommand, logger, processForwarder, environmentSetter, workingDirectory);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String path, ArrayList<String> command, Logger logger1,
			ProcessForwarder processForwarder, EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(path, command, logger1, processForwarder, environmentSetter, workingDirectory);
		return launchProcessBlockingShutdownOnLaunchFailure(flInfo, shutdownHookObject, exitCode);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String path, ArrayList<String> command, Logger logger1,
			ProcessForwarder processForwarder, EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(path, command, logger1, processForwarder, environmentSetter, workingDirectory);
		return launchProcessBlockingShutdownOnProcessError(flInfo, shutdownHookObject, exitCode);
	}

	/**
	 * The array is copied into an ArrayList, and the result string is later quoted on a fresh
	 * array, so the caller's array is left as given.
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(String[] command, Logger logger1, ProcessForwarder processForwarder,
			EnvironmentSetter environmentSetter, File workingDirectory) {
		return launchProcessBlocking(new ArrayList<String>(Arrays.asList(command)), logger1, processForwarder, environmentSetter, workingDirectory);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String[] command, Logger logger1, ProcessForwarder processForwarder,
			EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(new ArrayList<String>(Arrays.asList(command)), logger1, processForwarder, environmentSetter,
				workingDirectory);
		return launchProcessBlockingShutdownOnLaunchFailure(flInfo, shutdownHookObject, exitCode);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String[] command, Logger logger1, ProcessForwarder processForwarder,
			EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(new ArrayList<String>(Arrays.asList(command)), logger1, processForwarder, environmentSetter,
				workingDirectory);
		return launchProcessBlockingShutdownOnProcessError(flInfo, shutdownHookObject, exitCode);
	}

	public static FrameworkLauncherInfo launchProcessBlocking(String path, String[] command, Logger logger1,
			ProcessForwarder processForwarder, EnvironmentSetter environmentSetter, File workingDirectory) {
		return launchProcessBlocking(path, new ArrayList<String>(Arrays.asList(command)), logger1, processForwarder, environmentSetter,
				workingDirectory);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String path, String[] command, Logger logger1,
			ProcessForwarder processForwarder, EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(path, new ArrayList<String>(Arrays.asList(command)), logger1, processForwarder,
				environmentSetter, workingDirectory);
		return launchProcessBlockingShutdownOnLaunchFailure(flInfo, shutdownHookObject, exitCode);
	}

	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String path, String[] command, Logger logger1,
			ProcessForwarder processForwarder, EnvironmentSetter environmentSetter, File workingDirectory, ShutdownHook shutdownHookObject, int exitCode) {
		FrameworkLauncherInfo flInfo = launchProcessBlocking(path, new ArrayList<String>(Arrays.asList(command)), logger1, processForwarder,
				environmentSetter, workingDirectory);
		return launchProcessBlockingShutdownOnProcessError(flInfo, shutdownHookObject, exitCode);
	}

	/**
	 * On a Windows machine, wraps every string of the array in quotation marks, in place. A string
	 * that ends with a backslash '\' gets an extra backslash before the closing quotation mark.
	 * Quotes inside a string are left as they are.
	 * 
	 * @param strings
	 *            the input array.
	 * @return the input array after all windows strings have been quoted. If the user
	 *         is not on a windows machine, the input array is returned unchanged.
	 */
	public static String[] quoteArray(String[] strings) {
		if (strings == null) {
			throw new NullPointerException("The given array cannot be null.");
		}
		String os = System.getProperty("os.name");
		// Windows is detected by a prefix match on the os.name property; on any other system the
		// array is returned unchanged.
		if (!os.startsWith("Windows")) {
			return strings;
		}
		for (int stringCounter = 0; stringCounter < strings.length; stringCounter++) {
			String string = strings[stringCounter];
			if (string == null) {
				throw new NullPointerException("The given array cannot contain null values.");
			}
			// C:\dir\ becomes "C:\dir\\", so under the Windows backslash-escaping convention the
			// final backslash is not read as escaping the closing quote; a b becomes "a b".
			if (string.endsWith("\\")) {
				strings[stringCounter] = '"' + string + "\\\"";
			} else {
				strings[stringCounter] = '"' + string + '"';
			}
		}
		return strings;
	}

	/**
	 * Joins the elements with single spaces into one command line. quoteArray runs first, so on
	 * Windows the caller's array itself is rewritten and calling this twice on it quotes the
	 * elements again.
	 */
	public static String execArrayToString(String[] execArray) {
		if (execArray == null) {
			throw new NullPointerException("The given array cannot be null.");
		}
		quoteArray(execArray);
		StringBuilder stringBuilder = new StringBuilder();
		for (int stringCounter = 0; stringCounter < execArray.length; stringCounter++) {
			String execArrayString = execArray[stringCounter];
			// On Windows quoteArray has already rejected null elements; on other systems this
			// check is the one that throws.
			if (execArrayString == null) {
				throw new NullPointerException("The given array cannot contain any null values.");
			}
			stringBuilder.append(execArray[stringCounter]);
			// Separators go only between elements: [ls, -l] gives ls -l, or "ls" "-l" on Windows,
			// and an empty array gives an empty string.
			if (stringCounter != execArray.length - 1) {
				stringBuilder.append(" "); // Not the end.
			}
		}
		String string = stringBuilder.toString();
		return string;
	}

	public static String execArrayListToString(ArrayList<String> execArrayList) {
		if (execArrayList == null) {
			throw new NullPointerException("The given ArrayList cannot be null.");
		}
		// toArray fills a fresh array, so the in-place quoting never alters the list.
		String string = execArrayToString(execArrayList.toArray(new String[execArrayList.size()]));
		return string;
	}

}
