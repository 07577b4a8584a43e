package oracle.mof.generic;

/**
 * An accessor for derived properties which are not supported.
 */

public class UnsupportedDerivedAccessor extends PropertyAccessor
{
    /**
     * Reads, writes and end changes throw. Commit, event and delete callbacks do nothing.
     */
    public UnsupportedDerivedAccessor(ValueHandler handler)
    {
        super(handler);
    }

    @Override
    protected boolean requiresPropertyInvalidator()
    {
        return false;
    }

    @Override
    public Object getDefault(GenericObject o)
    {
        return null;
    }

    @Override
    protected Object initValue(GenericObject o, boolean resolve)
    {
        return null;
    }

    @Override
    public Object get(GenericObject o)
    {
        // This always throws; the return below is never reached.
        throwUnsupported();
        return null;
    }

    @Override
    public void set(GenericObject o, Object value)
    {
        throwUnsupported();
    }

    /**
     * Does not throw, unlike set, so deleting an owner object does not fail here.
     */
    @Override
    public void delete(GenericObject o)
    {
        // No value set, so it cannot be deleted.
    }

    @Override
    public void addEnd(GenericObject o, Object end)
    {
        throwUnsupported();
    }

    @Override
    public void removeEnd(GenericObject o, Object end)
    {
        throwUnsupported();
    }

    @Override
    public void addedToSubset(GenericObject o, Object value)
    {
        // No values are accessed, so nothing needs updating.
    }

    @Override
    public void removedFromSuperset(GenericObject o, Object value)
    {
        // No values are accessed, so nothing needs updating.
    }

    @Override
    public void commit(GenericObject o)
    {
        // No need to commit anything since no values are accessed.
    }

    @Override
    public void receiveCommit(GenericObject o, Object value)
    {
        // No value is accessed, so nothing needs to be set.
    }

    @Override
    public void receiveBase(GenericObject o, Object oldValue, Object newValue)
    {
        // Base object change events need not be sent as no values are set.
    }

    private void throwUnsupported()
    {
        // The message names the handler's property.
        throw new UnsupportedOperationException("Derived property " + m_handler.getProperty() + " not supported");
    }
}
