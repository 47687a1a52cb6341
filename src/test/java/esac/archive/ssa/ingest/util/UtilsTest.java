/*
 * Unit tests of the static Utils helpers. They cover two-digit year expansion, line counting,
 * temporal resolutions taken from CELIAS and VIRGO file names, and the tests that pick out
 * mission-long files by name and instrument.
 */
package esac.archive.ssa.ingest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void twoDigitYearsFollowTheFiftyRule() throws Exception {
		// Values 0–49 map to 20xx and 50–99 to 19xx. Any value of 100 or more throws with the
		// message shown.
		assertEquals(Integer.valueOf(2049), Utils.fillYearValue(49));
		assertEquals(Integer.valueOf(1950), Utils.fillYearValue(50));
		assertEquals(Integer.valueOf(1999), Utils.fillYearValue(99));
		try {
			Utils.fillYearValue(100);
			fail("Year 100 was accepted");
		} catch (Exception e) {
			assertEquals("Year value [100] is not accepted.", e.getMessage());
		}
	}

	@Test
	public void linesAreCountedAndAMissingFileThrows() throws Exception {
		File file = folder.newFile("data.txt");
		// The last line has no newline, but it is still counted, giving 3.
		Files.write(file.toPath(), "a\nb\nlast without end".getBytes());
		assertEquals(3, Utils.countNumberOfLinesInFile(file));
		try {
			// A file that does not exist throws instead of counting as 0.
			Utils.countNumberOfLinesInFile(new File(folder.getRoot(), "missing.txt"));
			fail("A missing file was counted");
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("does not exist"));
		}
	}

	@Test
	public void temporalResolutionsComeFromFileNames() {
		// Units are read from the name: "5min" gives 300, "30s" gives 30, "15sec" gives 15 and
		// "daily" gives 86400. A name with no such token, like Carrington, gives null.
		assertEquals(new BigDecimal(300), Utils.getCeliasTempResFromFileName("CELIAS_Proton_Monitor_5min.tar.gz"));
		assertEquals(new BigDecimal(30), Utils.getCeliasTempResFromFileName("CELIAS_Proton_Monitor_30s.tar.gz"));
		assertEquals(new BigDecimal(15), Utils.getCeliasTempResFromFileName("CELIAS_SEM_15sec_avg.tar.gz"));
		assertEquals(new BigDecimal(86400), Utils.getCeliasTempResFromFileName("CELIAS_SEM_daily_avg.tar.gz"));
		assertNull(Utils.getCeliasTempResFromFileName("CELIAS_MTOF_PM_Carrington.tar.gz"));
		// "daily" and "hourly" map to 86400 and 3600. A name with neither gives null.
		assertEquals(new BigDecimal(86400), Utils.getVirgoTempResFromFileName("VIRGO_TSI_daily.dat.tar.gz"));
		assertEquals(new BigDecimal(3600), Utils.getVirgoTempResFromFileName("VIRGO_TSI_hourly.dat.tar.gz"));
		assertNull(Utils.getVirgoTempResFromFileName("VIRGO-SPM-RED-L2-MISSIONLONG.fits"));
	}

	@Test
	public void missionLongFilesAreTheConfiguredNamesOfTheirKind() {
		// The second argument names the instrument. The same CELIAS name is mission-long for
		// CELIAS but not for VIRGO, and a .dat.tar.gz name is not a FITS mission-long file.
		assertTrue(Utils.isVirgoDatMissionLongFile("VIRGO_TSI_daily.dat.tar.gz", "VIRGO"));
		assertFalse(Utils.isVirgoFitsMissionLongFile("VIRGO_TSI_daily.dat.tar.gz", "VIRGO"));
		assertTrue(Utils.isVirgoFitsMissionLongFile("VIRGO-SPM-RED-L2-MISSIONLONG.fits", "VIRGO"));
		assertFalse(Utils.isVirgoFitsMissionLongFile("VIRGO_1.fits", "VIRGO"));
		assertTrue(Utils.isMissionLongFile("CELIAS_SEM_daily_avg.tar.gz", "CELIAS"));
		assertFalse(Utils.isMissionLongFile("CELIAS_SEM_daily_avg.tar.gz", "VIRGO"));
	}
}
