package esac.archive.ssa.ingest.file.impl;

import esac.archive.ssa.common.model.transferobjects.CampaignTO;
import esac.archive.ssa.common.model.transferobjects.ScienceSlitTO;
import esac.archive.ssa.common.model.transferobjects.StudyTO;
import esac.archive.ssa.common.model.transferobjects.SumerObservationTO;
import esac.archive.ssa.ingest.err.IngestException;
import esac.archive.ssa.ingest.file.SohoFile;
import esac.archive.ssa.ingest.file.SohoIngestedFile;
import esac.archive.ssa.ingest.helper.ServiceHelper;
import esac.archive.ssa.parser.FITSParser;
import esac.archive.ssa.parser.Parser;
import esac.archive.ssa.parser.util.ParserConstants;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ingests one SUMER observation. The ingested file is the .tgz archive, but metadata is read from
 * the .fits file next to it. File name, path and size in the transfer object always describe the
 * .tgz file.
 */
public class SumerFile extends SohoIngestedFile
        implements SohoFile {

    /** Logging facilities */
    private Log log = LogFactory.getLog(SumerFile.class);
    
    /** Sumer compressed file extension */
    private static final String COMPRESS_SUFFIX = ".tgz";

    /** Sumer FITS file extension */
    private static final String FITS_SUFFIX = ".fits";
    
    /** Decimal formatter for float values to only contain 2 decimals */
    private static DecimalFormat df2 = new DecimalFormat("#.##");

    /** Keeps all data retrieved from file in a SumerObservationTO */
    private SumerObservationTO sumerObservationTO;

    /**
     * Stores the retrieved data in the database through the Query Manager.
     * 
     * @throws IngestException
     */
    @Override
    public final void storeDatabaseInfo() throws IngestException {

        try {
            log.debug("Sending observation to ingest...");
            
            // Insert via queryManager.ingestObservation
            ServiceHelper.getQueryManagerService()
                    .doIngestObservation(sumerObservationTO, OVERWRITE_DATA);
            
        // If a problem occurs during ingest we do throw ingest exception so that
        // the process stops and no further files are processed.
        } catch (Exception e) {
            log.error("IngestException in SumerFile [" + getFilesystemFile()
                    + "]", e);
            throw new IngestException("IngestException in SumerFile ["
                    + getFilesystemFile() + "]", e);
        }
    }

    /**
     * Generates the .fits file matching the .tgz file of this ingested file.
     * 
     * @return the .fits file
     */
    private File retrieveFitsFile() {

        // Only the suffix at the end of the path is replaced. For example "/data/s.tgz" becomes
        // "/data/s.fits".
        return new File(getFilesystemFile().getPath().replaceAll(
                Pattern.quote(COMPRESS_SUFFIX) + "$", FITS_SUFFIX));
    }

    /**
     * Method override from SohoFile. It is responsible for retrieving data from
     * the file. All retrieved data must be stored in a SumerObservationTO, that
     * can be later stored in DB.
     */
    @Override
    public final void ingestFile() throws IngestException {

        try {

            // Extract primary header
            Parser fitsParser = new FITSParser(retrieveFitsFile()
                    .getPath(), 0);
            // Extract the 2nd header
            Parser fitsSecondHDUParser = new FITSParser(retrieveFitsFile()
                    .getPath(), 1);

            // Get instrument name
            String instrumentName = fitsParser.getKey("INSTRUME")
                    .trim();
            // Get dates
            Calendar startDate = Calendar.getInstance();
            // The dates are copied into Calendar objects and read back with getTime() when the
            // transfer object is filled.
            startDate.setTime(fitsParser.getDateKey("DATE_OBS"));

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(fitsParser.getDateKey("DATE_END"));

            // Get detector name
            String detectorName = fitsParser.getKey("DETECTOR");
            // This only logs a trial cleanup. The pattern matches "<" followed by literal dots and
            // ">", so "<1> A" is logged unchanged, and the real mapping follows below.
            log.debug("Replacing [" + detectorName + "] by ["
                    + detectorName.replaceFirst("<[.]*>", "") + "]");
            // Only these three exact tagged values are mapped. Any other DETECTOR value is stored
            // exactly as read, untrimmed.
            if (detectorName.trim().equals("<1> A")) {
                detectorName = "A";
            } else if (detectorName.trim().equals("<2> B")) {
                detectorName = "B";
            } else if (detectorName.trim().equals("<3> RSC")) {
                detectorName = "Rear Slit Camera";
            }
            // Get wavelength range
            String waveMin = fitsParser.getKey("WAVEMIN");
            String waveMax = fitsParser.getKey("WAVEMAX");
            // A missing WAVEMIN gives an empty wavelength range.
            String wavelengthRange = waveMin != null ? df2.format(Double
                    .valueOf(waveMin)) : "";
            // A single wavelength is stored on its own. Differing bounds give a range, for example
            // "1200.456" and "1300" become "1200.46-1300".
            if (waveMin != null && waveMax != null
                    && !waveMin.trim().equals(waveMax.trim())) {
                wavelengthRange += "-" + df2.format(Double.valueOf(waveMax));
            }
            // Get science Objective and observation type
            String scienceObjective = fitsParser.getKey("SCI_OBJ");
            // The observation type and the science objective both come from SCI_OBJ.
            String observationType = fitsParser.getKey("SCI_OBJ");

            // Get object being observed (beware of null or empty values)
            String object = fitsParser.getKey("OBJECT");
            // A non-blank OBJECT is upper-cased and "ENG" becomes "N/A". A blank or missing one
            // becomes null.
            if (object != null && !"".equals(object.trim())) {
                object = object.toUpperCase();
                if ("ENG".equals(object.trim())) {
                    object = "N/A";
                } // When "eng" we set that to "N/A", we do nothing otherwise
            } else {
                object = null;
            }
            // Get file's target study
            StudyTO studyTO = null;
            // STUDY_ID must parse as an int, otherwise ingestion of this file fails.
            String studyName = fitsParser.getKey("STUDY_NM");
            String studyNumber = fitsParser.getKey("STUDY_ID");
            log.debug("Found study Name[" + studyName + "] & Id["
                    + studyNumber + "]");
            if (studyName != null && studyNumber != null) {
                // Setting study information
                studyTO = new StudyTO();
                studyTO.setName(studyName.trim());
                studyTO.setId(Integer.parseInt(studyNumber));
            }

            // Get file's target campaign
            CampaignTO campaignTO = null;
            String campaignNumber = fitsParser.getKey("CMP_ID");
            log.debug("Found campaign number ["+ campaignNumber + "]");
            if (campaignNumber != null) {
                // Removes the leading "<...>" tag, for example "<12> 12" becomes "12", so that the
                // rest parses as an int.
                campaignNumber = campaignNumber.replaceFirst("<.*>", "");
                campaignNumber = campaignNumber.trim();
                log.debug("Cleaned campaign number ["+ campaignNumber + "]");
                campaignTO = new CampaignTO();
                campaignTO.setNumber(Integer.parseInt(campaignNumber));
            }

            // Need to create a Observation TO and set all values.
            sumerObservationTO = new SumerObservationTO();

            // When a study exists, the campaign is attached to the study and not to the
            // observation. Only a campaign without a study is set directly on the observation.
            if (studyTO != null && campaignTO != null) {
                studyTO.setCampaign(campaignTO);
                sumerObservationTO.setStudy(studyTO);
            } else if (studyTO != null && campaignTO == null) {
                sumerObservationTO.setStudy(studyTO);
            } else if (studyTO == null && campaignTO != null) {
                sumerObservationTO.setCampaign(campaignTO);
            }

            // This throws when no processing level can be derived, so such a file is rejected
            // before any further fields are set.
            String processingLevel = obtainProcessingLevel(fitsParser);

            // Set the retrieved data in the TO object
            sumerObservationTO.setObservatoryName("SOHO");
            sumerObservationTO.setInstrumentName(instrumentName);
            sumerObservationTO.setFileFormat("FITS");
            sumerObservationTO.setFilePath(getFilesystemFile().getParent());
            sumerObservationTO.setFileName(getFilesystemFile().getName());
            sumerObservationTO.setFileSize(getFileSize());
            // L0 obs. are NOT calibrated, L1 and L2 are.
            sumerObservationTO
                    .setCalibrated(!ParserConstants.PROC_LEVEL.L0.getLabel()
                            .equals(processingLevel));
            // The detector name is stored as the observing mode.
            sumerObservationTO.setObservationType(observationType);
            sumerObservationTO.setObservingMode(detectorName);
            sumerObservationTO.setBeginDate(startDate.getTime());
            sumerObservationTO.setEndDate(endDate.getTime());
            sumerObservationTO.setProcessingLevel(processingLevel);
            sumerObservationTO.setWavelengthRange(wavelengthRange);
            sumerObservationTO.setScienceObjective(scienceObjective);
            sumerObservationTO.setScienceObject(object);

            // Scientific slit needs to be set
            String slitIdentifier = fitsParser.getKey("SLIT");
            ScienceSlitTO slitTO = null;
            if (slitIdentifier != null) {
                log.debug("Slit [" + slitIdentifier + "]");
                // Keeps only the text between the first "<" and ">", for example "<3> 1.0x120"
                // becomes "3". If either bracket is missing, substring throws and ingestion of
                // this file fails.
                int startPosition = slitIdentifier.indexOf("<");
                int endPosition = slitIdentifier.indexOf(">");
                slitIdentifier = slitIdentifier.substring(startPosition + 1,
                        endPosition);
                log.debug("SlitIdentifier [" + slitIdentifier + "]");
                // For these identifiers no slit is recorded on the observation.
                if (!"0".equals(slitIdentifier)
                        && !"105".equals(slitIdentifier)
                        && !"38".equals(slitIdentifier)
                        && !"79".equals(slitIdentifier)
                        && !"198".equals(slitIdentifier)
                        && !"78".equals(slitIdentifier)
                        && !"64".equals(slitIdentifier)) {
                    slitTO = new ScienceSlitTO();
                    slitTO.setSlitId(slitIdentifier);
                } else {
                    slitTO = null;
                }
            }
            /*
             * Additional metadata
             */
            // Get Data dimensions
            String dataDimensions = fitsSecondHDUParser.getKey("TDESC1");
            // Get units of data
            String units = fitsSecondHDUParser.getKey("TCUNIT1");
            // Get Coordinates full Field Of View
            String positionOfFov = fitsParser.getKey("XCEN") + ","
                    + fitsParser.getKey("YCEN");
            // Get Angle of the FOV
            String angleOfFovString = fitsParser.getKey("ANGLE");
            // ANGLE and EXPTIME must be numeric strings. A missing or non-numeric value throws and
            // fails ingestion of this file.
            BigDecimal angleOfFov = new BigDecimal(angleOfFovString);
            // Get Size of Field Of View
            String sizeOfFov = fitsParser.getKey("IXWIDTH") + ","
                    + fitsParser.getKey("IYWIDTH");
            // Get Wave list
            String wavelist = fitsSecondHDUParser.getKey("TFIELDS") + ","
                    + concatenateKeywordsFromFitsFile("TWAVE",
                            fitsSecondHDUParser);
            // Get Spatial resolution
            String spatialResolution = fitsSecondHDUParser.getKey("TDELT1");
            // Spectral resolution takes the spatial resolution value
            String spectralResolution = spatialResolution;
            // Number of exposures
            Integer exposureCount = 1;
            // Exposure time of the instrument
            String exposureTimesString = fitsParser.getKey("EXPTIME");
            BigDecimal exposureTimes = new BigDecimal(exposureTimesString);
            // Get Observation sequence
            String observationMode = fitsParser.getKey("OBS_SEQ");
            // Get Observation program
            String observationName = fitsParser.getKey("OBS_PROG");
            // Get Origin of the dataset
            String origin = fitsParser.getKey("ORIGIN");
            if (origin != null) {
                // Strip the leading <...> tag
                origin = origin.replaceFirst("<.*>", "").trim();
            }
            // Get observer name
            String observer = fitsParser.getKey("SCIENTIS");
            if (observer != null) {
                // Strip the leading <...> tag
                observer = observer.replaceFirst("<.*>", "").trim();
            }
            sumerObservationTO.setDataDimensions(dataDimensions);
            sumerObservationTO.setUnits(units);
            sumerObservationTO.setPositionOfFov(positionOfFov);
            sumerObservationTO.setAngleOfFov(angleOfFov);
            sumerObservationTO.setSizeOfFov(sizeOfFov);
            sumerObservationTO.setWaveList(wavelist);
            sumerObservationTO.setSpatialResolution(spatialResolution);
            sumerObservationTO.setSpectralResolution(spectralResolution);
            sumerObservationTO.setExposureCount(exposureCount);
            sumerObservationTO.setExposureTimes(exposureTimes);
            sumerObservationTO.setObservationMode(observationMode);
            sumerObservationTO.setObservationName(observationName);
            sumerObservationTO.setOrigin(origin);
            sumerObservationTO.setObserver(observer);
            // Only a non-null slit replaces whatever the transfer object holds by default.
            if (slitTO != null) {
                sumerObservationTO.setScienceSlit(slitTO);
            }
        } catch (Exception e) {
            log.error("IngestException in SumerFile [" + getFilesystemFile()
                    + "]", e);
            throw new IngestException("IngestException in SumerFile ["
                    + getFilesystemFile() + "]", e);
        }
    }

    /**
     * Obtain a common processingLevel value from the value obtained in the FITS
     * file.
     * 
     * The PRODLVL keyword is used if present, otherwise the LEVEL keyword. If
     * neither gives a value the file must be discarded.
     * 
     * @param fitsParser
     * @return the processing level label
     */
    private String obtainProcessingLevel(Parser fitsParser)
            throws IngestException {

        // PRODLVL takes precedence over LEVEL. If PRODLVL is present, LEVEL is never consulted,
        // even when PRODLVL holds an unrecognised value.
        String processingLevel = null;

        String prodlvl = fitsParser.getKey("PRODLVL");
        if (prodlvl != null) {
            // "LZ" maps to L0. The comparison ignores case.
            if ("LZ".equalsIgnoreCase(prodlvl)) {
                processingLevel = ParserConstants.PROC_LEVEL.L0.getLabel();
            } else if ("L1".equalsIgnoreCase(prodlvl)) {
                processingLevel = ParserConstants.PROC_LEVEL.L1.getLabel();
            } else if ("L2".equalsIgnoreCase(prodlvl)) {
                processingLevel = ParserConstants.PROC_LEVEL.L2.getLabel();
            }
        } else {
            String level = fitsParser.getKey("LEVEL");
            if (level != null) {
                // LEVEL is compared exactly, so values such as " 1" or "1.0" are not recognised.
                if ("0".equals(level)) {
                    processingLevel = ParserConstants.PROC_LEVEL.L0.getLabel();
                } else if ("1".equals(level)) {
                    processingLevel = ParserConstants.PROC_LEVEL.L1.getLabel();
                } else if ("2".equals(level)) {
                    processingLevel = ParserConstants.PROC_LEVEL.L2.getLabel();
                }
            }
        }
        // Missing keys and unrecognised values both end here.
        if (processingLevel == null) {
            throw new IngestException("IngestException in SumerFile ["
                    + getFilesystemFile()
                    + "]. No found value for processing level, both PRODLVL and LEVEL keys are empty.");
        }
        return processingLevel;
    }

    /**
     * @return the sumerObservationTO
     */
    public SumerObservationTO getSumerObservationTO() {
        // Returns null until ingestFile has run, and this is the same object that
        // storeDatabaseInfo sends to the database.
        return sumerObservationTO;
    }
}
