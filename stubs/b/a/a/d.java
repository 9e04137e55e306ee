/*
 * Stand-in for the outside zip library, which no registry serves: its start-up call. The output
 * stream of this stand-in hands its work to java.util.zip, which needs no setting up, so there is
 * nothing to do here.
 */
package b.a.a;

public class d
{
  public static void a()
  {
  }
}
