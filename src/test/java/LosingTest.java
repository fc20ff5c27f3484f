/*
 * Loses all three NORMAL lives in turn: by turning right on stage 3, by letting the clock run out
 * on stage 3 again, and by turning left on stage 7. It then expects GAME OVER and no continue.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LosingTest extends GameTest
{
	@Test
	public void bombTimeOutAndDeadlyCellCostLivesUntilGameOver() throws Exception
	{
		toMenu();
		newGame(1, 3);
		turn(RIGHT, -64);
		waitFor(() -> game.state == STAGE_END);
		assertEquals(2, game.lives);
		assertSame(game.images[9], game.currentImage);
		waitFor(() -> game.state == PLAYING);
		assertEquals(3, game.stage);
		// A timeLeft of 64 runs out within a few frames, so the timeout comes at once.
		game.timeLeft = 64;
		waitFor(() -> game.state == STAGE_END);
		assertEquals(1, game.lives);
		assertSame(game.images[10], game.currentImage);
		waitFor(() -> game.state == PRE_LEVEL);
		game.stage = 7;
		waitFor(() -> game.state == PLAYING);
		turn(LEFT, 64);
		waitFor(() -> game.state == GAME_END);
		assertEquals(0, game.lives);
		assertEquals("GAME OVER", game.messages[0]);
		assertEquals("SCORE  0", game.messages[1]);
		waitFor(() -> game.state == 1);
		assertFalse(game.continueEnabled);
	}
}
