/*
 * Told by Dialog how it was closed.
 */
package app.ui;

public interface DialogListener
{
  /**
   * result 1 is OK, 0 Cancel; text is the edited text, or null for a message.
   */
  void onDialogResult(int id, int result, String text);
}
