package com.talvenia.platform.channel.meta;

import java.text.DecimalFormat;
import java.util.List;

/**
 * This class is responsible for providing information about the channel.
 * It stores information like
 * <PRE>
 * displayName       - what is displayed to the end user
 * defaultUnit       - every channel must have a default unit in which it is sent
 * toolTip           - what is shown on a mouse over on the channel in its displayed form
 * minValue          - the minimum possible value for the channel
 * maxValue          - the maximum possible value for the channel
 * precision         - the precision in which the value for the channel is sent to the client
 * displayRange      - every data range in which the end user may have a different presentation of the same data
 * </PRE>
 *
 */
public final  class ChannelDescriptor {

	/**
	 * The list of display ranges is kept as passed in, not copied, so later changes the caller
	 * makes to that list show up here. The formatter is built once from precision.
	 */
	public ChannelDescriptor(String name, String displayName, Unit defaultUnit, String description, String toolTip, Number minValue, Number maxValue,
			int precision, List<DisplayRange> displayRanges, Number majorTickValue, Number minorTickValue) {
		this.name = name;
		this.displayName = displayName;
		this.defaultUnit = defaultUnit;
		this.description = description;
		this.toolTip = toolTip;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.precision = precision;
		this.displayRanges = displayRanges;
		this.majorTickValue = majorTickValue;
		this.minorTickValue = minorTickValue;
		// The default DecimalFormat follows the default locale, so the decimal separator may be
		// ',' rather than '.'.
		this.df = new DecimalFormat();
		// Setting both the minimum and maximum fraction digits to precision fixes the digit count.
		// With precision 1, 6543.21 gives "6543.2" and 7 gives "7.0".
		this.df.setMinimumFractionDigits(precision);
		this.df.setMaximumFractionDigits(precision);
		// Without grouping, large values such as 655350 print with no thousands separators.
		this.df.setGroupingUsed(false);
	}

	/**
	 * Only the name changes. The unit, the display range list and the number instances are shared
	 * with this descriptor, and a fresh formatter is built from the same precision.
	 */
	public final ChannelDescriptor clone(String newName) {
		return new ChannelDescriptor(newName, displayName, defaultUnit, description, toolTip, minValue, maxValue, precision, displayRanges, majorTickValue, minorTickValue);
	}

	/**
	 * The name of the channel described in this Descriptor.
	 */
	private final String name;
	/**
	 * The display name of the channel.
	 */
	private final String displayName;

	/**
	 * The default unit sent from the server.
	 */
	private final Unit defaultUnit;

	/**
	 * What the client should use to describe the channel
	 */
	private final String description;

	/**
	 * The tooltip displayed on mouse-over on a channel name.
	 */
	private final String toolTip;

	/**
	 * The minimum value possible for the channel or a hint value
	 */
	private final Number minValue;

	/**
	 * The maximum value possible for the channel or a hint value
	 */
	private final Number maxValue;

	/**
	 * The number of fractional digits to present the channel value.
	 */
	private final int precision;

	/**
	 * This array lists the ranges in which a channel can have special behaviour on the client: for example RPM > 6000
	 * could be a display range with the whole dial turning red...
	 */
	private final List<DisplayRange> displayRanges;

	/**
	 * A hint for the client about a reasonable interval for major ticks on a
	 * dial. The range could be maxValue - minValue but it depends on client
	 * preferences.
	 */
	private final Number majorTickValue;

	/**
	 * A hint for the client about minor ticks interval on the dial.
	 */
	private final Number minorTickValue;

	/**
	 * This is derived from precision, so it is left out of equals and hashCode.
	 */
	private DecimalFormat df;

	public final String getName() {
		return name;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final Unit getDefaultUnit() {
		return defaultUnit;
	}

	public final String getDescription() {
		return description;
	}

	public final String getToolTip() {
		return toolTip;
	}

	public final Number getMinValue() {
		return minValue;
	}

	public final Number getMaxValue() {
		return maxValue;
	}

	public final int getPrecision() {
		return precision;
	}

	public final List<DisplayRange> getDisplayRanges() {
		return displayRanges;
	}

	public final Number getMajorTickValue() {
		return majorTickValue;
	}

	public final Number getMinorTickValue() {
		return minorTickValue;
	}

	/**
	 * The value always passes through double before formatting, and a null value throws a
	 * NullPointerException.
	 */
	public String formatData(Number data) {
		return df.format(data.doubleValue());
	}

	/**
	 * Ranges are half-open, [min, max), and the first matching range in list order wins. With a
	 * HIGH range of 6000 to 8000, 6000 and 7999.9 match but 8000 returns null. A null value throws
	 * unless there are no ranges.
	 */
	public DisplayRange getDisplayType(Number value) {
		// Descriptors without display ranges have no matching range
		if(displayRanges == null){
			return null;
		}
		for(DisplayRange range: displayRanges){
			if(range.getMinValue().doubleValue() <= value.doubleValue() && range.getMaxValue().doubleValue() > value.doubleValue()){
				return range;
			}
		}
		return null;
	}

	/**
	 * This covers the same fields as equals: every field except the formatter.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defaultUnit == null) ? 0 : defaultUnit.hashCode());
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
		result = prime * result + ((displayRanges == null) ? 0 : displayRanges.hashCode());
		result = prime * result + ((majorTickValue == null) ? 0 : majorTickValue.hashCode());
		result = prime * result + ((maxValue == null) ? 0 : maxValue.hashCode());
		result = prime * result + ((minValue == null) ? 0 : minValue.hashCode());
		result = prime * result + ((minorTickValue == null) ? 0 : minorTickValue.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + precision;
		result = prime * result + ((toolTip == null) ? 0 : toolTip.hashCode());
		return result;
	}

	/**
	 * Number fields compare with their own equals, so 0f and 0d differ, and Float.equals also
	 * treats -0f and 0f as different.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChannelDescriptor other = (ChannelDescriptor) obj;
		if (defaultUnit == null) {
			if (other.defaultUnit != null)
				return false;
		} else if (!defaultUnit.equals(other.defaultUnit))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (displayName == null) {
			if (other.displayName != null)
				return false;
		} else if (!displayName.equals(other.displayName))
			return false;
		if (displayRanges == null) {
			if (other.displayRanges != null)
				return false;
		} else if (!displayRanges.equals(other.displayRanges))
			return false;
		if (majorTickValue == null) {
			if (other.majorTickValue != null)
				return false;
		} else if (!majorTickValue.equals(other.majorTickValue))
			return false;
		if (maxValue == null) {
			if (other.maxValue != null)
				return false;
		} else if (!maxValue.equals(other.maxValue))
			return false;
		if (minValue == null) {
			if (other.minValue != null)
				return false;
		} else if (!minValue.equals(other.minValue))
			return false;
		if (minorTickValue == null) {
			if (other.minorTickValue != null)
				return false;
		} else if (!minorTickValue.equals(other.minorTickValue))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (precision != other.precision)
			return false;
		if (toolTip == null) {
			if (other.toolTip != null)
				return false;
		} else if (!toolTip.equals(other.toolTip))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ChannelDescriptor [name=" + name + ", displayName=" + displayName + ", defaultUnit=" + defaultUnit
				+ ", description=" + description + ", toolTip=" + toolTip + ", minValue=" + minValue + ", maxValue="
				+ maxValue + ", majorTickValue=" + majorTickValue + ", minorTickValue=" + minorTickValue + ", precision="
				+ precision + ", displayRanges=" + displayRanges + ", df=" + df + "]";
	}
}
