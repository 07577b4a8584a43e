package oracle.mof.storage;

import java.util.ArrayList;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.xmi.XMIException;
import oracle.mof.xmi.XMIModelBuilder;
import oracle.mof.xmi.XMIProperty;
import oracle.mof.xmi.XMIPropertyType;
import oracle.mof.xmi.XMIReader;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;

/**
 * Object model builder that creates a storage resource.
 */
public class StorageBuilder implements XMIModelBuilder<ResourceStorage>
{
	/**
	 * A link recorded during the read and applied in endDocument. Applying it later means every
	 * object of the document exists by then.
	 */
	private static abstract class XMIReference
	{
		/**
		 * A value object
		 */
		protected ObjectStorage m_instance;
		/**
		 * An XMI property in the value object
		 */
		protected StorageProperty m_property;
		
		/**
		 * Builds a new reference
		 * 
		 * @param instance The value object
		 * @param property The property in the value object
		 */
		public XMIReference(Object instance, XMIProperty property)
		{
			// These casts assume the reader works with storage objects and storage properties.
			// Anything else fails here with ClassCastException.
			m_instance = (ObjectStorage)instance;
			m_property = (StorageProperty)property;
			return;
		}
		
		/**
		 * Resolve the reference.
		 */
		public abstract void resolve();
		
		/**
		 * Adds a value to an attribute or composite property
		 * 
		 * @param ref The value
		 */
		protected void addValue(Object ref)
		{
			// A failure is printed and swallowed, so one bad value does not stop the remaining
			// references from resolving.
			try
			{
				m_property.addValue(m_instance,ref);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		
		/**
		 * Adds an opposite link from a composite to the value object
		 * 
		 * @param composite The composite knows about the value object
		 */
		protected void addCompositeOpposite(ObjectStorage composite)
		{
			CMOFProperty property = m_property.getProperty();
			// Only non-indexed properties store the opposite link on the composite itself. The
			// composite gets the value object's UUID, not the object.
			if ( !StorageIndexer.needsIndexing(property) )
			{
				CMOFProperty opposite = property.getOpposite();
				if ( opposite != null )
				{
					composite.addValue(opposite,m_instance.get(MOFObject.UUID));
				}
			}
			return;
		}
	}

	/**
	 * A reference to an object composed in another object
	 */
	private static class XMIObjectReference extends XMIReference
	{
		private ObjectStorage m_composite;

		/**
		 * Builds a new reference
		 * 
		 * @param owner An object
		 * @param property The property pointing to a composite
		 * @param composite The composite added to the object property
		 */
		public XMIObjectReference(Object owner, XMIProperty property, Object composite)
		{
			super(owner,property);
			m_composite = (ObjectStorage)composite;
			return;
		}

		/**
		 * @see oracle.mof.storage.StorageBuilder.XMIReference#resolve()
		 */
		@Override
		public void resolve()
		{
			// The opposite is written on the composite before the owner's property gets the
			// composite's UUID.
			addCompositeOpposite(m_composite);
			addValue(m_composite.get(MOFObject.UUID));
			return;
		}
	}

	/**
	 * A reference from a known object
	 */
	private class XMIEndReference extends XMIReference
	{
		private String m_idRef;
		
		/**
		 * Builds a new reference
		 * 
		 * @param instance The object with the construct pointing to an object
		 * @param property The property in the object
		 * @param idRef The UUID of the object this property points to
		 */
		public XMIEndReference(Object instance, XMIProperty property, String idRef)
		{
			super(instance,property);
			m_idRef = idRef;
			return;
		}
		
		/**
		 * @see oracle.mof.storage.StorageBuilder.XMIReference#resolve()
		 */
		@Override
		public void resolve()
		{
			// An opposite is added only for composite properties, and only when the target is in
			// this resource. An href to an object in another resource still has its UUID added as
			// the value.
			if ( XMIPropertyType.COMPOSITE == m_property.getPropertyType() )
			{
				ObjectStorage composite = m_resource.getObjectByUUID(m_idRef);
				if ( composite != null )
					addCompositeOpposite(composite);
			}
			addValue(m_idRef);
			return;
		}
	}

	/**
	 * Resource being created
	 */
	private ResourceStorage m_resource;
	
	/**
	 * Keeping track of root-level objects being added to resource
	 */
	private ArrayList<ObjectStorage> m_roots = new ArrayList<ObjectStorage>();
	
	/**
	 * References to resolve after the read
	 */
	private ArrayList<XMIReference> m_references = new ArrayList<XMIReference>();
	
	/**
	 * Builds an object model builder that adds to a resource
	 * 
	 * @param resource The resource to fill
	 */
	public StorageBuilder(ResourceStorage resource)
	{
		if ( resource == null )
			throw new IllegalArgumentException("Missing resource");
		m_resource = resource;
		return;
	}

	/**
	 * Checks to see if the resource has been removed
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#startDocument(oracle.mof.xmi.XMIReader, org.xml.sax.InputSource)
	 */
	public void startDocument(XMIReader reader, InputSource inputSource)
	{
		// endDocument clears m_resource, so a builder serves one read only and a second
		// startDocument throws.
		if ( m_resource == null )
			throw new IllegalStateException("Missing resource");
		return;
	}
	
	/**
	 * The XMI Version is ignored when reading
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#setXMIVersion(java.lang.String)
	 */
	public void setXMIVersion(String version)
	{
		return;
	}

	/**
	 * The model name is ignored when reading
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#setName(java.lang.String)
	 */
	public void setName(String name)
	{
	}

	/**
	 * The model version is ignored when reading
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#setVersion(java.lang.String)
	 */
	public void setVersion(String version)
	{
	}

	/**
	 * Not supported
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addIdref(org.xml.sax.Locator, java.lang.Object, oracle.mof.xmi.XMIProperty, java.lang.String)
	 */
	public void addIdref(Locator locator, Object instance, XMIProperty property, String idref)
	{
		throw new UnsupportedOperationException("xmi:idref not supported");
	}

	/**
	 * An external reference within the storage resource
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addHref(org.xml.sax.Locator, java.lang.Object, oracle.mof.xmi.XMIProperty, java.lang.String)
	 */
	public void addHref(Locator locator, Object instance, XMIProperty property, String href)
	{
		// The href is kept as a UUID string and applied only after the whole document is read.
		m_references.add(new XMIEndReference(instance,property,href));
		return;
	}

	/**
	 * Not supported, since there are no proxies for storage resources
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addIdrefProxy(org.xml.sax.Locator, java.lang.String, java.lang.String)
	 */
	public void addIdrefProxy(Locator locator, String xmiId, String idref)
	{
		throw new UnsupportedOperationException("Proxies not supported");
	}

	/**
	 * Not supported, since there are no proxies
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addHrefProxy(org.xml.sax.Locator, java.lang.String, java.lang.String)
	 */
	public void addHrefProxy(Locator locator, String xmiId, String href)
	{
		throw new UnsupportedOperationException("Proxies not supported");
	}

	/**
	 * Not supported, since there are no ignored constructs
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addIgnoredInstanceById(org.xml.sax.Locator, java.lang.String)
	 */
	public void addIgnoredInstanceById(Locator locator, String xmiId)
	{
		throw new UnsupportedOperationException("Ignored instances not supported");
	}

	/**
	 * Not supported, since there are no ignored constructs
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addIgnoredInstanceByUUID(org.xml.sax.Locator, java.lang.String)
	 */
	public void addIgnoredInstanceByUUID(Locator locator, String xmiId)
	{
		throw new UnsupportedOperationException("Ignored instances not supported");
	}

	/**
	 * Not supported, since xmi:ids are not used in storage resources
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addInstanceById(java.lang.String, java.lang.Object)
	 */
	public void addInstanceById(String xmiId, Object instance)
	{
		throw new UnsupportedOperationException("xmi:id not supported");
	}

	/**
	 * Nothing is recorded for UUIDs
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addInstanceByUUID(java.lang.String, java.lang.Object)
	 */
	public void addInstanceByUUID(String xmiUUID, Object instance) throws XMIException
	{
	}

	/**
	 * Add an object to a composite property
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#addInstance(org.xml.sax.Locator, java.lang.Object, oracle.mof.xmi.XMIProperty, java.lang.Object)
	 */
	public void addInstance(Locator locator, Object owner, XMIProperty property, Object composite)
	{
		ObjectStorage instance = (ObjectStorage)composite;
		// A null owner marks a top-level object. These are added to the resource in endDocument.
		if ( owner == null )
		{
			m_roots.add(instance);
		}
		else
		{
			// The owner is set at once, but the property value and its opposite wait until
			// endDocument.
			instance.setOwner((ObjectStorage)owner);
			m_references.add(new XMIObjectReference(owner,property,composite));
		}
		return;
	}

	/**
	 * Resolve all the object references at the end, after all the objects exist.
	 * 
	 * @see oracle.mof.xmi.XMIModelBuilder#endDocument()
	 */
	public ResourceStorage endDocument()
	{
		// Roots are added before any reference resolves, so that UUID lookups made during resolve
		// run against the filled resource.
		for ( ObjectStorage root : m_roots )
			m_resource.addObject(root);
		m_roots.clear();
		for ( XMIReference reference : m_references )
			reference.resolve();
		m_references.clear();
		ResourceStorage resource = m_resource;
		// Dropping the resource makes this builder single use.
		m_resource = null;
		return resource;
	}
}
