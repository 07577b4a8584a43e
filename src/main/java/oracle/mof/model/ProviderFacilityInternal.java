/*
 * Backs a provider facility with its facility manager, handling root caching, transaction start
 * and synchronization transactions. Roots are rebuilt from every model on the first getRoots call,
 * and again only after a synchronization commit sets the rebuild flag. A sync transaction is
 * started from READY into RECEIVING_COMMIT, and its commit passes through PUBLISHING_EVENTS to
 * fire queued events before returning to READY. On that return, setState clears the stored sync
 * transaction, or, when none is stored, tells the manager the ordinary transaction has ended.
 * Constraint checks go through a provider that does nothing until another is set.
 */
package oracle.mof.model;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFProperty;

/**
 * This class manages both internal and public operations on a
 * facility.
 */
public class ProviderFacilityInternal extends Internal<Facility, FacilityObject> {

    /**
     * Required: the constructor rejects null, so every lock and transaction-state call below can
     * dereference it.
     */
    private FacilityManager m_facilityManager;
    /**
     * True when the cached roots may be stale; it starts true so the first getRoots call fills
     * them, and each sync commit sets it again.
     */
    private boolean m_rootQueryRequired = true;
    /**
     * Non-null only between starting and committing a synchronization transaction; setState uses
     * it to tell a sync commit from an ordinary one.
     */
    private SynchronizationTransaction m_syncTransaction;
    /**
     * The default no-op provider means getConstraintProcessorProvider never returns null, and
     * setConstraintProcessorProvider refuses null to keep it that way.
     */
    private ConstraintProcessorProvider m_constraintProcessorProvider = new NullConstraintProcessorProvider();

    ProviderFacilityInternal(FacilityManager facilityManager, ProviderFacility facility) {
        super(facility);
        if (facilityManager == null) {
            throw new IllegalArgumentException("Missing facility manager");
        }
        m_facilityManager = facilityManager;
    }

    @Override
    FacilityManager getFacilityManager() {
        return m_facilityManager;
    }

    @Override
    public Collection<FacilityObject> getRoots() {
        // Roots are rebuilt from the models only when flagged; otherwise the roots collected
        // earlier are returned unchanged.
        if (m_rootQueryRequired) {
            clearRoots();
            for (Model<FacilityObject> model : getModels()) {
                addRoots(((FacilityModel)model).getRoots());
            }
            m_rootQueryRequired = false;
        }
        return super.getRoots();
    }

    @Override
    FacilityObject createExternalObjectImpl(ModelObject<Facility, FacilityObject> internalObject) {
        return new FacilityObject(internalObject);
    }

    @Override
    FacilityObject getLocalObjectImpl(FacilityObject fo) {
        // Every call fails, whatever object is passed.
        throw new IllegalArgumentException("Invalid facility object");
    }

    @Override
    Transaction startTransaction() {
        // The manager lock spans both the transaction flag and the base start so the two change
        // together; if the base start throws, the flag is reset before the exception propagates,
        // so the manager is not left marked as in a transaction.
        m_facilityManager.lock();
        try {
            m_facilityManager.setTransactionState(true);
            try {
                return super.startTransaction();
            } catch (RuntimeException rte) {
                m_facilityManager.setTransactionState(false);
                throw rte;
            }
        } finally {
            m_facilityManager.unlock();
        }
    }

    @Override
    public SynchronizationTransaction startSynchronizationTransaction() {
        enterState(FacilityState.READY, FacilityState.RECEIVING_COMMIT);
        try {
            // The transaction is stored so setState can recognise its commit when the facility
            // returns to READY.
            m_syncTransaction = new SynchronizationTransaction(this);
            return m_syncTransaction;
        } finally {
            exitState(FacilityState.RECEIVING_COMMIT);
        }
    }

    void commitSynchronizationTransaction() {
        enterState(FacilityState.RECEIVING_COMMIT, FacilityState.PUBLISHING_EVENTS);
        try {
            // Roots are marked stale before events fire, so listeners calling getRoots see roots
            // reread from the models.
            m_rootQueryRequired = true;
            fireQueuedEvents();
        } finally {
            exitState(FacilityState.READY);
        }
    }

    @Override
    void setState(FacilityState newState) {
        try {
            // Only a move into READY from some other state counts as the end of a commit; READY to
            // READY changes nothing here.
            if ((m_state != FacilityState.READY) && 
                (newState == FacilityState.READY))
            {
                // commit has completed either a transaction or sync transaction
                if (m_syncTransaction == null) {
                    m_facilityManager.setTransactionState(false);
                } else {
                    m_syncTransaction = null;
                }
            }
        } catch (Exception e) {
            // The failure is logged rather than thrown, so super.setState still runs and the state
            // change is never skipped.
            Logger.getLogger("oracle.mof").log(Level.SEVERE, "Setting the transaction state failed", e);
        }
        super.setState(newState);
    }

    void setConstraintProcessorProvider(ConstraintProcessorProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException();
        }
        m_constraintProcessorProvider = provider;
    }

    @Override
    ConstraintProcessorProvider getConstraintProcessorProvider() {
        return m_constraintProcessorProvider;
    }

    /**
     * Serves as both provider and processor: createProcessor returns this same instance, whose
     * invalidate and validate do nothing, so validation through it never fails.
     */
    private static class NullConstraintProcessorProvider
        implements ConstraintProcessor, ConstraintProcessorProvider
    {

        @Override
        public void invalidate(Object constraint, FacilityObject constrainedObject,
                               FacilityObject triggerObject, CMOFProperty triggerProperty)
        {
            // do nothing
        }

        @Override
        public void validate() {
            // do nothing
        }

        @Override
        public ConstraintProcessor createProcessor(Internal internal) {
            return this;
        }

    }

}
