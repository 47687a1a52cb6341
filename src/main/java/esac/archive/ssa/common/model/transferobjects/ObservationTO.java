/*
 * Carries the values shared by every instrument's observation. QueryManagerService.getColumns maps
 * each of these fields to a snake-case column of the same name, in declaration order, and the
 * instrument subclasses append their own columns after these. Every field is a wrapper type, so an
 * unset value reaches the insert as null rather than as zero or false. The file path and name
 * together pick the row that an overwriting ingest deletes before it inserts.
 */
package esac.archive.ssa.common.model.transferobjects;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One observation: one archived file and the values read from it. Base of the instrument observations.
 */
public class ObservationTO {

	/**
	 * Directory part of the file. Together with fileName it keys the overwrite DELETE in
	 * doIngestObservation, the same split the ingestion queue uses.
	 */
	private String filePath;
	private String fileName;
	private String fileFormat;
	/**
	 * A Long, so an unknown size stays null instead of becoming 0.
	 */
	private Long fileSize;
	private String observatoryName;
	/**
	 * The LASCO lookup and delete in QueryManagerService match rows whose instrument_name is
	 * "LASCO".
	 */
	private String instrumentName;
	/**
	 * Second key of the LASCO lookup, next to the begin date; IngestServerTest expects the VIRGO
	 * detector read from the file to land here.
	 */
	private String observingMode;
	private String observationType;
	/**
	 * QueryManagerService.prepare wraps this in a Timestamp with the same milliseconds. The LASCO
	 * lookup compares it for equality, so a date one millisecond off finds no row.
	 */
	private Date beginDate;
	private Date endDate;
	private String processingLevel;
	/**
	 * A Boolean wrapper, so null means not known and is passed to the insert unchanged.
	 */
	private Boolean calibrated;
	private String wavelengthRange;
	private String scienceObject;
	private String scienceObjective;
	/**
	 * BigDecimal keeps the decimal value exact on its way to the column.
	 */
	private BigDecimal temporalResolution;
	private String dataDimensions;
	private String positionOfFov;
	private String sizeOfFov;
	private String spatialResolution;
	/**
	 * Null when unset, not 0, because it is an Integer.
	 */
	private Integer exposureCount;
	private BigDecimal exposureTimes;
	/**
	 * Kept apart from observingMode; each one goes to its own column.
	 */
	private String observationMode;
	private String observationName;
	private String origin;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public String getObservatoryName() {
		return observatoryName;
	}

	public void setObservatoryName(String observatoryName) {
		this.observatoryName = observatoryName;
	}

	public String getInstrumentName() {
		return instrumentName;
	}

	public void setInstrumentName(String instrumentName) {
		this.instrumentName = instrumentName;
	}

	public String getObservingMode() {
		return observingMode;
	}

	public void setObservingMode(String observingMode) {
		this.observingMode = observingMode;
	}

	public String getObservationType() {
		return observationType;
	}

	public void setObservationType(String observationType) {
		this.observationType = observationType;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getProcessingLevel() {
		return processingLevel;
	}

	public void setProcessingLevel(String processingLevel) {
		this.processingLevel = processingLevel;
	}

	public Boolean getCalibrated() {
		return calibrated;
	}

	public void setCalibrated(Boolean calibrated) {
		this.calibrated = calibrated;
	}

	public String getWavelengthRange() {
		return wavelengthRange;
	}

	public void setWavelengthRange(String wavelengthRange) {
		this.wavelengthRange = wavelengthRange;
	}

	public String getScienceObject() {
		return scienceObject;
	}

	public void setScienceObject(String scienceObject) {
		this.scienceObject = scienceObject;
	}

	public String getScienceObjective() {
		return scienceObjective;
	}

	public void setScienceObjective(String scienceObjective) {
		this.scienceObjective = scienceObjective;
	}

	public BigDecimal getTemporalResolution() {
		return temporalResolution;
	}

	public void setTemporalResolution(BigDecimal temporalResolution) {
		this.temporalResolution = temporalResolution;
	}

	public String getDataDimensions() {
		return dataDimensions;
	}

	public void setDataDimensions(String dataDimensions) {
		this.dataDimensions = dataDimensions;
	}

	public String getPositionOfFov() {
		return positionOfFov;
	}

	public void setPositionOfFov(String positionOfFov) {
		this.positionOfFov = positionOfFov;
	}

	public String getSizeOfFov() {
		return sizeOfFov;
	}

	public void setSizeOfFov(String sizeOfFov) {
		this.sizeOfFov = sizeOfFov;
	}

	public String getSpatialResolution() {
		return spatialResolution;
	}

	public void setSpatialResolution(String spatialResolution) {
		this.spatialResolution = spatialResolution;
	}

	public Integer getExposureCount() {
		return exposureCount;
	}

	public void setExposureCount(Integer exposureCount) {
		this.exposureCount = exposureCount;
	}

	public BigDecimal getExposureTimes() {
		return exposureTimes;
	}

	public void setExposureTimes(BigDecimal exposureTimes) {
		this.exposureTimes = exposureTimes;
	}

	public String getObservationMode() {
		return observationMode;
	}

	public void setObservationMode(String observationMode) {
		this.observationMode = observationMode;
	}

	public String getObservationName() {
		return observationName;
	}

	public void setObservationName(String observationName) {
		this.observationName = observationName;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}
}
