package oracle.mof.cmof;

/**
 * a type whose instances are values (opposed to objects)
 * 
 */
public class CMOFPrimitiveType extends CMOFDataType {

    /**
     * Package-private, so instances are created only within this package.
     */
    CMOFPrimitiveType() {}

}
