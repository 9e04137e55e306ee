/*
 * Starts the packaged MIDlet jar in the emulator and checks that About names the jar's version and
 * that OK goes back to the browser.
 */
package main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** About, in the built MIDlet jar as the emulator loads it. */
public class AboutIT extends EmulatorTest
{
  @BeforeClass
  public static void startMidlet() throws Exception
  {
    makeHome();
    run(System.getProperty("midlet.jar"));
  }

  @Test
  public void aboutShowsTheJarsVersionAndOkReturnsToTheBrowser()
  {
    List browser = waitFor(List.class);
    press("About");
    String text = ((StringItem) waitFor(Form.class).get(0)).getText();
    assertEquals("JZipMan " + System.getProperty("midlet.version"), text.substring(0, text.indexOf('\n')));
    press("OK");
    waitFor(browser);
  }
}
