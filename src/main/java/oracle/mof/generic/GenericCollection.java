/*
 * Presents one multi-valued property of a GenericObject as a mutable list that loads lazily from
 * base values when it is marked unresolved. Each public change first checks that the property is
 * not read-only, then validates the element and makes both the owner and the affected opposites
 * writable; only then does it change the local list, report the change to the MultiValueAccessor
 * and update the opposite ends. The raw and subset helpers skip those checks, and commit or base
 * notifications replace the contents or discard them.
 */
package oracle.mof.generic;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.FeatureEventKind;
import oracle.mof.model.ModelList;
import oracle.mof.model.ModelObject;

public class GenericCollection extends AbstractList<Object> implements ModelList
{
  protected final GenericObject m_owner;
  protected final MultiValueAccessor m_accessor;
  /**
   * While true, the next getContents call rebuilds m_contents from the base values.
   */
  private boolean m_unresolved;
  private final ArrayList<Object> m_contents = new ArrayList<Object>();
  
  @SuppressWarnings("unchecked")
  public GenericCollection(GenericObject owner, MultiValueAccessor accessor)
  {
    m_owner = owner;
    m_accessor = accessor;
  }
  
  /**
   * Clears the contents so that the later reload starts from an empty list rather than appending
   * to old values.
   */
  public void markUnresolved()
  {
    m_unresolved = true;
    m_contents.clear();
  }
  
  public ModelObject<? extends Facility, ? extends FacilityObject> getModelObject()
  {
    return m_owner;
  }
  
  
  public Object get(int index)
  {
    return getContents().get(index);
  }

  @SuppressWarnings("unchecked")
  public Object set(int index, Object element)
  {
    m_accessor.checkReadOnly();
    
    ArrayList<Object> contents = getContents();
    
    Object oldValue = contents.get(index);
    if (oldValue != null && oldValue.equals(element))
    {
      return oldValue;
    }
    
    checkUnique(element);

    
    m_accessor.checkValid(m_owner, element);
    m_accessor.ensureWriteable(m_owner);
    m_accessor.ensureOppositeWriteable(m_owner, oldValue);
    m_accessor.ensureOppositeWriteable(m_owner, element);
    
    contents.set(index, element);
    m_accessor.set(m_owner, index, oldValue, element);
    
    // The opposite ends are updated after the accessor has recorded the new value: the old element
    // is detached first and then the new one is attached.
    m_accessor.removeOpposite(m_owner, oldValue);
    m_accessor.addOpposite(m_owner, element);
    
    return oldValue;
  }
  
  @SuppressWarnings("unchecked")
  public void add(int index, Object element)
  {
    m_accessor.checkReadOnly();
    
    checkUnique(element);
    
    m_accessor.checkValid(m_owner, element);
    m_accessor.ensureWriteable(m_owner);
    m_accessor.ensureOppositeWriteable(m_owner, element);
    
    getContents().add(index, element);
    
    m_accessor.add(m_owner, index, element);
    
    m_accessor.addOpposite(m_owner, element);
  }

  @SuppressWarnings("unchecked")
  public Object remove(int index)
  {
    m_accessor.checkReadOnly();
    
    ArrayList<Object> contents = getContents();
    
    Object oldValue = contents.get(index);
    m_accessor.ensureWriteable(m_owner);
    m_accessor.ensureOppositeWriteable(m_owner, oldValue);

    contents.remove(index);
    
    m_accessor.remove(m_owner, index, oldValue);
    m_accessor.removeOpposite(m_owner, oldValue);
    
    return oldValue;
  }

  public int size()
  {
    return getContents().size();
  }
  
  @SuppressWarnings("unchecked")
  public void clear()
  {
    m_accessor.checkReadOnly();
    ArrayList<Object> contents = getContents();
    if (contents.size() == 0)
    {
      return;
    }
    m_accessor.ensureWriteable(m_owner);
    for (Object value : contents)
    {
      m_accessor.ensureOppositeWriteable(m_owner, value);
    }
    Object[] values = contents.toArray();
    contents.clear();
    m_accessor.changed(m_owner, values, new Object[0]);
    for (Object value : values)
    {
      m_accessor.removeOpposite(m_owner, value);
    }
  }
  
  /**
   * Accepts every element here, so this class allows duplicates.
   */
  protected void checkUnique(Object element)
  {
  }
  
  /**
   * AbstractList.addAll calls add for each value, so every new value goes through the full checks.
   */
  protected void replaceAll(Collection<Object> newValues)
  {
    clear();
    addAll(newValues);
  }
  
  @SuppressWarnings("unchecked")
  protected boolean rawAdd(Object element)
  {
    ArrayList<Object> contents = getContents();
    contents.add(element);
    m_accessor.add(m_owner, contents.size() - 1, element);
    return true;
  }
  
  @SuppressWarnings("unchecked")
  protected boolean rawRemove(Object element)
  {
    ArrayList<Object> contents = getContents();
    int index = contents.indexOf(element);
    if (index != -1)
    {
      contents.remove(index);
      m_accessor.remove(m_owner, index, element);
      return true;
    }
    return false;
  }
  
  @SuppressWarnings("unchecked")
  protected void addedToSubset(Object value)
  {
    if (rawAdd(value))
    {
      m_accessor.addOpposite(m_owner, value);
    }
  }
  
  @SuppressWarnings("unchecked")
  protected void removedFromSuperset(Object value)
  {    
    if (rawRemove(value))
    {
      m_accessor.removeOpposite(m_owner, value);
    }
  }
  
  @SuppressWarnings("unchecked")
  protected void receiveCommit(Collection<Object> commitValues)
  {
    ArrayList<Object> contents = getContents();

    Object[] oldValues = contents.toArray();
    Object[] newValues = commitValues.toArray();

    if (oldValues.length != newValues.length)
    {
      contents.clear();
      contents.addAll(commitValues);
      m_accessor.fireUpdate(FeatureEventKind.CHANGE, m_owner, oldValues, newValues, 0);      
      m_accessor.markUpdated(m_owner);
    }
    else
    {
      int i;
      // The scan runs from the end and stops at the first mismatch, so i stays at -1 only when
      // every position is equal; for old [a,b] and new [a,c] it stops at i=1.
      for (i = oldValues.length - 1; i >= 0; i--)
      {
        if (!oldValues[i].equals(newValues[i]))
        {
          break;
        }
      }
      if (i != -1)
      {
        contents.clear();
        contents.addAll(commitValues);
        m_accessor.fireUpdate(FeatureEventKind.CHANGE, m_owner, oldValues, newValues, 0);
        m_accessor.markUpdated(m_owner);
      }
    }
  }
  
  @SuppressWarnings("unchecked")
  protected ArrayList<Object> getContents()
  {
    if (m_unresolved)
    {
      Collection<Object> baseValues = m_accessor.getBaseValues(m_owner);
      if (baseValues != null)
      {
        for (Object baseValue : baseValues)
        {
          Object resolvedValue = m_accessor.resolveValue(baseValue);
          if (resolvedValue != null)
          {
            m_contents.add(resolvedValue);
          }
        }
      }
      m_unresolved = false;
    }
    return m_contents;
  }
  
  /**
   * The passed values are ignored; the list reloads on its next read, and listeners get an UNKNOWN
   * event with no values.
   */
  protected void receiveBase(Object oldValues, Object newValues)
  {
    markUnresolved();
    m_accessor.fireUpdate(FeatureEventKind.UNKNOWN, m_owner, null, null, 0);
  }
}
