/*
 * Represents a constraint: it owns a value specification, references the elements it constrains,
 * and keeps back-links to the namespace or operations it belongs to.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFConstraint extends CMOFNamedElement {
    /**
     * Context back-links; each stays null until its package-private setter is called.
     */
    private CMOFNamespace m_context;
    private CMOFOperation m_bodyContext;
    private CMOFOperation m_preContext;
    private CMOFOperation m_postContext;
    private CMOFValueSpecification m_specification;
    private ArrayList<CMOFElement> m_constrainedElements = new ArrayList<>();

    CMOFConstraint() {
    }

    public CMOFNamespace getContext() {
        return m_context;
    }

    void setContext(CMOFNamespace context) {
        m_context = context;
    }

    public CMOFOperation getBodyContext() {
        return m_bodyContext;
    }

    void setBodyContext(CMOFOperation bodyContext) {
        m_bodyContext = bodyContext;
    }

    public CMOFOperation getPreContext() {
        return m_preContext;
    }

    void setPreContext(CMOFOperation preContext) {
        m_preContext = preContext;
    }

    public CMOFOperation getPostContext() {
        return m_postContext;
    }

    void setPostContext(CMOFOperation postContext) {
        m_postContext = postContext;
    }

    public CMOFValueSpecification getSpecification() {
        return m_specification;
    }

    /**
     * The specification becomes an owned element, so it is initialized with the constraint and
     * gets its URI from it. A second call adds another owned element, while the getter returns
     * only the latest.
     */
    @XMIBean(type = XMIPropertyType.COMPOSITE)
    void setSpecification(CMOFValueSpecification specification) {
        addOwnedElement(specification);
        specification.setOwningConstraint(this);
        m_specification = specification;
    }

    public Collection<CMOFElement> getConstrainedElements() {
        return Collections.unmodifiableList(m_constrainedElements);
    }

    @XMIBean(type = XMIPropertyType.REFERENCE, multivalued = true)
    void addConstrainedElement(CMOFElement constrainedElement) {
        m_constrainedElements.add(constrainedElement);
    }
}
