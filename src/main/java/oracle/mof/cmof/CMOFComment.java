/*
 * Holds a comment's text, the element owning it, and references to the elements it annotates. The
 * owner link is set by CMOFElement.addOwnedComment, while the body and the annotated elements come
 * through XMI-bound setters.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

public class CMOFComment extends CMOFElement {
    private CMOFElement m_owningElement;
    private ArrayList<CMOFElement> m_annotatedElements = new ArrayList<>();
    private String m_body;

    CMOFComment() {
    }

    public CMOFElement getOwningElement() {
        return m_owningElement;
    }

    void setOwningElement(CMOFElement owningElement) {
        m_owningElement = owningElement;
    }

    public Collection<CMOFElement> getAnnotatedElements() {
        return Collections.unmodifiableList(m_annotatedElements);
    }

    /**
     * Appends without checking, so a repeated element is kept twice.
     */
    @XMIBean(type = XMIPropertyType.REFERENCE, multivalued = true)
    void addAnnotatedElement(CMOFElement annotatedElement) {
        m_annotatedElements.add(annotatedElement);
    }

    public String getBody() {
        return m_body;
    }

    @XMIBean
    void setBody(String body) {
        m_body = body;
    }
}
