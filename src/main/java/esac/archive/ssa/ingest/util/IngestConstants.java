/*
 * Fixed lookup data for ingesting CELIAS and VIRGO files: tables from file names, detectors and
 * level labels to observation types, processing levels and temporal resolutions, plus filename
 * patterns whose capture groups Utils turns into resolutions in seconds, and a reference start
 * date. All maps are mutable HashMaps filled by anonymous subclasses and shared through public
 * static fields.
 */
package esac.archive.ssa.ingest.util;

import esac.archive.ssa.parser.util.ParserConstants;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class IngestConstants {
	
	// CELIAS observation types per instrument
	public static final Map<String, String> CELIAS_ML_OBS_TYPE = new HashMap<String, String>() {
		// Needed because each anonymous HashMap subclass is Serializable; the same holds for every
		// map below.
		private static final long serialVersionUID = 128231253193981659L;
		{
			put("PM", "Solar Wind param");
			put("STOF", "Solar EUV flux");
		}
	};

	// CELIAS association CELIAS detector - obs.type
	public static final Map<String, String> CeliasDetectorMap = new HashMap<String, String>() {
		private static final long serialVersionUID = -1853327710059478825L;
		{
			// Chains into CELIAS_ML_OBS_TYPE: SEM gives STOF, and STOF gives Solar EUV flux.
			put("SEM", "STOF");
		}
	};
	
	// CELIAS CMN file association CELIAS detector - obs.type
	public static final Map<String, String> CeliasObsTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			put("CELIAS_SEM_15s_avg.tar.gz", "Solar EUV flux (15s avg)"); // CELIAS-STOF
			put("CELIAS_Proton_Monitor_30s.tar.gz",	"Solar wind parameters 30s"); // CELIAS-PM
			// Through CELIAS_TEMP_RES_PATTERN this name yields group 1 = 5, so Utils returns 5 *
			// 60 = 300 seconds.
			put("CELIAS_Proton_Monitor_5min.tar.gz", "Solar wind parameters 5mn"); // CELIAS-PM
			put("CELIAS_Proton_Monitor_30smin.tar.gz", "Solar wind parameters 30s"); // CELIAS-PM
			put("CELIAS_MTOF_PM_Carrington.tar.gz",	"Solar wind parameters CR"); // CELIAS-PM
			// Matches the pattern's sec_avg branch with group 3 = 15, giving 15 seconds.
			put("CELIAS_SEM_15sec_avg.tar.gz", "Solar EUV flux (15s avg)"); // CELIAS-STOF
			// Matches the daily_avg branch, giving 86400 seconds.
			put("CELIAS_SEM_daily_avg.tar.gz", "Solar EUV flux (daily avg)"); // CELIAS-STOF
			put("SO_CEL_HSTOF_EHA_L1_V01-199602290000.cdf", "Hydrogen ENA flux"); // CELIAS_HSTOF
			put("SO_CEL_MTOF_CME_L1_V01-199701082357.cdf", "Heavy ions densities"); // CELIAS_MTOF
			put("SO_CEL_CTOF_FEPDENSITY_L1_V01-199604212355.cdf", "Fe, p densities, Vsw, V_kin"); // CELIAS-CTOF
			put("SO_CEL_CTOF_HIONFTEMP_L1_V01-199605290000.cdf", "O freeze-in temperature, n_O, v_O, v_Si, v_Fe"); // CELIAS-CTOF
			put("SO_CEL_CTOF_FEFTEMP_L1_V01-199605282359.cdf", "Fe freeze-in temperature"); // CELIAS-CTOF
			// This key and the next contain the regex text (.*), which a plain get matches only
			// literally.
			put("SO_CEL_CTOF_FEDENSITIES_L1_V01-(.*)", "Fe, S, Si densities"); // CELIAS-CTOF
			put("SO_CEL_CTOF_ODENSITIES_L1_V01-(.*)", "O densities O6+, O7+"); // CELIAS-CTOF
		}
	};

	// VIRGO CMN file association VIRGO obs.type
	public static final Map<String, String> VirgoObsTypeMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// The VIRGO pattern captures daily here, so Utils returns 86400; the hourly name gives
			// 3600.
			put("VIRGO_TSI_daily.dat.tar.gz", "Total Solar Irradiance (1d)");
			put("VIRGO_TSI_hourly.dat.tar.gz", "Total Solar Irradiance (1h)");
		}
	};

	// SOHO initial date
	public static final Calendar SOHO_INIT_DATE = new GregorianCalendar(1995,
			Calendar.DECEMBER, 1);

	// CELIAS temp.res filename pattern
	public static final Pattern CELIAS_TEMP_RES_PATTERN = Pattern
			.compile(
					".*(?:\\_(\\d+)min|\\_(\\d+)s|\\_(\\d+)sec\\_avg|(daily_avg)).tar.gz",
					Pattern.CASE_INSENSITIVE);

	// map of proc.level values for CELIAS instrument
	public static final Map<String, ParserConstants.PROC_LEVEL> CeliasProcLevelMap = new HashMap<String, ParserConstants.PROC_LEVEL>() {
		private static final long serialVersionUID = 1L;
		{
			// Keys must equal these label strings exactly, including case.
			put("Level ASCII", ParserConstants.PROC_LEVEL.L0);
			put("Level 1 Science Data", ParserConstants.PROC_LEVEL.L1);
		}
	};

	// CELIAS map containing temporal res per detectors
	public static final Map<String, BigDecimal> CeliasTempResMap = new HashMap<String, BigDecimal>() {
		private static final long serialVersionUID = 1L;
		{
			// 300 equals the 5-minute resolution in seconds that filename parsing yields.
			put("CTOF", new BigDecimal(300));
			put("MTOF", new BigDecimal(300));
		}
	};

	// VIRGO temp.res filename pattern
	public static final Pattern VIRGO_TEMP_RES_PATTERN = Pattern
			.compile(
					".*(?:\\_(daily)|(hourly)).*",
					Pattern.CASE_INSENSITIVE);

}
