/*
 * Starts myScanner headless in MicroEmulator and waits up to five seconds for startApp to publish
 * the instance. It then sends the Exit command and checks that the emulator no longer reports that
 * MIDlet as current.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Exit ends the scanner (MicroEmulator goes back to its launcher). */
public class ScannerExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "myScanner" });
		for (int i = 0; i < 100 && myScanner.instance == null; i++) {
			Thread.sleep(50);
		}
		myScanner app = myScanner.instance;
		assertSame(app, org.microemu.MIDletBridge.getCurrentMIDlet());
		app.commandAction(app.exitCommand, app.camera);
		assertNotSame(app, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
