package edu.cmu.casos.automap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts text tools as the script engine does (class name, static main) and handles files. */
class Tools {

	static void run(String clazz, String... args) throws Exception {
		// The (Object) cast passes args as main's single String[] argument instead of spreading it
		// over invoke's varargs.
		Class.forName(clazz).getMethod("main", String[].class).invoke(null, (Object) args);
	}

	static File write(File dir, String name, String text) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	static String read(File dir, String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
