/*
 * Stores observations and manages the ingestion queue through plain JDBC. Each public method opens
 * a fresh connection from the soho.ingest.db.* properties and closes it before returning. Every
 * statement goes through prepare, which binds values by position and turns any java.util.Date into
 * a Timestamp. getColumns flattens an ObservationTO, plus its LASCO or SUMER fields, into an
 * ordered column-to-value map, and doIngestObservation turns that map into one INSERT. The queue
 * is read in file name order, and a file leaves it only through doRemoveIngestQueue, which
 * IngestServer calls after the file is stored.
 */
package esac.archive.ssa.ingest.helper;

import esac.archive.ssa.common.model.transferobjects.LascoObservationTO;
import esac.archive.ssa.common.model.transferobjects.ObservationTO;
import esac.archive.ssa.common.model.transferobjects.SumerObservationTO;
import esac.archive.ssa.ingest.util.ConfigProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads and writes the archive database: the observation table and the ingestion queue.
 */
public class QueryManagerService {

	private static Log log = LogFactory.getLog(QueryManagerService.class);

	// The LASCO row of a begin date and detector
	private static final String LASCO_OBSERVATION =
			" FROM observation WHERE instrument_name = ? AND begin_date = ? AND observing_mode = ?";

	/**
	 * Opens a new connection on every call; each caller closes it with try-with-resources.
	 */
	private Connection getConnection() throws SQLException {
		return DriverManager.getConnection(ConfigProperties.getProperty("soho.ingest.db.url"),
				ConfigProperties.getProperty("soho.ingest.db.user"),
				ConfigProperties.getProperty("soho.ingest.db.password"));
	}

	/**
	 * Stores the observation as one row. With overwrite, the row of the same file is replaced.
	 */
	public void doIngestObservation(ObservationTO observation, boolean overwrite) throws SQLException {
		// Built before connecting, so the column names and the VALUES marks below both come from
		// this one map.
		Map<String, Object> columns = getColumns(observation);
		try (Connection connection = getConnection()) {
			// The delete matches file_path and file_name, so ingesting a file again replaces its
			// row instead of adding a second one. Nothing here changes auto-commit, so under the
			// JDBC default the DELETE and the INSERT each commit on their own.
			if (overwrite) {
				update(connection, "DELETE FROM observation WHERE file_path = ? AND file_name = ?",
						observation.getFilePath(), observation.getFileName());
			}
			// One ? per column, e.g. 3 columns give "?, ?, ?". The LinkedHashMap returns keySet
			// and values in the same order, so each value binds to its own column name.
			String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
			update(connection, "INSERT INTO observation (" + String.join(", ", columns.keySet())
					+ ") VALUES (" + marks + ")", columns.values().toArray());
		}
		log.info("Observation of [" + observation.getFileName() + "] stored");
	}

	/**
	 * Returns the LASCO observation with this begin date and detector, or null.
	 */
	public LascoObservationTO doQueryLascoObservation(Date beginDate, String observingMode)
			throws SQLException {
		// LASCO_OBSERVATION supplies the FROM and WHERE parts, so the three bound values are
		// "LASCO", the begin date and the detector, in that order.
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection, "SELECT file_path, file_name, "
						+ "begin_date, observing_mode" + LASCO_OBSERVATION, "LASCO", beginDate, observingMode);
				ResultSet result = statement.executeQuery()) {
			// Only the first matching row is read; any further matches are ignored.
			if (!result.next()) {
				return null;
			}
			LascoObservationTO observation = new LascoObservationTO();
			observation.setFilePath(result.getString(1));
			observation.setFileName(result.getString(2));
			// Turns the Timestamp back into a plain Date. A NULL begin_date cannot come back here,
			// because the WHERE compared it with a value.
			observation.setBeginDate(new Date(result.getTimestamp(3).getTime()));
			observation.setObservingMode(result.getString(4));
			return observation;
		}
	}

	/**
	 * Deletes every LASCO row with this begin date and detector, using the same WHERE clause as
	 * doQueryLascoObservation.
	 */
	public void doDeleteLascoObservation(Date beginDate, String observingMode) throws SQLException {
		try (Connection connection = getConnection()) {
			update(connection, "DELETE" + LASCO_OBSERVATION, "LASCO", beginDate, observingMode);
		}
	}

	/**
	 * When nothing matches, executeUpdate only counts zero rows, so no error is raised.
	 */
	public void doRemoveIngestQueue(String filePath, String fileName) throws SQLException {
		try (Connection connection = getConnection()) {
			update(connection, "DELETE FROM ingest_queue WHERE file_path = ? AND file_name = ?",
					filePath, fileName);
		}
	}

	/**
	 * Returns the queued files in file name order.
	 */
	public List<File> doQueryIngestQueue() throws SQLException {
		// An empty queue gives an empty list, not null.
		List<File> files = new ArrayList<File>();
		// Sorted by file name and then by path, so files with the same name in different
		// directories come out in path order.
		try (Connection connection = getConnection();
				PreparedStatement statement = prepare(connection,
						"SELECT file_path, file_name FROM ingest_queue ORDER BY file_name, file_path");
				ResultSet result = statement.executeQuery()) {
			while (result.next()) {
				// new File(parent, child) rebuilds the path that IngestServer later splits again
				// with getParent and getName.
				files.add(new File(result.getString(1), result.getString(2)));
			}
		}
		return files;
	}

	/**
	 * The order of the puts sets the column order of the INSERT. A null value still gets its key,
	 * so every common column always appears in the statement.
	 */
	private Map<String, Object> getColumns(ObservationTO o) {
		Map<String, Object> columns = new LinkedHashMap<String, Object>();
		columns.put("file_path", o.getFilePath());
		columns.put("file_name", o.getFileName());
		columns.put("file_format", o.getFileFormat());
		columns.put("file_size", o.getFileSize());
		columns.put("observatory_name", o.getObservatoryName());
		columns.put("instrument_name", o.getInstrumentName());
		columns.put("observing_mode", o.getObservingMode());
		columns.put("observation_type", o.getObservationType());
		columns.put("begin_date", o.getBeginDate());
		columns.put("end_date", o.getEndDate());
		columns.put("processing_level", o.getProcessingLevel());
		columns.put("calibrated", o.getCalibrated());
		columns.put("wavelength_range", o.getWavelengthRange());
		columns.put("science_object", o.getScienceObject());
		columns.put("science_objective", o.getScienceObjective());
		columns.put("temporal_resolution", o.getTemporalResolution());
		columns.put("data_dimensions", o.getDataDimensions());
		columns.put("position_of_fov", o.getPositionOfFov());
		columns.put("size_of_fov", o.getSizeOfFov());
		columns.put("spatial_resolution", o.getSpatialResolution());
		columns.put("exposure_count", o.getExposureCount());
		columns.put("exposure_times", o.getExposureTimes());
		columns.put("observation_mode", o.getObservationMode());
		columns.put("observation_name", o.getObservationName());
		columns.put("origin", o.getOrigin());
		// LASCO and SUMER both write angle_of_fov, so that one column holds text from either
		// source.
		if (o instanceof LascoObservationTO) {
			LascoObservationTO lasco = (LascoObservationTO) o;
			columns.put("angle_of_fov", lasco.getAngleOfFov());
			columns.put("file_orig", lasco.getFileOrig());
			columns.put("compression", lasco.getCompression());
			columns.put("filter", lasco.getFilter());
			columns.put("polarizer", lasco.getPolarizer());
		} else if (o instanceof SumerObservationTO) {
			SumerObservationTO sumer = (SumerObservationTO) o;
			// toPlainString avoids exponent notation, e.g. 1E+2 is stored as "100".
			columns.put("angle_of_fov", sumer.getAngleOfFov() == null ? null
					: sumer.getAngleOfFov().toPlainString());
			columns.put("units", sumer.getUnits());
			columns.put("wave_list", sumer.getWaveList());
			columns.put("spectral_resolution", sumer.getSpectralResolution());
			columns.put("observer", sumer.getObserver());
			// These nested columns are added only when the study, campaign or slit is set, so the
			// INSERT's column list varies with what a SUMER observation holds.
			if (sumer.getStudy() != null) {
				columns.put("study_id", sumer.getStudy().getId());
				columns.put("study_name", sumer.getStudy().getName());
				if (sumer.getStudy().getCampaign() != null) {
					// study_campaign_number is the study's campaign, while campaign_number below
					// is the observation's own; they come from separate objects.
					columns.put("study_campaign_number", sumer.getStudy().getCampaign().getNumber());
				}
			}
			if (sumer.getCampaign() != null) {
				columns.put("campaign_number", sumer.getCampaign().getNumber());
			}
			if (sumer.getScienceSlit() != null) {
				columns.put("slit_id", sumer.getScienceSlit().getSlitId());
			}
		}
		return columns;
	}

	/**
	 * For statements without results; the statement is closed as soon as it has run.
	 */
	private void update(Connection connection, String sql, Object... values) throws SQLException {
		try (PreparedStatement statement = prepare(connection, sql, values)) {
			statement.executeUpdate();
		}
	}

	private PreparedStatement prepare(Connection connection, String sql, Object... values)
			throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		// JDBC parameters count from 1, so array index i binds parameter i + 1.
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			// A java.util.Date, Timestamp included, becomes a Timestamp with the same
			// milliseconds. Any other value, null included, goes to setObject unchanged.
			statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
		}
		// The statement is returned open; the caller closes it.
		return statement;
	}
}
