/*
 * Holds the metamodels a model covers and lazily creates and caches one initialised GenericClass
 * per DynamicClass. It also keeps a map from UUID strings to objects and resolves urn:uuid and
 * mof: URIs. A mof: URI is resolved by walking its path segments from the Internal's roots down
 * through each matching object's contained list. If the walk fails and the caller asks for it,
 * derived placeholder objects are created and cached by URI prefix in m_doMap.
 */
package oracle.mof.generic;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.CMOFTag;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.Facility;
import oracle.mof.model.FacilityList;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.Internal;
import oracle.mof.model.Model;
import oracle.mof.model.ModelClass;
import oracle.mof.model.ModelObject;
import oracle.mof.model.Transaction;
import oracle.mof.model.TransactionObject;
import oracle.mof.naming.DescriptorFactory;
import oracle.mof.util.PercentEscaper;
import oracle.mof.util.Splitter;

public class GenericModel<F extends Facility, O extends FacilityObject> implements Model<O> 
{
  protected Internal<F, O> m_internal;
  
  private HashSet<CMOFPackage> m_metamodels = new HashSet<CMOFPackage>();
  
  private MOFResolver m_mofResolver;
  
  /**
   * Keyed by object identity, so two equal but distinct DynamicClass instances get separate
   * GenericClass objects.
   */
  private IdentityHashMap<DynamicClass, GenericClass<F, O>> m_modelClasses = new IdentityHashMap<DynamicClass, GenericClass<F, O>>();
  
  /**
   * Filled by GenericClass.newInstance through mapUUID and emptied by fireDelete through
   * removeMappedObject; derived objects are never added.
   */
  protected Map<String, GenericObject> m_uuidMap = new HashMap<String, GenericObject>();
  
  // maps derived object URIs to objects
  protected HashMap<String, O> m_doMap = new HashMap<String, O>();
  
  public GenericModel(Internal<F, O> internal, Collection<CMOFPackage> metamodels)
  {
    m_internal = internal;
    m_metamodels.addAll(metamodels);
    m_mofResolver = new MOFResolver();
  }

  public Model<TransactionObject> createTransactionModel(Internal<Transaction, TransactionObject> internal)
  {
    // The transaction model receives the same metamodels, copied into its own set by the
    // constructor.
    return new GenericModel<Transaction, TransactionObject>(internal, m_metamodels);
  }

  public void startReceive()
  {
  }

  public void endReceive()
  {
  }

  /**
   * The metamodel of the first superclass decides whether the class belongs to this model. A class
   * from another metamodel gets null and is not cached, so the check repeats on every call.
   */
  public ModelClass<O> getModelClass(DynamicClass dc)
  {
    GenericClass<F, O> clazz = m_modelClasses.get(dc);
    if (clazz == null)
    {
      CMOFPackage metamodel = dc.getSuperClasses().iterator().next().getMetaModel();
      if (m_metamodels.contains(metamodel))
      {
        clazz = createGenericClass(dc);
        // init runs before the class is cached, so a cached class always has its accessors.
        clazz.init();   
        m_modelClasses.put(dc, clazz);
        return (ModelClass<O>)clazz;
      }
      else
      {
        return null;
      }
    }
    else
    {
      return clazz;
    }
  }
  
  protected GenericClass<F, O> createGenericClass(DynamicClass dc)
  {
    return new GenericClass<F, O>(this, dc);
  }
  
  public Internal<F, O> getInternal()
  {
    return m_internal;
  }
  
  public void mapUUID(String uuid, GenericObject o)
  {
    m_uuidMap.put(uuid, o);
  }
  
  public void removeMappedObject(String uuid)
  {
    m_uuidMap.remove(uuid);
  }
  
  public O findObject(String uri, boolean createDerived)
  {
    // Any URI without a urn:uuid or mof: prefix gives null.
    if (uri.startsWith("urn:uuid:"))
    {
      return findObjectByUUID(uri);
    }
    else if (uri.startsWith("mof:"))
    {
      return findObjectByMOF(uri, createDerived);
    }
    else
    {
      return null;
    }
  }
  
  protected O findObjectByUUID(String uuid)
  {
    GenericObject o = m_uuidMap.get(uuid);
    return o == null ? null : (O)o.getExternalObject();
  }
  
  protected O findObjectByMOF(String mofURI, boolean createDerived)
  {
    return m_mofResolver.findObject(mofURI, createDerived);
  }
  
  private class MOFResolver
  {
    private HashMap<String, String> m_prefixToURI = new HashMap<String, String>();
    private DescriptorFactory m_df = new DescriptorFactory(false);
    private HashMap<CMOFClass, CMOFProperty> m_descProperties = new HashMap<CMOFClass, CMOFProperty>();
    
    /**
     * Reads m_metamodels, which the outer constructor fills before creating the resolver. A
     * metamodel without an nsPrefix tag cannot be reached through mof: URIs.
     */
    private MOFResolver()
    {
      for (CMOFPackage metamodel : m_metamodels)
      {
        CMOFTag tag = metamodel.getTag("org.omg.xmi.nsPrefix");
        if (tag != null)
        {
          m_prefixToURI.put(tag.getValue(), metamodel.getURI());
        }
      }
    }
    
    public O findObject(String mofURI, boolean createDerived)
    {
      // Element 0 holds the text before the first slash and is skipped, so there is one Segment
      // for each later element.
      String[] pathSegments = mofURI.split("/");
      class Segment
      {
        String m_pathSegment;
        String m_name;
        CMOFClass m_type;
        CMOFProperty m_descProperty;
        boolean m_last;
        
        public Segment(String pathSegment, String name, CMOFClass type, CMOFProperty descProperty)
        {
          m_pathSegment = pathSegment;
          m_name = name;
          m_type = type;
          m_descProperty = descProperty;
        }
      }
      Segment[] segments = (Segment[])java.lang.reflect.Array.newInstance(Segment.class, pathSegments.length - 1);
      
      PercentEscaper escaper = new PercentEscaper("");
      Splitter colonSplitter = new Splitter(escaper, ":");
      
      for (int i = 1; i < pathSegments.length; i++)
      {
        String pathSegment = pathSegments[i];
        List<String> segment = colonSplitter.split(pathSegment);
        // Of the colon-separated parts, part 1 is the metamodel prefix and part 2 the class name
        // inside that metamodel; the object's name is the first piece of part 0.
        String metamodelURI = m_prefixToURI.get(segment.get(1));
        if (metamodelURI == null)
        {
          return null;
        }
        CMOFElement e = m_internal.getMetaModelManager().getElement(metamodelURI + "#" + segment.get(2));
        if (e instanceof CMOFClass)
        {
          CMOFClass type = (CMOFClass)e;
          CMOFProperty descProperty = m_descProperties.get(type);
          // A class qualifies only if its descriptor has exactly one property and that property is
          // not typed by a class; the result is cached per class, and any failing segment makes
          // the whole lookup return null.
          if (descProperty == null)
          {
            List<CMOFProperty> descriptor = m_df.getDescriptor(type);
            if (descriptor.size() != 1)
            {
              return null;
            }
            descProperty = descriptor.get(0);
            if (descProperty.getType() instanceof CMOFClass)
            {
              return null;
            }
            m_descProperties.put(type, descProperty);
          }
          segments[i-1] = new Segment(pathSegment, colonSplitter.split(segment.get(0)).get(0), type, descProperty);
        }
        else
        {
          return null;
        }
      }
      
      segments[segments.length-1].m_last = true;
      
      // Starting from the roots, each segment looks for an object whose metaclass isTypeOf the
      // segment type and whose descriptor value equals the segment name. The first match either
      // ends the search on the last segment or moves the search into that object's contained list.
      Collection<? extends Object> objects = m_internal.getRoots();
      outer: for (Segment segment : segments)
      {
        for (Object o : objects)
        {
          ModelObject<? extends Facility, ? extends FacilityObject> child = m_internal.getInternalObject((FacilityObject)o);
          CMOFClass type = (CMOFClass)child.get(MOFObject.META_CLASS);
          if (type.isTypeOf(segment.m_type) && segment.m_name.equals((String)child.get(segment.m_descProperty)))
          {
            if (segment.m_last)
            {
              return (O)child.getExternalObject();
            }
            else
            {
              Object contained = child.get(MOFObject.CONTAINED);
              objects = m_internal.getInternalList((FacilityList)contained);
              continue outer;
            }
          }
        }
        
        // When a segment has no match, the full URI is first looked up in m_doMap. Otherwise the
        // chain is rebuilt from the first segment, not from the segment that failed: prefixes
        // already cached are reused, and each missing prefix gets a derived instance whose parent
        // is the previous object.
        if (createDerived)
        {
          StringBuilder sb = new StringBuilder("mof:");
          O last = m_doMap.get(mofURI);
          if (last != null)
          {
            return last;
          }
          for (Segment s : segments)
          {
            try
            {
              sb.append('/');
              sb.append(s.m_pathSegment);
              String sString = sb.toString();
              O o = m_doMap.get(sString);
              if (o == null)
              {
                URI uri = new URI(sString);
                @SuppressWarnings("unchecked")
                DynamicClass dc = m_internal.getMetaModelManager().getDynamicClass(s.m_type);
                @SuppressWarnings("unchecked")
                GenericClass<F, O> gc = (GenericClass<F, O>)getModelClass(dc);
                last = gc.newDerivedInstance(last, uri, s.m_descProperty, s.m_name);
                m_doMap.put(sString, last);
              }
              else
              {
                last = o;
              }
            }
            catch (URISyntaxException use)
            {
              // A segment that is not legal in a URI gives no derived object
              use.printStackTrace();
              // Stops the whole chain, so objects created for earlier prefixes stay cached while
              // null is returned.
              return null;
            }
            
          }
          return last;
        
        }
        
        // Without createDerived, a segment with no match ends the lookup.
        return null;
      }
     
      return null;
    }
    
  }

}
