package esac.archive.ssa.parser;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Parses the date forms that the file headers use. Header times are UTC.
 */
public class DateCommonsParser {

	/**
	 * Patterns are tried in order under strict parsing, and each ends in Z for the appended
	 * offset. Example: "2003-04-30T12:00:00" becomes "2003-04-30T12:00:00+0000". A null date
	 * becomes "null+0000" and throws ParseException.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy/MM/dd'T'HH:mm:ss.SSSZ", "yyyy/MM/dd'T'HH:mm:ssZ",
			"yyyy-MM-ddZ", "yyyy/MM/ddZ" };

	/**
	 * Throws ParseException for any other form, e.g. "nullTnull".
	 */
	public static Date parseDate(String date) throws ParseException {
		// Each pattern ends with the UTC offset appended here
		return DateUtils.parseDateStrictly(date + "+0000", PATTERNS);
	}
}
