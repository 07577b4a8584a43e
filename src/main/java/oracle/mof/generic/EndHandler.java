package oracle.mof.generic;

import java.util.Collection;

import oracle.javatools.util.ArraySortedSet;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;

public class EndHandler extends InstanceHandler
{
  /**
   * Being a set, this collapses opposites that are reached more than once.
   */
  private final Collection<CMOFProperty> m_opposites = new ArraySortedSet();

  public EndHandler(CMOFProperty property)
  {
    super(property);
    // Gathers the opposites of this property and of every property it redefines, then drops those
    // redefined by another collected opposite. For example, if P redefines Q and P's opposite
    // redefines Q's opposite, only P's opposite is kept.
    ArraySortedSet<CMOFProperty> redefinedOpposites = new ArraySortedSet();
    collectOpposite(property, m_opposites, redefinedOpposites);
    // Don't include properties that have been redefined by other opposites.
    m_opposites.removeAll(redefinedOpposites);
  }
  
  private void collectOpposite(CMOFProperty property, Collection<CMOFProperty> opposites, Collection<CMOFProperty> redefinedOpposites)
  {
    // Every property in the redefinition chain must have an opposite. A null opposite fails at
    // getRedefinedProperties.
    CMOFProperty opposite = property.getOpposite();
    opposites.add(opposite);
    redefinedOpposites.addAll(opposite.getRedefinedProperties());
    for( CMOFProperty rp : property.getRedefinedProperties() )
      collectOpposite(rp, opposites, redefinedOpposites);
  }

  /**
   * Ensure that the opposite can be written.
   *
   * @param o trigger object
   * @param value value to be added
   */
  public void ensureOppositeWriteable(GenericObject o, Object value)
  {
    m_class.getInternal().ensureWriteable((FacilityObject)value);
  }

  /**
   * Ensure that the destination value can be attached to the object.
   *
   * @param o trigger object
   * @param value value to be added
   */
  public void checkOppositeValid(GenericObject o, Object value)
  {
    // Every opposite end is checked before any of them is changed.
    for( CMOFProperty opposite : m_opposites )
      m_class.getInternal().checkEndValid((FacilityObject)value, opposite, o.getExternalObject());
  }

  public void addOpposite(GenericObject o, Object value)
  {
    Internal internal = m_class.getInternal();
    // Each opposite end on the value is set to point back at o's external object.
    for( CMOFProperty opposite : m_opposites )
      internal.addEnd((FacilityObject)value, opposite, o.getExternalObject());
  }

  public void removeOpposite(GenericObject o, Object oldValue)
  {
    for( CMOFProperty opposite : m_opposites )
      m_class.getInternal().removeEnd((FacilityObject)oldValue, opposite, o.getExternalObject());
  }
}
