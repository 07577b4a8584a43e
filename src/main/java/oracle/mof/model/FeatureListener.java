/*
 * Receives feature events, one method per FeatureEventKind constant, called through that
 * constant's fire.
 */
package oracle.mof.model;

public interface FeatureListener {

    void add(FeatureEvent event);

    void changed(FeatureEvent event);

    void remove(FeatureEvent event);

    void set(FeatureEvent event);

    void unknown(FeatureEvent event);
}
