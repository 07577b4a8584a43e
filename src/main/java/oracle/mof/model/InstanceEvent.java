/*
 * Signals that a model object was created or deleted; it carries nothing beyond the kind and the
 * source.
 */
package oracle.mof.model;

public class InstanceEvent extends ModelEvent<InstanceEventKind, FacilityObject, InstanceListener> {

    public InstanceEvent(InstanceEventKind kind, FacilityObject object) {
        super(kind, object);
    }
}
