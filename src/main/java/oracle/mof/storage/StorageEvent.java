package oracle.mof.storage;

import java.net.URL;

import oracle.mof.cmof.CMOFProperty;
import oracle.mof.util.TypedEvent;

/**
 * An event indicating that the resource or its contents has changed.
 */
public class StorageEvent extends TypedEvent<StorageEventKind,URL,StorageListener>
{
	private URL m_newURL;
	private String m_uuid;
	private CMOFProperty m_property;
	private Object m_oldValue;
	private Object m_newValue;
	
	/**
	 * Creates an event that indicates resource creation or deletion
	 * 
	 * @param kind The kind of event - create or delete
	 * @param url The resource URL
	 */
	public StorageEvent(StorageEventKind kind, URL url)
	{
		super(kind,url);
		return;
	}
	
	/**
	 * Creates an event that indicates a move of a resource
	 * 
	 * @param oldURL The old resource URL
	 * @param newURL The new URL for the resource
	 */
	public StorageEvent(URL oldURL, URL newURL)
	{
		super(StorageEventKind.MOVE_RESOURCE,oldURL);
		// A move must carry the new URL. getNewURL returns null for every other kind of event.
		if ( newURL == null )
			throw new IllegalArgumentException("Missing new URL");
		m_newURL = newURL;
		return;
	}
	
	/**
	 * Creates an event that indicates that an object was added or removed from a resource
	 * 
	 * @param kind The kind of event - add, remove
	 * @param url The resource affected
	 * @param uuid The UUID of the object
	 */
	public StorageEvent(StorageEventKind kind, URL url, String uuid)
	{
		super(kind,url);
		// Every object event needs a UUID, including index and change events, which chain to this
		// constructor.
		if ( uuid == null )
			throw new IllegalArgumentException("Missing UUID");
		m_uuid = uuid;
		return;
	}
	
	/**
	 * Creates an event that indicates an index change for a specific object and property
	 * 
	 * @param url The resource with the change
	 * @param uuid The UUID of the object with the property change
	 * @param property The property that has the index change
	 */
	public StorageEvent(URL url, String uuid, CMOFProperty property)
	{
		this(StorageEventKind.INDEX_CHANGE,url,uuid);
		// No null check here, unlike the CHANGE constructor, so the property of an index change
		// may be null.
		m_property = property;
		return;
	}
	
	/**
	 * Creates an event that indicates a change in the value of a property for a specific object
	 * 
	 * @param url The resource with the object that has the property change
	 * @param uuid The UUID of the object that has the property change
	 * @param property The property that has the change
	 * @param oldValue The old value, cannot be null for multi-valued properties
	 * @param newValue The new value, cannot be null for multi-valued properties
	 */
	public StorageEvent(URL url, String uuid, CMOFProperty property,
						Object oldValue, Object newValue)
	{
		this(StorageEventKind.CHANGE,url,uuid);
		if ( property == null )
			throw new IllegalArgumentException("Missing property");
		int upper = property.getUpper();
		// An upper bound of 1 means single-valued. Each value must be a String UUID or null for
		// unset. Any other bound requires a String[] on both sides, and null is rejected there.
		if ( upper == 1 )
		{
			if ( oldValue != null && !(oldValue instanceof String) )
				throw new IllegalArgumentException("Old value invalid");
			if ( newValue != null && !(newValue instanceof String) )
				throw new IllegalArgumentException("New value invalid");
		}
		else
		{
			if ( !(oldValue instanceof String[]) )
				throw new IllegalArgumentException("Old value invalid");
			if ( !(newValue instanceof String[]) )
				throw new IllegalArgumentException("New value invalid");
		}
		m_property = property;
		m_oldValue = oldValue;
		m_newValue = newValue;
		return;
	}

	/**
	 * Get whatever resource this event points at
	 * @return the URL
	 */
	public URL getURL()
	{
		// The event source is the resource URL; for a move it is the old URL.
		return getSource();
	}

	/**
	 * This method only applies to resource move events
	 * 
	 * @return The new URL, <em>Null for all other events.</em>
	 */
	public URL getNewURL()
	{
		return m_newURL;
	}

	/**
	 * This method only applies to object events
	 * 
	 * @return UUID of the object the event refers to or <code>null</code> if a
	 *         a different type of event.
	 */
	public String getUUID()
	{
		return m_uuid;
	}

	/**
	 * This method only applies to index change and change events
	 * 
	 * @return The property associated with this event
	 */
	public CMOFProperty getProperty()
	{
		return m_property;
	}
	
	/**
	 * Gets the value before the change
	 * @return the old value
	 */
	public Object getOldValue()
	{
		return m_oldValue;
	}
	
	/**
	 * Gets the value after the change
	 * @return the new value
	 */
	public Object getNewValue()
	{
		return m_newValue;
	}
}
