package com.jaltatia.ccr.cat.component;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class represents the Filesystem and constraints / size of the file system.
 * 
 */
class Filesystem implements Serializable {

	/** Logging for the File System class. */
	private static Logger log = Logger.getLogger(Filesystem.class);

	private static final long serialVersionUID = 1L;

	/**
	 * This method is used to retrieve the Filesystem from the ser file and dump it in the local object.
	 * 
	 * @param name
	 *            File system name
	 * @param capacity
	 *            capacity of the file system.
	 * @return the file system
	 */
	static Filesystem getFilesystem(String name, long capacity) {
		name = name.replaceAll("/", ".");
		String filename = name + ".ser";
		if (!new File(filename).exists()) {
			Filesystem filesystem = new Filesystem(name, capacity);
			return filesystem;
		} else {
			Filesystem filesystem = null;
			FileInputStream fis = null;
			ObjectInputStream in = null;
			try {
				fis = new FileInputStream(filename);
				in = new ObjectInputStream(fis);
				filesystem = (Filesystem) in.readObject();
				filesystem.capacity = capacity;
				filesystem.save();
				in.close();
				return filesystem;
			} catch (Exception e) {
				String msg = "error, deserializing " + filename;
				log.error(msg, e);
				throw new RuntimeException(msg, e);
			}
		}
	}

	/** Name of the file system. */
	private String name;

	/** The capacity of file system. */
	private long capacity;

	/** The dir map of the directories. */
	private Map<String, Long> dirMap;

	/**
	 * Parameterized Constructor for the class.
	 * 
	 * @param name
	 *            name of the file system
	 * @param capacity
	 *            capacity of the file system
	 */
	private Filesystem(String name, long capacity) {
		this.name = name;
		this.capacity = capacity;
		dirMap = new HashMap<String, Long>();
		save();
	}

	/**
	 * Adds the directory and required size for the directory.
	 * 
	 * @param dir
	 *            name of directory
	 * @param req
	 *            required size of directory
	 */
	void put(String dir, long req) {
		dirMap.put(dir.replaceAll("/", "."), req);
		save();
	}

	/**
	 * Provides the space available for the directory provided.
	 * 
	 * @param dir
	 *            name of the directory.
	 */
	long getAvailable(String dir)// leave dir on the side
	{
		long avail = capacity;
		String dirName = dir.replaceAll("/", ".");
		for (Map.Entry<String, Long> entry : dirMap.entrySet()) {
			if (entry.getKey().equals(dirName))
				continue;
			avail -= entry.getValue();
		}
		return avail;
	}

	/**
	 * Saves the details of file system in a file.
	 */
	void save() {
		String filename = name + ".ser";
		FileOutputStream fos = null;
		ObjectOutputStream out = null;
		try {
			fos = new FileOutputStream(filename);
			out = new ObjectOutputStream(fos);
			out.writeObject(this);
			out.close();
		} catch (IOException e) {
			String msg = "error, saving " + filename;
			log.error(msg, e);
			throw new RuntimeException(msg, e);
		}
	}
}
