/*
 * Runs one AutoMap script in parallel over a directory of text files by splitting the input across
 * worker threads and merging their results. main copies the script once per thread, rewriting each
 * copy's input, temp and output paths to a per-thread area under the script's temp workspace, and
 * deals the .txt files out round-robin. Each ScriptThread steps through its copy's tools one at a
 * time and meets the others at a CyclicBarrier whose action, UnionUnions, merges that step's
 * per-thread outputs by running the tool once more through a generated union script. When all
 * threads end, the results are moved into the script's real output directories.
 */
package edu.cmu.casos.script;

import edu.cmu.casos.automap.FileExtensionFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SuperScript {

	
	/**
	 * Expects the script path and a thread count of at least one; a bad argument and most failed
	 * steps print a message and end the JVM with status 1.
	 */
	public static void main(String[] args) {
		if(args.length != 2) {
			System.out.println("Usage: SuperScript <script_file> <num_of_threads>");
			System.exit(1);
		}
		String scriptPath = args[0];
		
		int threadCount = 0;
		try {
			threadCount = Integer.parseInt(args[1]);
		} catch(NumberFormatException e) {
			System.out.println("Invalid number of threads");
			Debug.logger.log(Level.SEVERE, "", e);
			System.exit(1);
		}
		
		if(threadCount < 1) {
			System.out.println("Invalid number of threads");
			System.exit(1);
		}

		// Settings are parsed from the original script to learn the input directory and temp
		// workspace that the per-thread copies replace.
		Main m = new Main(scriptPath);
		m.parseSettings();
		File mainInputDir = new File(m.originalTextDirectory);
		if(!mainInputDir.isDirectory()) {
			System.out.println("Input directory is not a directory.");
			System.exit(1);
		}
		
		m.parseTools();
		File scriptFile = new File(scriptPath);
		
		File tmpDir = new File(m.tempWorkspace);
		try {
			// The whole temp workspace is wiped and recreated, so anything already in it is lost;
			// it then holds inputN, tempN and scriptN.config for each thread N.
			deleteDir(tmpDir);
			if(!tmpDir.mkdir()) {
				System.out.println("Could not create temporary directory '" + m.tempWorkspace + "'");
				System.exit(1);
			}
		} catch(IOException e) {
			
		}
				
		File[] inputDir = new File[threadCount];
		File[] tempDir = new File[threadCount];
		File[] scriptCopy = new File[threadCount];
		ArrayList<String> outputs = null;
		for(int i = 0; i < threadCount; i++) {
			inputDir[i] = new File(tmpDir, "input" + i);
			if(!inputDir[i].mkdir()) {
				System.out.println("Could not create thread input directory '" + inputDir[i].getPath() + "'");
				System.exit(1);
			}
			
			tempDir[i] = new File(tmpDir, "temp" + i);
			if(!tempDir[i].mkdir()) {
				System.out.println("Could not create thread temporary directory '" + tempDir[i].getPath() + "'");
				System.exit(1);
			}
			
			scriptCopy[i] = new File(tmpDir, "script" + i + ".config");
			try {
				copyFile(scriptFile, scriptCopy[i]);
				// Only the first call fills outputs with the script's original output directories;
				// later calls get the filled list back, so index k in it matches folder outputK in
				// every tempN.
				outputs = modifyScript(outputs, scriptCopy[i], inputDir[i], tempDir[i]);
			} catch(Exception e) {
				System.out.println(Debug.exceptionMessage("SuperScript"));
				e.printStackTrace();
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			}
		}
		
		int i = 0;
		// Only .txt files are dealt out, round-robin: with 5 files and 2 threads, files 0, 2 and 4
		// go to input0 and files 1 and 3 to input1. A thread gets none if there are fewer files
		// than threads.
		File[] inputFiles = mainInputDir.listFiles(new FileExtensionFilter("txt"));
		for(File f : inputFiles) {
			try {
				copyFile(f, new File(inputDir[i], f.getName()));
			} catch(IOException e) {
				System.out.println(Debug.exceptionMessage("SuperScript"));
				e.printStackTrace();
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			}
			i = (i + 1) % threadCount;
		}
		
		Thread[] scriptThread = new Thread[threadCount];
		
		UnionUnions union = new UnionUnions(outputs, tempDir);
		// The barrier trips only when all threadCount threads arrive; UnionUnions then runs once
		// on the last arriving thread before any are released, so every thread must reach the same
		// number of awaits or the others block forever.
		CyclicBarrier barrier = new CyclicBarrier(threadCount, union);
		for(i = 0; i < threadCount; i++) {
			scriptThread[i] = new Thread(new ScriptThread(barrier , union, scriptCopy[i].getPath()));
			scriptThread[i].start();
		}
		for(i = 0; i < threadCount; i++) {
			try {
				scriptThread[i].join();
			} catch(InterruptedException e) {
				System.out.println(Debug.exceptionMessage("SuperScript"));
				e.printStackTrace();
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			}
		}	

		// outputs is not null here because threadCount is at least one, so modifyScript ran. Each
		// original output directory is emptied and recreated; a failed mkdir is only reported.
		for(i = 0; i < outputs.size(); i++) {
			try {
				File outputDir = new File(outputs.get(i));
				deleteDir(outputDir);
				if(!outputDir.mkdir()) {
					System.out.println("Could not create output directory '" + outputDir.getPath() + "'");
				}
			} catch(IOException e) {
				System.out.println(Debug.exceptionMessage("SuperScript"));
				e.printStackTrace();
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			}
		}
		
		// move files from output dirs to script outputs
		for(i = 0; i < outputs.size(); i++) {
			// For each tool k, outputK from every thread's temp folder is moved into the tool's
			// real output directory; once UnionUnions has run for a tool, the other threads'
			// folders no longer hold that tool's files.
			try {
				File outputDir = new File(outputs.get(i));
				for(int j = 0; j < threadCount; j++) {
					moveDirectoryContents(new File(tempDir[j],"output" + i), outputDir);
				}
			} catch(IOException e) {
				System.out.println(Debug.exceptionMessage("SuperScript"));
				e.printStackTrace();
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			}
		}
		
	}

	/**
	 * Copies bytes through a 4096-byte buffer until read returns -1, overwriting dest if it
	 * exists.
	 */
	private static void copyFile( File source, File dest ) throws IOException {
	    FileInputStream in = new FileInputStream(source);
	    FileOutputStream out = new FileOutputStream(dest);

	    byte[] buf = new byte[4096];

		int count;
	    while ((count = in.read(buf)) != -1) {
	          out.write(buf, 0, count);
	    }
	    out.close();
	    in.close();
	}
	
	/**
	 * listFiles returns null when sourceDir is not a readable directory, and then sourceDir itself
	 * is renamed to destDir; otherwise each child is renamed into destDir under its own name. Any
	 * failed rename ends the JVM.
	 */
	private static void moveDirectoryContents( File sourceDir, File destDir ) throws IOException {
		File[] files = sourceDir.listFiles();
		if(files == null) {
			if(!sourceDir.renameTo(destDir)) {
				System.out.println("Could not move directory '" + sourceDir.getPath() + "'");
				System.exit(1);
			}
			return;
		}
		
		for(File f : files) {
			if(!f.renameTo(new File(destDir, f.getName()))) {
				System.out.println("Could not move file '" + f.getPath() + "' to '" + destDir + "'");
				System.exit(1);
			}
		}
	}
	
	/**
	 * Deletes depth first, children before the directory, since File.delete removes only empty
	 * directories. The result of delete is ignored, and a missing path does nothing.
	 */
	private static void deleteDir(File dir) throws IOException {
		if (dir.isDirectory()) {
	        for (File f : dir.listFiles()) {
	        	deleteDir(f);
	        }
		}
	    dir.delete();
	}

	/**
	 * Rewrites one script copy in place. The first AutoMap element must already carry
	 * textDirectory and tempWorkspace attributes, or getNamedItem returns null and the
	 * NullPointerException reaches main's handler. In the first PreProcessing, Processing and
	 * PostProcessing elements, each direct child element with an outputDirectory gets a numbered
	 * folder under tempDir, counted across the sections in that order: one preprocessing output
	 * and two processing outputs become output0, output1 and output2.
	 */
	private static ArrayList<String> modifyScript(ArrayList<String> outputs, File script, File inputDir, File tempDir) throws Exception {
		Document doc = loadFile(script);
		NodeList nodes = doc.getElementsByTagName("AutoMap");
		if(nodes.getLength() < 1) {
			System.out.println("Script has no AutoMap tag");
			System.exit(1);
		}
		Node node = nodes.item(0);
		NamedNodeMap attribs = node.getAttributes();
		Node attribNode = attribs.getNamedItem("textDirectory");
		attribNode.setNodeValue(inputDir.getPath());
		attribs.setNamedItem(attribNode);
		attribNode = attribs.getNamedItem("tempWorkspace");
		attribNode.setNodeValue(tempDir.getPath());
		attribs.setNamedItem(attribNode);
		
		// outputs is filled only when the caller passes null, keeping one list of original paths
		// for all copies.
		boolean fillOutputs = false;
		if(outputs == null) {
			outputs = new ArrayList<String>();
			fillOutputs = true;
		}
		
		int outputCount = 0;
		String[] sections = {"PreProcessing", "Processing", "PostProcessing"};
		for(String sec : sections) {
			nodes =  doc.getElementsByTagName(sec);
			if(nodes.getLength() > 0) {
				node = nodes.item(0);
				nodes = node.getChildNodes();
				for(int i = 0; i < nodes.getLength(); i++) {
					node = nodes.item(i);
					if(node.getNodeType() == Node.ELEMENT_NODE) {
						attribs = node.getAttributes();
						attribNode = attribs.getNamedItem("outputDirectory");
						if(attribNode != null) {
							if(fillOutputs) {
								outputs.add(attribNode.getNodeValue());
							}
							// mkdir's result is ignored; the outputCount in the folder name is
							// what lines up the same tool across the thread copies.
							File outputDir = new File(tempDir, "output" + outputCount);
							outputDir.mkdir();
							attribNode.setNodeValue(outputDir.getPath());
							attribs.setNamedItem(attribNode);
							outputCount++;
						}
					}
				}
			}
		}
		saveDocument(doc, script);
		return outputs;
	}
	
	private static Document loadFile(File file) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while reading the script
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(file);
	}
	
	/**
	 * An identity Transformer serialises the DOM back over the file, replacing its contents.
	 */
	private static void saveDocument(Document document, File file) throws Exception {
	    TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer transformer = tf.newTransformer();
	    DOMSource source = new DOMSource(document);
	    StreamResult sr = new StreamResult(file);
	    transformer.transform(source, sr); 
	}
	
	/**
	 * Builds a fresh script holding a single task: Settings/AutoMap points text at tempDir with a
	 * temp workspace under it, and the task element, named by pos.getCommand() and carrying pos's
	 * parameters as attributes, goes into the Procedures, PreProcessing, Processing or
	 * PostProcessing element matching the command type case-insensitively. An unmatched type
	 * leaves the task out. The four section elements sit under the Utilties element, not under
	 * Settings.
	 */
	private static void createUnionScript(File out, Main.ParserPosition pos, String tempDir) {
		try {
	        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	        Document doc = builder.newDocument();
	        
	        Element scriptTag = doc.createElement("Script");
	        Element utilTag = doc.createElement("Utilties");
	        Element settings = doc.createElement("Settings");
	        Element autoMapTag = doc.createElement("AutoMap");
	        autoMapTag.setAttribute("tempWorkspace", tempDir + File.separator + "temp");
	        autoMapTag.setAttribute("textDirectory", tempDir);
	        autoMapTag.setAttribute("textEncoding", "UTF-8");
	        
	        Element procedTag = doc.createElement("Procedures");
	        Element preProcTag = doc.createElement("PreProcessing");
	        Element procTag = doc.createElement("Processing");
	        Element postProcTag = doc.createElement("PostProcessing");
	        
	        doc.appendChild(scriptTag);
	        scriptTag.appendChild(settings);
	        settings.appendChild(autoMapTag);
	        utilTag.appendChild(procedTag);
	        utilTag.appendChild(preProcTag);
	        utilTag.appendChild(procTag);
	        utilTag.appendChild(postProcTag);
	        scriptTag.appendChild(utilTag);
	        
			Element task = doc.createElement(pos.getCommand());
	    	Map<String, String> attributes = pos.getParameters();
	    	String toolType = pos.getCommandType();
	    	
	    	if(attributes != null) {
				for(Map.Entry<String,String> entry : attributes.entrySet()) {
					task.setAttribute(entry.getKey(), entry.getValue());
				}
	        }	
	    	if(toolType.equalsIgnoreCase("Procedures")) {
	    		procedTag.appendChild(task);
        	} else if(toolType.equalsIgnoreCase("Preprocessing")) {
        		preProcTag.appendChild(task);
        	} else if(toolType.equalsIgnoreCase("Processing")) {
        		procTag.appendChild(task);
        	} else if(toolType.equalsIgnoreCase("PostProcessing")) {
        		postProcTag.appendChild(task);
        	}
	        
	        saveDocument(doc, out);
		} catch(Exception e) {
	    	System.out.println(Debug.exceptionMessage("SuperScript.createUnionScript"));
	    	e.printStackTrace();
	    	Debug.logger.log(Level.SEVERE,"", e);
	    	System.exit(1);
		}
	}
	
	/**
	 * Runs one script copy phase by phase: each parse call gets the previous position and the
	 * phase ends when it returns null, and after every step the thread publishes its position and
	 * waits for the others.
	 */
	private static class ScriptThread implements Runnable {
		String script;
		CyclicBarrier barrier;
		UnionUnions union;
		
		public ScriptThread(CyclicBarrier barrier, UnionUnions union, String script) {
			this.script = script;
			this.barrier = barrier;
			this.union = union;
		}
		
		public void run() {
			Main m = new Main(script);
			m.parseSettings();
			Main.ParserPosition pos = null;
		
			try 
			{
				while((pos = m.parsePreProcessing(pos)) != null) {
					// All threads write to the one shared union; the last write before the barrier
					// trips is the position UnionUnions reads.
					synchronized(union) {
						union.setLastPosition(pos);
					}
					barrier.await();
				}
				
				// pos is reset to null before each phase, as for the first call.
				pos = null;
				while((pos = m.parseProcessing(pos)) != null) {
					synchronized(union) {
						union.setLastPosition(pos);
					}
					barrier.await();
				}
				
				pos = null;
				while((pos = m.parsePostProcessing(pos)) != null) {
					synchronized(union) {
						union.setLastPosition(pos);
					}
					barrier.await();
				}
			} 
			catch(InterruptedException e) {
				System.out.println("Thread interrupted!");
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			} 
			catch(BrokenBarrierException e) {
				System.out.println("Thread barier broken!");
				Debug.logger.log(Level.SEVERE, "", e);
				System.exit(1);
			}
		}
	}
	
	/**
	 * Barrier action that merges one step: it reads the last published position, gathers that
	 * tool's output files from every thread's temp folder into a temp subfolder of one output
	 * directory, and reruns the tool over them through a union script.
	 */
	private static class UnionUnions implements Runnable {
		private ArrayList<String> outputs;
		private File[] tempDir;
		private Main.ParserPosition pos;
		
		public UnionUnions(ArrayList<String> outputs, File[] tempDir) {
			pos = null;
			this.outputs = outputs;
			this.tempDir = tempDir;
		}
		
		public void setLastPosition(Main.ParserPosition pos ) {
			this.pos = pos;
		}
		
		public void run() {
			// No published position means nothing to merge; a tool without outputDirectory is
			// skipped as well.
			if(pos == null) {
				return;
			}
			
			Map<String, String> params = pos.getParameters();
			String fullPath = params.get("outputDirectory");
			if(fullPath == null) {
				return;
			}
			// The published path belongs to one thread; stripping that thread's temp folder gives
			// the part all threads share: with tempDir[1] as ws/temp1 and fullPath
			// ws/temp1/output2, relPath is /output2 (separator kept), which new File(tempDir[i],
			// relPath) resolves under each thread's folder.
			String relPath = null;
			for(File dir : tempDir) {
				int index = fullPath.indexOf(dir.getPath() + File.separator);
				if(index != -1) {
					relPath = fullPath.substring(dir.getPath().length());
					break;
				}
			}
			if(relPath == null) {
				System.out.println("Could not resolve absolute path to relative path: " + fullPath);
				System.exit(1);
			}
			
			// dest lies inside the publishing thread's own output folder, so the loop skips it
			// when listing that folder.
			File dest = new File(fullPath, "temp");
			dest.mkdir();
			for(int i = 0; i < tempDir.length; i++) {
				try {
					File src = new File(tempDir[i], relPath);
					for(File f : src.listFiles()) {
						if(!f.equals(dest)) {
							String name = f.getName();
							int index = name.lastIndexOf(".");
							// The thread index goes before the last dot so copies from different
							// threads do not clash: net.xml from thread 1 becomes net_1.xml; names
							// without a dot keep their name.
							if(index >= 0) {
								name = f.getName().substring(0, index) + "_" + i + f.getName().substring(index);
							}
							
							if(!f.renameTo(new File(dest,name))) {
								System.out.println("Could not move file '" + f.getPath() + "' to '" + dest + "'");
								System.exit(1);
							}
						}
					}
				} catch(Exception e) {
					System.out.println(Debug.exceptionMessage("SuperScript.UnionUnions"));
					e.printStackTrace();
					Debug.logger.log(Level.SEVERE,"", e);
					System.exit(1);
				}
			}
			
			// The task is pointed at the gathered files as input and at fullPath as output before
			// pos is written into the union script.
			params.put("inputDirectory", dest.getPath());
			params.put("outputDirectory", fullPath);
						
			// union.config is written under the first thread's folder and run by a new Main
			// through all three phases.
			File unionScript = new File(tempDir[0], "union.config");
			createUnionScript(unionScript, pos, tempDir[0].getPath());
			
			Main m = new Main(unionScript.getPath());
			m.parseSettings();
			m.parseTools();
			
			m.parsePreProcessing();
			m.parseProcessing();
			m.parsePostProcessing();
			
			try {
				// Removing dest deletes the gathered per-thread files once the union run is over.
				deleteDir(dest);
			} catch(Exception e) {
				System.out.println(Debug.exceptionMessage("SuperScript.UnionUnions"));
				e.printStackTrace();
				Debug.logger.log(Level.SEVERE,"", e);
				System.exit(1);
			}
		}
	}
}
