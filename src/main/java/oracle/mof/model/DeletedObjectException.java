package oracle.mof.model;

/**
 * Thrown when a deleted object is being used in a way that requires it to be live.
 */

public class DeletedObjectException extends IllegalStateException
{
}
