package edu.cmu.casos.logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This final utility class enables a Java framework application to launch
 * external applications and perform various subsequent operations based on
 * whether or not there were no launch/process errors, and if there were no
 * launch/process errors, what was the exit code of the process.<br>
 * <br>
 * See the methods supported by this class for more details on the operations
 * that can be performed.
 */
public final class FrameworkLauncher {

	/**
	 * The logger.
	 */
	private static final Logger logger = Logger.getLogger(FrameworkLauncher.class);

	/**
	 * This private constructor prevents an instance of this class from being
	 * instantiated.
	 */
	private FrameworkLauncher() {
		
	}

	/**
	 * This operation takes an instance of a FrameworkLauncherInfo representing
	 * the information of a previous launch operation; if the launch operation
	 * failed (i.e., if FrameworkLauncherInfo#getLaunchSuccessful returns false)
	 * (i.e., the launch could not be attempted or an error occurred while
	 * waiting for the process object to complete, then this method calls
	 * ShutdownHook#shutdown on the given shutdownHook, and then the operation
	 * terminates the JVM with System.exit, passing
	 * launchFailureExitCode.<br>
	 * <br>
	 * Otherwise, nothing occurs and this method returns.<br>
	 * <br>
	 * Parameters:<br>
	 * <br>
	 * frameworkLauncherInfo: An object representing the results of a launch
	 * operation, generally initialized by a 'launchProcess*' operation.<br>
	 * <br>
	 * shutdownHook: A shutdown hook that is to be executed if a launch fails.<br>
	 * <br>
	 * launchFailureExitCode: The exit code of the System.exit call, if a launch
	 * fails.<br>
	 * <br>
	 * Returns:<br>
	 * <br>
	 * Generally, this operation returns the given FrameworkLauncherInfo object,
	 * which is an object representing the results of the launch. However, If
	 * there was a process launch error, the operation runs the given
	 * ShutdownHook (using the ShutdownHook#shutdown method), and then it
	 * terminates the JVM; therefore, this operation never returns.<br>
	 * <br>
	 * 
	 * @param frameworkLauncherInfo
	 * @param shutdownHook
	 * @param launchFailureExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(
			FrameworkLauncherInfo frameworkLauncherInfo, ShutdownHook shutdownHook, int launchFailureExitCode) {

		// Both arguments are checked before any use, so a null fails here rather than partway
		// through shutdown handling.
		if (frameworkLauncherInfo == null) {
			throw new NullPointerException("The given FrameworkLauncherInfo object cannot be null.");
		}

		if (shutdownHook == null) {
			throw new NullPointerException("The given ShutdownHook object cannot be null.");
		}

		// Only launch failures trigger shutdown here; a launched process with a non-zero exit code
		// passes through unchanged. The hook runs before System.exit so it can still inspect the
		// failed result.
		if (!frameworkLauncherInfo.getLaunchSuccessful()) {
			shutdownHook.shutdown(frameworkLauncherInfo);
			// System.exit does not return normally, so the return below is reached only after a
			// successful launch, or if the hook throws.
			System.exit(launchFailureExitCode);
		}

		// The caller gets back the same object it passed in, not a copy.
		return frameworkLauncherInfo;
	}

	/**
	 * This operation takes an instance of a FrameworkLauncherInfo representing
	 * the information of a previous launch operation; if the launch operation
	 * succeeded and the launch operation returned with an exit code that was
	 * not zero (i.e., if FrameworkLauncherInfo#getLaunchSuccessful returns true
	 * and FrameworkLauncherInfo#getExitCode returns non-zero), then this method
	 * calls ShutdownHook#shutdown on the given shutdownHook, and then the
	 * operation terminates the JVM with System.exit, passing
	 * processErrorExitCode.<br>
	 * <br>
	 * Otherwise, nothing occurs and this method returns.<br>
	 * <br>
	 * Parameters:<br>
	 * <br>
	 * frameworkLauncherInfo: An object representing the results of a launch
	 * operation, generally initialized by a 'launchProcess*' operation.<br>
	 * <br>
	 * shutdownHook: A shutdown hook that is to be executed if there was a
	 * process error.<br>
	 * <br>
	 * processErrorExitCode: The exit code of the System.exit call, if there was
	 * a process error.<br>
	 * <br>
	 * Returns:<br>
	 * <br>
	 * Generally, this operation returns the given FrameworkLauncherInfo object,
	 * which is an object representing the results of the launch. However, If
	 * there was a process error, the operation runs the given ShutdownHook
	 * (using the ShutdownHook#shutdown method), and then it terminates the JVM;
	 * therefore, this operation never returns in this case.<br>
	 * <br>
	 * Note: If there was a launch error, this method does not treat this as a
	 * process error.<br>
	 * <br>
	 * 
	 * @param frameworkLauncherInfo
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(
			FrameworkLauncherInfo frameworkLauncherInfo, ShutdownHook shutdownHook, int processErrorExitCode) {

		// The same null checks as the launch-failure variant, done before the object is read.
		if (frameworkLauncherInfo == null) {
			throw new NullPointerException("The given FrameworkLauncherInfo object cannot be null.");
		}

		if (shutdownHook == null) {
			throw new NullPointerException("The given ShutdownHook object cannot be null.");
		}

		// A failed launch is deliberately not a process error here. It returns without running the
		// hook, leaving it to the launch-failure variant.
		if (!frameworkLauncherInfo.getLaunchSuccessful()) {
			return frameworkLauncherInfo;
		}

		// The launch is known to have succeeded at this point, so noErrors() is false only when
		// the exit code differs from EXIT_CODE_NO_ERROR.
		if (!frameworkLauncherInfo.noErrors()) {
			shutdownHook.shutdown(frameworkLauncherInfo);
			System.exit(processErrorExitCode);
		}

		return frameworkLauncherInfo;
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' method representation for more
	 * information on the parameters. The difference with this method lies in
	 * its first argument, 'args', which is typed as an ArrayList of String
	 * objects representing a sequence of arguments to the launched external
	 * application.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(ArrayList<String> args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory) {

		// The list is copied into an array before any quoting, so the caller's ArrayList is never
		// changed. Its elements are joined into one command string.
		return launchProcessBlocking(execArrayListToString(args), altLogger, processForwarder, envSetter,
				workingDirectory);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnLaunchFailure(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'args', which is typed as an ArrayList of String
	 * objects representing a sequence of arguments to the launched external
	 * application.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param launchFailExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(ArrayList<String> args,
			Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int launchFailExitCode) {

		// The launch blocks until the process and its output readers finish; the shutdown check
		// below only looks at the finished result.
		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnLaunchFailure(frameworkLauncherInfo, shutdownHook, launchFailExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnProcessError(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'args', which is typed as an ArrayList of String
	 * objects representing a sequence of arguments to the launched external
	 * application.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(ArrayList<String> args,
			Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int processErrorExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnProcessError(frameworkLauncherInfo, shutdownHook, processErrorExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' method representation for
	 * more information on the parameters. The difference with this method lies
	 * in its second argument, 'args', which is the list of parameters following
	 * the executable path (multiple arguments are given in the form of an
	 * ArrayList).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(String execName, ArrayList<String> args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory) {

		// The list is flattened (quoted on Windows) and then appended after execName with a single
		// space.
		return launchProcessBlocking(execName, execArrayListToString(args), altLogger, processForwarder, envSetter,
				workingDirectory);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnLaunchFailure(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its second argument, 'args', which is the list of parameters following
	 * the executable path (multiple arguments are given in the form of an
	 * ArrayList).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param launchFailExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String execName,
			ArrayList<String> args, Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter,
			File workingDirectory, ShutdownHook shutdownHook, int launchFailExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(execName, args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnLaunchFailure(frameworkLauncherInfo, shutdownHook, launchFailExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnProcessError(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its second argument, 'args', which is the list of parameters following
	 * the executable path (multiple arguments are given in the form of an
	 * ArrayList).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String execName,
			ArrayList<String> args, Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter,
			File workingDirectory, ShutdownHook shutdownHook, int processErrorExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(execName, args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnProcessError(frameworkLauncherInfo, shutdownHook, processErrorExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' method representation for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'args', which is typed as an array of String
	 * objects representing a sequence of arguments to the launched external
	 * application.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(String[] args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory) {

		// On Windows this quotes the caller's array in place. The array the caller holds
		// afterwards contains the quoted elements.
		return launchProcessBlocking(execArrayToString(args), altLogger, processForwarder, envSetter, workingDirectory);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnLaunchFailure(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'args', which is typed as an array of String
	 * objects representing a sequence of arguments to the launched external
	 * application.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param launchFailExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String[] args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int launchFailExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnLaunchFailure(frameworkLauncherInfo, shutdownHook, launchFailExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnProcessError(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'args', which is typed as an array of String
	 * objects representing a sequence of arguments to the launched external
	 * application.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String[] args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int processErrorExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnProcessError(frameworkLauncherInfo, shutdownHook, processErrorExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' method representation for
	 * more information on the parameters. The difference with this method lies
	 * in its second argument, 'args', which is the list of parameters following
	 * the executable path (multiple arguments are given in the form of an array
	 * of String objects).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(String execName, String[] args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory) {

		// On Windows the caller's args array is quoted in place before joining, just as in the
		// single-array overload.
		return launchProcessBlocking(execName, execArrayToString(args), altLogger, processForwarder, envSetter,
				workingDirectory);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnLaunchFailure(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its second argument, 'args', which is the list of parameters following
	 * the executable path (multiple arguments are given in the form of an array
	 * of String objects).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param launchFailExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String execName, String[] args,
			Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int launchFailExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(execName, args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnLaunchFailure(frameworkLauncherInfo, shutdownHook, launchFailExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnProcessError(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its second argument, 'args', which is the list of parameters following
	 * the executable path (multiple arguments are given in the form of an array
	 * of String objects).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String execName, String[] args,
			Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int processErrorExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(execName, args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnProcessError(frameworkLauncherInfo, shutdownHook, processErrorExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' method representation for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'execName', which specifies the path of the
	 * executable file, and the second argument, 'args', which is the list of
	 * parameters following the executable path (multiple arguments are given
	 * in the form of a single String object). The two are joined with a single
	 * space.<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(String execName, String args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory) {

		// Both parts are checked here because the joined string would otherwise contain the text
		// "null".
		if (execName == null) {
			throw new NullPointerException("The given path cannot be null.");
		}

		if (args == null) {
			throw new NullPointerException("The given args cannot be null.");
		}

		// The executable and args are always separated by exactly one space, even when args is
		// empty. For example, "prog" and "" give "prog ".
		return launchProcessBlocking(new StringBuilder(execName).append(" ").append(args).toString(), altLogger,
				processForwarder, envSetter, workingDirectory);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnLaunchFailure(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'execName', which specifies the path of the
	 * executable file, and the second argument, 'args', which is the list of
	 * parameters following the executable path (multiple arguments are given
	 * in the form of a single String object).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param launchFailExitCode
	 * @return
	 */
	public FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String execName, String args,
			Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int launchFailExitCode) {

		// This overload is an instance method, yet the class cannot be instantiated from outside;
		// it delegates to the static methods.
		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(execName, args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnLaunchFailure(frameworkLauncherInfo, shutdownHook, launchFailExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnProcessError(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. The difference with this method lies
	 * in its first argument, 'execName', which specifies the path of the
	 * executable file, and the second argument, 'args', which is the list of
	 * parameters following the executable path (multiple arguments are given
	 * in the form of a single String object).<br>
	 * <br>
	 * 
	 * @param execName
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String execName, String args,
			Logger altLogger, ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int processErrorExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(execName, args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnProcessError(frameworkLauncherInfo, shutdownHook, processErrorExitCode);
	}

	/**
	 * This operation launches a process with the command line given by the
	 * 'args' parameter and waits for the process to complete execution (i.e.,
	 * this is a blocking operation). The results are returned as a
	 * FrameworkLauncherInfo, which specifies whether or not the launch was
	 * successful and what was the exit code of the process if the launch was
	 * successful.<br>
	 * <br>
	 * This operation creates a ProcessBuilder for the given command line. If
	 * envSetter is not null, the environment of the spawned process is passed
	 * to EnvironmentSetter's 'setEnvironment' method. The working directory of
	 * the process is set to workingDirectory (a null value keeps the current
	 * working directory). If processForwarder is not null, the started process
	 * is handed to it. The output of the process on stdout and stderr is
	 * collected by stream gobblers that forward it to StandardOutputManager.STDOUT
	 * and StandardOutputManager.STDERR respectively. The operation waits for the
	 * process and the gobblers to finish, logs an error if the exit code is not
	 * zero, and returns a FrameworkLauncherInfo instance representing whether or
	 * not the launch was successful and, if it was, its exit code.<br>
	 * <br>
	 * Parameters:<br>
	 * <br>
	 * args: The command line to execute.<br>
	 * <br>
	 * altLogger: The logger to report errors to; if null, the logger of this
	 * class is used.<br>
	 * <br>
	 * processForwarder: Receives the started process; may be null.<br>
	 * <br>
	 * envSetter: An EnvironmentSetter instance that specifies the environment of
	 * the launched subprocess used by this operation. A null value prevents the
	 * operation from setting the environment.<br>
	 * <br>
	 * workingDirectory: The working directory of the subprocess.<br>
	 * <br>
	 * Returns:<br>
	 * <br>
	 * A FrameworkLauncherInfo instance specifying whether or not the launch was
	 * successful and, if the launch was successful, the exit code of the
	 * subprocess.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @return
	 */
	public static FrameworkLauncherInfo launchProcessBlocking(String args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory) {

		// The command string is also stored in every returned FrameworkLauncherInfo, and that
		// class rejects null, so it is checked up front.
		if (args == null) {
			throw new NullPointerException("The given args cannot be null.");
		}

		// A null altLogger falls back to this class's logger, so every later error call has a
		// target.
		if (altLogger == null) {
			altLogger = FrameworkLauncher.logger;
		}

		try {
			Process process = null;

			// The command string is split at white space outside double quotes into the program and
			// its arguments.
			ProcessBuilder builder = new ProcessBuilder(splitCommandLine(args));
			if (envSetter != null) {
				// The environment map must be changed before start(); changes made after the
				// process starts have no effect on it.
				envSetter.setEnvironment(builder.environment());
			}
			// A null workingDirectory leaves the child in the current working directory of this
			// JVM.
			builder.directory(workingDirectory);

			try {
				// A start failure is reported as a failed launch with no exit code, rather than
				// being thrown to the caller.
				process = builder.start();
			}
			catch (IOException e) {
				altLogger.error("An error occurred while attempting to execute the following:\n" + args);

				return new FrameworkLauncherInfo(args);
			}

			if (processForwarder != null) {
				// The forwarder receives the process before its output readers start and before
				// the wait, so it can act on the running process.
				processForwarder.forwardProcess(process);
			}

			StandardOutputManager sysOut = StandardOutputManager.STDOUT;
			StandardOutputManager sysErr = StandardOutputManager.STDERR;

			// Both stdout and stderr are drained on their own threads. A child that fills an
			// undrained pipe buffer can block, and then waitFor would never return.
			FrameworkStreamGobbler stdoutGobbler = new FrameworkStreamGobbler(process.getInputStream(), sysOut,
					altLogger);

			FrameworkStreamGobbler stderrGobbler = new FrameworkStreamGobbler(process.getErrorStream(), sysErr,
					altLogger);

			stdoutGobbler.start();
			stderrGobbler.start();

			// The value -1 is never returned: it is either replaced by waitFor or the interrupted
			// path returns a launch failure.
			int exitCode = -1;
			try {
				exitCode = process.waitFor();
			}
			catch (InterruptedException e) {
				// After an interrupt the readers are still joined, so their output is not cut off.
				// The result is then reported as a launch failure without an exit code.
				altLogger.error("Child process was interrupted:\n" + args, e);
				try {
					stdoutGobbler.join();
				}
				catch (InterruptedException e1) {

					altLogger.error("The stdout gobbler was interuppted:\n" + args, e1);
				}

				try {
					stderrGobbler.join();
				}
				catch (InterruptedException e1) {

					altLogger.error("The stderr gobbler was interrupted:\n" + args, e1);
				}

				return new FrameworkLauncherInfo(args);
			}

			// The readers are joined after the process exits, so all of its output has been
			// forwarded before this method returns.
			try {
				stdoutGobbler.join();
			}
			catch (InterruptedException e) {

				altLogger.error("The stdout gobbler was interuppted:\n" + args, e);
			}

			try {
				stderrGobbler.join();
			}
			catch (InterruptedException e) {

				altLogger.error("The stderr gobbler was interrupted:\n" + args, e);
			}

			// A non-zero exit is only logged here. The launch still counts as successful, and the
			// exit code is kept for the caller to check.
			if (exitCode != FrameworkLauncherInfo.EXIT_CODE_NO_ERROR) {
				altLogger.error(new StringBuilder("The following process exited with error code " + exitCode + " :\n")
						.append(args).toString());
			}

			// The process has already exited at this point; destroy() releases it once its streams
			// have been fully read.
			process.destroy();

			// This is the only path that marks the launch as successful.
			return new FrameworkLauncherInfo(exitCode, args);
		}
		catch (Exception e) {

			// Any other exception, including one thrown by envSetter or processForwarder, is
			// turned into a failed launch instead of reaching the caller.
			altLogger.error("An error occurred while launching:\n" + args, e);

			return new FrameworkLauncherInfo(args);
		}
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnLaunchFailure(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. Here the command line is given as a
	 * single String object, 'args'.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param launchFailExitCode
	 * @return
	 */
	public FrameworkLauncherInfo launchProcessBlockingShutdownOnLaunchFailure(String args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int launchFailExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnLaunchFailure(frameworkLauncherInfo, shutdownHook, launchFailExitCode);
	}

	/**
	 * See the 'FrameworkLauncher#launchProcessBlocking(String, Logger,
	 * ProcessForwarder, EnvironmentSetter, File)' and
	 * 'FrameworkLauncher#launchProcessBlockingShutdownOnProcessError(
	 * FrameworkLauncherInfo, ShutdownHook, int)' method representations for
	 * more information on the parameters. Here the command line is given as a
	 * single String object, 'args'.<br>
	 * <br>
	 * 
	 * @param args
	 * @param altLogger
	 * @param processForwarder
	 * @param envSetter
	 * @param workingDirectory
	 * @param shutdownHook
	 * @param processErrorExitCode
	 * @return
	 */
	public FrameworkLauncherInfo launchProcessBlockingShutdownOnProcessError(String args, Logger altLogger,
			ProcessForwarder processForwarder, EnvironmentSetter envSetter, File workingDirectory,
			ShutdownHook shutdownHook, int processErrorExitCode) {

		FrameworkLauncherInfo frameworkLauncherInfo = launchProcessBlocking(args, altLogger, processForwarder,
				envSetter, workingDirectory);

		return launchProcessBlockingShutdownOnProcessError(frameworkLauncherInfo, shutdownHook, processErrorExitCode);
	}

	/**
	 * Quotes the elements of the given array in place using double quotes and
	 * returns the same array. A backslash will be placed before the terminal
	 * quotation mark if the input argument ends with a backslash ('\').<br>
	 * <br>
	 * If the operating system name does not start with 'Windows', the exact
	 * same array that was passed in is returned unchanged (i.e., no quoting of
	 * elements takes place).<br>
	 * <br>
	 * The operation determines if the current operating system is Windows by
	 * looking into the 'os.name' property.<br>
	 * <br>
	 * Notes:<br>
	 * <br>
	 * The operation expects non-null values in strings. If, on Windows, the
	 * given array contains one or more null values, then a
	 * NullPointerException will be thrown by this operation.<br>
	 * <br>
	 * 
	 * @param strings
	 * @return
	 */
	public static String[] quoteArray(String[] strings) {

		// On Windows a null array would otherwise fail inside the loop. The check also makes it
		// fail on other platforms.
		if (strings == null) {
			throw new NullPointerException("The given array cannot be null.");
		}

		// Only the prefix "Windows" counts, so every Windows variant is quoted and every other
		// system is left alone.
		String os = System.getProperty("os.name");
		if (!os.startsWith("Windows")) {
			// On other systems the very same array is returned, with no copy made and no null
			// check done on its elements.
			return strings;
		}

		String addendString = null;

		for (int stringCounter = 0 ; stringCounter < strings.length ; stringCounter++) {
			String string = strings[stringCounter];

			if (string == null) {
				throw new NullPointerException("The given array cannot contain null values.");
			}

			// A trailing backslash is doubled so it cannot escape the closing quote. For example,
			// C:\dir\ becomes "C:\dir\\".
			if (string.endsWith("\\")) {
				addendString = '"' + string + "\\\"";
			}
			else {
				addendString = '"' + string + '"';
			}

			// The array is changed in place; the return value is the same array, not a copy.
			strings[stringCounter] = addendString;
		}

		return strings;
	}

	/**
	 * Converts the given String array by concatenating all of its elements and
	 * placing a space in between them to produce a single String object. The
	 * elements are first quoted in place (only on the Windows platform) using
	 * the 'quoteArray' method.<br>
	 * <br>
	 * Note that an exception will be thrown if the given array contains null
	 * values.<br>
	 * <br>
	 * 
	 * @param execArray
	 * @return
	 */
	public static String execArrayToString(String[] execArray) {

		if (execArray == null) {
			throw new NullPointerException("The given array cannot be null.");
		}
		
		// The return value is ignored because quoting happens in place on execArray.
		quoteArray(execArray);
		
		StringBuilder sb = new StringBuilder();
		String execArrayString = null;

		for (int stringCounter = 0 ; stringCounter < execArray.length ; stringCounter++) {
			execArrayString = execArray[stringCounter];

			// On Windows, quoteArray has already rejected nulls. This check covers other
			// platforms, where no quoting takes place.
			if (execArrayString == null) {
				throw new NullPointerException("The given array cannot contain any null values.");
			}

			sb.append(execArray[stringCounter]);

			// A space is placed only between elements. For example, {"a","b"} becomes "a b", an
			// empty array becomes "", and on Windows the result is "\"a\" \"b\"".
			if (stringCounter != execArray.length - 1) {
				sb.append(" ");
			}
		}
		
		String string = sb.toString();
		
		return string;
	}

	/**
	 * Splits a command line at white space that is not inside double quotes. The quote
	 * characters are kept in the resulting tokens.
	 */
	private static String[] splitCommandLine(String commandLine) {
		ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean inQuotes = false;

		for (char c : commandLine.toCharArray()) {
			if (c == '"') {
				inQuotes = !inQuotes;
				current.append(c);
			}
			else if (Character.isWhitespace(c) && !inQuotes) {
				if (current.length() > 0) {
					tokens.add(current.toString());
					current.setLength(0);
				}
			}
			else {
				current.append(c);
			}
		}

		if (current.length() > 0) {
			tokens.add(current.toString());
		}

		return tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * Converts a list into one command string by way of execArrayToString. The list itself is
	 * never modified, because quoting happens on a copy.
	 */
	public static String execArrayListToString(ArrayList<String> args) {
		if (args == null) {
			throw new NullPointerException("The given ArrayList cannot be null.");
		}

		// toArray creates a new array, so the in-place quoting never touches the caller's list.
		String string = execArrayToString(args.toArray(new String[args.size()]));

		return string;
	}
}
