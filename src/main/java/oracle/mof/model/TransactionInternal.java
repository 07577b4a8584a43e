/*
 * Keeps the working copy of a facility while a transaction is open, layered on a base internal.
 * The constructor mirrors each base model and root, and base objects become transaction objects on
 * demand, one per base object, through an identity cache. New, deleted and changed objects are
 * tracked here, and rollback and commit hand this object to the base internal. init must run after
 * construction to announce the transaction to the base. Commit walks VALIDATING, COMMITTING and
 * COMMITTED, returning to READY on a failure before the base has taken the commit.
 */
package oracle.mof.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.metamodel.MOFObject;

public class TransactionInternal extends Internal<Transaction, TransactionObject> {
    private Internal<? extends Facility, ? extends FacilityObject> m_baseInternal;
    /**
     * Created once per transaction from the base's provider, and run first during commit.
     */
    private ConstraintProcessor m_constraintProcessor;
    /**
     * Keyed by identity on the base facility's own objects, so each base object maps to exactly
     * one transaction object for the life of the transaction.
     */
    private IdentityHashMap<FacilityObject,TransactionObject> m_objectCache =
        new IdentityHashMap<FacilityObject, TransactionObject>();
    /**
     * Objects created in this transaction; deleting one of them also drops it from the changed
     * set, so a create followed by a delete leaves no trace.
     */
    private ArrayList<TransactionObject> m_newObjects =
        new ArrayList<TransactionObject>();
    /**
     * Insertion-ordered with no duplicates: an object changed many times appears once, at the
     * place of its first change.
     */
    private LinkedHashSet<TransactionObject> m_changed =
        new LinkedHashSet<TransactionObject>();
    
    TransactionInternal(Internal<? extends Facility,? extends FacilityObject> baseInternal,
                        Transaction transaction) {
        super(transaction);
        m_baseInternal = baseInternal;
        m_constraintProcessor = baseInternal.getConstraintProcessorProvider().createProcessor(this);
        
        // Mirror all base models and roots
        for (Model<?> model : baseInternal.getModels()) {
            addModel(model.createTransactionModel(this));
        }
        // Roots go through getLocalObject, so each is cached and later lookups of the same base
        // object return the same transaction object.
        for (FacilityObject root : baseInternal.getRoots()) {
            addRoot(getLocalObject(root));
        }
    }

    void init() {
        // The start is reported to the base while the state is STARTING, and the state returns to
        // READY even if the base throws.
        enterState(FacilityState.READY, FacilityState.STARTING);
        try {
            // notify base facility of new transaction
            m_baseInternal.startTransaction(this);
        } finally {
            exitState(FacilityState.READY);
        }
    }
    
    @Override
    FacilityManager getFacilityManager() {
        return m_baseInternal.getFacilityManager();
    }

    Facility getBaseFacility() {
        return m_baseInternal.getFacility();
    }

    @Override
    TransactionObject createExternalObjectImpl(ModelObject<Transaction, TransactionObject> internalObject) {
        return new TransactionObject(internalObject);
    }

    @Override
    public TransactionList createExternalList(ModelList list, boolean set) {
        return set ? new TransactionSet(list) : new TransactionList(list);
    }

    @Override
    TransactionObject getLocalObjectImpl(FacilityObject fo) {
        // ensure fo is local, so the cache is keyed by the base facility's own objects
        fo = m_baseInternal.getLocalObject(fo);
        // Example: a second call with the same base object hits the cache and returns the first
        // transaction object; a deleted base object that is not yet cached raises
        // DeletedObjectException.
        TransactionObject to = m_objectCache.get(fo);
        if (to == null) {
            ModelObject<? extends Facility,? extends FacilityObject> mo = fo.getInternalObject();
            if (mo.isDeleted()) {
                throw new DeletedObjectException();
            }
            // The mirror is built with this transaction's model class for the object's metaclass,
            // which is read through META_CLASS.
            to = fo.createTransactionObject(getModelClass((DynamicClass)
                mo.get(MOFObject.META_CLASS)));
            m_objectCache.put(fo, to);
        }
        return to;
    }

    @Override
    public TransactionObject findObject(String uri, boolean createDerived) {
        // This transaction's own models are searched first, which covers objects created here, and
        // only a miss falls back to the base.
        TransactionObject to = super.findObject(uri, createDerived);
        if (to == null) {
            FacilityObject fo = m_baseInternal.findObject(uri, createDerived);
            if (fo != null) {
                to = getLocalObject(fo);
                // objects deleted in this transaction are not found
                if (to.getInternalObject().isDeleted()) {
                    return null;
                }
            }
        }
        return to;
    }

    @Override
    public void addChanged(FeatureEvent changeEvent) {
        super.addChanged(changeEvent);
        m_changed.add((TransactionObject)changeEvent.getSource());
    }

    Collection<TransactionObject> getChanged() {
        return m_changed;
    }

    @Override
    public void addNewObject(TransactionObject newObject) {
        m_newObjects.add(newObject);
        m_changed.add(newObject);
        super.addNewObject(newObject);
    }

    @Override
    public void addDeletedObject(TransactionObject deletedObject) {
        // remove returns true only for objects created in this transaction, so one call both tests
        // for them and drops them.
        if (m_newObjects.remove(deletedObject)) {
            // remove from changed
            m_changed.remove(deletedObject);
        } else {
            m_changed.add(deletedObject);
        }
        if (FacilityState.RECEIVING_COMMIT != getState())
            removeRoot(deletedObject);

        super.addDeletedObject(deletedObject);
    }

    Collection<TransactionObject> getNewObjects() {
        return m_newObjects;
    }

    @Override
    public void checkEndValid(TransactionObject from, CMOFProperty end, TransactionObject to) {
        from.checkEndValid(end, to);
    }

    @Override
    public void ensureWriteable(TransactionObject o) {
        // End and writeable updates are applied only while the state is WRITING; in any other
        // state these calls do nothing.
        if (m_state == FacilityState.WRITING) {
            o.ensureWriteable();
        }
    }

    @Override
    public void addEnd(TransactionObject from, CMOFProperty end, TransactionObject to) {
        if (m_state == FacilityState.WRITING) {
            from.addEnd(end, to);
        }
    }

    @Override
    public void removeEnd(TransactionObject from, CMOFProperty end, TransactionObject to) {
        if (m_state == FacilityState.WRITING) {
            from.removeEnd(end, to);
        }
    }

    @Override
    ConstraintProcessorProvider getConstraintProcessorProvider() {
        return m_baseInternal.getConstraintProcessorProvider();
    }

    @Override
    public ConstraintProcessor getConstraintProcessor() {
        return m_constraintProcessor;
    }

    void rollback() {
        // The state ends as ROLLED_BACK whether or not the base rollback throws.
        enterState(FacilityState.READY, FacilityState.ROLLED_BACK);
        try {
            m_baseInternal.rollback(this);
        } finally {
            exitState(FacilityState.ROLLED_BACK);
        }
    }

    void commit() throws ValidationException {
        // A validation failure puts the state back to READY, so the caller can change the objects
        // and commit again.
        enterState(FacilityState.READY, FacilityState.VALIDATING);
        try {
            m_constraintProcessor.validate();
            m_baseInternal.validate(this);
        } catch (ValidationException ve) {
            exitState(FacilityState.READY);
            throw ve;
        } catch (RuntimeException rte) {
            exitState(FacilityState.READY);
            throw rte;
        }

        // Later phases assign m_state directly instead of calling enterState again; a failed
        // receiveCommit still puts the state back to READY.
        m_state = FacilityState.COMMITTING;
        try {
            m_baseInternal.receiveCommit(this);
        } catch (RuntimeException rte) {
            exitState(FacilityState.READY);
            throw rte;
        }

        // Once the base has received the commit, the state stays COMMITTED even if the base's
        // committed step throws.
        m_state = FacilityState.COMMITTED;
        try {
            m_baseInternal.committed(this);
        } finally {
            exitState(FacilityState.COMMITTED);
        }
    }

}
