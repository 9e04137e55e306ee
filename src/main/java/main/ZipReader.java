/*
 * Reads a ZIP archive's central directory into a Vector of f entries and extracts them to files. A
 * window of the file is held in buffer (bufStart, bufLen), and every read goes through read, which
 * calls fillBuffer to refill the window around readPos when a position falls outside it; seek only
 * moves readPos. The constructor fills the window and parses the directory. extractAll then walks
 * the entries, may create folders, and calls extractEntry, which finds each entry's data through
 * its local header and updates the row on the owning UnzipScreen.
 */
package main;

import app.util.FileAccess;
import app.util.Settings;
import b.a.a.f;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.Inflater;

public class ZipReader
{

  private static final int CENTRAL_HEADER_SIG = 0x02014b50;
  private static final int CENTRAL_HEADER_LENGTH = 46;
  private static final int END_HEADER_SIG = 0x06054b50;
  private static final int END_HEADER_LENGTH = 22;
  private static final int LOCAL_HEADER_SIG = 0x04034b50;
  
  /**
   * Holds only entries with a non-empty name that does not end in '/'; the constructor replaces
   * the initial empty Vector.
   */
  public Vector entries = new Vector();


  /**
   * Absolute file offset of the next read; bufStart is the file offset of buffer[0] and bufLen the
   * number of valid bytes in it.
   */
  protected int readPos = 0;
  protected int totalSize;
  protected int bufStart = 0;
  protected int bufLen;
  protected byte[] buffer;
  /**
   * Length of the GIF stub ahead of the archive in a ".gif" file, found by the first fill; later
   * fills skip it.
   */
  protected int stubLength = 0;
  /**
   * Files up to this size are held whole; larger ones get a window of this size.
   */
  private  static int BUFFER_SIZE = 400000;
  /**
   * Scratch space shared by readInt and readShort.
   */
  protected byte[] tmp4 = new byte[4];

  FileAccess zipFile;
  /**
   * Progress state set by extractAll and used by extractEntry to update the current row and check
   * for cancelling.
   */
  UnzipScreen owner;
  int itemIndex;
  String currentName;
  int remainingChunks;
  String zipPath;

  /**
   * Linear search by case_(); returns the first match, or null when there is none.
   */
  public f findEntry(String name)
  {
    for (int i = 0; i < entries.size(); i++)
    {
      f ze = (f) entries.elementAt(i);
      if (ze.case_().equals(name))
        return ze;
    }
    return null;
  }

  public ZipReader(String path) throws Exception
  {
    zipPath = path;
    zipFile = FileAccess.open(path);
    zipFile.openRead();
    totalSize = (int)zipFile.size();
    if (totalSize > BUFFER_SIZE)
      buffer = new byte[BUFFER_SIZE];
    else
      buffer = new byte[totalSize];
    fillBuffer();
    entries = readCentralDirectory();
  }

  private final Vector readCentralDirectory() throws Exception
  {
    int sig;
    int pos;

    Vector res = new Vector();

    try
    {
      // Scans backwards one byte at a time from the last possible end-record position and gives up
      // after 256 bytes; for a 1000-byte file it tries 978 down to 722.
      pos = totalSize - END_HEADER_LENGTH;
      //find central directory
      do
      {
        if (pos < totalSize - END_HEADER_LENGTH - 256)
        {
          throw new Exception("central directory not found, probably not a zip file");
        }

        seek(pos);
        --pos;
        sig = readInt();
      }
      while (sig != END_HEADER_SIG);

      // After the loop pos is one below the signature, so +11 reaches offset 10 of the end record
      // (total entries) and +6 more reaches offset 16 (central directory start).
      pos = pos + 11;
      seek(pos);
      int entCount = readShort();

      pos = pos + 6; //read central directory offset
      seek(pos);
      pos = readInt();

      seek(pos);


      for (int e = 0; e < entCount; e++)
      {
        if (readInt() != CENTRAL_HEADER_SIG)
          throw new Exception("Wrong Central Directory signature");
        // Offsets are from the header start: +10 method, +16 the CRC that readInt skips, then
        // compressed size, size and three lengths, +42 local header offset; the name starts at
        // +46.
        pos += 10; //read method
        seek(pos);
        int mtd = readShort();
        pos += 6; //skip CRC, read sizes
        seek(pos);
        readInt();
        int csize = readInt();
        int sz = readInt();
        int flen = readShort();
        int elen = readShort();
        int clen = readShort();
        pos += 26; //read local header offset
        seek(pos);
        int vPos = readInt();
        if (flen > 255)
          throw new Exception("invalid FileNameLength");
        byte fstr[] = new byte[flen];
        read(fstr, 0, flen);
        // Skips past the name, extra field and comment to the next central header.
        pos = pos + 4 + flen + elen + clen;
        seek(pos);
        
        // map code page 866 bytes of the name back to Cyrillic characters
        StringBuffer enameB = new StringBuffer();

        for (int i = 0; i < fstr.length; i++)
        {
          int c = fstr[i] & 0xff;
          int b;
          if (c <= 127)
            b = c;
          else
          {
            // Reverses the packing map: byte 128 is below 224, so +64 gives 192, and +0x350 gives
            // 1040. Byte 224 gives 240 and then 1088.
            if (c >= 224)
              c += 16;
            else
              c += 64;
            b = c + 0x350;
          }
          enameB.append((char)b);
        }
        String name = enameB.toString();
        
        // Empty names and names ending in '/' are not added; extractAll creates folders from file
        // paths instead.
        if (flen > 0)
        {
          if (name.charAt(flen - 1) == '/')
          {
            //directory entries are skipped
          } else
          {
            f ze = new f(name);
            ze.do_(sz);//setUncompressedSize
            ze.if_(csize);//setCompressedSize 
            ze.for__2(mtd);//setCompressionMethod
            ze.for_(vPos);//local header offset
                      
            res.addElement(ze);
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new Exception("TZipFile.ReadEntries:" + e.getMessage());
    }
    return res;
  }


  /**
   * Little-endian; the scratch bytes are cleared first, so a short read near the end leaves zero
   * high bytes. The bytes 50 4B 05 06 give 0x06054b50.
   */
  public int readInt() throws Exception
  {
    tmp4[0] = 0;
    tmp4[1] = 0;
    tmp4[2] = 0;
    tmp4[3] = 0;
    read(tmp4, 0, 4);
    return bToInt(tmp4);
  }

  public int readShort() throws Exception
  {
    tmp4[0] = 0;
    tmp4[1] = 0;
    read(tmp4, 0, 2);
    return (tmp4[0] & 0xff) + ((tmp4[1] & 0xff) << 8);
  }

  /**
   * Clips len to the bytes left, so a read at the end returns 0. Outside the window it refills and
   * retries. A request that crosses the window's end copies the part it has, refills around the
   * new readPos and recurses for the rest.
   */
  public int read(byte[] b, int off, int len) throws Exception
  {
    if (readPos + len > totalSize)
    {
      len = totalSize - readPos;
    }
    if (len == 0)
    {
      return 0;
    }
    if ((readPos < bufStart) || (readPos >= bufStart + bufLen))
    {
      fillBuffer();
      return read(b, off, len);
    }
    int dif = (bufStart + bufLen) - readPos;
    if (dif >= len)
    {
      System.arraycopy(buffer, readPos - bufStart, b, off, len);
      readPos += len;
      return len;
    }
    System.arraycopy(buffer, readPos - bufStart, b, off, dif);
    readPos += dif;
    fillBuffer();
    return dif + read(b, off + dif, len - dif);
  }

  protected boolean fillBuffer() throws Exception
  {
    if (buffer.length == totalSize)
    {
      bufStart = 0;
    } else
    {
      // Places readPos in the middle of the window: readPos 1000000 with a 400000-byte buffer
      // gives bufStart 800000.
      bufStart = readPos - buffer.length / 2;
    }
    if (bufStart < 0)
    {
      bufStart = 0;
    }
    bufLen = totalSize - bufStart;
    if (bufLen > buffer.length)
    {
      bufLen = buffer.length;
    }

    try
    {
      if (bufLen > 0)
      {
        // Moves forward by rewinding and reading the skipped bytes into buffer in chunks of up to
        // its length; each refill therefore reads from the start of the file.
        zipFile.rewind();
        int skipSize = bufStart + stubLength;
        while (skipSize > 0)
        {
          int sz = skipSize;
          if (sz > buffer.length)
            sz = buffer.length;
          zipFile.in.readFully(buffer, 0, sz);
          skipSize -= sz;
        }
        zipFile.in.readFully(buffer, 0, bufLen);

        // For ".gif" paths, the first fill finds 'X','M','F','D' from index 5 on, moves the bytes
        // after it to the front, and reduces totalSize and bufLen, so later offsets are relative
        // to the archive after the stub.
        if (zipPath.endsWith(".gif") && stubLength == 0)
        {
          //remove stub.gif from begin
          for (int k = 5; k < bufLen - 3; k++)
          {
            if (buffer[k] == 'X' &&
                    buffer[k + 1] == 'M' &&
                    buffer[k + 2] == 'F' &&
                    buffer[k + 3] == 'D')
            {
              k += 4;
              for (int t = 0; t < bufLen - k; t++)
                buffer[t] = buffer[t + k];
              stubLength = k;
              totalSize -= k;
              bufLen -= k;
              break;
            }
          }
        }
      }
    } 
    catch (Exception e)
    {
      throw new Exception("ZipFile:preBuffer:" + e.getMessage());
    }
    return true;
  }

  /**
   * Only clamps and sets readPos to between 0 and totalSize; no I/O happens until read.
   */
  public void seek(int pos) throws IOException
  {
    if (pos > totalSize)
      pos = totalSize;
    if (pos < 0)
    {
      readPos = 0;
    } else
    {
      readPos = pos;
    }
  }

  /**
   * Checks the local signature and method and reads the name length (+26) and extra length (+28),
   * so it returns offset + 30 + name + extra. A header at 0 with a 5-byte name and no extra gives
   * 35.
   */
  private final int localDataOffset(f ze) throws Exception
  {

    if (ze.goto_() + ze.else_() > totalSize)
    {
      throw new Exception("Not enought compressed data");
    }

    seek((int)ze.goto_());
    int sig = readInt();
    if (sig != LOCAL_HEADER_SIG)
    {
      throw new Exception("invalid local signature");
    }
    int pos = (int)ze.goto_() + 4;
    pos = pos + 2 + 2;
    seek(pos);
    int mtd = readShort();
    if (ze.new_() != mtd)
    {
      throw new Exception("compression metod mismatch");
    }
    pos = pos + 18;
    seek(pos);
    int flen = readShort();
    if (ze.case_().length() != flen)
    {
      throw new Exception("filename length mismatch");
    }
    int elen = readShort();
    return pos + 2 + 2 + flen + elen;
  }

  public void extractEntry(f ze, String name) throws Exception
  {
     // Returns without writing anything when totalMemory is below 250000.
     if (Runtime.getRuntime().totalMemory()<250000)
      return;
    
    FileAccess fs = FileAccess.open(name);
    fs.create();
    seek(localDataOffset(ze));

    byte buf1[] = new byte[50000];
    byte buf2[] = new byte[50000];
    int sizeLeft = (int)ze.byte_();
    // Countdown shown in the row; 120000 gives 2.
    remainingChunks = sizeLeft / buf1.length;
    // Method 0 copies byte_() bytes through a single array of that size.
    if (ze.new_() == 0)
    {
      buf1 = new byte[(int)ze.byte_()];       
      read(buf1, 0, buf1.length);
      fs.out.write(buf1, 0, (int)ze.byte_());
    } else
    {
      Inflater inf = new Inflater(true);
      inf.reset();
      int compressedLeft = (int)ze.else_();      
      // Each pass feeds up to 50000 bytes of input when the inflater needs input, takes up to 50000
      // output bytes, writes them and counts sizeLeft down by that amount until it reaches 0.
      while (sizeLeft > 0)
      {
        if (inf.needsInput())
        {
          int sz = buf1.length;
          if (sz > compressedLeft)
            sz = compressedLeft;        
          read(buf1, 0, sz);
          inf.setInput(buf1, 0, sz);
          compressedLeft -= sz;      
        }
        int unz = inf.inflate(buf2, 0, buf2.length);
        if (unz > 0)
        {
          fs.out.write(buf2, 0, unz);
          fs.out.flush();
          
          owner.set(itemIndex, currentName+" - "+remainingChunks--, null);
          
          // Closes the file and returns right away when the owner is cancelled.
          if (owner.cancelled)
          {
            fs.close();
            return;
          }
          sizeLeft -= unz;
        }
      }      
    }  
    fs.close();
  }
  
  public void extractAll(UnzipScreen owner, String path) throws Exception 
  {
    this.owner = owner;
    
    for (int i = 0; i < entries.size(); i++)
    {
      f ze = (f) entries.elementAt(i);
      if (ze.W)
      { 
        currentName = ze.case_();
                
        // With unzipPath set, only the last segment is kept, so every file lands directly in path.
        if (Settings.instance.getBoolean("unzipPath",  true))
        {
          int pos = currentName.lastIndexOf('/');
          if (pos > 0)
            currentName = currentName.substring(pos + 1);
        } else
        {
          // entries that would leave the target folder are not extracted
          if (hasParentSegment(currentName))
            continue;

          int lastPos = 0;
          int pos;

          // create every parent folder of the entry
          while ((pos = currentName.indexOf('/', lastPos)) != -1)
          {
            lastPos = pos + 1;
            if (pos == 0)
              continue;
                
            String makePath = MainMidlet.fileBrowser.currentPath + currentName.substring(0, pos);              
            System.out.println("mkdir:"+makePath);
            if (!FileAccess.open(makePath).mkdir())
            {
              System.out.println("mkdir error: " + makePath);
            }
          }
        }
        
        this.itemIndex = owner.append(currentName, null);
        System.out.println("path:"+path);
        System.out.println("file:"+currentName);
        extractEntry(ze, path + currentName);
        
        // An entry cut short by cancelling keeps its last countdown row.
        if (!owner.cancelled)
          owner.set(itemIndex,  currentName + " - OK", null);
      }
      // Cancelling is checked after each entry as well as inside extractEntry.
      if (owner.cancelled)
        break;
    }   
  }  
  
  
  /**
   * Splits on both '/' and '\\'; true only when a segment is exactly "..". "a/../b" is true,
   * "a/..b" is false; i == len checks the last segment.
   */
  private static boolean hasParentSegment(String name)
  {
    int start = 0;
    int len = name.length();
    for (int i = 0; i <= len; i++)
    {
      if (i == len || name.charAt(i) == '/' || name.charAt(i) == '\\')
      {
        if (i - start == 2 && name.charAt(start) == '.' && name.charAt(start + 1) == '.')
          return true;
        start = i + 1;
      }
    }
    return false;
  }

  /**
   * Little-endian: a[0] is the lowest byte.
   */
  private int bToInt(byte a[])
  {
    return (a[0] & 0xff) + ((a[1] & 0xff) << 8) + ((a[2] & 0xff) << 16) + ((a[3] & 0xff) << 24);
  }
}
