import static org.junit.Assert.*;

import org.junit.Test;

public class StageEndTest extends GameTest
{
	@Test
	public void pictureSlidesInThenTallyThenNextStageAndAllClear() throws Exception
	{
		toMenu();
		newGame(0, 1);
		waitFor(() -> game.state == STAGE_END);
		assertTrue(game.messageY[1] > game.screenHeight);
		waitFor(() -> game.messageY[1] <= game.centerY + game.halfLineHeight - 22);
		assertEquals(STAGE_END, game.state);
		waitFor(() -> game.state == TALLY);
		assertEquals("- STAGE 1 CLEAR -", game.messages[0]);
		assertEquals("CLEAR BOUNDS +10", game.messages[1]);
		// EASY earns no time bonus.
		assertEquals("TIME BOUNDS --", game.messages[2]);
		assertEquals("TOTAL SCORE 10", game.messages[3]);
		waitFor(() -> game.state == PRE_LEVEL);
		assertEquals(2, game.stage);

		toMenu();
		newGame(2, 1);
		waitFor(() -> game.state == TALLY);
		// Seconds are timeLeft / 256. For example, 5120 units give TIME BOUNDS +20 and, with
		// HARD's clear bonus of 20, a score of 40.
		int seconds = game.timeLeft >> 8;
		assertEquals("CLEAR BOUNDS +20", game.messages[1]);
		assertEquals("TIME BOUNDS +" + seconds, game.messages[2]);
		assertEquals(20 + seconds, game.score);
		waitFor(() -> game.state == PRE_LEVEL);
		game.stage = 10;
		// Waiting for row 3 lets object 0 settle before the turn.
		waitFor(() -> game.state == PLAYING && row(0) == 3);
		turn(LEFT, 64);
		waitFor(() -> game.state == GAME_END);
		assertEquals("ALL CLEAR!", game.messages[0]);
		assertEquals("SCORE " + game.score, game.messages[2]);
	}
}
