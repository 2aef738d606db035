import java.util.Date;

/** A decoded task, shown by EditorForm. */
public class TaskData {
	public static String summary = "";
	public static String description = "";
	/**
	 * May be null; form mode 8 fills the summary.
	 */
	public static Date startDate;
}
