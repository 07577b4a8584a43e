/*
 * Enumerates the feature event kinds. Each constant sends an event to the matching FeatureListener
 * method, and may override checkValues to reject value pairs that kind cannot carry.
 */
package oracle.mof.model;

import oracle.mof.util.EventKind;

public enum FeatureEventKind implements EventKind<FeatureListener, FeatureEvent> {

    ADD {

        @Override
        public void fire(FeatureListener listener, FeatureEvent event) {
            listener.add(event);
        }

        @Override
        public void checkValues(Object oldValue, Object newValue) {
            // An addition needs the added value; the old value is not checked.
            if (null == newValue) {
                throw new IllegalArgumentException("Missing new value");
            }
        }
    },
    CHANGE {

        @Override
        public void fire(FeatureListener listener, FeatureEvent event) {
            listener.changed(event);
        }

        @Override
        public void checkValues(Object oldValue, Object newValue) {
            // A change must carry arrays for both the old and new values. Null also fails the
            // instanceof test, so a missing side is rejected.
            if (!(oldValue instanceof Object[])
                || !(newValue instanceof Object[])) {
                throw new IllegalArgumentException("Missing values");
            }
        }
    },
    REMOVE {

        @Override
        public void fire(FeatureListener listener, FeatureEvent event) {
            listener.remove(event);
        }

        @Override
        public void checkValues(Object oldValue, Object newValue) {
            // A removal needs the removed value; the new value is not checked.
            if (null == oldValue) {
                throw new IllegalArgumentException("Missing old value");
            }
        }
    },
    SET {

        @Override
        public void fire(FeatureListener listener, FeatureEvent event) {
            listener.set(event);
        }
    },
    UNKNOWN {

        @Override
        public void fire(FeatureListener listener, FeatureEvent event) {
            listener.unknown(event);
        }
    };

    /**
     * Default used by SET and UNKNOWN, which accepts any value pair, including nulls.
     */
    public void checkValues(Object oldValue, Object newValue) {
    }
}
