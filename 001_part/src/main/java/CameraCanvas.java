import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The camera screen. Fire takes a picture (from CameraStub, the emulator having no camera), scans
 * it with CodeLocator and shows what each accepted code holds, or that none was found.
 */
public class CameraCanvas extends Canvas {
	private CodeLocator locator = new CodeLocator();
	private WordWrapEnumeration wrap;
	/** What the last picture held, lines apart by '\n'. */
	String result;

	public CameraCanvas() {
		// Leaves 2 pixels on each side; paint draws the text at x 2.
		wrap = new WordWrapEnumeration(Theme.textFont, getWidth() - 4);
		// The hint stays until the first picture.
		result = MessageBundle.getMessage("scanhintLabel");
	}

	public String toString() {
		return "CameraCanvas";
	}

	/** Back on screen: a phone would restart its viewfinder here. */
	public void resume() {
		repaint();
	}

	public void takePicture() {
		byte[] picture = CameraStub.snapshot();
		if (picture == null) {
			result = MessageBundle.getMessage("nopictureLabel");
			repaint();
			return;
		}
		Image image = Image.createImage(picture, 0, picture.length);
		// Set before each scan, because the codes read here are dark on light.
		locator.setDarkOnLight();
		locator.scanImage(image, null, null, null, null, null);
		String text = "";
		for (int i = 0; i < locator.getResultCount(); i++) {
			Block block = locator.getResults()[i];
			// Only blocks CodeDecoder accepted are read; the rest add nothing to the text.
			if (block.isCorrected()) {
				GameState state = new GameState();
				locator.parseSymbolInfo(block, state);
				text += MessageBundle.getMessage("codetypeLabel") + " " + state.level + "\n";
				String[] fields = { state.name, state.label, state.text, state.hint, state.author, state.description };
				for (int f = 0; f < fields.length; f++) {
					// Null and empty fields add no blank lines.
					if (fields[f] != null && fields[f].length() > 0) {
						text += fields[f] + "\n";
					}
				}
				// A negative angle is never shown.
				if (state.angle >= 0) {
					text += MessageBundle.getMessage("selectionLabel") + " " + state.angle + "\n";
				}
			}
		}
		// When no code was found or none was accepted, the nocode message replaces the text.
		result = text.length() > 0 ? text : MessageBundle.getMessage("nocodeLabel");
		repaint();
	}

	protected void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == FIRE) {
			takePicture();
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.setFont(Theme.titleFont);
		g.drawString(MessageBundle.getMessage("scannerTitle"), getWidth() / 2, 2, Graphics.TOP | Graphics.HCENTER);
		g.setFont(Theme.textFont);
		wrap.setText(result);
		wrap.reset();
		// The text starts 6 pixels below the title font's height, under the title drawn at y 2.
		wrap.drawText(g, 2, Theme.titleFont.getHeight() + 6, Graphics.TOP | Graphics.LEFT);
	}
}
