import java.util.Date;

/** A decoded calendar event, shown and edited by EditorForm. */
public class EventData {
	public static String summary = "";
	/**
	 * Filled by form mode 7; either date may be null.
	 */
	public static Date startDate;
	public static Date endDate;
	public static String location = "";
	public static String attendee = "";
}
