package oracle.mof.cmof;

import java.util.Locale;

import oracle.mof.xmi.XMIBean;

public class CMOFParameter extends CMOFTypedMultiplicityElement {

    private CMOFOperation m_operation; // not serialised
    private CMOFParameterDirectionKind m_direction;

    CMOFParameter() {}

    public CMOFOperation getOperation() {
        return m_operation;
    }

    void setOperation(CMOFOperation operation) {
        m_operation = operation;
    }

    public CMOFParameterDirectionKind getDirection() {
        return m_direction;
    }

    @XMIBean
    void setDirection(String direction) {
        // Accepts any case, e.g. "inout" becomes INOUT, in any default locale. Null throws
        // NullPointerException; unknown names throw IllegalArgumentException.
        m_direction = CMOFParameterDirectionKind.valueOf(direction.toUpperCase(Locale.ENGLISH));
    }

}
