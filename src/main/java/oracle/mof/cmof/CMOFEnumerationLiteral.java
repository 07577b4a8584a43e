/*
 * A named enumeration value whose only extra state is the back-link set by
 * CMOFEnumeration.addOwnedLiteral.
 */
package oracle.mof.cmof;

public class CMOFEnumerationLiteral extends CMOFNamedElement {
    private CMOFEnumeration m_enumeration;

    CMOFEnumerationLiteral() {
    }

    public CMOFEnumeration getEnumeration() {
        return m_enumeration;
    }

    void setEnumeration(CMOFEnumeration enumeration) {
        m_enumeration = enumeration;
    }
}
