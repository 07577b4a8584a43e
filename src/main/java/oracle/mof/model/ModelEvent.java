/*
 * Narrows TypedEvent to a shared base type for model events, adding nothing else.
 */
package oracle.mof.model;

import oracle.mof.util.EventKind;
import oracle.mof.util.TypedEvent;

public abstract class ModelEvent<K extends EventKind, S, L> extends TypedEvent<K, S, L> {

	public ModelEvent(K kind, S source) {
		super(kind, source);
	}
}
