package com.talvenia.platform.channel.meta;

/**
 * A band of a channel's values that is shown in its own way, such as the red zone of a gauge.
 */
public final class DisplayRange {
	/**
	 * The ordinal travels as a byte, so new constants may only be appended.
	 */
	public static enum Type {
		HIGH
	}

	private final Type displayType;
	private final Number minValue;
	private final Number maxValue;

	public DisplayRange(Type displayType, Number minValue, Number maxValue) {
		this.displayType = displayType;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public final Type getDisplayType() {
		return displayType;
	}

	public final Number getMinValue() {
		return minValue;
	}

	public final Number getMaxValue() {
		return maxValue;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((displayType == null) ? 0 : displayType.hashCode());
		result = prime * result + ((minValue == null) ? 0 : Double.valueOf(minValue.doubleValue()).hashCode());
		result = prime * result + ((maxValue == null) ? 0 : Double.valueOf(maxValue.doubleValue()).hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final DisplayRange other = (DisplayRange) obj;
		return displayType == other.displayType && sameValue(minValue, other.minValue) && sameValue(maxValue, other.maxValue);
	}

	private static boolean sameValue(Number a, Number b) {
		return a == null ? b == null : b != null && a.doubleValue() == b.doubleValue();
	}

	@Override
	public String toString() {
		return "DisplayRange [displayType=" + displayType + ", minValue=" + minValue + ", maxValue=" + maxValue + "]";
	}
}
