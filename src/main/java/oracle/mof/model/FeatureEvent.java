/*
 * Describes one change to a property of a model object: the kind, the source object, the property,
 * the old and new values and a position. The kind checks the value pair when the event is built.
 */
package oracle.mof.model;

import oracle.mof.cmof.CMOFProperty;

public class FeatureEvent extends ModelEvent<FeatureEventKind, FacilityObject, FeatureListener> {

    private CMOFProperty m_feature;
    private Object m_oldValue;
    private Object m_newValue;
    private int m_position;

    public FeatureEvent(FeatureEventKind kind, FacilityObject object, CMOFProperty feature, Object oldValue, Object newValue, int position) {
        super(kind, object);

        if (null == feature) {
            throw new IllegalArgumentException("Missing feature");
        }

        // Each kind applies its own value rule. For example, ADD rejects a null new value and
        // REMOVE rejects a null old value.
        kind.checkValues(oldValue, newValue);

        m_feature = feature;
        m_oldValue = oldValue;
        m_newValue = newValue;
        m_position = position;
    }

    public CMOFProperty getFeature() {
        return m_feature;
    }

    public Object getOldValue() {
        return m_oldValue;
    }

    public Object getNewValue() {
        return m_newValue;
    }

    public int getPosition() {
        return m_position;
    }
}
