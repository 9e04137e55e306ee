/*
 * The app's settings as key/value strings, kept in one record of an RMS record store so that they
 * last across starts. The constructor loads them and save() writes them back.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Settings are kept in memory until save() is called; a value put with setString or setInt changes
 * nothing in the record store on its own.
 */
public class Settings
{
  /**
   * The constructor sets this to the newest instance. Lang and FileBrowser read it in their
   * constructors, so a Settings must be built before either of them, or they throw
   * NullPointerException.
   */
  public static Settings instance;

  private static final String STORE_NAME = "settings";

  private Hashtable values = new Hashtable();

  public Settings()
  {
    // Assigned before loading, so the instance is set even when the store can't be read.
    instance = this;
    try
    {
      // With create true the store is made when it is missing, so a first start finds zero records
      // and keeps the table empty.
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      if (store.getNumRecords() > 0)
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Record 1 holds an int count and then that many writeUTF key/value pairs, the layout
        // save() writes. Pairs read before a failure stay in the table.
        for (int count = in.readInt(); count > 0; count--)
          values.put(in.readUTF(), in.readUTF());
      }
      store.closeRecordStore();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Rewrites the whole table into record 1, in the Hashtable's enumeration order. Errors are only
   * printed, so a caller can't tell that the values weren't kept.
   */
  public void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(values.size());
      for (Enumeration keys = values.keys(); keys.hasMoreElements();)
      {
        String key = (String) keys.nextElement();
        out.writeUTF(key);
        out.writeUTF((String) values.get(key));
      }
      byte[] record = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      // Record IDs in a store start at 1, so the first addRecord makes the record the constructor
      // reads.
      if (store.getNumRecords() > 0)
        store.setRecord(1, record, 0, record.length);
      else
        store.addRecord(record, 0, record.length);
      store.closeRecordStore();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String getString(String key, String defaultValue)
  {
    String value = (String) values.get(key);
    return value == null ? defaultValue : value;
  }

  public boolean getBoolean(String key, boolean defaultValue)
  {
    String value = (String) values.get(key);
    // Only the exact string "true" gives true; "TRUE" or "1" give false.
    return value == null ? defaultValue : value.equals("true");
  }

  public int getInt(String key, int defaultValue)
  {
    String value = (String) values.get(key);
    // A stored value that isn't a decimal int throws NumberFormatException.
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  public void setString(String key, String value)
  {
    values.put(key, value);
  }

  public void setBoolean(String key, boolean value)
  {
    values.put(key, value ? "true" : "false");
  }

  public void setInt(String key, int value)
  {
    values.put(key, Integer.toString(value));
  }
}
