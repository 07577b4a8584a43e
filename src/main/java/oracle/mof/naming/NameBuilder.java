package oracle.mof.naming;

import java.util.Collection;

import oracle.mof.cmof.CMOFClass;
import oracle.mof.cmof.CMOFProperty;
import oracle.mof.metamodel.MOFObject;
import oracle.mof.model.FacilityObject;

/**
 * Used to create the name of a model element from the values of the
 * properties in the descriptor of its meta class.
 */
public class NameBuilder extends Builder {
    private DescriptorFactory m_descriptorFactory;

    public NameBuilder() {
        // true, so meta classes without any descriptor are named by their uuid.
        m_descriptorFactory = new DescriptorFactory(true);
    }

    // Property values are separated by '-', the values of a multi-valued
    // property by ','; values of class type are named recursively.
    @Override
    protected void createName(FacilityObject fo) {
        // A null class-typed value contributes nothing, but its '-' separator has already been
        // written.
        if(fo == null) return;
        // The descriptor is that of the element's meta class.
        Collection<CMOFProperty> descriptor = m_descriptorFactory.getDescriptor(m_qf.get(fo, MOFObject.META_CLASS));
        boolean separator = false;
        for(CMOFProperty p : descriptor) {
            if(separator) {
                m_sb.append('-');
            } else {
                separator = true;
            }
            Object value = m_qf.get(fo, p);
            // Class-typed values are named recursively into the same buffer, e.g. values "x" and
            // an element named "y" give "x-y".
            boolean asClass = (p.getType() instanceof CMOFClass);
            // multi-valued property
            if(value instanceof Collection) {
                boolean first = true;
                for(Object v : (Collection)value) {
                    if(first) {
                        first = false;
                    } else {
                        m_sb.append(',');
                    }
                    append(v, asClass);
                }
            } else {
                append(value, asClass);
            }
        }
    }

    private void append(Object value, boolean asClass) {
        if(asClass) {
            // A class-typed value must be a FacilityObject or null.
            createName((FacilityObject)value);
        } else if(value != null) {
            // Null plain values add nothing, so values "a", null, "c" give "a--c".
            m_sb.append(value);
        }
    }
}
