package esac.archive.ssa.parser;

import java.io.IOException;
import java.util.Date;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;

/**
 * Reads the header of one HDU of a FITS file (0 is the primary HDU).
 */
public class FITSParser implements Parser {

	private final Header header;

	public FITSParser(String path, int hdu) throws IOException, FitsException {
		// The Fits is closed as soon as the header is read; the header is still used after that.
		try (Fits fits = new Fits(path)) {
			header = fits.getHDU(hdu).getHeader();
		}
	}

	/**
	 * String values come without quotes and trailing blanks, numbers as written.
	 */
	@Override
	public String getKey(String key) {
		HeaderCard card = header.findCard(key);
		// Missing key gives null, as Parser requires.
		return card == null ? null : card.getValue();
	}

	@Override
	public Date getDateKey(String key) throws Exception {
		// A missing key passes null to parseDate, which then throws ParseException.
		return DateCommonsParser.parseDate(getKey(key));
	}
}
