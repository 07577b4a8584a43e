/*
 * Models a data type owning attributes and operations. Adding either makes it an owned member and
 * points it back at this data type. Unlike CMOFClass, it builds no inheritance or attribute
 * closures.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFDataType extends CMOFClassifierType {
    private ArrayList<CMOFProperty> m_ownedAttributes = new ArrayList<>();
    private ArrayList<CMOFOperation> m_ownedOperations = new ArrayList<>();

    CMOFDataType() {
    }

    public Collection<CMOFProperty> getOwnedAttributes() {
        return Collections.unmodifiableList(m_ownedAttributes);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE, multivalued = true)
    void addOwnedAttribute(CMOFProperty ownedAttribute) {
        addOwnedMember(ownedAttribute);
        ownedAttribute.setDatatype(this);
        m_ownedAttributes.add(ownedAttribute);
    }

    public Collection<CMOFOperation> getOwnedOperations() {
        return Collections.unmodifiableList(m_ownedOperations);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE, multivalued = true)
    void addOwnedOperation(CMOFOperation ownedOperation) {
        addOwnedMember(ownedOperation);
        ownedOperation.setDatatype(this);
        m_ownedOperations.add(ownedOperation);
    }
}
