/*
 * Runs a tool's main class either inside this JVM or as a child Java process. A Command holds the
 * class name, classpath, JVM options and program arguments, and runCommand picks the path from the
 * shared executionMode field or from an explicit flag. The in-process path calls main by
 * reflection while a DelegatingSecurityManager turns System.exit into an ExitException carrying
 * the status, then restores the previous manager. The out-of-process path builds a java command
 * line, runs it from the script.home directory (or the current one) and returns the child's exit
 * code, publishing the Process through a shared static field. JarCommand always takes that path,
 * using -jar.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.automap.Vars;
import edu.cmu.casos.logging.EnvironmentSetter;
import edu.cmu.casos.logging.FrameworkLauncher;
import edu.cmu.casos.logging.ProcessForwarder;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * I run scripts either internally or externally.
 */
public class ScriptRunHelper {
    /** Logger */
    private static final Logger logger = Logger.getLogger(ScriptRunHelper.class);

    /** current execution environment.  ScriptRunHelper is explicitly configured to either run externally or internally. */
    public static ExecutionT executionMode = ExecutionT.EXTERNAL;
    
    public enum ExecutionT {INTERNAL, EXTERNAL}
    
     /**
     * I represent a command for execution in-process or out-of-process.  I understand both invocation modes.
     */
    public static class Command {
        String clazz;
        String libs;
        /**
         * Program arguments, placed after the class name; runInternal strips one pair of matching
         * outer quotes from each.
         */
        String args[];
        /**
         * Extra JVM options; may be null, in which case none are added.
         */
        String jvmArgs[];
        /**
         * Defaults to the GUI-wide heap size option when the Command is made; only JarCommand
         * reads this field, while Command.runExternal reads the global value directly.
         */
        String heapSize = edu.cmu.casos.gui.Vars.heapSize;
        String errorFile;
        String operationName;

        /**
         * Runs in whichever mode executionMode holds at call time; the status from either run is
         * not passed back, so this overload returns 0 in every case.
         */
        public int runCommand() {
            if (executionMode == ExecutionT.EXTERNAL)
                runExternal();
            else
                runInternal();
            return 0;
        }

        /**
         * Ignores executionMode and returns the real status of the chosen run.
         */
        public int runCommand(boolean external) {
            if (external)
                return runExternal();
            else return runInternal();
        }

        /**
         * Shared by every Command; it stores each launched Process in the static
         * edu.cmu.casos.gui.Vars.process field, so a later launch overwrites the earlier one.
         */
        final static ProcessForwarder processForwarder = new ProcessForwarder() {
            public void forwardProcess(Process process) {
                edu.cmu.casos.gui.Vars.process = process;
            }
        };

        /**
         * Copies this JVM's SystemRoot variable, a Windows setting, into the child's environment
         * when it is defined; on systems without it the map is left as is.
         */
        final static EnvironmentSetter environmentSetter = new EnvironmentSetter() {
            public void setEnvironment(Map<String, String> environment) {
                String systemRoot = System.getenv("SystemRoot");
                if (systemRoot != null) {
                    environment.put("SystemRoot", systemRoot);
                }

            }
        };

        /**
         * The previous security manager is saved first so the finally block can put it back
         * whether main returns, exits or throws.
         */
        protected int runInternal() {
            SecurityManager oldManager = System.getSecurityManager();
            try {
                // strip single and double leading and trailing quotes, if any, from arguments.

                String[] processedArgs = new String[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Only a matching outer pair is stripped, once: 'a b' becomes a b and "x"
                    // becomes x, while 'x" or a quote inside the text is left unchanged.
                    if ((args[i].startsWith("'") && args[i].endsWith("'")) ||
                            (args[i].startsWith("\"") && args[i].endsWith("\""))) {
                        processedArgs[i] = args[i].substring(1, args[i].length() - 1);
                    } else {
                        processedArgs[i] = args[i];
                    }
                }

                DelegatingSecurityManager sm = new DelegatingSecurityManager(oldManager);
                // The security manager is set for the whole JVM, so while main runs a System.exit
                // from any thread raises ExitException instead of ending the process.
                System.setSecurityManager(sm);
                Class componentClass = Class.forName(clazz);
                // args.getClass() is String[].class, which finds the standard public static
                // main(String[]); Class.forName and getMethod failures reach the generic catch and
                // give status 1.
                Class[] argTypes = new Class[]{args.getClass()};
                Method main = componentClass.getMethod("main", argTypes);
                // The array is wrapped in an Object[] so invoke passes it as main's single
                // argument instead of spreading its elements as separate arguments.
                Object[] arg = new Object[]{processedArgs};
                // A null receiver works because main is static.
                main.invoke(null, arg);

            } catch (ExitException e) {
                logger.debug(clazz + " exited with status " + e.status);
                return e.status;
            } catch (Exception e) {
                // An exit from the invoked main method arrives wrapped in the reflection exception.
                if (e.getCause() instanceof ExitException) {
                    int status = ((ExitException) e.getCause()).status;
                    logger.debug(clazz + " exited with status " + status);
                    return status;
                } else {
                    logger.error("An exception occurred while running the main method in " + clazz, e);
                    return 1;
                }
            } finally {
                System.setSecurityManager(oldManager);
            }
            // Reached only when main returns without calling System.exit.
            return 0;
        }

        protected int runExternal() {
            // relocate library paths

            String[] libParts = libs.split(File.pathSeparator);
            StringBuilder relocatedLibs = new StringBuilder();
            for (int i = 0; i < libParts.length; i++) {
                relocatedLibs.append(Utils.addAutomapHome(libParts[i]));
                if ((i + 1) < libParts.length)
                    relocatedLibs.append(File.pathSeparator);
            }
            ArrayList<String> cmd = new ArrayList<String>();

            // Order matters: JVM options, including the heap size and classpath, must come before
            // the class name, and everything after the class name goes to the program's main.
            cmd.add(Vars.getJava());
            cmd.add(edu.cmu.casos.gui.Vars.heapSize);
            cmd.add("-cp");
            cmd.add(libs);
            if (jvmArgs != null) {
                for (String jvmArg : jvmArgs) {
                    cmd.add(jvmArg);
                }
            }
            cmd.add(clazz);
            for (String arg : args) {
                cmd.add(arg);
            }
            // Utils.addEnvironment rewrites the whole argument array, and its result replaces cmd.
            cmd = new ArrayList<String>(Arrays.asList(Utils.addEnvironment(cmd.toArray(new String[0]))));

            // The child runs in the directory named by the script.home system property, or in the
            // current directory when it is unset.
            String runningDir = System.getProperty("script.home");
            if (runningDir == null)
                runningDir = ".";

            String[] conversionArray = cmd.toArray(new String[cmd.size()]);
            // Unlike JarCommand, this path joins the arguments into one string with
            // execArrayToString before launching; the exit code of the result from
            // launchProcessBlocking is the status returned here.
            String conversion = FrameworkLauncher.execArrayToString(conversionArray);
            int exitCode = FrameworkLauncher.launchProcessBlocking(conversion, logger, processForwarder,
                    environmentSetter,
                    new File(runningDir)).getExitCode();

            return exitCode;
        }
    }

    /**
     * I represent a command that launches a jar in a separate process.
     */
    static class JarCommand extends Command {
        String jar;

        /**
         * Jars always run in a separate process, even when INTERNAL mode or runCommand(false) asks
         * for in-process execution.
         */
        @Override
        protected int runInternal() {
            return runExternal();
        }

        @Override
        protected int runExternal() {
            // The local jar shadows the field and holds the path after Utils.addAutomapHome; the
            // field itself is unchanged.
            String jar = Utils.addAutomapHome(this.jar);

            // Only the list's initial capacity; the list grows as needed, so this count does not
            // limit the command.
            int cmdLength = 5;
            if (jvmArgs != null)
                cmdLength = jvmArgs.length;
            ArrayList<String> cmd = new ArrayList<String>(cmdLength + args.length);

            cmd.add(Vars.getJava());
            // Uses this command's own heapSize field.
            cmd.add(heapSize);

            if (jvmArgs != null)
                for (String jvmArg : jvmArgs)
                    cmd.add(jvmArg);
            // The option is passed as its own argument.
            cmd.add("-jar");
            cmd.add(jar);
            for (String arg : args) {
                cmd.add(arg);
            }
            cmd = new ArrayList<String>(Arrays.asList(Utils.addEnvironment(cmd.toArray(new String[0]))));

            String runningDir = System.getProperty("script.home");
            if (runningDir == null)
                runningDir = ".";

            // These local handlers behave the same as Command's static processForwarder and
            // environmentSetter.
            ProcessForwarder processForwarder = new ProcessForwarder() {
                public void forwardProcess(Process process) {
                    edu.cmu.casos.gui.Vars.process = process;
                }
            };

            EnvironmentSetter environmentSetter = new EnvironmentSetter() {
                public void setEnvironment(Map<String, String> environment) {
                    String systemRoot = System.getenv("SystemRoot");
                    if (systemRoot != null) {
                        environment.put("SystemRoot", systemRoot);
                    }

                }
            };

            // The argument list is passed as is rather than joined into one string.
            return FrameworkLauncher.launchProcessBlocking(cmd, logger, processForwarder, environmentSetter, new File(runningDir)).getExitCode();
        }
    }

    /**
     * A SecurityException is unchecked, so it can leave System.exit and the invoked main without
     * being declared; status holds the code given to exit.
     */
    static class ExitException extends SecurityException {
        public final int status;

        public ExitException(int status) {
            this.status = status;
        }
    }
    
    /**
     * Delegates all checks to the previous security manager, if any, and turns
     * System.exit calls into an ExitException.
     */
    static class DelegatingSecurityManager extends SecurityManager {

        /**
         * May be null when no manager was installed before; then every check except checkExit
         * returns and allows the operation.
         */
        private final SecurityManager delegate;

        @Override
        public void checkAccept(String host, int port) {
            if (delegate == null) {
                return;
            }

            delegate.checkAccept(host, port);
        }

        @Override
        public void checkAccess(Thread t) {
            if (delegate == null) {
                return;
            }
            delegate.checkAccess(t);
        }

        @Override
        public void checkAccess(ThreadGroup g) {
            if (delegate == null) {
                return;
            }

            delegate.checkAccess(g);

        }


        @Override
        public void checkConnect(String host, int port, Object context) {
            if (delegate == null) {
                return;
            }

            delegate.checkConnect(host, port, context);
        }

        @Override
        public void checkConnect(String host, int port) {
            if (delegate == null) {
                return;
            }

            delegate.checkConnect(host, port);
        }

        @Override
        public void checkCreateClassLoader() {
            if (delegate == null) {
                return;
            }

            delegate.checkCreateClassLoader();
        }

        @Override
        public void checkDelete(String file) {
            if (delegate == null) {
                return;
            }

            delegate.checkDelete(file);
        }

        @Override
        public void checkExec(String cmd) {
            if (delegate == null) {
                return;
            }

            delegate.checkExec(cmd);
        }

        /**
         * The previous manager is asked first, so its own SecurityException wins if it refuses;
         * otherwise the exit is always turned into an ExitException and never proceeds.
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
            if (delegate == null) {
                return;
            }

            delegate.checkLink(lib);
        }

        @Override
        public void checkListen(int port) {
            if (delegate == null) {
                return;
            }

            delegate.checkListen(port);
        }


        @Override
        public void checkMulticast(InetAddress maddr, byte ttl) {
            if (delegate == null) {
                return;
            }
            delegate.checkMulticast(maddr, ttl);
        }

        @Override
        public void checkMulticast(InetAddress maddr) {
            if (delegate == null) {
                return;
            }
            delegate.checkMulticast(maddr);
        }

        @Override
        public void checkPackageAccess(String pkg) {
            if (delegate == null) {
                return;
            }

            delegate.checkPackageAccess(pkg);
        }

        @Override
        public void checkPackageDefinition(String pkg) {
            if (delegate == null) {
                return;
            }

            delegate.checkPackageDefinition(pkg);
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
            if (delegate == null) {
                return;
            }

            delegate.checkPermission(perm, context);
        }

        @Override
        public void checkPermission(Permission perm) {
            if (delegate == null) {
                return;
            }

            delegate.checkPermission(perm);
        }

        @Override
        public void checkPrintJobAccess() {
            if (delegate == null) {
                return;
            }
            delegate.checkPrintJobAccess();
        }

        @Override
        public void checkPropertiesAccess() {
            if (delegate == null) {
                return;
            }
            delegate.checkPropertiesAccess();
        }

        @Override
        public void checkPropertyAccess(String key) {
            if (delegate == null) {
                return;
            }

            delegate.checkPropertyAccess(key);
        }

        @Override
        public void checkRead(FileDescriptor fd) {
            if (delegate == null) {
                return;
            }

            delegate.checkRead(fd);

        }

        @Override
        public void checkRead(String file, Object context) {
            if (delegate == null) {
                return;
            }

            delegate.checkRead(file, context);
        }

        @Override
        public void checkRead(String file) {
            if (delegate == null) {
                return;
            }

            delegate.checkRead(file);
        }

        @Override
        public void checkSecurityAccess(String target) {
            if (delegate == null) {
                return;
            }

            delegate.checkSecurityAccess(target);
        }

        @Override
        public void checkSetFactory() {
            if (delegate == null) {
                return;
            }
            delegate.checkSetFactory();
        }


        @Override
        public void checkWrite(FileDescriptor fd) {
            if (delegate == null) {
                return;
            }
            delegate.checkWrite(fd);
        }

        @Override
        public void checkWrite(String file) {
            if (delegate == null) {
                return;
            }
            delegate.checkWrite(file);
        }

        public DelegatingSecurityManager(SecurityManager delegate) {
            this.delegate = delegate;
        }
    }
}
