/*
 * Checks that music plays only during play. It starts in a game, stops on mute with key * and on a
 * pause, and stays off when a muted game is continued.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends GameTest
{
	static boolean playing()
	{
		return game.player.getState() == Player.STARTED;
	}

	@Test
	public void playsInGameStopsInMenuAndMutes() throws Exception
	{
		toMenu();
		assertFalse(playing());
		newGame(0, 5);
		waitFor(() -> playing());
		tap(Canvas.KEY_STAR);
		assertTrue(game.musicMuted);
		waitFor(() -> !playing());
		tap(Canvas.KEY_STAR);
		waitFor(() -> playing());
		tap(Canvas.KEY_NUM0);
		waitFor(() -> !playing());
		choose(2);
		assertTrue(game.musicMuted);
		choose(1);
		assertEquals(PLAYING, game.state);
		// Ten frames give playback time to restart if it were going to, before the check.
		waitFrames(10);
		assertFalse(playing());
	}
}
