/*
 * Checks that choosing menu item 5 makes the current MIDlet stop being the game.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTest
{
	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		toMenu();
		choose(5);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != RotateIt.instance);
	}
}
