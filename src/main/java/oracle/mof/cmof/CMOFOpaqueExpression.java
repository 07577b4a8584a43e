package oracle.mof.cmof;

import oracle.mof.xmi.XMIBean;

/**
 * <h1>OpaqueExpression</h1>
 * 
 * <p>
 * An OpaqueExpression is a ValueSpecification given as a body text
 * in a named language.
 *
 */
public class CMOFOpaqueExpression extends CMOFValueSpecification {    

    /**
     * Language and body are stored as given; either stays null until its setter is called.
     */
    private String m_language;
    private String m_body;

    CMOFOpaqueExpression() {}

    public String getLanguage() {
        return m_language;
    }

    @XMIBean
    void setLanguage(String language) {
        m_language = language;
    }

    public String getBody() {
        return m_body;
    }

    @XMIBean
    void setBody(String body) {
        m_body = body;
    }

}
