package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs an extractor's main in its own JVM, as the script engine and the menus start them (they end
 * with System.exit), and serves pages from 127.0.0.1 in place of the online services.
 */
class Jobs {

	/** The command that runs clazz's main in a JVM of this class path, with the given -D settings and arguments. */
	static List<String> java(List<String> settings, String clazz, String... args) {
		// The same java.home and class path let the child load the test classes and their
		// dependencies.
		List<String> cmd = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path")));
		// JVM options must come before the main class, or they would reach main as arguments.
		cmd.addAll(settings);
		cmd.add(clazz);
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	/** Runs clazz's main with the given -D settings and arguments; returns what it printed. */
	static String run(List<String> settings, String clazz, String... args) throws Exception {
		File log = File.createTempFile("job", ".log");
		// Errors are merged into the log so the returned text shows them; writing to a file rather
		// than a pipe keeps a chatty child from blocking.
		Process p = new ProcessBuilder(java(settings, clazz, args)).redirectErrorStream(true).redirectOutput(log).start();
		// After 120 s the child is killed, and whatever it wrote so far is still returned.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
		}
		String out = read(log);
		log.delete();
		return out;
	}

	static String run(String clazz, String... args) throws Exception {
		return run(new ArrayList<String>(), clazz, args);
	}

	/**
	 * An HTTP server on 127.0.0.1 answering each request with the (content type, body) the page
	 * function gives for "path?query" (null: 404).
	 */
	static HttpServer serve(Function<HttpExchange, String[]> page) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String[] reply = page.apply(ex);
			byte[] body = reply == null ? new byte[0] : reply[1].getBytes(StandardCharsets.UTF_8);
			if (reply != null) {
				ex.getResponseHeaders().set("Content-Type", reply[0]);
			}
			// A length of -1 sends no body, so a 404 and an empty 200 both go out without one.
			ex.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	/**
	 * A server for a line protocol (mail, news) on 127.0.0.1: each connection gets the greeting,
	 * then the reply the function gives for each command line, until the command QUIT.
	 */
	static ServerSocket lines(String greeting, Function<String, String> reply) throws Exception {
		ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				// Connections are served one at a time; a second client waits in the backlog of 5.
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					OutputStream out = s.getOutputStream();
					out.write(greeting.getBytes(StandardCharsets.UTF_8));
					String line;
					while ((line = in.readLine()) != null) {
						// The reply is written before the QUIT check, so QUIT still gets its
						// answer; an empty reply writes nothing.
						out.write(reply.apply(line).getBytes(StandardCharsets.UTF_8));
						out.flush();
						if (line.equalsIgnoreCase("QUIT")) {
							break;
						}
					}
				} catch (Exception e) {
					// the connection or the server was closed
				}
			}
		});
		// Daemon, so the thread never keeps the JVM alive; closing the socket makes accept throw
		// and ends the loop.
		t.setDaemon(true);
		t.start();
		return server;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		// Creates the parent folders, so names like "docs/a.txt" work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}
}
