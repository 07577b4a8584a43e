package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIPropertyType;

/**
 * Metadata about elements. Tags are text name/values that can be used to annotate elements.
 * A Tag has a set of Elements and has a value as well.
 * 
 */
public class CMOFTag extends CMOFNamedElement {

    /**
     * Tagged elements in insertion order; the same element may be listed twice.
     */
    private ArrayList<CMOFElement> m_elements = new ArrayList<CMOFElement>();
    private String m_value;

    CMOFTag() {}

    //==============================================================
    // Tagged elements
    //==============================================================

    public Collection<CMOFElement> getElements() {
        return Collections.unmodifiableList(m_elements);
    }

    @XMIBean(
        type = XMIPropertyType.REFERENCE, multivalued = true
    )
    void addElement(CMOFElement element) {
        // The element learns of this tag before it is listed here. A null element throws
        // NullPointerException and nothing is added.
        element.addTag(this);
        m_elements.add(element);
    }
        
    //==============================================================
    // Value
    //==============================================================

    public String getValue() {
        return m_value;
    }

    @XMIBean
    void setValue(String value) {
        m_value = value;
    }

}
