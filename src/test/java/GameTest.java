import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/* Runs the real MIDlet in MicroEmulator's Headless mode, one MIDlet a test class, and plays it with key presses. */
public abstract class GameTest
{
	/**
	 * Negative codes go to keyPressed as they stand; digit and star keys come from Canvas instead.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	/**
	 * States from 0x10000 to below GAME_END are a game in play, the ones toMenu pauses.
	 */
	static final int PRE_LEVEL = 0x10001, PLAYING = 0x10100, STAGE_END = 0x10200, TALLY = 0x10304, GAME_END = 0x10400;
	static GameCanvas game;

	@BeforeClass
	public static final void startMIDlet() throws Exception
	{
		// Tests read RotateIt.instance directly, so the MIDlet must come from the test's own class
		// loader.
		Headless.main(new String[] {"--usesystemclassloader", "RotateIt"});
		// Poll, as the canvas may not exist yet when main returns.
		waitFor(() -> RotateIt.instance != null && RotateIt.instance.canvas != null);
		game = RotateIt.instance.canvas;
	}

	static final void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Every wait gives up after 30 s and reports the state in hex, matching the constants
		// above.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("timed out in state 0x" + Integer.toHexString(game.state));
			// Sleeping 1 ms keeps the poll from spinning against the game thread.
			Thread.sleep(1);
		}
	}

	static final void waitFrames(int n) throws InterruptedException
	{
		// The target is fixed from the frame number now, before waiting starts.
		int end = game.frameCounter + n;
		waitFor(() -> game.frameCounter >= end);
	}

	/* Holds a key until the game has answered it. */
	static final void press(int key, BooleanSupplier until) throws InterruptedException
	{
		game.keyPressed(key);
		waitFor(until);
		// Released only after the condition holds, so the game always sees the key held.
		game.keyReleased(key);
	}

	/* Presses a key that the game takes back once it has acted on it. */
	static final void tap(int key) throws InterruptedException
	{
		// keyState back at 0 shows the game has taken the press.
		press(key, () -> game.keyState == 0);
	}

	/* The main menu: from the title, or by pausing a game. */
	static final void toMenu() throws InterruptedException
	{
		// States from 0x80000 up (loading) take no keys, so wait them out first.
		waitFor(() -> game.state < 0x80000);
		// 0 is the title; play states pause with 0; the menu itself needs nothing.
		if (game.state == 0)
			tap(FIRE);
		else if (game.state >= 0x10000 && game.state < GAME_END)
			tap(Canvas.KEY_NUM0);
		waitFor(() -> game.state == 1);
	}

	static final void choose(int item) throws InterruptedException
	{
		// DOWN only, relying on wrap; item must be one the cursor lands on, or this never ends.
		while (game.menuIndex != item)
			tap(DOWN);
		tap(FIRE);
	}

	/* NEW GAME at a difficulty (0 EASY, 1 NORMAL, 2 HARD), on the map of the stage given. */
	static final void newGame(int difficulty, int stage) throws InterruptedException
	{
		choose(0);
		choose(difficulty);
		waitFor(() -> game.state == PRE_LEVEL);
		// Set during PRE_LEVEL so the map built for PLAYING is this stage's.
		game.stage = stage;
		waitFor(() -> game.state == PLAYING);
	}

	/* Turns the maze until the angle given: 64 turns gravity to the left, -64 to the right. */
	static final void turn(int key, int angle) throws InterruptedException
	{
		// The sign of angle picks which bound ends the hold.
		press(key, () -> angle > 0 ? game.angle >= angle : game.angle <= angle);
	}

	/* The map cell under the centre of an object. */
	static final int column(int slot)
	{
		// Positions hold 4096 per cell; adding 2048 rounds to nearest, e.g. (6144 + 2048) >> 12 =
		// 2.
		return (game.objects[slot][1] + 2048) >> 12;
	}

	static final int row(int slot)
	{
		return (game.objects[slot][2] + 2048) >> 12;
	}
}
