/*
 * Builds a LASCO observation record from a FITS header and stores it, resolving clashes with an
 * observation already in the database. ingestFile must run first: it reads header keywords into
 * lascoObservationTO and keeps the header's DATE in dateOfFileCreation. storeDatabaseInfo then
 * queries for an existing observation with the same begin date and observing mode.
 * handleDuplicatedLascoFiles compares creation dates, keeps the newer file and removes the loser
 * from disk and from the database or queue. Only if the incoming file wins is its record ingested.
 */
package esac.archive.ssa.ingest.file.impl;

import esac.archive.ssa.common.model.transferobjects.LascoObservationTO;
import esac.archive.ssa.common.model.transferobjects.ScienceObjectTO;
import esac.archive.ssa.ingest.err.IngestException;
import esac.archive.ssa.ingest.file.SohoFile;
import esac.archive.ssa.ingest.file.SohoIngestedFile;
import esac.archive.ssa.ingest.helper.ServiceHelper;
import esac.archive.ssa.parser.DateCommonsParser;
import esac.archive.ssa.parser.JFitsParser;
import esac.archive.ssa.parser.Parser;
import esac.archive.ssa.parser.util.ParserConstants;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LascoFile extends SohoIngestedFile implements SohoFile {

    private Log log = LogFactory.getLog(LascoFile.class);

    private static final String FILE_FORMAT_TYPE = "FITS";

    /**
     * Filled by ingestFile and read by storeDatabaseInfo and the duplicate handling; null until
     * ingestFile has run.
     */
    private LascoObservationTO lascoObservationTO;

    /**
     * Creation date from this file's DATE header keyword, set in ingestFile and compared with the
     * stored duplicate's.
     */
    private Calendar dateOfFileCreation;

    public LascoFile() {
    }

    @Override
    public final void storeDatabaseInfo() throws IngestException {
        try {

            LascoObservationTO duplicateLascoObservation =
                    ServiceHelper.getQueryManagerService().doQueryLascoObservation(
                            lascoObservationTO.getBeginDate(),
                            lascoObservationTO.getObservingMode());

            boolean newFileShouldBeIngested =
                    handleDuplicatedLascoFiles(duplicateLascoObservation);

            // The stored file is newer, so this file has already been dropped from disk and queue,
            // and nothing is ingested.
            if (!newFileShouldBeIngested) {
                return;
            }

            log.debug("Sending observation to ingest...");
            ServiceHelper.getQueryManagerService().doIngestObservation(
                    lascoObservationTO, OVERWRITE_DATA);

        }
        catch (Exception e) {
            log.error("IngestException in LascoFile [" + getFilesystemFile() + "]", e);
            throw new IngestException("IngestException in LascoFile [" + getFilesystemFile() + "]", e);
        }
    }

    // return true if this file should be ingested;
    // return false if current file should NOT be ingested
    private Boolean handleDuplicatedLascoFiles(
            LascoObservationTO duplicateLascoObservation) throws Exception {

        if (duplicateLascoObservation == null) {
            return true;
        }

        File duplicateLascoObservationFile =
                new File (duplicateLascoObservation.getFilePath(),
                        duplicateLascoObservation.getFileName());
        log.warn("Found a duplicated Lasco file! " +
                duplicateLascoObservationFile.getAbsolutePath());

        Calendar dateOfDuplicatedFileCreation =
                retrieveDateOfCreationOfLascoFile(duplicateLascoObservationFile);

        // after() is strict, so equal creation dates fall through and the incoming file replaces
        // the stored one.
        if (dateOfDuplicatedFileCreation != null &&
                dateOfDuplicatedFileCreation.after(dateOfFileCreation)) {
            removeFileToIngest(duplicateLascoObservationFile);
            return false;
        }

        log.info("Remove lasco observation in the DB " +
                duplicateLascoObservation.getFileName());
        // The old database row is deleted before the new one is ingested, keyed by the same begin
        // date and observing mode the query used.
        ServiceHelper.getQueryManagerService().doDeleteLascoObservation(
                duplicateLascoObservation.getBeginDate(),
                lascoObservationTO.getObservingMode());

        // A non-null creation date means the old file was found on disk. It is left alone when it
        // has the same path as this file, since that path is the incoming file itself.
        if (dateOfDuplicatedFileCreation != null &&
                !duplicateLascoObservationFile.getAbsolutePath().equals(
                getFilesystemFile().getAbsolutePath())) {
            log.info("Deleting File [" + duplicateLascoObservationFile +
                    "] from the filesystem...");
            boolean success = duplicateLascoObservationFile.delete();
            // A failed delete aborts the whole ingest through storeDatabaseInfo's catch.
            if (!success) {
                throw new IngestException("Lasco File [" +
                        duplicateLascoObservationFile + "] not deleted after " +
                        "finding newer instance in ingestion queue!");
            }
        }
        return true;
    }

    /**
     * Discards the incoming copy. It deletes the file from disk unless it is the very file
     * recorded in the database, then removes its ingestion-queue entry by directory and name.
     */
    private void removeFileToIngest(
            File duplicateLascoObservationFile) throws Exception {
        log.info("Keeping Lasco File in database, deleting copy found in " +
                "ingestion queue...");

        log.info("Deleting File [" +
                getFilesystemFile() + "] from the filesystem...");
        // Check that this is not the same file
        if (!duplicateLascoObservationFile.getAbsolutePath().equals(
                getFilesystemFile().getAbsolutePath())) {
            boolean success = getFilesystemFile().delete();
            if (!success) {
                throw new IngestException("Lasco File [" + getFilesystemFile() +
                        "] not deleted after finding newer instance in database!");
            }
        }

        log.info("Remove ingestion queue info about this file from database...");
        ServiceHelper.getQueryManagerService().doRemoveIngestQueue(
                getFilesystemFile().getParent(),
                getFilesystemFile().getName());
    }

    @Override
    public final void ingestFile() throws IngestException {
        try {
            Parser fitsParser = new JFitsParser(getFilesystemFile().getPath(), 0);
            lascoObservationTO = new LascoObservationTO();

            String exposureTimes = fitsParser.getKey("EXPTIME");

            String dateobs1 = fitsParser.getKey("DATE_OBS");
            String dateobs2 = fitsParser.getKey("DATE-OBS");

            // Date and time may appear under underscore or hyphen keyword names. When both forms
            // are present they must agree or the file is rejected; the underscore form is used
            // when present.
            if (dateobs1 != null && dateobs2 != null && !dateobs1.equals(dateobs2))
                throw new IngestException("Start Date consistency check failed ["
                        + dateobs1 + "]<>[" + dateobs2 +
                        "] for file [" + getFilesystemFile().getName() + "]");

            String dateString = dateobs1;
            if (dateString == null)
                dateString = dateobs2;

            String timeObs1 = fitsParser.getKey("TIME_OBS");
            String timeObs2 = fitsParser.getKey("TIME-OBS");

            if (timeObs1 != null && timeObs2 != null && !timeObs1.equals(timeObs2))
                throw new IngestException("Start Time consistency check failed [" + timeObs1 +
                        "]<>[" + timeObs2 + "] for file [" + getFilesystemFile().getName() + "]");

            String timeString = timeObs1;
            if (timeString == null)
                timeString = timeObs2;

            Calendar startDate = Calendar.getInstance();
            // Date and time are joined with "T" and parsed as one date-time string.
            startDate.setTime(DateCommonsParser.parseDate(dateString + "T" + timeString));
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(startDate.getTime());

            String dateOfFileString = fitsParser.getKey("DATE");
            dateOfFileCreation = Calendar.getInstance();
            // Kept in the field so handleDuplicatedLascoFiles can later compare it with the stored
            // file's DATE.
            dateOfFileCreation.setTime(DateCommonsParser.parseDate(dateOfFileString));

            BigDecimal exposureTimeSeconds = new BigDecimal(exposureTimes);
            BigDecimal exposureTimeMilliseconds = exposureTimeSeconds.multiply(new BigDecimal(1000));

            // End date is start plus EXPTIME: "17.3" seconds gives 17300 ms, and intValue drops
            // any fraction of a millisecond.
            endDate.add(Calendar.MILLISECOND, exposureTimeMilliseconds.intValue());

            String instrumentName = fitsParser.getKey("INSTRUME");
            String detectorName = fitsParser.getKey("DETECTOR");
            String object = "COR";

            // Concatenate the values with a "," delimiter
            String dataDimensions =
                    concatenateKeywordsFromFitsFile("CTYPE", fitsParser) + "," +
                            concatenateKeywordsFromFitsFile("NAXIS", fitsParser);
            String positionOfFov = concatenateKeywordsFromFitsFile("CRVAL", fitsParser);
            String angleOfFov = concatenateKeywordsFromFitsFile("CROTA", fitsParser);
            // Size of field of view reuses the NAXIS values already placed in dataDimensions.
            String sizeOfFov = concatenateKeywordsFromFitsFile("NAXIS", fitsParser);
            String wavelengthRange = "";
            // Only detector C1 records a wavelength from WAVELENG; other detectors keep an empty
            // string.
            if (detectorName.equalsIgnoreCase("C1"))
                wavelengthRange = fitsParser.getKey("WAVELENG");
            String spatialResolution = concatenateKeywordsFromFitsFile("CDELT", fitsParser);
            String exposureCount = "1";
            String observationMode = fitsParser.getKey("LP_NUM");
            String observationType = fitsParser.getKey("FILTER");
            // The trimmed filter value is used both as observation type and as filter.
            if (observationType != null)
                observationType = observationType.trim();
            String observationName = fitsParser.getKey("OS_NUM");
            String origin = "Naval Research Laboratory";
            String processingLevel = fitsParser.getKey("LEVEL");

            // LEVEL is parsed as a float and rounded: "1.0" or "0.5" gives L1, "1.5" or "2" gives
            // L2, and a missing or any other value gives L0. L0 is the only level marked
            // uncalibrated below.
            if (processingLevel != null && 1 == Math.round(Float.parseFloat(processingLevel.trim())))
                processingLevel = ParserConstants.PROC_LEVEL.L1.getLabel();
            else if (processingLevel != null && 2 == Math.round(Float.parseFloat(processingLevel.trim())))
                processingLevel = ParserConstants.PROC_LEVEL.L2.getLabel();
            else
                processingLevel = ParserConstants.PROC_LEVEL.L0.getLabel();

            String compression = fitsParser.getKey("COMPRSSN");
            String polarizer = fitsParser.getKey("POLAR");
            if (polarizer != null)
                polarizer = polarizer.trim();
            String fileOrig = fitsParser.getKey("FILEORIG");

            ScienceObjectTO scienceObjectTO = new ScienceObjectTO();
            // The science object is always "COR"; ScienceObjectTO only carries it to the setter.
            scienceObjectTO.setObjectId(object);
            lascoObservationTO.setObservingMode(detectorName);
            lascoObservationTO.setBeginDate(startDate.getTime());
            lascoObservationTO.setEndDate(endDate.getTime());
            lascoObservationTO.setFileFormat(FILE_FORMAT_TYPE);
            lascoObservationTO.setFilePath(getFilesystemFile().getParent());
            lascoObservationTO.setFileName(getFilesystemFile().getName());
            lascoObservationTO.setFileSize(getFileSize());
            lascoObservationTO.setInstrumentName(instrumentName);
            lascoObservationTO.setObservationType(observationType);
            lascoObservationTO.setObservatoryName("SOHO");
            lascoObservationTO.setProcessingLevel(processingLevel);
            lascoObservationTO.setWavelengthRange(wavelengthRange);
            lascoObservationTO.setScienceObject(scienceObjectTO.getObjectId());
            lascoObservationTO.setScienceObjective(null);
            lascoObservationTO.setCalibrated(!ParserConstants.PROC_LEVEL.L0.getLabel().equals(processingLevel));
            // Trimmed when present; a null stays null.
            lascoObservationTO.setFileOrig(fileOrig == null ? fileOrig : fileOrig.trim());
            lascoObservationTO.setDataDimensions(dataDimensions);
            lascoObservationTO.setPositionOfFov(positionOfFov);
            lascoObservationTO.setAngleOfFov(angleOfFov);
            lascoObservationTO.setSizeOfFov(sizeOfFov);
            lascoObservationTO.setSpatialResolution(spatialResolution);
            // Exposure count is fixed at one per file.
            lascoObservationTO.setExposureCount(Integer.parseInt(exposureCount));
            lascoObservationTO.setExposureTimes(new BigDecimal(exposureTimes));
            lascoObservationTO.setObservationMode(observationMode);
            lascoObservationTO.setObservationName(observationName);
            lascoObservationTO.setOrigin(origin);
            lascoObservationTO.setCompression(compression);
            lascoObservationTO.setFilter(observationType);
            lascoObservationTO.setPolarizer(polarizer);
        }
        catch (Exception e) {
            log.error("IngestException in LascoFile [" + getFilesystemFile() + "]", e);
            throw new IngestException("IngestException in LascoFile [" + getFilesystemFile() + "]", e);
        }
    }

    /**
     * Reads DATE from the given file's FITS header. It returns null when the file is null or not
     * on disk, which tells handleDuplicatedLascoFiles that the stored file can be neither compared
     * nor deleted.
     */
    private Calendar retrieveDateOfCreationOfLascoFile(
            File duplicateLascoObservationFile) throws Exception {

        log.debug("Into LascoFile.retrieveDateOfCreationOfLascoFile(" +
                duplicateLascoObservationFile + ")");
        if (duplicateLascoObservationFile != null &&
                duplicateLascoObservationFile.exists()) {
            Parser fitsParser =
                    new JFitsParser(duplicateLascoObservationFile.getPath(), 0);

            String dateOfDuplicatedFileString = fitsParser.getKey("DATE");
            Calendar dateOfDuplicatedFileCreation = Calendar.getInstance();

            dateOfDuplicatedFileCreation.setTime(
                    DateCommonsParser.parseDate(dateOfDuplicatedFileString));
            return dateOfDuplicatedFileCreation;
        }
        log.error("Input File in LascoFile.retrieveDateOfCreationOfLascoFile(" +
                duplicateLascoObservationFile + ") cannot be null (or not existing)");
        return null;
    }

    /**
     * Null before ingestFile has run.
     */
    public LascoObservationTO getLascoObservationTO() {
        return lascoObservationTO;
    }
}
