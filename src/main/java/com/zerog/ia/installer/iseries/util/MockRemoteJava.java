/*
 * Runs a local operating-system command as a child process and tracks the outcome through a
 * numeric status, an exit code and a status message. The constructor refuses to build an instance
 * when Catalog reports the class unavailable. run builds the command line from command and
 * arguments, optionally wrapping it for a terminal, and starts the process in chdir. It then
 * starts one reader thread each for stdout and stderr and, when wait is set, blocks in
 * waitToComplete until both readers and the process have ended. The readers echo lines when PARROT
 * is set and keep them only when output capture is enabled. main is separate: it calls a Java
 * program on a remote AS400 system through JavaApplicationCall.
 */
package com.zerog.ia.installer.iseries.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.JavaApplicationCall;
import com.zerog.util.ZGUtil;
import com.zerog.util.commands.Catalog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

import unnamed.Flexeraaca;
import unnamed.Flexeraauv;

public class MockRemoteJava implements Runnable{
    /**
     * Read once at construction from Flexeraauv.an(); when true, every line read from the process
     * is passed to debug.
     */
    private boolean PARROT;
    /**
     * Null until waitToComplete sees the process end; run resets it to null on each start.
     */
    private Integer exitCode;
    private static final int BUFFER_SIZE;
    private String command;
    private String[] arguments;
    /**
     * Public reader threads set by run; waitToComplete joins both, so run must have started them
     * first.
     */
    public Thread stdoutMonitorThread;
    public Thread stderrMonitorThread;
    /**
     * Off by default, and must be enabled before run for the readers to keep any lines.
     */
    private boolean captureOutputEnabled;
    private Process process;
    /**
     * When true, which is the default, run blocks in waitToComplete before it returns.
     */
    private boolean wait;
    private boolean runInTerminal;
    /**
     * Working directory for the process; null keeps the current directory.
     */
    private File chdir;
    private static int counter;
    /**
     * Holds one of the S_ codes; starts at S_INCOMPLETE and becomes S_RUNNING once exec returns.
     */
    private int status;
    private String statusMessage;
    public static final int S_INCOMPLETE;
    public static final int S_RUNNING;
    public static final int S_COMPLETE;
    public static final int S_NOT_FOUND;
    public static final int S_FAILURE;
    /**
     * run replaces these with the reader threads' own buffers, so they fill while the readers run
     * and are complete only after the threads have been joined.
     */
    private StringBuffer commandStdout;
    private StringBuffer commandStderr;

    static {
        BUFFER_SIZE = 1024;
        // status codes are numbered in declaration order
        MockRemoteJava.counter = 0;
        // With the counter starting at 0, this gives S_INCOMPLETE 0, S_RUNNING 1, S_COMPLETE 2,
        // S_NOT_FOUND 3 and S_FAILURE 4.
        S_INCOMPLETE = MockRemoteJava.counter++;
        S_RUNNING = MockRemoteJava.counter++;
        S_COMPLETE = MockRemoteJava.counter++;
        S_NOT_FOUND = MockRemoteJava.counter++;
        S_FAILURE = MockRemoteJava.counter++;
    }

    public MockRemoteJava(final String command) throws RemoteJavaCallService.InvalidPlatformException {
        this.PARROT = Flexeraauv.an();
        this.exitCode = null;
        this.command = null;
        this.arguments = new String[0];
        this.stdoutMonitorThread = null;
        this.stderrMonitorThread = null;
        this.captureOutputEnabled = false;
        this.process = null;
        this.wait = true;
        this.runInTerminal = false;
        this.chdir = null;
        this.status = MockRemoteJava.S_INCOMPLETE;
        this.statusMessage = "";
        this.commandStdout = new StringBuffer();
        this.commandStderr = new StringBuffer();
        // The platform check runs after the fields are set up, so a rejected instance throws
        // before the command is stored.
        if (!Catalog.getInstance().isCommandAvailable(this.getClass())) {
            throw new RemoteJavaCallService.InvalidPlatformException("you can't run the specified command (" + command + ") on this platform.");
        }
        this.setCommand(command);
    }

    public void debug(final String source, final String message) {

        Flexeraauv.ag(source + ": " + message);

    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    public String[] getArguments() {
        return this.arguments;
    }

    public void setArguments(final String[] arguments) {
        this.arguments = arguments;
    }

    /**
     * Copies the elements into a String array by cast, so any non-String element throws
     * ClassCastException.
     */
    public void setArguments(final Vector vector) {
        final String[] array = new String[vector.size()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (String) vector.elementAt(i);
        }
        this.setArguments(array);
    }

    /**
     * Runs install.jar, found under the path prefix in args[0], on a remote AS400 as class
     * install, with the parameters -i silent and debug properties. args[0] is read outside the
     * try, so calling with no arguments throws.
     */
    public static void main(final String[] args) {
        Properties _props = new Properties();
        _props.put("lax.debug.all", "true");
        _props.put("lax.debug.level", "4");

        AS400 sys = new AS400("as400.example","demouser","PASSWORD");

        JavaApplicationCall call = new JavaApplicationCall(sys,"install",args[0]+"/install.jar");
        try {
            call.setProperties(_props);
            String[] parms = new String[]{"-i","silent"};
            call.setParameters(parms);
            Thread thready = new Thread();
            thready.start();
            System.err.println(" SystemiCommand  + i5JavaCall :" + call.getDefaultPort());
            // When run returns false, every message is printed with its text, ID and default
            // reply. The InterruptedException thrown afterwards is absorbed by the empty catch, so
            // main returns normally.
            if (!call.run()) {
                AS400Message[] msg = call.getMessageList();
                for (int i = 0; i < msg.length; i++){
                    System.err.println(msg[i].toString());
                    System.err.println(msg[i].getText());
                    System.err.println(msg[i].getID());
                    System.err.println(msg[i].getDefaultReply());
                }
                throw new InterruptedException();
            }
        } catch (Exception ex) {}
    }

    /**
     * fn labels every log line from this run, including the lines the reader threads write.
     */
    public void run() {
        final String fn = new String("Command.run()");
        this.exitCode = null;
        final String[] commandArray = this.constructCommandArray();
        this.printCommand(commandArray);
        try {
            // A chdir that is missing or is not a directory is only logged; exec is still
            // attempted, and its IOException is handled below.
            if (this.chdir != null) {
                this.debug(fn, "running with new directory: " + this.chdir.getPath());
                if (!this.chdir.exists()) {
                    this.error(fn, this.chdir.getPath() + " does not exist!");
                }
                if (!this.chdir.isDirectory()) {
                    this.error(fn, this.chdir.getPath() + " is not a directory!");
                }
            }
            try {
                this.process = Runtime.getRuntime().exec(commandArray, null, this.chdir);
            } catch (NoSuchMethodError err) {
                Flexeraauv.ai("executing in " + this.chdir + " is unsupported in java version " + System.getProperty("java.version"));
                this.process = Runtime.getRuntime().exec(commandArray);
            }
            this.status = MockRemoteJava.S_RUNNING;
            // A process that has already exited is only logged; the readers still start and drain
            // whatever it wrote.
            if (!this.isRunning()) {
                this.debug(fn, "process completed before monitors could start.");
            }
            // Polls every 10 ms until both streams are available; an interrupt is logged and the
            // loop keeps going.
            while (this.process.getInputStream() == null || this.process.getErrorStream() == null) {
                this.debug(fn, "waiting for process streams...");
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    this.debug(fn, "waiting for process streams interrupted");
                }
            }
            this.debug(fn, "starting stdout monitor...");
            // Reads one stream line by line until it ends, so each output pipe of the process is
            // drained while the process runs.
            class CommandMonitor implements Runnable {
                private StringBuffer output;
                private InputStream stream;
                private String name;

                public CommandMonitor(final InputStream stream, final String name) {
                    this.output = new StringBuffer(MockRemoteJava.BUFFER_SIZE);
                    this.stream = stream;
                    this.name = name;
                }

                public void run() {
                    try {
                        // When ZGUtil.UNIX_OS400 is set the stream is decoded as Cp850; otherwise
                        // the platform default charset is used.
                        final BufferedReader reader = new BufferedReader((ZGUtil.UNIX_OS400 ? new InputStreamReader(this.stream, "Cp850") : new InputStreamReader(this.stream)), MockRemoteJava.BUFFER_SIZE);
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (MockRemoteJava.this.PARROT) {
                                MockRemoteJava.this.debug(fn, MockRemoteJava.this.command + ":" + this.name + " [" + line + "]");
                            }
                            if (MockRemoteJava.this.isCaptureOutputEnabled()) {
                                // Every kept line ends with a newline, so the lines "a" and "b"
                                // give "a\nb\n".
                                this.output.append(line).append("\n");
                            }
                        }
                    } catch (IOException e) {
                        System.err.println(this.name + ": " + e.getClass().getName() + ": " + e.getMessage());
                    }
                }
            }
            final CommandMonitor stdoutMonitor = new CommandMonitor(this.process.getInputStream(), "stdout");
            (this.stdoutMonitorThread = new Thread(stdoutMonitor)).start();
            // The field now shares the reader's buffer, so callers see output as it arrives.
            this.commandStdout = stdoutMonitor.output;
            this.debug(fn, "starting stderr monitor...");
            final CommandMonitor stderrMonitor = new CommandMonitor(this.process.getErrorStream(), "stderr");
            (this.stderrMonitorThread = new Thread(stderrMonitor)).start();
            this.commandStderr = stderrMonitor.output;
            // Without wait, run returns while the process and readers may still be active;
            // waitToComplete can be called later.
            if (this.wait) {
                this.waitToComplete();
            }
        } catch (final IOException e2) {
            // An IOException whose message contains "not found" in any case, or one raised before
            // any process exists, sets S_NOT_FOUND. Any other IOException sets S_FAILURE. In both
            // cases the message is kept in statusMessage.
            if (e2.getMessage().toLowerCase().indexOf("not found") > -1 || this.process == null) {
                this.error(fn, e2.getMessage());
                this.status = MockRemoteJava.S_NOT_FOUND;
            } else {
                this.error("Exception occured while running command: " + fn, e2.getClass().getName() + ": " + e2.getMessage());
                this.status = MockRemoteJava.S_FAILURE;
            }
            this.statusMessage = e2.getMessage();
        }
    }

    public void error(final String source, final String message) {

        Flexeraauv.aj(source + ": " + message);

    }

    /**
     * Builds command followed by the arguments, after a terminal prefix when runInTerminal is set.
     * With Flexeraaca.ae set, command "java" and argument "-version" give {"cmd", "/C", "java",
     * "-version"}. Flexeraaca.ag is checked first and gives an "xterm", "-e" prefix instead.
     */
    private String[] constructCommandArray() {
        final Vector vector = new Vector();
        if (this.runInTerminal) {
            if (Flexeraaca.ag) {


                vector.addElement("xterm");
                vector.addElement("-e");

            } else if (Flexeraaca.ae) {

                vector.addElement("cmd");
                vector.addElement("/C");
            }
        }
        vector.addElement(this.command);
        for (int i = 0; i < this.arguments.length; ++i) {
            vector.addElement(this.arguments[i]);
        }
        final String[] commandArray = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            commandArray[j] = (String) vector.elementAt(j);
        }
        return commandArray;
    }

    /**
     * Logs the elements joined by single spaces with a trailing space, for example "java -version
     * ".
     */
    private void printCommand(final String[] commandArray) {
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < commandArray.length; ++i) {
            buffer.append(commandArray[i]).append(" ");
        }
        this.debug(">>>", buffer.toString());
    }

    /**
     * Returns at once unless status is S_RUNNING. Both readers are joined before waitFor, so
     * captured output is complete by the time exitCode is set and status becomes S_COMPLETE. An
     * interrupt leaves status at S_RUNNING and exitCode null.
     */
    public void waitToComplete() {
        final String fn = new String("Command.complete()");
        if (this.status != MockRemoteJava.S_RUNNING) {
            this.debug(fn, "process has already terminated.");
            return;
        }
        this.debug(fn, "waiting for process to complete.");
        try {
            this.stdoutMonitorThread.join();
            this.stderrMonitorThread.join();
            this.exitCode = new Integer(this.process.waitFor());
            this.debug(fn, "process completed with exit code: " + this.exitCode);
            this.status = MockRemoteJava.S_COMPLETE;
        } catch (InterruptedException e) {
            this.debug(fn, e.getClass().getName() + ": " + e.getMessage());
        }
        this.debug(fn, "process '" + this.command + "' complete");
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is alive, which is read as
     * still running; run must have created the process first.
     */
    public boolean isRunning() {
        try {
            this.process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    public boolean isCaptureOutputEnabled() {
        return this.captureOutputEnabled;
    }

    public void setCaptureOutputEnabled(final boolean captureOutputEnabled) {
        this.captureOutputEnabled = captureOutputEnabled;
    }
}
