/*
 * Adds a name and a namespace back-link to elements, and builds qualified names by joining
 * namespace names with "::".
 */
package oracle.mof.cmof;

import oracle.mof.xmi.XMIBean;

public abstract class CMOFNamedElement extends CMOFElement {
    private CMOFNamespace m_namespace;
    private String m_name;

    CMOFNamedElement() {
    }

    public CMOFNamespace getNamespace() {
        return m_namespace;
    }

    void setNamespace(CMOFNamespace namespace) {
        this.m_namespace = namespace;
    }

    public final String getName() {
        return m_name;
    }

    @XMIBean
    void setName(String name) {
        this.m_name = name;
    }

    /**
     * Recurses through the namespaces: an element named b in namespace a, which has no namespace,
     * gives "a::b"; an unset name appears as "null".
     */
    public String getQualifiedName() {
        return m_namespace == null ? m_name : m_namespace.getQualifiedName() + "::" + m_name;
    }

    /**
     * Replaces the URI-based toString, so cycle messages show qualified names for named elements.
     */
    @Override
    public String toString() {
        return getQualifiedName();
    }
}
