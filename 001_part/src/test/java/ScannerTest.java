/*
 * Drives one myScanner, started once in MicroEmulator, through its screens by calling
 * commandAction and the form's OK and Back commands directly. Display changes land on the
 * emulator's event thread, so current() polls until the wanted screen type shows. All tests share
 * the app and the static data classes, so each one leaves the camera screen current for the next.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The scanner's jobs through myScanner started in MicroEmulator; each test ends on the camera screen. */
public class ScannerTest {
	static myScanner app;
	static Displayable first;

	@BeforeClass
	public static void start() throws Exception {
		org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "myScanner" });
		// Polls up to 100 times at 50 ms, about five seconds, for startApp to publish the
		// instance.
		for (int i = 0; i < 100 && myScanner.instance == null; i++) {
			Thread.sleep(50);
		}
		app = myScanner.instance;
		// The splash is made current at start; first records it before it gives way to the camera.
		for (int i = 0; i < 100 && app.display.getCurrent() == null; i++) {
			Thread.sleep(10);
		}
		first = app.display.getCurrent();
	}

	/** setCurrent takes effect on the emulator's event thread. */
	static Displayable current(Class type) throws InterruptedException {
		// Waits at most 60 tries of 50 ms, three seconds; on timeout it returns whatever is
		// current, so the caller's assertion fails instead of hanging.
		for (int i = 0; i < 60 && !type.isInstance(app.display.getCurrent()); i++) {
			Thread.sleep(50);
		}
		return app.display.getCurrent();
	}

	/**
	 * The form's commands are read by reflection, with access checks turned off, from the app's
	 * form.
	 */
	static Command command(String name) throws Exception {
		java.lang.reflect.Field f = EditorForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Command) f.get(app.form);
	}

	@Test
	public void startShowsTheSplashThenTheCamera() throws Exception {
		assertTrue(first instanceof SplashCanvas);
		assertSame(app.camera, current(CameraCanvas.class));
	}

	@Test
	public void scanShowsTheCodeOrSaysThereIsNone() throws Exception {
		// A white 120x120 picture with module (0,0) at 35,35; at 5 pixels a module the code
		// reaches about 87, inside the frame.
		int[] px = new int[120 * 120];
		java.util.Arrays.fill(px, 0xffffffff);
		ScanTest.drawCode(px, 120, ScanTest.encode(ScanTest.numberWord()), 35, 35);
		BufferedImage picture = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		picture.setRGB(0, 0, 120, 120, px, 0, 120);
		File file = File.createTempFile("code", ".png");
		ImageIO.write(picture, "png", file);
		// Fire is expected to take its picture from the file this property names.
		System.setProperty("scanner.picture", file.getPath());
		app.camera.keyPressed(app.camera.getKeyCode(Canvas.FIRE));
		// The type 9 number 123456789 reads as name 123456 and text 789, each on its own line of
		// the result.
		assertTrue(app.camera.result, app.camera.result.indexOf("123456\n789") >= 0);
		// Rewrites the same file as an all-black picture, since a new TYPE_INT_RGB image is all
		// zeros, so the next scan finds no code.
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", file);
		app.camera.keyPressed(app.camera.getKeyCode(Canvas.FIRE));
		assertEquals(MessageBundle.getMessage("nocodeLabel"), app.camera.result);
	}

	@Test
	public void eachFormTakesItsEditsAndActsThenBackReturns() throws Exception {
		// values[mode - 1] goes into the first field of that mode; modes 1 to 10 are the first ten
		// entries of the forms list, so index mode - 1 selects the mode.
		String[] values = { "5551234", "Ann", "5551234", "http://www.example.com/", "ann@example.com",
				"bob@example.com", "Meeting", "Call back", "http://www.example.com/ad", "5557654" };
		for (int mode = 1; mode <= 10; mode++) {
			app.commandAction(app.formsCommand, app.camera);
			assertSame(app.forms, current(List.class));
			app.forms.setSelectedIndex(mode - 1, true);
			app.commandAction(List.SELECT_COMMAND, app.forms);
			assertSame(app.form, current(EditorForm.class));
			((TextField) app.form.get(0)).setString(values[mode - 1]);
			app.form.commandAction(command("okCommand"), app.form);
			assertSame(app.camera, current(CameraCanvas.class));
		}
		// Modes 1 and 10 both end in the phone number, so mode 10's 5557654 is left, and its tel:
		// request is the last one made.
		assertEquals("5557654", PhoneData.number);
		assertEquals("Ann", ContactData.name);
		assertEquals("5551234", SmsData.to);
		assertEquals("http://www.example.com/", UrlData.url);
		assertEquals("ann@example.com", EmailData.to);
		assertEquals("bob@example.com", MailDraftData.to);
		assertEquals("Meeting", EventData.summary);
		assertEquals("Call back", TaskData.summary);
		assertEquals("tel:5557654", app.request);
		// Reopening mode 4 refills the form from UrlData, so OK with no edits requests the stored
		// address again.
		app.openForm(4);
		app.form.commandAction(command("okCommand"), app.form);
		assertEquals("http://www.example.com/", app.request);
		// the date field is shared: a contact without a birthday keeps none after an event with a date
		EventData.startDate = new java.util.Date(86400000L);
		app.openForm(7);
		app.form.commandAction(command("okCommand"), app.form);
		ContactData.birthday = null;
		app.openForm(2);
		assertSame(app.form, current(EditorForm.class));
		app.form.commandAction(command("okCommand"), app.form);
		assertNull(ContactData.birthday);
		app.openForm(2);
		assertSame(app.form, current(EditorForm.class));
		// Back leaves the form without acting and returns to the camera.
		app.form.commandAction(command("backCommand"), app.form);
		assertSame(app.camera, current(CameraCanvas.class));
	}

	@Test
	public void aRefusedValueShowsTheErrorText() throws Exception {
		// longer than the field's 256 characters
		UrlData.url = "http://www.example.com/" + new String(new char[300]).replace('\0', 'a');
		// Filling the form with the over-long address shows an Alert instead of the form.
		app.openForm(4);
		Displayable shown = current(Alert.class);
		// Reset before asserting, so that no later test reopens the URL form with the long
		// address.
		UrlData.url = "";
		assertEquals(MessageBundle.getMessage("apperror14"), ((Alert) shown).getString());
		// The alert would go back to the camera on its own; showCamera makes that happen now for
		// the next test.
		app.showCamera();
		current(CameraCanvas.class);
	}

	@Test
	public void profileIsSavedAndLoadedAgain() throws Exception {
		app.openForm(13);
		assertSame(app.form, current(EditorForm.class));
		((TextField) app.form.get(0)).setString("Ann");
		app.form.commandAction(command("okCommand"), app.form);
		assertSame(app.camera, current(CameraCanvas.class));
		// Clearing the in-memory name means the value seen on reopening must come from the saved
		// record.
		PersonData.firstName = "";
		app.openForm(13);
		assertEquals("Ann", ((TextField) app.form.get(0)).getString());
		app.showCamera();
		current(CameraCanvas.class);
	}

	@Test
	public void aboutPageAndBack() throws Exception {
		app.commandAction(app.aboutCommand, app.camera);
		assertSame(app.about, current(SplashCanvas.class));
		app.commandAction(app.backCommand, app.about);
		assertSame(app.camera, current(CameraCanvas.class));
		// the about logo is scaled to the screen's width, also when that is wider than the picture
		java.lang.reflect.Method scale = SplashCanvas.class.getDeclaredMethod("scaleImage", Image.class, int.class, int.class);
		scale.setAccessible(true);
		// A 2x2 image filled with the default black; scaled to 4x2, the pixel at 3,1 lies past the
		// source width and must still be black.
		Image black = Image.createImage(2, 2);
		black.getGraphics().fillRect(0, 0, 2, 2);
		int[] px = new int[1];
		((Image) scale.invoke(app.about, black, 4, 2)).getRGB(px, 0, 1, 3, 1, 1, 1);
		assertEquals(0xff000000, px[0]);
	}
}
