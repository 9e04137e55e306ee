/*
 * Edits the Config form in the emulator. The test checks that Cancel keeps nothing, that OK writes
 * the settings, and that the extensions field decides which files open as archives and which are
 * selected.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The Config form. */
public class ConfigTest extends EmulatorTest
{
  static boolean[] flags(ConfigForm form)
  {
    boolean[] flags = new boolean[4];
    form.optionsGroup.getSelectedFlags(flags);
    return flags;
  }

  static ConfigForm editConfig()
  {
    press("Config");
    ConfigForm form = waitFor(ConfigForm.class);
    // Checks the defaults each time the form opens, so the second call also proves that the first
    // Cancel stored nothing.
    assertArrayEquals(new boolean[] {true, true, true, true}, flags(form));
    assertEquals("6", form.levelField.getString());
    assertEquals(".zip;.zip.gif;.jar;.rar", form.extensionsField.getString());
    form.optionsGroup.setSelectedIndex(1, false);
    form.levelField.setString("9");
    form.extensionsField.setString(".zip;.arc");
    return form;
  }

  @Test
  public void okStoresTheFormCancelDropsItAndTheExtensionsDecideWhatOpens() throws Exception
  {
    editConfig();
    press("Cancel");
    waitFor(MainMidlet.fileBrowser);
    editConfig();
    press("OK");
    waitFor(MainMidlet.fileBrowser);
    // Clearing option 1 stores unzipPath as false.
    assertFalse(MainMidlet.settings.getBoolean("unzipPath", true));
    assertEquals(9, MainMidlet.settings.getInt("level", 6));
    assertEquals(".zip;.arc", MainMidlet.settings.getString("filter", null));

    UnzipTest.zip("c/x.arc", "a.txt", "a");
    write("c/y.jar", "not unzipped");
    browse("c");
    // With the new filter, .arc opens as an archive, while .jar, now outside the filter, is
    // selected as a plain file below.
    choose("x.arc");
    waitFor(UnzipScreen.class);
    press("Back");
    waitFor(MainMidlet.fileBrowser);
    choose("y.jar");
    assertEquals("[/e/c/y.jar]", MainMidlet.selectedFiles.toString());

    press("Config");
    ConfigForm form = waitFor(ConfigForm.class);
    // An empty level leaves the stored 9 in place, while the extensions are still saved.
    form.levelField.setString("");
    form.extensionsField.setString(".zip");
    press("OK");
    waitFor(MainMidlet.fileBrowser);
    assertEquals(9, MainMidlet.settings.getInt("level", 6));
    assertEquals(".zip", MainMidlet.settings.getString("filter", null));
  }
}
