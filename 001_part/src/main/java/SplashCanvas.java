/*
 * Full-screen canvas with two modes. The splash constructor loads and fits a logo, makes itself
 * current, and its showNotify schedules a one-second timer. That timer, or any key, calls dismiss,
 * which cancels the timer, resumes the camera canvas when the previous screen was one and shows
 * the previous screen again. The about constructor sets no display. It paints a header band with
 * icon and bundle title, a logo stretched to fill the area below, and the given title and version
 * strings. scaleImage resizes by nearest-neighbour sampling in two clipped passes.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
	private Display display;
	private Displayable returnScreen;
	private Timer timer = new Timer();
	private CameraCanvas cameraCanvas;
	private Image logo = null;
	private boolean splash = false;
	private String version;
	private String title;

	public SplashCanvas(Display display, Displayable previous)
	{
		splash = true;
		this.display = display;
		this.setFullScreenMode(true);
		width = this.getWidth();
		height = this.getHeight();
		// The camera screen is recognised only by previous.toString() returning this text, and
		// only then is it resumed on dismiss.
		if(previous.toString().equals("CameraCanvas"))
		{
			cameraCanvas = (CameraCanvas)previous;
		}
		returnScreen = previous;
		try
		{
			logo = Image.createImage("/scanlife.PNG");
			if((logo.getHeight() > this.getHeight()) || (logo.getWidth() > this.getWidth()))
			{
				// Scales to fit the screen while keeping aspect ratio; a 200x400 logo on a
				// 300-high screen becomes 150x300, a 480x60 logo on a 240-wide screen 240x30.
				int scaleW = (this.height * logo.getWidth()) / logo.getHeight();
				int scaleH = (scaleW > this.width) ? (this.width * logo.getHeight()) / logo.getWidth() : this.height;
				logo = scaleImage(logo,Math.min(scaleW, this.width),scaleH);
			}
		}
		catch (IOException e)
		{
		}
		// This font-based height is a fallback; loadIcon replaces it with the icon height plus 3
		// when the icon loads.
		headerHeight = Theme.titleFont.getHeight() + 5;
		loadIcon();
		// Becoming current right away triggers showNotify, which starts the dismissal timer.
		display.setCurrent(this);
		this.repaint();
	}

	public SplashCanvas(String title, String version)
	{
		this.title = title;
		this.version = version;
		width = this.getWidth();
		height = this.getHeight();
		headerHeight = Theme.titleFont.getHeight() + 5;
		loadIcon();
		splash = false;
		lineHeight = Theme.textFont.getHeight() * 5;
		try
		{
			logo = Image.createImage("/scanlife_about.PNG");
			// The about logo is stretched to the full width and the height left below the header,
			// without keeping its aspect ratio.
			logo = scaleImage(logo, this.width , this.height - headerHeight);
		}
		catch (IOException e)
		{
			System.err.println("Unable to locate or read .png file" + e.getMessage());
		}
	}
	public int headerHeight;
	private Image icon;
	private boolean iconLoaded;

	public void loadIcon()
	{
		try	{
			icon = Image.createImage("/icon.png");
			iconLoaded = true;
			headerHeight = (icon.getHeight() + 3);
		}
		catch (IOException e) {
			System.err.println("Unable to locate or read .png file" + e.getMessage());
		}
	}
    public int originX;
    public int originY;
	public int width;	
	public int height;
	
	private void paintHeader(Graphics g)
	{
		String title = MessageBundle.getMessage("aboutTite");
		g.setColor(0xFFFFFF);
		g.fillRect(originX, originY, width, height);
		g.setColor(0); 
		// The band fill below covers rows originY to originY + headerHeight - 1, so this line one
		// row lower stays visible as its border.
		g.drawLine(originX, originY + headerHeight, width, originY + headerHeight);
		g.setColor(0xB0C4DE);
		g.fillRect(originX, originY, width, headerHeight);
		if (icon != null && iconLoaded)	{
			g.drawImage(icon, originX+3, originY+3, Graphics.TOP|Graphics.LEFT);
		}
		g.setColor(0x0);
		g.setFont(Theme.titleFont);
		// The header text comes from the bundle key, not the title field. Shift binds looser than
		// +, so y is (originY + headerHeight - font height) / 2; a 35-pixel header and 20-pixel
		// font give y 7 when originY is 0.
		g.drawString(title, width>>1 , originY+ (headerHeight - g.getFont().getHeight()) >> 1, Graphics.TOP|Graphics.HCENTER);			
	}
	private int lineHeight;
	
	public void paint(Graphics g)
	{
		int width = this.getWidth();
		int height = this.getHeight();
		int logoW = this.getWidth();
		int logoH = this.getHeight() / 10;
                g.setColor(227, 228, 236);
		g.fillRect ( 0, 0, width, height );

		if (!splash) {
			paintHeader(g);
		}
        
        if (logo == null)
        {
            return;
        }
        
		//draw logo
        int logoX = (width  - logo.getWidth()) >> 1;
        if (!splash)
        {
        	// In about mode the logo sits two pixels below the header.
        	int logoY = headerHeight + 2;
			g.drawImage( logo, logoX, logoY, Graphics.TOP|Graphics.LEFT );
		}
		else
		{
        // In splash mode the logo is centered vertically as well.
        int logoY = (height - logo.getHeight()) >> 1;
			g.drawImage(logo, logoX, logoY,		//x,y
				Graphics.TOP | Graphics.LEFT);
		}
		if (!splash) {
			g.setColor(0);
			g.setFont(Theme.textFont);
			int ts = g.getFont().getHeight();
			// area is the height left below the logo for the text lines.
			int area = this.height - headerHeight - logo.getHeight();
			int xpos = this.width / 2;
		  	// Both strings use BOTTOM anchors. With room for three lines the title bottom sits one
		  	// line into the area, else three lines up from the screen bottom plus one. For
		  	// example, height 320, header 35, logo 200 and font 20 give area 85, title at 255 and
		  	// version at 277.
		  	int ypos = ( area >= ts * 3) ? (height - area + ts ) : (height - (ts * 3) + ts);
			if (title != null)	{
				g.drawString( title, xpos, ypos, Graphics.BOTTOM|Graphics.HCENTER );
			}
			ypos += g.getFont().getHeight();
	  
			 ypos += 2;
			if (version != null) {
				g.drawString( MessageBundle.getMessage("versionLabel") + " " +version, xpos, ypos, Graphics.BOTTOM|Graphics.HCENTER );
			}
		}	
	}

	/**
	 * Only splash mode reacts to keys; in about mode presses are ignored.
	 */
	public void keyPressed(int keyCode)
	{
		if (splash)
		{
			dismiss();
		}
	}

	/**
	 * Stride and sums are 16.16 fixed point, starting half a stride in so each sample takes a
	 * source pixel near the cell center. The first pass clips to one column and shifts src so
	 * source column sumX>>16 lands on destination column i. The second pass does the same for rows
	 * from temp. Shrinking width 400 to 200 gives a stride of 2, so columns 0 and 1 take source
	 * columns 1 and 3.
	 */
	private Image scaleImage(Image src, int width, int height)
	{
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int sumX;
		int sumY;
		Graphics g;
		Image temp = Image.createImage(width, srcHeight);
		g = temp.getGraphics();
		int strideX = (srcWidth << 16) / width;
		sumX = strideX / 2;
		for (int i = 0; i < width; i++)
		{
			g.setClip(i, 0, 1, srcHeight);
			g.drawImage(src, i - (sumX >> 16), 0,
						Graphics.LEFT | Graphics.TOP);
			sumX += strideX;
		}

		Image scaled = Image.createImage(width, height);
		g = scaled.getGraphics();
		int strideY = (srcHeight << 16) / height;
		sumY = strideY / 2;
		for (int i = 0; i < height; i++)
		{
			g.setClip(0,i,width,1);
			g.drawImage(temp, 0, i - (sumY >> 16),
						Graphics.LEFT | Graphics.TOP);
			sumY += strideY;
		}
		return scaled;
	}

	public void showNotify()
	{
		try
		{
			if(splash)
			{
				// Each showNotify in splash mode schedules a one-shot dismissal 1000 ms later, run
				// on the timer's thread. If the timer was already cancelled, schedule throws
				// IllegalStateException and the canvas is dismissed at once.
				timer.schedule(new TimerTask()
				{
					public void run()
					{
						dismissCanvas(SplashCanvas.this);
					}
				}, 1000);
			}
		}
		catch (IllegalStateException ix)
		{
			dismiss();
		}
	}

	private void dismiss()
	{
		try
		{
			// Cancelling stops a pending task from firing again after a key press has already
			// dismissed the canvas.
			if(timer != null )
			{
				timer.cancel();
			}
		}	
		catch(Exception e)
		{
		}
		if(cameraCanvas != null)
		{
			cameraCanvas.resume();
		}
		display.setCurrent(returnScreen);
	}

	/**
	 * Static entry point that the timer task calls to dismiss the given canvas.
	 */
	static public void dismissCanvas(SplashCanvas canvas)
	{
		canvas.dismiss();
	}
}
