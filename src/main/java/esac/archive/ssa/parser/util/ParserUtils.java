package esac.archive.ssa.parser.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class ParserUtils {

	/**
	 * Captures the rest of the line after DETECTOR and = or :. "DETECTOR: PMO6V" gives "PMO6V"
	 * once trimmed.
	 */
	private static final Pattern DETECTOR_PATTERN = Pattern.compile("DETECTOR\\s*[=:](.*)");

	/**
	 * Returns FITS, CDF, TAR or ASCII from the file name's extension.
	 */
	public static String getFileFormat(File file) {
		// Case-insensitive, so "A.FTS" counts as FITS.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".fits") || name.endsWith(".fts") || name.endsWith(".fit")) {
			return "FITS";
		} else if (name.endsWith(".cdf")) {
			return "CDF";
		} else if (isTarFile(name)) {
			return "TAR";
		}
		// Any other extension, or none at all, counts as ASCII.
		return "ASCII";
	}

	/**
	 * Returns the detector of the first map key that the file name contains, or null.
	 */
	public static String getDetectorFromMissionLongFileName(String fileName,
			Map<String, String> detectorMap) {
		// The first match in map iteration order wins.
		for (Map.Entry<String, String> entry : detectorMap.entrySet()) {
			if (fileName.contains(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Checks if the file name is one of the comma-separated names of the property value.
	 */
	public static Boolean isMissionLongFile(String longMissionFilesPropValue, String fileName) {
		// A null property means no file is a long file. Example: " a.dat , b.dat" matches "b.dat"
		// but not "b". Never returns null.
		return longMissionFilesPropValue != null
				&& Arrays.asList(longMissionFilesPropValue.trim().split("\\s*,\\s*")).contains(fileName);
	}

	/**
	 * Returns what follows "DETECTOR =" (or ":") on the first line holding it, or "" when no line
	 * does. A .tar.gz or .tgz file is read through its first entry.
	 */
	public static String getDetectorFromMissionLongVirgoFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		if (isTarFile(file.getName().toLowerCase())) {
			TarArchiveInputStream tar = new TarArchiveInputStream(new GzipCompressorInputStream(in));
			// Only the first tar entry is read; later entries are never searched.
			tar.getNextEntry();
			in = tar;
		}
		// Closing the reader also closes the tar, gzip and file streams beneath it. Text is
		// decoded with the platform default charset.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher matcher = DETECTOR_PATTERN.matcher(line);
				// Uses find(), not matches(), so DETECTOR may appear anywhere in the line, even
				// inside a longer word.
				if (matcher.find()) {
					return matcher.group(1).trim();
				}
			}
		}
		// Gives an empty string, not null, when no line names a detector.
		return "";
	}

	private static boolean isTarFile(String lowerCaseName) {
		return lowerCaseName.endsWith(".tar.gz") || lowerCaseName.endsWith(".tgz");
	}
}
