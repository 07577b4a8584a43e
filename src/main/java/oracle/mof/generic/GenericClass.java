/*
 * Gives each attribute and association end of a dynamic metaclass its own property accessor, then
 * routes every per-property get, set, commit, base change and end update for a GenericObject to
 * the accessor at that property's index. init must run before any lookup, because it fills the
 * accessor array with attributes first and ends after them. The creation methods build a
 * GenericObject or DerivedObject, set its UUID and other starting values, and register it with the
 * Internal. Deletion clears the contained property first, then every other accessor, and finally
 * drops the UUID mapping and marks the object deleted.
 */
package oracle.mof.generic;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.ModelClass;
import oracle.mof.model.ModelObject;
import oracle.mof.model.Transaction;
import oracle.mof.model.TransactionObject;

public class GenericClass<F extends Facility, O extends FacilityObject> extends ModelClass<O> 
{
  private final GenericModel<F, O> m_model;
  private final Internal<F, O> m_internal;
  /**
   * Slots 0 to m_attributeCount-1 hold attribute accessors and the slots after them hold end
   * accessors, so getAccessor can compute a slot without searching.
   */
  private PropertyAccessor[] m_accessors;
  /**
   * Offset added to an end index to reach its slot in m_accessors.
   */
  private int m_attributeCount;
  private List<PropertyAccessor> m_accessorsList;
  
  @SuppressWarnings("unchecked")
  public GenericClass(GenericModel<F, O> model, DynamicClass dynamicClass)
  {
    super(dynamicClass);
    m_model = model;
    m_internal = model.getInternal();
  }
  
  public GenericModel<F, O> getModel()
  {
    return m_model;
  }
  
  public Internal<F, O> getInternal()
  {
    return m_internal;
  }
  
  /**
   * Called once by GenericModel.getModelClass before the class is cached; every accessor lookup
   * depends on the array filled here.
   */
  protected void init()
  {
    Collection<CMOFProperty> attributes = getType().getAllAttributes();
    Collection<CMOFProperty> ends = getType().getEnds();
    
    m_attributeCount = attributes.size();
    
    m_accessors = new PropertyAccessor[m_attributeCount + ends.size()];
    
    int i = 0;
    
    Collection<CMOFProperty> features = attributes;
    // Two passes share the counter i: the first covers attributes and the second covers ends, so
    // with 5 attributes and 2 ends the attributes get slots 0-4 and the ends get slots 5-6.
    for (int pass = 2; pass > 0; pass--) 
    {
      for (CMOFProperty feature : features)
      {
        // Any non-unique property stops the whole class from being built.
        if (!feature.isUnique())
        {
          throw new UnsupportedOperationException("Non-unique properties not supported");
        }
        ValueHandler handler = createHandler(feature);
        PropertyAccessor accessor = createAccessor(handler);
        m_accessors[i] = accessor;
        // Tells the accessor its own slot, which matches the index getAccessor computes for it.
        accessor.init(this, i);
        i++;
      }
      
      features = ends;
    }
    
    // Subset links are made only after every slot is filled, because getAccessor may return any
    // slot; derived properties that are not derived unions get no links.
    for (PropertyAccessor accessor : m_accessors)
    {
      CMOFProperty property = accessor.getProperty();
      if (!property.isDerived() || property.isDerivedUnion())
      {
        for (CMOFProperty subsettedProperty : property.getSubsettedProperties())
        {
          PropertyAccessor supersetAccessor = getAccessor(subsettedProperty);
          accessor.addSupersetAccessor(supersetAccessor);
          // Links both ways, so a change can travel from the subset up to the superset and back
          // down.
          supersetAccessor.addSubsetAccessor(accessor);
        }
      }
    }
    
    m_accessorsList = Collections.unmodifiableList(Arrays.asList(m_accessors));
  }
  
  /**
   * A property typed by a class becomes an EndHandler if it has an opposite and an InstanceHandler
   * if it does not; every other type gets a DataTypeHandler.
   */
  protected ValueHandler createHandler(CMOFProperty feature)
  {
    if (feature.getType() instanceof CMOFClass)
    {
      CMOFProperty opposite = feature.getOpposite();
      if (opposite != null)
      {
        return new EndHandler(feature);
      }
      else
      {
        return new InstanceHandler(feature);
      }
    }
    else
    {
      return new DataTypeHandler(feature);
    }
  }
  
  /**
   * The UUID, metaclass and contained properties get dedicated accessors before multiplicity is
   * checked. Other properties are single-valued only when the upper bound is exactly 1, and
   * derived properties that are not unions get an accessor for unsupported derived values.
   */
  protected PropertyAccessor createAccessor(ValueHandler handler)
  {
    CMOFProperty attribute = handler.getProperty();
    
    if (MOFObject.UUID.isElement(attribute))
    {
      return new UUIDValueAccessor(handler);
    }
    
    if (MOFObject.META_CLASS.isElement(attribute))
    {
      return new MetaClassValueAccessor(handler);
    }
    
    if (MOFObject.CONTAINED.isElement(attribute))
    {
      return new ContainedValueAccessor(handler);
    }
    
    boolean single = attribute.getUpper() == 1;
    
    if (attribute.isDerivedUnion())
    {
      return single ? new SingleValueUnionAccessor(handler) : new MultiValueUnionAccessor(handler);
    }
    else if (attribute.isDerived())
    {
      return new UnsupportedDerivedAccessor(handler);
    }
    else
    {
      return single ? new SingleValueAccessor(handler) : new MultiValueAccessor(handler);
    }
  }
  
  /**
   * Navigable features are looked up by attribute index and the others by end index plus the
   * offset; with 5 attributes, end index 1 gives slot 6.
   */
  public PropertyAccessor getAccessor(CMOFProperty feature)
  {
    return m_accessors[feature.isNavigable() ? getType().getAttributeIndex(feature) : getType().getEndIndex(feature) + m_attributeCount];
  }
  
  /**
   * Constants are looked up by attribute index only, so they must name attributes.
   */
  public PropertyAccessor getAccessor(PropertyConstant attribute)
  {
    return m_accessors[getType().getAttributeIndex(attribute)];
  }
  
  public List<PropertyAccessor> getAccessors()
  {
    return m_accessorsList;
  }
  
  @SuppressWarnings("unchecked")
  public O newInstance(Map<?,?> args)
  {
    // A UUID passed under the MOFObject.UUID key must be a URI and must not already resolve to an
    // object; without one, a random urn:uuid URI is created.
    URI uuid = null;
    Object uuidObject = args.get(MOFObject.UUID);
    if (uuidObject != null)
    {
      // make sure it does not exist yet
      uuid = (URI)uuidObject;
      FacilityObject existingObject = m_internal.findObject(uuid.toString(), false);
      if (existingObject != null)
      {
        throw new UUIDNotUniqueException(uuid, existingObject);
      }
    }
        
    GenericObject<F, O> go = newInstanceImpl();
    // Defaults are set before the UUID, so the UUID written afterwards is the value that stays.
    go.initDefaults();
    
    try
    {
      if (uuid == null)
      {
        // The urn:uuid prefix matches the prefix GenericModel.findObject sends to its UUID map, so
        // the object can be found again through mapUUID.
        uuid = new URI("urn:uuid:" + UUID.randomUUID());
      }
      int index = getType().getAttributeIndex(MOFObject.UUID);
      go.set(index, uuid);
      getModel().mapUUID(uuid.toString(), go);
      go.markUpdated(index);
    }
    catch (URISyntaxException use)
    {
      // this should never happen, as we know the UUID is valid
      throw new AssertionError("Could not create UUID URI");
    }
    
    // The object becomes a root and a new object only after its UUID is set and mapped.
    O o = m_internal.createExternalObject(go);
    
    m_internal.addRoot(o);
    m_internal.addNewObject(o);
    
    // Each accessor gets to invalidate its constraints for the new object.
    for (PropertyAccessor accessor : m_accessors)
    {
      accessor.invalidateConstraints(go);
    }
    
    return o;
  }
  
  @SuppressWarnings("unchecked")
  public O newDerivedInstance(O parent, URI uuid, CMOFProperty descProperty, String desc)
  {
    GenericObject<F, O> go = newDerivedInstanceImpl();
    go.initEmpty();
    int index = getType().getAttributeIndex(MOFObject.UUID);
    go.set(index, uuid);
    go.markUpdated(index);
    if (parent != null)
    {
      index = getType().getAttributeIndex(MOFObject.CONTAINER);
      go.set(index, parent);
      go.markUpdated(index);
    }
    index = getType().getAttributeIndex(descProperty);
    go.set(index, desc);
    go.markUpdated(index);
    
    O o = m_internal.createExternalObject(go);
    m_internal.addNewObject(o);
    
    return o;
  }
  
  @SuppressWarnings("unchecked")
  public O newInstance(ModelObject<? extends Facility, ? extends FacilityObject> baseObject)
  {
    // A derived base object gets a DerivedObject wrapper; the values stay unresolved, and the
    // object is not registered as a root or as a new object.
    GenericObject<F, O> go = (baseObject != null && baseObject.isDerived()) ? newDerivedInstanceImpl() : newInstanceImpl();
    go.setBaseObject(baseObject);
    go.initUnresolved();
    return m_internal.createExternalObject(go);
  }
  
  @SuppressWarnings("unchecked")
  public O newBaseInstance(ModelObject<Transaction, TransactionObject> newObject)
  {
    GenericObject<F, O> go = newObject.isDerived() ? newDerivedInstanceImpl() : newInstanceImpl();
    go.initEmpty();
    O o = m_internal.createExternalObject(go);
    
    if (!newObject.isDerived())
    {
    m_internal.addRoot(o);
    }
    
    m_internal.addNewObject(o);
    
    return o;
  }
  
  protected GenericObject<F, O> newDerivedInstanceImpl()
  {
    return new DerivedObject<F, O>(this);
  }
  
  protected GenericObject<F, O> newInstanceImpl()
  {
    return new GenericObject<F, O>(this);
  }
  
  @SuppressWarnings("unchecked")
  void delete(GenericObject o)
  {
    PropertyAccessor containedAccessor = getAccessor(MOFObject.CONTAINED);
    containedAccessor.delete(o);
    
    for (PropertyAccessor accessor : m_accessors)
    {
      if (accessor != containedAccessor)
      {
        accessor.delete(o);
      }
    }
    
    fireDelete(o);
  }
  
  /**
   * Applies a delete reported from elsewhere without clearing any accessor values.
   */
  protected void receiveDelete(GenericObject o)
  {
    fireDelete(o);
  }
  
  @SuppressWarnings("unchecked")
  private void fireDelete(GenericObject o)
  {
    m_model.removeMappedObject(((URI)o.get(MOFObject.UUID)).toString());
    
    o.setDeleted();
    
    ((Internal)m_internal).addDeletedObject(o.getExternalObject());    
  }
  
  /**
   * Deleted objects forward the deletion to their base object; other objects commit each
   * accessor's values.
   */
  protected void commit(GenericObject o)
  {
    if (o.isDeleted())
    {
      commitDelete(o);
    }
    else
    {
      commitValues(o);
    }
  }
  
  @SuppressWarnings("unchecked")
  protected void commitDelete(GenericObject o)
  {
    o.getBaseObject().receiveDelete();
  }
  
  protected void commitValues(GenericObject o)
  {
    for (PropertyAccessor accessor : m_accessors)
    {
      accessor.commit(o);
    }
  }
  
  /**
   * Incoming commits and base changes are routed to the accessor for the named property.
   */
  protected void receiveCommit(GenericObject o, CMOFProperty attribute, Object value)
  {
    getAccessor(attribute).receiveCommit(o, value);
  }
  
  protected void receiveBase(GenericObject o, CMOFProperty attribute, Object oldValue, Object newValue)
  {
    getAccessor(attribute).receiveBase(o, oldValue, newValue);
  }
  
  /**
   * The following get, set and end methods only look up the accessor and delegate to it; end
   * operations use getAccessor for CMOFProperty, so non-navigable ends resolve through the end
   * offset.
   */
  public Object get(GenericObject o, CMOFProperty attribute)
  {
    return getAccessor(attribute).get(o);
  }
  
  public Object get(GenericObject o, PropertyConstant attribute)
  {
    return getAccessor(attribute).get(o);
  }

  public void set(GenericObject o, CMOFProperty attribute, Object value)
  {
    getAccessor(attribute).set(o, value);
  }
  
  public void set(GenericObject o, PropertyConstant attribute, Object value)
  {
    getAccessor(attribute).set(o, value);
  }
  
  public void checkEndValid(GenericObject o, CMOFProperty end, @SuppressWarnings("rawtypes") TransactionObject to)
  {
    getAccessor(end).checkEndValid(o, to);
  }
  
  public void addEnd(GenericObject o, CMOFProperty end, @SuppressWarnings("rawtypes") TransactionObject to)
  {
    getAccessor(end).addEnd(o, to);
  }
 
  public void removeEnd(GenericObject o, CMOFProperty end, @SuppressWarnings("rawtypes") TransactionObject to)
  {
    getAccessor(end).removeEnd(o, to);
  }
  
}
