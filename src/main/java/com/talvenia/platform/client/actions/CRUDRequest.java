/*
 * Builds a CRUD request whose operation and payload are kept as strings in the request's key/value
 * map. The operation is stored by enum name and read back with valueOf, while the payload object
 * is serialised to Base64 text on set and decoded on get. validate checks the operation key first
 * and then requires a payload for every operation except RETRIEVE.
 */
package com.talvenia.platform.client.actions;

import com.talvenia.platform.pojo.POJOSerializer;
import com.talvenia.platform.pojo.POJOSerializerFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Implementation of a CRUD request
 *
 */
public class CRUDRequest extends Request
{
	
	public static final String KEY_CRUD_OPERATION = "crud_op";
	public static final String KEY_CRUD_PAYLOAD = "crud_payload";
	
	/**
	 * One serializer shared by all instances; setPayload and getPayload rely on its encode and
	 * decode matching for a payload to round-trip.
	 */
	private static final POJOSerializer serializer = POJOSerializerFactory.getSerializer();
	
	public enum Operation
	{
		CREATE,
		RETRIEVE,
		UPDATE,
		DELETE;
	}
	
	public CRUDRequest(final Operation crud)
	{
		super(Type.CRUD, new HashMap<String, String>());
		setCrud(crud);
	}
	
	/**
	 * No operation is set here, so getCRUD fails unless the supplied map already holds crud_op.
	 */
	public CRUDRequest(final Map<String, String> data)
	{
		super(Type.CRUD, data);
	}
	
	public final Operation getCRUD()
	{
		// valueOf needs the exact constant name: a stored "CREATE" parses, while "create" or a
		// missing value throws.
		return Operation.valueOf(getValue(KEY_CRUD_OPERATION));
	}
	
	private final void setCrud(Operation crud)
	{
		setValue(KEY_CRUD_OPERATION, crud.name());
	}
	
	public final void setPayload(final Object payload) throws IOException
	{
		final String payloadAsString = serializer.encodeBase64(payload);
		setValue(KEY_CRUD_PAYLOAD, payloadAsString);
	}
	
	public final Object getPayload() throws IOException
	{
		final String payloadAsString = getValue(KEY_CRUD_PAYLOAD);
		
		// An absent payload gives null rather than an exception.
		return payloadAsString != null ? serializer.decodeBase64(payloadAsString) : null;
	}
	
	@Override
	public void validate()
	{
		checkData(KEY_CRUD_OPERATION);
		// Parsed only after checkData above has rejected a missing or null operation value.
		final Operation o = getCRUD();
		// CREATE, UPDATE and DELETE need a payload. RETRIEVE passes without one.
		if ((o == Operation.CREATE) || (o == Operation.UPDATE) || (o == Operation.DELETE))
		{
			checkData(KEY_CRUD_PAYLOAD);
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("CRUDRequest [getData()=");
		sb.append(getData()).append("]");
		return sb.toString();
	}
}
