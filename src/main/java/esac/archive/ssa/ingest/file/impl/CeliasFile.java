/*
 * Builds one CELIAS observation record from a file and sends it for ingestion. ingestFile must run
 * first. It creates the transfer object and fills the time range, detector, observation type,
 * processing level and resolution by one of three paths: the mission-long file name, the CDF
 * header, or a plasma-moment file name. It then adds the common file fields. storeDatabaseInfo
 * hands that same object to the query manager service, so the object is per-instance state shared
 * by both calls and by the protected getter.
 */
package esac.archive.ssa.ingest.file.impl;

import esac.archive.ssa.common.model.transferobjects.CeliasObservationTO;
import esac.archive.ssa.ingest.err.IngestException;
import esac.archive.ssa.ingest.file.SohoFile;
import esac.archive.ssa.ingest.file.SohoIngestedFile;
import esac.archive.ssa.ingest.helper.ServiceHelper;
import esac.archive.ssa.ingest.util.IngestConstants;
import esac.archive.ssa.ingest.util.Utils;
import esac.archive.ssa.parser.CDFParser;
import esac.archive.ssa.parser.util.ParserConstants;
import esac.archive.ssa.parser.util.ParserUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CeliasFile extends SohoIngestedFile implements SohoFile {

    private Log log = LogFactory.getLog(CeliasFile.class);

    /**
     * Instrument name passed to Utils.isMissionLongFile to recognise mission-long files by their
     * name.
     */
    private static final String INSTRUMENT = "CELIAS";

    // Format for plasma moment files: YYYY_DDD_HHmm.pm
    private static final Pattern PmNamePattern = Pattern.compile("(\\d{4})\\_(\\d{3})\\_(\\d{2})(\\d{2})\\.pm");

    /**
     * Null until ingestFile runs; each ingestFile call replaces it with a fresh object, and
     * storeDatabaseInfo sends whatever it holds at that moment.
     */
    private CeliasObservationTO celiasObservationTO;
    /**
     * Fixed observing mode given to plasma-moment files, whose detector is not read from the file.
     */
    private static final String ASCII_FORMAT_DETECTOR = "PM";

    public CeliasFile() {
    }

    @Override
    public final void storeDatabaseInfo() throws IngestException {
        try {

            log.debug("Sending observation to ingest...");
            ServiceHelper.getQueryManagerService().doIngestObservation(celiasObservationTO, OVERWRITE_DATA);

        }
        catch (Exception e) {
            log.error("IngestException in CeliasFile [" + getFilesystemFile() + "]", e);
            throw new IngestException("IngestException in CeliasFile [" + getFilesystemFile() + "]", e);
        }
    }

    @Override
    public final void ingestFile() throws IngestException {
        try {
            String fileFormat = ParserUtils.getFileFormat(getFilesystemFile());

            // A new object per call, so values from an earlier file never carry over.
            celiasObservationTO = new CeliasObservationTO();

            // Let's assume we handle solar wind data
            String scienceObject = "SW";
            if(Utils.isMissionLongFile(getFilesystemFile().getName(), INSTRUMENT)){
                populateMissionLongFile();
            }
            else if ("CDF".equalsIgnoreCase(fileFormat)) {
                populateCDFFiles();
            }
            else{
                populateDefFiles();
            }

            celiasObservationTO.setObservatoryName("SOHO");
            celiasObservationTO.setInstrumentName("CELIAS");
            celiasObservationTO.setFileFormat(fileFormat);
            celiasObservationTO.setFilePath(getFilesystemFile().getParent());
            celiasObservationTO.setFileName(getFilesystemFile().getName());
            celiasObservationTO.setFileSize(getFileSize());
            // Science object is "SW" on every branch.
            celiasObservationTO.setScienceObject(scienceObject);

        }
        catch (Exception e) {
            log.error("IngestException in CeliasFile [" + getFilesystemFile() + "]", e);
            throw new IngestException("IngestException in CeliasFile [" + getFilesystemFile() + "]", e);
        }
    }

    /**
     * Mission-long files take their detector from the file name via CELIAS_DETECTOR_MAP,
     * optionally renamed through CeliasDetectorMap, and are always marked calibrated at level L2.
     */
    private void populateMissionLongFile() {

        // Get detecor name
        String detectorName = ParserUtils.getDetectorFromMissionLongFileName(
                getFilesystemFile().getName(),
                ParserConstants.CELIAS_DETECTOR_MAP);

        // A name with no known detector stops ingestion here; ingestFile wraps the exception into
        // IngestException.
        if(detectorName == null){
            throw new IllegalStateException("No detector name found for " +
                    "mission long file " + getFilesystemFile());
        }
        if(IngestConstants.CeliasDetectorMap.containsKey(detectorName)){
            detectorName = IngestConstants.CeliasDetectorMap.get(detectorName);
        }

        Boolean calibrated = Boolean.TRUE;
        String processingLevel = ParserConstants.PROC_LEVEL.L2.getLabel();

        // Get observation type
        String observationType = null;
        // Default observation type is looked up by the upper-cased detector; it may stay null, and
        // obtainObsType can still replace it from the file name.
        if(IngestConstants.CELIAS_ML_OBS_TYPE.containsKey(detectorName.toUpperCase())){
            observationType = IngestConstants.CELIAS_ML_OBS_TYPE.get(detectorName.toUpperCase());
        }
        observationType = obtainObsType(observationType);

        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        // Mission long files cover the whole mission up to now
        startDate.setTime(IngestConstants.SOHO_INIT_DATE.getTime());
        // The end is the moment of ingestion, so re-ingesting the same file later moves its end
        // date forward.
        endDate.setTime(Calendar.getInstance().getTime());

        // Best guess in the lack of a proper way to obtain that from the file header
        BigDecimal temporalResolution
                = Utils.getCeliasTempResFromFileName(getFilesystemFile().getName());


        // Set the values of the observation
        celiasObservationTO.setCalibrated(calibrated);
        celiasObservationTO.setObservationType(observationType);
        celiasObservationTO.setObservingMode(detectorName);
        celiasObservationTO.setBeginDate(startDate.getTime());
        celiasObservationTO.setEndDate(endDate.getTime());
        celiasObservationTO.setProcessingLevel(processingLevel);
        celiasObservationTO.setTemporalResolution(temporalResolution);
    }

    /**
     * Tries each key of CeliasObsTypeMap as a case-insensitive regular expression that must match
     * the whole file name. The first key that matches, in the map's iteration order, supplies the
     * type; otherwise the given default is returned unchanged. Each key is compiled anew on every
     * call.
     */
    private String obtainObsType(String defObsType)
    {
        // Get observation type
        for(String key : IngestConstants.CeliasObsTypeMap.keySet()) {
            Pattern filePattern =
                    Pattern.compile(key, Pattern.CASE_INSENSITIVE);
            if (filePattern.matcher(getFilesystemFile().getName()).matches()) {
                return IngestConstants.CeliasObsTypeMap.get(key);
            }
        }
        return defObsType;
    }

    /**
     * Reads the CDF header; the parser is closed in the finally block even when a check throws.
     */
    private void populateCDFFiles() throws Exception {

        CDFParser cdfFileParser = new CDFParser(getFilesystemFile().getPath());
        try {
            // Get the processing level, and obtain if the observation is calibrated or not
            String procLevelKey = cdfFileParser.getKey("Data_type");
            // Keeps the text after the last '>', e.g. "X>Y>L1" gives "L1"; that value must be a
            // key of CeliasProcLevelMap or the file is rejected.
            procLevelKey = cutStringTakeLastPart(">", procLevelKey);
            if(!IngestConstants.CeliasProcLevelMap.containsKey(procLevelKey)){
                throw new IllegalStateException("[populateCDFFiles] Unexpected " +
                        "processing level: " + procLevelKey);
            }
            String procLevel =
                    IngestConstants.CeliasProcLevelMap.get(procLevelKey).getLabel();

            // Only level L1 counts as calibrated here; any other mapped level gives false.
            Boolean calibrated = ParserConstants.PROC_LEVEL.L1.getLabel().equals(procLevel);

            // Get detector name
            String detector = cdfFileParser.getKey("Detector");
            // Detector is the text before the first '>', so "D1>extra" gives "D1".
            detector = cutStringTakeFirstPart(">", detector);

            // Get observation type
            String observationType = cdfFileParser.getKey("Series_name");
            observationType = cutStringTakeLastPart(">", observationType);
            observationType = obtainObsType(observationType);

            // Get dates
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            startDate.setTime(cdfFileParser.getBeginTime());
            endDate.setTime(cdfFileParser.getEndTime());

            // Best guess in the lack of a proper way to obtain that from the file header
            BigDecimal tempRes = null;
            // Temporal resolution comes only from the detector lookup; for an unmapped detector
            // the setter below is skipped and the object keeps its own default.
            if (IngestConstants.CeliasTempResMap.containsKey(detector)) {
                tempRes = IngestConstants.CeliasTempResMap.get(detector);
            }

            // Set the values of the observation
            celiasObservationTO.setCalibrated(calibrated);
            celiasObservationTO.setObservationType(observationType);
            celiasObservationTO.setObservingMode(detector);
            celiasObservationTO.setBeginDate(startDate.getTime());
            celiasObservationTO.setEndDate(endDate.getTime());
            celiasObservationTO.setProcessingLevel(procLevel);
            if(tempRes != null) {
                celiasObservationTO.setTemporalResolution(tempRes);
            }
        } finally {
            cdfFileParser.close();
        }
    }

    /**
     * Plasma-moment files take their start from the file name and are taken to run until 23:59 of
     * that same day, with fixed type, mode, level and resolution.
     */
    private void populateDefFiles() throws Exception {

        // The file holds values of parameters (plasma moments) of the data,
        // measured each 5 minutes.

        // In this case we take into account that we are only relying on file info

        // Take the date
        String observationType = "Proton speed and density";
        String detectorName = ASCII_FORMAT_DETECTOR;
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        startDate.setTime(getDateFromFileName(getFilesystemFile().getName()));
        // Example: "2003_045_1230.pm" starts on 2003 day 45 at 12:30:00 and ends the same day at
        // 23:59:00, because seconds and milliseconds stay zero from the copy.
        endDate.setTime(startDate.getTime());
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);

        String processingLevel = ParserConstants.PROC_LEVEL.L1.getLabel();
        Boolean calibrated = Boolean.TRUE;

        // The five-minute sampling step expressed as 300 seconds.
        BigDecimal temporalResolution = new BigDecimal(300);

        // Set the values of the observation
        celiasObservationTO.setCalibrated(calibrated);
        celiasObservationTO.setObservationType(observationType);
        celiasObservationTO.setObservingMode(detectorName);
        celiasObservationTO.setBeginDate(startDate.getTime());
        celiasObservationTO.setEndDate(endDate.getTime());
        celiasObservationTO.setProcessingLevel(processingLevel);
        celiasObservationTO.setTemporalResolution(temporalResolution);
    }

    // Returns the part before the first separator, or the whole string if there is none
    private String cutStringTakeFirstPart(String character, String inputString) throws Exception{
        if(!inputString.contains(character)) {
            return inputString;
        }
        // split takes a regular expression, and ">" has no special meaning there; for ">A" the
        // first part is an empty string.
        String[] stringParts = inputString.split(character);
        return stringParts[0];
    }

    // Returns the part after the last separator, or the whole string if there is none
    private String cutStringTakeLastPart(String character, String inputString) throws Exception{
        if(!inputString.contains(character)) {
            return inputString;
        }
        // split drops trailing empty strings, so "A>B>" yields "B", not an empty string.
        String[] stringParts = inputString.split(character);
        return stringParts[stringParts.length - 1];
    }

    /**
     * Parses YYYY_DDD_HHmm.pm in the default time zone; returns null for a null name and throws
     * IllegalStateException for any other name that does not match.
     */
    private Date getDateFromFileName(String filename) throws Exception{
        log.debug("Into CeliasFile.getDateFromFileName(" + filename + ")");

        if(filename == null){
            return null;
        }
        Matcher matcher = PmNamePattern.matcher(filename);
        if(!matcher.matches()) {
            throw new IllegalStateException("[getDateFromFileName] " +
                    "Invalid name for Celias file " + filename);
        }

        Calendar calendarDate = Calendar.getInstance();
        calendarDate.set(Calendar.YEAR, Integer.valueOf(matcher.group(1)));
        // Day of year counts from 1, so "045" with year 2003 resolves to 14 February.
        calendarDate.set(Calendar.DAY_OF_YEAR, Integer.valueOf(matcher.group(2)));
        calendarDate.set(Calendar.HOUR_OF_DAY, Integer.valueOf(matcher.group(3)));
        calendarDate.set(Calendar.MINUTE, Integer.valueOf(matcher.group(4)));
        // Seconds and milliseconds are cleared because the calendar starts from the current clock
        // and would otherwise keep its values.
        calendarDate.set(Calendar.SECOND, 0);
        calendarDate.set(Calendar.MILLISECOND, 0);

        return calendarDate.getTime();
    }

    /**
     * Exposes the object built by ingestFile to subclasses and package code; it is null before
     * that call.
     */
    protected CeliasObservationTO getCeliasObservationTO() {
        return celiasObservationTO;
    }
}
