package oracle.mof.model;

/**
 * Thrown when attempting to modify an object from a facility during
 * the execution of a Query
 */
public class ReadOnlyException extends RuntimeException {
}
