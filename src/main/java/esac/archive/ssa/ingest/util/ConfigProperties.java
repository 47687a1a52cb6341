/*
 * Loads the classpath resource IngestServer.properties once, during class initialization, into one
 * shared static table and answers lookups from it; the static block finishes before getProperty
 * can run, and an IOException while reading ends the process with status -1.
 */
package esac.archive.ssa.ingest.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigProperties {
	
	private static Log LOG = LogFactory.getLog(ConfigProperties.class);
	private static final Properties properties = new Properties();	
	private static final String PROPERTIES_FILE = "IngestServer.properties";
	
	static	  
	{
		// Get properties file as a resource and load to java properties
		ClassLoader loader = Thread.currentThread().getContextClassLoader();	    
		try (InputStream in = loader.getResourceAsStream(PROPERTIES_FILE))
		{
			LOG.info("Loading properties file '" + PROPERTIES_FILE + "'");
			properties.load(in);
		} 
		catch (IOException e) 
		{
			LOG.error("Error loading properties file '" + PROPERTIES_FILE+ "'", e);
			System.exit(-1);
		}	
		
		LOG.info("Properties loaded: " + properties);
	}


	public static String getProperty(String prop)
	{
		// Returns null for a key absent from the file.
		return properties.getProperty(prop);
	}
	
}
