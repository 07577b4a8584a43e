package oracle.mof.naming;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.util.BackslashEscaper;
import oracle.mof.util.Splitter;

/**
 * Creates instances of the naming classes with default settings.
 */
public class DefaultNamingFactory {

    /**
     * Static factory methods only, so no instances are made.
     */
    private DefaultNamingFactory() {
    }

    /**
     * Creates a QualifiedNameBuilder instance that uses standard settings for
     * qualified names.
     *
     * @return The default qualified name builder.
     */
    public static QualifiedNameBuilder createQualifiedNameBuilder() {
        return new QualifiedNameBuilder();
    }

    /**
     * Creates a QualifiedNameBuilder instance that escapes ':' in the names
     * with a backslash.
     *
     * @return The escaped qualified name builder.
     */
    public static QualifiedNameBuilder createEscapedQualifiedNameBuilder() {
        // Colons inside element names are escaped so they cannot be mistaken for the "::"
        // separator between qualified name parts.
        BackslashEscaper escaper = new BackslashEscaper(":");
        return new QualifiedNameBuilder(new EscapedNameBuilder(escaper), "::");
    }

    /**
     * Creates a URI creator for a given owner and leaf entry type.
     *
     * @param ownerType entry type for path entries which are not the last
     * @param leafType  entry type for the last path entry
     * @return MOF URI Creator.
     */
    public static MOFURICreator createMOFURICreator(CMOFClass ownerType, CMOFClass leafType) {
        // Same escaper and delimiter as createEscapedQualifiedNameBuilder, so the splitter can
        // take apart the names that builder produces.
        BackslashEscaper escaper = new BackslashEscaper(":");
        return new MOFURICreator(new Splitter(escaper, "::"), ownerType, leafType);
    }

}
