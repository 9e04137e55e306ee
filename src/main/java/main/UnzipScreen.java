/*
 * Lists the entries of one archive, every row marked at first. Unzip marks the entries of the
 * marked rows and extracts them on a background thread into the browser's folder, with ZipReader
 * adding one progress row an entry; Break swaps in for Unzip meanwhile. Back and Break set
 * cancelled, which ZipReader reads after each chunk and entry.
 */
package main;

import b.a.a.f;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class UnzipScreen extends List implements CommandListener, Runnable
{
  Command unzipCommand, breakCommand;
  ZipReader zip;
  public boolean cancelled = false;

  public UnzipScreen(String path) throws Exception
  {
    super(MainMidlet.strings.get("Unzip"), List.MULTIPLE);
    zip = new ZipReader(path);
    setCommandListener(this);
    addCommand(new Command(MainMidlet.strings.get("Back"), Command.BACK, 1));
    addCommand(unzipCommand = new Command(MainMidlet.strings.get("Unzip"), Command.OK, 1));
    breakCommand = new Command(MainMidlet.strings.get("Break"), Command.SCREEN, 1);
    for (int i = 0; i < zip.entries.size(); i++)
      setSelectedIndex(append(((f) zip.entries.elementAt(i)).case_(), null), true);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (command.getCommandType() == Command.BACK)
    {
      cancelled = true;
      MainMidlet.fileBrowser.show(true);
    } else if (command == breakCommand)
      cancelled = true;
    else if (command == unzipCommand)
    {
      // After a run the rows are progress rows, which name no entry: the marks stay as they were.
      for (int i = 0; i < size(); i++)
      {
        f entry = zip.findEntry(getString(i));
        if (entry != null)
          entry.W = isSelected(i);
      }
      new Thread(this).start();
    }
  }

  public void run()
  {
    cancelled = false;
    deleteAll();
    removeCommand(unzipCommand);
    addCommand(breakCommand);
    try
    {
      zip.extractAll(this, MainMidlet.fileBrowser.currentPath);
    } catch (Exception e)
    {
      MainMidlet.showError(e.getMessage());
    }
    removeCommand(breakCommand);
    addCommand(unzipCommand);
  }
}
