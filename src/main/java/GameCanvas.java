/*
 * Runs a tilt-maze game on a 128 by 128 canvas. A background thread started by the constructor
 * loads the assets, then loops every 32 ms through input handling, the state machine in
 * updateState, off-screen drawing in renderGame and a repaint. The repaint copies the buffer and
 * draws text and menus over it in paint. The int state packs a screen group in its upper bits and
 * a step in its low byte, and each handler moves the game on by assigning it. keyPressed and
 * keyReleased only set and clear bits in keyState, which the loop reads and which most handlers
 * clear after acting. During play the whole grid turns about the ball in objects[0] using a
 * 256-step sine table, gravity follows the turn, and high scores are kept in a record store as
 * decimal text records.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable for the game loop and PlayerListener so the background track restarts itself
 * when it ends.
 */
public final class GameCanvas extends Canvas implements Runnable, PlayerListener
{
	/**
	 * Static back buffer of screenWidth by screenHeight, created in loadGameData only if still
	 * null; renderGame draws into it and paint copies it to the screen before adding text and
	 * menus.
	 */
	public static Image offscreenImage;
	public int screenWidth;
	public int screenHeight;
	int centerX;
	int centerY;
	Font font;
	int lineHeight;
	int halfLineHeight;
	/**
	 * Bit set of held or not yet handled keys: 0x1 key 0, 0x2 key 1, 0x4 key 2, 0x400 star,
	 * 0x10000 left, 0x20000 up, 0x40000 right, 0x80000 down, 0x100000 select; handlers usually
	 * clear a bit after acting so one press acts once.
	 */
	int keyState;
	/**
	 * Copy of keyState taken at the top of each loop pass; any non-zero value skips banner waits,
	 * and the name-entry screen reads select from it.
	 */
	int lastKeyState;
	Image logoImage;
	Image[] images;
	Image currentImage;
	static final String[] imageNames = {"title", "cursor", "back1", "back2", "back3", "char1", "char2", "char3", "msg1", "msg2",
			"msg3", "star", "multiply"};
	/**
	 * Tile codes indexed [row][column]; 0 is empty, other codes pick a shape in shapeBuffers, and
	 * codes of 10 and up are turned into objects and erased by buildLevel.
	 */
	byte[][] levelGrid;
	int levelWidth;
	int levelHeight;
	/**
	 * Scratch arrays shared by drawShape, which stores up to 16 screen vertices per run here, and
	 * by the name-entry screen, which keeps its cursor column, name position, row and move delay
	 * in slots of these two arrays.
	 */
	int[] cursorIndex;
	int[] cursorData;
	/**
	 * Fixed-point transform filled each frame by renderGame: [0], [1], [3], [4] hold the rotation
	 * scaled by zoom with 256 as 1.0, and [6], [7] the translation in 1/256 pixels.
	 */
	int[] transform;
	/**
	 * Scale with 256 as 1.0; every difficulty sets it to 256, and its sign picks the blue or red
	 * background gradient.
	 */
	int zoom;
	/**
	 * Rotation in 1/256 turns; updatePhysics changes it by 8 per frame, so a quarter turn (64)
	 * takes 8 frames.
	 */
	int angle;
	/**
	 * Per-column and per-row screen offsets precomputed each frame by renderGame; initLevel sizes
	 * them to the loaded level.
	 */
	int[] cellX;
	int[] rowOffsetX;
	int[] cellY;
	int[] rowOffsetY;
	/**
	 * Ten centered text lines drawn by paint, with a y and a color per line in messageY and
	 * messageColor.
	 */
	String[] messages;
	/**
	 * A negative entry means "this y, negated": paint turns it positive once by adding
	 * halfLineHeight and stores the result back.
	 */
	int[] messageY;
	int[] messageColor;
	/**
	 * Packed game state: state & 0xffff00 is the group updateState dispatches on and state & 0xff
	 * its step, so state++ advances one step; paint and renderGame also compare the full value.
	 */
	int state;
	/**
	 * Play state to return to when Continue or key 0 is chosen in the main menu.
	 */
	int savedState;
	/**
	 * Frame countdown reused by each screen for delays and by play for the message lifetime.
	 */
	int timer;
	int difficulty;
	int maxSpeed;
	int collisionRadius;
	int stage;
	/**
	 * Stars still to collect; updatePhysics sets it to -1 when a bomb is hit, so updateState can
	 * tell a failed try (below zero) from a cleared stage (zero).
	 */
	int remainingTargets;
	int lives;
	int score;
	/**
	 * Remaining time with 8 fractional bits, shown as timeLeft >> 8.
	 */
	int timeLeft;
	/**
	 * Set once the extra-life tile is taken; buildLevel then leaves that tile out on later tries
	 * of the same stage, and a stage clear or new game resets it.
	 */
	int bonusFlag;
	boolean musicMuted;
	/**
	 * Twelve slots of six ints: type (0 free, 2 ball, 3 star, 4 bomb), x, y, x speed, y speed, and
	 * a bit mask of tile codes and object types that block it; positions use 4096 per tile and 256
	 * per pixel, and slot 0 is the ball the view follows.
	 */
	int[][] objects;
	/**
	 * Blocks read from data1.dat: block 0 is the quarter-wave table used by sinLookup, and each
	 * later block is a vector shape with one nibble each for x and y plus marker bytes.
	 */
	byte[][] shapeData;
	/**
	 * Per-shape int lists rebuilt each frame by renderGame from shapeData with the current
	 * rotation; slot 0 stays null because block 0 is the sine table.
	 */
	int[][] shapeBuffers;
	/**
	 * Five ranks, best first, each holding a score followed by three name characters stored as
	 * ints.
	 */
	int[][] highScores;
	byte[] nameBuffer;
	int highlightIndex;
	int menuIndex;
	int menuMaxIndex;
	boolean continueEnabled;
	Player player;
	boolean rankFromMenu;
	int frameCounter;
	int animFrame;
	int loadedCount;
	Thread gameThread;
	Graphics offscreenGraphics;
	int languageIndex;
	int scrollOffset;
	/**
	 * UI strings looked up by fixed index in paint and updateState, so the order of defaultTexts
	 * matters to every caller.
	 */
	String[] texts;
	static final String[] defaultTexts = {"Loading...", "(c) PixelWorks", "CONFIGURE", "MUSIC off", "MUSIC on", "NEW GAME", "CONTINUOUS",
			"CONFIG", "RANK", "HELP", "EXIT", "EASY", "NORMAL", "HARD", "Back", "THE ", " STAGE", "READY!",
			"LIFE: ", "START!", "TIME ", "1 UP!", "GAME OVER", "SCORE  ", "- STAGE ", " CLEAR -", "CLEAR BOUNDS +",
			"TIME BOUNDS ", "TOTAL SCORE ", "ALL CLEAR!", "- CONGRATULATION! -", "SCORE ", "- LIST -",
			"RANK  SCORE", "CONNECTION ERROR!!", "USER ID ERROR!!", "NETWORK BUSY!!", "NETWORK ERROR!!", "HELP",
			"1.Rotating the w-", "  all to make the ", "  ball fall down.", "2.Clear all stars", "  , then you can",
			"  pass the stage.", "3.You will die w-", "  hen you touch ", "  the bombs.", "",
			"[Right key][2]\uff1a", " Rotat clockwise", "[Left key ][1]\uff1a", " Rotate counter-", " clockwise",
			"[0]\uff1aMenu", "About Us", "About \u5929\u65cb\u5730\u8f6c", "\u7248\u6743\u6240\u6709:",
			"   PixelWorks", "\u4e2d\u56fd\u603b\u53d1\u884c:", "   \u793a\u4f8b\u53d1\u884c",
			"   \u4e92\u52a8\u5a31\u4e50", "\u66f4\u591a\u8be6\u7ec6\u4fe1\u606f", "\u8bf7\u89c1:",
			"www.publisher.example", "wap.publisher.example", "", "\u5ba2\u670d\u7535\u8bdd:", "  000-00000000",
			"\u5ba2\u670d\u4fe1\u7bb1:", "  service@pub", "        lisher.example", "", "\u53d1J\u5230100000",
			"\u8fdb\u5165\u7cbe\u5f69", "\u6e38\u620f\u4e16\u754c"};

  /**
   * Copies the back buffer to the screen, then draws on top whatever the state needs: startup
   * screens, the play header, the centered result picture and message lines, and the title, menu,
   * config and help screens.
   */
  public  final void paint(Graphics g)
	{
		int x = 0;
		int y = 0;
		
        if (offscreenImage != null)
			g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // The two splash steps cover the copied buffer with a white screen.
        if (state== 0x80000)
		{
			g.setColor(255, 255,255 );
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(255, 255, 0);
		}
		else if(state ==0x80001 )
		{
			g.setColor(255, 255,255 );
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		else if(state ==0x80002 )
		{
			g.setColor(255, 255,255 );
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(logoImage, centerX - (logoImage.getWidth() >> 1), 8, Graphics.TOP | Graphics.LEFT);
			g.setColor(0, 0, 0);
			g.drawString(texts[0], (screenWidth - font.stringWidth(texts[0])) >> 1, 75, Graphics.TOP | Graphics.LEFT);

			// Splits a bar of about 101 pixels into one segment per image: with 13 names 101 % 13
			// is 10, so seg = 101 / 14 = 7, the bar is 91 wide starting at x = 18, and it grows by
			// 7 for each image loadImages counts.
			int seg;
			if (101 % imageNames.length == 0)
				seg = 101 / imageNames.length;
			else
				seg = 101 / (imageNames.length + 1);
			int barWidth = seg * imageNames.length;
			int barHeight = 6;
			int barX = (screenWidth - barWidth) / 2;
			int barY = 95;

			g.setColor(0, 0, 0);
			g.drawRect(barX, barY, barWidth + 1, barHeight);

			g.setColor(74, 140, 251);
			g.fillRect(barX + 1, barY + 1, seg * loadedCount, barHeight - 1);

			g.setColor(0,0, 0);
			g.drawString(texts[1], 
					(screenWidth - font.stringWidth(texts[1])) >> 1,
					screenHeight - lineHeight - 2, 
					Graphics.TOP | Graphics.LEFT);
		}

		g.setFont(font);
		// Play header laid out for a 128-pixel width: ball sprite, times sign and lives on the
		// left, star, times sign and stars left on the right.
		if(state ==0x10100 || state ==0x101000 )
		{
			g.setColor(255,0,0);
			g.drawImage(images[5], 2, 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[12], 18, 5, Graphics.TOP | Graphics.LEFT);
			g.drawString(lives + "", 31, 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[11], 91, 2, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[12], 106, 5, Graphics.TOP | Graphics.LEFT);
			g.drawString(remainingTargets + "", 119, 2, Graphics.TOP | Graphics.LEFT);
		}

		if(currentImage != null)
		{
			x = centerX - (currentImage.getWidth() >> 1);
			y = messageY[1];
			g.drawImage(currentImage, x, y, Graphics.TOP | Graphics.LEFT);
		}

		// Lines are drawn from last to first, each as a black copy one pixel down and right with
		// the colored text over it.
		for (int i = messages.length - 1; i >= 0 ; i--)
		{
			if (messages[i] != null)
			{
				x = centerX - (font.stringWidth(messages[i]) >> 1);
				// a negative position is resolved once and stored back
				if ((y = messageY[i]) < 0)
				    messageY[i] = y = -y + halfLineHeight;

				// The 11-pixel lift is applied at each draw and not stored; for example setMessage
				// with -32 becomes 32 + 8 = 40 on first paint and the text appears at y 29.
				y-=11;
			
				g.setColor(0, 0, 0);
				g.drawString(messages[i], x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			
				g.setColor(messageColor[i]);
				g.drawString(messages[i], x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The title screen draws only its image and skips the menu branches below.
		if(state ==0x0 )
		{
			g.drawImage(images[0], centerX - (images[0].getWidth() >> 1), 1, Graphics.TOP | Graphics.LEFT);
			return;
		}
		else if(state ==0x1)
		{
			 g.setColor(255, 255, 255);
			 g.fillRect(0, 0, screenWidth, screenHeight);
			 g.setColor(0x15,0x64,0xc4 );
			 g.fillRect(0, 0, screenWidth, 7);
			 g.fillRect(0, screenHeight - 7, screenWidth, 7);
			 
			// Rows are 19 pixels tall below the 7-pixel top bar; the selected row gets a highlight
			// band, and Continue is greyed while continueEnabled is false.
			for(int i = 0; i <= menuMaxIndex; i++)
			{
				if(menuIndex==i)
				{
					g.setColor(0x7e,0x9c,0xdf );
					g.fillRect(0, 7 + 19 * i, screenWidth, 19);
					g.setColor(255, 255, 255);
				}
				else if(i == 1 && continueEnabled==false)
				{
					g.setColor(128,128, 128);
				}
				else
				{
					g.setColor(0, 0, 0);
				}
				// Row 2 shows the music state in place of its own label; the other rows use
				// texts[5 + i].
				if(i == 2)
				{
					if(musicMuted==false)
					{
					  g.drawString(texts[4], (screenWidth - font.stringWidth(texts[3])) >> 1, 7 + i * 19, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
					  g.drawString(texts[3],(screenWidth - font.stringWidth(texts[3])) >> 1,7 + i * 19,Graphics.TOP | Graphics.LEFT);
					}
				}
				else
				{
					g.drawString(texts[5 + i], (screenWidth - font.stringWidth(texts[5 + i])) >> 1, 7 + i * 19, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		else if(state ==0x2 )
		{
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0x15,0x64,0xc4 );
			g.fillRect(0, 0, screenWidth, 7);
			g.fillRect(0, screenHeight - 7, screenWidth, 7);
			 
			 
			for(int i = 0; i <= menuMaxIndex; i++)
			{
				if(menuIndex == i)
				{
					g.setColor(0x7e,0x9c,0xdf );
					g.fillRect(0, 7 + i * 19, screenWidth, 19);
					g.setColor(255, 255, 255);
				}
				else
				{
                   g.setColor(0, 0, 0);
				}
				// Rows show texts[11] to texts[14]: the three difficulties and Back.
				g.drawString(texts[11 + i], (screenWidth - font.stringWidth(texts[11 + i])) >> 1, 7 + i * 19, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if(state ==0x3 )
		{
			 g.setColor(255, 255, 255);
			 g.fillRect(0, 0, screenWidth, screenHeight);
			 g.setColor(0x15,0x64,0xc4 );
			 g.fillRect(0, 0, screenWidth, 7);
			 g.fillRect(0, screenHeight - 7, screenWidth, 7);
			 g.setColor(0, 0, 0);
			 g.drawString(texts[2], (screenWidth - font.stringWidth(texts[2])) >> 1, lineHeight, Graphics.TOP | Graphics.LEFT);
			
			if(musicMuted==true)
			{
				g.drawString(texts[3], (screenWidth - font.stringWidth(texts[3])) >> 1,lineHeight * 3,Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				g.drawString(texts[4], (screenWidth - font.stringWidth(texts[3])) >> 1,lineHeight * 3,Graphics.TOP | Graphics.LEFT);
			}
		}
		else if( state==0x4 )
		{
			g.setColor(0,85,170 );
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(40,148,255 );
			g.fillRect(3, 3, screenWidth - 6, screenHeight - 6);
			for(int i = 0; i < 7; i++)
			{
				if(i == 0)
				{
					g.setColor(255, 255, 0);
					g.drawString(texts[38+i], (screenWidth - font.stringWidth(texts[38+i])) >> 1, 4 + i * 17, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					g.setColor(255, 255, 255);
					g.drawString(texts[38 + i + scrollOffset], 7, 4 + i * 17, Graphics.TOP | Graphics.LEFT);
				}
			}
			return;
		}
	}

	/**
	 * Sine of a in 1/256 turns with 256 as 1.0: bits 0 to 5 index the quarter table, bit 6 mirrors
	 * it, bit 7 negates, and higher bits are ignored so negative angles wrap; the exact quarter
	 * turn returns 256 since table bytes read as 0 to 255. Example: 64 gives 256, -64 (192) gives
	 * -256, 96 gives table[32].
	 */
	public final int sinLookup(int a)
	{
		int ret = 0;

		if ((a & 127) == 64)
		    ret = 256;
		else
		{
			if ((a & 64) == 0)
			    ret = shapeData[0][a & 63] & 255;
			else
			    ret = shapeData[0][64 - (a & 63)] & 255;
		}

		if ((a & 128) == 0)
		    return ret;
		else
		    return -ret;
	}

	/**
	 * Draws one list built by renderGame at an offset in 1/256 pixels: vertex pairs are gathered
	 * into cursorIndex/cursorData, and a pair starting with Integer.MIN_VALUE carries a code whose
	 * high nibble 15 sets a color from the low nibble, while low nibble 15 draws the gathered
	 * points in the mode given by the high nibble: 0 closed outline, 1 open line, 2 closing edge
	 * only, 3 filled, any other stops.
	 */
	public final void drawShape(Graphics g, int[] data, int xOff, int yOff)
	{
		int i = 0;
		int last = 0;
		int point = 0;
		int x, r, s;

		for (i = 0, point = 0, s = 0, r = data.length; i < r;)
		{
			if ((x = data[i++]) != Integer.MIN_VALUE)
			{
				// The sum is taken before the shift, so offset plus point is converted from 1/256
				// pixels to whole pixels in one step.
				cursorIndex[point] = xOff + x >> 8;
				cursorData[point++] = yOff + data[i++] >> 8;
			}
			else
			{
				if (((s = data[i++]) & 240) == 240)
				{
					switch (s & 15)
					{
						case 0:
							g.setColor(0);
							break;
						case 3:
							g.setColor(65535);
							break;
						case 6:
							g.setColor(16776960);
							break;
						case 8:
							g.setColor(4210752);
							break;
						case 7:
							g.setColor(16777215);
							break;
						case 4:
							g.setColor(16711680);
							break;
						case 15:
							g.setColor(16226931);
							break;
					}
				}
				if ((s & 15) == 15)
				{
					if (point == 0)
					    point = last;

					switch (s >>> 4)
					{
						case 0:
						case 1:
							drawPolyline(g, cursorIndex, cursorData, point);

							// Mode 0 falls through to case 2 to close the outline; mode 1 stops
							// after the open line.
							if ((s >>> 4) != 0)
								break;

						case 2:
							g.drawLine(cursorIndex[0], cursorData[0], cursorIndex[point - 1], cursorData[point - 1]);
							break;
						case 3:
							fillTriangles(g, cursorIndex, cursorData, point);
							break;
						default:
						{
							return;
						}
					}

					// last keeps this count, so a following draw code with no new points redraws
					// the same vertices, for example filling a shape and then outlining it.
					last = point;
					point = 0;
				}
			}
		}
	}


	public final void drawPolyline(Graphics g, int[] x, int[] y, int nVertex)
	{
		for (int i = 0; i < nVertex - 1; i++)
			g.drawLine(x[i], y[i], x[i + 1], y[i + 1]);

	}

	/**
	 * Fills a convex polygon of 4, 8 or 16 vertices given in order, and draws nothing for other
	 * counts. Four vertices are split on the 1 to 3 diagonal; eight first fill the ears 7-0-1,
	 * 1-2-3, 3-4-5 and 5-6-7 and then the inner quad 1-3-5-7 as two triangles.
	 */
	public final void fillTriangles(Graphics g, int[] vx, int[] vy, int nVertex)
	{
		switch (nVertex)
		{
			case 4:
				g.fillTriangle(vx[0], vy[0], vx[1], vy[1], vx[3], vy[3]);
				g.fillTriangle(vx[2], vy[2], vx[1], vy[1], vx[3], vy[3]);
				break;
			case 8:
				g.fillTriangle(vx[0], vy[0], vx[1], vy[1], vx[7], vy[7]);
				g.fillTriangle(vx[1], vy[1], vx[2], vy[2], vx[3], vy[3]);
				g.fillTriangle(vx[3], vy[3], vx[4], vy[4], vx[5], vy[5]);
				g.fillTriangle(vx[5], vy[5], vx[6], vy[6], vx[7], vy[7]);
				g.fillTriangle(vx[1], vy[1], vx[3], vy[3], vx[7], vy[7]);
				g.fillTriangle(vx[5], vy[5], vx[3], vy[3], vx[7], vy[7]);
				break;
			case 16:
				g.fillTriangle(vx[0], vy[0], vx[1], vy[1], vx[15], vy[15]);
				g.fillTriangle(vx[3], vy[3], vx[4], vy[4], vx[5], vy[5]);
				g.fillTriangle(vx[7], vy[7], vx[8], vy[8], vx[9], vy[9]);
				g.fillTriangle(vx[11], vy[11], vx[12], vy[12], vx[13], vy[13]);

				// With the four ears above, this covers the ear at every even vertex: 1-2-3,
				// 5-6-7, 9-10-11 and 13-14-15.
				for (int i = 1; i <= 13; i += 4)
				{
					g.fillTriangle(vx[i], vy[i], vx[i + 1], vy[i + 1], vx[i + 2], vy[i + 2]);
				}

				// Fan over the inner polygon of odd vertices from vertex 1: 1-3-5, 1-5-7 up to
				// 1-13-15.
				for (int i = 3; i <= 13; i += 2)
				{
					g.fillTriangle(vx[1], vy[1], vx[i], vy[i], vx[i+2], vy[i+2]);
				}

				break;
		}
	}


	/**
	 * Hides every text line and the result picture; positions and colors stay until the next
	 * setMessage.
	 */
	public final void clearMessages()
	{
		for (int i = messages.length - 1; i >= 0; i--)
		{
			messages[i] = null;
		}

		currentImage = null;
	}

	/**
	 * Pass a negated y to have paint offset it by halfLineHeight on first draw, or a positive y to
	 * use it as given.
	 */
	public final void setMessage(int line, String s, int y, int c)
	{
		messages[line] = s;
		messageY[line] = y;
		messageColor[line] = c;
	}

	public final void selectImage(int index, int y)
	{
		currentImage = images[8 + index];
		messageY[1] = y;
	}

	/**
	 * Zeroing only the type marks every slot free; the other fields are overwritten when
	 * buildLevel fills a slot.
	 */
	public final void clearObjects()
	{
		for (int i = objects.length - 1; i >= 0; i--)
		{
			objects[i][0] = 0;
		}
	}
    /**
     * Loads level "Map" + level and sizes the offset arrays to it; a negative level only sets
     * levelHeight to -1, which makes the row loops in renderGame run zero times so no grid is
     * drawn.
     */
    public final void initLevel(int level)
	{
		if (level < 0)
		{
			levelHeight = -1;
			return;
		}
		loadLevelData("Map" + level);

		cellX = new int[levelWidth];
		cellY = new int[levelWidth];
		rowOffsetX = new int[levelHeight];
		rowOffsetY = new int[levelHeight];
	}

	/**
	 * Scans /res/levels.dat for a '!' followed by a name read up to byte 126 and compared without
	 * case, then reads a 3-character width, a 3-character height and width × height 3-character
	 * cells row by row, each trimmed and parsed as a byte. Example: initLevel(3) looks for map3.
	 * Any exception, such as a missing name or a cell outside -128 to 127, is only printed and
	 * loading stops there.
	 */
	public final void loadLevelData(String name)
	{
		try
		{
			String mapName = null;
			boolean found = false;

			InputStream is = this.getClass().getResourceAsStream("/res/levels.dat"); /* Open LEVELS.DAT */
			
			for (int c = is.read(); c != -1; c = is.read())
			{
				
				if (c == 33)   /* '!' marks the start of a level name */
				{
					mapName = RotateIt.TextReader.readUntil(is, (byte)126).toLowerCase();

					if (mapName.equals(name.toLowerCase()))
					{
						/* This is the level we need! */
						System.out.println("now loading!!  " + mapName);
						found = true;
						break;
					}
				}
			} /* look for the level name in LEVELS.DAT */

			if (found == false)
				throw new Exception("unknown level : " + name); /* We got to the end of file without finding the level */

			byte[] field = new byte[3];

			is.read(field);
			String widthstr = new String(field, 0, 3).trim();  /* the width of map, 3  byte */
			is.read(field);
			String heightstr = new String(field, 0, 3).trim();  /* the height of map, 3  byte */

			/* Initialise level data */
			levelWidth = Integer.parseInt(widthstr);
			levelHeight = Integer.parseInt(heightstr);
			levelGrid = new byte[levelHeight][levelWidth];
			for (int y = 0; y< levelHeight; y++)
			{
				for (int x = 0; x < levelWidth; x++)
				{
					// When the stream yields nothing the cell keeps the 0 of the new array.
					if (is.read(field) > 0)
					{
						String vals = new String(field, 0, 3).trim();
						if(vals.indexOf("-")!=-1)
						{
							 System.out.println("Oops, read a - at"+x+", "+y);
						}
						byte v = Byte.parseByte(vals);
						levelGrid[y][x]=v;
					}
				}
			}

		}
		catch (Exception e)
		{
			System.out.println("Exception loading map file : " + e);
			e.printStackTrace();
		}
	}


	/**
	 * Reads the shape blocks, logo and saved scores, creates the back buffer and moves to the
	 * loading screen 0x80002; run calls it once before its loop. data1.dat holds a block-count
	 * byte, then every block's length as two bytes low byte first, then all blocks' bytes in
	 * order.
	 */
	final void loadGameData()
	{
		try
		{
			DataInputStream dis;
			int n;

			dis = new DataInputStream(this.getClass().getResourceAsStream("/res/data1.dat"));
			shapeData = new byte[n = dis.read()][];

			for (int i = 0; i < n; i++)
			{
				// Length low byte first: bytes 0x10 then 0x01 give 0x110, 272 bytes.
				shapeData[i] = new byte[dis.read() & 255 | ((dis.read() & 255) << 8)];

			}
			for (int i = 0; i < n; i++)
			{
				dis.read(shapeData[i]);
			}
			dis.close();
			
			logoImage = RotateIt.loadImage("/res/logo.png");
			// Defaults for every rank: score 0 and the character '1' three times as the name;
			// saved records overwrite them.
			for (int i = 0; i < 5; i++)
			{
				highScores[i][0] = 0;
				highScores[i][1] = (highScores[i][2] = (highScores[i][3] = '1'));
			}

			shapeBuffers = new int[shapeData.length][];

			// Each shape byte becomes two ints and one more pair holds the end marker, hence 2 ×
			// length + 2; dumpArray then prints the new array to the console.
			for (int i = 1, j = shapeData.length; i < j; i++)
			{
				shapeBuffers[i] = new int[(shapeData[i].length * 2) + 2];
				dumpArray(shapeBuffers[i], 0, (shapeData[i].length * 2) + 2);
			}
			
			// Records 5i + 1 to 5i + 5 hold rank i: score, score >> 8 and the three name
			// characters, each as decimal text, as written by saveHighScores.
			RecordStore rs = RecordStore.openRecordStore("RotateIt", true);
			if (rs.getNumRecords() != 0)
			{
				for (int i = 0; i < 5; i++)
				{
					int n2;
					// ORing the two records rebuilds the score exactly, since (s >> 8) << 8 only
					// keeps bits already in s: 300 is saved as 300 and 1, and 300 | 256 = 300. A
					// rank scoring below 1 ends the loop, so it and later ranks keep their
					// defaults.
					if ((n2 = ((Integer.parseInt(new String(rs.getRecord((i * 5) + 1))) | (Integer.parseInt(new String(rs.getRecord((i * 5) + 2))) << 8)))) < 1)
						break;

					highScores[i][0] = n2;
					highScores[i][1] = Integer.parseInt(new String(rs.getRecord((i * 5) + 3)));
					highScores[i][2] = Integer.parseInt(new String(rs.getRecord((i * 5) + 4)));
					highScores[i][3] = Integer.parseInt(new String(rs.getRecord((i * 5) + 5)));
				}
			}
			rs.closeRecordStore();
		
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}

        if(offscreenImage==null)
	    {
		offscreenImage=Image.createImage(screenWidth, screenHeight);
		}
		
		offscreenGraphics = offscreenImage.getGraphics();
		lineHeight = 16;
		offscreenGraphics.setFont(font);
		halfLineHeight = lineHeight >> 1;

		

		state=0x80002;
	}

	/**
	 * Game loop on gameThread that never returns after loading: each pass handles the in-game menu
	 * and music keys, runs updateState, waits until 32 ms have passed since the previous pass,
	 * renders into the back buffer and forces a repaint.
	 */
	public final void run()
	{
		int msDelay = 32;
		long lastTick = 0;
		long now;

		loadGameData();
		
		for (;;)
		{
			lastKeyState=keyState;
			// Covers the in-play groups from the stage banner through the clear tally (0x10000 to
			// 0x103ff): music is started if it is not playing, and keys 0 and star are handled
			// here.
			if (state >= 0x10000 && state < 0x10400)
			{
				if (player.getState() != Player.STARTED)
				{
					startMusic(0, 0);
				}
				
				if((keyState &  0x0001) != 0)
				{ /* 0 - back to menu */
					
					// savedState lets Continue return to the exact step that was interrupted.
					savedState = state;
					state = 0x1;
					menuIndex = 0;
					menuMaxIndex = 5;
					scrollOffset = 0;
					continueEnabled = true;
					stopMusic();
					keyState &= ~0x0001;
				}

				if ((keyState & 0x0400) != 0) /* * - toggle music */
				{
					musicMuted = (musicMuted == false);

					if (musicMuted == false)
						startMusic(0, 0);
					else
						stopMusic();

					keyState &= ~0x0400;
				}
			}

			updateState();
			// Busy-waits rather than sleeping; at 32 ms a pass the game runs at about 31 frames
			// per second, and a pass that already took longer continues at once.
			while (((now = System.currentTimeMillis()) - lastTick) < msDelay)
			{
			};

			lastTick = now;

			renderGame(offscreenGraphics);
            repaint();
            serviceRepaints();
			
			frameCounter++; /* Always increment, used for blinking and animation stuff */

			// Wrapped well before overflow; the ball animation only uses frameCounter % 10.
			if (frameCounter >= 1000000)
			    frameCounter = 0;
		}
	}
    /**
     * Loads every image in imageNames order, counting each in loadedCount and repainting at once
     * so the loading bar grows, with a 50 ms pause after each; images 0, 8, 9 and 10 get
     * languageIndex appended, so with index 3 the title comes from /res/title3.png. The MIDI
     * player is created on the first pass with this canvas as listener, and a failure there is
     * printed without ending the image loop.
     */
    final void loadImages()
	{
		try
		{
			for (int i = 0; i< imageNames.length; i++)
			{
				String t="";
                if(i==0||i==8||i==9||i==10)
				{
				 t="/res/"+ imageNames[i]+this.languageIndex +".png";
				}
				else
				{
				t="/res/"+ imageNames[i]+".png";
				}
				System.out.println("imgPath "+t);
				images[i] = RotateIt.loadImage(t);
				loadedCount++;
				repaint();
				serviceRepaints();
			
				try
				{
					if (player == null)
					{
						player = Manager.createPlayer(this.getClass().getResourceAsStream("/res/bgm.mid"), "audio/midi");
						player.addPlayerListener(this);
					}
                      Thread.sleep(50L);
				}
				catch(Exception e)
				{
					System.out.println(e.toString());
				}
			}
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}


    /**
     * Returns the lowest-numbered other active object whose center is within 15 pixels of object i
     * on both axes and whose type bit is set in i's mask, or -1 if none. Example: the ball's mask
     * 66 has bits 1 and 6, so type-1 objects stop it while stars (3) and bombs (4) do not, their
     * contact being handled in updatePhysics.
     */
    final int findCollidingObject(int i)
	{
		for (int c = 0, n = objects.length; c < n; c++)
		{
			if ((objects[c][0] != 0) && (i != c))
			{
				int dx = (objects[i][1] >> 8) - (objects[c][1] >> 8);

				if ((-15 <= dx) && (dx <= 15))
				{
					int dy = (objects[i][2] >> 8) - (objects[c][2] >> 8);

					if ((-15 <= dy) && (dy <= 15) && (((1 << objects[c][0]) & objects[i][5]) != 0))
					{
						return c;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Runs one frame of the current screen: splits state into group and step, handles that
	 * screen's keys and timers, and assigns state to move on; most branches return right after
	 * changing state so the new screen starts on the next frame.
	 */
	final void updateState()
	{
		int group = state & 0xffff00;//detect which state
		int subState = state & 0xff;


		// Startup: steps 0 and 1 hold a splash for 1.5 s each, step 2 loads the images, and step 3
		// drops the logo and opens the title for 60 frames.
		if (group ==  0x80000)
		{
			if(subState==0x0)
			{
				repaint();
				serviceRepaints();
				try
				{
				  Thread.sleep(1500);
				}
				catch(Exception e)
				{
				  System.out.println(e.toString());
				}
				state++;
				return;
			}
			
			if(subState==0x1 )
			{
				repaint();
				serviceRepaints();
				try
				{
				  Thread.sleep(1500);
				}
				catch(Exception e)
				{
				  System.out.println(e.toString());
				}
				state++;
				return;
			}
			
			if (subState == 0x2)
			{
				clearMessages();

				loadImages();
				state++;
				return;
			}
			
			if(subState==0x3)
			{
				state = 0x0;
				timer = 60;			
				logoImage = null;
				return;
			}

			
		}
		else if (group ==  0x0)
		{
			// Title screen: resets the game variables every frame and moves to the main menu after
			// 60 frames or when select is pressed.
			if (subState == 0)
			{
				// renderGame centers the view on objects[0], so the ball is given a fixed spot at
				// tile 2,2 (8192 = 2 × 4096) while no level is loaded.
				objects[0][1] = objects[0][2] = 8192;
				initLevel(-1);
				clearObjects();
				clearMessages();
				stopMusic();

				angle = 0;
				zoom = 0;

				score = 0;
				highlightIndex = -1;
				bonusFlag = 0;
				stage = 1;
				difficulty = -1;

				if ((keyState & 0x100000) != 0 || --timer == 0)//get selected
				{
					state++;
					keyState &= ~0x100000;
				}
			}

			if(subState==1)
			{
			    if (player.getState() == Player.STARTED)
				{
					stopMusic();
				}

				// Up and down wrap and step over Continue while it is disabled: from 2, up lands
				// on 0; from 0, up wraps to 5.
				if ((keyState & 0x20000) != 0)
				{ /* Up */
					menuIndex--;
					if (menuIndex == 1 && continueEnabled == false)
						menuIndex--;/* Skip Continue */
					if (menuIndex < 0)
						menuIndex = menuMaxIndex;
					keyState &= ~0x20000;
				}

				if ((keyState & 0x80000) != 0)
				{ /* Down */
					menuIndex++;
					if (menuIndex == 1 && continueEnabled == false)
						menuIndex++;/* Skip Continue */
					if (menuIndex > menuMaxIndex)
						menuIndex = 0;
					keyState &=  ~0x80000;
				}

				if ((keyState & 0x100000) != 0)
				{
					// 0 opens the difficulty menu with four rows, 1 resumes, 2 toggles music, 3
					// shows the ranking without saving, 4 moves to help (1 + 3 = state 4), 5
					// quits.
					switch (menuIndex)
					{
						case 0:
							state++;
							menuMaxIndex = 3;
							menuIndex=0;
							break;
						case 1:
							state = savedState;   
							startMusic(0, 0);
							break;
						case 2:
							musicMuted = (musicMuted == false);
							break;
						case 3:
							state = 0x40000;
							highlightIndex = -1;
							rankFromMenu = true;
							break;
						case 4:
							state += 3; 

							break;
						case 5:
							RotateIt.quit();
							break;
					}
					keyState &= ~0x100000;
				}/* Soft 1 */

				if ((keyState & 0x0001) != 0)
				{ /* 0 - back to the game */
					if (continueEnabled == true)
					{
						state = savedState;
						startMusic(0, 0);
					}

					keyState &= ~0x0001;
				}
			}//--------------Main Menu  state=1--------------
			else if(subState==2)
			{
				/**Difficulty Menu  state=2**/
				if ((keyState & 0x20000) != 0)
				{ /* Up */
					menuIndex--;

					if (menuIndex < 0)
						menuIndex = menuMaxIndex;
					keyState &= ~0x20000;
				}

				if ((keyState & 0x80000) != 0)
				{ /* Down */
					menuIndex++;
					if (menuIndex > menuMaxIndex)
						menuIndex = 0;
					keyState &= ~0x80000;
				}

				if ((keyState & 0x100000) != 0)
				{
					// Each difficulty resets score and stage 1 and sets lives to 5, 3 or 1;
					// difficulty also decides later whether the clock runs (not on easy) and the
					// size of the bonuses.
					switch (menuIndex)
					{
						case 0:
							initLevel(-1);
							clearObjects();
							clearMessages();
							angle = 0;
							score = 0;
							highlightIndex = -1;
							bonusFlag = 0;
							stage = 1;
							difficulty = 0;
							lives = 5;
							zoom = 256;
							state = 0x10000;
							break;
						case 1:
							initLevel(-1);
							clearObjects();
							clearMessages();
							angle = 0;
							score = 0;
							highlightIndex = -1;
							bonusFlag = 0;
							stage = 1;
							difficulty = 1;
							lives = 3;
							zoom = 256;
							state = 0x10000;
							break;
						case 2:
							initLevel(-1);
							clearObjects();
							clearMessages();
							angle = 0;
							score = 0;
							highlightIndex = -1;
							bonusFlag = 0;
							stage = 1;
							difficulty = 2;
							lives = 1;
							zoom = 256;
							state = 0x10000;
							break;

						case 3:
							menuMaxIndex = 5;
							menuIndex = 0;
							// Back returns to the main menu, state 1, with its six rows.
							state--;
							break;
					}
				    keyState &= ~0x100000;
					return;
				}
			}//--------------Mode Menu  state=2--------------
			else if(subState==4)
			{
			   /**
                        * Help menu
                        **/
                       if((keyState &0x20000)!=0)
					   {
					    	// Help scroll is kept in 0 to 10, so the six scrolled lines stay
					    	// within texts[39] to texts[54].
					    	scrollOffset--;
							if(scrollOffset<0)
							{
							  scrollOffset=0;
							}
				   		 keyState&=~0x20000;
						return;
					   }
					   else if((keyState &0x80000)!=0)
					   {
					    	scrollOffset++;
							if(scrollOffset>10)
							{
							  scrollOffset=10;
							}
							keyState&=~0x80000;
							return;
					   }
					   else if(((keyState & 0x100000)!=0)||((keyState & 0x0001)!=0))
					   {
					     
					     // state - 3 takes help (4) back to the main menu (1); both key bits are
					     // cleared so the press does not act again there.
					     state=state-3;
						 scrollOffset=0;
						 keyState &=~0x100001;
						 return;
				       }
				
			}//--------------help Menu  state=4-----		--
			else if(subState==0x5)
			{
			   /**
                        * about menu
                        **/
                       if((keyState &0x20000)!=0)
					   {
					    	scrollOffset--;
							if(scrollOffset<0)
							{
							  scrollOffset=0;
							}
				   		 keyState&=~0x20000;
						return;
					   }
					   else if((keyState &0x80000)!=0)
					   {
					    	scrollOffset++;
							// The limit is texts.length - 62, which is 14 for the 76 built-in
							// strings.
							if(scrollOffset>texts.length-55-7)
							{
							  scrollOffset=texts.length-55-7;
							}
							keyState&=~0x80000;
							return;
					   }
					   else if(((keyState & 0x400000)!=0)||((keyState & 0x0001)!=0))
					   {
					     
					     state=state-2;
						 scrollOffset=0;
						 keyState &=~0x400001;
						 return;
				       }
				
			}//--------------about Menu  state=5-----------
			return;
		}
		else if (group ==  0x10000)
		{
			
			/**Pre-level state 65536 and level  state 65792**/
			if(subState==0)
			{
			   initLevel(-1);
				clearObjects();
				clearMessages();
				// With centerY 64 the three banner lines resolve to y 40, 64 and 88 on first
				// paint.
				setMessage(0, texts[15]+ stage + texts[16], -(centerY - 32), 16777215);  ///Stage 1
				setMessage(1, texts[17], -(centerY - 8), 0xffff00);///READY!!!!
				setMessage(2, texts[18]+ lives, -(centerY + 16), 16777215);// lives left
				timer = 30;
				state++;
				return;
			}
			else if(subState==1)
			{
			   if(--timer == 0 || lastKeyState!=0)
				{
					clearMessages();
					buildLevel();
					state = 0x10100;
					// 25600 shows as 100 and hard's 19456 as 76.
					timeLeft = 25600;
					if (difficulty == 2)
					    timeLeft = 19456;
					timer = 10;
					messages[1] = texts[19]; //timer start!!
               				 if(musicMuted==false)
               					{
                                   startMusic(0, 0);
               					}
				}
			}
			return;
		}
		else if (group ==  0x10100)
		{/**--------playing in state=65792--------**/
			if (difficulty > 0)
			{
				// Loses 32 per frame, so the shown number drops by one every 8 frames and normal
				// lasts 800 frames; on easy this never runs and time never runs out.
				setMessage(0, texts[20] + ((timeLeft -= 32) >> 8), lineHeight + 2, 65535);
			}

			updatePhysics();
			// Zero stars is a clear; -1 from a bomb, or time running out with stars left, costs a
			// life. The picture starts just below the screen and slides up in the next state.
			if (remainingTargets <= 0 || timeLeft <= 0)
			{
				stopMusic();
				timer = 20;
				state = 0x10200;

				if (remainingTargets == 0)
				{
					bonusFlag = 0;
					// Picture 0 for a clear, 2 for a time-out, 1 for other losses.
					selectImage(0, screenHeight + lineHeight);
				}
				else
				{
					--lives;
					if (timeLeft <= 0)
					    selectImage(2, screenHeight + lineHeight);
					else
					    selectImage(1, screenHeight + lineHeight);
				}
			}
		}
		else if (group ==  0x10200)
		{   /**---------level  over----------**/
			// Slides the picture up 8 pixels a frame until it is at or above centerY +
			// halfLineHeight - 22 (50 here), going from 144 down to 48.
			if (messageY[1] > (centerY + halfLineHeight - 22))
			{
				messageY[1] -= 8;
				return;
			}

			

			// Then waits 20 frames or any key and goes to the clear tally, to game over when no
			// lives remain, or back to the banner to retry the same stage.
			if (--timer == 0 || lastKeyState!=0)
			{
				initLevel(-1);
				clearMessages();
				clearObjects();
				if (remainingTargets == 0)
				{
					state = 0x10300;
				}
				else if (lives == 0)
				{
					timer = 40;
					setMessage(0, texts[22], -(centerY - 24), 16711680);
					setMessage(1, texts[23]+ score, -(centerY + 8), 16777215);
					continueEnabled = false;
					stopMusic();
					state =0x10400;
				}
				else
					state = 0x10000;
			}
		}
		else if(group ==  0x10300)
		{/**----------pass level state---------**/
		  // timer drops at the start of every tally step; each step waits 25 frames or a key
		  // before adding its line.
		  timer--;
			if(subState==0)
			{
			 setMessage(0, texts[24]+ stage + texts[25], -(centerY - 48), 0xffff00);
				state++;
				timer = 25;
				return;
			}
			else if(subState==1)
			{
			    if (timer == 0 || lastKeyState!=0)
					{
						setMessage(1, texts[26], -(centerY - 18), 0xff00ff);

						// Clear bonus is stage × 10, or × 20 on hard: stage 3 on normal adds 30.
						if (difficulty == 2)
						{
							messages[1] += stage * 20;
							score += stage * 20;
						}
						else
						{
							messages[1] += (stage * 10);
							score += (stage * 10);
						}
						state++;
						timer = 25;
						return;
					}
			}
			else if(subState==2)
			{
			   if (timer == 0 || lastKeyState!=0)
					{
						setMessage(2, texts[27], -(centerY + 2), 65535);

						// Time bonus adds the whole units left, so timeLeft 12800 adds 50; easy
						// shows -- and adds nothing.
						if (difficulty == 0)
							messages[2] += "--";
						else
						{
							messages[2] += ("+" + (timeLeft >> 8));
							score += (timeLeft >> 8);
						}
						state++;
						timer = 25;
						return;
					}
			}
			else if(subState==3)
			{
			     if (timer == 0 || lastKeyState!=0)
					{
						setMessage(3, texts[28]+ score, -(centerY + 32), 16777215);

						state++;
						timer = 50;
						return;
					}
			}
			else
			{
			   if (timer == 0 || lastKeyState!=0)
					{
						state = 0x10000;

						// Stage 10 is the last: passing it shows the all-clear lines and ends the
						// game through the same state as game over.
						if (++stage > 10) //the final stage
						{
							clearMessages();
							setMessage(0, texts[29], -(centerY - 32), 16777215);// all clear
							setMessage(1, texts[30], -(centerY - 8), 0xffff00);// congratulations
							setMessage(2,texts[31]+ score, -(centerY + 16), 16777215);// score

							timer = 0;
							continueEnabled = false;
							stopMusic();
							state =0x10400;
						}
					}
			}
		}
		else if (group ==  0x10400)
		{   /**----------------after game over, on state=0x10400----------------**/
			/**--------------back to game title,on state=1--------**/
			
			if (--timer <= 0 || lastKeyState!=0)
			{
				state = 1/* back to game title screen*/;
				initLevel(-1);
				menuIndex = 0;
				menuMaxIndex = 5;
				{
					int c = 0;

					// Finds the first rank scoring below this score, shifts lower ranks down one
					// place and drops the last; a tie leaves the older entry above. A score that
					// beats no rank stays on the main menu, state 1.
					for (; c < 5; c++)
					{
						if (highScores[c][0] < score)
							break;
					}

					if (c < 5)
					{
						highlightIndex = c;

						for (int i = 4; i > c; i--)
						{
							// Copies contents rather than row references so every rank stays a
							// separate array.
							System.arraycopy(highScores[i - 1], 0, highScores[i], 0, highScores[i].length);
						}

						highScores[highlightIndex][0] = score;
						initLevel(-1);
						timer = 0;
						rankFromMenu = false;
						state = 0x40000;
					}
				}
			}
		}
		else if (group ==  0x30000)
		{   /**----------------Select ID Alphabet----------------**/
			// Name entry over a 13 by 4 grid: rows 0 to 2 take characters from messages[3] to
			// messages[5] by column, row 3 holds function keys; cursorIndex[0] and cursorData[0]
			// are column and row, cursorIndex[1] the name position 0 to 2, and cursorData[3] a
			// 4-frame delay during which moves are ignored.
			timer--;

			if (cursorData[3] == 0)
			{	/* Cursor located on the letters, can be moved with directional keys */
				int x = cursorIndex[0];
				int y = cursorData[0];

				if ((keyState & 0x20000) != 0)
				{ /* Up */
					y--;
					keyState &= ~0x20000;
				}
				if ((keyState & 0x80000) != 0)
				{ /* Down */
					y++;
					keyState &= ~0x80000;
				}
				if ((keyState & 0x10000) != 0)
				{ /* Left */
					x--;
					keyState &= ~0x10000;
				}
				if ((keyState & 0x40000) != 0)
				{ /* Right */
					x++;
					keyState &= ~0x40000;
				}
				/* When the cursor moves, snap to the next letter and set a delay */
				if ((x != cursorIndex[0]) || (y != cursorData[0]))
				{
					// Adding the size before % makes moves wrap: column -1 becomes 12 and row 4
					// becomes 0.
					cursorIndex[0] = (x + 13) % 13;
					cursorData[0] = (y + 4) % 4;
					cursorData[3] = 4;/* Delay */
				}
			}
			else 
			{
				/* Cursor is moving, count number of frames remaining till it stops again */
				cursorData[3]--;
			}

			if ((lastKeyState & 0x100000) != 0)
			{
				/* SELECT */
				if (cursorData[0] != 3)
				{
					nameBuffer[cursorIndex[1]] = (byte)(highScores[highlightIndex][cursorIndex[1] + 1] = messages[3 +cursorData[0]].charAt(cursorIndex[0]));
					messages[2] = new String(nameBuffer);

					if (cursorIndex[1] < 2)
						cursorIndex[1]++;
					else
					{
						cursorData[3] = 0;
						cursorIndex[0] = 11;
						cursorData[0] = 3;/* To END */
					}
				}
				else
				{
					/* Clicked function keys */
					if (cursorIndex[0] == 0)
						cursorIndex[1]--;/* < */
					else if (cursorIndex[0] == 2)
						cursorIndex[1]++;/* > */
					else if (cursorIndex[0] >= 6 && cursorIndex[0] <= 8)
					{
						/* Backspace */
						{
							// Backspace on a position that is already blank steps back first, so
							// repeated presses erase from right to left; position 0 is never left
							// behind.
							boolean move = cursorIndex[1] > 0;
							move &= nameBuffer[cursorIndex[1]] == 32;

							if (move)
								cursorIndex[1]--;
						}
						nameBuffer[cursorIndex[1]] = 32;
						messages[2] = new String(nameBuffer);
					}
					else if (cursorIndex[0] >= 10)
						state = 0x40000;/* END */

					// Keeps the name position in 0 to 2: -1 becomes 2 and 3 becomes 0.
					cursorIndex[1] = (cursorIndex[1] + 3) % 3;
				}

				keyState &= ~0x100000;
				return;
			}
		}
		else if (group ==  0x40000)
		{
           // Builds the board once, then waits in step 1; a new entry (rankFromMenu false) is
           // saved first.
           if (subState == 0)
			{
				if (rankFromMenu == false)
				    saveHighScores();

				clearMessages();
				timer = 150;
				int y=centerY-19;
				for (int i = 0; i < 5; i++)
				{
					// Pads to four digits by keeping the last four characters of "000" + score: 57
					// gives 0057 and 12345 gives 2345; spaces and the rank number go in front.
					messages[i] = "000" + highScores[i][0];
					messages[i] = messages[i].substring((messages[i].length() - 4));
					messages[i] = "    " + messages[i] ;
                    messages[i] = "    " +(i+1)+ messages[i] ;
		            // y rises by 12 before each line, so the five rows land at centerY - 7 through
		            // centerY + 41.
		            y+=12;
                    setMessage(i,  messages[i], y, 16777215);

					if (highlightIndex == i)
						messageColor[i] = 16776960;
				}
       		    setMessage(8, texts[32],centerY-42,0x00ff00);//rank board
                setMessage(9,texts[33],  centerY- 26,0x00ffff);//rank, score
                state++;
				
			}
			
			else if(subState==1)
			{
			    timer--;
				if ((keyState & 0x100000) != 0)
				{
					state = 1;
					clearMessages();
					keyState &= ~0x100000;
				}
			}
		}
	}

	

	/**
	 * Writes 25 text records, five per rank in the order score, score >> 8 and the three name
	 * characters, adding them to an empty store and otherwise overwriting ids 5i + c + 1; added
	 * records receive ids 1 to 25 in the same order. Exceptions are only printed.
	 */
	final void saveHighScores()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore("RotateIt", true);
			if (rs.getNumRecords() == 0)
			{
				for (int i = 0; i < 5; i++)
				{
					for (int c = 0; c < 5; c++)
					{
						if (c == 1)
						{
							String val = Integer.toString(highScores[i][0] >> 8);
							rs.addRecord(val.getBytes(), 0, val.length());
						}
						else if (c > 1)
						{
							String val = Integer.toString(highScores[i][c - 1]);
							rs.addRecord(val.getBytes(), 0, val.length());
						}
						else
						{
							String val = Integer.toString(highScores[i][c]);
							rs.addRecord(val.getBytes(), 0, val.length());
						}
					}
				}
			}
			else
			{
				for (int i = 0; i < 5; i++)
				{
					for (int c = 0; c < 5; c++)
					{
						if (c == 1)
						{
							String val = Integer.toString(highScores[i][0] >> 8);
							rs.setRecord((i * 5) + c + 1, val.getBytes(), 0, val.length());
						}
						else if (c > 1)
						{
							String val = Integer.toString(highScores[i][c - 1]);
							rs.setRecord((i * 5) + c + 1, val.getBytes(), 0, val.length());
						}
						else
						{
							String val = Integer.toString(highScores[i][0]);
							rs.setRecord((i * 5) + c + 1, val.getBytes(), 0, val.length());
						}
					}
				}
			}
             rs.closeRecordStore();
         
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		
	}

	/**
	 * Loads the current stage and turns its tiles into play state: codes 10 and up become objects
	 * of type code - 9 centered on their tile and are erased from the grid, tile 11 (the ball)
	 * always takes slot 0 and others the first free slot from 1, and stars are counted both as
	 * tiles (3) and as objects. When every slot is taken the object tile is erased without an
	 * object.
	 */
	final void buildLevel()
	{
		int num = objects.length;
		clearObjects();
		remainingTargets = 0;
		angle = 0;
		initLevel(stage);

		for (int y = levelHeight - 1; y >= 0; y--)
		{
			for (int x = levelWidth - 1; x >= 0; x--)
			{
				int s = 0;

				if ((s = levelGrid[y][x] & 0xff) >= 10)
				{// tiles from 10 up are movable objects; 11 is always slot 0
					int oi = 0;

					if (s != 11)
					{
						for (oi = 1; oi < num; oi++)
						{
							if (objects[oi][0] == 0)
								break;
						}
					}

					if (oi < num)
					{
						// Masks are bit sets of tile codes and object types: 62 is bits 1 to 5, 66
						// bits 1 and 6, 58 bits 1, 3, 4 and 5.
						objects[oi][0] = s - 9;

						objects[oi][1] = x << 12;//In fact x*(1<<12)
						objects[oi][2] = y << 12;

						objects[oi][4] = (objects[oi][3] = 0);

						if (objects[oi][0] == 1)
							objects[oi][5] = 62;
						else if (objects[oi][0] == 2)
							objects[oi][5] = 66;// ball
						else if (objects[oi][0] == 3)
						{
							objects[oi][5] = 58;
							remainingTargets++;// star, must be collected
						}
						else
							objects[oi][5] = 58;// bomb
					}

					levelGrid[y][x] = 0; 
				}
				else if (s == 2)
				{
					/* Extra-life tile, erased once it has been collected */
					if (bonusFlag != 0)
						levelGrid[y][x] = 0;
				}
				else if (s == 3)
					remainingTargets++;// star tile to collect

			}
		}

		System.gc();
	}

	final void updatePhysics()
	{
		// + binds tighter than &, so this tests 0x10002, left or key 1; the next test uses
		// 0x40004, right or key 2.
		if ((keyState & 0x10000 + 0x2) != 0)
			angle += 8;
        if ((keyState & 0x40000 + 0x4) != 0)
			angle -= 8;

		/* Gravity components for the current rotation */
		int gravityX = 3 * sinLookup(angle + 128);
		int gravityY = 3 * sinLookup(angle + 64);
		
		for (int c = 0, n = objects.length; c < n; c++)
		{
			int[] obj = objects[c];

			if (obj[0] == 0)
				continue;

			// (pos + 2048) >> 12 rounds to the nearest tile, giving the tile under the object's
			// center.
			byte cTile = levelGrid[(obj[2] + 2048) >> 12][(obj[1] + 2048) >> 12];

			/* Get collision data */
			if (obj[0] == 2)
			{   
            	// ball against the tile it is on
				if (cTile == 2)
				{
					levelGrid[(obj[2] + 2048) >> 12][(obj[1] + 2048) >> 12] = 0;
					bonusFlag = 1;
					lives++;
					timer = 0;

					messages[1] = texts[21];////lives+1!!
				}
				else if (cTile == 3)
				{
					levelGrid[(obj[2] + 2048) >> 12][(obj[1] + 2048) >> 12] = 0;

					if ((--remainingTargets) == 0)
					{
						/* all stars collected */
						return;
					}

					timer = 0;
				}
				else if (cTile == 4)
				{
					remainingTargets = -1;
					return;
				}
			}
			else if (obj[0] == 3 || obj[0] == 4)
			{/* Check if a star or bomb object touches the ball */

				int dX = 0, dY = 0;

				// Stars and bombs touch the ball when their centers are within 7 pixels on both
				// axes; a taken star is removed and skips movement this frame.
				if (-7 <= (dX = (objects[0][1] >> 8) - (obj[1] >> 8)) && dX <= 7)
				{
					if (-7 <= (dY = (objects[0][2] >> 8) - (obj[2] >> 8)) && dY <= 7)
					{

						if (obj[0] == 3)
						{// a star is collected, a bomb ends the try

							obj[0] = 0;

							if ((--remainingTargets) == 0) //target num-1
							{
								return;
							}

							timer = 0;
							continue;
						}
						else
						{
							remainingTargets = -1;
							return;
						}
					}
				}
			}

			/* Update velocity */
			if ((obj[3] += gravityX) > maxSpeed)
				obj[3] = maxSpeed;
			else if (obj[3] < -maxSpeed)
				obj[3] = -maxSpeed;

			if ((obj[4] += gravityY) > maxSpeed)
				obj[4] = maxSpeed;
			else if (obj[4] < -maxSpeed)
				obj[4] = -maxSpeed;

			/* Tile 7 slows objects down */
			if (cTile == 7)
			{
				// Tile 7 quarters both speeds; >> rounds toward minus infinity, so -1 stays -1.
				obj[3] >>= 2;
				obj[4] >>= 2;
			}

			int preX = obj[1];
			int preY = obj[2];

			obj[1] += obj[3];//x

			// x is moved and checked before y, so a diagonal hit stops only the axis that enters a
			// blocking tile; the two corners tested lie collisionRadius (1792, 7 pixels) above and
			// below the center on the leading side.
			if (obj[3] > 0)
			{/**check collision in right part**/
				if (((1 << levelGrid[(obj[2] + 2048) - collisionRadius >> 12][(obj[1] + 2048) + collisionRadius >> 12]) & obj[5]) != 0/* Right and top*/ ||
						((1 << levelGrid[(obj[2] + 2048) + collisionRadius >> 12][(obj[1] + 2048) + collisionRadius >> 12]) & obj[5]) != 0 )/* Right and bottom*/
				{
					// Snaps to the previous tile's aligned position plus 255, just under one
					// pixel, and reverses half the speed: 800 becomes -400.
					obj[1] = (((preX + 2048) >> 12) << 12) + 255; /* Place against the object */
					obj[3] = -(obj[3] >> 1);
				}
				
				 int oi = 0;

				 // Against another object, half the speed passes to it, this object bounces back
				 // with that half and returns to its previous x.
				 if ((oi = findCollidingObject(c)) >= 0)
					{
						obj[3] >>= 1;
						objects[oi][3] += obj[3];
						obj[3] = -obj[3];
                        obj[1] = preX;
					}
			}
			else if (obj[3] < 0)
			{
				if (((1 << levelGrid[(obj[2] + 2048) - collisionRadius >> 12][(obj[1] + 2048) - collisionRadius >> 12]) & obj[5]) != 0/*Left and top */||
						((1 << levelGrid[(obj[2] + 2048) + collisionRadius >> 12][(obj[1] + 2048) - collisionRadius >> 12]) & obj[5]) != 0)/* Left and bottom */
				{
					obj[1] = (((preX + 2048) >> 12) << 12) - 255; /* Place against the object */
					obj[3] = -(obj[3] >> 1);
				}
			 
				int oi = 0;

				if ((oi = findCollidingObject(c)) >= 0)
				{
					obj[3] >>= 1;
					objects[oi][3] += obj[3];
					obj[3] = -obj[3];
					obj[1] = preX;
				}
			}
			obj[2] += obj[4];//y
   
			if (obj[4] > 0)
			{
			
				if (((1 << levelGrid[(obj[2] + 2048) + collisionRadius >> 12][(obj[1] + 2048) - collisionRadius >> 12])& obj[5]) != 0  /*Bottom and left */||
						((1 << levelGrid[(obj[2] + 2048) + collisionRadius >> 12][(obj[1] + 2048) + collisionRadius >> 12]) & obj[5]) != 0)/* Bottom and right */  
				{
					obj[2] = (((preY + 2048) >> 12) << 12) + 255; /* Place against the object */
					obj[4] = -(obj[4] >> 1);
				}
				/**check collision in bottom part**/
				int oi = 0;

				if ((oi = findCollidingObject(c)) >= 0)
				{
					obj[4] >>= 1;
					objects[oi][4] += obj[4];
					obj[4] = -obj[4];
					obj[2] = preY;
				}
			}
			else if (obj[4] < 0)
			{
				if (((1 << levelGrid[(obj[2] + 2048) - collisionRadius >> 12][(obj[1] + 2048) - collisionRadius >> 12]) & obj[5]) != 0 || /* Top and left */
						((1 << levelGrid[(obj[2] + 2048) - collisionRadius >> 12][(obj[1] + 2048) + collisionRadius >> 12]) & obj[5]) != 0)/* Top and right */
				{
					obj[2] = (((preY + 2048) >> 12) << 12) - 255; /* Place against the object */
					obj[4] = -(obj[4] >> 1);
				}

				int oi = 0;

				if ((oi = findCollidingObject(c)) >= 0)
				{
					obj[4] >>= 1;
					objects[oi][4] += obj[4];
					obj[4] = -obj[4];
					obj[2] = preY;
				}
			}
		}
	
		if (messages[1] != null)
		{
			if (timer == 0)
			{
				timer = 10;
				setMessage(1, messages[1], centerY - lineHeight, 16776960);
				return;
			}

			if (--timer == 0)
			{
				messages[1] = null;
			}
		}
	}


    /**
     * Draws the world into the back buffer: a background, then every shape rebuilt with the
     * current rotation and zoom, visible tiles and objects around the ball at the screen center,
     * and for the ranking screen a framed panel. Exceptions are printed so one bad frame does not
     * end the game loop.
     */
    public final void renderGame(Graphics g)
	{
		try
		{
			int shade = 65535;
			// Gradient from the bottom row up: shade starts at 65535 and drops by 65535 / 128 =
			// 511 per row, so the shade byte falls from 255 at the bottom to 2 at the top.
			int shadeStep = 65535 / screenHeight;
			switch (state)
			{
				default:
					
					if (zoom < 0)
					{
						for (int y = screenHeight - 1; y >= 0; y--)
						{
							g.setColor(255, shade >> 8, shade >> 8);
							g.fillRect(0, y, screenWidth, 1);
							shade -= shadeStep;
						}
					}
					else
					{
						for (int y = screenHeight - 1; y >= 0; y--)
						{
						
							g.setColor(shade >> 8, shade >> 8, 255);
							g.fillRect(0, y, screenWidth, 1);
							shade -= shadeStep;
						}
					}
					break;
					
                 //background 
				case 0x10100:
				case 0x10200:
					// Stage backgrounds: back1 for stages 1 to 4, back2 for 5 to 7, back3 for 8 to
					// 10.
					switch (stage)
					{
						case 1:
						case 2:
						case 3: 
						case 4: 
							
							g.drawImage(images[2], centerX - (images[2].getWidth() >> 1), 0, Graphics.TOP | Graphics.LEFT);
							break;
						case 5:
						case 6:
						case 7:
							g.drawImage(images[3], centerX - (images[3].getWidth() >> 1), 0, Graphics.TOP | Graphics.LEFT);
							break;
						case 8: 
						case 9: 
						case 10: 
							g.drawImage(images[4], centerX - (images[4].getWidth() >> 1), 0, Graphics.TOP | Graphics.LEFT);
							break;
					}
					break;
			}

			// cos and sin of -angle with 256 as 1.0, so the world turns opposite to angle; [6] and
			// [7] rotate the ball's negated position so the ball maps to the origin.
			transform[0] = sinLookup(-angle + 64);
			transform[1] = sinLookup(-angle);
			transform[3] = -transform[1];
			transform[4] =  transform[0];

			transform[6] = (((-objects[0][1] * transform[0]) >> 8) + ((-objects[0][2] * transform[3]) >> 8));
			transform[7] = (((((-objects[0][1]) * transform[1]) >> 8) + (((-objects[0][2]) * transform[0]) >> 8)));

			transform[0] = (transform[0] * zoom) >> 8;
			transform[1] = (transform[1] * zoom) >> 8;
			transform[3] = (transform[3] * zoom) >> 8;
			transform[4] =  (transform[4] * zoom) >> 8;

			// Adds half the screen in 1/256 pixels (128 << 7 is 64 << 8), placing the ball at the
			// screen center.
			transform[6] = (((transform[6] * zoom) >> 8) + (screenWidth << 7));
			transform[7] = (((transform[7] * zoom) >> 8) + (screenHeight << 7));

			for (int i = 1, j = shapeBuffers.length; i < j; i++)
			{
				int n = shapeData[i].length;
				int c = 0;
  
				for (int ss=0; ss < n; ss++)
				{
					int s, x, y;

					// Bytes with either nibble 15 are markers copied through behind MIN_VALUE; the
					// rest are points with each nibble minus 7, so 0x00 is (-7, -7) and 0xEE is
					// (7, 7), rotated into 1/256-pixel offsets.
					if ((((s = (shapeData[i][ss] & 255))) & 15) == 15 || (s & 240) == 240)
					{
						shapeBuffers[i][c++] = Integer.MIN_VALUE;// Marker
						shapeBuffers[i][c++] = s;// Marker
					}
					else
					{
						x = (s & 15) - 7;
						y = ((s >> 4) & 15) - 7;
						shapeBuffers[i][c++] = x * transform[0] + y * transform[3];
						shapeBuffers[i][c++] = x * transform[1] + y * transform[4];
					}
				}

				// 0xEF has mode 14, which makes drawShape stop at the end of the list.
				shapeBuffers[i][c++] = Integer.MIN_VALUE; // Marker 
				shapeBuffers[i][c] = 0xef; // Marker 
			}

			int sx, sy;
			int absZoom = 0;

			if (zoom > 0)
			    absZoom = zoom;
			else
			    absZoom = -zoom;

			// Culling margin of 8 × zoom / 256 pixels, 8 at zoom 256, so shapes straddling an edge
			// are still drawn.
			int minX, minY = minX = -(absZoom << 3);
			int maxX = (screenWidth << 8) - minX;
			int maxY = (screenHeight << 8) - minX;

			/* Calculate initial offset of tiles, to prevent having to do so many addition ops per tile */
			for (int x = levelWidth - 1; x >= 0; x--)
			{
				// Tiles are 16 pixels apart, so column x starts at (x × 16) rotated plus the
				// translation; adding the row term per tile avoids products inside the tile loop.
				cellX[x] = ((x << 4) * transform[0]) + transform[6];
				cellY[x] = ((x << 4) * transform[1]) + transform[7];
			}

			for (int y = levelHeight - 1; y >= 0; y--)
			{
				rowOffsetX[y] = ((y << 4) * transform[3]);
				rowOffsetY[y] = ((y << 4) * transform[4]);
			}

			for (int y = levelHeight - 1; y >= 0; y--)
			{
				for (int x = levelWidth - 1; x >= 0; x--)
				{
					int tile;

					if ((tile = levelGrid[y][x] & 0xff) <= 0)
						continue;

					/* Don't draw if off-screen */
					if (((sx = (cellX[x] + rowOffsetX[y])) < minX) || (sx > maxX))
						continue;

					if (((sy = (cellY[x] + rowOffsetY[y])) < minY) || (sy > maxY))
						continue;

					// Tile 2, the extra life, is the sprite images[7] drawn 7 pixels up and left
					// of its center; other codes index shapeBuffers.
					if (tile == 2)
						g.drawImage(images[7], (sx >> 8) - 7, (sy >> 8) - 7, Graphics.TOP | Graphics.LEFT);
					else
						drawShape(g, shapeBuffers[tile], sx, sy);
				}
			}

			/* Render the objects */

			for (int i = objects.length - 1; i >= 0; i--)
			{
				int[] obj = objects[i];

				if (obj[0] == 0)
					continue;

				sx = (((obj[1] * transform[0]) >> 8) + ((obj[2] * transform[3]) >> 8) + transform[6]);
				if ((sx < minX) || (sx > maxX))
					continue;

				sy = ((((obj[1]) * transform[1]) >> 8) + (((obj[2]) * transform[4]) >> 8) + transform[7]);
				if ((sy < minY) || (sy > maxY))
					continue;

				// Mask 66 marks the ball, drawn as images[5] or images[6] and switched every 10
				// frames.
				if (obj[5] == 66)
				{// ball, drawn as an animated sprite

					if((frameCounter%10)==0)
				    {
					 animFrame++;
					 if(animFrame>1)
					 {
					  animFrame=0;
					 }
				    } 
					g.drawImage(images[5+animFrame], (sx >> 8) - 7, (sy >> 8) - 7, Graphics.TOP | Graphics.LEFT);
				}
				else
					drawShape(g, shapeBuffers[obj[0]],sx, sy);
			}
			
			
			if (state == 0x40001)
			{
				g.setColor(0, 85, 170);
				g.fillRect(15, 7, 100, 110);
				g.setColor(40, 148, 255);
				g.fillRect(18, 10, 94, 104);
			}
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
	}

	

	/**
	 * Sets a fixed 128 by 128 layout, language index 3, the built-in strings and empty buffers,
	 * then starts gameThread, which does all loading.
	 */
	public GameCanvas()
	{
		this.setFullScreenMode(true);

		gameThread = null;
		
		screenWidth = 128;
		screenHeight = 128;
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		languageIndex = 3;
		texts = defaultTexts;
		savedState =  0;
		
		font = Font.getDefaultFont();


		keyState = 0;
		lastKeyState = 0;

		cursorIndex = new int[16];
		cursorData = new int[16];
		transform = new int[9];
		messages = new String[10];
		messageY = new int[10];
		messageColor = new int[10];
		maxSpeed = 1024;
		collisionRadius = 1792;


		objects = new int[12][6];
		highScores = new int[5][4];
		nameBuffer = new byte[3];
		images = new Image[imageNames.length];
		menuIndex = 0;
		menuMaxIndex = 5;
		continueEnabled = false;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		player = null;
		scrollOffset = 0;
		rankFromMenu = false;
		frameCounter = 0;
		animFrame = 0;
		loadedCount = 0;
		if (gameThread == null)
        	    {
			     
	      		gameThread = new Thread(this);
				gameThread.start();
	      	    }
	}

	/**
	 * Clearing keys on show and hide keeps a key released while the canvas was hidden from staying
	 * held.
	 */
	protected final void showNotify()
	{
		keyState = 0;
	}

	protected final void hideNotify()
	{
		keyState = 0;
	}


	/**
	 * Prints len entries from idx as two hex digits each (bits 0 to 7 only), 16 per line with an
	 * indent, or "=null" for a null array.
	 */
	private final static void dumpArray(int[] arr, int idx, int len)
	{
		String s = "", hexChars = "0123456789ABCDEF";

		if (arr != null)
		{
			for (int i = 0; i < len; i++)
			{
				if ((i & 15) == 0)
					s += "    ";

				s = s + hexChars.charAt((arr[idx + i] >> 4) & 15) + 
						"" + hexChars.charAt(arr[idx + i] & 15) + " ";

				if (((i + 1) & 15) == 0)
					s += "\n";

				System.out.print(s);
				s = "";
			}

		}
		else
			s = "=null";
		
		System.out.println(s);
	}

	/**
	 * Turns a key into keyState bits, first by key code, where 1, 2, 5, 6 and 8 (the values of
	 * Canvas.UP, LEFT, RIGHT, DOWN and FIRE) mean up, left, right, down and select and -20 also
	 * means select, then by game action. Cases that return skip the game-action pass, so keys 2,
	 * 4, 5, 6 and 8 set only their own bits, while keys 1, 3, 9, 0 and star also get any game
	 * action mapped to them.
	 */
	protected final void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case Canvas.KEY_NUM1:
				keyState |= 0x2;
				break;

			case Canvas.KEY_NUM2:
				keyState |= 0x4;
				return;

			case Canvas.KEY_NUM3:
				break;

			case Canvas.KEY_NUM4:
			    keyState |= 0x10;
				return;

			case Canvas.KEY_NUM5:
				keyState |= 0x20;
				return;

			case Canvas.KEY_NUM6:
				keyState |= 0x40;
				return;

			case Canvas.KEY_NUM8:
				keyState |= 0x100;
				return;

			case Canvas.KEY_NUM9:
				keyState |= 0x200;
				break;

			case Canvas.KEY_NUM0:
				keyState |= 0x1;
				break;
				
			case Canvas.KEY_STAR:
				keyState |= 0x400;
				break;

			case 2048:
			{
				keyState |= 0x800;
				break;
			}
				
			case -20:
			case 8:
				keyState |= 0x100000;
				break;

			case 1:// up
				keyState |= 0x20000;
				break;
			case 2:// left
				keyState |= 0x10000;
				break;
			case 5:// right
				keyState |= 0x40000;
				break;
			case 6:// down
				keyState |= 0x80000;
				break;
			default:
				break;
		}
		
	    switch (this.getGameAction(keyCode))
		{
			case Canvas.UP:
				keyState |= 0x20000;
				return;
				
			case Canvas.DOWN:
				keyState |= 0x80000;
				return;
			case Canvas.LEFT:
				keyState |= 0x10000;
				break;			

			case Canvas.RIGHT:
				keyState |= 0x40000;
			return;
			case Canvas.FIRE:
				keyState |= 0x100000;
				return;
		}
		
	}

 
	/**
	 * Clears the bits keyPressed set for the same key, through the same two passes.
	 */
	protected final void keyReleased(int keyCode)
	{
	     
            switch (keyCode)
			{
			    case Canvas.KEY_NUM0:               
                  keyState &= ~0x0001;//back
                 break;
             case Canvas.KEY_STAR:               
                  keyState &= ~0x0400;//toggle music,music on,off
                  break;
             case Canvas.KEY_NUM1://rotate left
                       keyState &= ~0x0002;
                              break;
             case Canvas.KEY_NUM2://rotate right
                       keyState &= ~0x0004;
                       return;
             case Canvas.KEY_NUM3:
                     break;
             case Canvas.KEY_NUM4:
                       keyState &= ~0x0010;
                       return;
                case Canvas.KEY_NUM5:
                       keyState &= ~0x0020;
                       return;
           case Canvas.KEY_NUM6:
                       keyState &= ~0x0040;
                       return;
          case Canvas.KEY_NUM8:
                       keyState &= ~0x0100;
                       return;
          case Canvas.KEY_NUM9:
                       keyState &= ~0x0200;
                       break;
                  
          case 2048:
              {
                 keyState &= ~0x0800;
                 break;
              }
              
		    case -20:
			case 8:
				keyState &= ~0x100000;
				break;

			case 1://up
				keyState &= ~0x20000;
				break;
			case 2://left
				keyState &= ~0x10000;
				break;
			case 5://right
				keyState &= ~0x40000;
				break;
			case 6://down
				keyState &= ~0x80000;
				break;
			default:
				break;
		}

		switch (this.getGameAction(keyCode))
		{
			case Canvas.FIRE:
				keyState &= ~0x100000;
				return;

			case Canvas.UP:
				keyState &= ~0x20000;
				return;
			case Canvas.DOWN:
				keyState &= ~0x80000;
				return;
			case Canvas.LEFT:
				keyState &= ~0x10000;
				break;
			case Canvas.RIGHT:
				keyState &= ~0x40000;
				return;
		
		}
	}
    /**
     * Restarts the track when it reaches its end unless music is muted, so the music loops.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
	{
		if (event == PlayerListener.END_OF_MEDIA && musicMuted == false && this.player != null)
		{
			try
			{
				this.player.start();
			}
			catch (Exception e)
			{
				System.out.println(e);
			}
		}
	}

	/**
	 * Starts the player unless music is muted or the player was never created; errors are printed.
	 */
	public final void startMusic(int flags, int soundTrack)
	{
		try
		{

			if (musicMuted == false && this.player != null)
				this.player.start();

		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}
	/**
	 * Player.stop pauses at the current position, so a later startMusic resumes from there.
	 */
	private final void stopMusic()
	{
		try
		{
			if (this.player != null)
				this.player.stop();

		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}

}
