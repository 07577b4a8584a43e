package oracle.mof.model;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.ClassConstant;
import oracle.mof.cmof.DynamicClass;

/**
 * A transactional Facility is also modifiable.  Transactions provide
 * a means of composing a set of changes and possibly rolling them
 * back or committing them.  Validity of constraints can be checked
 * on commit and veto the validity of the changed facility.
 *
 * @see    Facility#startTransaction
 * @see    Transaction#commit
 */
public class Transaction extends Facility {

    private TransactionInternal m_internal;

    Transaction(Internal<? extends Facility,? extends FacilityObject> baseInternal) {
        // The internal mirrors every model and root of the base facility when it is constructed.
        m_internal = new TransactionInternal(baseInternal, this);
    }

    /**
     * Returns the facility on which this transaction was created.
     * 
     * @return  the facility on which this transaction was created
     */
    public Facility getBaseFacility() {
        return m_internal.getBaseFacility();
    }

    @Override
    TransactionInternal getInternal() {
        return m_internal;
    }

    @Override
    public TransactionObject findObject(URI uri, boolean createDerived) {
        return (TransactionObject)super.findObject(uri, createDerived);
    }

    @Override
    public Collection<TransactionObject> getRoots() {        
        return (Collection<TransactionObject>)super.getRoots();
    }

    /**
     * Get the transaction object corresponding to a Facility object.
     *
     * @param  fo  the object to retrieve the corresponding transactional value of
     *
     * @return  the object's corresponding transactional value
     */
    public TransactionObject getTransactionObject(FacilityObject fo) {
        // The lookup may create and cache a mirror object; the read section is exited in finally
        // even when the lookup throws.
        m_internal.enterRead(true);
        try {
            return m_internal.getLocalObject(fo);
        } finally {
            m_internal.exitRead();
        }
    }

    /**
     * Create an instance of a CMOF class.  Default values of attributes
     * are set as appropriate.
     *
     * @param  clazz  the class to create an instance of
     *
     * @return  an object whose metaclass is the specified class
     */
    @SuppressWarnings("unchecked")
    public TransactionObject createInstance(CMOFClass clazz) {
        // EMPTY_MAP is a raw type, hence the unchecked suppression. With no arguments, only
        // default values are set.
        return createInstance(clazz, Collections.EMPTY_MAP);
    }

    /**
     * Create an instance of a CMOF class.  Default values of attributes
     * are set as appropriate.
     *
     * @param  clazz  the class to create an instance of
     * @param  args  a Map of attribute identities to Object values
     *               or of {@link oracle.mof.cmof.PropertyConstant}
     *               instances to Object values
     *
     * @return  an object whose metaclass is the specified class
     */
    public TransactionObject createInstance(CMOFClass clazz, Map<?,?> args) {
        // The CMOFClass and ClassConstant forms both resolve to a DynamicClass through the
        // manager, so they share the checks below.
        return createInstance(getManager().getDynamicClass(clazz), args);
    }

    /**
     * Create an instance of a CMOF class.  Default values of attributes
     * are set as appropriate.
     *
     * @param  clazz  the class to create an instance of
     *
     * @return  an object whose metaclass is the specified class
     */
    @SuppressWarnings("unchecked")
    public TransactionObject createInstance(ClassConstant clazz) {
        return createInstance(clazz, Collections.EMPTY_MAP);
    }

    /**
     * Create an instance of a CMOF class.  Default values of attributes
     * are set as appropriate.
     *
     * @param  clazz  the class to create an instance of
     * @param  args  a Map of attribute identities to Object values
     *               or of {@link oracle.mof.cmof.PropertyConstant}
     *               instances to Object values
     *
     * @return  an object whose metaclass is the specified class
     */
    public TransactionObject createInstance(ClassConstant clazz, Map<?,?> args) {
        return createInstance(getManager().getDynamicClass(clazz), args);
    }

    /**
     * Creates an instance of a resolved class. A null class or null args is rejected before the
     * write section is entered; an abstract class is rejected inside it.
     */
    public TransactionObject createInstance(DynamicClass clazz, Map<?,?> args) {
        if (clazz == null) {
            throw new IllegalArgumentException("Missing class");
        }
        if (args == null) {
            throw new IllegalArgumentException("Missing args");
        }

        m_internal.enterWrite();
        try {
            // Thrown inside the try, so the finally still exits the write section.
            if (clazz.isAbstract()) {
                throw new IllegalArgumentException("Cannot instantiate abstract class");
            }
            return m_internal.getModelClass(clazz).newInstance(args);
        } finally {
            m_internal.exitWrite();
        }
    }

    /**
     * Roll back this transaction.
     */
    public void rollback() {
        m_internal.rollback();
    }

    /**
     * Validate and then commit the facility.
     *
     * @throws  ValidationException  if validation fails
     */
    public void commit() throws ValidationException {
        // A validation failure returns the transaction to READY, so it can be changed and
        // committed again.
        m_internal.commit();
    }

}
