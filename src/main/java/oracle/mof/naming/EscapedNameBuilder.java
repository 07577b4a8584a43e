package oracle.mof.naming;

import oracle.mof.model.FacilityObject;
import oracle.mof.model.QueryFacility;
import oracle.mof.util.Escaper;

/**
 * Used to create escaped names.  The name builder will create a name, and the
 * escaper will be used to convert all special characters in the name to the
 * escaped versions.
 */
public class EscapedNameBuilder extends NameBuilder {
    private Escaper m_escaper;

    public EscapedNameBuilder(Escaper escaper) {
        m_escaper = escaper;
    }

    /**
     * Same as {@link Builder#execute(QueryFacility, FacilityObject)}, but the
     * result is escaped.  This is used to create qualified escaped names.
     *
     * @param qf query facility
     * @param fo the fo to get the name of
     * @return The string name.
     */
    @Override
    public String execute(QueryFacility qf, FacilityObject fo) {
        // Escaping runs over the whole element name, including the '-' and ',' separators
        // NameBuilder adds. Separators added afterwards by a QualifiedNameBuilder stay unescaped.
        StringBuilder sb = new StringBuilder();
        m_escaper.escapeString(super.execute(qf, fo), sb);
        return sb.toString();
    }
}
