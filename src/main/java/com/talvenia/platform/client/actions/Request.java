package com.talvenia.platform.client.actions;

import com.talvenia.platform.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * An action representing a general request.
 *
 */
public class Request extends AbstractAction
{
	public static final String KEY_CHANNEL_NAME = "channel_name";
	public static final String KEY_ADDITIONAL_DATA = "additional_data";
	public static final String KEY_PLUGIN_NAME = "plugin_name";
	
	
	/**
	 * Hides Action.Type within this class and its subclasses, which is why getActionType names
	 * Action.Type in full.
	 */
	public enum Type
	{
		INFORMATION,
		OPEN_CHANNEL,
		CLOSE_CHANNEL,
		CRUD,
		CHANNEL_STATE,
		USER_QUERY;
	} 
	
	private final Type type;
	private final Map<String, String> data;
	
	public Request(final Type type, final Map<String, String> data)
	{
		this.type = type;
		
		Logger.log(data);
		
		// Copied so that later changes to the caller's map do not alter this request. A null map
		// throws NullPointerException here.
		this.data = new HashMap<>(data);
	}

	public final Type getRequestType()
	{
		return type;
	}
	
	/**
	 * Returns the internal map itself, so changes made through it skip setValue.
	 */
	public final Map<String, String> getData() {
		return data;
	}
	
	/**
	 * Retrieves the value associated with the given key.
	 *
	 * @param key
	 * @return	The value
	 */
	public String getValue(final String key)
	{
		return data.get(key);
	}

	/**
	 * Sets a value for the given key
	 *
	 * @param key
	 * @param value The value to be associated with the given key
	 * @return 		The previous value if one existed
	 */
	public String setValue(final String key, final String value)
	{
		final String back = data.get(key);
		data.put(key, value);
		
		return back;
	}
	
	/**
	 * Checks that the keys required by the request type are present; subclasses may add their own validations
	 */
	public void validate()
	{
		
		// CRUD and CHANNEL_STATE need no keys here. CRUDRequest adds its own checks in its
		// override.
		switch (type)
		{
			case INFORMATION:
				checkData(KEY_CHANNEL_NAME);
				break;
			case OPEN_CHANNEL:
				checkData(KEY_CHANNEL_NAME);
				break;
			case CLOSE_CHANNEL:
				checkData(KEY_CHANNEL_NAME);
				break;
			case USER_QUERY:
				checkData(KEY_ADDITIONAL_DATA);
				break;
			default:
				break;
		}
		
		
	}
	
	/**
	 * A key that is present but maps to null is rejected with a separate message from a missing
	 * key.
	 */
	protected void checkData(final String key)
	{
		if (!data.containsKey(key))	
		{
			throw new IllegalArgumentException("Key is missing from request: "+key);
		}
		if (data.get(key) == null)
		{
			throw new IllegalArgumentException("Value is missing from request for key: "+ key);
		}
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("Request [type=").append(type);
		sb.append(", data=").append(data).append("]");
		
		return sb.toString();
	}

	@Override
	public Action.Type getActionType() 
	{
		return Action.Type.REQUEST;
	}
}
