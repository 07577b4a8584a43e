package oracle.mof.cmof;

/**
 * An indexed constant that refers to a class.
 *
 */
public class ClassConstant extends IndexedConstant<CMOFClass> {

    /**
     * @param elementURI
     * @param index
     */
    public ClassConstant(String elementURI, int index) {
        super(elementURI, index);
    }

    /**
     * Whether the given class is of the type this constant refers to
     *
     * @param clazz
     */
    public boolean isSuperTypeOf(CMOFClass clazz) {
        // A null class never matches; otherwise the check is delegated to the class's isTypeOf.
        return clazz != null && clazz.isTypeOf(this);
    }

}
