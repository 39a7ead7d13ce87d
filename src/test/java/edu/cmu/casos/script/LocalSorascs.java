package edu.cmu.casos.script;

import edu.cmu.casos.sorascs.registry.service.RegistryServiceImpl;

import java.io.File;
import java.nio.file.Files;

/** The sorascs services (registry, data manager, history) on http://localhost:8080, where the script tools look for them; published once per JVM. */
class LocalSorascs {

	static final String BASE = "http://localhost:8080";
	static File warehouse;

	static synchronized void start() throws Exception {
		// Later calls return at once, so all test classes in the JVM share one server and one
		// warehouse.
		if (warehouse != null)
			return;
		warehouse = Files.createTempDirectory("warehouse").toFile();
		System.setProperty("sorascs.datawarehouse", warehouse.getPath());
		RegistryServiceImpl.main(new String[] {BASE});
	}
}
