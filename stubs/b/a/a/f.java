/*
 * Stand-in for the outside zip library, which no registry serves: one entry of an archive, its
 * name (one char a byte), sizes, compression method and the offset of its local header.
 */
package b.a.a;

public class f
{
  /**
   * True for an entry to be extracted.
   */
  public boolean W;

  private final String name;
  private long size;
  private long compressedSize;
  private int method;
  private long offset;

  public f(String name)
  {
    this.name = name;
  }

  public String case_()
  {
    return name;
  }

  public void do_(long size)
  {
    this.size = size;
  }

  public long byte_()
  {
    return size;
  }

  public void if_(long compressedSize)
  {
    this.compressedSize = compressedSize;
  }

  public long else_()
  {
    return compressedSize;
  }

  public void for__2(int method)
  {
    this.method = method;
  }

  public int new_()
  {
    return method;
  }

  public void for_(long offset)
  {
    this.offset = offset;
  }

  public long goto_()
  {
    return offset;
  }
}
