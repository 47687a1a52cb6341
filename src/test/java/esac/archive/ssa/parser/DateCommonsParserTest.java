/*
 * Checks DateCommonsParser.parseDate. Dates with "-" or "/" separators, with or without a "T" time
 * part and milliseconds, are read as UTC instants. Any other form throws ParseException.
 */
package esac.archive.ssa.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.time.Instant;
import java.util.Date;

import org.junit.Test;

public class DateCommonsParserTest {

	@Test
	public void headerDateFormsAreReadAsUtc() throws Exception {
		Date noon = Date.from(Instant.parse("2003-04-30T12:00:00Z"));
		assertEquals(Date.from(Instant.parse("2003-04-30T12:00:00.250Z")),
				DateCommonsParser.parseDate("2003-04-30T12:00:00.250"));
		assertEquals(noon, DateCommonsParser.parseDate("2003-04-30T12:00:00"));
		// A ".000" fraction gives the same instant as no fraction at all.
		assertEquals(noon, DateCommonsParser.parseDate("2003/04/30T12:00:00.000"));
		assertEquals(noon, DateCommonsParser.parseDate("2003/04/30T12:00:00"));
		Date day = Date.from(Instant.parse("2003-04-30T00:00:00Z"));
		// A date with no time part is read as UTC midnight.
		assertEquals(day, DateCommonsParser.parseDate("2003-04-30"));
		assertEquals(day, DateCommonsParser.parseDate("2003/04/30"));
	}

	@Test
	public void otherTextIsRefused() {
		// The three texts are literal "null" parts, day-first order, and a space in place of the
		// "T".
		for (String text : new String[] { "nullTnull", "30/04/2003", "2003-04-30 12:00:00" }) {
			try {
				DateCommonsParser.parseDate(text);
				fail(text + " was parsed");
			} catch (ParseException e) {
				// refused
			}
		}
	}
}
