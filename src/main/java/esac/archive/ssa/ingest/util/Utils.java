package esac.archive.ssa.ingest.util;

import esac.archive.ssa.parser.util.ParserUtils;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.math.BigDecimal;
import java.util.regex.Matcher;

public class Utils {

	/**
	 * Method to fill the year value rule-wise, for years truncated to the
	 * two last digits:
	 * 
	 * year < 50 --> return 2000 + year 50 <= year <= 99 --> return 1900 + year
	 * year > 99 exception
	 * 
	 * @param year
	 */
	public static Integer fillYearValue(Integer year) throws Exception {
		// Negative values also land here: -5 gives 1995, and 49 gives 2049. A null year throws
		// NullPointerException on unboxing.
		if (year < 50) {
			return 2000 + year;
		}
		// 50 gives 1950. Anything above 99, such as 100, falls through to the exception.
		if (year >= 50 && year <= 99) {
			return 1900 + year;
		}
		throw new Exception("Year value [" + year + "] is not accepted.");
	}

	/**
	 * Counts the lines in the input file
	 */
	public static int countNumberOfLinesInFile(File inputFile) throws Exception {
		if (inputFile == null) {
			throw new Exception("Input for Utils.countNumberOfLinesInFile is null");
		}
		if (! inputFile.isFile()) {
			throw new Exception("Input for Utils.countNumberOfLinesInFile [" +
					inputFile.getPath() + "] does not exist");
		}

		// Count lines in input file
		FileReader fileReader = new FileReader(inputFile);

		LineNumberReader ln = new LineNumberReader(fileReader);
		int count = 0;
		// A final line without a line terminator still counts; an empty file gives 0.
		while (ln.readLine() != null) {
			count++;
		}
		ln.close();

		return count;
	}

	/**
	 * Check if input file is a mission long file
	 * 
	 * @param fileName
	 * @param instrument
	 * 
	 * @return boolean
	 */
	public static Boolean isMissionLongFile(String fileName,
			String instrument) {
		// The instrument is lower-cased into the key. For example, "VIRGO" looks up
		// soho.virgo.mission.long.files.
		String longMissionFilesPropValue = ConfigProperties
				.getProperty("soho.@instrument@.mission.long.files".replace(
						"@instrument@", instrument.toLowerCase()));

		return ParserUtils.isMissionLongFile(longMissionFilesPropValue,
				fileName);
	}

	/**
	 * Check if input file is a mission long VIRGO .dat file
	 * 
	 * @param fileName
	 * @param instrument
	 * 
	 * @return boolean
	 */
	public static Boolean isVirgoDatMissionLongFile(String fileName,
			String instrument) {
		// This uses contains, so ".dat" anywhere in the name qualifies, for example x.dat.tar.gz.
		return isMissionLongFile(fileName, instrument)
				&& fileName.toLowerCase().contains(".dat");
	}

	/**
	 * Check if input file is a mission long VIRGO .fits file
	 * 
	 * @param fileName
	 * @param instrument
	 * 
	 * @return boolean
	 */
	public static Boolean isVirgoFitsMissionLongFile(String fileName,
			String instrument) {
		return isMissionLongFile(fileName, instrument)
				&& fileName.toLowerCase().contains(".fits");
	}

	public static BigDecimal getCeliasTempResFromFileName(String fileName) {
		Matcher matcher = IngestConstants.CELIAS_TEMP_RES_PATTERN
				.matcher(fileName);

		if (!matcher.matches()) {
			return null;
		}

		// check min temp.res
		if (matcher.group(1) != null) {
			// Minutes are converted to seconds: "_5min" gives 300.
			return new BigDecimal(Integer.valueOf(matcher.group(1)) * 60);

			// check sec/sec_avg temp.res
		} else if (matcher.group(2) != null) {
			// Seconds are taken as written: "_30s" gives 30.
			return new BigDecimal(matcher.group(2));

		} else if (matcher.group(3) != null) {
			// The "_15sec_avg" form gives 15 seconds.
			return new BigDecimal(matcher.group(3));

			// check daily temp.res
		} else if (matcher.group(4) != null) {
			// "daily_avg" means one day, which is 86400 seconds.
			return new BigDecimal(86400);

			// check hourly temp.res
		} else if (matcher.group(5) != null) {
			return new BigDecimal(3600);
		}

		return null;
	}

	public static BigDecimal getVirgoTempResFromFileName(String fileName) {
		Matcher matcher = IngestConstants.VIRGO_TEMP_RES_PATTERN
				.matcher(fileName);
		if (!matcher.matches()) {
			return null;
		}

		// "_daily" gives 86400 seconds, and "hourly" gives 3600.
		if (matcher.group(1) != null) {
			return new BigDecimal(86400);
		} else if (matcher.group(2) != null) {
			return new BigDecimal(3600);
		}
		return null;
	}

}
