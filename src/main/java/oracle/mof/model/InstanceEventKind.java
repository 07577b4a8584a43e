/*
 * Enumerates the instance event kinds. Each constant routes an event to the matching
 * InstanceListener method, create or delete.
 */
package oracle.mof.model;

import oracle.mof.util.EventKind;

public enum InstanceEventKind implements EventKind<InstanceListener, InstanceEvent> {

    CREATE {

        @Override
        public void fire(InstanceListener listener, InstanceEvent event) {
            listener.create(event);
        }
    },
    DELETE {

        @Override
        public void fire(InstanceListener listener, InstanceEvent event) {
            listener.delete(event);
        }
    };
}
