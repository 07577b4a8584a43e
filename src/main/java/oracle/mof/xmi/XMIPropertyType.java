package oracle.mof.xmi;

/**
 * How a property is represented in XMI.
 */
public enum XMIPropertyType
{
  /** The xmi:id of an object. */
  ID,
  /** The xmi:uuid of an object. */
  UUID,
  /** A value held as text. */
  PRIMITIVE,
  /** An enumeration literal held as text. */
  ENUMERATION,
  /** A reference to an object held elsewhere. */
  REFERENCE,
  /** An object nested in its owner. */
  COMPOSITE
}
