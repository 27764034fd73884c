/*
 * Declares one method that returns a string key identifying the implementing object.
 */
package com.talvenia.platform.user;

public interface Entity {

	public abstract String getUniqueIdentifier();

}
