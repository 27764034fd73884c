/*
 * Represents a data channel by its full name and numeric id, and splits the name at colons into
 * app, entity, identifier and optional archetype parts when it is constructed. Equality and
 * hashing use only id and name, so the parsed parts and the last publish time do not affect map or
 * set lookups.
 */
package com.talvenia.platform.channel;

import java.util.StringTokenizer;

/**
 * Channel is the system wide representation for a logical 'channel' of data.
 * 
 * 
 */
public class Channel {

    public static final String CHANNEL_DELIMITER = ":";

    private String appName, archetypeName, entityName, identifier;
    private long lastPublishTime;
    private final String name;
    private final int id;

    public Channel(String name, int id) {
	this.name = name;
	this.id = id;
	// A null name skips parsing, leaving app, entity, identifier and archetype null.
	if (name != null) {
	    // Decompose into app:entity:identifier[:archetype]
	    StringTokenizer st = new StringTokenizer(name, CHANNEL_DELIMITER);
	    // Fewer than three non-empty segments make nextToken throw NoSuchElementException;
	    // StringTokenizer also skips empty segments, so "a::b:c" parses like "a:b:c".
	    setAppName(st.nextToken());
	    setEntityName(st.nextToken());
	    setIdentifier(st.nextToken());
	    // Archetype is optional
	    if (st.hasMoreTokens())
		setArchetypeName(st.nextToken());
	    // Without a fourth segment the archetype defaults to app:identifier, so "a:b:c" gives
	    // archetype "a:c"; segments after the fourth are ignored.
	    if (archetypeName == null) {
		StringBuilder sb = new StringBuilder(getAppName());
		sb.append(CHANNEL_DELIMITER);
		sb.append(getIdentifier());
		setArchetypeName(sb.toString());
	    }
	}
    }

    /**
     * Rebuilds from the name rather than copying fields, so values changed through setters are
     * parsed again from the name and lastPublishTime starts at zero.
     */
    public Channel clone(int newId) {
	return new Channel(name, newId);
    }

    public final String getName() {
	return name;
    }

    public final int getId() {
	return id;
    }

    public final String getAppName() {
	return appName;
    }

    public final void setAppName(String appName) {
	this.appName = appName;
    }

    public final String getIdentifier() {
	return identifier;
    }

    public final void setIdentifier(String identifier) {
	this.identifier = identifier;
    }

    public final String getArchetypeName() {
	return archetypeName;
    }

    public final void setArchetypeName(String archetype) {
	this.archetypeName = archetype;
    }

    public final String getEntityName() {
	return entityName;
    }

    public final void setEntityName(String entityName) {
	this.entityName = entityName;
    }

    public final long getLastPublishTime() {
	return lastPublishTime;
    }

    public final void setLastPublishTime(long lastPublishTime) {
	this.lastPublishTime = lastPublishTime;
    }

    /**
     * Placeholder for channel name decomposition; currently returns an empty array of four elements.
     */
    public static final String[] decompose(String name) {
	return new String[4];
    }

    /**
     * Must stay in step with equals, since both use only id and name.
     */
    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	result = prime * result + id;
	result = prime * result + ((name == null) ? 0 : name.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	if (getClass() != obj.getClass()) {
	    return false;
	}
	Channel other = (Channel) obj;
	if (id != other.id) {
	    return false;
	}
	if (name == null) {
	    if (other.name != null) {
		return false;
	    }
	} else if (!name.equals(other.name)) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	return "Channel [id=" + id + ", appName=" + appName + ", entityName=" + entityName + ", identifier="
		+ identifier + ", archetype=" + archetypeName + ", name=" + name + "]";
    }

    /**
     * Prints a three-part and a four-part name to show the default and the explicit archetype.
     */
    public static void main(String[] args) {
	Channel c = new Channel("clickdrive:democar:auto.obdii.speed", 0);
	System.out.println(c);
	Channel c1 = new Channel("clickdrive:democar:auto.obdii.speed:moo.wobble.wibble", 0);
	System.out.println(c1);
    }

}
