package oracle.mof.validation;

import java.util.HashSet;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ValidationException;

/**
    A <code>TriggeredConstraintExecution</code> is an abstract class representing any type of validation rule execution
    that is triggered by (i.e., reacts to changes in) one or more objects.
*/
public abstract class TriggeredConstraintExecution extends ConstraintExecution {
    /** Local cache of ConstraintTrigger objects represented. */
    protected HashSet<ConstraintTrigger> m_triggers = new HashSet<ConstraintTrigger>();

    /** Adds the specified trigger object/property to the saved trigger collection.
        @param element the constrained meta-object to which this validation rule pertains.
        @param trigger the object that this validation rule must react to.
        @param property the property of the trigger object.
     */
    @Override
    public void add (FacilityObject element, FacilityObject trigger, CMOFProperty property) {
        // Triggers are kept only as trigger/property pairs, so adding the same pair for another
        // element has no further effect if ConstraintTrigger equality compares object and
        // property.
        m_triggers.add (new ConstraintTrigger (trigger, property));
    }

    /** Finds a trigger with a match in the specified object and properties; returns null if no match was found.
        @param objects the objects that will participate in the comparison.
        @param properties the properties that will participate in the comparison.
        @return a <code>ConstraintTrigger</code> with a match in the specified object/properties, null if no match was found.
     */
    protected ConstraintTrigger findTrigger (FacilityObject[] objects, CMOFProperty ... properties) {
        // Goal: find first matching ConstraintTrigger:
        for (CMOFProperty property : properties) {
            // Properties form the outer loop, so an earlier property wins over an earlier object.
            for (FacilityObject object : objects) {
                // A fresh probe is built per pair, so matching relies on ConstraintTrigger's
                // equals and hashCode; the probe, not the stored instance, is returned.
                ConstraintTrigger testTrigger = new ConstraintTrigger (object, property);
                if (m_triggers.contains (testTrigger)) {
                    return testTrigger;
                }
            }
        }
        // Also reached when either array is empty.
        return null;
    }

    /** Finds a trigger with a match in the specified object and properties; returns null if no match was found.
        @param object the object that must have one of the props.
        @param properties the properties that will participate in the comparison.
        @return a <code>ConstraintTrigger</code> with a match in the specified object/properties, null if no match was found.
     */
    protected ConstraintTrigger findTrigger (FacilityObject object, PropertyConstant<?,?,?> ... properties) {
        // Goal: find first matching ConstraintTrigger:
        MetaModelManager mmm = getProcessor().getFacility().getManager();
        CMOFProperty[] metaProperties = new CMOFProperty[properties.length];
        // Each index is filled in place, so the metaproperties keep the caller's order despite the
        // reverse loop.
        for (int i = properties.length - 1; i >= 0; i--) {
            // Convert properties to metaproperties:
            metaProperties[i] = mmm.getElement (properties[i]);
        }
        return findTrigger (new FacilityObject[] {object}, metaProperties);
    }

    /** Throws a <code>ValidationException</code> for the constrained object, naming the trigger's object and property. */
    protected void throwException (String message, FacilityObject constrained, ConstraintTrigger cTrigger) throws ValidationException {
        // cTrigger must be non-null; callers must check findTrigger's null result first.
        throw new ValidationException (message, constrained, cTrigger.getObject(), cTrigger.getProperty());
    }
}
