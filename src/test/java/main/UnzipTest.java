/*
 * Drives the unzip screen through the emulator: zip writes a test archive under the drive folder,
 * then the tests open it from the browser, mark entries, press Unzip and wait in awaitUnzipped
 * until the screen lists results and offers Unzip again. One test checks stored, deflated, nested
 * and Cyrillic-named entries, with unmarked and "../" entries left unwritten; the other interrupts
 * a large archive with Break.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

/** Opening an archive and unzipping it. */
public class UnzipTest extends EmulatorTest
{
  /** Waits until the unzip screen shows progress rows and has put Unzip back. */
  static void awaitUnzipped()
  {
    // It returns only when the current commands include this screen's unzipCommand and the first
    // row holds " - ", and it fails after 20 seconds otherwise.
    UnzipScreen screen = waitFor(UnzipScreen.class);
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep(20))
    {
      Vector commands = display().getCurrentUI().getCommandsUI();
      for (int i = 0; i < commands.size(); i++)
        if (commands.elementAt(i) != null && ((CommandUI) commands.elementAt(i)).getCommand() == screen.unzipCommand
                && screen.size() > 0 && screen.getString(0).contains(" - "))
          return;
    }
    throw new AssertionError("unzipping did not end");
  }

  /** Writes an archive with names in code page 866; an entry of null text is a stored one. */
  static void zip(String path, String... namesAndTexts) throws Exception
  {
    File file = new File(drive, path);
    file.getParentFile().mkdirs();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file), Charset.forName("IBM866")))
    {
      for (int i = 0; i < namesAndTexts.length; i += 2)
      {
        // Texts go in as UTF-8 while names go through code page 866, so read decodes with UTF-8
        // and the screen rows must still show кот.txt.
        byte[] data = namesAndTexts[i + 1].getBytes("UTF-8");
        ZipEntry entry = new ZipEntry(namesAndTexts[i]);
        // ZipOutputStream needs size and CRC set before putNextEntry for a stored entry, and any
        // name starting with "stored" picks this path.
        if (namesAndTexts[i].startsWith("stored"))
        {
          CRC32 crc = new CRC32();
          crc.update(data);
          entry.setMethod(ZipEntry.STORED);
          entry.setSize(data.length);
          entry.setCrc(crc.getValue());
        }
        zip.putNextEntry(entry);
        zip.write(data);
      }
    }
  }

  static String read(String path) throws Exception
  {
    return new String(Files.readAllBytes(new File(drive, path).toPath()), "UTF-8");
  }

  @Test
  public void unzipsTheMarkedEntriesIntoTheirFolders() throws Exception
  {
    zip("u/a.zip", "stored.txt", "kept as is", "sub/deep/deflated.txt", "deflated deflated deflated",
            "кот.txt", "мяу", "../evil.txt", "out", "skip.txt", "not marked");
    // With unzipPath false the entries are expected in u/, beside the archive.
    MainMidlet.settings.setBoolean("unzipPath", false);
    browse("u");
    choose("a.zip");
    UnzipScreen screen = waitFor(UnzipScreen.class);
    // Rows come sorted and all marked; ../evil.txt is listed but must not be written outside u/.
    assertEquals("[../evil.txt, skip.txt, stored.txt, sub/deep/deflated.txt, кот.txt]", BrowserTest.rows(screen));
    for (int i = 0; i < screen.size(); i++)
      assertTrue(screen.isSelected(i));
    for (int i = 0; i < screen.size(); i++)
      screen.setSelectedIndex(i, !screen.getString(i).equals("skip.txt"));
    press("Unzip");
    awaitUnzipped();

    // Only three rows remain: skip.txt was unmarked and ../evil.txt gets no row.
    assertEquals("[stored.txt - OK, sub/deep/deflated.txt - OK, кот.txt - OK]", BrowserTest.rows(screen));
    assertEquals("kept as is", read("u/stored.txt"));
    assertEquals("deflated deflated deflated", read("u/sub/deep/deflated.txt"));
    assertEquals("мяу", read("u/кот.txt"));
    assertFalse(new File(drive, "evil.txt").exists());
    assertFalse(new File(drive, "u/skip.txt").exists());
    press("Back");
    waitFor(MainMidlet.fileBrowser);
    assertEquals("[.., a.zip, stored.txt, sub, кот.txt]", BrowserTest.rows(MainMidlet.fileBrowser));
  }

  @Test
  public void breakStopsUnzippingAfterTheCurrentChunk() throws Exception
  {
    StringBuilder noise = new StringBuilder();
    // Five million random lowercase letters from seed 2 make an entry big enough for Break to land
    // while big.bin is being written.
    new Random(2).ints(5000000, 'a', 'z' + 1).forEach(c -> noise.append((char) c));
    zip("k/big.zip", "big.bin", noise.toString(), "last.txt", "never");
    MainMidlet.settings.setBoolean("unzipPath", true);
    browse("k");
    choose("big.zip");
    UnzipScreen screen = waitFor(UnzipScreen.class);
    press("Unzip");
    while (screen.size() == 0 || !screen.getString(0).startsWith("big.bin - "))
      sleep(1);
    // Break goes straight through the display once big.bin shows a row, so the file must end
    // shorter than the text and last.txt never start.
    display().commandAction(screen.breakCommand, screen);
    awaitUnzipped();
    assertTrue(new File(drive, "k/big.bin").length() < noise.length());
    assertFalse(new File(drive, "k/last.txt").exists());
  }
}
