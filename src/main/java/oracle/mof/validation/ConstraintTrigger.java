package oracle.mof.validation;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;

/**
 * A pair consisting of an object and property that declares a trigger point
 * for a constraint.  These are used as keys in various maps.
 */

public class ConstraintTrigger
  {
    private FacilityObject m_object;
    private CMOFProperty m_property;
    
    public ConstraintTrigger(FacilityObject object, CMOFProperty property)
      {
        if (object == null)
          throw new IllegalArgumentException("Missing object");
        
        if (property == null)
          throw new IllegalArgumentException("Missing property");
        
        m_object = object;
        m_property = property;
      }
   
    public FacilityObject getObject()
      {
        return m_object;
      }
    
    public CMOFProperty getProperty()
      {
        return m_property;
      }
    
    public boolean equals(Object o)
      {
        if (!(o instanceof ConstraintTrigger))
          return false;

        ConstraintTrigger ct = (ConstraintTrigger)o;
        // Identity comparison on both fields, not equals.
        return m_object == ct.m_object &&
               m_property == ct.m_property;
      }
    
    public int hashCode()
      {
        // Hashing only the object agrees with equals, since equal triggers share the same object;
        // triggers differing only in property share a bucket.
        return m_object.hashCode();
      }
  }
