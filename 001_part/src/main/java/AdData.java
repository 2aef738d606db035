/** A decoded ad: the address, command and parameter it names. */
public class AdData {
	/**
	 * Read by takeDMAction for mode 9 and handed to platformRequest.
	 */
	public static String url = "";
	public static String command = "";
	public static String param = "";
}
