/*
 * Builds a static map from each translation topic to its thesaurus file under
 * NetMapper/universal/translation_thesauri and serves lookups from it. Initialize must run before
 * the getters; until then the map is empty, and getTranslationFile returns null for every topic.
 * Initialize fills the map through BuildTopicFilePaths.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

import edu.cmu.casos.ora.OraConstants;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jfree.util.Log;

public class NetMapperTranslationFiles {
	/**
	 * Keyed by every topic after initialization; a topic whose file is missing or cannot be
	 * wrapped maps to null.
	 */
	private static Map<NetMapperTranslationTopic, NetMapperTranslationFile>
		topicsToFiles = new HashMap<NetMapperTranslationTopic, NetMapperTranslationFile>();

	private static final Path languageFilesRoot = Paths.get(OraConstants.WORKING_DIRECTORY, "NetMapper", "universal", "translation_thesauri");
	private static final String langFilesExtension = ".txt";
	private static boolean initialized = false;

	// TODO static initializers are nicer than static initialization functions if possible
	public static void Initialize() throws Exception {
		// Makes repeated calls do nothing, so the map is built only once.
		if (initialized) {
			return;
		}
		InitializeFilePaths();
		initialized = true;
	}

	private static void InitializeFilePaths() throws Exception {
		BuildTopicFilePaths();
	}

	private static void BuildTopicFilePaths() throws Exception {

		// for each of the sub topics in the langauge thesauri
		for (NetMapperTranslationTopic topic: NetMapperTranslationTopic.values()) {
			NetMapperTranslationFile file = BuildTopicPath(topic);
			topicsToFiles.put(topic, file);
		}
	}

	private static NetMapperTranslationFile BuildTopicPath(NetMapperTranslationTopic topic) {
		// Root plus separator plus the lowercased enum name plus ".txt", so GENERIC_AGENT resolves
		// to translation_thesauri/generic_agent.txt.
		String str = new String(languageFilesRoot + File.separator + topic.filePrefix() + langFilesExtension); 

		try {
			File f = new File(str);

			if (!f.exists()) {
				return null;
			}
			return new NetMapperTranslationFile(topic, f.toPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static NetMapperTranslationFile getTranslationFile(NetMapperTranslationTopic topic) {
		try {
			return topicsToFiles.get(topic);
		} catch (Exception e) {
			Log.debug("failed to find translation file entry topic=" + topic.displayString());
			System.out.println("failed to find translation file entry topic=" + topic.displayString());
			return null;
		}
	}

	/**
	 * One element per topic in enum order, including null for topics without a file, so callers
	 * must skip nulls.
	 */
	public static ArrayList<NetMapperTranslationFile> getTranslationFiles() {
		ArrayList<NetMapperTranslationFile> list = new ArrayList<NetMapperTranslationFile>();

		// for each of the sub topics in the langauge thesauri
		for (NetMapperTranslationTopic topic: NetMapperTranslationTopic.values()) {
			list.add(topicsToFiles.get(topic));
		}
		return list;
	}
}
