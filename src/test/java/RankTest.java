/*
 * Seeds the high-score table and plays a HARD game that ends on stage 7, so the new score ranks
 * second. It then views the table from the menu and reloads the saved data to check that the entry
 * was stored.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RankTest extends GameTest
{
	@Test
	public void newScoreTakesItsPlaceIsSavedAndReadBack() throws Exception
	{
		toMenu();
		game.highScores[0][0] = 1000;
		game.highScores[1][0] = 5;
		newGame(2, 1);
		waitFor(() -> game.state == PRE_LEVEL);
		game.stage = 7;
		waitFor(() -> game.state == PLAYING);
		turn(LEFT, 64);
		waitFor(() -> game.state == 0x40001);
		int score = game.score;
		assertEquals(1, game.highlightIndex);
		assertEquals(score, game.highScores[1][0]);
		assertEquals(5, game.highScores[2][0]);
		assertEquals(0xffff00, game.messageColor[1]);
		tap(FIRE);
		assertEquals(1, game.state);

		// This change is made in memory only, so the reload below must bring back the saved 5.
		game.highScores[2][0] = 7;
		choose(3);
		waitFor(() -> game.state == 0x40001);
		assertEquals(-1, game.highlightIndex);
		assertTrue(game.messages[2].endsWith("0007"));
		tap(FIRE);
		assertEquals(1, game.state);
		game.loadGameData();
		assertEquals(1000, game.highScores[0][0]);
		assertEquals(score, game.highScores[1][0]);
		assertEquals(5, game.highScores[2][0]);
	}
}
