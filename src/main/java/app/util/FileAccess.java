/*
 * One file or folder of the phone's file system, reached through JSR-75 FileConnection. Paths are
 * absolute, such as "/e/docs/a.txt", and "/" stands for the list of drives.
 */
package app.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileAccess
{
  public DataInputStream in;
  public OutputStream out;

  private String path;
  private FileConnection connection;

  /**
   * Opens nothing yet; a null path gives one that only lists.
   */
  public static FileAccess open(String path)
  {
    FileAccess access = new FileAccess();
    access.path = path;
    return access;
  }

  private FileConnection connection() throws IOException
  {
    if (connection == null)
      connection = (FileConnection) Connector.open("file://" + path);
    return connection;
  }

  /**
   * The names in a folder, folders ending in '/'; at "/" the drives. Null where nothing can be
   * listed.
   */
  public String[] list(String folder)
  {
    try
    {
      Enumeration names;
      FileConnection dir = null;
      if (folder.equals("/"))
        names = FileSystemRegistry.listRoots();
      else
      {
        dir = (FileConnection) Connector.open("file://" + folder, Connector.READ);
        names = dir.list();
      }
      Vector found = new Vector();
      while (names.hasMoreElements())
        found.addElement(names.nextElement());
      if (dir != null)
        dir.close();
      String[] result = new String[found.size()];
      found.copyInto(result);
      return result;
    } catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Creates the file, or empties it where it is there, and opens out.
   */
  public void create() throws IOException
  {
    FileConnection file = connection();
    if (file.exists())
      file.truncate(0);
    else
      file.create();
    out = file.openOutputStream();
  }

  public void openRead() throws IOException
  {
    in = connection().openDataInputStream();
  }

  /**
   * Opens in again at the start of the file.
   */
  public void rewind() throws IOException
  {
    in.close();
    openRead();
  }

  public long size() throws IOException
  {
    return connection().fileSize();
  }

  public boolean mkdir()
  {
    try
    {
      if (!path.endsWith("/"))
        path += '/';
      connection().mkdir();
      return true;
    } catch (Exception e)
    {
      return false;
    }
  }

  public void close() throws IOException
  {
    if (in != null)
      in.close();
    if (out != null)
      out.close();
    if (connection != null)
      connection.close();
    in = null;
    out = null;
    connection = null;
  }
}
