/*
 * Checks an implication between two boolean properties of one constrained object: when the
 * antecedent is true and the consequent false, it fails with the constraint's "invalid" message
 * naming the object.
 */
package oracle.mof.validation;

import oracle.mof.cmof.CMOFConstraint;
import oracle.mof.cmof.ElementConstant;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.QueryFacility;
import oracle.mof.model.ValidationException;

abstract public class ImpliesConstraintExecution extends ObjectConstraintExecution
  {
    // Fails when the antecedent holds but the consequent does not.
    public void validateImpl(QueryFacility qf) throws ValidationException
      {
        boolean isAntecedent = qf.get(m_constrainedObject, getAntecedent());
        boolean isConsequent = qf.get(m_constrainedObject, getConsequent());
        
        // Only true then false fails; true/true, false/true and false/false all pass.
        if (isAntecedent && !isConsequent)
          {
            // The trigger lookup is given the constrained object and both properties of the
            // implication.
            ConstraintTrigger trigger = findTrigger(
              m_constrainedObject, getAntecedent(), getConsequent());
            String message = createMessage(getConstraint(), "invalid", m_constrainedObject);
            throwException(message, m_constrainedObject, trigger);
          }
      }

    protected abstract ElementConstant<CMOFConstraint> getConstraint();

    protected abstract PropertyConstant<Boolean, Boolean, Boolean> getAntecedent();

    protected abstract PropertyConstant<Boolean, Boolean, Boolean> getConsequent();
  }
