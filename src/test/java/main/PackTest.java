/*
 * Packs the selection from the pack list in the emulator and checks the written archive with
 * java.util.zip. It covers names below the browsed folder, deflated data, and a GIF stub in front
 * that ZipReader and Unzip still accept. It also checks that Break ends after the current file and
 * leaves a readable archive.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.ui.Dialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/** Pack, Pack to GIF and Break while packing, from the pack list. */
public class PackTest extends EmulatorTest
{
  @Before
  public void clearSelection()
  {
    // Settings are shared by the tests of the class, so the level is reset to its default of 6
    // before each one.
    MainMidlet.selectedFiles.removeAllElements();
    MainMidlet.settings.setInt("level", 6);
  }

  /** Presses a pack command, checks the proposed name, OKs it and waits for the end. */
  static void pack(String command, String proposed)
  {
    press(command);
    // The Dialog's first item is the text field holding the proposed archive path.
    assertEquals(proposed, ((TextField) waitFor(Dialog.class).get(0)).getString());
    press("OK");
    assertEquals("Complete", waitFor(Alert.class).getTitle());
  }

  static String read(ZipFile zip, String name) throws Exception
  {
    ZipEntry entry = zip.getEntry(name);
    return new String(zip.getInputStream(entry).readAllBytes(), "UTF-8");
  }

  @Test
  public void packWritesTheSelectionDeflatedWithPathsBelowTheFolder() throws Exception
  {
    // 1000 bytes of a repeated word, which deflate shrinks, as checked at the end.
    String text = String.join("", java.util.Collections.nCopies(200, "text "));
    write("p/one.txt", text);
    write("p/sub/привет.txt", "второй");
    browse("p");
    choose("one.txt");
    choose("one.txt");
    choose("sub");
    choose("привет.txt");
    choose("..");
    // With zipPath false the proposed archive is jzipman.zip in the browsed folder, and the
    // entries keep their path below it, such as sub/привет.txt.
    MainMidlet.settings.setBoolean("zipPath", false);
    press("List");
    waitFor(PackListScreen.class);

    press("Pack");
    waitFor(Dialog.class);
    // Cancel must leave no file behind.
    press("Cancel");
    waitFor(PackListScreen.class);
    assertFalse(new File(drive, "p/jzipman.zip").exists());

    pack("Pack", "/e/p/jzipman.zip");
    // Names are read as IBM866, so the Cyrillic entry only matches if it was written in that code
    // page.
    try (ZipFile zip = new ZipFile(new File(drive, "p/jzipman.zip"), Charset.forName("IBM866")))
    {
      assertEquals(3, zip.size());
      assertEquals(text, read(zip, "one.txt"));
      assertEquals("второй", read(zip, "sub/привет.txt"));
      ZipEntry entry = zip.getEntry("one.txt");
      assertEquals(ZipEntry.DEFLATED, entry.getMethod());
      assertTrue(entry.getCompressedSize() < entry.getSize());
    }
  }

  @Test
  public void packToGifPutsTheStubFirstAndUnzipsAgain() throws Exception
  {
    File one = write("g/one.txt", "first");
    File two = write("g/sub/two.bin", "");
    // 500000 random bytes, seeded so that runs repeat, so the data is large and doesn't shrink.
    byte[] noise = new byte[500000];
    new Random(3).nextBytes(noise);
    Files.write(two.toPath(), noise);
    browse("g");
    choose("one.txt");
    choose("sub");
    choose("two.bin");
    choose("..");
    MainMidlet.settings.setBoolean("zipPath", true);
    // With level 0 and zipPath true, the entry is then found by its bare name two.bin.
    MainMidlet.settings.setInt("level", 0);
    press("List");
    waitFor(PackListScreen.class);
    pack("Pack to GIF", "/e/g/jzipman.zip.gif");

    byte[] archive = Files.readAllBytes(new File(drive, "g/jzipman.zip.gif").toPath());
    byte[] stub = getClass().getResourceAsStream("/stub.gif").readAllBytes();
    // The archive must begin with the 47 bytes of the stub.gif resource.
    assertEquals(47, stub.length);
    assertArrayEquals(stub, Arrays.copyOf(archive, 47));
    ZipReader reader = new ZipReader("/e/g/jzipman.zip.gif");
    assertEquals("one.txt", reader.findEntry("one.txt").case_());
    b.a.a.f entry = reader.findEntry("two.bin");
    assertTrue(entry.else_() > entry.byte_());

    // The originals are deleted, so the files checked below can only come from unzipping, which
    // writes into the browser's folder /e/g/.
    one.delete();
    two.delete();
    MainMidlet.fileBrowser.show(true);
    choose("jzipman.zip.gif");
    waitFor(UnzipScreen.class);
    press("Unzip");
    UnzipTest.awaitUnzipped();
    assertEquals("first", new String(Files.readAllBytes(one.toPath()), "UTF-8"));
    assertArrayEquals(noise, Files.readAllBytes(new File(drive, "g/two.bin").toPath()));
  }

  @Test
  public void breakStopsAfterTheCurrentFileAndFinishesTheArchive() throws Exception
  {
    // Three random files of 4,000,000 bytes each make packing last long enough to press Break
    // during it.
    byte[] noise = new byte[4000000];
    new Random(1).nextBytes(noise);
    new File(drive, "b").mkdirs();
    for (int i = 1; i <= 3; i++)
      Files.write(new File(drive, "b/" + i + ".bin").toPath(), noise);
    browse("b");
    choose("1.bin");
    choose("2.bin");
    choose("3.bin");
    press("List");
    PackListScreen list = waitFor(PackListScreen.class);
    press("Pack");
    waitFor(Dialog.class);
    press("OK");
    // Waits until the rows are no longer the selected paths, which all start with '/', meaning
    // that packing has begun.
    while (list.size() == 0 || list.getString(0).startsWith("/"))
      sleep(5);
    // These commands are removed while packing.
    for (String label : new String[] {"Pack", "Pack to GIF", "Clear"})
      assertNull(label + " while packing", command(label));
    display().keyPressed(SELECT_KEY);
    display().keyReleased(SELECT_KEY);
    display().commandAction(list.breakCommand, list);
    assertEquals("Complete", waitFor(Alert.class).getTitle());
    press("OK");
    // Polls for up to 10 seconds for Clear to come back once packing has ended.
    for (long end = System.currentTimeMillis() + 10000; command("Clear") == null && System.currentTimeMillis() < end;)
      sleep(20);
    assertNotNull(command("Pack to GIF"));
    choose("/e/b/3.bin");
    assertEquals("[/e/b/1.bin, /e/b/2.bin]", MainMidlet.selectedFiles.toString());
    try (ZipFile zip = new ZipFile(new File(drive, "b/jzipman.zip")))
    {
      // Break stops before all three files are packed, yet the first entry is complete and the
      // archive opens.
      assertTrue(zip.size() < 3);
      assertEquals(noise.length, zip.getEntry("1.bin").getSize());
    }
  }
}
