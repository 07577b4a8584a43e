package oracle.mof.generic;

import java.net.URI;

import oracle.mof.model.FacilityObject;

/**
 * This exception is thrown when an object with a duplicate UUID is loaded into a Facility.
 *
 * UUIDs must be unique within a Facility.
 */

public class UUIDNotUniqueException extends RuntimeException
{
	private FacilityObject m_existingObject;

	/**
	 * The message is built from the UUID. A null existing object throws IllegalArgumentException
	 * instead of building this exception.
	 */
	public UUIDNotUniqueException(URI uuid, FacilityObject existingObject)
	{
		super(uuid + " already exists");

		if (existingObject == null)
			throw new IllegalArgumentException("Missing existing object");

		m_existingObject = existingObject;
	}

	/**
	 * This is never null, because the constructor rejects null.
	 */
	public FacilityObject getExistingObject()
	{
		return m_existingObject;
	}
}
