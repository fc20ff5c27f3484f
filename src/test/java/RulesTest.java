/*
 * Each test starts an EASY game on a chosen stage map and checks one cell or object rule through
 * the moves that follow.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest extends GameTest
{
	@Test
	public void extraLifeCellIsGoneWhenTheStageIsTriedAgain() throws Exception
	{
		toMenu();
		newGame(0, 2);
		// Stage 2 raises EASY's 5 lives to 6 and empties the cell that gave the extra life.
		waitFor(() -> game.lives == 6);
		assertEquals("1 UP!", game.messages[1]);
		assertEquals(0, game.levelGrid[2][3]);
		turn(RIGHT, -64);
		waitFor(() -> game.state == STAGE_END);
		assertEquals(5, game.lives);
		waitFor(() -> game.state == PLAYING);
		// After the lost life the cell stays empty, so passing row 2 again gives no life.
		assertEquals(0, game.levelGrid[2][3]);
		waitFrames(20);
		assertEquals(2, row(0));
		assertEquals(5, game.lives);
	}

	@Test
	public void slowingCellsSlowTheBall() throws Exception
	{
		toMenu();
		newGame(0, 6);
		waitFor(() -> row(0) == 2);
		int start = game.frameCounter;
		waitFor(() -> row(0) == 5);
		// Three rows, from 2 to 5, in at least 36 frames means at least 12 frames a row.
		assertTrue(game.frameCounter - start >= 36);
	}

	@Test
	public void cellFiveStopsObjectsAndCellSixTheBall() throws Exception
	{
		toMenu();
		newGame(0, 5);
		assertEquals(1, game.objects[1][0]);
		waitFrames(30);
		assertEquals(3, row(0));
		assertEquals(3, row(1));
	}

	@Test
	public void ballIsStoppedByABlockAndMovesItOn() throws Exception
	{
		toMenu();
		newGame(0, 4);
		waitFrames(30);
		assertEquals(2, row(0));
		assertEquals(3, row(1));
		turn(RIGHT, -32);
		waitFrames(30);
		// After turning to -32, the block moves on to column 5 with object 0 beside it at column
		// 4.
		assertEquals(5, column(1));
		assertEquals(4, column(0));
		assertEquals(3, row(0));
	}

	@Test
	public void starObjectIsCollectedByTouch() throws Exception
	{
		toMenu();
		newGame(0, 3);
		assertEquals(3, game.objects[2][0]);
		turn(LEFT, 64);
		waitFor(() -> game.state == STAGE_END);
		assertEquals(0, game.objects[2][0]);
		assertEquals(0, game.remainingTargets);
	}
}
