package org.zenvefen.geni_imf.psm;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads properties files from the classpath.
 *
 */
public class PropertyLoader {

	/**
	 * @param name properties file name on the classpath
	 * @return its properties, or null when it can't be read
	 */
	public static Properties loadProperties(String name) {
		try (InputStream in = PropertyLoader.class.getClassLoader().getResourceAsStream(name)) {
			// A missing resource and a read failure both give null, so callers can't tell which
			// happened.
			if (in == null)
				return null;
			Properties p = new Properties();
			p.load(in);
			return p;
		} catch (IOException e) {
			return null;
		}
	}
	
}
