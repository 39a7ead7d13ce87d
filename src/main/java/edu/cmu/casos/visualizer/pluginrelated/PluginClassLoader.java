package edu.cmu.casos.visualizer.pluginrelated;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class PluginClassLoader extends ClassLoader{
	File directory;

	public PluginClassLoader(File directory){
		this.directory = directory;
	}

	public Class loadClass(String classname) throws ClassNotFoundException{
		return this.loadClass(classname, true);
	}

	public Class loadClass(String classname, boolean resolve) throws ClassNotFoundException{	
		try{
			// Check cache for the class
			Class actualClass = this.findLoadedClass(classname);
			// The system loader is asked first, so a plugin class with the same name as a system
			// class is never defined from the plugin directory.
			if(actualClass == null){
				// Check the system class loader
				try{
					actualClass = this.findSystemClass(classname);
				} catch (Exception e){
					// Do nothing, class may be in the plugin directory
				}
			}

			// Not in cache, load from disk
			if(actualClass == null){
				// Get file into a file object
				String fileName = classname.replace('.', File.separatorChar) + ".class";
				File file = new File(this.directory, fileName);
				// Files larger than Integer.MAX_VALUE bytes would overflow this cast.
				int fileSize = (int)file.length();
				byte[] fileData = new byte[fileSize];
				DataInputStream dis = new DataInputStream(new FileInputStream(file));
				dis.readFully(fileData);
				dis.close();

				// Convert to class file
				actualClass = defineClass(classname, fileData, 0, fileSize);
			}
			
			if(resolve){
				resolveClass(actualClass);
			}
			return actualClass;
		} catch (Exception e){
			// Any failure, such as a missing file or bad bytecode, is reported only as
			// ClassNotFoundException with the cause's text.
			throw new ClassNotFoundException(e.toString());
		}
	}
}
