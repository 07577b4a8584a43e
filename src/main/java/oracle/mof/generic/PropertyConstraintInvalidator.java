/*
 * Invalidates the accessor property's constraint for the changed object's external form, passing
 * property and object as both pairs.
 */
package oracle.mof.generic;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;

public class PropertyConstraintInvalidator
    extends ConstraintInvalidator {

    protected void invalidate(GenericObject o) {
        FacilityObject fo = o.getExternalObject();
        CMOFProperty p = getAccessor().getProperty();
        invalidate(p, fo, fo, p);
    }

}
