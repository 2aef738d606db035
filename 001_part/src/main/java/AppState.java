/** 1 shows a decoded contact or event read-only. */
public class AppState {
	/**
	 * A static flag shared by every screen; it starts at 0.
	 */
	public static int state;
}
