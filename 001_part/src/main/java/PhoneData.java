/** A decoded phone number, shown and edited by EditorForm. */
public class PhoneData {
	/**
	 * Dialled as "tel:" plus this number for modes 1 and 10.
	 */
	public static String number = "";
}
