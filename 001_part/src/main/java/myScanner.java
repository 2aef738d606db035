import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The scanner MIDlet: a splash over the camera screen, from which Forms opens each EditorForm
 * mode, About shows the about page and Exit leaves. OK in a form comes back to takeDMAction().
 */
public class myScanner extends MIDlet implements CommandListener {
	static myScanner instance;
	/**
	 * List entry i opens mode MODES[i]; modes 11 and 12 are not offered, and 13 is the profile.
	 */
	private static final int[] MODES = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 13 };

	Display display;
	CameraCanvas camera;
	EditorForm form;
	List forms;
	SplashCanvas about;
	/** The mode of the open form; 0 when none or it could not be filled. */
	int mode;
	/** The last address handed to platformRequest. */
	String request;
	Command scanCommand;
	Command formsCommand;
	Command aboutCommand;
	Command exitCommand;
	Command backCommand;

	protected void startApp() {
		// MIDP calls startApp again after a pause, but the screens are built only once.
		if (display != null) {
			return;
		}
		// Tests poll this field to find the running MIDlet.
		instance = this;
		display = Display.getDisplay(this);
		// The fonts must exist before any screen, since CameraCanvas's constructor uses
		// Theme.textFont.
		Theme.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Theme.textFont = Font.getDefaultFont();
		scanCommand = new Command(MessageBundle.getMessage("scancmdString"), Command.SCREEN, 1);
		formsCommand = new Command(MessageBundle.getMessage("formscmdString"), Command.SCREEN, 2);
		aboutCommand = new Command(MessageBundle.getMessage("aboutcmdString"), Command.HELP, 3);
		exitCommand = new Command(MessageBundle.getMessage("exitcmdString"), Command.EXIT, 4);
		backCommand = new Command(MessageBundle.getMessage("backcmdString"), Command.BACK, 1);
		camera = new CameraCanvas();
		camera.addCommand(scanCommand);
		camera.addCommand(formsCommand);
		camera.addCommand(aboutCommand);
		camera.addCommand(exitCommand);
		camera.setCommandListener(this);
		form = new EditorForm(this);
		forms = new List(MessageBundle.getMessage("formscmdString"), List.IMPLICIT);
		for (int i = 0; i < MODES.length; i++) {
			forms.append(MessageBundle.getMessage("mode" + MODES[i]), null);
		}
		forms.addCommand(backCommand);
		forms.setCommandListener(this);
		// The splash is shown first and then puts the camera on the display.
		new SplashCanvas(display, camera);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable d) {
		if (c == scanCommand) {
			camera.takePicture();
		} else if (c == formsCommand) {
			display.setCurrent(forms);
		} else if (c == List.SELECT_COMMAND) {
			// SELECT_COMMAND comes only from the implicit forms list, so its index picks the mode.
			openForm(MODES[forms.getSelectedIndex()]);
		} else if (c == aboutCommand) {
			about = new SplashCanvas(MessageBundle.getMessage("scannerTitle"), getAppProperty("MIDlet-Version"));
			about.addCommand(backCommand);
			about.setCommandListener(this);
			display.setCurrent(about);
		} else if (c == backCommand) {
			showCamera();
		} else if (c == exitCommand) {
			destroyApp(true);
			notifyDestroyed();
		}
	}

	void openForm(int formMode) {
		mode = formMode;
		// When populate cannot fill the form, mode becomes 0 and the form is not shown.
		form.populate(formMode, 0);
		if (mode != 0) {
			display.setCurrent(form);
		}
	}

	/** Drops the form's pending action. */
	public void clear() {
		mode = 0;
	}

	public void showError(String text) {
		// Once dismissed, the alert returns to the camera.
		display.setCurrent(new Alert(MessageBundle.getMessage("errorTitle"), text, null, AlertType.ERROR), camera);
	}

	/** Acts on the form's data where MIDP can: a call or a web address; then back to the camera. */
	public void takeDMAction() {
		if (mode == 1 || mode == 10) {
			// Modes 1 and 10 both dial PhoneData.number.
			platform("tel:" + PhoneData.number);
		} else if (mode == 4) {
			platform(UrlData.url);
		} else if (mode == 9) {
			platform(AdData.url);
		}
		// Reset so that a later OK without a newly opened form does nothing.
		mode = 0;
		showCamera();
	}

	private void platform(String url) {
		// Recorded before the request, so it is set even when the phone refuses.
		request = url;
		try {
			platformRequest(url);
		} catch (Exception e) {
			// the phone cannot handle it; nothing more to do
		}
	}

	public void showCamera() {
		camera.resume();
		display.setCurrent(camera);
	}
}
