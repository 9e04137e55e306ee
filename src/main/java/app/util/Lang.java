/*
 * The screens' strings. The screens pass the English text as the key; with the "locale" setting on,
 * the translation for the device's language (microedition.locale) is loaded from the resource
 * /lang/<language>.txt, plain key=value lines in UTF-8. A key with no translation comes back as
 * it is.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class Lang
{
  private static Lang instance;

  private Hashtable translations = new Hashtable();

  public Lang()
  {
    instance = this;
    String locale = System.getProperty("microedition.locale");
    if (Settings.instance.getBoolean("locale", true) && locale != null && locale.length() >= 2)
      load("/lang/" + locale.substring(0, 2).toLowerCase() + ".txt");
  }

  private void load(String resource)
  {
    try
    {
      InputStream in = getClass().getResourceAsStream(resource);
      if (in == null)
        return;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      for (int n; (n = in.read(buf)) > 0;)
        bytes.write(buf, 0, n);
      in.close();
      String text = new String(bytes.toByteArray(), "UTF-8");
      int start = 0;
      while (start < text.length())
      {
        int end = text.indexOf('\n', start);
        if (end < 0)
          end = text.length();
        String line = text.substring(start, end);
        if (line.endsWith("\r"))
          line = line.substring(0, line.length() - 1);
        int eq = line.indexOf('=');
        if (eq > 0)
          translations.put(line.substring(0, eq), line.substring(eq + 1));
        start = end + 1;
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String get(String key)
  {
    String text = (String) translations.get(key);
    return text == null ? key : text;
  }

  public static String lookup(String key)
  {
    return instance.get(key);
  }
}
