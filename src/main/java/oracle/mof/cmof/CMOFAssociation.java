/*
 * Models an association whose ends are properties. Owned ends are composed into the association as
 * owned members, while member ends are only referenced and linked back to it. Once initialized, an
 * association with two member ends makes each end the opposite of the other.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFAssociation extends CMOFClassifier {
    private ArrayList<CMOFProperty> m_ownedEnds = new ArrayList<>();
    private ArrayList<CMOFProperty> m_memberEnds = new ArrayList<>();
    private boolean m_derived;

    CMOFAssociation() {
    }

    @Override
    protected void initInternal(MetaModelManager.ManagerInternal mi) throws CMOFElement.CycleFoundException {
        super.initInternal(mi);
        // Opposites are set only for exactly two member ends; with one, three or more, no end gets
        // an opposite. Base initialization has already run here, so the owned ends are
        // initialized.
        if (m_memberEnds.size() == 2) {
            CMOFProperty member1 = m_memberEnds.get(0);
            CMOFProperty member2 = m_memberEnds.get(1);
            member1.setOpposite(mi, member2);
            member2.setOpposite(mi, member1);
        }
    }

    public Collection<CMOFProperty> getOwnedEnds() {
        return Collections.unmodifiableList(m_ownedEnds);
    }

    /**
     * Registers the end as an owned member and sets its owning association, but does not add it to
     * the member ends, so an owned end gets an opposite only if it is also passed to addMemberEnd.
     */
    @XMIBean(type = XMIPropertyType.COMPOSITE, multivalued = true)
    void addOwnedEnd(CMOFProperty ownedEnd) {
        addOwnedMember(ownedEnd);
        ownedEnd.setOwningAssociation(this);
        m_ownedEnds.add(ownedEnd);
    }

    public Collection<CMOFProperty> getMemberEnds() {
        return Collections.unmodifiableList(m_memberEnds);
    }

    @XMIBean(type = XMIPropertyType.REFERENCE, multivalued = true)
    void addMemberEnd(CMOFProperty memberEnd) {
        memberEnd.setAssociation(this);
        m_memberEnds.add(memberEnd);
    }

    public boolean isDerived() {
        return m_derived;
    }

    @XMIBean(tag = "isDerived")
    void setDerived(boolean derived) {
        m_derived = derived;
    }
}
