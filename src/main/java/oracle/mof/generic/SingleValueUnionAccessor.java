package oracle.mof.generic;

/**
 * A readonly accessor for attributes which are unions of subsets.
 */

public class SingleValueUnionAccessor extends SingleValueAccessor
{
    /**
     * The value comes from the base object when it has one. Otherwise it is the first non-null
     * value among the subsets.
     */
    public SingleValueUnionAccessor(ValueHandler handler)
    {
        super(handler);
    }

    @Override
    protected Object initValue(GenericObject o, boolean resolve)
    {
        // Get the base value.
        Object value = m_handler.getBaseValues(o);

        // Subsets are asked in m_subsetAccessors order, so the first one listed that holds a value
        // wins.
        if (value == ValueState.UNRESOLVED)
        {
            // Take the value from the first subset that has one.
            for (PropertyAccessor subsetAccessor : m_subsetAccessors)
            {
                value = subsetAccessor.get(o);

                if (value != null)
                    return value;
            }
            return null;
        }

        // The value is not unresolved, so use it.
        else if (value == null)
            return null;

        else
            return m_handler.resolveValue(value);
    }

    /**
     * Always read-only, so delete does nothing and set stops at checkReadOnly.
     */
    @Override
    protected boolean isReadOnly()
    {
        return true;
    }

    //
    // Events.
    //

    @Override
    public void removedFromSubset(GenericObject o, Object value)
    {
        // Get the current value.
        Object currentValue = get(o);

        // If this object is not currently the value then no action needed.
        if (!value.equals(currentValue))
            return;

        // If there is another subset accessor that still has this value then no action needed.
        for (PropertyAccessor subsetAccessor : m_subsetAccessors)
        {
            // If any subset still holds the value, it stays as the union's value.
            Object subsetValue = subsetAccessor.get(o);

            if (value.equals(subsetValue))
                return;
        }

        // No other accessor has that value, so clear the value.

        // Perform the change.
        rawSet(o, value, null);

        // Remove from old value.
        removeOpposite(o, value);
    }

    /**
     * A base change in any subset marks this union as unresolved as well.
     */
    @Override
    protected void receivedBaseFromSubset(GenericObject o)
    {
        receiveBase(o, ValueState.UNRESOLVED, ValueState.UNRESOLVED);
    }
}
