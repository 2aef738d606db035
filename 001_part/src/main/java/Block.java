/**
 * One code found in an image: its four corner marks (in GridTransform's order), the centre of its
 * long bar, the image size, the bits read and whether CodeDecoder accepted them.
 */
public class Block {
	private int[] corners;
	private int centreX;
	private int centreY;
	private int imageWidth;
	private int imageHeight;
	private Codeword codeword;
	private GridTransform transform;
	private boolean corrected;

	public Block(int xa, int ya, int xb, int yb, int xc, int yc, int xd, int yd, int centreX, int centreY,
			int imageWidth, int imageHeight, Codeword codeword, GridTransform transform) {
		// Kept flat as x,y pairs in the order a, b, c, d, the order GridTransform takes them.
		corners = new int[] { xa, ya, xb, yb, xc, yc, xd, yd };
		this.centreX = centreX;
		this.centreY = centreY;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.codeword = codeword;
		this.transform = transform;
	}

	public Codeword getCodeword() {
		return codeword;
	}

	public void setCodeword(Codeword codeword) {
		this.codeword = codeword;
	}

	public void setCorrected(boolean corrected) {
		this.corrected = corrected;
	}

	public boolean isCorrected() {
		return corrected;
	}

	/** The point the camera aims at (the image centre) in module units; the code's middle is 5,5. */
	public Point getPosition() {
		// true inverts the map, so image pixels come back as module units.
		GridTransform back = new GridTransform(corners[0], corners[1], corners[2], corners[3], corners[4],
				corners[5], corners[6], corners[7], true);
		// The image centre: a 100 x 100 picture gives pixel 50,50.
		return back.apply(imageWidth / 2, imageHeight / 2);
	}

	/** The code's turn in degrees 0..359, counter-clockwise, from its row-0 edge; upright is 0. */
	public int getAngle() {
		// Image y grows downward, so ya - yb makes the angle counter-clockwise; the factor turns
		// radians into degrees.
		double a = MathUtils.atan2(corners[1] - corners[3], corners[2] - corners[0]) * 57.29577951308232;
		int angle = (int) Math.floor(a + 0.5);
		// -90 becomes 270, and 359.6 rounds to 360, which becomes 0.
		return angle < 0 ? angle + 360 : angle % 360;
	}
}
