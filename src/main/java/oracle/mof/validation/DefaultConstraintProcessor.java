package oracle.mof.validation;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mof.cmof.CMOFConstraint;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.model.ConstraintProcessor;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.Query;
import oracle.mof.model.QueryFacility;
import oracle.mof.model.ValidationException;

public class DefaultConstraintProcessor implements ConstraintProcessor
  {
    // Tag naming the class which validates a constraint
    private static final String VALIDATION_CLASS = "oracle.mof.validation.ValidationClass";

    private Internal m_internal;
    /**
     * One execution per constraint key, a CMOFProperty or a CMOFConstraint, reused by every later
     * invalidation of that key.
     */
    private HashMap<Object, ConstraintExecution> m_executions = new HashMap<Object, ConstraintExecution>();
    
    // Facility available while validate() runs
    private QueryFacility m_readlockedFacility;
    
    public DefaultConstraintProcessor(Internal internal)
      {
        if (internal == null)
          throw new IllegalArgumentException("Missing internal");
        
        m_internal = internal;
      }
    
    public Facility getFacility()
      {
        return m_internal.getFacility();
      }
    
    /**
     * Invalidates the specified constraint.  The constrained object and
     * trigger objects/properties are incorporated into internal state so
     * that they will be revalidated during {@link #validate()}.
     *
     * @param constraint a constraint or a constrained property
     * @param constrainedObject the object which the constraint constrains
     * @param triggerObject the object on which the trigger occurred
     * @param triggerProperty the property which changed and triggered
     *   validation for the specified constraint
     */
    public void invalidate(Object constraint, FacilityObject constrainedObject,
      FacilityObject triggerObject, CMOFProperty triggerProperty)
      {
        ConstraintExecution execution = m_executions.get(constraint);
        
        if (execution == null)
          {
            // A property key checks multiplicity; a CMOFConstraint key needs its tag to name a
            // class with a public no-argument constructor.
            if (constraint instanceof CMOFProperty)
              execution = new PropertyConstraintExecution(
                (CMOFProperty)constraint);
            else
              if (constraint instanceof CMOFConstraint)
                {
                  CMOFConstraint cc = (CMOFConstraint)constraint;
                  CMOFTag tag = cc.getTag(VALIDATION_CLASS);

                  if (tag == null)
                    {
                      Logger.getLogger("oracle.mof").log(Level.SEVERE,
                        "Constraint has no validation class: " + cc);
                      // Nothing is cached on failure, so each later invalidation logs again and is
                      // dropped.
                      return;
                    }
                  else
                    {
                      try
                        {
                          Constructor constructor = Class.forName(tag.getValue()).getConstructor();
                          execution = (ConstraintExecution)constructor.newInstance();

                          // A single-object execution is wrapped so that each
                          // constrained object gets an execution of its own.
                          if (!execution.isMultiObject())
                            {
                              // The inner execution is initialised here because the wrapper only
                              // initialises instances it creates itself. It is registered under
                              // constrainedObject, so the add below reaches it.
                              execution.init(this);
                              execution = new PartitionedConstraintExecution(
                                constructor, constrainedObject, execution);
                            }
                        }
                      catch (Exception e)
                        {
                          Logger.getLogger("oracle.mof").log(Level.SEVERE,
                            "Unable to construct: " + tag.getValue(), e);
                          return;
                        }
                    }
                }
          
            // For a wrapped constraint this initialises the wrapper.
            execution.init(this);
            m_executions.put(constraint, execution);
          }
        
        execution.add(constrainedObject, triggerObject, triggerProperty);
      }
    
    /**
     * Validates all triggered invalidations.  The first failure found is
     * thrown.
     */
    public void validate() throws ValidationException
      {
        // Executions read through the facility made available during the query.
        ValidationException ve = getFacility().execute(
          new Query<ValidationException>()
            {
              public ValidationException execute(QueryFacility qf)
                {
                  m_readlockedFacility = qf;

                  try
                    {
                      // Executions run in HashMap order, so the first failure is not necessarily
                      // from the earliest invalidation; the remaining executions are not
                      // validated.
                      for (ConstraintExecution execution : m_executions.values())
                        execution.validate();
                    }
                  catch (ValidationException e)
                    {
                      // This execute declares no checked exceptions, so the failure is returned
                      // and rethrown after the query.
                      return e;
                    }
                  finally
                    {
                      // Cleared in finally, so getReadlockedFacility returns null outside a
                      // validation run.
                      m_readlockedFacility = null;
                    }
                  
                  return null;
                }
            });
        
        if (ve != null)
          throw ve;
      }
      
    public QueryFacility getReadlockedFacility()
      {
        return m_readlockedFacility;
      }
  }
