package oracle.mof.generic;

/**
 * An accessor for the UUID attribute.
 *
 * A committed UUID is mapped to its object in the model.
 */

public class UUIDValueAccessor extends SingleValueAccessor
{
	public UUIDValueAccessor(ValueHandler handler)
	{
		super(handler);
	}

	/**
	 * No property invalidator is needed for the UUID.
	 */
	@Override
	protected boolean requiresPropertyInvalidator()
	{
		return false;
	}

	@Override
    protected void checkGet(GenericObject o)
	{
	    // Can always be got.
	}

	/**
	 * Unlike the inherited version, there is no same-value check and no event. The UUID's string
	 * form is mapped to this object.
	 */
	@Override
    public void receiveCommit(GenericObject o, Object commitValue)
	{
	    // Store commit value.
		o.set(m_index, commitValue);

		// Map UUID to object.
		getGenericClass().getModel().mapUUID(commitValue.toString(), o);

		// Mark as updated.
		markUpdated(o);
	}
}
