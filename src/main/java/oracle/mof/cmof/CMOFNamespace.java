/*
 * Keeps the members and constraint rules a namespace owns, each in a list in the order added, and
 * hands them out as read-only views. Adding a member links it both ways: it is passed to
 * addOwnedElement, gets this namespace as its namespace, and then joins the member list. Adding a
 * rule does all of that and also makes this namespace the rule's context, so each rule appears in
 * both lists.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

/**
 * Base class for elements that own named members and constraint rules.
 */
public abstract class CMOFNamespace extends CMOFNamedElement {

    private ArrayList<CMOFNamedElement> m_ownedMembers = new ArrayList<CMOFNamedElement>();
    private ArrayList<CMOFConstraint> m_ownedRules = new ArrayList<CMOFConstraint>();

    CMOFNamespace() {}

    //==============================================================
    // Owned Members
    //==============================================================

    public Collection<CMOFNamedElement> getOwnedMembers() {
        // The returned view reflects later additions but rejects changes made through it.
        return Collections.unmodifiableList(m_ownedMembers);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE)    
    void addOwnedMember(CMOFNamedElement ownedMember) {
        addOwnedElement(ownedMember);
        ownedMember.setNamespace(this);
        m_ownedMembers.add(ownedMember);
    }

    //==============================================================
    // Owned Rules
    //==============================================================

    public Collection<CMOFConstraint> getOwnedRules() {
        return Collections.unmodifiableList(m_ownedRules);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE)
    void addOwnedRule(CMOFConstraint constraint) {
        addOwnedMember(constraint);
        constraint.setContext(this);
        m_ownedRules.add(constraint);
    }

}
