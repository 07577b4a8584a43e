package oracle.mof.naming;

import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.FacilityObject;

/**
 * Used to create qualified names.  The default constructor will create
 * names with "::" as the separator and use a NameBuilder for the names of the
 * model elements.  Use the other constructor to change the separator, use a
 * custom name builder, or both.
 */
public class QualifiedNameBuilder extends Builder {
    private NameBuilder m_nameBuilder;
    private String m_separator;

    public QualifiedNameBuilder() {
        this(new NameBuilder(), null);
    }

    public QualifiedNameBuilder(NameBuilder nameBuilder, String separator) {
        if(nameBuilder == null) {
            throw new IllegalArgumentException("Missing name builder");
        }
        m_nameBuilder = nameBuilder;
        // A null separator falls back to "::".
        m_separator = separator == null ? "::" : separator;
    }

    @Override
    protected void createName(FacilityObject fo) {
        if(fo == null) return;
        // Containers are named first, so the outermost comes first, e.g. "Model::Pkg::Cls".
        createName(m_qf.get(fo, MOFObject.CONTAINER));
        // No separator before the first name. If the container names are all empty, none is
        // written.
        if(m_sb.length() > 0) {
            m_sb.append(m_separator);
        }
        // Name of this element after the names of its containers
        m_sb.append(m_nameBuilder.execute(m_qf, fo));
    }
}
