/*
 * Receives object creation and deletion events through InstanceEventKind.fire.
 */
package oracle.mof.model;

public interface InstanceListener {

    void create(InstanceEvent event);

    void delete(InstanceEvent event);
}
