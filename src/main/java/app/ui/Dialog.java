/*
 * A screen that asks for a line of text (OK and Cancel) or shows a message (OK). It shows itself
 * at once; when closed it makes the screen that was current before it current again and then
 * tells its DialogListener the result.
 */
package app.ui;

import app.util.Lang;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class Dialog extends Form implements CommandListener
{
  private int id;
  private Display display;
  private DialogListener listener;
  private Displayable previous;
  private Command okCommand;
  private TextField textField;

  private Dialog(int id, Display display, DialogListener listener, String title)
  {
    super(title);
    this.id = id;
    this.display = display;
    this.listener = listener;
    addCommand(okCommand = new Command(Lang.lookup("OK"), Command.OK, 1));
    setCommandListener(this);
  }

  /**
   * Asks for a line of text, proposing text.
   */
  public Dialog(int id, Display display, DialogListener listener, String title, String text, int type, boolean flag)
  {
    this(id, display, listener, title);
    append(textField = new TextField(null, text, 256, TextField.ANY));
    addCommand(new Command(Lang.lookup("Cancel"), Command.CANCEL, 1));
    show();
  }

  public static void showMessage(int id, Display display, DialogListener listener, String title, String text, int type)
  {
    Dialog dialog = new Dialog(id, display, listener, title);
    dialog.append(text);
    dialog.show();
  }

  /**
   * Takes the current screen once the screen changes asked for so far are done: the emulator's
   * command menu asks to show the screen again before it hands on the command that opens the
   * dialog, so the current screen is still the menu until then.
   */
  private void show()
  {
    display.callSerially(new Runnable()
    {
      public void run()
      {
        previous = display.getCurrent();
        display.setCurrent(Dialog.this);
      }
    });
  }

  public void commandAction(Command command, Displayable displayable)
  {
    display.setCurrent(previous);
    listener.onDialogResult(id, command == okCommand ? 1 : 0, textField == null ? null : textField.getString());
  }
}
