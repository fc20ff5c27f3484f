/*
 * Checks that key 0 pauses a game into the menu with continue enabled and the clock frozen, and
 * that key 0 or menu item 1 resumes the same stage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest extends GameTest
{
	@Test
	public void zeroPausesAndContinuousResumes() throws Exception
	{
		toMenu();
		newGame(1, 5);
		tap(Canvas.KEY_NUM0);
		assertEquals(1, game.state);
		assertTrue(game.continueEnabled);
		int timeLeft = game.timeLeft;
		waitFrames(10);
		assertEquals(timeLeft, game.timeLeft);
		tap(Canvas.KEY_NUM0);
		assertEquals(PLAYING, game.state);
		tap(Canvas.KEY_NUM0);
		tap(DOWN);
		assertEquals(1, game.menuIndex);
		tap(FIRE);
		assertEquals(PLAYING, game.state);
		assertEquals(5, game.stage);
		// The clock may run briefly after resuming, so a small loss is allowed.
		assertTrue(game.timeLeft > timeLeft - 32 * 10);
	}
}
