/*
 * Invalidator tied to a single constraint: its rule is the first constraint element of its tag, or
 * failing that the element the property's manager returns for getRuleConstant.
 */
package oracle.mof.generic;

import oracle.mof.cmof.CMOFConstraint;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.cmof.ElementConstant;

public abstract class RuleInvalidator
    extends ConstraintInvalidator {

    private CMOFConstraint m_rule;

    protected void initTag(CMOFTag tag) {
        for (CMOFElement element : tag.getElements()) {
            if (element instanceof CMOFConstraint) {
                m_rule = (CMOFConstraint) element;
                break;
            }
        }
    }

    /**
     * Always returns true, so an instance created from a tag is always registered. The lookup only
     * runs when initTag found no constraint, and it uses the constant getRuleConstant returns,
     * which is null in this class.
     */
    protected boolean init(PropertyAccessor accessor) {
        super.init(accessor);
        if (m_rule == null) {
            CMOFProperty property = accessor.getProperty();
            m_rule = property.getManager().getElement(getRuleConstant());
        }
        return true;
    }

    protected ElementConstant<CMOFConstraint> getRuleConstant() {
        return null;
    }

    protected CMOFConstraint getRule() {
        return m_rule;
    }

}
