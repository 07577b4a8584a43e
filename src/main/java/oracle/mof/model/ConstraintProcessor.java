package oracle.mof.model;

import oracle.mof.cmof.CMOFProperty;

/**
 * A constraint processor that can determine if a model is valid.
 */

public interface ConstraintProcessor
{
    /**
     * Add an element to be checked for the given rule.
     *
     * @param rule the rule to check.
     * @param source the source object from which this invalidation originates.
     * @param element the element that is affected by this invalidation.
     * @param property the property that is invalidated.
     */
    public void invalidate(Object rule, FacilityObject source, FacilityObject element, CMOFProperty property);

    /**
     * Validate the scheduled elements.
     */
    public void validate() throws ValidationException;
}
