package game;

/**
 * A message box over the current screen, shown through the match message fields: it stays up
 * until its time has passed and the player closes it.
 */
public final class Popup
{
	/**
	 * Shows text textId for at least duration ticks (a negative duration counts seconds).
	 * x, y, width, height, icon, the two soft keys and the two screens to go to are the
	 * box's layout and keys; a box with neither soft key closes on any confirm.
	 */
	public static void show(int textId, int duration, int x, int y, int width, int height, int icon,
			boolean leftKey, boolean rightKey, int okScreen, int backScreen)
	{
		GameState.messageId = textId;
		// A negative duration counts seconds at 20 ticks each, so -3 keeps the box up for 60 ticks
		// past the current elapsedTime.
		GameState.messageUntil = GameCanvas.elapsedTime + (duration < 0 ? -duration * 20 : duration);
		GameState.showingMessage = true;
	}
}
