package oracle.mof.persistence;

import java.util.Iterator;
import java.util.Map;

import oracle.mof.generic.GenericObject;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.storage.ObjectStorageContext;

/**
 * A {@link GenericObject} for a {@link PersistedModel}.
 */
public class PersistedObject extends GenericObject<Facility, FacilityObject>
{
  // ---------------------------------------------------------------------
  // data members

  private ObjectStorageContext m_context;
  
  // ---------------------------------------------------------------------
  // constructors/destructors/initializers
  
  /**
   * Creates a {@link PersistedObject}
   * @param type the object's class
   */
  public PersistedObject(PersistedClass type)
  {
    // No storage context is set yet; getContext returns null until setContext is called.
    super(type);
  }
  
  // ---------------------------------------------------------------------
  // GenericObject methods

  /**
   * @see GenericObject#getType()
   */
  public PersistedClass getType()
  {
    return (PersistedClass) super.getType();
  }

  // ---------------------------------------------------------------------
  // new methods

  /**
   * Returns the context associated with this instance
   * @return the storage context
   */
  public ObjectStorageContext getContext()
  {
    return m_context;
  }

  /**
   * Sets the context associated with this instance. Will notify the
   * {@link PersistedClass} so it can update indexes.
   * @param context the ObjectStorageContext
   */
  public void setContext(ObjectStorageContext context)
  {
    if (context == null)
      throw new IllegalArgumentException("Missing context");
    // The class is notified only when an existing context is replaced, not on the first
    // assignment, so it reindexes only entries it already holds.
    ObjectStorageContext oldContext = m_context;
    m_context = context;
    if (oldContext != null)
    {
      getType().contextReplaced(this, oldContext, context);
    }
  }
  
  /**
   * Called when the page identifier path of the context has changed. The
   * object needs to refresh the index to the context in its class.
   * @param iter the <code>Map</code> iterator that needs to be moved
   * @param entry the <code>Map</code> entry that needs to be updated
   */
  void contextPathChanged(Iterator<Map.Entry<String, GenericObject>> iter, Map.Entry<String, GenericObject> entry)
  {
    PersistedClass type = getType();
    // The class keeps the context index, so the update of the map entry and iterator happens
    // there.
    type.contextPathChanged(this, iter, entry);
  }

  /**
   * Called from endReceive for every updated object, before any of them commit.
   */
  public void updateStorage()
  {
    PersistedClass type = getType();
    type.updateStorage(this);
  }

  protected void receiveBaseFolderMembers()
  {
    PersistedClass type = getType();
    type.receiveBaseFolderMembers(this);
  }

  protected void receiveBaseFolder()
  {
    PersistedClass type = getType();
    type.receiveBaseFolder(this);
  }
}
