/*
 * A data type that also owns enumeration literals. Each literal added becomes an owned member with
 * a back-link to this enumeration and is kept in insertion order.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFEnumeration extends CMOFDataType {
    private ArrayList<CMOFEnumerationLiteral> m_ownedLiterals = new ArrayList<>();

    CMOFEnumeration() {
    }

    public Collection<CMOFEnumerationLiteral> getOwnedLiterals() {
        return Collections.unmodifiableList(m_ownedLiterals);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE, multivalued = true)
    void addOwnedLiteral(CMOFEnumerationLiteral ownedLiteral) {

        addOwnedMember(ownedLiteral);
        ownedLiteral.setEnumeration(this);
        m_ownedLiterals.add(ownedLiteral);

    }
}
