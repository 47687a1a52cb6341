package esac.archive.ssa.common.model.transferobjects;

/**
 * A CELIAS observation.
 */
public class CeliasObservationTO extends ObservationTO {
}
