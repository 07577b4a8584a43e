/*
 * Binds a DynamicClass to factories for its instances. Internal uses newBaseInstance when a commit
 * creates base objects for new transaction objects.
 */
package oracle.mof.model;

import java.util.Map;

import oracle.mof.cmof.DynamicClass;

public abstract class ModelClass<O extends FacilityObject> {

	private final DynamicClass m_dynamicClass;

	public ModelClass(DynamicClass dynamicClass) {
		m_dynamicClass = dynamicClass;
	}

	public DynamicClass getType() {
		return m_dynamicClass;
	}

	public abstract O newInstance(Map<?, ?> values);

	public abstract O newInstance(ModelObject<? extends Facility, ? extends FacilityObject> modelObject);

	public abstract O newBaseInstance(ModelObject<Transaction, TransactionObject> modelObject);
}
