package oracle.mof.metamodel;

import java.net.URI;

import oracle.mof.cmof.ClassConstant;
import oracle.mof.cmof.DynamicClass;
import oracle.mof.cmof.PropertyConstant;
import oracle.mof.model.FacilityObject;
import oracle.mof.model.ListSet;
import oracle.mof.model.ReadOnlyException;
import oracle.mof.model.TransactionObject;

/**
 * An object in a MOF model.
 */

public interface MOFObject
{
    /**
     * Each property URI is the class URI followed by a dash and the property name. The two type
     * arguments give the value type on the facility side and on the transaction side, as CONTAINER
     * shows with FacilityObject and TransactionObject.
     */
    public static final ClassConstant ELEMENT$ = new ClassConstant("http://xmlns.oracle.com/mof/root#Object", 0);

    /**
     * The unique identifier of this MOF object.
     */
    public static final PropertyConstant<URI,URI,ReadOnlyException> UUID = new PropertyConstant<URI, URI, ReadOnlyException>("http://xmlns.oracle.com/mof/root#Object-uuid", 0);

    /**
     * The meta-class of this object.
     */
    public static final PropertyConstant<DynamicClass,DynamicClass,ReadOnlyException> META_CLASS = new PropertyConstant<DynamicClass,DynamicClass,ReadOnlyException>("http://xmlns.oracle.com/mof/root#Object-metaClass", 1);

    /**
     * The objects that this object contains.
     */
    public static final PropertyConstant<ListSet<? extends FacilityObject>,ListSet<? extends TransactionObject>,ReadOnlyException> CONTAINED = new PropertyConstant<ListSet<? extends FacilityObject>,ListSet<? extends TransactionObject>,ReadOnlyException>("http://xmlns.oracle.com/mof/root#Object-contained", 2);

    /**
     * The object that this object is contained in.
     */
    public static final PropertyConstant<FacilityObject,TransactionObject,ReadOnlyException> CONTAINER = new PropertyConstant<FacilityObject,TransactionObject,ReadOnlyException>("http://xmlns.oracle.com/mof/root#Object-container", 3);
}
