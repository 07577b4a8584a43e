package oracle.mof.model;

/**
 * An interface that can receive events for a Facility.
 */
public interface FacilityListener
{
    /**
     * Fired when a facility starts.
     */
    void start(FacilityEvent event);

    /**
     * Fired when a facility shuts down.
     */
    void shutdown(FacilityEvent event);
}
