/*
 * Collects every constrained object passed to add, so one execution validates many objects;
 * subclasses read them through getConstrainedObjects during validate, which leaves out objects
 * deleted in the read-locked facility.
 */
package oracle.mof.validation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.QueryFacility;

public abstract class MultiObjectConstraintExecution extends TriggeredConstraintExecution
  {
    /**
     * A set, so repeated invalidations of the same object count once.
     */
    HashSet<FacilityObject> m_constrainedObjects = new HashSet<FacilityObject>();
    
    public void add(FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty)
      {
        m_constrainedObjects.add(constrainedObject);

        super.add(constrainedObject, triggerObject, triggerProperty);
      }

    public boolean isMultiObject()
      {
        return true;
      }

    protected Collection<FacilityObject> getConstrainedObjects()
      {
        // Filter out the dead objects.
        QueryFacility qf = getProcessor().getReadlockedFacility();
        // A new list on each call; it must run inside validate, since outside it the processor's
        // read-locked facility is null.
        ArrayList<FacilityObject> constrainedObjects = new ArrayList<FacilityObject>(m_constrainedObjects.size());

        for (FacilityObject constrainedObject : m_constrainedObjects)
          if (!qf.isDeleted(constrainedObject))
            constrainedObjects.add(constrainedObject);

        return constrainedObjects;
      }
  }
