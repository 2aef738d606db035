/** A decoded e-mail, shown by EditorForm. */
public class EmailData {
	/**
	 * Filled by form mode 5; takeDMAction makes no request for it.
	 */
	public static String to = "";
	public static String subject = "";
	public static String message = "";
}
