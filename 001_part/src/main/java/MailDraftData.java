/** A decoded e-mail draft, shown by EditorForm. */
public class MailDraftData {
	public static String to = "";
	public static String subject = "";
	public static String message = "";
}
