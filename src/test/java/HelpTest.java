/*
 * Opens help, state 4, and checks that the scroll offset stays within 0 to 10 and that both key 0
 * and FIRE return to the menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpTest extends GameTest
{
	@Test
	public void scrollsBetweenZeroAndTenAndReturns() throws Exception
	{
		toMenu();
		choose(4);
		assertEquals(4, game.state);
		tap(UP);
		assertEquals(0, game.scrollOffset);
		// Eleven presses from 0 would reach 11, so the expected 10 shows the upper limit.
		for (int i = 0; i < 11; i++)
			tap(DOWN);
		assertEquals(10, game.scrollOffset);
		tap(UP);
		assertEquals(9, game.scrollOffset);
		tap(Canvas.KEY_NUM0);
		assertEquals(1, game.state);
		assertEquals(0, game.scrollOffset);
		choose(4);
		tap(FIRE);
		assertEquals(1, game.state);
	}
}
