/*
 * Runs the main method of a named class and returns its exit status, either in a child JVM or
 * inside this one, depending on the shared static executionMode. The external path builds a java
 * command line, lets Utils add JVM options, and starts it in the script.home directory. Its output
 * and error streams go to StreamToLog threads, or standard output is piped through a StreamGobbler
 * into a file. The internal path installs a DelegatingSecurityManager that turns System.exit into
 * an ExitException, invokes main by reflection, and then restores the previous manager.
 */
package edu.cmu.casos.script;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.Permission;
import java.util.logging.Level;

public class ScriptRunHelper {
	public static enum ExecutionT {
		INTERNAL, EXTERNAL
	}

	/**
	 * Static and mutable, so one setting governs every later runCommand call in the JVM; EXTERNAL
	 * is the default.
	 */
	public static ExecutionT executionMode = ExecutionT.EXTERNAL;

	/**
	 * Passes a null errorFile, so both child streams go to StreamToLog with the component name in
	 * their labels.
	 */
	public static int runCommand(String className, String libs, String... args)
			throws Exception {
		return runCommand(className, libs, null, args);
	}

	/**
	 * Runs the main method of the given class, either in a separate JVM or
	 * in this one, and returns its exit status.
	 */
	private static int runCommand(String className, String libs,
			String errorFile, String... args) throws IOException,
			FileNotFoundException, InterruptedException {
		if (executionMode == ExecutionT.EXTERNAL) {
			// Five fixed slots precede the arguments; with two args the array has length 7 and the
			// args sit at indices 5 and 6.
			String[] cmd = new String[5 + args.length];
			cmd[0] = Utils.getJava();
			cmd[1] = "-Xmx1024m";
			cmd[2] = "-cp";
			cmd[3] = libs;
			cmd[4] = className;
			for (int i = 5; i < cmd.length; i++) {
				cmd[i] = args[i - 5];
			}
			// The -D options are inserted right after the java executable, so they are read as JVM
			// options rather than program arguments.
			cmd = Utils.addEnvironment(cmd);
			String runningDir = System.getProperty("script.home");
			if (runningDir == null) {
				runningDir = ".";
			}
			ProcessBuilder builder = new ProcessBuilder(
					Main.quoteArray(cmd));
			builder.directory(new File(runningDir));
			// pass SystemRoot on to the child process environment
			String sr = System.getenv("SystemRoot");
			if (sr != null) {
				builder.environment().put("SystemRoot", sr);
			}
			// The name keeps its leading dot ("a.b.Main" gives ".Main"); className must contain a
			// dot, or substring(-1) throws.
			String componentName = className.substring(className
					.lastIndexOf("."));
			Process proc = builder.start();
			if (errorFile == null) {
				StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
						componentName + " ERROR", Level.SEVERE, true);
				StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
						componentName + " OUTPUT", Level.INFO, true);
				// Both readers start before waitFor, so the child is not blocked on a full pipe
				// buffer.
				outputLog.start();
				errorLog.start();
				int exitVal = proc.waitFor();
				proc.destroy();
				return exitVal;
			} else {
				// With an errorFile, the child's standard output reaches the file through the pipe
				// and the gobbler, while its error stream is only logged.
				PipedInputStream pipeIn = new PipedInputStream();
				StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
						"ERROR", Level.SEVERE, false);
				StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
						"OUTPUT", Level.INFO, new PipedOutputStream(pipeIn),
						false);
				outputLog.start();
				errorLog.start();
				FileOutputStream fos = new FileOutputStream(errorFile);
				StreamGobbler outputGobbler = new StreamGobbler(pipeIn, "", fos);
				outputGobbler.start();
				int exitVal = proc.waitFor();
				proc.destroy();
				fos.close();
				return exitVal;
			}
		} else {
			// Saved so that the finally block can reinstall it whether main returns, exits or
			// throws.
			SecurityManager oldManager = System.getSecurityManager();
			try {
				String[] processedArgs = new String[args.length];
				for (int i = 0; i < args.length; i++) {
					// Strips one pair of matching outer quotes, so 'a b' becomes a b; mismatched
					// quotes such as 'x" are passed unchanged.
					if (args[i].startsWith("'") && args[i].endsWith("'")
							|| args[i].startsWith("\"") && args[i].endsWith("\"")) {
						processedArgs[i] = args[i].substring(1,
								args[i].length() - 1);
					} else {
						processedArgs[i] = args[i];
					}
				}
				DelegatingSecurityManager sm = new DelegatingSecurityManager(
						oldManager);
				// Installed only while main runs; oldManager is restored afterwards.
				System.setSecurityManager(sm);
				Class componentClass = Class.forName(className);
				// args.getClass() is String[].class, so this looks up main(String[]).
				Class[] argTypes = { args.getClass() };
				Method main = componentClass.getMethod("main", argTypes);
				// The cast makes the array the single argument instead of spreading it as varargs.
				main.invoke(null, (Object) processedArgs);
			} catch (ExitException e) {
				System.out.println(className + " exited with status "
						+ e.status);
				return e.status;
			} catch (Exception e) {
				// Method.invoke wraps exceptions from main in InvocationTargetException, so the
				// exit status is in the cause; any other failure returns 1, as an uncaught
				// exception in a separate JVM would.
				if (e.getCause() instanceof ExitException) {
					int status = ((ExitException) e.getCause()).status;
					System.out.println(className + " exited with status "
							+ status);
					return status;
				}
				e.printStackTrace();
				return 1;
			} finally {
				System.setSecurityManager(oldManager);
			}
		}
		// Reached only when main returns normally in-process, because both external branches
		// return earlier.
		return 0;
	}

	/**
	 * Extends SecurityException so that checkExit can throw it, carrying the requested status out
	 * of System.exit.
	 */
	static class ExitException extends SecurityException {
		public final int status;

		public ExitException(int status) {
			this.status = status;
		}
	}

	/**
	 * Each check is forwarded to the wrapped manager, or allowed when there is none; checkExit is
	 * the only method that adds behaviour.
	 */
	static class DelegatingSecurityManager extends SecurityManager {
		private final SecurityManager delegate;

		public void checkAccept(String host, int port) {
			if (delegate == null)
				return;
			delegate.checkAccept(host, port);
		}

		public void checkAccess(Thread t) {
			if (delegate == null)
				return;
			delegate.checkAccess(t);
		}

		public void checkAccess(ThreadGroup g) {
			if (delegate == null)
				return;
			delegate.checkAccess(g);
		}

		public void checkAwtEventQueueAccess() {
			if (delegate == null)
				return;
			delegate.checkAwtEventQueueAccess();
		}

		public void checkConnect(String host, int port, Object context) {
			if (delegate == null)
				return;
			delegate.checkConnect(host, port, context);
		}

		public void checkConnect(String host, int port) {
			if (delegate == null)
				return;
			delegate.checkConnect(host, port);
		}

		public void checkCreateClassLoader() {
			if (delegate == null)
				return;
			delegate.checkCreateClassLoader();
		}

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

		/**
		 * The delegate runs first, so its own refusal propagates instead; otherwise this always
		 * throws, so System.exit never halts the JVM.
		 */
		@Override
		public void checkExit(int status) {
			if (delegate != null) {
				delegate.checkExit(status);
			}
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
		public void checkMemberAccess(Class<?> clazz, int which) {
			if (delegate == null)
				return;
			delegate.checkMemberAccess(clazz, which);
		}

		@Override
		public void checkMulticast(InetAddress maddr, byte ttl) {
			if (delegate == null)
				return;
			delegate.checkMulticast(maddr, ttl);
		}

		@Override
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
		public void checkSystemClipboardAccess() {
			if (delegate == null)
				return;
			delegate.checkSystemClipboardAccess();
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
		 * The delegate may be null; it is whatever manager was installed before this one.
		 */
		public DelegatingSecurityManager(SecurityManager delegate) {
			super();
			this.delegate = delegate;
		}

	}

}
