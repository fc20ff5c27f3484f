/*
 * Shows one lazily built GameCanvas on start and keeps itself in a static field so quit() can
 * exit; helpers load images and read stream text up to a delimiter.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class RotateIt extends MIDlet
{
	static RotateIt instance;
	GameCanvas canvas;

	public final void startApp()
	{
		instance = this;
		if (canvas == null)
			canvas = new GameCanvas();

		Display.getDisplay(this).setCurrent(canvas);
	}

	public final void pauseApp()
	{
	}

	public final void destroyApp(boolean unconditional)
	{
	}

	static final Image loadImage(String name) throws IOException
	{
		return Image.createImage(name);
	}

	static final void quit()
	{
		// Needs startApp to have run first, since instance is only set there.
		instance.notifyDestroyed();
	}

	static final class TextReader
	{
		static final String readUntil(InputStream is, byte end) throws IOException
		{
			StringBuffer sb = new StringBuffer();

			// Each byte becomes one char; the delimiter byte is read but not kept.
			for (int c = is.read(); c != -1 && c != end; c = is.read())
				sb.append((char)c);

			return sb.toString();
		}
	}
}
