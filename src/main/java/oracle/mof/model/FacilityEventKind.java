/*
 * Each facility event kind knows which listener method it triggers: fire calls start on the
 * listener for START and shutdown for SHUTDOWN.
 */
package oracle.mof.model;

import oracle.mof.util.EventKind;

/**
 * The kind of a Facility event.
 */
public enum FacilityEventKind implements EventKind<FacilityListener, FacilityEvent>
{
    START
    {
        public void fire(FacilityListener listener, FacilityEvent event)
        {
            listener.start(event);
        }
    },
    SHUTDOWN
    {
        public void fire(FacilityListener listener, FacilityEvent event)
        {
            listener.shutdown(event);
        }
    };
}
