package oracle.mof.generic;

/**
 * Invalidator for rules which affect a single property only.
 */

public class SimpleRuleInvalidator extends RuleInvalidator
{
	/**
	 * The external object is passed as both source and element, so the only thing invalidated is
	 * this accessor's own property on that object.
	 */
	protected void invalidate(GenericObject o)
	{
	    // Just invalidate this property.
	    invalidate(getRule(), o.getExternalObject(), o.getExternalObject(), getAccessor().getProperty());
	}
}
