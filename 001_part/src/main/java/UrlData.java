/** A decoded web address, shown and edited by EditorForm. */
public class UrlData {
	/**
	 * Opened with platformRequest when mode 4's form is confirmed; values longer than 256
	 * characters are refused.
	 */
	public static String url = "";
}
