/*
 * Stand-in for the outside zip library, which no registry serves: the inflater. It hands the work
 * to java.util.zip.Inflater.
 */
package a.a.a.b;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class c
{
  private final Inflater inflater;

  /**
   * With nowrap the input is raw deflate data, without a zlib header, as in ZIP entries.
   */
  public c(boolean nowrap)
  {
    inflater = new Inflater(nowrap);
  }

  public void do__3()
  {
    inflater.reset();
  }

  /**
   * True when the input given so far is used up.
   */
  public boolean byte_()
  {
    return inflater.needsInput();
  }

  public void if_(byte[] b, int off, int len)
  {
    inflater.setInput(b, off, len);
  }

  /**
   * Inflates into b and returns the number of bytes written there.
   */
  public int a(byte[] b, int off, int len) throws DataFormatException
  {
    return inflater.inflate(b, off, len);
  }
}
