/*
 * Stand-in for the outside zip library, which no registry serves: its start-up call. The entries,
 * the output stream and the inflater of this stand-in hand their work to java.util.zip, which
 * needs no setting up, so there is nothing to do here.
 */
package b.a.a;

public class d
{
  public static void a()
  {
  }
}
