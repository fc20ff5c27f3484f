/*
 * Sees loading state 0x80002 part way through 13 loads, then the title with images and player
 * ready, and FIRE opening the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameTest
{
	@Test
	public void loadingBarThenTitleThenMenu() throws Exception
	{
		waitFor(() -> game.state == 0x80002 && game.loadedCount > 0 && game.loadedCount < 13);
		waitFor(() -> game.state == 0);
		assertEquals(13, game.loadedCount);
		assertNotNull(game.images[12]);
		assertNotNull(game.player);
		tap(FIRE);
		assertEquals(1, game.state);
		assertEquals(0, game.menuIndex);
	}
}
