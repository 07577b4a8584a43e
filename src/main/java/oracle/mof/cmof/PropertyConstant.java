package oracle.mof.cmof;

/**
 * The PropertyConstant class represents a constant value for a given 
 * Property and value.  The property is specifed by a element constant to a class
 * and the property index.  The value of the property is specified by a element
 * constant to a class.
 */
public class PropertyConstant<F, T extends F, V> extends IndexedConstant<CMOFProperty> {

  /**
   * Construct a PropertyConstant for the property at the given index
   * in the specified class element contant.
   * @param elementURI The element URI
   * @param index The property index.
   */
  public PropertyConstant(String elementURI, int index) {
    // IndexedConstant holds the element URI and the property index; this class only adds the type
    // parameters.
    super(elementURI, index);
  }
}
