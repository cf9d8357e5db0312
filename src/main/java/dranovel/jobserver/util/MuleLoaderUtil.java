/*
 * Gathers the .jar files from fixed directories under the ResourceFactory root path and wraps them
 * in a new class loader whose parent is the supplied loader. Both methods scan three sys/lib
 * subdirectories in the same order, then optionally one directory under mule, so earlier
 * directories come first in the URL array. The web server method reads webapp-mule-user and
 * my-webmule-jars; the container method reads mule-user and my-mule-jars. A missing directory
 * aborts the whole build with an exception, and subdirectories and files not ending in .jar are
 * skipped.
 */
package dranovel.jobserver.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.server.StartupException;

public class MuleLoaderUtil {
	/**
	 * Builds a class loader over the Mule JARs used by the web server.
	 * 
	 * @param oWebServerCL
	 *            parent class loader
	 * @param bLoadCustomJars
	 *            also load the JARs from mule/my-webmule-jars
	 * @param bUseChildLoader
	 *            true - use a ChildClassLoader, false - a plain URLClassLoader
	 * @return the new class loader
	 * @throws Exception
	 */
	public static ClassLoader loadJSWebServerMuleJARs(ClassLoader oWebServerCL, boolean bLoadCustomJars,
			boolean bUseChildLoader) throws Exception {
		File[] aFiles = null;
		File oJARDir = null;

		// Raw list of "file:" plus absolute path strings, kept in discovery order; they are turned
		// into URLs only after every directory has been scanned.
		ArrayList aJARs = new ArrayList();

		// MULE /sys/lib/mule-core
		ResourceFactory.getInstance();
		// With a root of /opt/js and a FILESEP of /, this gives /opt/js/sys/lib/mule-core.
		String stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "lib" + ResourceFactory.FILESEP + "mule-core";
		oJARDir = new File(stJARDirPath);
		// A missing mule-core throws a plain Exception, mule-opt throws a StartupException with a
		// message, and the custom directory logs to StartupLog and then throws a StartupException
		// with no message.
		if (!oJARDir.exists())
			throw new Exception("Directory does not exist: " + stJARDirPath);
		// File.listFiles gives no guaranteed order, so the order of JARs within one directory
		// follows whatever the file system returns.
		aFiles = oJARDir.listFiles();
		for (int iCount = 0; iCount < aFiles.length; iCount++) {
			File oCurrentFile = aFiles[iCount];
			if (!oCurrentFile.isFile())
				continue;
			// The suffix test is case-sensitive, so a file named lib.JAR is not added.
			if (!oCurrentFile.getName().endsWith(".jar"))
				continue;
			// For example, /opt/js/sys/lib/mule-core/a.jar becomes
			// file:/opt/js/sys/lib/mule-core/a.jar, which new URL parses below.
			aJARs.add("file:" + oCurrentFile.getAbsolutePath());
		}

		// MULE /sys/lib/mule-opt
		stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "lib" + ResourceFactory.FILESEP + "mule-opt";
		oJARDir = new File(stJARDirPath);
		if (!oJARDir.exists())
			throw new StartupException("Directory does not exist: " + stJARDirPath);
		aFiles = oJARDir.listFiles();
		for (int iCount = 0; iCount < aFiles.length; iCount++) {
			File oCurrentFile = aFiles[iCount];
			if (!oCurrentFile.isFile())
				continue;
			if (!oCurrentFile.getName().endsWith(".jar"))
				continue;
			aJARs.add("file:" + oCurrentFile.getAbsolutePath());
		}

		// MULE /sys/lib/webapp-mule-user
		stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "lib" + ResourceFactory.FILESEP + "webapp-mule-user";
		oJARDir = new File(stJARDirPath);
		if (!oJARDir.exists())
			throw new Exception("Directory does not exist: " + stJARDirPath);
		aFiles = oJARDir.listFiles();
		for (int iCount = 0; iCount < aFiles.length; iCount++) {
			File oCurrentFile = aFiles[iCount];
			if (!oCurrentFile.isFile())
				continue;
			if (!oCurrentFile.getName().endsWith(".jar"))
				continue;
			aJARs.add("file:" + oCurrentFile.getAbsolutePath());
		}

		// MULE /mule/my-webmule-jars
		if (bLoadCustomJars) {
			stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "mule"
					+ ResourceFactory.FILESEP + "my-webmule-jars";
			oJARDir = new File(stJARDirPath);
			if (!oJARDir.exists()) {
				StartupLog.getInstance().logError("Directory does not exist: " + stJARDirPath);
				throw new StartupException();
			}
			aFiles = oJARDir.listFiles();
			for (int iCount = 0; iCount < aFiles.length; iCount++) {
				File oCurrentFile = aFiles[iCount];
				if (!oCurrentFile.isFile())
					continue;
				if (!oCurrentFile.getName().endsWith(".jar"))
					continue;
				aJARs.add("file:" + oCurrentFile.getAbsolutePath());
			}
		}

		URLClassLoader oURLClassLoader = null;
		URL[] aURLs = null;
		// The array is sized to the list, so iCount runs from 0 to size-1 and fills each slot
		// exactly once.
		aURLs = new URL[aJARs.size()];
		int iCount = 0;
		URL oNewURL = null;
		// The unchecked cast holds because only String values are added to aJARs above.
		for (String stJAR : (ArrayList<String>) aJARs) {
			oNewURL = new URL(stJAR);
			aURLs[iCount++] = oNewURL;
		}
		oURLClassLoader = null;
		// Both branches get the same URLs and parent; newInstance builds a standard
		// URLClassLoader, which asks oWebServerCL before its own URLs.
		if (bUseChildLoader) {
			oURLClassLoader = new dranovel.jobserver.util.ChildClassLoader(aURLs, oWebServerCL);
		} else {
			oURLClassLoader = URLClassLoader.newInstance(aURLs, oWebServerCL);
		}
		return oURLClassLoader;
	}

	/**
	 * Same steps as loadJSWebServerMuleJARs, but it reads mule-user and my-mule-jars, and every
	 * missing directory is logged to StartupLog before a StartupException is thrown.
	 */
	public static ClassLoader loadJSContainerMuleJARs(ClassLoader oWebServerCL, boolean bLoadCustomJars,
			boolean bUseChildLoader) throws MalformedURLException, StartupException {
		File[] aFiles = null;
		File oJARDir = null;

		ArrayList aJARs = new ArrayList();

		// MULE /sys/lib/mule-core
		ResourceFactory.getInstance();
		String stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "lib" + ResourceFactory.FILESEP + "mule-core";
		oJARDir = new File(stJARDirPath);
		if (!oJARDir.exists()) {
			StartupLog.getInstance().logError("Directory does not exist: " + stJARDirPath);
			throw new StartupException();
		}
		aFiles = oJARDir.listFiles();
		for (int iCount = 0; iCount < aFiles.length; iCount++) {
			File oCurrentFile = aFiles[iCount];
			if (!oCurrentFile.isFile())
				continue;
			if (!oCurrentFile.getName().endsWith(".jar"))
				continue;
			aJARs.add("file:" + oCurrentFile.getAbsolutePath());
		}

		// MULE /sys/lib/mule-opt
		stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "lib" + ResourceFactory.FILESEP + "mule-opt";
		oJARDir = new File(stJARDirPath);
		if (!oJARDir.exists()) {
			StartupLog.getInstance().logError("Directory does not exist: " + stJARDirPath);
			throw new StartupException();
		}
		aFiles = oJARDir.listFiles();
		for (int iCount = 0; iCount < aFiles.length; iCount++) {
			File oCurrentFile = aFiles[iCount];
			if (!oCurrentFile.isFile())
				continue;
			if (!oCurrentFile.getName().endsWith(".jar"))
				continue;
			aJARs.add("file:" + oCurrentFile.getAbsolutePath());
		}

		// MULE /sys/lib/mule-user
		stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "lib" + ResourceFactory.FILESEP + "mule-user";
		oJARDir = new File(stJARDirPath);
		if (!oJARDir.exists()) {
			StartupLog.getInstance().logError("Directory does not exist: " + stJARDirPath);
			throw new StartupException();
		}
		aFiles = oJARDir.listFiles();
		for (int iCount = 0; iCount < aFiles.length; iCount++) {
			File oCurrentFile = aFiles[iCount];
			if (!oCurrentFile.isFile())
				continue;
			if (!oCurrentFile.getName().endsWith(".jar"))
				continue;
			aJARs.add("file:" + oCurrentFile.getAbsolutePath());
		}

		// MULE /mule/my-mule-jars
		if (bLoadCustomJars) {
			stJARDirPath = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "mule"
					+ ResourceFactory.FILESEP + "my-mule-jars";
			oJARDir = new File(stJARDirPath);
			if (!oJARDir.exists()) {
				StartupLog.getInstance().logError("Directory does not exist: " + stJARDirPath);
				throw new StartupException();
			}
			aFiles = oJARDir.listFiles();
			for (int iCount = 0; iCount < aFiles.length; iCount++) {
				File oCurrentFile = aFiles[iCount];
				if (!oCurrentFile.isFile())
					continue;
				if (!oCurrentFile.getName().endsWith(".jar"))
					continue;
				aJARs.add("file:" + oCurrentFile.getAbsolutePath());
			}
		}

		URLClassLoader oURLClassLoader = null;
		URL[] aURLs = null;
		aURLs = new URL[aJARs.size()];
		int iCount = 0;
		URL oNewURL = null;
		for (String stJAR : (ArrayList<String>) aJARs) {
			oNewURL = new URL(stJAR);
			aURLs[iCount++] = oNewURL;
		}
		oURLClassLoader = null;
		if (bUseChildLoader) {
			oURLClassLoader = new dranovel.jobserver.util.ChildClassLoader(aURLs, oWebServerCL);
		} else {
			oURLClassLoader = URLClassLoader.newInstance(aURLs, oWebServerCL);
		}
		return oURLClassLoader;
	}

}
