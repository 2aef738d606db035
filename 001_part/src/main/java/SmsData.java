/** A decoded SMS, shown and edited by EditorForm. */
public class SmsData {
	/**
	 * Filled by form mode 3; takeDMAction makes no request for it.
	 */
	public static String to = "";
	public static String message = "";
}
