/*
 * Stand-in for the outside zip library, which no registry serves: the archive writer. Deflating
 * and checksums are handed to java.util.zip; the ZIP records are written here, so that, like the
 * library it stands for, it takes the same entry name twice (java.util.zip.ZipOutputStream does
 * not). Entry names are written one byte a char (ISO-8859-1), as the callers prepare them.
 */
package b.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class e
{
  private final OutputStream out;
  /** The central directory, written by a(). */
  private final ByteArrayOutputStream central = new ByteArrayOutputStream();
  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
  private final CRC32 crc = new CRC32();
  private final byte[] buf = new byte[8192];
  private int method = 8;
  private int entries;
  private long written;
  /** The open entry's name, null when none is open. */
  private byte[] name;
  private long headerOffset;
  private long dataOffset;
  private long size;
  /** The open entry's DOS time (low 16 bits) and date (high 16 bits). */
  private long dosTime;

  public e(OutputStream out)
  {
    this.out = out;
  }

  /**
   * Compression method of the following entries: 8 deflated, 0 stored.
   */
  public void a(int method)
  {
    this.method = method;
  }

  public void do__2(int level)
  {
    deflater.setLevel(level);
  }

  /**
   * Ends the open entry and starts the next one with its local header; sizes and CRC follow the
   * data in a data descriptor.
   */
  public void for__2(f entry) throws IOException
  {
    closeEntry();
    name = entry.case_().getBytes("ISO-8859-1");
    Calendar now = Calendar.getInstance();
    dosTime = now.get(Calendar.HOUR_OF_DAY) << 11 | now.get(Calendar.MINUTE) << 5 | now.get(Calendar.SECOND) / 2
            | (long) ((now.get(Calendar.YEAR) - 1980) << 9 | (now.get(Calendar.MONTH) + 1) << 5 | now.get(Calendar.DAY_OF_MONTH)) << 16;
    headerOffset = written;
    ByteArrayOutputStream header = new ByteArrayOutputStream();
    put(header, 0x04034b50, 4);
    header(header);
    put(header, 0, 12);
    put(header, name.length, 2);
    put(header, 0, 2);
    header.write(name);
    emit(header.toByteArray(), 0, header.size());
    dataOffset = written;
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    crc.update(b, off, len);
    size += len;
    if (method != 8)
    {
      emit(b, off, len);
      return;
    }
    deflater.setInput(b, off, len);
    while (!deflater.needsInput())
      deflate();
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  /**
   * Finishes the archive: ends the open entry and writes the central directory.
   */
  public void a() throws IOException
  {
    closeEntry();
    long directoryOffset = written;
    emit(central.toByteArray(), 0, central.size());
    ByteArrayOutputStream end = new ByteArrayOutputStream();
    put(end, 0x06054b50, 4);
    put(end, 0, 4);
    put(end, entries, 2);
    put(end, entries, 2);
    put(end, central.size(), 4);
    put(end, directoryOffset, 4);
    put(end, 0, 2);
    emit(end.toByteArray(), 0, end.size());
  }

  public void close() throws IOException
  {
    out.close();
  }

  private void closeEntry() throws IOException
  {
    if (name == null)
      return;
    if (method == 8)
    {
      deflater.finish();
      while (!deflater.finished())
        deflate();
      deflater.reset();
    }
    long compressedSize = written - dataOffset;
    ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
    put(descriptor, 0x08074b50, 4);
    put(descriptor, crc.getValue(), 4);
    put(descriptor, compressedSize, 4);
    put(descriptor, size, 4);
    emit(descriptor.toByteArray(), 0, descriptor.size());

    put(central, 0x02014b50, 4);
    put(central, 20, 2);
    header(central);
    put(central, crc.getValue(), 4);
    put(central, compressedSize, 4);
    put(central, size, 4);
    put(central, name.length, 2);
    put(central, 0, 8);
    put(central, 0, 4);
    put(central, headerOffset, 4);
    central.write(name);
    entries++;
    name = null;
    crc.reset();
    size = 0;
  }

  /** Version needed, flags (data descriptor), method and the entry's DOS time and date. */
  private void header(OutputStream to) throws IOException
  {
    put(to, 20, 2);
    put(to, 8, 2);
    put(to, method, 2);
    put(to, dosTime, 4);
  }

  private void deflate() throws IOException
  {
    emit(buf, 0, deflater.deflate(buf, 0, buf.length));
  }

  private void emit(byte[] b, int off, int len) throws IOException
  {
    out.write(b, off, len);
    written += len;
  }

  /** Writes the low bytes of value, lowest first. */
  private static void put(OutputStream to, long value, int bytes) throws IOException
  {
    for (int i = 0; i < bytes; i++)
      to.write((int) (value >>> (8 * i)));
  }
}
