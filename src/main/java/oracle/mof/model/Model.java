/*
 * Source of model classes and objects. Internal queries models in order and brackets each commit
 * with startReceive and endReceive.
 */
package oracle.mof.model;

import oracle.mof.cmof.DynamicClass;

public interface Model<O extends FacilityObject> {

    Model<TransactionObject> createTransactionModel(Internal<Transaction, TransactionObject> transaction);

    void startReceive();

    void endReceive();

    ModelClass<O> getModelClass(DynamicClass clazz);

    O findObject(String uri, boolean createDerived);
}
