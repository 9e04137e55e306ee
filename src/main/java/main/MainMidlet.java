/*
 * Creates the app's shared state and routes the file browser's commands. The constructor fills the
 * static fields (instance, settings, strings, display, fileBrowser) that the other screens read.
 * Choosing a file whose name matches the extension filter opens an UnzipScreen; choosing any other
 * file adds it to selectedFiles, the list PackListScreen packs. "Add folder" adds a folder's files
 * recursively, and commands not handled here are passed on to the browser.
 */
package main;

import app.ui.Dialog;
import app.ui.DialogListener;
import app.util.FileAccess;
import app.util.FileBrowser;
import app.util.FileChooserListener;
import app.util.Lang;
import app.util.Settings;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Zipping MIDlet
 */
public class MainMidlet extends MIDlet implements FileChooserListener, CommandListener,  DialogListener
{
  public static MainMidlet instance;
  public static Display display;
  public static FileBrowser fileBrowser;
  public static Runnable worker;
  public static Settings settings;
  public static Lang strings;
  
  Command listCommand,  exitCommand,  aboutCommand,  configCommand,  addFolderCommand;
    
  /**
   * Full path strings shared with PackListScreen; entries are appended without a duplicate check.
   */
  public static Vector selectedFiles = new Vector();
  
  public MainMidlet()
  {
    instance = this;    
    settings = new Settings();  
    strings = new Lang();  
    display = Display.getDisplay(this);    
    fileBrowser = new FileBrowser(display,  this, false, false);
    fileBrowser.addCommand(listCommand = new Command(strings.get("List"),  Command.ITEM,  1));
    fileBrowser.addCommand( addFolderCommand = new Command(strings.get("Add folder"),  Command.ITEM,  1));    
    fileBrowser.addCommand( configCommand = new Command(strings.get("Config"),  Command.ITEM, 1));    
    fileBrowser.addCommand( aboutCommand = new Command(strings.get("About"),  Command.ITEM, 1));
    fileBrowser.addCommand(  exitCommand = new Command(strings.get("Exit"),  Command.ITEM, 1));
    fileBrowser.setCommandListener(this);
    b.a.a.d.a();
  }

  public void startApp()
  {
    fileBrowser.show(true);
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }
  
  /**
   * Saves the settings before notifyDestroyed, then clears instance.
   */
  public static void exitApp()
  {
    settings.save();
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  
  public static void showError(String msg)
  {
    Alert alert = new Alert(strings.get("Error"), msg, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    display.setCurrent(alert);
  }

  public void commandAction(Command command,  Displayable displayable)
  {       
     if (command == exitCommand)
    {
      // The browser path is stored under "path" only when savePath is set.
      if (settings.getBoolean("savePath",  true))
        settings.setString("path",  fileBrowser.currentPath);
      exitApp();
      return;
    } else if (command == aboutCommand)
    {
      // The version comes from the MIDlet-Version application property.
      Dialog.showMessage(100,  display,  this,  strings.get("About"),
              "JZipMan " + getAppProperty("MIDlet-Version") + '\n' +
              "Copyright (c) Jane Doe 2006\n" +
              "Using:\n" +
              "ZipLib\nCopyright (c) 2003 Asoft ltd.\n" +
              "Code from\n" +
              "TMyFile library for J2ME\nCopyright (C) 2005 by John Doe",
              0);       
      return;
    } else if (command == configCommand)
    {
      display.setCurrent(new ConfigForm());
      return;
    } else if (command == listCommand)
    {
      display.setCurrent(new PackListScreen());
      return;
    } else if (command == addFolderCommand)
    {
      // The folder path is the current path plus the selected row's name and '/'. This branch does
      // not return, so the command then also reaches the browser.
      scanFolder(fileBrowser.currentPath + fileBrowser.getString(fileBrowser.getSelectedIndex()) + '/');
    }
        
    fileBrowser.commandAction(command, displayable);
  }

  /**
   * Entries ending in '/' are scanned recursively, depth first. "/e:/x/" holding "a.txt" and
   * "sub/" adds "/e:/x/a.txt" and then the files under "/e:/x/sub/". A null or empty listing adds
   * nothing.
   */
  private void scanFolder(String path)
  {
    String flist[] = FileAccess.open(null).list(path);
    if (flist == null || flist.length <= 0)
      return;
    for (int i = 0; i < flist.length; i++)
    {
      if (flist[i].endsWith("/"))
        scanFolder(path + flist[i]);
      else
        selectedFiles.addElement(path + flist[i]);
    }
  }

  public void onFileChosen(int id,  int result,  int fileType,  String path)
  {
    // Only result 1 is handled.
    if (result == 1)
    {      
      if (FileBrowser.matchesFilter(Settings.instance.getString("filter", ConfigForm.DEFAULT_EXTENSIONS), path))
      {
        UnzipScreen screen;
        try
        {
          screen = new UnzipScreen(path);
        } catch (Exception e)
        {
          // If UnzipScreen cannot be built, its exception message is shown and nothing is added to
          // the selection.
          showError(e.getMessage());
          return;
        }       
        display.setCurrent(screen);
        return;
      }
      
      // Files that do not match the filter join the pack selection, and the browser is shown
      // again.
      selectedFiles.addElement(path);
      fileBrowser.show(false);               
    }    
  }

  public void onDialogResult(int id,  int result,  String text)
  {
  }  
}
