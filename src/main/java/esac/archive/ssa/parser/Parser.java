package esac.archive.ssa.parser;

import java.util.Date;

/**
 * Reads the keys of a file header.
 */
public interface Parser {

	/**
	 * Returns the key's value as text, or null when the header does not hold it.
	 */
	String getKey(String key);

	/**
	 * Returns the key's value read as a date.
	 */
	Date getDateKey(String key) throws Exception;
}
