package oracle.mof.cmof;

/**
 * A constant identifying an element by its interned element URI.
 *
 */
public class ElementConstant<E extends CMOFElement> {

    private String m_elementURI;

    /**
     * @param elementURI
     */
    public ElementConstant(String elementURI) {
        // Interning lets isElement compare with ==; a null URI throws NullPointerException here.
        m_elementURI = elementURI.intern();
    }

    String getElementURI() {
        return m_elementURI;
    }

    /**
     * Whether the element has the URI of this constant
     * 
     * @param element
     */
    public boolean isElement(CMOFElement element) {
        // Reference comparison: this matches only when the element's URI is the same interned
        // string instance.
        return element != null && m_elementURI == element.getElementURI();
    }

}
