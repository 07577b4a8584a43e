package oracle.mof.cmof;

import javax.swing.Icon;

/**
 * Abstract super class for pluggable icon loading functionality
 *
 */
public abstract class IconFetcher extends ManagerExtension {

    /**
     * Implementations supply the icon for an element.
     */
    public abstract Icon getIcon(CMOFElement element);

}
