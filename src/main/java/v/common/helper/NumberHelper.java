package v.common.helper;

/**
 * Number helpers.
 */
public final class NumberHelper {

	private NumberHelper() {
	}

	/**
	 * Appends the 32-bit value in hex.
	 * 
	 * @param sb
	 * @param value
	 */
	public static void to32Str(final StringBuilder sb, final int value) {
		// Unsigned and without leading zeros: 255 gives ff, -1 gives ffffffff.
		sb.append(Integer.toHexString(value));
	}

}
