package edu.cmu.casos.logging;

/**
 * This class represents the information of a FrameworkLauncher operation. It
 * provides two pieces of information that is important to determining the
 * result of FrameworkLauncher#launchProcess*, which attempts to launch a
 * process and, if the launch was successful, waits for the process to finish
 * and returns the exit code of the process. An instance of this class is
 * created as a return value to FrameworkLauncher#launchProcess*, specifying the
 * information of the launch operation. Specifically, two things may occur at a
 * high level based on this information:<br>
 * <br>
 * 1) The execution of the process failed. This could happen if the launch
 * failed, if there was an error occurred while waiting for the process to
 * execute, or if 'launchSuccessful' is true but the exit code of the process is
 * not equal to '0'.<br>
 * <br>
 * 2) The launch was successful and the exit code was '0' (although, this is not
 * necessarily a guarantee that the process was executed successfully even if
 * the process' return code was '0').<br>
 * <br>
 * This class cannot be instantiated outside its package; only the
 * FrameworkLauncher methods launchProcess* should generate objects of this
 * class.<br>
 * <br>
 * See the FrameworkLauncher#launchProcess* methods for more details about the
 * various types of launch operations that can be performed.<br>
 * <br>
 */
public final class FrameworkLauncherInfo {
	/**
	 * Specifies that there was no error occurred in the process and in the
	 * launch operation. This means that the created process spawned
	 * successfully, the launch/blocking operation was successful, and the
	 * process terminated with an error code of '0'. (Note that this does not
	 * indicate that the execution was successful by definition, since some
	 * programs may return exit status codes of '0' even if they encountered
	 * some sort of error.)<br>
	 * <br>
	 */
	public static final int EXIT_CODE_NO_ERROR = 0;

	/**
	 * The exit code held by an instance whose process could not be
	 * successfully launched, or whose waiting for the process to terminate
	 * failed; such an instance never receives a real exit code.<br>
	 * <br>
	 */
	public static final int EXIT_CODE_LAUNCH_FAIL = Integer.MIN_VALUE;

	/**
	 * These defaults describe a failed launch; only the two-argument constructor overwrites them.
	 */
	private boolean launchSuccessful = false;

	/**
	 * A failed launch keeps Integer.MIN_VALUE as its exit code. It should be told apart with
	 * getLaunchSuccessful, not by comparing exit codes.
	 */
	private int exitCode = EXIT_CODE_LAUNCH_FAIL;

	private String execString = null;

	/**
	 * Constructs a FrameworkLauncherInfo to specify that the launch was not
	 * successful, but does not supply an exit code. 'execString' is the
	 * command line that was executed, in case it's helpful in later analyzing
	 * the results of the returned FrameworkLauncherInfo object. A null value
	 * causes a NullPointerException.<br>
	 * <br>
	 * 
	 * @param execString
	 */
	FrameworkLauncherInfo(String execString) {
		// The exit code is not set, so it stays EXIT_CODE_LAUNCH_FAIL.
		this.setLaunchSuccessful(false);
		this.setExecString(execString);
	}

	/**
	 * Constructs a FrameworkLauncherInfo to specify that the launch was
	 * successful, and also give the exit code of the launched process.
	 * 'execString' is the command line that was executed, in case it's helpful
	 * in later analyzing the results of the returned FrameworkLauncherInfo
	 * object. A null value causes a NullPointerException.<br>
	 * <br>
	 * 
	 * @param exitCode
	 * @param execString
	 */
	FrameworkLauncherInfo(int exitCode, String execString) {
		// Any exit code is accepted, including a negative one. Success of the launch is recorded
		// separately from the code.
		this.setLaunchSuccessful(true);
		this.setExitCode(exitCode);
		this.setExecString(execString);
	}

	/**
	 * Sets the launchSuccessful field of this object to the given parameter.<br>
	 * <br>
	 * 
	 * @param launchSuccessful
	 */
	private void setLaunchSuccessful(boolean launchSuccessful) {
		this.launchSuccessful = launchSuccessful;
	}

	/**
	 * Sets the exitCode field of this object to the given parameter.<br>
	 * <br>
	 * 
	 * @param exitCode
	 */
	private void setExitCode(int exitCode) {
		this.exitCode = exitCode;
	}

	/**
	 * Sets the execString field of this object to the given parameter, which
	 * cannot be null.<br>
	 * <br>
	 * 
	 * @param execString
	 */
	private void setExecString(String execString) {
		// This check guarantees that getExecString never returns null.
		if (execString == null) {
			throw new NullPointerException("The given execString cannot be null.");
		}
		this.execString = execString;
	}

	/**
	 * Returns the launchSuccessful field of this object, which specifies whether
	 * or not the launch could be successfully initialized and maintained until
	 * the process returned (see the description of this class for more details
	 * about this field).<br>
	 * <br>
	 * 
	 * @return
	 */
	public boolean getLaunchSuccessful() {
		return launchSuccessful;
	}

	/**
	 * Returns the exitCode field of this object, which specifies the exit code
	 * that the launched application returned. This will only be accurate if a
	 * check is made with a call to the 'FrameworkLauncherInfo#getLaunchSuccessful'
	 * method - if it returns true, then the exitCode field is accurate;
	 * otherwise, meaningful data cannot be obtained from this field (see the
	 * description of this class for more details about this field).<br>
	 * <br>
	 * 
	 * @return
	 */
	public int getExitCode() {
		return exitCode;
	}

	/**
	 * Returns the execString field of this object, which contains the command
	 * line that was executed using the respective launch operation. This may be
	 * used during post-analysis of a result given by a FrameworkLauncherInfo
	 * object. The value is never null, since both constructors of this class
	 * take a String argument for execString, and the setter for this field
	 * throws a NullPointerException if the given String is null.<br>
	 * <br>
	 * 
	 * @return
	 */
	public String getExecString() {
		return execString;
	}

	/**
	 * This convenience function returns true if the launch operation was
	 * successful and the exit code of the launch operation is equal to EXIT_CODE_NO_ERROR.<br>
	 * <br>
	 * 
	 * @return
	 */
	public boolean noErrors() {
		// Both conditions are required. A failed launch never counts as error-free, whatever its
		// stored exit code.
		return launchSuccessful && (exitCode == EXIT_CODE_NO_ERROR);
	}
}
