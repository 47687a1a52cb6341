package esac.archive.ssa.ingest.file.impl;

import esac.archive.absi.interfaces.common.model.exceptions.ArchiveNestedException;
import esac.archive.ssa.common.model.transferobjects.VirgoObservationTO;
import esac.archive.ssa.ingest.err.IngestException;
import esac.archive.ssa.ingest.file.SohoFile;
import esac.archive.ssa.ingest.file.SohoIngestedFile;
import esac.archive.ssa.ingest.helper.ServiceHelper;
import esac.archive.ssa.ingest.util.IngestConstants;
import esac.archive.ssa.ingest.util.Utils;
import esac.archive.ssa.parser.FITSParser;
import esac.archive.ssa.parser.JFitsParser;
import esac.archive.ssa.parser.Parser;
import esac.archive.ssa.parser.util.ParserConstants;
import esac.archive.ssa.parser.util.ParserUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Ingests VIRGO files of three kinds, chosen by file name: flat mission-long data files, FITS
 * mission-long SPM channel files, and regular VIRGO FITS files.
 */
public class VirgoFile extends SohoIngestedFile implements SohoFile {

    /** Logging facilities */
    private Log log = LogFactory.getLog(VirgoFile.class);

    /** Static instrument name */
    private static final String INSTRUMENT = "VIRGO";

    /** Keeps all data retrieved from file in a VirgoObservationTO */
    private VirgoObservationTO virgoObservationTO;

    /**
     * SimpleDateFormat is not thread-safe, and this instance is shared by all VirgoFile objects.
     */
    private static SimpleDateFormat DayFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Splits a DATES value of the form "<start> to <end>". Only the end part is used.
     */
    private static Pattern DatesPattern = Pattern.compile("(.*)\\s+to\\s+(.*)");

    private static String VirgoFitsMissionLongObsType = "Spectral irradiance @channel@ channel";
    /**
     * The captured channel selects both the observation type text and the wavelength range below.
     * The unescaped dot in the pattern matches any character.
     */
    private static Pattern VirgoFitsMissionLongName = Pattern.compile("VIRGO-SPM-(BLUE|RED|GREEN)-L2-MISSIONLONG.fits");
    private static Map<String, String> VirgoFitsMissionLongWavelengthRanges = new HashMap<String, String>() {
    	private static final long serialVersionUID = 2467921906852936824L;
		{put("BLUE",  "3995-4045 A"); put("GREEN", "4975-5025 A"); put("RED",   "8600-8650 A");}};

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
            ServiceHelper.getQueryManagerService().doIngestObservation(
                    virgoObservationTO, OVERWRITE_DATA);

            log.debug("Observation ingested.");

        // If a problem occurs during ingest we do throw ingest exception so that
        // the process stops and no further files are processed.
        } catch (Exception e) {
            log.error("IngestException in VirgoFile [" + getFilesystemFile()
                    + "]", e);
            throw new IngestException("IngestException in VirgoFile ["
                    + getFilesystemFile() + "]", e);
        }

    }

    /**
     * Method override from SohoFile. It is responsible for retrieving data from
     * the file. All retrieved data must be stored in a VirgoObservationTO, that
     * can be later stored in DB.
     */
    @Override
    public final void ingestFile() throws IngestException {

        try {

            // A fresh transfer object is created on every call. The populate methods fill
            // detector-specific fields first, and the common file fields are set afterwards.
            virgoObservationTO = new VirgoObservationTO();

            if (Utils.isVirgoDatMissionLongFile(getFilesystemFile()
                    .getName(), INSTRUMENT)) {
                populateFlatMissionLongFiles();
            } else if (Utils.isVirgoFitsMissionLongFile(getFilesystemFile().getName(), INSTRUMENT)) {
            	populateFitsMissionLongFiles();
            } else {
                populateDefVirgoFiles();
            }

            String fileFormat = ParserUtils
                    .getFileFormat(getFilesystemFile());

            // Initialize the Database data
            virgoObservationTO.setFileFormat(fileFormat);
            virgoObservationTO.setFilePath(getFilesystemFile().getParent());
            virgoObservationTO.setFileName(getFilesystemFile().getName());
            virgoObservationTO.setFileSize(getFileSize());
            virgoObservationTO.setInstrumentName(INSTRUMENT);
            virgoObservationTO
                    .setObservatoryName("SOHO");

        // If a problem happens while ingesting file, throw a IngestException so that
        // it stops processing further files.
        } catch (Exception e) {
            log.error("IngestException in VirgoFile [" + getFilesystemFile()
                    + "]", e);
            throw new IngestException("IngestException in VirgoFile ["
                    + getFilesystemFile() + "]", e);
        }

    }

    /**
     * Retrieve all file data from a flat (non FITS) mission long data file.
     */
    private void populateFlatMissionLongFiles()
            throws Exception {

        // Retrieve the detector from the file
        String detectorName = ParserUtils
                .getDetectorFromMissionLongVirgoFile(getFilesystemFile());
        // A flat mission-long file with no detector cannot be ingested.
        if (detectorName.isEmpty()) {
            throw new ArchiveNestedException(
                    "Exception getting the detector for the Virgo mission long file "
                            + getFilesystemFile().getName());
        }

        // Retrieve observation type from the file name
        String observationType = "Total Solar Irradiance";
        // The lookup uses the file name as its key. Names not in the map keep the default type.
        if (IngestConstants.VirgoObsTypeMap.containsKey(getFilesystemFile()
                .getName())) {
            observationType = IngestConstants.VirgoObsTypeMap.get(getFilesystemFile()
                    .getName());
        }

        // Set output parameters
        Boolean calibrated = true;
        String processingLevel = ParserConstants.PROC_LEVEL.L2.getLabel();

        // No dates are read from the file: the mission start and the current date are used
        Calendar startDate = Calendar.getInstance();
        // The date range spans from the mission start to the moment of ingestion, so re-ingesting
        // the same file gives a later end date.
        startDate.setTime(IngestConstants.SOHO_INIT_DATE.getTime());
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(Calendar.getInstance().getTime());

        // Get temporal resolution
        BigDecimal temporalResolution = Utils.getVirgoTempResFromFileName(getFilesystemFile()
                .getName());

        virgoObservationTO.setObservingMode(detectorName);
        virgoObservationTO.setBeginDate(startDate.getTime());
        virgoObservationTO.setEndDate(endDate.getTime());
        virgoObservationTO.setObservationType(observationType);
        virgoObservationTO.setProcessingLevel(processingLevel);
        virgoObservationTO.setCalibrated(calibrated);
        if (temporalResolution != null) {
            virgoObservationTO.setTemporalResolution(temporalResolution);    
        }
    }
    
    /**
     * Retrieve all file data from a FITS mission long SPM channel file.
     */
    private void populateFitsMissionLongFiles() throws Exception {
    	
    	// Parser for the first header
    	Parser fileFirstHDUParser = new JFitsParser(getFilesystemFile().getPath(), 0);

    	// If the first parser fails to read the date, try again with the other parser
    	Date dateObs;
    	try {
    	    // Mission-long FITS files use the hyphenated DATE-OBS key, while regular files use
    	    // DATE_OBS.
    	    dateObs = fileFirstHDUParser.getDateKey("DATE-OBS");
    	} catch (Exception e) {
            log.warn("Using second parser to extract DATE_OBS...");
    	    Parser auxParser = new FITSParser(getFilesystemFile().getPath(), 0);
            dateObs = auxParser.getDateKey("DATE-OBS");
    	}
    	
    	Calendar startDate = Calendar.getInstance();
    	Calendar endDate = Calendar.getInstance();

    	// Set start and end dates
    	startDate.setTime(dateObs);

    	String dates = fileFirstHDUParser.getKey("DATES");
    	// If DATES is missing or empty, the end date stays at the time the Calendar was created.
    	// If it does not match "x to y", the end date is set to now.
    	if (dates != null && !dates.isEmpty()) {
    	    Matcher matcher = DatesPattern.matcher(dates);
    	    if (matcher.matches() && matcher.groupCount() > 1) {
    	        // The end part must start with yyyy-MM-dd. A parse failure fails ingestion of this
    	        // file.
    	        endDate.setTime(DayFormat.parse(matcher.group(2)));
    	    } else {
    	        endDate.setTime(new Date());
    	    }
    	}
    	// Set output parameters
    	Boolean calibrated = true;
    	String processingLevel = ParserConstants.PROC_LEVEL.L2.getLabel();

    	// Detector
        String detectorName = parseDetector(fileFirstHDUParser.getKey("DETECTOR"));
        
        // Retrieve wavelength range
        Matcher matcherName = VirgoFitsMissionLongName.matcher(getFilesystemFile().getName());
        // Names accepted by Utils.isVirgoFitsMissionLongFile but not by this pattern are rejected
        // here.
        if (!matcherName.matches()) {
            throw new IllegalStateException("[populateFitsMissionLongFiles] Invalid name syntax for " + getFilesystemFile().getName());
        }
        String channel = matcherName.group(1);
        String observationType = VirgoFitsMissionLongObsType.replace("@channel@", channel);
        String wavelengthRange = VirgoFitsMissionLongWavelengthRanges.get(channel);
        
        // CDELT1 is used as the temporal resolution. A missing or non-numeric value throws.
        BigDecimal tempRes    = new BigDecimal(fileFirstHDUParser.getKey("CDELT1"));
        String     origin     = fileFirstHDUParser.getKey("ORIGIN");
        
        virgoObservationTO.setObservingMode(detectorName);
        virgoObservationTO.setBeginDate(startDate.getTime());
        virgoObservationTO.setEndDate(endDate.getTime());
        virgoObservationTO.setObservationType(observationType);
        virgoObservationTO.setProcessingLevel(processingLevel);
        virgoObservationTO.setWavelengthRange(wavelengthRange);
        virgoObservationTO.setCalibrated(calibrated);
        virgoObservationTO.setOrigin(origin);
        virgoObservationTO.setTemporalResolution(tempRes);
    }

    /**
     * Retrieve all file data from a regular VIRGO FITS file.
     */
    private void populateDefVirgoFiles()
            throws Exception {

    	// Parser for the first header
    	Parser fileFirstHDUParser = new JFitsParser(getFilesystemFile().getPath(), 0);   
    	
    	// If the first parser fails to read the date, try again with the other parser
    	Date dateObs;
    	try {
    	    dateObs =     fileFirstHDUParser.getDateKey("DATE_OBS");	
    	} catch (Exception e) {
            log.warn("Using second parser to extract DATE_OBS...");
    	    Parser auxParser = new FITSParser(getFilesystemFile().getPath(), 0);
            dateObs = auxParser.getDateKey("DATE_OBS");
    	}
    	
    	Calendar startDate = Calendar.getInstance();
    	Calendar endDate   = Calendar.getInstance();
  
    	// Set start and end dates
    	startDate.setTime(dateObs);
    	// The end date starts equal to the start date, then the observation length is added to it.
    	endDate.setTime(startDate.getTime());  
    	
    	// End date = start date + N_BLOCKS * DEL_TIME seconds
    	String nBlocks  = fileFirstHDUParser.getKey("N_BLOCKS");
    	String delTime   = fileFirstHDUParser.getKey("DEL_TIME");
    	// For example, N_BLOCKS=1440 and DEL_TIME=60 give 86400 seconds, an end date one day
    	// later. Either key missing or non-numeric throws. intValue() drops fractions and wraps
    	// silently beyond the int range.
    	BigDecimal endTime = new BigDecimal(nBlocks).multiply(new BigDecimal(delTime));
    	endDate.add(Calendar.SECOND, endTime.intValue());
		log.debug("End time [" + endDate.getTime() + "] for VirgoObservation: ");
    	log.debug("StartTime[" + startDate.getTime() + "] + N_BLOCKS[" + nBlocks
				+ "] * DEL_TIME[" + delTime + "]");

        // Detector 
        String detectorName = parseDetector(fileFirstHDUParser.getKey("DETECTOR"));
        
    	// Get Processing level
        String processingLevel = fileFirstHDUParser.getKey("LEVEL");
        // A LEVEL of "1" is stored as "1.00". All other values, including null, are stored as
        // read.
        if (processingLevel != null && processingLevel.trim().equals("1"))
        {
            processingLevel = "1.00";
        }
    	// Observation type, depends on the detector
        String observationType = null;
    	String wavelengthRange = null; 
        // "N/A" comes from parseDetector when DETECTOR is absent. Such files are housekeeping and
        // get no wavelength range.
        if (detectorName.equalsIgnoreCase("N/A")) {
            observationType = "Housekeeping";
        } else if (detectorName.equalsIgnoreCase("LOI")) {
            observationType = "Low degree oscillations";
            wavelengthRange = "Not applicable";
        } else if (detectorName.equalsIgnoreCase("DIARAD")) {
            observationType = "Irradiance";
            wavelengthRange = "Not applicable";
        } else if (detectorName.equalsIgnoreCase("PMOD")) {
            observationType = "Irradiance";
            wavelengthRange = "Not applicable";
        } else if (detectorName.equalsIgnoreCase("SPM")) {
            observationType = "Spectral irradiance";
            wavelengthRange = "3995-4045, 4975-5025, 8600-8650 A";
        } else {
        	// This exception is wrapped again by ingestFile.
        	throw new IngestException("Detector ["+ detectorName+ "] is not one of [LOI,DIARAD,PMOD,SPM]");
        }
        
    	// Extract the pointing position
    	String positionOfFov   = fileFirstHDUParser.getKey("POINT_EW")
    			+ "," + fileFirstHDUParser.getKey("POINT_NS");
    	
        // Get the number of exposures
    	Integer exposureCount = null;

    	// For PMOD (PMO6 and PMO6-V), the exposure count is the row count NAXIS2 of the second
    	// HDU. For the other detectors it is N_BLOCKS. A missing key gives 0.
    	if (detectorName.contains("PMO")) {
    	    // Parser for the second header
            Parser fileSecondHDUParser = new JFitsParser(getFilesystemFile().getPath(), 1);

            String naxis2 = fileSecondHDUParser.getKey("NAXIS2");
    	    if (naxis2 != null) {
    	        exposureCount = Integer.parseInt(naxis2);
    	    } else {
    	        exposureCount = 0;
    	    }
    	} else if (nBlocks != null) {
    	    exposureCount = Integer.parseInt(nBlocks);
    	} else {
    	    exposureCount = 0;
    	}

    	// Get temporal resolution       
		BigDecimal temporalResolution = new BigDecimal(fileFirstHDUParser.getKey("DEL_TIME"));
		// DEL_TIME serves as both the temporal resolution and the exposure time. new BigDecimal
		// never returns null, so the check further down always passes.
		BigDecimal exposureTimes = new BigDecimal(fileFirstHDUParser.getKey("DEL_TIME"));
		
		// Origin of the observed data
		String origin = fileFirstHDUParser.getKey("ORIGIN");

		// Initialize the observation
		virgoObservationTO.setObservingMode(detectorName);
		virgoObservationTO.setBeginDate(startDate.getTime());
		virgoObservationTO.setEndDate(endDate.getTime());
		virgoObservationTO.setObservationType(observationType);
		virgoObservationTO.setProcessingLevel(processingLevel);
		virgoObservationTO.setWavelengthRange(wavelengthRange);
		virgoObservationTO.setExposureCount(exposureCount);
		virgoObservationTO.setExposureTimes(exposureTimes);
		virgoObservationTO.setOrigin(origin);
		virgoObservationTO.setPositionOfFov(positionOfFov);

		if (temporalResolution != null) {
			virgoObservationTO.setTemporalResolution(temporalResolution);
		}
    }
    
    /**
     * A null DETECTOR maps to "N/A", and both PMO6 variants map to "PMOD" regardless of case.
     * Other values pass through unchanged.
     */
    private String parseDetector(String detectorName) {
        String detector = detectorName;
        if (detectorName == null) {
            detector = "N/A";
        } else if (detectorName.equalsIgnoreCase("PMO6")) {
            detector = "PMOD";
        } else if (detectorName.equalsIgnoreCase("PMO6-V")) {
            detector = "PMOD";    
        }
        return detector;
    }

    /**
     * @return the VirgoObservationTO
     */
    protected VirgoObservationTO getVirgoObservationTO() {
        return virgoObservationTO;
    }

}
