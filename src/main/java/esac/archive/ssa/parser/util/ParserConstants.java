package esac.archive.ssa.parser.util;

import java.util.HashMap;
import java.util.Map;

public class ParserConstants {

	// Processing levels of an observation
	public enum PROC_LEVEL {
		/**
		 * Each label equals its constant's name.
		 */
		L0("L0"), L1("L1"), L2("L2");

		private final String label;

		PROC_LEVEL(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	// CELIAS mission long file name fragment - detector
	public static final Map<String, String> CELIAS_DETECTOR_MAP = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// "Proton_Monitor" and "MTOF_PM" both give PM. HashMap order is unspecified, so a name
			// that holds two keys may match either one.
			put("SEM", "SEM");
			put("Proton_Monitor", "PM");
			put("MTOF_PM", "PM");
		}
	};
}
