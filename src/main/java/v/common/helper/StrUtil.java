package v.common.helper;

/**
 * String helpers.
 */
public final class StrUtil {

	private StrUtil() {
	}

	/**
	 * @param str
	 * @return true for null and ""
	 */
	public static boolean isEmpty(final String str) {
		// A whitespace-only string such as " " counts as non-empty.
		return str == null || str.length() == 0;
	}

}
