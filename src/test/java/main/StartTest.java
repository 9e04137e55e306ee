/*
 * Checks that the midlet first opens at the root listing only the drive, and that after Exit a new
 * start reopens the folder it was left in.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Start, Save path on exit, the settings kept, and Exit. */
public class StartTest extends EmulatorTest
{
  @Test
  public void startsAtTheDrivesAndNextTimeWhereExitLeft() throws Exception
  {
    write("docs/a.txt", "a");
    waitFor(MainMidlet.fileBrowser);
    assertEquals("/", MainMidlet.fileBrowser.currentPath);
    assertEquals("[e]", BrowserTest.rows(MainMidlet.fileBrowser));
    choose("e");
    choose("docs");
    // Six is the default passed to getInt below, so reading 3 there shows the value outlived the
    // restart.
    MainMidlet.settings.setInt("level", 3);
    press("Exit");
    assertNull(MainMidlet.instance);

    start();
    assertEquals("/e/docs/", MainMidlet.fileBrowser.currentPath);
    assertEquals("[.., a.txt]", BrowserTest.rows(MainMidlet.fileBrowser));
    assertEquals(3, MainMidlet.settings.getInt("level", 6));
  }
}
