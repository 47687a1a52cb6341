/*
 * Checks the VIRGO ingest of three kinds of file. Regular FITS files take their dates from the
 * header and their exposure count from a table. Mission-long SPM FITS files take their channel and
 * level from the name. Mission-long TSI .dat.tar.gz archives take their detectors from a text line
 * inside. Unknown detectors, a TSI archive with no detector line, and slash-separated dates are
 * also checked.
 */
package esac.archive.ssa.ingest.file.impl;

import static org.junit.Assert.assertEquals;

import esac.archive.ssa.ingest.IngestServer;
import esac.archive.ssa.ingest.IngestTestCase;
import esac.archive.ssa.ingest.util.IngestConstants;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;

public class VirgoFileTest extends IngestTestCase {

	// A regular VIRGO FITS of one day, 60 s a block, with a 5-row second HDU
	private static File virgoFits(String detector, String dateObs) throws Exception {
		// 1440 blocks × 60 s gives 86400 s, so a file that starts at midnight ends at the next
		// midnight. LEVEL "1" is stored as "1.00".
		return queue(writeFits(file("virgo", "VIRGO_1.fits"), new Object[] { "DATE_OBS", dateObs,
				"N_BLOCKS", 1440, "DEL_TIME", 60, "DETECTOR", detector, "LEVEL", "1",
				"POINT_EW", 0.1, "POINT_NS", 0.2, "ORIGIN", "PMOD/WRC" }, 5, "TTYPE1", "TSI"));
	}

	@Test
	public void regularPmo6FitsGivesItsRow() throws Exception {
		virgoFits("PMO6", "2003-04-30T00:00:00");
		IngestServer.ingestQueue();

		Map<String, Object> row = row("VIRGO_1.fits");
		assertEquals(utc("2003-04-30T00:00:00"), row.get("begin_date"));
		assertEquals(utc("2003-05-01T00:00:00"), row.get("end_date"));
		// The PMO6 detector is stored as the observing mode "PMOD".
		assertEquals("PMOD", row.get("observing_mode"));
		assertEquals("Irradiance", row.get("observation_type"));
		assertEquals("1.00", row.get("processing_level"));
		// The count equals the 5 rows written to the second HDU.
		assertEquals(5, row.get("exposure_count"));
		assertEquals(new BigDecimal("60"), row.get("temporal_resolution"));
		// POINT_EW and POINT_NS are joined with a comma.
		assertEquals("0.1,0.2", row.get("position_of_fov"));
	}

	@Test
	public void spmChannelMissionLongFitsGivesItsRow() throws Exception {
		queue(writeFits(file("virgo", "VIRGO-SPM-GREEN-L2-MISSIONLONG.fits"), new Object[] {
				"DATE-OBS", "1996-01-23", "DATES", "1996-01-23 to 2010-12-31", "DETECTOR", "SPM",
				"CDELT1", 60, "ORIGIN", "PMOD/WRC" }, 0));
		IngestServer.ingestQueue();

		Map<String, Object> row = row("VIRGO-SPM-GREEN-L2-MISSIONLONG.fits");
		assertEquals(utc("1996-01-23T00:00:00"), row.get("begin_date"));
		// The end comes from the end of the DATES range. It is compared in the JVM default zone,
		// unlike the begin date, which uses utc().
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2010-12-31"), row.get("end_date"));
		assertEquals("Spectral irradiance GREEN channel", row.get("observation_type"));
		assertEquals("4975-5025 A", row.get("wavelength_range"));
		assertEquals("L2", row.get("processing_level"));
		// The resolution equals CDELT1.
		assertEquals(new BigDecimal("60"), row.get("temporal_resolution"));
	}

	@Test
	public void tsiMissionLongDatTarGzGivesItsRow() throws Exception {
		// The text after "DETECTOR =" is stored with its trailing blank trimmed. The "hourly" in
		// the name gives 3600 s.
		queueTarGz("virgo", "VIRGO_TSI_hourly.dat.tar.gz",
				"; VIRGO TSI hourly\n; DETECTOR = PMO6V, DIARAD \n1996 1 1 1365.9\n");
		IngestServer.ingestQueue();

		Map<String, Object> row = row("VIRGO_TSI_hourly.dat.tar.gz");
		assertEquals("PMO6V, DIARAD", row.get("observing_mode"));
		assertEquals("Total Solar Irradiance (1h)", row.get("observation_type"));
		assertEquals("TAR", row.get("file_format"));
		assertEquals(new BigDecimal("3600"), row.get("temporal_resolution"));
		// The begin date is the SOHO_INIT_DATE constant, not the 1996 date on the data line.
		assertEquals(IngestConstants.SOHO_INIT_DATE.getTime(), row.get("begin_date"));
	}

	@Test
	public void tsiFileWithoutDetectorLineIsRefused() throws Exception {
		// The line has no "DETECTOR =" form, so no detectors can be read.
		assertRefused(queueTarGz("virgo", "VIRGO_TSI_daily.dat.tar.gz", "; DETECTORS below\n1996 1 1 1365.9\n"));
	}

	@Test
	public void unknownDetectorIsRefused() throws Exception {
		assertRefused(virgoFits("XYZ", "2003-04-30T00:00:00"));
	}

	@Test
	public void dateOutsideFitsFormsIsReadByTheFallbackParser() throws Exception {
		// The date uses "/" separators, and the row still gets the same UTC instant that the dash
		// form would give.
		virgoFits("LOI", "2003/04/30T06:00:00");
		IngestServer.ingestQueue();

		assertEquals(utc("2003-04-30T06:00:00"), row("VIRGO_1.fits").get("begin_date"));
	}
}
