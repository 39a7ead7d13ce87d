/*
 * Launches each AutoMap text-processing step as a separate java child process that runs one main
 * class from am3.jar, with extra jars on the classpath for some steps, and passes file or
 * directory paths and options as command-line arguments. Each public method builds the argument
 * array, hands it through Main.quoteArray to Runtime.exec, stores the child in the shared
 * Vars.process field, and starts two StreamToLog readers so the child's standard output and error
 * reach the log. The caller blocks in waitFor until the child finishes. A non-zero exit code or
 * any exception ends the whole JVM with status 1, so a method that returns means its step exited
 * with code 0. The methods share only the jar path, the heap option and Vars.process, so the order
 * in which steps run is left to the caller.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.io.File;
import java.util.logging.Level;

/**
 * Runs the AutoMap processing steps, each in its own Java process.
 */
public class ProcessingUtilities {
	/**
	 * Path of the main jar, set once by the constructor. Every step except actionExtraction and
	 * actionExtractionUnion starts its classpath with this value, so changing it moves those steps
	 * but not those two, which spell out their own jar path.
	 */
	String jarFile;
	/**
	 * Copied from Vars.heapSize when the instance is created, so a later change to Vars.heapSize
	 * does not reach an existing instance. It sits as one array element right after "java", so it
	 * must hold exactly one JVM option.
	 */
	String heapSize = Vars.heapSize;

	public ProcessingUtilities() {
		// Builds a path relative to the working directory, e.g. ./lib/am3.jar on Unix or
		// .\lib\am3.jar on Windows. exec is called without a directory, so the child inherits the
		// parent's working directory and resolves the path the same way.
		jarFile = "." + File.separator + "lib" + File.separator + "am3.jar";
	}

	/**
	 * Annotates each instances of anaphora in the text with relevant
	 * information.
	 * 
	 * @param input
	 * @param output
	 */
	public void anaphora(String input, String output) {
		// Every method here follows the same pattern: launch a child JVM, drain its output, wait,
		// then exit the whole program on a non-zero code. Exceptions such as an IOException
		// from exec or an InterruptedException from waitFor are logged and also end the program
		// with status 1, so later steps never run on missing output.
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The array is the child's full command line in order: launcher, heap option,
			// classpath flag and value, main class, then the program arguments input and output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.Anaphora", input, output };

			// The command array is passed through Main.quoteArray before exec. If the java
			// launcher cannot be started, exec throws and the catch below ends the program.
			Process proc = rt.exec(Main.quoteArray(cmd));
			// Overwrites the shared field on every launch, so it refers only to the most recently
			// started child, never to one per step.
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"anaphora ERROR", Level.SEVERE, false);
			// Both readers are started before waitFor so output is consumed while the child runs.
			// An unread pipe can fill, stall the child and leave waitFor blocked for good. These
			// readers pass false as the last constructor argument, as do the next four methods,
			// while wordList and every method after it pass true.
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"anaphora OUTPUT", Level.INFO, false);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			// Only exit code 0 counts as success. Any other value, e.g. 1 from an uncaught
			// exception in the child's main, ends this JVM as well.
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			// Reached only after a zero exit, so the child has already ended when destroy is
			// called.
			proc.destroy();
		} catch (Exception e) {
			// The same failure is reported three ways: a labelled message on stderr, the stack
			// trace, and a SEVERE record in Debug.logger, before the exit.
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.anaphora()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Annotates the text with words and POS with searchLength number of words
	 * before and after a specific word/attribute
	 * 
	 * @param input
	 * @param output
	 * @param searchLength
	 */
	public void keyWordInContext(String input, String output, int searchLength) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// searchLength is turned into its decimal text and passed as the third program
			// argument, e.g. 5 becomes "5". No range check happens here, so zero or negative
			// values reach the child unchanged.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.KeyWordInContext", input, output,
					searchLength + "" };

			Process proc = rt.exec(Main.quoteArray(cmd));
			// The readers below use the method name as their label prefix, which is how log lines
			// from concurrent steps would be told apart.
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"keyWordInContext ERROR", Level.SEVERE, false);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"keyWordInContext OUTPUT", Level.INFO, false);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.keyWordInContext()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Annotates the text with words and POS surrounding a specific
	 * word/attribute
	 * 
	 * @param input
	 * @param output
	 */
	public void unionKeyWordInContext(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Same launch shape as anaphora, with the UnionKeyWordInContext main class and only
			// the input and output paths.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.UnionKeyWordInContext", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"unionKeyWordInContext ERROR", Level.SEVERE, false);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"unionKeyWordInContext OUTPUT", Level.INFO, false);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.unionKeyWordInContext()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Generates attributes out of parts of speech and words in a text
	 * 
	 * @param input
	 * @param output
	 */
	public void posAttributes(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The child main class is PosToAttribute, and it takes the input path followed by the
			// output path.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.PosToAttribute", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"posAttributes ERROR", Level.SEVERE, false);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"posAttributes OUTPUT", Level.INFO, false);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.PosToAttribute()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Takes a thesaurus and replaces all of the terms in the text with their
	 * matching label from the thesaurus
	 * 
	 * @param input
	 * @param output
	 */
	public void positiveThesauri(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The child main class is PositiveThesauri, and it takes input and output paths only.
			// Any thesaurus location has to come from the child itself or from the input.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.PositiveThesauri", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"positiveThesauri ERROR", Level.SEVERE, false);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"positiveThesauri OUTPUT", Level.INFO, false);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.positiveThesauri()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Summarizes and compiles a list of all of the words present in the raw
	 * text
	 * 
	 * @param input
	 * @param output
	 */
	public void wordList(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The child main class is WordList, and it takes input then output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.WordList", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"wordList ERROR", Level.SEVERE, true);
			// From this method on, both readers pass true as their last constructor argument
			// instead of false.
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"wordList OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.wordList()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Launches the ExtractNumerics main class on the input path and writes to the output path.
	 */
	public void featureExtraction(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The command has the same form as wordList, differing only in the main class name.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.ExtractNumerics", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"featureExtraction ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"featureExtraction OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.wordList()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void namedEntity(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The NamedEntity main class receives input and output as its only two program
			// arguments.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.NamedEntity", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"namedEntity ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"namedEntity OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.wordList()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void posProcessing(String input, String output, String posType,
			String saveText) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Builds a two-entry classpath joined by the platform path separator, e.g.
			// ./lib/am3.jar:./lib/sptoolkit.jar on Unix or .\lib\am3.jar;.\lib\sptoolkit.jar on
			// Windows.
			String libs = this.jarFile + File.pathSeparator + "." + File.separator + "lib" + File.separator + "sptoolkit.jar";
			// The tagger data directory is fixed as etc/POS relative to the working directory.
			// posType and saveText are passed as given, after that directory, so the program
			// arguments are input, output, data directory, posType and saveText.
			String cmd[] = new String[] {
					"java",
					this.heapSize,
					"-cp",
					libs,
					"edu.cmu.casos.automap.PosTagger",
					input,
					output,
					"etc" + File.separator + "POS",
					posType,
					saveText
			};

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"posProcessing ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"posProcessing OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.posProcessing()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void conceptList(String input, String output, String type) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// type is appended unchanged as the third program argument after input and output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.ConceptList", input, output, type };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"conceptList ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"conceptList OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.conceptList()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void conceptNetwork(String conceptList, String properties_dir,
			String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			String libPath = "lib" + File.separator;
			// Classpath of five jars: am3.jar first, then four jars under lib. libPath has no
			// leading "./" but resolves against the same working directory as jarFile. A jar
			// missing from lib makes the child fail and this JVM exit.
			String libs = jarFile
					+ File.pathSeparator + libPath + "ora.jar" + File.pathSeparator
					+ libPath + "opencsv-1.7.jar" + File.pathSeparator + libPath
					+ "jdom-1.1.jar" + File.pathSeparator + libPath
					+ "xml-writer.jar";

			// Program arguments are the concept list, the properties directory and the output, in
			// that order. The parameter order of this method matches that order.
			String cmd[] = new String[] { "java",
					this.heapSize,
					"-cp",
					libs,
					"edu.cmu.casos.automap.GenerateConceptNetwork",
					conceptList, properties_dir, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"conceptNetwork ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"conceptNetwork OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.conceptNetwork()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void keepConcepts(String input, String output, String keepList) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// keepList is passed as the third program argument, after input and output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.KeepConcepts", input, output,
					keepList };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"keepConcepts ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"keepConcepts OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.keepConcepts()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void metanetText(String input, String output, String thesaurus) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The thesaurus path is the third program argument, after input and output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.MetaNetText", input, output,
					thesaurus };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"metanetText ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"metanetText OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.metanetText()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void semanticlist(String input, String output, int windowSize,
			String directional, String reset, String textDirection) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Classpath of am3.jar and lib/sptoolkit.jar, e.g. ./lib/am3.jar;lib/sptoolkit.jar on
			// Windows. It is the same pair posProcessing uses, written without the leading "./" on
			// the second jar.
			String libs = this.jarFile + File.pathSeparator + "lib"
					+ File.separator + "sptoolkit.jar";
			// windowSize is the only value converted here, e.g. 3 becomes "3". directional, reset
			// and textDirection are passed through as given, so their accepted values are whatever
			// the child parses.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", libs,
					"edu.cmu.casos.automap.SemanticList", input, output,
					windowSize + "",
					directional,
					reset,
					textDirection };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"semanticlist ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"semanticlist OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.semanticlist()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void semanticnet(String conceptList, String semanticList,
			String properties_dir, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			String libPath = "lib" + File.separator;
			// Uses the same five-jar classpath as conceptNetwork.
			String libs = jarFile 
					+ File.pathSeparator + libPath + "ora.jar" + File.pathSeparator
					+ libPath + "opencsv-1.7.jar" + File.pathSeparator + libPath
					+ "jdom-1.1.jar" + File.pathSeparator + libPath
					+ "xml-writer.jar";
			
			// Runs GenerateMetaNetwork with four program arguments: concept list, semantic list,
			// properties directory and output. metanet launches the same class with a meta list in
			// the first slot.
			String cmd[] = new String[] { "java",
					this.heapSize,
					"-cp",
					libs,
					"edu.cmu.casos.automap.GenerateMetaNetwork",
					conceptList, semanticList, properties_dir, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"semanticnet ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"semanticnet OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.semanticnet()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void metalist(String thesaurus, String conceptListDir,
			String outputDir) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// A fixed final program argument, "meta", follows the thesaurus, the concept-list
			// directory and the output directory. Callers cannot change it.
			String cmd[] = new String[] { "java",
					this.heapSize,
					"-cp",
					this.jarFile,
					"edu.cmu.casos.automap.AddMeta", thesaurus, conceptListDir,
					outputDir, "meta" };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"metalist ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"metalist OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.metalist()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void metanet(String metaList, String semanticList,
			String properties_dir, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			String libPath = "lib" + File.separator;
			// Uses the same five-jar classpath as conceptNetwork and semanticnet.
			String libs = jarFile
					+ File.pathSeparator + libPath + "ora.jar" + File.pathSeparator
					+ libPath + "opencsv-1.7.jar" + File.pathSeparator + libPath
					+ "jdom-1.1.jar" + File.pathSeparator + libPath
					+ "xml-writer.jar";
			
			// Same main class and argument layout as semanticnet. Only the first program argument
			// differs, taking metaList where semanticnet takes the concept list.
			String cmd[] = new String[] { "java",
					this.heapSize,
					"-cp",
					libs,
					"edu.cmu.casos.automap.GenerateMetaNetwork",
					metaList, semanticList, properties_dir, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"metanet ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"metanet OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.metanet()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void unionconcept(String inputDirectory, String outputDirectory) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Both arguments are directories: the directory to read and the directory to write.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.UnionConcepts", inputDirectory,
					outputDirectory };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"unionconcept ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"unionconcept OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.unionconcept()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void properties(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The Properties main class gets input and output paths.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.Properties", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"properties ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"properties OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.properties()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void augmentProperties(String input, String output,
			String windowSize, String direction, String windowReset, String steps) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// All four option values are passed as strings exactly as received, without parsing,
			// in the order windowSize, direction, windowReset, steps, after input and output. A
			// malformed value only fails inside the child, and that failure ends this JVM.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.AugmentProperties", input, output,
					windowSize, direction, windowReset, steps };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"augmentProperties ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"augmentProperties OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.augmentProperties()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * 
	 * @param input
	 *            : directory to process
	 * @param output
	 *            : directory storing the output
	 */

	public void lowerCaseConcept(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Two-argument form: LowercaseConcepts gets only the input and output directories.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.LowercaseConcepts", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"lowerCaseConcept ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"lowerCaseConcept OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.lowerCaseConcept()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}
	
	/**
	 * 
	 * @param input : directory to process
	 * @param output : directory storing the output
	 * @param exceptionListLocation : list of concepts to leave unchanged
	 */

	public void lowerCaseConcept(String input, String output, String exceptionListLocation) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Same main class as the two-argument overload, with the exception-list path added as
			// a third program argument. Both overloads label their log lines identically, so their
			// output cannot be told apart in the log.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.LowercaseConcepts", input, output, exceptionListLocation };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"lowerCaseConcept ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"lowerCaseConcept OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.lowerCaseConcept()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}


	public void upperCaseConcept(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Runs UppercaseConcepts with the input and output directories. Apart from the main
			// class and the label, the launch matches the two-argument lowerCaseConcept.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.UppercaseConcepts", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"upperCaseConcept ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"upperCaseConcept OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.upperCaseConcept()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void bigramtext(String input, String output, String ngram) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// ngram is appended unchanged as the third program argument.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.BigramText", input, output, ngram };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"bigramtext ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"bigramtext OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.bigramtext()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void attributesToProperties(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// The AttributesToProps main class receives input and output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.AttributesToProps", input, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"attributesToProperties ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"attributesToProperties OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.attributesToProps()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * merging two concept lists into one
	 * 
	 * @param input1
	 */
	public void merge(String input1, String input2, String output) {

		try {
			Runtime rt = Runtime.getRuntime();
			// Program arguments are the two inputs in the given order, followed by the output.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.Merge", input1, input2, output };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"merge ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"merge OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.merge()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Apply graph threshold
	 */
	public void threshold(String input, String output, int thresh) {

		try {
			Runtime rt = Runtime.getRuntime();
			// thresh becomes its decimal text, e.g. 2 becomes "2". It is passed as the third
			// program argument without any bound check here.
			String cmd[] = new String[] { "java",
					this.heapSize, "-cp", this.jarFile,
					"edu.cmu.casos.automap.Threshold", input, output,
					thresh + "" };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"threshold ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"threshold OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.threshold()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	public void crfSuggestion(String input, String output) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			String libPath = "." + File.separator + "lib" + File.separator;
			// Five-jar classpath: am3.jar followed by four jars from ./lib, e.g.
			// ./lib/am3.jar;./lib/crf.jar;... on Windows. All are resolved against the working
			// directory.
			String libs = jarFile
					+ File.pathSeparator + libPath + "crf.jar" + File.pathSeparator
					+ libPath + "trove.jar" + File.pathSeparator + libPath
					+ "colt.jar" + File.pathSeparator + libPath
					+ "LBFGS.jar";
			
			// The model directory is fixed as ./etc/CRF and passed as the third program argument
			// after input and output. The working directory must therefore contain etc/CRF as well
			// as lib.
			String cmd[] = new String[] { "java",
					this.heapSize,
					"-cp",
					 libs,
					"edu.cmu.casos.automap.CRFSuggestion",
					input,
					output,
					"." + File.separator + "etc" + File.separator + "CRF" };

			Process proc = rt.exec(Main.quoteArray(cmd));
			Vars.process = proc;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(proc.getErrorStream(),
					"crfSuggestion ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(proc.getInputStream(),
					"crfSuggestion OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitVal = proc.waitFor();
			if (exitVal != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			proc.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.crfSuggestion()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Runs the action extraction on the input, executing
	 * edu.cmu.casos.automap.POSVerbExtractor with am3.jar and am3gui.jar on
	 * the classpath.
	 * @param inputDir
	 *            : directory to process
	 * @param outputDir
	 *            : directory storing the output
	 */
	public void actionExtraction(String inputDir, String outputDir) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Builds its classpath from literal paths instead of this.jarFile, pairing lib/am3.jar
			// with lib/am3gui.jar.
			String libs = "lib" + File.separator + "am3.jar"
					+ File.pathSeparator + "lib" + File.separator
					+ "am3gui.jar";
			// The array has exactly seven slots. Adding a program argument needs a larger size, or
			// the extra assignment throws ArrayIndexOutOfBoundsException, which the catch below
			// turns into an exit with status 1.
			String[] cmd = new String[7];
			cmd[0] = "java";
			cmd[1] = this.heapSize;
			cmd[2] = "-cp";
			cmd[3] = libs;
			cmd[4] = "edu.cmu.casos.automap.POSVerbExtractor";
			cmd[5] = inputDir;
			cmd[6] = outputDir;

			// Launch, stream logging, exit check and destroy follow the same sequence as the other
			// methods, with the process held in p.
			Process p = rt.exec(Main.quoteArray(cmd));
			Vars.process = p;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(p.getErrorStream(),
					"actionExtraction ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(p.getInputStream(),
					"actionExtraction OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			p.destroy();
		} catch (Exception e) {
			System.err.println(Debug
					.exceptionMessage("ProcessingUtilities.actionExtraction()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * Runs the action extraction union on the input
	 * 
	 * @param inputDir
	 *            directory to process
	 * @param outputDir
	 *            directory storing the output
	 */
	public void actionExtractionUnion(String inputDir, String outputDir) {
		try {
			// Create an operating system process
			Runtime rt = Runtime.getRuntime();
			// Same literal two-jar classpath as actionExtraction, so this step is also unaffected
			// by the jarFile field.
			String libs = "lib" + File.separator + "am3.jar"
					+ File.pathSeparator + "lib" + File.separator
					+ "am3gui.jar";
			// Fixed seven-slot command, filled in the same order as actionExtraction; only the
			// main class in slot 4 differs.
			String[] cmd = new String[7];
			cmd[0] = "java";
			cmd[1] = this.heapSize;
			cmd[2] = "-cp";
			cmd[3] = libs;
			cmd[4] = "edu.cmu.casos.automap.ActionExtractionUnion";
			cmd[5] = inputDir;
			cmd[6] = outputDir;

			Process p = rt.exec(Main.quoteArray(cmd));
			Vars.process = p;

			// Dump output streams to the log
			StreamToLog errorLog = new StreamToLog(p.getErrorStream(),
					"actionExtractionUnion ERROR", Level.SEVERE, true);
			StreamToLog outputLog = new StreamToLog(p.getInputStream(),
					"actionExtractionUnion OUTPUT", Level.INFO, true);
			outputLog.start();
			errorLog.start();

			// Wait for exit code
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				System.err
						.println("Execution error -- no output generated.  Program terminated with non-zero exit code.");
				System.exit(1);
			}

			p.destroy();
		} catch (Exception e) {
			System.err
					.println(Debug
							.exceptionMessage("ProcessingUtilities.actionExtractionUnion()"));
			e.printStackTrace();
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main (String args[]) {
    		              
                    // Runs only the CRF suggestion step on two fixed absolute Windows-style
                    // directories. crfSuggestion exits the JVM on any failure, so main returns
                    // normally only when that step exited with code 0.
                    new ProcessingUtilities().crfSuggestion(

                    "C:\\Data\\somalia_P\\texts",                     

                    "C:\\Data\\somalia_P\\texts_out");
    }
}
