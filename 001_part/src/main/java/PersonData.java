/** The user's own profile; PersonStore keeps it. */
public class PersonData {
	/**
	 * Every field starts as the empty string, and the fields follow the same order as the ten
	 * strings PersonStore's record holds.
	 */
	public static String firstName = "";
	public static String lastName = "";
	public static String address = "";
	public static String phone = "";
	public static String email = "";
	public static String sex = "";
	public static String country = "";
	public static String age = "";
	public static String hobby = "";
	public static String bankAccount = "";
}
