/*
 * Told by FileBrowser when the user chooses a file.
 */
package app.util;

public interface FileChooserListener
{
  /**
   * result 1 is a chosen file; path is its full path, such as "/e/docs/a.txt".
   */
  void onFileChosen(int id, int result, int fileType, String path);
}
