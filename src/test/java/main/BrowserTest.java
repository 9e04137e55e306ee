/*
 * Drives the file browser in the emulator: entering and leaving folders, picking a plain file
 * versus a broken archive, adding a folder's files, and the pack list's delete and clear. Each
 * test writes files under the emulated drive, then reaches them through browse and choose.
 */
package main;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** Start, Browse, picking files, Add folder and the pack list. */
public class BrowserTest extends EmulatorTest
{
  /**
   * MainMidlet.selectedFiles outlives each test, since the emulator starts once per class, so each
   * test begins with an empty selection.
   */
  @Before
  public void clearSelection()
  {
    MainMidlet.selectedFiles.removeAllElements();
  }

  /** The rows of a list, sorted. */
  static String rows(List list)
  {
    String[] rows = new String[list.size()];
    for (int i = 0; i < rows.length; i++)
      rows[i] = list.getString(i);
    // Sorted so that the asserts don't depend on the order in which the file system lists entries.
    Arrays.sort(rows);
    return Arrays.toString(rows);
  }

  @Test
  public void browsesFoldersAndGoesUp() throws Exception
  {
    write("docs/a.txt", "a");
    write("docs/sub/b.txt", "b");
    browse("docs");
    assertEquals("/e/docs/", MainMidlet.fileBrowser.currentPath);
    assertEquals("[.., a.txt, sub]", rows(MainMidlet.fileBrowser));
    choose("sub");
    assertEquals("[.., b.txt]", rows(MainMidlet.fileBrowser));
    // Going up cuts the path after its second-last '/': "/e/docs/sub/" becomes "/e/docs/", then
    // "/e/", then "/".
    choose("..");
    choose("..");
    assertEquals("/e/", MainMidlet.fileBrowser.currentPath);
    choose("..");
    assertEquals("/", MainMidlet.fileBrowser.currentPath);
    assertEquals("[e]", rows(MainMidlet.fileBrowser));
  }

  @Test
  public void pickingAFileSelectsItButNotAnArchive() throws Exception
  {
    write("pick/a.txt", "a");
    write("pick/b.zip", "no zip");
    browse("pick");
    choose("a.txt");
    assertEquals("[/e/pick/a.txt]", MainMidlet.selectedFiles.toString());
    waitFor(MainMidlet.fileBrowser);
    // b.zip has an archive suffix but holds no zip, so an Alert shows and the selection keeps only
    // a.txt.
    choose("b.zip");
    waitFor(Alert.class);
    assertEquals(1, MainMidlet.selectedFiles.size());
  }

  @Test
  public void addFolderAddsTheFilesOfItsSubfolders() throws Exception
  {
    write("tree/x/1.txt", "1");
    write("tree/x/y/2.txt", "2");
    browse("tree");
    highlight("x");
    press("Add folder");
    // Sorted because the order of the walk through x and x/y isn't fixed.
    java.util.Collections.sort(MainMidlet.selectedFiles);
    assertEquals("[/e/tree/x/1.txt, /e/tree/x/y/2.txt]", MainMidlet.selectedFiles.toString());
  }

  @Test
  public void packListDeletesAndClears()
  {
    MainMidlet.selectedFiles.addElement("/e/1.txt");
    MainMidlet.selectedFiles.addElement("/e/2.txt");
    MainMidlet.selectedFiles.addElement("/e/3.txt");
    // show(false) makes the browser current without reading the folder again.
    MainMidlet.fileBrowser.show(false);
    press("List");
    List packList = waitFor(PackListScreen.class);
    assertEquals("[/e/1.txt, /e/2.txt, /e/3.txt]", rows(packList));
    choose("/e/2.txt");
    assertEquals("[/e/1.txt, /e/3.txt]", rows(packList));
    assertEquals("[/e/1.txt, /e/3.txt]", MainMidlet.selectedFiles.toString());
    press("Clear");
    assertEquals(0, packList.size());
    assertEquals(0, MainMidlet.selectedFiles.size());
    press("Back");
    waitFor(MainMidlet.fileBrowser);
  }
}
