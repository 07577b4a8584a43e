package oracle.mof.storage;

/**
 * Listens to changes made to a {@link StorageManager}.
 */
public interface StorageListener
{
  /**
   * Called when a resource is created.
   * @param event
   */
  public void createResource(StorageEvent event);

  /**
   * Called when a resource is deleted.
   * @param event.
   */
  public void deleteResource(StorageEvent event);

  /**
   * Called when a resource is moved.
   * @param event.
   */
  public void moveResource(StorageEvent event);

  /**
   * Called when an external change occurs to a resource.
   * @param event
   */
  public void externalResourceChange(StorageEvent event);

  /**
   * Called when an object is added to a resource.
   * @param event
   */
  public void addObject(StorageEvent event);

  /**
   * Called when an object is removed from a resource.
   * @param event
   */
  public void removeObject(StorageEvent event);

  /**
   * Called when an instance value changes.
   * @param event
   */
  public void change(StorageEvent event);

  /**
   * Called a change to the underlying index.  This
   * generally means that property changes have
   * propagated to the opposite side.
   * @param event
   */
  public void indexChange(StorageEvent event);
}
