/*
 * MIDlet lifecycle entry point that builds one Game in its constructor, forwards start and pause
 * to it, and routes destroy requests by the game's screen state.
 */
package jukebox;

import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{
	public static CMIDlet instance;
	public static Game game;
	
	public CMIDlet () {
		instance = this;

		game = new Game();
	}
	
	public void startApp () {
		game.show();
	}
	
	public void pauseApp () {
		game.pause();
	}
	
	public void destroyApp (boolean forced)  {
		// A destroy request in state 15 only advances to state 16, and one in state 16 reloads and
		// restarts the game; any other state ends the MIDlet.
		switch ( Game.screenState ) {
		case 15:
			Game.screenState = 16;
			break;
			
		case 16:
			// Resume the game instead of being destroyed
			Game.exitRequested = false;
			Game.enterAssetLoader();
			Game.saveSlot();
			game.startThread();
			startApp();
			break;
			
		default:
			notifyDestroyed();
			break;
		}
	}
}
