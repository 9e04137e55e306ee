/*
 * Starts under a Russian locale and checks that the screens use the Russian strings. It then turns
 * the locale option off and checks that the labels are English after an exit and a new start in
 * the same home.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Use locale, and the settings kept across an exit. */
public class LocaleTest extends EmulatorTest
{
  @BeforeClass
  public static void startMidlet() throws Exception
  {
    // Set before start, because the locale is read when the app starts.
    System.setProperty("microedition.locale", "ru-RU");
    makeHome();
    start();
  }

  @Test
  public void screensSpeakRussianUntilUseLocaleIsTurnedOff()
  {
    press("Список");
    assertEquals("Список для упаковки", waitFor(PackListScreen.class).getTitle());
    press("Назад");
    waitFor(MainMidlet.fileBrowser);
    press("Настройки");
    ConfigForm form = waitFor(ConfigForm.class);
    assertEquals("Язык устройства", form.optionsGroup.getString(3));
    form.optionsGroup.setSelectedIndex(3, false);
    press("OK");
    waitFor(MainMidlet.fileBrowser);
    press("Выход");

    start();
    press("List");
    assertEquals("List to pack", waitFor(PackListScreen.class).getTitle());
  }
}
