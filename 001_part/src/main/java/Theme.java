import javax.microedition.lcdui.Font;

/** Fonts of the scanner's screens; the MIDlet sets them before any screen is made. */
public class Theme {
	/**
	 * Null until startApp sets them; CameraCanvas's constructor reads textFont.
	 */
	public static Font titleFont;
	public static Font textFont;
}
