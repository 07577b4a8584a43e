package oracle.mof.model;

/**
 * An event fired by a Facility.
 */
public class FacilityEvent extends ModelEvent<FacilityEventKind, Facility, FacilityListener>
{
    public FacilityEvent(FacilityEventKind kind, Facility facility)
    {
        // The facility itself is the source of the event.
        super(kind, facility);
    }
}
