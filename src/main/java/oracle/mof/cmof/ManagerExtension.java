package oracle.mof.cmof;

/**
 * Base class for extensions to the manager.
 *
 */
public class ManagerExtension {    

}
