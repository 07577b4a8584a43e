package oracle.mof.model;

/**
 * A provider of constraint processor objects.
 */

public interface ConstraintProcessorProvider
{
    /**
     * Create a new constraint processor.
     *
     * @param internal Internal representation of the facility for which rules will be processed.
     *
     * @return the newly created constraint processor.
     */
    public ConstraintProcessor createProcessor(Internal internal);
}
