package esac.archive.ssa.parser;

import java.io.IOException;
import java.util.Date;

import nom.tam.fits.FitsDate;
import nom.tam.fits.FitsException;

/**
 * A FITSParser whose dates must be in the FITS standard forms; any other form throws.
 */
public class JFitsParser extends FITSParser {

	public JFitsParser(String path, int hdu) throws IOException, FitsException {
		super(path, hdu);
	}

	@Override
	public Date getDateKey(String key) throws Exception {
		// Unlike FITSParser, no UTC offset is appended; FitsDate reads the FITS date forms itself.
		return new FitsDate(getKey(key)).toDate();
	}
}
