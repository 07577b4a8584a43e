package oracle.mof.storage;

import oracle.mof.util.EventKind;

/**
 * Kind for storage events
 */
public enum StorageEventKind implements EventKind<StorageListener,StorageEvent>
{
	/**
	 * A resource was created
	 */
	CREATE_RESOURCE
	{
		// Each kind dispatches to its matching StorageListener method, so adding a kind also needs
		// a listener method for it.
		public void fire(StorageListener listener, StorageEvent event)
		{
			listener.createResource(event);
			return;
		}
	},
	/**
	 * A resource was deleted
	 */
	DELETE_RESOURCE
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			listener.deleteResource(event);
			return;
		}
	},
	/**
	 * A resource was moved
	 */
	MOVE_RESOURCE
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			listener.moveResource(event);
			return;
		}
	},
	/**
	 * A resource was deleted, created, or modified outside of a transaction.
	 */
	EXTERNAL_RESOURCE_CHANGE
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			// StorageContext reacts to this kind by dropping all of its cached resource contexts
			// before forwarding the event.
			listener.externalResourceChange(event);
			return;
		}
	},
	/**
	 * An object was added to a resource
	 */
	ADD_OBJECT
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			listener.addObject(event);
			return;
		}
	},
	/**
	 * An object was removed from a resource
	 */
	REMOVE_OBJECT
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			listener.removeObject(event);
			return;
		}
	},
	/**
	 * A property value changed
	 */
	CHANGE
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			listener.change(event);
			return;
		}
	},
	/**
	 * Index info changed
	 */
	INDEX_CHANGE
	{
		public void fire(StorageListener listener, StorageEvent event)
		{
			// The event carries the UUID and the property whose indexed values changed.
			listener.indexChange(event);
			return;
		}
	};
}
