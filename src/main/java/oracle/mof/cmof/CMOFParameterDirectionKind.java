package oracle.mof.cmof;

/**
 * Direction of an operation parameter.
 */
public enum CMOFParameterDirectionKind {    

    /**
     * setDirection matches its upper-cased input against these names.
     */
    IN, INOUT, OUT, RETURN

}
