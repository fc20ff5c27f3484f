/*
 * Checks that the menu cursor wraps from 0 to 5, skips item 1 when nothing can be continued, and
 * that item 2 toggles the music mute.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends GameTest
{
	@Test
	public void cursorWrapsSkipsContinuousAndMusicToggles() throws Exception
	{
		toMenu();
		tap(UP);
		assertEquals(5, game.menuIndex);
		tap(DOWN);
		assertEquals(0, game.menuIndex);
		tap(DOWN);
		assertEquals(2, game.menuIndex);
		tap(UP);
		assertEquals(0, game.menuIndex);
		boolean muted = game.musicMuted;
		choose(2);
		assertEquals(!muted, game.musicMuted);
		tap(FIRE);
		assertEquals(muted, game.musicMuted);
	}
}
