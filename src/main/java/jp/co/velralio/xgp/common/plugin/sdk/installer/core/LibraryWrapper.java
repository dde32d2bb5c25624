package jp.co.velralio.xgp.common.plugin.sdk.installer.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipException;

/**
 * This class reflects each object in the library of Java.
 * 
 */
public class LibraryWrapper {

	/**
	 * Each Method field stays null until _initialize finishes, so calling a wrapper method before
	 * initialization throws a NullPointerException rather than an IOException.
	 */
	private Method copyFile;
	private Method cleanDirectory;
	private Method deleteDirectory;
	private Method copyDirectory;
	private Method writeLines;
	private Method makeZip;

	/**
	 * The single shared instance is created eagerly; callers obtain it through getInstance and
	 * must call initialize themselves.
	 */
	private static LibraryWrapper library = new LibraryWrapper();
	private static Logger logger = Logger.getInstance();

	private boolean isInitialized = false;
	private static final String BLACK_LIST = "pilib-black.lst";

	/**
	 * Initialize this class.
	 * 
	 * @throws MalformedURLException .
	 * @throws ClassNotFoundException .
	 * @throws SecurityException .
	 * @throws NoSuchMethodException .
	 */
	void initialize() throws MalformedURLException, ClassNotFoundException, SecurityException, NoSuchMethodException {

		// A null root path makes _initialize look up the install location through the native
		// RegistryParser.
		_initialize(null);
	}

	/**
	 * Initialize this class.
	 * 
	 * @param rootPath A root path.
	 * @throws MalformedURLException .
	 * @throws ClassNotFoundException .
	 * @throws SecurityException .
	 * @throws NoSuchMethodException .
	 */
	void _initialize(String rootPath) throws MalformedURLException, ClassNotFoundException, SecurityException, NoSuchMethodException {

		// Every library path is built by plain concatenation with this root, so a trailing
		// separator here gives paths such as "root//lib", which getCanonicalPath later normalizes.
		if (rootPath == null) {
			rootPath = getRootPath();
		}

		// The loader is created with no explicit parent, so it takes the system class loader as
		// parent; classes the application already has on its own class path are found there first,
		// before the jars under the root path.
		URLClassLoader classLoader = getLoader(rootPath);

		// Both classes are loaded through the URL loader, so a missing jar under lib, lib/oss or
		// jetty/lib, or one excluded by the blacklist, makes this throw ClassNotFoundException.
		Class fileUtils = getClass(classLoader, "org.apache.commons.io.FileUtils");
		Class zipUtility = getClass(classLoader, "jp.co.velralio.xgp.common.util.ZipUtility");

		Class[] parameterTypes;

		// Lookup uses the exact parameter types; an overload with a different signature throws
		// NoSuchMethodException here.
		parameterTypes = new Class[] { File.class, File.class };
		copyFile = getMethod(fileUtils, "copyFile", parameterTypes);

		parameterTypes = new Class[] { File.class };
		cleanDirectory = getMethod(fileUtils, "cleanDirectory", parameterTypes);

		parameterTypes = new Class[] { File.class };
		deleteDirectory = getMethod(fileUtils, "deleteDirectory", parameterTypes);

		parameterTypes = new Class[] { File.class, File.class };
		copyDirectory = getMethod(fileUtils, "copyDirectory", parameterTypes);

		parameterTypes = new Class[] { File.class, String.class, Collection.class };
		writeLines = getMethod(fileUtils, "writeLines", parameterTypes);

		// The primitive boolean.class is needed, because Boolean.class would not match a method
		// taking a primitive parameter.
		parameterTypes = new Class[] { String.class, String.class, boolean.class };
		makeZip = getMethod(zipUtility, "makeZip", parameterTypes);

		// This is set only when every lookup succeeds. An exception on any earlier line leaves the
		// flag false, but it can leave some Method fields already assigned.
		isInitialized = true;
	}

	/**
	 * Return a flag for the initialization of this class.
	 * 
	 * @return Return a flag for the initialization.
	 */
	boolean isInitialize() {
		return isInitialized;
	}

	/**
	 * Return a install path.
	 * 
	 * @return Return a install path.
	 * @throws SecurityException .
	 * @throws UnsatisfiedLinkError .
	 */
	private String getRootPath() throws SecurityException, UnsatisfiedLinkError {

		String rootPath = null;
		try {
			rootPath = new RegistryParser().parseInstallPath();
		} catch (SecurityException se) {
			logger.writeLog("SecurityException occurred", se);
			throw se;
		} catch (UnsatisfiedLinkError ule) {
			logger.writeLog("UnsatisfiedLinkError occurred", ule);
			throw ule;
		}
		return rootPath;
	}

	/**
	 * Return the class loader.
	 * 
	 * @param rootPath A root path.
	 * @return Return the class loader.
	 * @throws MalformedURLException .
	 */
	private URLClassLoader getLoader(String rootPath) throws MalformedURLException {
		// The URL order follows the order of getLibraryList, which decides which jar wins when two
		// of them hold the same class.
		List urls = new ArrayList();
		Iterator paths = getLibraryList(rootPath).iterator();

		while (paths.hasNext()) {
			// An entry may be null only if a blacklist lookup slipped through; listPaths adds only
			// non-null canonical paths, so each entry here is an absolute path.
			File file = new File((String)paths.next());

			try {
				urls.add(file.toURI().toURL());
			} catch (MalformedURLException murle) {
				logger.writeLog("MalformedURLException occurred", murle);
				throw murle;
			}
		}
		// An empty path list gives a loader with no URLs, and every later getClass then fails.
		URL[] url = (URL[])urls.toArray(new URL[0]);

		return URLClassLoader.newInstance(url);
	}

	/**
	 * Return a class for the given class loader and class name.
	 * 
	 * @param classLoader A class loader.
	 * @param className A class name.
	 * @return Return a class for the given class loader and class name.
	 * @throws ClassNotFoundException .
	 */
	private Class getClass(URLClassLoader classLoader, String className) throws ClassNotFoundException {

		Class classObj = null;

		try {
			classObj = classLoader.loadClass(className);
		} catch (ClassNotFoundException cnfe) {
			logger.writeLog("Could not read the file: " + className, cnfe);
			throw cnfe;
		}
		return classObj;
	}

	/**
	 * Return a public method.
	 * 
	 * @param fileUtils A class object.
	 * @param methodName A method name.
	 * @param parameterTypes A parameter type.
	 * @return Return a public method.
	 * @throws SecurityException .
	 * @throws NoSuchMethodException .
	 */
	private Method getMethod(Class fileUtils, String methodName, Class[] parameterTypes) throws SecurityException, NoSuchMethodException {

		Method method = null;

		try {
			// getMethod returns only public methods, including inherited ones; the wrapper methods
			// pass null as the target, so every method looked up must be static.
			method = fileUtils.getMethod(methodName, parameterTypes);
		} catch (SecurityException se) {
			logger.writeLog("SecurityException occurred" + methodName, se);
			throw se;
		} catch (NoSuchMethodException nsme) {
			logger.writeLog("Could not find the method: " + methodName, nsme);
			throw nsme;
		}

		return method;
	}

	/**
	 * Return a list of the path to the library.
	 * 
	 * @param rootPath A root path.
	 * @return Return a list of the path to the library.
	 */
	static List getLibraryList(String rootPath) {
		// The order lib, lib/oss, jetty/lib sets the class-path search order.
		List files = new ArrayList();

		List blackList = getBlacklist(rootPath);

		// A directory that is missing makes listFiles return null, and listPaths then throws a
		// NullPointerException.
		files.addAll(listPaths(rootPath + "/lib", blackList));
		files.addAll(listPaths(rootPath + "/lib/oss", blackList));
		files.addAll(listPaths(rootPath + "/jetty/lib", blackList));

		return files;
	}

	/**
	 * Return a list of the path to the files.
	 * 
	 * @param path A given path.
	 * @param blackList Blacklist of libraries.
	 * @return Return a list of the path to the files.
	 */
	private static List listPaths(String path, List blackList) {
		// Only regular files are taken, so subdirectories are not searched and a directory inside
		// lib is not added.
		class Filter implements FileFilter {
			public boolean accept(File file) {
				return file.isFile();
			}
		}
		File[] files = new File(path).listFiles(new Filter());
		List filePaths = new ArrayList();
		for (int i = 0; i < files.length; i++) {
			String filePath = null;
			try {
				// Canonical paths are compared with the blacklist, which is canonicalized the same
				// way, so symbolic links and "..", written either way, still match.
				filePath = files[i].getCanonicalPath();
			} catch (IOException ioe) {
				logger.writeLog("Could not get the canonical path: " + files[i], ioe);
			} catch (SecurityException se) {
				logger.writeLog("Could not get the canonical path: " + files[i], se);
			}
			// A file whose canonical path cannot be resolved is logged and skipped rather than
			// added.
			if (filePath != null) {
				boolean isAdd = true;
				Iterator it = blackList.iterator();
				while (it.hasNext()) {
					String name = (String)it.next();
					// The comparison is exact and case-sensitive; a blacklisted name that differs
					// only in case is still loaded.
					if (name.equals(filePath)) {
						isAdd = false;
					}
				}
				if (isAdd) {
					filePaths.add(filePath);
				}
			}
		}
		return filePaths;
	}

	/**
	 * Return blacklist of libraries.
	 * 
	 * @param rootPath A root path.
	 * @return Return blacklist of libraries.
	 */
	private static List getBlacklist(String rootPath) {
		List blackList = new ArrayList();
		BufferedReader bufferedReader = null;
		// A file under plugin_installer takes precedence over the copy bundled inside this class's
		// jar.
		String filePath = rootPath + "/plugin_installer/" + BLACK_LIST;

		// if blacklist file exists
		if (new File(filePath).exists()) {
			// read blacklist file
			try {
				bufferedReader = new BufferedReader(new FileReader(filePath));
			} catch (FileNotFoundException fnfe) {
				logger.writeLog("Could not find the file: " + filePath, fnfe);
				return blackList;
			}
		} else {
			// read blacklist file in JAR
			URL url = LibraryWrapper.class.getResource("/" + BLACK_LIST);
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
			} catch (IOException ioe) {
				logger.writeLog("Could not load the file: " + url.getPath(), ioe);
				return blackList;
			}
		}

		try {
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				String blackFilePath;
				// Each line is a path relative to the install root, for example "lib/x.jar"
				// becomes "<root>/lib/x.jar" before it is canonicalized. A blank line resolves to
				// the root itself, which never equals a file path.
				File file = new File(rootPath + "/" + line);
				try {
					blackFilePath = file.getCanonicalPath();
					blackList.add(blackFilePath);
				} catch (IOException ioe) {
					logger.writeLog("Could not get the canonical path: " + file, ioe);
				} catch (SecurityException se) {
					logger.writeLog("Could not get the canonical path: " + file, se);
				}
			}
		} catch (IOException ioe) {
			logger.writeLog("Could not load the file: " + filePath, ioe);
		} finally {
			try {
				// The reader is always non-null here, because both paths that fail to open it have
				// already returned.
				bufferedReader.close();
			} catch (IOException ioe) {
				// nop
			}
		}

		return blackList;
	}

	/**
	 * Return a class object.
	 * 
	 * @return Return a class object.
	 */
	static LibraryWrapper getInstance() {
		return library;
	}

	/**
	 * Invoke the static method "copyFile".
	 * 
	 * @param sourceFile A source file.
	 * @param destinationFile A destination file.
	 * @throws IOException .
	 */
	void copyFile(File sourceFile, File destinationFile) throws IOException {
		try {
			// A null target is passed because FileUtils methods are static. The cause is unwrapped
			// so that callers see the library's own IOException.
			copyFile.invoke(null, sourceFile, destinationFile);
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			if (cause instanceof IOException) {
				throw (IOException)cause;
			} else {
				logger.writeLog("Unexpected exception occurred", ite);
				// Unchecked failures from the library, such as a NullPointerException for a null
				// argument, are turned into an IOException so that callers handle one type.
				throw new IOException(ite.toString());
			}
		} catch (IllegalArgumentException iae) {
			logger.writeLog("IllegalArgumentException occurred", iae);
			throw new IOException(iae.toString());
		} catch (IllegalAccessException iae) {
			logger.writeLog("InvocationTargetException occurred", iae);
			throw new IOException(iae.toString());
		}
	}

	/**
	 * Invoke the static method "cleanDirectory".
	 * 
	 * @param targetDirectory A target folder
	 * @throws IOException .
	 */
	void cleanDirectory(File targetDirectory) throws IOException {
		try {
			cleanDirectory.invoke(null, targetDirectory);
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			if (cause instanceof IOException) {
				throw (IOException)cause;
			} else {
				logger.writeLog("Unexpected exception occurred", ite);
				throw new IOException(ite.toString());
			}
		} catch (IllegalArgumentException iae) {
			logger.writeLog("IllegalArgumentException occurred", iae);
			throw new IOException(iae.toString());
		} catch (IllegalAccessException iae) {
			logger.writeLog("InvocationTargetException occurred", iae);
			throw new IOException(iae.toString());
		}
	}

	/**
	 * Invoke the static method "deleteDirectory".
	 * 
	 * @param targetDirectory A target folder
	 * @throws IOException .
	 */
	void deleteDirectory(File targetDirectory) throws IOException {
		try {
			deleteDirectory.invoke(null, targetDirectory);
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			if (cause instanceof IOException) {
				throw (IOException)cause;
			} else {
				logger.writeLog("Unexpected exception occurred", ite);
				throw new IOException(ite.toString());
			}
		} catch (IllegalArgumentException iae) {
			logger.writeLog("IllegalArgumentException occurred", iae);
			throw new IOException(iae.toString());
		} catch (IllegalAccessException iae) {
			logger.writeLog("InvocationTargetException occurred", iae);
			throw new IOException(iae.toString());
		}
	}

	/**
	 * Invoke the static method "copyDirectory".
	 * 
	 * @param sourceDirectory A source folder.
	 * @param destinationDirectory A destination folder.
	 * @throws IOException .
	 */
	void copyDirectory(File sourceDirectory, File destinationDirectory) throws IOException {
		try {
			copyDirectory.invoke(null, sourceDirectory, destinationDirectory);
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			if (cause instanceof IOException) {
				throw (IOException)cause;
			} else {
				logger.writeLog("Unexpected exception occurred", ite);
				throw new IOException(ite.toString());
			}
		} catch (IllegalArgumentException iae) {
			logger.writeLog("IllegalArgumentException occurred", iae);
			throw new IOException(iae.toString());
		} catch (IllegalAccessException iae) {
			logger.writeLog("InvocationTargetException occurred", iae);
			throw new IOException(iae.toString());
		}
	}

	/**
	 * Invoke the static method "writeLines".
	 * 
	 * @param file A target file.
	 * @param encoding An encoding.
	 * @param lines Lines to write.
	 * @throws IOException .
	 */
	void writeLines(File file, String encoding, Collection lines) throws IOException {
		try {
			writeLines.invoke(null, file, encoding, lines);
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			if (cause instanceof IOException) {
				throw (IOException)cause;
			} else {
				logger.writeLog("Unexpected exception occurred", ite);
				throw new IOException(ite.toString());
			}
		} catch (IllegalArgumentException iae) {
			logger.writeLog("IllegalArgumentException occurred", iae);
			throw new IOException(iae.toString());
		} catch (IllegalAccessException iae) {
			logger.writeLog("InvocationTargetException occurred", iae);
			throw new IOException(iae.toString());
		}
	}

	/**
	 * Invoke the static method "makeZip".
	 * 
	 * @param parentPath A parent path.
	 * @param zipFileName A zip file name.
	 * @param invalidFlag A flag passed to "makeZip".
	 * @throws NullPointerException .
	 * @throws ZipException .
	 */
	void makeZip(String parentPath, String zipFileName, boolean invalidFlag) throws NullPointerException, ZipException {
		try {
			// The boolean is boxed explicitly for invoke; reflection unboxes it back to the
			// primitive parameter.
			makeZip.invoke(null, parentPath, zipFileName, new Boolean(invalidFlag));
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getTargetException();
			// A NullPointerException from makeZip is passed through as it is, while every other
			// non-ZipException failure becomes a ZipException.
			if (cause instanceof NullPointerException) {
				throw (NullPointerException)cause;
			} else if (cause instanceof ZipException) {
				throw (ZipException)cause;
			} else {
				logger.writeLog("Unexpected exception occurred", ite);
				throw new ZipException(ite.toString());
			}
		} catch (IllegalArgumentException iae) {
			logger.writeLog("IllegalArgumentException occurred", iae);
			throw new ZipException(iae.toString());
		} catch (IllegalAccessException iae) {
			logger.writeLog("InvocationTargetException occurred", iae);
			throw new ZipException(iae.toString());
		}
	}
}
