/*
 * Single-object base without trigger bookkeeping: add keeps only the latest constrained object,
 * validate runs validateImpl unless that object was deleted, and the throwException helpers report
 * a failure against that object and a property.
 */
package oracle.mof.validation;

import oracle.mof.cmof.CMOFConstraint;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.ElementConstant;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.QueryFacility;
import oracle.mof.model.ValidationException;

public abstract class SimpleConstraintExecution extends ConstraintExecution
  {
    protected FacilityObject m_constrainedObject;

    public void add(FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty)
      {
        m_constrainedObject = constrainedObject;
      }

    public boolean isMultiObject()
      {
        return false;
      }

    public final void validate() throws ValidationException
      {
        QueryFacility qf = getProcessor().getReadlockedFacility();

        // Unlike ObjectConstraintExecution, the object goes to isDeleted without a null check, so
        // add must have been called first.
        if (!qf.isDeleted(m_constrainedObject))
          validateImpl(qf);
      }

    protected abstract void validateImpl(QueryFacility qf) throws ValidationException;

    protected void throwException(String message, PropertyConstant<?, ?, ?> property) throws ValidationException
      {
        // The manager turns the property constant into its metamodel element.
        MetaModelManager mmm = getProcessor().getFacility().getManager();
        // Map the property constant to its element.
        throw new ValidationException(message, m_constrainedObject, m_constrainedObject,
          mmm.getElement(property));
      }

    protected void throwException(ElementConstant<CMOFConstraint> constraint, String key, PropertyConstant<?, ?, ?> property)
      throws ValidationException
      {
        // The constrained object is the message's only parameter, and createMessage turns it into
        // its name.
        String message = createMessage(constraint, key, m_constrainedObject);

        throwException(message, property);
      }
  }
