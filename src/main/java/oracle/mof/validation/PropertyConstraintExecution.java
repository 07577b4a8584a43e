/*
 * Enforces a property's multiplicity bounds on every object whose change to that property
 * triggered invalidation. add records trigger objects, rejecting a different property or a null
 * object; validate counts each live object's values and throws with a localised message naming the
 * property and its bounds.
 */
package oracle.mof.validation;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import oracle.javatools.util.BundleLoader;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.QueryFacility;
import oracle.mof.model.ValidationException;

public class PropertyConstraintExecution extends ConstraintExecution
  {
    private CMOFProperty m_property;
    /**
     * A set, so repeated triggers on one object validate it once.
     */
    private HashSet<FacilityObject> m_objects = new HashSet<FacilityObject>();
    
    public PropertyConstraintExecution(CMOFProperty property)
      {
        if (property == null)
          throw new IllegalArgumentException("Missing property");
        
        m_property = property;
      }
      
    public void add(FacilityObject constrainedObject, FacilityObject triggerObject, CMOFProperty triggerProperty)
      {
        // Compared by identity, since the processor keys this execution by the property object
        // itself.
        if (m_property != triggerProperty)
          throw new IllegalArgumentException("Incorrect property");
        
        if (triggerObject == null)
          throw new IllegalArgumentException("Missing object");
        
        m_objects.add(triggerObject);
      }
      
    public boolean isMultiObject()
      {
        return true;
      }
      
    public void validate() throws ValidationException
      {
        QueryFacility qf = getProcessor().getReadlockedFacility();

        for (FacilityObject object : m_objects)
          if (!qf.isDeleted(object))
            {
              int size;

              // Count the values held by the property.
              if (m_property.getUpper() > 1)
                size = ((Collection)qf.get(object, m_property)).size();
              else
                size = qf.get(object, m_property) == null ? 0 : 1;

              // With bounds 1..3, a collection of 4 values fails, and so does a null single value
              // when the lower bound is 1.
              if (size < m_property.getLower() || size > m_property.getUpper())
                {
                  ResourceBundle rb = BundleLoader.getBundle(
                    "oracle.mof.res.ValidationResources");
                  // Integer.MAX_VALUE, the unbounded upper limit, is shown as "*".
                  Object upper = m_property.getUpper() == Integer.MAX_VALUE ?
                    "*" : (Object)m_property.getUpper();
                  String message = MessageFormat.format(
                    rb.getString("PropertyConstraint.message"),
                    m_property.getName(), m_property.getLower(), upper);
                  throw new ValidationException(message, object, object, m_property);
                }
            }
      }
  }
