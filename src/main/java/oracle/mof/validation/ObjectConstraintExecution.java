/*
 * Single-object base: add records the latest constrained object and passes the trigger on to the
 * superclass, and validate calls validateImpl with the read-locked facility unless that object was
 * deleted.
 */
package oracle.mof.validation;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.QueryFacility;
import oracle.mof.model.ValidationException;

public abstract class ObjectConstraintExecution extends TriggeredConstraintExecution
  {
    protected FacilityObject m_constrainedObject;
    
    public void add(FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty)
      {
        m_constrainedObject = constrainedObject;

        super.add(constrainedObject, triggerObject, triggerProperty);
      }

    public boolean isMultiObject()
      {
        return false;
      }

    public void validate() throws ValidationException
      {
        // Skip validation when the constrained object has been deleted.
        QueryFacility qf = getProcessor().getReadlockedFacility();

        // With no object recorded validateImpl still runs; isMultiObject returning false makes the
        // processor wrap this execution so each object gets its own instance.
        if (m_constrainedObject == null || !qf.isDeleted(m_constrainedObject))
          validateImpl(qf);
      }

    protected abstract void validateImpl(QueryFacility qf) throws ValidationException;
  }
