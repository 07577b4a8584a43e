package oracle.mof.generic;

/**
 * Used to mark object property values.
 *
 * This type provides non-null markers to indicate state instead of using null for this.
 */

public enum ValueState
{
    /**
     * Identifies a value that has not been initialised.
     */
    UNINITIALISED,

    /**
     * Identifies a value that has not yet been resolved.
     */
    UNRESOLVED,
}
