/*
 * Checks that item 3 of the difficulty submenu goes back, and that EASY, NORMAL and HARD start
 * with 5, 3 and 1 lives.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest extends GameTest
{
	@Test
	public void difficultiesGiveLivesAndTimeAndBackReturns() throws Exception
	{
		toMenu();
		choose(0);
		assertEquals(2, game.state);
		choose(3);
		assertEquals(1, game.state);
		assertEquals(5, game.menuMaxIndex);
		int[] lives = {5, 3, 1};
		for (int difficulty = 0; difficulty < 3; difficulty++)
		{
			newGame(difficulty, 5);
			assertEquals(lives[difficulty], game.lives);
			// Only HARD starts with a clock of at most 19456 units.
			assertEquals(difficulty == 2, game.timeLeft <= 19456);
			toMenu();
		}
	}
}
