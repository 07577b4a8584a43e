package oracle.mof.model;

import java.awt.datatransfer.DataFlavor;
import java.net.URI;
import java.util.Collection;

import oracle.mof.cmof.MetaModelManager;

/**
 * Access to the state of an in-memory MOF Facility object.
 */

public abstract class Facility
{
    // Data flavor for transferring a Facility.
    public static final DataFlavor FACILITY_FLAVOR = new DataFlavor(Facility.class, "Facility object");


    /**
     * Because the constructor is package-private, subclasses, and so getInternal implementations,
     * can only exist in this package.
     */
    Facility()
    {
        // Ensure only this package can access.
    }

    //
    // Facility-specific internal functionality.
    //

    abstract Internal<? extends Facility,? extends FacilityObject> getInternal();

    public MetaModelManager getManager()
    {
        return getInternal().getMetaModelManager();
    }


    /**
     * Execute a read-only query against the Facility.
     *
     * @param query The query to execute.
     */
    public <T> T execute(Query<T> query)
    {
        // Every read enters the read lock first and leaves it in finally, so a query that throws
        // still releases the lock.
        getInternal().enterRead(true);

        try
        {
            return getInternal().execute(query);
        }
        finally
        {
            getInternal().exitRead();
        }
    }

    /**
     * Finds an object by UUID.
     *
     * @param uri the UUID.
     * @param createDerived if true and the object is derived, then create the object on demand.
     * @return the object.
     */
    public FacilityObject findObject(URI uri, boolean createDerived)
    {
        getInternal().enterRead(true);

        try
        {
            // Objects are looked up by the UUID's string form, the same key UUIDValueAccessor uses
            // in mapUUID. uri must not be null.
            return getInternal().findObject(uri.toString(), createDerived);
        }

        finally
        {
            getInternal().exitRead();
        }
    }

    /**
     * Get the root elements that are immediately in the Facility.
     *
     * @return collection of root objects.
     */
    public Collection<? extends FacilityObject> getRoots()
    {
        getInternal().enterRead(true);

        try
        {
            return getInternal().getRoots();
        }

        finally
        {
            getInternal().exitRead();
        }
    }

    //
    // Listeners.
    //

    public void addInstanceListener(InstanceListener listener)
    {
        // Listener registration is delegated without taking the read lock.
        getInternal().addInstanceListener(listener);
    }

    public void removeInstanceListener(InstanceListener listener)
    {
        getInternal().removeInstanceListener(listener);
    }

    public void addFeatureListener(FeatureListener listener)
    {
        getInternal().addFeatureListener(listener);
    }

    public void removeFeatureListener(FeatureListener listener)
    {
        getInternal().removeFeatureListener(listener);
    }

    public void addTransactionListener(TransactionListener listener)
    {
        getInternal().addTransactionListener(listener);
    }

    public void removeTransactionListener(TransactionListener listener)
    {
        getInternal().removeTransactionListener(listener);
    }


    //
    // Transactions.
    //

    /**
     * Starts a transaction on this facility.
     *
     * @return the new transaction on this facility.
     */
    public Transaction startTransaction()
    {
        // A transaction is started through the internal, without entering the read lock.
        return getInternal().startTransaction();
    }
}
