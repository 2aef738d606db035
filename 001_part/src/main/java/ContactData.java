import java.util.Date;

/** A decoded contact card, shown and edited by EditorForm. */
public class ContactData {
	public static String name = "";
	public static String mobile = "";
	public static String telephone = "";
	public static String email = "";
	public static String email2 = "";
	public static String address = "";
	public static String organization = "";
	/**
	 * Null means no birthday; ScannerTest checks that it stays null after an event form.
	 */
	public static Date birthday;
}
