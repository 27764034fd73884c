package com.talvenia.platform.channel.meta;

/**
 * The unit a channel's values are sent in. Only the name travels, so units are equal by name.
 */
public final class Unit {
	private final String name;

	public Unit(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final Unit other = (Unit) obj;
		return name == null ? other.name == null : name.equals(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
