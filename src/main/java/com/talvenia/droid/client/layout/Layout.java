/*
 * Named, insertion-ordered set of LayoutItems. A LinkedHashSet keeps the items, so an item equal
 * to one already present (LayoutItem equality ignores id) is not added twice, and null items are
 * refused with IllegalArgumentException. copy builds a new layout of fresh item copies under
 * another name.
 */
package com.talvenia.droid.client.layout;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class Layout implements Iterable<LayoutItem> {
	
	public enum Widget {
		RADIAL_GAUGE, 
		DIGITAL_GAUGE
	}
	
	private final String name;
	private final LinkedHashSet<LayoutItem> items;
	
	public Layout(final String name) {
		this.name = name;
		items = new LinkedHashSet<LayoutItem>();
	}
	
	public Layout(final String name, final Collection<LayoutItem> items) {
		this.name = name;
		this.items = new LinkedHashSet<LayoutItem>(items.size());
		addLayoutItems(items);
	}

	public final String getName() {
		return name;
	}

	/**
	 * Returns true if at least one item was added; an empty collection or only duplicates give
	 * false, and a null item throws after the earlier items were already added.
	 */
	public boolean addLayoutItems(Collection<LayoutItem> layoutItems) {
		boolean ret = false;
		for (LayoutItem item : layoutItems) {
			if (addLayoutItem(item)) {
				ret = true;
			}
		}
		return ret;
	}
	
	public boolean addLayoutItem(LayoutItem layoutItem ) {
		check(layoutItem);
		return items.add(layoutItem);
	}

	public boolean removeLayoutItem(LayoutItem layoutItem ) {
		check(layoutItem);
		return items.remove(layoutItem);
	}

	private void check(LayoutItem layoutItem) {
		if (layoutItem == null) {
			throw new IllegalArgumentException("LayoutItem cannot be null");
		}
	}
	
	@Override
	public Iterator<LayoutItem> iterator() {
		return items.iterator();
	}
	
	public Layout copy(String newName) {
		Layout newLayout = new Layout(newName);
		for (LayoutItem item : this) {
			newLayout.addLayoutItem(item.copy());
		}
		return newLayout;
	}

	@Override
	public String toString() {
		return "Layout [name=" + name + ", items=" + items + "]";
	}

	/**
	 * Set equality ignores order, so two layouts with the same name and the same items in a
	 * different order are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((items == null) ? 0 : items.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Layout other = (Layout) obj;
		if (items == null) {
			if (other.items != null)
				return false;
		} else if (!items.equals(other.items))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
}
