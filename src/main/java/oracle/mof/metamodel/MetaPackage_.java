package oracle.mof.metamodel;

import oracle.mof.cmof.CMOFPackage;
import oracle.mof.cmof.ElementConstant;

/**
 * The root MOF package.
 */

public interface MetaPackage_
{
    /**
     * The root package element.
     */
    public static final ElementConstant<CMOFPackage> ELEMENT$ = new ElementConstant<CMOFPackage>("http://xmlns.oracle.com/mof/root#MOFRoot");
}
