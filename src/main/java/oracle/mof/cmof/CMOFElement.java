/*
 * Base of every metamodel element: keeps the ownership tree, comments and tags, derives element
 * URIs, and runs a depth-first initialization that gives each element a manager id. init marks an
 * element grey while initInternal runs, which initializes owned elements before the element takes
 * its id from the manager and registers with it. Reaching a grey element again raises
 * CycleFoundException, which gathers the elements it passes while unwinding. Ids also define the
 * natural ordering.
 */
package oracle.mof.cmof;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.mof.xmi.XMIBean;
import oracle.mof.xmi.XMIClass;
import oracle.mof.xmi.XMIPropertyType;

public abstract class CMOFElement extends XMIClass implements Comparable<CMOFElement> {
    /**
     * States of m_managerId before an id exists: WHITE means not yet initialized, GREY means
     * initialization is running; afterwards the field holds the generated id.
     */
    private static final int WHITE = -2;
    private static final int GREY = -1;
    private static final int BLACK = 0;
    private MetaModelManager m_manager;
    private int m_managerId = WHITE;

    private String m_elementURI;

    private CMOFElement m_owner;
    private ArrayList<CMOFElement> m_ownedElements = new ArrayList<>();
    private ArrayList<CMOFComment> m_ownedComments = new ArrayList<>();
    private ArrayList<CMOFTag> m_tags = new ArrayList<>();

    CMOFElement() {
    }

    @Override
    public String toString() 
    {
        // Null until setElementURI has run.
        return m_elementURI;
    }

    public void clearId() {
        throw new UnsupportedOperationException("Cannot reset CMOF ids");
    }

    public MetaModelManager getManager() {
        return m_manager;
    }

    @Override
    public int compareTo(CMOFElement o) {
        // Sorts by manager id; before initialization every element holds WHITE, so uninitialized
        // elements compare equal.
        return m_managerId - o.m_managerId;
    }

    protected String setElementURI(String documentURI) {
        //intern() is used in order to avoid the allocation for different string
        //objects with the same value. In this case each String object with the same value,
        //will be represented by the same object.
        m_elementURI = (documentURI + '#' + getId()).intern();
        // Passes the same document URI down the ownership tree, so one call on a root names every
        // owned element; the argument is returned unchanged.
        for (CMOFElement ownedElement : m_ownedElements) {
            ownedElement.setElementURI(documentURI);
        }
        return documentURI;
    }

    public String getElementURI() {
        return m_elementURI;
    }

    protected void init(MetaModelManager.ManagerInternal mi) throws CMOFElement.CycleFoundException {
        // An element that already has an id is skipped, so an element reached twice is initialized
        // once.
        if (m_managerId == WHITE) {
            m_managerId = GREY;
            try {
                initInternal(mi);
            } catch (CycleFoundException cfe) {
                // Each frame the exception unwinds through appends its element, tracing the path
                // back from the repeated element.
                cfe.addElement(this);
                throw cfe;
            }
        } else if (m_managerId == GREY) {
            throw new CMOFElement.CycleFoundException(this);
        }
    }

    protected void initInternal(MetaModelManager.ManagerInternal mi) throws CMOFElement.CycleFoundException {
        m_manager = mi.getManager();
        for (CMOFElement ownedElement : m_ownedElements) {
            ownedElement.init(mi);
        }
        // The id is taken only after owned elements finish, so children get their ids before their
        // owner.
        m_managerId = mi.generateId();
        mi.addElement(this);
    }

    public int getManagerId() {
        return m_managerId;
    }

    public Collection<CMOFElement> getOwnedElements() {
        return Collections.unmodifiableList(m_ownedElements);
    }

    /**
     * Sets the back-link and appends, with no check for an element added twice.
     */
    void addOwnedElement(CMOFElement ownedElement) {
        ownedElement.setOwner(this);
        m_ownedElements.add(ownedElement);
    }

    public CMOFElement getOwner() {
        return m_owner;
    }

    private void setOwner(CMOFElement owner) {
        m_owner = owner;
    }

    public Collection<CMOFComment> getOwnedComments() {
        return Collections.unmodifiableList(m_ownedComments);
    }

    @XMIBean(type = XMIPropertyType.COMPOSITE)
    void addOwnedComment(CMOFComment ownedComment) {
        addOwnedElement(ownedComment);
        ownedComment.setOwningElement(this);
        m_ownedComments.add(ownedComment);
    }

    public Collection<CMOFTag> getTags() {
        return Collections.unmodifiableList(m_tags);
    }

    /**
     * Linear scan returning the first tag whose name equals the argument, or null; a null name
     * throws IllegalArgumentException.
     */
    public CMOFTag getTag(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Missing tag name");
        }
        for (CMOFTag tag : m_tags) {
            if (name.equals(tag.getName())) {
                return tag;
            }
        }
        return null;
    }

    void addTag(CMOFTag tag) {
        m_tags.add(tag);
    }

    /**
     * Each owner decides in turn; at an element without an owner, this base version returns null.
     */
    public CMOFPackage getMetaModel() {
        CMOFElement owner = getOwner();
        return owner != null ? owner.getMetaModel() : null;
    }

    /**
     * Index 0 is the element that was reached twice; getMessage prints the entries from last added
     * to first, one per line.
     */
    public static final class CycleFoundException extends Exception {
        private ArrayList<CMOFElement> m_cycle = new ArrayList<>();

        public CycleFoundException(CMOFElement element) {
            addElement(element);
        }

        @Override
        public String getMessage() {
            StringBuffer sb = new StringBuffer("Cycle found:\n");
            for (int i = m_cycle.size() - 1; i >= 0; i--) {
                sb.append(m_cycle.get(i));
                sb.append("\n");
            }
            return sb.toString();
        }

        public void addElement(CMOFElement element) {
            m_cycle.add(element);
        }

        public CMOFElement getElement(int index) {
            return m_cycle.get(index);
        }

        public int cycleCount() {
            return m_cycle.size();
        }
    }
}
