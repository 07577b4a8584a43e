/*
 * The internal representation behind a facility object, covering property access, deletion,
 * association-end bookkeeping and commit handling. It is linked to its external wrapper and to a
 * base object.
 */
package oracle.mof.model;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.PropertyConstant;

public interface ModelObject<F extends Facility, O extends FacilityObject> {

	Internal<F, O> getInternal();

	ModelObject<? extends Facility, ? extends FacilityObject> getBaseObject();

	void setBaseObject(ModelObject<? extends Facility, ? extends FacilityObject> baseObject);

	O getExternalObject();

	/**
	 * Internal.createExternalObject calls this with the wrapper it has just built.
	 */
	void setExternalObject(O externalObject);

	Object get(CMOFProperty property);

	Object get(PropertyConstant constant);

	void set(CMOFProperty property, Object value);

	void set(PropertyConstant constant, Object value);

	boolean isDerived();

	boolean isDeleted();

	void delete();

	void receiveDelete();

	void checkEndValid(CMOFProperty end, TransactionObject object);

	void ensureWriteable();

	void addEnd(CMOFProperty end, TransactionObject object);

	void removeEnd(CMOFProperty end, TransactionObject object);

	void commit();

	void receiveCommit(CMOFProperty property, Object baseObject);
}
