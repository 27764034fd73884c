/*
 * An immutable record of one demo entry. The entity is read as a public field, and the date and
 * location through getters; toString prints all four values, including the description.
 */
package com.talvenia.demo.android.app.data;

import java.util.Date;

/**
 * One demo: the entity driven, when, a description and where.
 */
public class DemoInfo {

	public final String entity;
	private final Date date;
	private final String description;
	private final String location;

	/**
	 * Stores the references as given and checks none of them for null.
	 */
	public DemoInfo(String entity, Date date, String description, String location) {
		this.entity = entity;
		this.date = date;
		this.description = description;
		this.location = location;
	}

	public Date getDate() {
		return date;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "DemoInfo [entity=" + entity + ", date=" + date + ", description=" + description + ", location="
				+ location + "]";
	}
}
