/*
 * Holds the shared machinery behind a facility: a lock-guarded state machine, the registered
 * models and their class cache, the root objects, the listener lists and the queues of pending
 * instance and feature events. Callers bracket work with enterRead/exitRead, enterWrite/exitWrite
 * or enterState/exitState. Each enter takes the facility manager's lock and each matching exit
 * releases it, and an enter that throws releases the lock itself. Changes are queued through
 * addNewObject, addDeletedObject and addChanged, and reach listeners only when fireQueuedEvents
 * runs in PUBLISHING_EVENTS. A commit arrives in two steps, receiveCommit then committed.
 */
package oracle.mof.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.util.ListenerList;

public abstract class Internal<F extends Facility, O extends FacilityObject> {

	private F m_facility;
	/**
	 * True between enterRead and exitRead. While it is set, a second read and every enterState
	 * call are refused.
	 */
	private boolean m_reading;
	protected FacilityState m_state = FacilityState.READY;
	private QueryFacility m_queryFacility = new QueryFacility(this);
	private ListenerList<TransactionListener> m_transactionListeners = new ListenerList<TransactionListener>();
	private ListenerList<InstanceListener> m_instanceListeners = new ListenerList<InstanceListener>();
	private ListenerList<FeatureListener> m_featureListeners = new ListenerList<FeatureListener>();
	/**
	 * Per-object feature listeners, keyed by identity rather than equals. An entry is dropped when
	 * its list empties or its object is deleted.
	 */
	private IdentityHashMap<FacilityObject, ListenerList<FeatureListener>> m_objectFeatureListeners = new IdentityHashMap<FacilityObject, ListenerList<FeatureListener>>();
	/**
	 * Events wait here in insertion order until fireQueuedEvents delivers them, and both queues
	 * are cleared even if delivery throws.
	 */
	private ArrayList<InstanceEvent> m_instanceEventQueue = new ArrayList<InstanceEvent>();
	private ArrayList<FeatureEvent> m_featureEventQueue = new ArrayList<FeatureEvent>();
	/**
	 * Used as an identity set: each root maps to itself, so objects with their own equals are
	 * still kept apart.
	 */
	private IdentityHashMap<O, O> m_roots = new IdentityHashMap<O, O>();
	private ArrayList<Model<O>> m_models = new ArrayList<Model<O>>();
	/**
	 * Cache filled lazily by getModelClass from the first model that supports a class.
	 */
	private IdentityHashMap<DynamicClass, ModelClass<O>> m_modelClasses = new IdentityHashMap<DynamicClass, ModelClass<O>>();

	Internal(F facility) {
		if (null == facility) {
			throw new IllegalArgumentException();
		}

		m_facility = facility;
	}

	abstract FacilityManager getFacilityManager();

	public MetaModelManager getMetaModelManager() {
		return getFacilityManager().getManager();
	}

	public F getFacility() {
		return m_facility;
	}

	FacilityState getState() {
		return m_state;
	}

	void setState(FacilityState state) {
		if (null == state) {
			throw new IllegalArgumentException("Missing state");
		}

		m_state = state;
	}

	/**
	 * Takes the lock and holds it until exitRead. If the nested-read check or the state check
	 * fails, the lock is released before rethrowing, so a failed entry never leaves it held.
	 */
	void enterRead(boolean read) {
		getFacilityManager().lock();

		try {
			if (m_reading) {
				throw new IllegalStateException("Already reading");
			}

			getState().checkRead(read);

			m_reading = true;
		} catch (RuntimeException rte) {
			getFacilityManager().unlock();

			throw rte;
		}
	}

	void exitRead() {
		if (!m_reading) {
			throw new IllegalStateException("Not reading");
		}

		m_reading = false;

		getFacilityManager().unlock();
	}

	void enterWrite() {
		enterState(FacilityState.READY, FacilityState.WRITING);
	}

	/**
	 * Moves WRITING to PUBLISHING_EVENTS so that fireQueuedEvents accepts the call. The finally
	 * block returns the facility to READY and releases the lock taken by enterWrite, even if a
	 * listener throws.
	 */
	void exitWrite() {
		if (FacilityState.WRITING != getState()) {
			throw new IllegalStateException("Not writing");
		}

		try {
			setState(FacilityState.PUBLISHING_EVENTS);

			fireQueuedEvents();

		} finally {
			exitState(FacilityState.READY);
		}
	}

	/**
	 * A compare-and-set of the state under the lock. For example, enterState(READY, WRITING) fails
	 * with "Expecting READY found TRANSACTION_OPEN" while a transaction is open. On success the
	 * lock stays held until exitState.
	 */
	void enterState(FacilityState oldState, FacilityState newState) {
		getFacilityManager().lock();

		try {
			if (m_reading) {
				throw new IllegalStateException("Reading");
			}

			if (getState() != oldState) {
				throw new IllegalStateException("Expecting " + oldState + " found " + getState());
			}

			setState(newState);
		} catch (RuntimeException rte) {
			getFacilityManager().unlock();

			throw rte;
		}
	}

	void exitState(FacilityState newState) {
		setState(newState);

		getFacilityManager().unlock();
	}

	/**
	 * Registration is refused in COMMITTING, COMMITTED or ROLLED_BACK, with the lock released
	 * before throwing. Otherwise the lock is held until exitListener.
	 */
	void enterListener() {
		getFacilityManager().lock();

		if (m_state == FacilityState.COMMITTING || m_state == FacilityState.COMMITTED || m_state == FacilityState.ROLLED_BACK) {
			getFacilityManager().unlock();
			throw new IllegalStateException("Transaction not active");
		}
	}

	void exitListener() {
		getFacilityManager().unlock();
	}

	/**
	 * Builds the facility-specific wrapper through the subclass hook and links it back into the
	 * internal object before returning it.
	 */
	public final O createExternalObject(ModelObject<F, O> internalObject) {
		O o = createExternalObjectImpl(internalObject);

		internalObject.setExternalObject(o);

		return o;
	}

	abstract O createExternalObjectImpl(ModelObject<F, O> internalObject);

	@SuppressWarnings("static-method")
	public ModelObject<? extends Facility, ? extends FacilityObject> getInternalObject(FacilityObject o) {
		return o.getInternalObject();
	}

	public FacilityList createExternalList(ModelList list, boolean set) {
		return (set
		        ? new FacilitySet(list)
		        : new FacilityList(list));
	}

	@SuppressWarnings("static-method")
	public ModelList getInternalList(FacilityList list) {
		return list.getInternalList();
	}

	/**
	 * An object that already belongs to this facility is returned unchanged; an object from
	 * another facility is mapped by the subclass.
	 */
	public final O getLocalObject(FacilityObject fo) {
		if (m_facility == fo.getFacility()) {
			return (O) fo;
		} else {
			return getLocalObjectImpl(fo);
		}
	}

	abstract O getLocalObjectImpl(FacilityObject fo);

	<T> T execute(Query<T> query) {
		return query.execute(m_queryFacility);
	}

	/**
	 * Asks the models in the order they were added and returns the first non-null hit, or null if
	 * none matches.
	 */
	public O findObject(String uri, boolean createDerived) {
		for (Model<O> model : m_models) {
			O o = model.findObject(uri, createDerived);

			if (null != o) {
				return o;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so callers see models added later.
	 */
	public Collection<Model<O>> getModels() {
		return m_models;
	}

	void addModel(Model<O> model) {
		m_models.add(model);
	}

	/**
	 * Checks the cache first. On a miss, the first model in addition order that returns a class
	 * wins and is cached. If no model supports the class, nothing is cached and an exception is
	 * thrown, so a model added later can still match.
	 */
	public ModelClass<O> getModelClass(DynamicClass clazz) {
		if (null == clazz) {
			throw new IllegalArgumentException("Missing class");
		}

		ModelClass<O> mc = m_modelClasses.get(clazz);

		if (null == mc) {
			for (Model<O> model : m_models) {
				mc = model.getModelClass(clazz);

				if (null != mc) {
					m_modelClasses.put(clazz, mc);

					return mc;
				}
			}

			throw new IllegalArgumentException("Class not supported");
		}

		return mc;
	}

	/**
	 * A read-only view over the live root set, so later addRoot and removeRoot calls show through.
	 */
	public Collection<O> getRoots() {
		return Collections.unmodifiableCollection(m_roots.keySet());
	}

	public void addRoot(O root) {
		m_roots.put(root, root);
	}

	public void addRoots(Iterable<O> roots) {
		for (O root : roots) {
			addRoot(root);
		}
	}

	protected void clearRoots() {
		m_roots.clear();
	}

	public void removeRoot(O root) {
		m_roots.remove(root);
	}

	/**
	 * Delivers instance events first, collecting the deleted objects, then feature events to the
	 * global listeners and then to the source's own listeners. Feature events whose source was
	 * deleted in the same batch are skipped; for example, a change then a delete of X yields only
	 * X's DELETE.
	 */
	protected void fireQueuedEvents() {
		if (getState() != FacilityState.PUBLISHING_EVENTS) {
			throw new IllegalStateException("State should be publishing events");
		}

		// A HashSet matches deleted objects by equals, unlike the identity-keyed maps.
		HashSet<FacilityObject> deletedObjects = new HashSet<FacilityObject>();

		try {
			for (InstanceEvent event : m_instanceEventQueue) {
				if (InstanceEventKind.DELETE == event.getKind()) {
					deletedObjects.add(event.getSource());
				}

				m_instanceListeners.fireQuiet(event);
			}
		} finally {
			m_instanceEventQueue.clear();
		}

		try {
			// When no feature listener is registered, delivery is skipped, but the queue is still
			// cleared in the finally block.
			if (!m_objectFeatureListeners.isEmpty() || !m_featureListeners.isEmpty()) {
				for (FeatureEvent event : m_featureEventQueue) {
					if (!deletedObjects.contains(event.getSource())) {
						m_featureListeners.fireQuiet(event);

						ListenerList<FeatureListener> listeners = m_objectFeatureListeners.get(event.getSource());

						if (null != listeners) {
							listeners.fireQuiet(event);
						}
					}
				}
			}
		} finally {
			m_featureEventQueue.clear();
		}
	}

	public void addChanged(FeatureEvent changeEvent) {
		m_featureEventQueue.add(changeEvent);
	}

	public void addNewObject(O newObject) {
		m_instanceEventQueue.add(new InstanceEvent(InstanceEventKind.CREATE, newObject));
	}

	/**
	 * The object's own feature listeners are dropped at once, before the queued delete is
	 * published.
	 */
	public void addDeletedObject(O deletedObject) {
		m_objectFeatureListeners.remove(deletedObject);

		m_instanceEventQueue.add(new InstanceEvent(InstanceEventKind.DELETE, deletedObject));
	}

	/**
	 * Hooks for subclasses. The base class does no end validation, write checks or end
	 * bookkeeping.
	 */
	@SuppressWarnings("static-method")
	public void checkEndValid(O from, CMOFProperty end, O to) {
		// Do nothing
	}

	@SuppressWarnings("static-method")
	public void ensureWriteable(O o) {
		// Do nothing
	}

	@SuppressWarnings("static-method")
	public void addEnd(O from, CMOFProperty end, O to) {
		// Do nothing
	}

	@SuppressWarnings("static-method")
	public void removeEnd(O from, CMOFProperty end, O to) {
		// Do nothing
	}

	void addInstanceListener(InstanceListener listener) {
		enterListener();

		try {
			m_instanceListeners.addListener(listener);
		} finally {
			exitListener();
		}
	}

	void removeInstanceListener(InstanceListener listener) {
		enterListener();

		try {
			m_instanceListeners.removeListener(listener);
		} finally {
			exitListener();
		}
	}

	void addFeatureListener(FeatureListener listener) {
		enterListener();

		try {
			m_featureListeners.addListener(listener);
		} finally {
			exitListener();
		}
	}

	void removeFeatureListener(FeatureListener listener) {
		enterListener();

		try {
			m_featureListeners.removeListener(listener);
		} finally {
			exitListener();
		}
	}

	/**
	 * Creates the per-object list on first use.
	 */
	void addObjectFeatureListener(FacilityObject object, FeatureListener listener) {
		if (null == listener) {
			throw new IllegalArgumentException("Missing listener");
		}

		enterListener();

		try {
			ListenerList<FeatureListener> listeners = m_objectFeatureListeners.get(object);

			if (null == listeners) {
				listeners = new ListenerList<FeatureListener>();

				m_objectFeatureListeners.put(object, listeners);
			}

			listeners.addListener(listener);
		} finally {
			exitListener();
		}
	}

	/**
	 * Removes the map entry once its list is empty, which keeps the emptiness test in
	 * fireQueuedEvents accurate.
	 */
	void removeObjectFeatureListener(FacilityObject object, FeatureListener listener) {
		if (null == listener) {
			throw new IllegalArgumentException("Missing listener");
		}

		enterListener();

		try {
			ListenerList<FeatureListener> listeners = m_objectFeatureListeners.get(object);

			if (null != listeners) {
				listeners.removeListener(listener);

				if (listeners.isEmpty()) {
					m_objectFeatureListeners.remove(object);
				}
			}
		} finally {
			exitListener();
		}
	}

	void addTransactionListener(TransactionListener listener) {
		enterListener();

		try {
			m_transactionListeners.addListener(listener);
		} finally {
			exitListener();
		}
	}

	void removeTransactionListener(TransactionListener listener) {
		enterListener();

		try {
			m_transactionListeners.removeListener(listener);
		} finally {
			exitListener();
		}
	}

	/**
	 * Moves READY to TRANSACTION_OPEN and builds and initialises a Transaction under the lock. The
	 * finally block sets TRANSACTION_OPEN and releases the lock, so the facility is left in
	 * TRANSACTION_OPEN even if creating the transaction fails.
	 */
	Transaction startTransaction() {
		enterState(FacilityState.READY, FacilityState.TRANSACTION_OPEN);

		try {
			Transaction t = new Transaction(this);

			t.getInternal().init();

			return t;
		} finally {
			exitState(FacilityState.TRANSACTION_OPEN);
		}
	}

	@SuppressWarnings("static-method")
	public SynchronizationTransaction startSynchronizationTransaction() {
		throw new UnsupportedOperationException("Cannot synchronize with open transactions");
	}

	/**
	 * Only notifies the transaction listeners of START, with no locking or state change.
	 */
	void startTransaction(TransactionInternal startingTransaction) {
		fireTransactionEvent(TransactionEventKind.START, startingTransaction);
	}

	/**
	 * Valid only while a transaction is open. Listeners hear ROLLBACK during PUBLISHING_EVENTS,
	 * and the facility then returns to READY with the lock released.
	 */
	void rollback(TransactionInternal rollbackTransaction) {
		enterState(FacilityState.TRANSACTION_OPEN, FacilityState.PUBLISHING_EVENTS);

		try {
			fireTransactionEvent(TransactionEventKind.ROLLBACK, rollbackTransaction);
		} finally {
			exitState(FacilityState.READY);
		}
	}

	/**
	 * A ValidationException from a listener propagates to the caller, while any other exception is
	 * logged and validation returns normally. No lock or state change is involved.
	 */
	void validate(TransactionInternal commitTransaction) throws ValidationException {
		try {
			m_transactionListeners.fire(new TransactionEvent(TransactionEventKind.VALIDATE, commitTransaction.getFacility()));
		} catch (ValidationException e) {
			throw e;
		} catch (Exception e) {
			Logger.getLogger("oracle.mof").log(Level.SEVERE, "Exception in validation", e);
		}
	}

	abstract ConstraintProcessorProvider getConstraintProcessorProvider();

	@SuppressWarnings("static-method")
	public ConstraintProcessor getConstraintProcessor() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Applies a transaction to this facility. Listeners hear COMMITTING, each model is told a
	 * receive is starting, base objects are created for new transaction objects, changed objects
	 * commit themselves, and the roots are replaced. Any exception is logged rather than thrown,
	 * every model still gets endReceive with each failure logged separately, and the state becomes
	 * COMMIT_RECEIVED.
	 */
	void receiveCommit(TransactionInternal commitTransaction) {
		enterState(FacilityState.TRANSACTION_OPEN, FacilityState.RECEIVING_COMMIT);

		try {
			fireTransactionEvent(TransactionEventKind.COMMITTING, commitTransaction);

			for (Model<O> model : m_models) {
				model.startReceive();
			}

			createBaseObjects(commitTransaction.getNewObjects());

			for (TransactionObject changedObject : commitTransaction.getChanged()) {
				changedObject.commit();
			}

			// The roots are rebuilt from scratch, so roots dropped in the transaction disappear
			// here.
			clearRoots();

			for (TransactionObject root : commitTransaction.getRoots()) {
				addRoot((O) root.internalGetBaseObject());
			}
		} catch (Exception e) {
			Logger.getLogger("oracle.mof").log(Level.SEVERE, "Exception during commit", e);
		} finally {
			for (Model<O> model : m_models) {
				try {
					model.endReceive();
				} catch (Exception e) {
					Logger.getLogger("oracle.mof").log(Level.SEVERE, "Exception during commit", e);
				}
			}
		}

		// Also reached after a logged failure, leaving the COMMIT_RECEIVED state that committed
		// requires next.
		exitState(FacilityState.COMMIT_RECEIVED);
	}

	/**
	 * The second commit step publishes the events queued during the receive, then COMMITTED. The
	 * facility returns to READY and the lock is released even if publishing throws.
	 */
	void committed(TransactionInternal commitTransaction) {
		enterState(FacilityState.COMMIT_RECEIVED, FacilityState.PUBLISHING_EVENTS);

		try {
			fireQueuedEvents();

			fireTransactionEvent(TransactionEventKind.COMMITTED, commitTransaction);
		} finally {
			exitState(FacilityState.READY);
		}
	}

	private void fireTransactionEvent(TransactionEventKind kind, TransactionInternal transaction) {
		m_transactionListeners.fireQuiet(new TransactionEvent(kind, transaction.getFacility()));
	}

	/**
	 * For each new transaction object, reads its metaclass, finds that class's model class
	 * (throwing if unsupported), creates the base instance and links the two through
	 * setAsBaseObject.
	 */
	void createBaseObjects(Collection<TransactionObject> newObjects) {
		for (TransactionObject newObject : newObjects) {
			O baseObject = getModelClass((DynamicClass) newObject.getInternalObject().get(MOFObject.META_CLASS)).newBaseInstance((ModelObject<Transaction, TransactionObject>) newObject.getInternalObject());

			baseObject.setAsBaseObject(newObject);
		}
	}

	@SuppressWarnings("static-method")
	public FacilityObject getBaseObject(TransactionObject to) {
		return to.internalGetBaseObject();
	}

	/**
	 * The flag says whether enterRead may proceed in a state. For example, reading is allowed in
	 * READY and TRANSACTION_OPEN but refused in WRITING.
	 */
	protected enum FacilityState {

		READY(true),
		TRANSACTION_OPEN(true),
		STARTING(true),
		WRITING(false),
		RECEIVING_COMMIT(false),
		COMMIT_RECEIVED(false),
		PUBLISHING_EVENTS(true),
		VALIDATING(true),
		COMMITTING(false),
		/**
		 * COMMITTED refuses only enterRead(true) and lets checkRead(false) pass, whereas the other
		 * unreadable states refuse both.
		 */
		COMMITTED(false) {

			@Override
			public void checkRead(boolean read) {
				if (read) {
					super.checkRead(read);
				}
			}
		},
		ROLLED_BACK(false);
		private boolean m_read;

		FacilityState(boolean read) {
			m_read = read;
		}

		/**
		 * The argument is ignored here; only the state's flag decides.
		 */
		public void checkRead(boolean read) {
			if (!m_read) {
				throw new IllegalStateException("Cannot read");
			}
		}
	}
}
