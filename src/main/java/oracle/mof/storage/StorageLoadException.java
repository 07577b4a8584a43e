package oracle.mof.storage;

/**
 * An exception thrown when there is an error loading a resource
 * obtained through a {@link StorageManager}.
 */
@SuppressWarnings("serial")
public class StorageLoadException extends Exception
{
}
