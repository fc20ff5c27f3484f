/*
 * Starts EASY stage 1 and checks the pre-level texts. It then swaps in stage 2's map and checks
 * its size, one cell and the single target, and turns the maze until object 0 clears the stage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayStageTest extends GameTest
{
	@Test
	public void mapIsBuiltTurnedAndCleared() throws Exception
	{
		toMenu();
		choose(0);
		choose(0);
		waitFor(() -> game.state == PRE_LEVEL);
		assertEquals("THE 1 STAGE", game.messages[0]);
		assertEquals("READY!", game.messages[1]);
		assertEquals("LIFE: 5", game.messages[2]);
		// Setting the stage during the pre-level screen picks which map is built when play starts.
		game.stage = 2;
		waitFor(() -> game.state == PLAYING);
		assertEquals(7, game.levelWidth);
		assertEquals(4, game.levelHeight);
		assertEquals(4, game.levelGrid[2][5]);
		assertEquals(2, game.objects[0][0]);
		assertEquals(1, game.remainingTargets);
		waitFrames(20);
		assertEquals(2, row(0));
		assertEquals(3, column(0));
		turn(RIGHT, -8);
		turn(Canvas.KEY_NUM2, -16);
		turn(LEFT, 8);
		turn(Canvas.KEY_NUM1, 64);
		waitFor(() -> game.state == STAGE_END);
		assertEquals(0, game.remainingTargets);
		assertEquals(1, column(0));
	}
}
