package edu.cmu.casos.automap.wrappers;

import edu.cmu.casos.script.ScriptRunHelper;
import edu.cmu.casos.script.TeeStream;
import edu.cmu.casos.sorascs.SORASCSException;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Used to wrap Main classes, and run them either in an external process, or
 * within a controlled environment (e.g. within a different security manager
 * configuration) internally.
 * 
 * 
 */
public final class CommandWrapper {

	/**
	 * Process-wide default mode; the static initializer switches it to EXTERNAL only when the
	 * "executionMode" system property is exactly "external".
	 */
	public static ExecutionT executionMode = ExecutionT.INTERNAL;
	/**
	 * Shared stderr capture for the last command; it is reset at the start of every issueCommand
	 * call, so concurrent commands mix their output here.
	 */
	static ByteArrayOutputStream errors;

	private static boolean m_doPerformance;
	private static boolean m_propertyChecked;
	private static PrintStream m_performanceOut;

	static {

		String em = System.getProperty("executionMode");
		if ("external".equals(em)) {
			executionMode = ExecutionT.EXTERNAL;
		}

		// ScriptRunHelper has its own enum with the same constant names, so the value is mapped by
		// name; renaming a constant in either enum breaks this valueOf.
		ScriptRunHelper.executionMode = ScriptRunHelper.ExecutionT
				.valueOf(executionMode.name());

		errors = new ByteArrayOutputStream();
	}

	@SuppressWarnings("serial")
	static class ExitException extends SecurityException {
		public final int status;

		public ExitException(int status) {

			this.status = status;
		}

		/**
		 * Kept silent because every exit of a wrapped program raises this exception, and a printed
		 * trace for each would be noise.
		 */
		@Override
		public void printStackTrace() {
			// nothing
		}
	}

	/**
	 * Installed only while a main runs internally: it blocks every System.exit and otherwise
	 * passes each check to the previous manager, allowing everything when there was none.
	 */
	static class DelegatingSecurityManager extends SecurityManager {
		private final SecurityManager delegate;

		@Override
		public void checkAccept(String host, int port) {

			if (delegate == null)
				return;

			delegate.checkAccept(host, port);
		}

		@Override
		public void checkAccess(Thread t) {

			if (delegate == null)
				return;

			delegate.checkAccess(t);
		}

		@Override
		public void checkAccess(ThreadGroup g) {
			if (delegate == null)
				return;

			delegate.checkAccess(g);
		}

		@Override
		public void checkConnect(String host, int port, Object context) {
			if (delegate == null)
				return;
			delegate.checkConnect(host, port, context);
		}

		@Override
		public void checkConnect(String host, int port) {
			if (delegate == null)
				return;
			delegate.checkConnect(host, port);
		}

		@Override
		public void checkCreateClassLoader() {
			if (delegate == null)
				return;
			delegate.checkCreateClassLoader();
		}

		@Override
		public void checkDelete(String file) {
			if (delegate == null)
				return;
			delegate.checkDelete(file);
		}

		@Override
		public void checkExec(String cmd) {
			if (delegate == null)
				return;
			delegate.checkExec(cmd);
		}

		@Override
		public void checkExit(int status) {
			// Throws regardless of any delegate, so no exit status ever reaches the JVM while this
			// manager is installed.
			throw new ExitException(status);
		}

		@Override
		public void checkLink(String lib) {
			if (delegate == null)
				return;
			delegate.checkLink(lib);
		}

		@Override
		public void checkListen(int port) {
			if (delegate == null)
				return;
			delegate.checkListen(port);
		}

		@Override
		public void checkMulticast(InetAddress maddr, byte ttl) {
			if (delegate == null)
				return;
			delegate.checkMulticast(maddr, ttl);
		}

		@Override
		@Deprecated
		public void checkMulticast(InetAddress maddr) {
			if (delegate == null)
				return;
			delegate.checkMulticast(maddr);
		}

		@Override
		public void checkPackageAccess(String pkg) {
			if (delegate == null)
				return;
			delegate.checkPackageAccess(pkg);
		}

		@Override
		public void checkPackageDefinition(String pkg) {
			if (delegate == null)
				return;
			delegate.checkPackageDefinition(pkg);
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
			if (delegate == null)
				return;
			delegate.checkPermission(perm, context);
		}

		@Override
		public void checkPermission(Permission perm) {
			if (delegate == null)
				return;
			delegate.checkPermission(perm);
		}

		@Override
		public void checkPrintJobAccess() {
			if (delegate == null)
				return;
			delegate.checkPrintJobAccess();
		}

		@Override
		public void checkPropertiesAccess() {
			if (delegate == null)
				return;
			delegate.checkPropertiesAccess();
		}

		@Override
		public void checkPropertyAccess(String key) {
			if (delegate == null)
				return;
			delegate.checkPropertyAccess(key);
		}

		@Override
		public void checkRead(FileDescriptor fd) {
			if (delegate == null)
				return;
			delegate.checkRead(fd);
		}

		@Override
		public void checkRead(String file, Object context) {
			if (delegate == null)
				return;
			delegate.checkRead(file, context);
		}

		@Override
		public void checkRead(String file) {
			if (delegate == null)
				return;
			delegate.checkRead(file);
		}

		@Override
		public void checkSecurityAccess(String target) {
			if (delegate == null)
				return;
			delegate.checkSecurityAccess(target);
		}

		@Override
		public void checkSetFactory() {
			if (delegate == null)
				return;
			delegate.checkSetFactory();
		}

		@Override
		public void checkWrite(FileDescriptor fd) {
			if (delegate == null)
				return;
			delegate.checkWrite(fd);
		}

		@Override
		public void checkWrite(String file) {
			if (delegate == null)
				return;
			delegate.checkWrite(file);
		}

		/**
		 * The delegate may be null, meaning no manager was installed before; every check except
		 * exit then passes.
		 */
		public DelegatingSecurityManager(SecurityManager delegate) {
			super();
			this.delegate = delegate;
		}
	}

	public enum ExecutionT {
		INTERNAL, EXTERNAL
	}

	/**
	 * Calls the classes static main method.
	 * 
	 * @param command
	 *            the command name. (e.g. "java", "ls").
	 * @param clazz
	 *            fully qualified name of the class containing the static main
	 *            method.
	 * @param params
	 *            parameters to the command name (i.e. JVM arguments).
	 * @param args
	 *            parameters that should be passed to the static main entry
	 *            function in the indicated class.
	 * @return true if the call was successful, false otherwise. This call is
	 *         successful if, in EXTERNAL mode, the indicated process exited
	 *         with status 0. In INTERNAL mode, successful means that no
	 *         non-success exit result is indicated by a System.exit
	 *         security manager exception. If there are no calls to
	 *         System.exit(...) with a nonzero integer, the return status is
	 *         always true.
	 * @throws SORASCSException
	 *             if the main method could not be executed internally
	 * @throws NullPointerException
	 *             if the call was malformed
	 */
	public static boolean issueCommand(String task, String command,
			String[] params, String clazz, ExecutionT mode, String... args)
			throws SORASCSException {
		
		// Runs before argument checks so the stats file is opened on the first call even if that
		// call fails.
		setupPerformanceStats();
		
		if (command == null || clazz == null)
			throw new NullPointerException();

		errors.reset();

		// A non-null mode argument overrides the process-wide default for this call only.
		ExecutionT executionMode = CommandWrapper.executionMode;
		if (mode != null)
			executionMode = mode;
		
		System.out.print("Executing "+clazz);
		// Throws NullPointerException when args is null, before any mode is chosen.
		for(String arg : args) {
			System.out.print(" "+arg);
		}
		System.out.println();

		if (executionMode == ExecutionT.EXTERNAL) {

			// Keeps ScriptRunHelper in step with the mode actually used for this call, which may
			// differ from the default.
			ScriptRunHelper.executionMode = ScriptRunHelper.ExecutionT.EXTERNAL;
			// Command line order: command, params, class, args, e.g. "java", "-Xmx1g", "a.B", "x"
			// gives four entries; params must be non-null here.
			ArrayList<String> cmd = new ArrayList<String>(params.length + 2
					+ args.length);
			cmd.add(command);
			cmd.addAll(Arrays.asList(params));
			cmd.add(clazz);
			cmd.addAll(Arrays.asList(args));

			try {
				ProcessBuilder pb = new ProcessBuilder(cmd);
				// Copies AUTOMAP_HOME into the child's environment; when it is unset the working
				// folder stands in for it.
				pb.environment().put("AUTOMAP_HOME",
						System.getenv().getOrDefault("AUTOMAP_HOME", System.getProperty("user.dir")));
				long start = new Date().getTime();
				Process proc = pb.start();

				// consume error and standard output, keeping the errors
				StreamGobbler errorGobbler = new StreamGobbler(
						proc.getErrorStream(), "ERROR", errors);
				StreamGobbler outputGobbler = new StreamGobbler(
						proc.getInputStream(), "OUTPUT");
				outputGobbler.start();
				errorGobbler.start();
				// The gobblers are read to the end before the process and its streams are let go.
				int exitVal = proc.waitFor();
				outputGobbler.join();
				errorGobbler.join();
				proc.destroy();
				long end = new Date().getTime();

				submitPerformanceResults(task, clazz, args, end - start);

				return exitVal == 0;

			} catch (Exception e) {
				System.out.println(e.getMessage());
				return false;
			}

		} else {

			ScriptRunHelper.executionMode = ScriptRunHelper.ExecutionT.INTERNAL;
			return safeExecuteMain(task, clazz, args);
		}
	}

	/**
	 * Appends one line (class, task name, arguments, duration) to the
	 * performance stats file, if tracking is enabled.
	 */
	private static void submitPerformanceResults(String name, String clazz,
			String[] args, long duration) {
		
		// Null when tracking is off or the file could not be opened, in which case nothing is
		// recorded.
		if(m_performanceOut != null) {
			// Locks the stream so that concurrent calls write whole lines.
			synchronized(m_performanceOut) {
				m_performanceOut.print(clazz);
				m_performanceOut.print(",");
				if(name != null) {
					m_performanceOut.print(name);
				}
				m_performanceOut.print(",");
				// Args are joined with single spaces, so an argument containing a comma or space
				// shifts the CSV columns.
				if(args != null) {
					for(int i = 0; i < args.length; i++) {
						m_performanceOut.print(args[i]);
						if(i < args.length - 1) {
							m_performanceOut.print(" ");
						}
					}
				}
				m_performanceOut.print(",");
				m_performanceOut.println(duration);
			}
		}
		
	}

	/**
	 * Opens the performance stats file when the "track-performance" system
	 * property is "true".
	 */
	private static void setupPerformanceStats() {

		// The property is read once per process; later changes to it have no effect.
		if(!m_propertyChecked) {
			m_doPerformance = "true".equals(System.getProperty("track-performance"));
			m_propertyChecked = true;
		}
		
		if(m_doPerformance && m_performanceOut == null) {
			try {
				// Relative to the working directory and truncated on open, so each process starts
				// a fresh file.
				m_performanceOut = new PrintStream(new FileOutputStream("performance-stats.csv"));
				m_performanceOut.println("# SORASCS Command Wrapper performance stats file: "+new SimpleDateFormat().format(new Date()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Runs clazz's static main(String[]) in this JVM with System.exit intercepted and
	 * stdout/stderr teed; returns false only on a nonzero exit status.
	 */
	public static synchronized boolean safeExecuteMain(String name, String clazz,
			String... args) throws SORASCSException {

		// Saved before any replacement so the finally block can restore the manager and both
		// streams whatever happens.
		SecurityManager oldManager = System.getSecurityManager();
		PrintStream err = System.err;
		PrintStream out = System.out;
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();

		try {
			String[] processedArgs = new String[args.length];
			for(int i = 0; i < args.length; i++) {
				// Strips one pair of matching outer single or double quotes, as a shell would,
				// e.g. "'a b'" becomes "a b"; a lone quote character of length one also matches
				// and throws here.
				if(args[i].startsWith("'") && args[i].endsWith("'")
				|| args[i].startsWith("\"") && args[i].endsWith("\"")) {
					processedArgs[i] = args[i].substring(1, args[i].length()-1);
				} else {
					processedArgs[i] = args[i];
				}
			}
			SecurityManager sm = new DelegatingSecurityManager(oldManager);
			System.setSecurityManager(sm);

			@SuppressWarnings("rawtypes")
			Class componentClass = Class.forName(clazz);
			@SuppressWarnings("rawtypes")
			Class[] argTypes = { args.getClass() };

			System.setOut(new TeeStream(System.out, new PrintStream(stdout)));
			System.setErr(new TeeStream(System.err, new PrintStream(errors)));

			Method main = componentClass.getMethod("main", argTypes);
			long start = new Date().getTime();
			// The array is wrapped so that reflection passes it as a single argument instead of
			// spreading it.
			main.invoke(null, new Object[] { processedArgs });
			long end = new Date().getTime();
			
			// Records the unprocessed args, so quoted arguments appear with their quotes.
			submitPerformanceResults(name, clazz, args, end - start);

		} catch (ExitException e) {
			System.setOut(out);
			System.setErr(err);
			System.out.println(clazz + " exited with status " + e.status);
			return e.status == 0;
		} catch (Exception e) {
			System.setOut(out);
			System.setErr(err);
			// Reflection wraps the exception thrown by main in an InvocationTargetException, so an
			// exit shows up as its cause.
			if (e.getCause() instanceof ExitException) {
				int status = ((ExitException) e.getCause()).status;
				System.out.println(clazz + " exited with status " + status);
				return status == 0;
			} else {
				System.err.println("Could not execute main method of " + clazz);
				// Any other failure, including a missing class or main, is raised as
				// SORASCSException.
				throw new SORASCSException("Failed to execute " + clazz, e);
			}
		} finally {
			// Restores the previous manager, none included, so the exit trap ends with the call.
			System.setSecurityManager(oldManager);

			System.setOut(out);
			System.setErr(err);
		}

		return true;
	}

	/**
	 * Returns a string containing all error output sent to stderr from the last
	 * command that was run.
	 * 
	 * @return the collected error output
	 */
	public static String getErrorOutputFromLastCommand() {
		return errors.toString();
	}

	/**
	 * The stats stream is static, so this closes it whenever any instance is finalized.
	 */
	@SuppressWarnings("javadoc")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(m_performanceOut != null) {
			m_performanceOut.close();
		}
	}
}
