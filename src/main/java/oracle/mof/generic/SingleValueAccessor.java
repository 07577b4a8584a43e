package oracle.mof.generic;

import oracle.mof.model.FeatureEventKind;

/**
 * An attribute/non-collection association accessor.
 */

public class SingleValueAccessor extends PropertyAccessor
{
    /**
     * Holds at most one value per object, stored in the generic object's slot m_index.
     */
    public SingleValueAccessor(ValueHandler handler)
    {
        super(handler);
    }

    /**
     * The default comes from the handler, so it is the same for every object.
     */
    @Override
    public Object getDefault(GenericObject o)
    {
        return m_handler.getDefault();
    }

    /**
     * No base value gives null; otherwise the base value is converted by the handler. The resolve
     * flag is not used here.
     */
    @Override
    protected Object initValue(GenericObject o, boolean resolve)
    {
        // Get the base value if any.
        Object value = m_handler.getBaseValues(o);

        if (value == null)
            return null;

        else
            return m_handler.resolveValue(value);
    }

    @Override
    public void set(GenericObject o, Object value)
    {
        // This runs before the current value is read, so a read-only property throws even when the
        // new value would be unchanged.
        checkReadOnly();

        // The current value is read first so that a no-op assignment returns before any
        // validation, writeability request or event.
        Object oldValue = get(o);

        // Check for the no change condition.
        if (checkSame(oldValue, value))
            return;

        // Only a non-null value is validated; clearing to null skips the validity checks and the
        // new opposite.
        if (value != null)
        {
            // Check validity.
            m_handler.checkValid(o, value);
            m_handler.checkOppositeValid(o, value);

            // Ensure opposite can change.
            m_handler.ensureOppositeWriteable(o, value);
        }

        // Ensure object will be in change map on commit.
        m_handler.ensureWriteable(o);

        // All writeability requests come before rawSet, so if any of them fails the stored value
        // is still unchanged.
        if (oldValue != null)
        {
            // Ensure the old opposite can change as well.
            m_handler.ensureOppositeWriteable(o, oldValue);
        }


        // Perform the change.
        rawSet(o, oldValue, value);

        // Remove from old value.
        if (oldValue != null)
            removeOpposite(o, oldValue);

        // Add to new value.
        if (value != null)
            addOpposite(o, value);
    }

    /**
     * Stores the value, fires SET and updates supersets and subsets, but never touches opposites.
     * Callers do that afterwards.
     */
    protected void rawSet(GenericObject o, Object oldValue, Object newValue)
    {
        // Set the property.
        o.set(m_index, newValue);

        // Send events.
        fireUpdate(FeatureEventKind.SET, o, oldValue, newValue, 0);
        markUpdated(o);

        // Remove old value from supersets and subsets.
        if (oldValue != null)
        {
            // The old value leaves both supersets and subsets, while the new value is only pushed
            // up to supersets.
            removeFromSupersets(o, oldValue);
            removeFromSubsets(o, oldValue);
        }

        // Add new value to supersets.
        if (newValue != null)
            addToSupersets(o, newValue);
    }

    /**
     * A read-only property is left alone on delete instead of throwing from set.
     */
    @Override
    public void delete(GenericObject o)
    {
        if (!isReadOnly())
            set(o, null);
    }

    /**
     * This is called for changes made at the other end. It skips the read-only, validity and
     * writeability checks that set performs, and it expects a non-null value because addOpposite
     * is called unconditionally.
     */
    @Override
    public void addEnd(GenericObject o, Object value)
    {
        // Get old value.
        Object oldValue = get(o);

        // Do nothing if no change.
        if (checkSame(oldValue, value))
            return;

        // Perform the change.
        rawSet(o, oldValue, value);

        // Remove from old value.
        if (oldValue != null)
            removeOpposite(o, oldValue);

        // Add to new value.
        addOpposite(o, value);
    }

    /**
     * Only the current value is cleared; removing any other end leaves the stored value in place.
     */
    @Override
    public void removeEnd(GenericObject o, Object value)
    {
        Object oldValue = get(o);

        if (checkSame(oldValue, value))
        {
            // Clear the value.
            rawSet(o, oldValue, null);

            removeOpposite(o, oldValue);
        }
    }

    /**
     * A value added to a subset replaces this single value, using the same steps as addEnd.
     */
    @Override
    public void addedToSubset(GenericObject o, Object value)
    {
        // Get old value.
        Object oldValue = get(o);

        // Do nothing if no change.
        if (checkSame(oldValue, value))
            return;

        // Perform the change.
        rawSet(o, oldValue, value);

        // Remove from old value.
        if (oldValue != null)
            removeOpposite(o, oldValue);

        // Add to new value.
        addOpposite(o, value);
    }

    /**
     * The value is cleared only when the value removed from the superset is the one held here.
     */
    @Override
    public void removedFromSuperset(GenericObject o, Object value)
    {
        // Get current value.
        Object oldValue = get(o);

        // Only act if the removed value is the current value.
        if (checkSame(oldValue, value))
        {
            // Clear the value.
            rawSet(o, oldValue, null);

            // value equals oldValue at this point, so either one identifies the removed opposite.
            removeOpposite(o, value);
        }
    }

    /**
     * Nothing is committed unless the slot was updated. A null value is committed as null, and any
     * other value is converted to its base form first.
     */
    @Override
    public void commit(GenericObject o)
	{
        // Only commit the value if it has been updated.
        if (o.isUpdated(m_index))
        {
            // Get the value to commit.
            Object value = o.get(m_index);

            // Pass the base value to the base object.
            m_handler.commitValues(o, value == null ? null : m_handler.baseValue(value));
        }
	}

	/**
	 * The commit value is stored as given, without resolving it and without updating supersets or
	 * opposites.
	 */
	@Override
    public void receiveCommit(GenericObject o, Object commitValue)
	{
        // Set the new value received from the commit.

        Object oldValue = get(o);

        if (checkSame(oldValue, commitValue))
            return;

        o.set(m_index, commitValue);
        fireUpdate(FeatureEventKind.SET, o, oldValue, commitValue, 0);
        markUpdated(o);
	}

    /**
     * The old and new values passed in are ignored. The slot is marked UNRESOLVED rather than
     * recomputed, and the event carries UNKNOWN because no values are known.
     */
    @Override
    public void receiveBase(GenericObject o, Object oldValue, Object newValue)
    {
        o.set(m_index, ValueState.UNRESOLVED);
        fireUpdate(FeatureEventKind.UNKNOWN, o, null, null, 0);

        // Send the same base object change event to supersets.
		receiveBaseToSupersets(o);
    }

	/**
	 * This is null-safe: two nulls count as the same, and equals is only called on a non-null old
	 * value.
	 */
	private boolean checkSame(Object oldValue, Object newValue)
	{
        // Same object, or both equal.
        return (oldValue == newValue || (oldValue != null && oldValue.equals(newValue)));
	}
}
