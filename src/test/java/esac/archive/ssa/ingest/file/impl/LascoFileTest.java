/*
 * Checks the LASCO FITS ingest. A helper writes an image header with fixed observation keys plus
 * optional extra keys, then queues it. The tests check the stored row, then duplicates of one
 * observation: of two such files, the one with the later DATE keeps its row and the other file is
 * deleted from disk. A DATE_OBS value that disagrees with DATE-OBS is refused.
 */
package esac.archive.ssa.ingest.file.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esac.archive.ssa.ingest.IngestServer;
import esac.archive.ssa.ingest.IngestTestCase;

import java.io.File;
import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

public class LascoFileTest extends IngestTestCase {

	/**
	 * Every file gets the same observation keys, so two calls differ only in name, DATE and any
	 * extra keys. DATE is what decides which duplicate is newer.
	 */
	private static File lascoFits(String name, String date, Object... keys) throws Exception {
		Object[] header = { "DATE-OBS", "2003/04/30", "TIME-OBS", "12:00:00.000", "EXPTIME", 25.4,
				"INSTRUME", "LASCO", "DETECTOR", "C2", "FILTER", "Orange  ", "POLAR", "Clear",
				"LEVEL", 1.0, "DATE", date };
		return queue(writeFits(file("lasco", name), concat(header, keys), 0));
	}

	@Test
	public void lascoImageGivesItsRow() throws Exception {
		lascoFits("22000001.fts", "2003-05-01T10:00:00");
		IngestServer.ingestQueue();

		Map<String, Object> row = row("22000001.fts");
		assertEquals(utc("2003-04-30T12:00:00"), row.get("begin_date"));
		// The end is the start plus EXPTIME: 12:00:00 + 25.4 s = 12:00:25.400.
		assertEquals(utc("2003-04-30T12:00:25.400"), row.get("end_date"));
		assertEquals("C2", row.get("observing_mode"));
		// The trailing blanks of the FILTER value "Orange  " are trimmed.
		assertEquals("Orange", row.get("filter"));
		assertEquals("Clear", row.get("polarizer"));
		// The LEVEL value 1.0 is stored as "L1".
		assertEquals("L1", row.get("processing_level"));
		assertEquals(Boolean.TRUE, row.get("calibrated"));
		assertEquals(new BigDecimal("25.4"), row.get("exposure_times"));
		assertEquals("3,2", row.get("size_of_fov"));
		// After a successful ingest, no entry is left in the queue.
		assertEquals(0, queued("%"));
	}

	@Test
	public void newerDuplicateReplacesRowAndDeletesOldFile() throws Exception {
		File old = lascoFits("22000001.fts", "2003-05-01T10:00:00");
		IngestServer.ingestQueue();
		// The DATE of 2003-06-01 is later than the first file's 2003-05-01, so this file takes
		// over the row.
		lascoFits("32000001.fts", "2003-06-01T10:00:00");
		IngestServer.ingestQueue();

		assertEquals(null, row("22000001.fts"));
		assertEquals("C2", row("32000001.fts").get("observing_mode"));
		assertFalse(old.exists());
	}

	@Test
	public void olderDuplicateIsDeletedAndDequeued() throws Exception {
		File kept = lascoFits("22000001.fts", "2003-05-01T10:00:00");
		IngestServer.ingestQueue();
		// The DATE of 2003-04-30T18:00 is earlier than the stored 2003-05-01, so the new file is
		// deleted and dequeued, and the stored file is kept.
		File older = lascoFits("12000001.fts", "2003-04-30T18:00:00");
		IngestServer.ingestQueue();

		assertEquals(null, row("12000001.fts"));
		assertEquals("C2", row("22000001.fts").get("observing_mode"));
		assertTrue(kept.exists());
		assertFalse(older.exists());
		assertEquals(0, queued("%"));
	}

	@Test
	public void dateObsMismatchStopsTheRun() throws Exception {
		// The extra DATE_OBS of 2003/04/29 disagrees with the fixed DATE-OBS of 2003/04/30.
		assertRefused(lascoFits("22000001.fts", "2003-05-01T10:00:00", "DATE_OBS", "2003/04/29"));
	}
}
