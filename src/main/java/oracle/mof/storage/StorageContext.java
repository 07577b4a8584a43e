package oracle.mof.storage;

import java.net.URL;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLPath;
import oracle.javatools.util.ArraySortedSet;
import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFElement;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.cmof.MetaModelManager;
import oracle.mof.index.IndexManager;
import oracle.mof.index.ObjectQueryResult;
import oracle.mof.index.ValueQueryResult;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.util.ListenerList;

/**
 * Context for a user to do operations on resources
 */
public class StorageContext
{
	/**
	 * Turns manager-wide events into this context's view. Events for URLs that are not on the
	 * query path are dropped. An object removal is held back, so that an add of the same UUID
	 * right after it can be treated as a move.
	 */
	private class StorageManagerListener implements StorageListener, StorageTransactionListener<StorageManager>
	{
		/**
		 * A held REMOVE_OBJECT event. It is fired by handleDelete unless the next ADD_OBJECT for
		 * the same UUID turns the pair into a move.
		 */
		private StorageEvent m_lastDelete;
		
		/**
		 * Just delegate the event
		 * 
		 * @see oracle.mof.storage.StorageTransactionListener#start(oracle.mof.util.TypedEvent)
		 */
		public void start(StorageTransactionEvent<StorageManager> event)
		{
			m_transactionListeners.fireQuiet(new StorageTransactionEvent<StorageContext>(
					StorageTransactionEventKind.START, StorageContext.this));
			return;
		}
		
		/**
		 * Just delegate the event
		 * 
		 * @see oracle.mof.storage.StorageTransactionListener#commit(oracle.mof.util.TypedEvent)
		 */
		public void commit(StorageTransactionEvent<StorageManager> event)
		{
			// A held removal is fired before the commit event, so listeners see it inside the
			// transaction.
			handleDelete();
			m_transactionListeners.fireQuiet(new StorageTransactionEvent<StorageContext>(
					StorageTransactionEventKind.COMMIT, StorageContext.this));
			return;
		}
		
		/**
		 * Just delegate the event
		 * 
		 * @see oracle.mof.storage.StorageListener#createResource(oracle.mof.storage.StorageEvent)
		 */
		public void createResource(StorageEvent event)
		{
			delegate(event);
			return;
		}
		
		/**
		 * Remove any contextual resources, delegate the event
		 * 
		 * @see oracle.mof.storage.StorageListener#deleteResource(oracle.mof.storage.StorageEvent)
		 */
		public void deleteResource(StorageEvent event)
		{
			// The cached context is removed before delegating, so listeners that call findOrCreate
			// do not get the deleted resource's stale context.
			ResourceStorageContext rsc = m_resources.remove(event.getURL());
			
			delegate(event);
			
			// Object and index events are worked out only when this context had the resource
			// cached. Otherwise only the delete itself is forwarded.
			if ( rsc != null )
			{
				// URL is not Comparable, so the sorted set orders URLs by their string form.
				Comparator<URL> c = new Comparator<URL>()
				{
					public int compare(URL o1, URL o2)
					{
						return o1.toString().compareTo(o2.toString());
					}
				};
				// Store the changes by UUID
				class PropertyChanges
				{
					private ArraySortedSet<URL> m_urls = new ArraySortedSet<URL>(c);
					private ArraySortedSet<CMOFProperty> m_properties = new ArraySortedSet<CMOFProperty>();
				}
				// Keyed by the UUID of the referenced object. The TreeMap makes the final events
				// fire in UUID order.
				Map<String,PropertyChanges> allChanges = new TreeMap<String,PropertyChanges>();
				// For each object
				URL deletedResource = event.getURL();
				ResourceStorage rs = rsc.getResource();
				ObjectStorage[] objects = rs.getObjects();
				for ( ObjectStorage o : objects )
				{
					String uuid = (String)o.get(MOFObject.UUID);
					m_listeners.fireQuiet(new StorageEvent(StorageEventKind.REMOVE_OBJECT,deletedResource,uuid));
					CMOFClass type = o.getType();
					for ( CMOFProperty property : type.getAllAttributes() )
					{
						CMOFProperty oppProperty = property.getOpposite();
						// Only non-indexed references with an opposite are handled here, because
						// the referenced object stores the opposite link itself. Indexed
						// references are found through the index query below.
						if ( oppProperty != null && !StorageIndexer.needsIndexing(property) )
						{
							Object value = o.get(property);
						    // A multi-valued reference holds a String[] of UUIDs; a single-valued
						    // one holds a String, or null when it is unset.
						    if ( value instanceof String[] )
						    {
						    	String[] refUUIDs = (String[])value;
						    	for ( String refUUID : refUUIDs )
						    	{
						    		PropertyChanges changes = allChanges.get(refUUID);
						    		if ( changes == null )
						    		{
						    			changes = new PropertyChanges();
						    			allChanges.put(refUUID,changes);
						    		}
						    		changes.m_properties.add(oppProperty);
						    	}
						    }
						    else if ( value != null )
						    {
						    	String refUUID = (String)value;
					    		PropertyChanges changes = allChanges.get(refUUID);
					    		if ( changes == null )
					    		{
					    			changes = new PropertyChanges();
					    			allChanges.put(refUUID,changes);
					    		}
					    		changes.m_properties.add(oppProperty);
						    }
						}
					}
				}
				// Find the locations of all the other objects
				for ( Map.Entry<String,PropertyChanges> e : allChanges.entrySet() )
				{
					String uuid = e.getKey();
					PropertyChanges changes = e.getValue();
					// Every resource holding the referenced UUID is collected, except the deleted
					// one.
					List<ObjectQueryResult> oqrs = m_qc.findObjects(uuid,false,Integer.MAX_VALUE);
					for ( ObjectQueryResult oqr : oqrs )
					{
						URL resource = oqr.getResource();
						if ( !deletedResource.equals(resource) )
							changes.m_urls.add(resource);
					}
				}
				objects = rs.getObjects();
				for ( ObjectStorage o : objects )
				{
					String uuid = (String)o.get(MOFObject.UUID);
					MetaModelManager mmm = m_manager.getMetaModelManager();
					// Collect indexed values of each object found in other resources
					List<ValueQueryResult> vqrs = m_qc.findValues(uuid,false,Integer.MAX_VALUE,new String[0]);
					for ( ValueQueryResult vqr : vqrs )
					{
						URL resource = vqr.getResource();
						if ( !deletedResource.equals(resource) )
						{
							// Property URIs that do not resolve to a CMOFProperty are skipped.
							CMOFElement e = mmm.getElement(vqr.getPropertyURI());
							if ( e instanceof CMOFProperty )
							{
								String refUUID = vqr.getObjectId();
					    		PropertyChanges changes = allChanges.get(refUUID);
					    		if ( changes == null )
					    		{
					    			changes = new PropertyChanges();
					    			allChanges.put(refUUID,changes);
					    		}
					    		changes.m_urls.add(resource);
					    		changes.m_properties.add((CMOFProperty)e);
							}
						}
					}
				}
				// Fire a change event
				for ( Map.Entry<String,PropertyChanges> e : allChanges.entrySet() )
				{
					String uuid = e.getKey();
					PropertyChanges changes = e.getValue();
					for ( URL url : changes.m_urls )
					{
						for ( CMOFProperty property : changes.m_properties )
						{
							m_listeners.fireQuiet(new StorageEvent(url,uuid,property));
						}
					}
				}
			}
			return;
		}
		
		/**
		 * Remove any contextual cache, delegate or convert the event
		 * 
		 * @see oracle.mof.storage.StorageListener#moveResource(oracle.mof.storage.StorageEvent)
		 */
		public void moveResource(StorageEvent event)
		{
			handleDelete();
			URL url = event.getURL();
			URL newURL = event.getNewURL();
			// There are four cases. On path to on path moves the cache entry and forwards the
			// move. On path to off path is seen as a delete. Off path to on path is seen as a
			// create. Off path to off path fires nothing.
			if ( isRelative(url) )
			{
				ResourceStorageContext rsc = m_resources.remove(url);
				if ( isRelative(newURL) )
				{
					if ( rsc != null )
						m_resources.put(newURL,rsc);
					m_listeners.fireQuiet(event);
				}
				else
				{
					m_listeners.fireQuiet(new StorageEvent(StorageEventKind.DELETE_RESOURCE,url));
				}
			}
			else
			{
				if ( isRelative(newURL) )
				{
					m_listeners.fireQuiet(new StorageEvent(StorageEventKind.CREATE_RESOURCE,newURL));
				}
			}
			return;
		}
		
		/**
		 * Remove any contextual cache, delegate the event
		 * 
		 * @see oracle.mof.storage.StorageListener#externalResourceChange(oracle.mof.storage.StorageEvent)
		 */
		public void externalResourceChange(StorageEvent event)
		{
			m_resources.clear();
			m_listeners.fireQuiet(event);
			return;
		}
		
		/**
		 * Remove any contextual cache, delegate the event if within the context, look for changes
		 * 
		 * @see oracle.mof.storage.StorageListener#addObject(oracle.mof.storage.StorageEvent)
		 */
		public void addObject(StorageEvent event)
		{
			URL url = event.getURL();
			if ( isRelative(url) )
			{
				String uuid = event.getUUID();
				// A removal followed by an add of the same UUID inside the path is a move between
				// resources. The existing wrapper is moved to the new resource, and neither event
				// is forwarded.
				boolean matched = m_lastDelete != null && m_lastDelete.getUUID().equals(uuid);
				if ( matched )
				{
					ResourceStorageContext from = m_resources.get(m_lastDelete.getURL());
					if ( from != null )
					{
						ObjectStorageContext osc = from.getObjectByUUID(uuid);
						if ( osc != null )
						{
							from.removeObject(uuid);
							ResourceStorageContext to = findOrCreate(event.getURL(),false);
							osc.setContext(to);
							to.addObjectByUUID(uuid,osc);
						}
					}
					// The held removal is consumed even when the source resource or object was not
					// cached.
					m_lastDelete = null;
				}
				else
				{
					handleDelete();
					m_listeners.fireQuiet(event);
				}
			}
			else
			{
				// An add outside the path still flushes a held removal.
				handleDelete();
			}
			return;
		}

		/**
		 * Stash the event
		 * 
		 * @see oracle.mof.storage.StorageListener#removeObject(oracle.mof.storage.StorageEvent)
		 */
		public void removeObject(StorageEvent event)
		{
			// Only one removal is held at a time, so an earlier one is fired first.
			handleDelete();
			URL url = event.getURL();
			if ( isRelative(url) )
			{
				// Removals outside the path are dropped after the flush.
				m_lastDelete = event;
			}
			return;
		}
		
		/**
		 * Delegate
		 * 
		 * @see oracle.mof.storage.StorageListener#change(oracle.mof.storage.StorageEvent)
		 */
		public void change(StorageEvent event)
		{
			delegate(event);
			return;
		}
		
		/**
		 * Delegate
		 * 
		 * @see oracle.mof.storage.StorageListener#indexChange(oracle.mof.storage.StorageEvent)
		 */
		public void indexChange(StorageEvent event)
		{
			delegate(event);
			return;
		}

		private void delegate(StorageEvent event)
		{
			handleDelete();
			if ( isRelative(event.getURL()) )
			{
				m_listeners.fireQuiet(event);
			}
			return;
		}
		
		private boolean isRelative(URL url)
		{
			// A URL is on the path when the path can express it as a relative path.
			return m_qc.getPath().toRelativePath(url) != null;
		}
		
		private void handleDelete()
		{
			if ( m_lastDelete != null )
			{
				// The local wrapper is dropped before the held event goes out, so listeners cannot
				// reach the removed object through the cache.
				ResourceStorageContext rsc = m_resources.get(m_lastDelete.getURL());
				if ( rsc != null )
				{
					rsc.removeObject(m_lastDelete.getUUID());
				}
				m_listeners.fireQuiet(m_lastDelete);
				m_lastDelete = null;
			}
			return;
		}
	}
	
	/**
	 * Parent storage manager
	 */
	private StorageManager m_manager;
	
	/**
	 * The query context given a path and an index.
	 */
	private IndexManager.QueryContext m_qc;
	
	/**
	 * Listener on the storage manager
	 */
	private StorageManagerListener m_managerListener = new StorageManagerListener();
	
	/**
	 * All transaction listeners
	 */
	private ListenerList<StorageTransactionListener<StorageContext>> m_transactionListeners =
		new ListenerList<StorageTransactionListener<StorageContext>>();
	
	/**
	 * All storage listeners
	 */
	private ListenerList<StorageListener> m_listeners = 
		new ListenerList<StorageListener>();
	
	/**
	 * Local resources cached in this context
	 */
	private Map<URL,ResourceStorageContext> m_resources = new HashMap<URL,ResourceStorageContext>();

	/**
	 * Creates a storage context for the given storage manager and query context
	 * 
	 * @param manager The storage manager for the context
	 * @param qc The query context
	 */
	StorageContext(StorageManager manager, IndexManager.QueryContext qc)
	{
		if ( manager == null )
			throw new IllegalArgumentException("Missing storage manager");
		if ( qc == null )
			throw new IllegalArgumentException("Missing query context");
		m_manager = manager;
		m_qc = qc;
		manager.addTransactionListener(m_managerListener);
		manager.addListener(m_managerListener);
		return;
	}
	
	/**
	 * Gets the path for this context
	 * 
	 * @return The path
	 */
	public URLPath getPath()
	{
		return m_qc.getPath();
	}

	/**
	 * Adds a listener to this resource
	 * 
	 * @param listener The listener to add
	 */
	public void addTransactionListener(StorageTransactionListener<StorageContext> listener)
	{
		m_transactionListeners.addListener(listener);
		return;
	}
	
	/**
	 * Removes a listener from this resource
	 * 
	 * @param listener The listener to remove
	 */
	public void removeTransactionListener(StorageTransactionListener<StorageContext> listener)
	{
		m_transactionListeners.removeListener(listener);
		return;
	}
	
	/**
	 * Adds a listener to this resource
	 * 
	 * @param listener The listener to add
	 */
	public void addListener(StorageListener listener)
	{
		m_listeners.addListener(listener);
		return;
	}
	
	/**
	 * Removes a listener from this resource
	 * 
	 * @param listener The listener to remove
	 */
	public void removeListener(StorageListener listener)
	{
		m_listeners.removeListener(listener);
		return;
	}
	
	/**
	 * Starts a transaction
	 */
	public void startTransaction()
	{
		m_manager.startTransaction();
		return;
	}
	
	/**
	 * Commits a transaction
	 */
	public void commitTransaction()
	{
		m_manager.commitTransaction();
		return;
	}
	
	/**
	 * Looks for or creates a resource for a user with a given relative path.
	 * 
	 * @param relativePath The relative path
	 * @param create <code>true</code> to create if missing, <code>false</code> to return
	 *               null if it doesn't exist
	 * @return The resource
	 */
	public ResourceStorageContext findOrCreate(String relativePath, boolean create)
	{
		URLPath path = m_qc.getPath();
		URL url = path.toQualifiedURL(relativePath);
		// A relative path that the query path does not resolve is placed under the path's first
		// entry.
		if ( url == null )
		{
			url = URLFactory.newURL(path.getFirstEntry(),relativePath);
		}
		return findOrCreate(url,create);
	}
	
	/**
	 * Looks for or creates a resource for a user with a given URL.
	 * 
	 * @param url The URL to search for
	 * @param create <code>true</code> to create the resource if it doesn't exist,
	 *               <code>false</code> if not
	 * @return The resource or <code>null</code> if it doesn't exist and is not created
	 */
	public ResourceStorageContext findOrCreate(URL url, boolean create)
	{
		ResourceStorageContext rsc = m_resources.get(url);
		if ( rsc == null )
		{
			// URLs that are not on the path are rejected only on a cache miss.
			if ( m_qc.getPath().toRelativePath(url) == null )
				throw new IllegalArgumentException("URL is not on path");
			ResourceStorage rs = m_manager.findOrCreate(url, create);
			if ( rs != null )
			{
				rsc = new ResourceStorageContext(this,rs);
				m_resources.put(url,rsc);
			}
		}
		return rsc;
	}
	
	/**
	 * Finds all the objects within the user's scope
	 * 
	 * @param uuid The UUID to search for
	 * @return All instances in the user's indexed scope with the given UUID across all resources
	 */
	public ObjectStorageContext[] getObjectByUUID(String uuid)
	{
		List<ObjectQueryResult> oqrs = m_qc.findObjects(uuid,false,Integer.MAX_VALUE);
		ObjectStorageContext[] objects = new ObjectStorageContext[oqrs.size()];
		for ( int i = 0; i < objects.length; ++i )
		{
			ObjectQueryResult oqr = oqrs.get(i);
			URL resource = oqr.getResource();
			ResourceStorageContext rsc = findOrCreate(resource,false);
			// A slot is null when the resource is not found, or its lookup finds no object with this
			// UUID.
			objects[i] = rsc == null ? null : rsc.getObjectByUUID(uuid);
		}
		return objects;
	}

	/**
	 * Gets the indexed values for a particular property.  This should only be called on
	 * a property that needs to be indexed.  The values are returned sorted and without
	 * duplicates.
	 * 
	 * @param property The property within the instance
	 * @param object A local instance with the property
	 * @return The values
	 */
	String[] getIndexedValues(CMOFProperty property, ObjectStorage object)
	{
		String uuid = (String)object.get(MOFObject.UUID);
		// The search is limited to this one property's element URI.
		List<ValueQueryResult> edges = m_qc.findValues(uuid,false,Integer.MAX_VALUE,
				new String[]{property.getElementURI()});
		// The sorted set drops duplicates; for example, edges b, a, b give {a, b}.
		ArraySortedSet<String> results = new ArraySortedSet<String>(edges.size());
		for ( ValueQueryResult edge : edges )
		{
			results.add(edge.getObjectId());
		}
		return results.toArray(new String[results.size()]);
	}
}
