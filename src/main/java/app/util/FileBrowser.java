/*
 * A list that shows one folder of the phone: ".." first below "/", then the folder's entries, a
 * folder by its bare name. Choosing ".." goes up, a folder enters it, and a file is handed to the
 * FileChooserListener with its full path. It starts at the folder stored under the "path" setting.
 */
package app.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FileBrowser extends List implements CommandListener
{
  /**
   * "/" at the drives, else a folder path ending in '/'.
   */
  public String currentPath;

  private Display display;
  private FileChooserListener listener;
  /**
   * The entry of each row as listed, folders ending in '/'.
   */
  private String[] rows = new String[0];

  public FileBrowser(Display display, FileChooserListener listener, boolean unused1, boolean unused2)
  {
    super("/", List.IMPLICIT);
    this.display = display;
    this.listener = listener;
    currentPath = Settings.instance.getString("path", "/");
    setCommandListener(this);
  }

  /**
   * Makes the browser current; with reread the folder is read again first.
   */
  public void show(boolean reread)
  {
    if (reread)
    {
      String[] names = FileAccess.open(null).list(currentPath);
      if (names == null)
        names = new String[0];
      int first = currentPath.equals("/") ? 0 : 1;
      rows = new String[names.length + first];
      if (first == 1)
        rows[0] = "..";
      System.arraycopy(names, 0, rows, first, names.length);
      deleteAll();
      for (int i = 0; i < rows.length; i++)
      {
        String row = rows[i];
        append(row.endsWith("/") ? row.substring(0, row.length() - 1) : row, null);
      }
      setTitle(currentPath);
    }
    display.setCurrent(this);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    int index = getSelectedIndex();
    if (command != SELECT_COMMAND || index < 0)
      return;
    String row = rows[index];
    if (row.equals(".."))
    {
      currentPath = currentPath.substring(0, currentPath.lastIndexOf('/', currentPath.length() - 2) + 1);
      show(true);
    } else if (row.endsWith("/"))
    {
      currentPath += row;
      show(true);
    } else
      listener.onFileChosen(0, 1, 0, currentPath + row);
  }

  /**
   * filter holds ';'-separated suffixes; true when the path ends with one of them.
   */
  public static boolean matchesFilter(String filter, String path)
  {
    int start = 0;
    while (start <= filter.length())
    {
      int end = filter.indexOf(';', start);
      if (end < 0)
        end = filter.length();
      if (end > start && path.endsWith(filter.substring(start, end)))
        return true;
      start = end + 1;
    }
    return false;
  }
}
