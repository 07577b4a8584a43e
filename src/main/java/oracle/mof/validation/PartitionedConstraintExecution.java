/*
 * Gives each constrained object its own single-object execution: add routes each invalidation to
 * that object's execution, building one through the stored no-argument constructor when none
 * exists, and validate runs them in turn, stopping at the first failure.
 */
package oracle.mof.validation;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ValidationException;

class PartitionedConstraintExecution extends ConstraintExecution
  {
    private Constructor m_constructor;
    private HashMap<FacilityObject, ConstraintExecution> m_executions = new HashMap<FacilityObject, ConstraintExecution>();
    
    public PartitionedConstraintExecution(Constructor constructor, FacilityObject constrainedObject, ConstraintExecution execution)
      {
        m_constructor = constructor;
        // The processor has already initialised this first execution before wrapping it.
        m_executions.put(constrainedObject, execution);
      }
      
    public void add(FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty)
      {
        ConstraintExecution execution = m_executions.get(constrainedObject);
        
        if (execution == null)
          {
            try
              {
                execution = (ConstraintExecution)m_constructor.newInstance();
                // Uses this wrapper's processor, so init must have been called on the wrapper
                // before a second object arrives.
                execution.init(getProcessor());
                m_executions.put(constrainedObject, execution);
              }
            catch (Exception e)
              {
                // After logging, the invalidation for this object is dropped and nothing is
                // recorded for it.
                Logger.getLogger("oracle.mof").log(Level.SEVERE,
                  "Unable to construct execution", e);
                return;
              }
          }
        
        execution.add(constrainedObject, triggerObject, triggerProperty);
      }

    public boolean isMultiObject()
      {
        return true;
      }

    public void validate() throws ValidationException
      {
        for (ConstraintExecution execution : m_executions.values())
          execution.validate();
      }
  }
