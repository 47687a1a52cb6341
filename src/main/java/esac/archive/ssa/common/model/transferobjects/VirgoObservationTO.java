package esac.archive.ssa.common.model.transferobjects;

/**
 * A VIRGO observation.
 */
public class VirgoObservationTO extends ObservationTO {
}
