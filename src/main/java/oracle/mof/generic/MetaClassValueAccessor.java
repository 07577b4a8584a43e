/*
 * Single-valued accessor that returns its GenericClass's type instead of reading a slot, skips the
 * deleted check, creates no multiplicity invalidator, and ignores commit and received commits.
 */
package oracle.mof.generic;

import oracle.mof.cmof.DynamicClass;

public class MetaClassValueAccessor
    extends SingleValueAccessor {

    public MetaClassValueAccessor(ValueHandler handler) {
        super(handler);
    }

    protected boolean requiresPropertyInvalidator() {
        return false;
    }

    public DynamicClass get(GenericObject o) {
        return getGenericClass().getType();
    }

    protected void checkGet(GenericObject o) {}

    public void commit(GenericObject o) {}

    public void receiveCommit(GenericObject o, Object cv) {}

}
