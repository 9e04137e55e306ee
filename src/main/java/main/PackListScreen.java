/*
 * Shows the files chosen for packing and writes them into one archive on a background thread.
 * Commands either edit MainMidlet.selectedFiles (delete the selected row, clear all) or open a
 * filename Dialog. When the dialog returns result 1, onDialogResult stores the path and starts
 * run, which swaps Pack, Pack to GIF, Delete and Clear for Break, calls packArchive and then
 * restores the list and commands.
 * packArchive opens the target, may write a GIF stub first, and sends each selected file through
 * packFile into zipOut, with one progress row per file. The cancelled flag is shared between the
 * UI thread and the worker and is read after each file.
 */
package main;

import app.ui.Dialog;
import app.ui.DialogListener;
import app.util.FileAccess;
import b.a.a.e;
import b.a.a.f;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PackListScreen extends List implements CommandListener, DialogListener, Runnable
{
  /**
   * breakCommand is created in initCommands but is only on the screen while run is packing.
   */
  Command deleteCommand,  packCommand,  clearCommand,  packGifCommand, breakCommand; 
  /**
   * Created anew by packArchive for each run; packFile writes into it, so packFile only works
   * after packArchive has set it up.
   */
  e zipOut;
  /**
   * Carries the chosen archive path from onDialogResult to run, which takes no arguments.
   */
  String pendingPath;
  int fileCount = 0;
  /**
   * Set by Back and Break on the UI thread, reset at the start of run, and read by packArchive
   * after each file.
   */
  boolean cancelled = false;
  
  /**
   * Exceptions from initCommands are printed and swallowed, so the screen is still built if a
   * command fails to be added.
   */
  public PackListScreen()
  {    
    super(MainMidlet.strings.get("List to pack"),  List.IMPLICIT);
    
    try
    {
      initCommands();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }
   
  private void initCommands() throws Exception
  {
    setCommandListener(this);
    addCommand(new Command(MainMidlet.strings.get("Back"),  Command.BACK, 1));
    addCommand(packCommand = new Command(MainMidlet.strings.get("Pack"),  Command.OK, 1));
    addCommand(packGifCommand = new Command(MainMidlet.strings.get("Pack to GIF"),  Command.ITEM, 1));
    // Delete is the select command, so choosing a row in this implicit list removes that file from
    // the selection.
    setSelectCommand( deleteCommand = new Command(MainMidlet.strings.get("Delete"),  Command.ITEM, 1));     
    addCommand(clearCommand = new Command(MainMidlet.strings.get("Clear"),  Command.ITEM, 1));
    breakCommand = new Command(MainMidlet.strings.get("Break"),  Command.SCREEN, 1);  
    refreshList();
  }
  
  /**
   * Rebuilds the rows from selectedFiles so that row i matches vector element i, which the delete
   * branch relies on when it removes getSelectedIndex().
   */
  void refreshList()
  {
    deleteAll();
    for (int i = 0; i < MainMidlet.selectedFiles.size(); i++)
      append((String) MainMidlet.selectedFiles.elementAt(i),  null);
  }
  
  
  /**
   * Always returns true; failures come out as IOException. The file is written in chunks of up to
   * 50000 bytes, and its own list row shows a countdown and then "OK".
   */
  boolean packFile(String name) throws IOException
  {    
    FileAccess fs = FileAccess.open(name);
    
    // With zipPath set, only the text after the last slash is kept, so "/e:/docs/a.txt" becomes
    // "a.txt". Otherwise the browser's current folder prefix is removed, and files from subfolders
    // keep their relative path.
    if (MainMidlet.settings.getBoolean("zipPath",  true))
    {
      int pos = name.lastIndexOf('/');
      if (pos > 0)
        name = name.substring(pos + 1);
    } else
    {
      if (name.startsWith(MainMidlet.fileBrowser.currentPath))
        name = name.substring(MainMidlet.fileBrowser.currentPath.length());
    }
    
    System.out.println("packing file: " + name);
       
    int index = append(name,  null);
    // map Cyrillic characters to code page 866 for the entry name
    StringBuffer entryName = new StringBuffer(name.length());

    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c > 127)
      {
        // Example: char 0x0410 (1040) minus 848 gives 192, which is below 0xF0, so minus 64 gives
        // 128. Char 1088 gives 240 and then 224. Characters up to 127 pass unchanged.
        c = (char)(c - 848);
        if (c >= 0x00f0)
          c -= 16;
        else
          c -= 64;
      }
      entryName.append(c);
    }
    
    f ze = new f(entryName.toString());
          
    zipOut.for__2(ze);
    
    fs.openRead();
    
    byte[] buf = new byte[50000];    
    int fileSize = (int)fs.size();
    // Countdown shown in the row, capped at 100; a 120000-byte file gives 2 and shows 2, 1, 0 over
    // chunks of 50000, 50000 and 20000.
    int chunkCount = fileSize / buf.length;
    
    if (chunkCount > 100)
      chunkCount = 100;
      
    
    while (fileSize > 0)
    {
      int sz = buf.length;
      if (sz > fileSize)
        sz = fileSize;
      
      // A new array of exactly sz bytes is allocated for each chunk, so the last, shorter chunk
      // gets a smaller array.
      buf = new byte[sz];
      fs.in.readFully(buf, 0, sz);
      
      set(index,  name + " - " + chunkCount--,  null);
       
      zipOut.write(buf, 0, sz);     
      fileSize = fileSize - sz;      
    }   
    
    fs.close();    
    set(index,  name + " - OK",  null);
       
    return true;    
  }
  
  void packArchive(String fname)
  {
    long t = System.currentTimeMillis();
    FileAccess fs = FileAccess.open(fname);
    try
    {
      fs.create();
      // For ".gif" targets, 47 bytes from the /stub.gif resource are written ahead of the archive
      // data; ZipReader strips a leading stub when it reads ".gif" paths.
      if (fname.endsWith(".gif"))
      {      
        byte[] stub = new byte[47];
        InputStream inp = getClass().getResourceAsStream("/stub.gif");
        new DataInputStream(inp).readFully(stub);
        inp.close();
        fs.out.write(stub);
      }      
      zipOut = new e(fs.out);
      // deflated
      zipOut.a(8);
      // The level comes from the "level" setting edited in ConfigForm, with 6 as the default.
      zipOut.do__2(MainMidlet.settings.getInt("level",  6));
      
      for (int i = 0; i < MainMidlet.selectedFiles.size(); i++)
      {
        packFile((String) MainMidlet.selectedFiles.elementAt(i));
        zipOut.flush();
        // Cancelling is only checked between files, so the current file finishes, and the archive
        // is still finished and closed afterwards.
        if (cancelled)
          break;
      }
      
      zipOut.a();     
      zipOut.flush();    
      zipOut.close();           
    } catch (Exception e)
    {
       // On any exception the target is closed, the error is shown and no completion alert follows.
       try
       {
         fs.close();
       } catch (IOException closeError)
       {
       }
       MainMidlet.showError(MainMidlet.strings.get("Packing error")  + e.getMessage());
        return; 
    }      
    
    // Shows the elapsed whole seconds; 12500 ms shows 12.
    Alert alert = new Alert(MainMidlet.strings.get("Complete"),  "Time remains: " + (System.currentTimeMillis() - t) / 1000,  
            null,  AlertType.INFO);
    alert.setTimeout(Alert.FOREVER);
    
    MainMidlet.display.setCurrent(alert);
    
        
  }
  
 
  public void commandAction(Command command,  Displayable displayable)
  {
    // Back and Break set cancelled before anything else; a running pack stops after its current
    // file.
    if (command.getCommandType() == Command.BACK)
    {
      cancelled = true;
      MainMidlet.fileBrowser.show(true);
      return;
    }
    else if (command == breakCommand)
    {
      cancelled = true;
      return;
    }
    // Pack, delete and clear do nothing while the selection is empty.
    if (MainMidlet.selectedFiles.size() == 0)
      return;      
        
    if (command.getCommandType() == Command.OK || command == packGifCommand)
    {       
        // Proposes "jzipman.zip", or "jzipman.zip.gif" for GIF, in the current browser folder.
        // Packing starts only from onDialogResult.
        String archPath = MainMidlet.fileBrowser.currentPath + "jzipman.zip";
        if (command == packGifCommand)
          archPath += ".gif";
        new Dialog(0,  MainMidlet.display, this,  "Zip " +  
                MainMidlet.strings.get("Filename"),  archPath, 2, true);       
      
    } 
    
    if (command == deleteCommand)
    {
      MainMidlet.selectedFiles.removeElementAt(getSelectedIndex());
      refreshList();
      return;
    } 
    
    if (command == clearCommand)
    {
      MainMidlet.selectedFiles.removeAllElements();
      refreshList();
      return;
    } 
  }

  public void onDialogResult(int id,  int result,  String path)
  {
    // Only result 1 starts packing; any other result leaves the screen unchanged.
    if (result == 1)
    {
       pendingPath = path;
       new Thread(this).start();  
    }
  }

  public void run()
  {
    cancelled = false;
    // The rows are cleared so packFile can append progress rows; refreshList puts the selection
    // back after packing.
    deleteAll();
    removeCommand(packCommand);
    removeCommand(packGifCommand);
    setSelectCommand(List.SELECT_COMMAND);
    removeCommand(clearCommand);
    addCommand(breakCommand);
    packArchive(pendingPath);
    refreshList();
    removeCommand(breakCommand);
    addCommand(packCommand);
    addCommand(packGifCommand);
    setSelectCommand(deleteCommand);
    addCommand(clearCommand);
  }
}
