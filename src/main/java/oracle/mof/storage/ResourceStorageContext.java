package oracle.mof.storage;

import java.net.URL;
import java.util.HashMap;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.metamodel.MOFObject;

/**
 * Represents an external resource in the storage context for a specific user.
 */
public class ResourceStorageContext
{
	/**
	 * Current storage context
	 */
	private StorageContext m_context;

	/**
	 * Shared representation of an external resource
	 */
	private ResourceStorage m_resource;

	/**
	 * Local objects
	 */
	private HashMap<String,ObjectStorageContext> m_objectsByUUID = new HashMap<String,ObjectStorageContext>();

	/**
	 * Creates a local resource for a particular storage context.
	 * 
	 * @param context The storage context for the local resource
	 * @param resource The shared resource for the local resource
	 */
	ResourceStorageContext(StorageContext context, ResourceStorage resource)
	{
		if ( context == null )
			throw new IllegalArgumentException("Missing context");
		if ( resource == null )
			throw new IllegalArgumentException("Missing resource");
		m_context = context;
		m_resource = resource;
		return;
	}

	/**
	 * Sets the URL for this resource.
	 * 
	 * @param to The new URL
	 */
	public void setURL(URL to)
	{
		m_resource.setURL(to);
		return;
	}

	/**
	 * Gets the URL for this resource
	 * 
	 * @return The resource URL
	 */
	public URL getURL()
	{
		return m_resource.getURL();
	}

	/**
	 * Returns the object corresponding to a UUID within this resource
	 * 
	 * @param uuid The UUID for the object
	 * @return The object
	 */
	public ObjectStorageContext getObjectByUUID(String uuid)
	{
		// Each UUID gets one wrapper per context, so repeated lookups return the same
		// ObjectStorageContext. A miss is not cached: when the shared resource has no such object
		// this returns null and the next call asks the shared resource again.
		ObjectStorageContext osc = m_objectsByUUID.get(uuid);
		if ( osc == null )
		{
			ObjectStorage os = m_resource.getObjectByUUID(uuid);
			if ( os != null )
			{
				osc = new ObjectStorageContext(this,os);
				m_objectsByUUID.put(uuid,osc);
			}
		}
		return osc;
	}

	/**
	 * Returns a list of the root objects in this resource
	 * 
	 * @return The roots
	 */
	public ObjectStorageContext[] getRoots()
	{
		ObjectStorage[] osRoots = m_resource.getRoots();
		ObjectStorageContext[] oscRoots = new ObjectStorageContext[osRoots.length];
		// Slot i always matches osRoots[i], so walking backwards does not change the order. Roots
		// go through getObjectByUUID so that they share the cached wrappers.
		for ( int i = osRoots.length - 1; i >= 0; --i )
		{
			String uuid = (String)osRoots[i].get(MOFObject.UUID);
			oscRoots[i] = getObjectByUUID(uuid);
		}
		return oscRoots;
	}

	/**
	 * Creates an object local to this resource for the given MOF type and UUID
	 * 
	 * @param type The MOF type for the instance
	 * @param uuid The UUID for the instance
	 * @return The local object
	 */
	public ObjectStorageContext createObject(CMOFClass type, String uuid)
	{
		// Any wrapper cached earlier for this UUID is replaced by the new one.
		ObjectStorageContext osc = new ObjectStorageContext(this,m_resource.createObject(type,uuid));
		m_objectsByUUID.put(uuid,osc);
		return osc;
	}

	/**
	 * Removes the object with the given UUID
	 * 
	 * @param uuid The UUID of the object to remove
	 */
	void removeObject(String uuid)
	{
		// Only the local wrapper is dropped; the shared object in the resource is left in place.
		m_objectsByUUID.remove(uuid);
		return;
	}

	/**
	 * Forces a particular UUID to map to a particular object
	 * 
	 * @param uuid The UUID for the object
	 * @param osc The object in this resource with the UUID
	 */
	void addObjectByUUID(String uuid, ObjectStorageContext osc)
	{
		m_objectsByUUID.put(uuid,osc);
		return;
	}

	/**
	 * Gets the storage context for the resource
	 * 
	 * @return The storage context that has access to this resource
	 */
	public StorageContext getContext()
	{
		return m_context;
	}

	/**
	 * Adds an object to this resource.
	 * 
	 * @param osc The object to add
	 */
	public void addObject(ObjectStorageContext osc)
	{
		// Only re-points the object at this resource. Registering it by UUID is done separately
		// through addObjectByUUID, as the move handling in StorageContext does.
		osc.setContext(this);
		return;
	}

	/**
	 * Gets the external resource for this resource
	 * 
	 * @return The shared resource representation
	 */
	ResourceStorage getResource()
	{
		return m_resource;
	}

	/**
	 * Marks this resource for deletion
	 */
	public void delete()
	{
		// Acts on the shared resource, so it affects every context that holds it.
		m_resource.delete();
		return;
	}
}
