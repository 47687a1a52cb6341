/*
 * Loads the classpath resource fileTypes.properties into a shared static table when the class is
 * first used, then maps a file path to its type by key lookup and exposes the keys so callers can
 * walk every configured entry; an IOException while loading ends the process with status -1.
 */
package esac.archive.ssa.ingest.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileTypesProperties {
	
	private static Log LOG = LogFactory.getLog(FileTypesProperties.class);
	private static final Properties properties = new Properties();
	private static final String PROPERTIES_FILE = "fileTypes.properties";

	static {
		// Get properties file as a resource and load to java
		// properties
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try (InputStream in = loader.getResourceAsStream(PROPERTIES_FILE)) {
			LOG.info("Loading properties file '" + PROPERTIES_FILE + "'");
			properties.load(in);
		} catch (IOException e) {
			LOG.error("Error loading properties file '" + PROPERTIES_FILE + "'", e);
			System.exit(-1);
		}
		LOG.info("Properties loaded: " + properties);
	}

	public static String getFileType(String filePath) {
		// Exact match on the whole key string; null when no entry exists.
		return properties.getProperty(filePath);
	}
	
	public static Enumeration<Object> getKeys(){
		return properties.keys();
	}

}
