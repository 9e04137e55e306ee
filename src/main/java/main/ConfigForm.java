/*
 * Lets the user edit the app settings on a form: four checkbox options, the zip level and the list
 * of archive extensions. initForm loads the current values with the same defaults used elsewhere
 * (true for the flags, 6 for the level). OK writes them back, and both OK and Cancel return to the
 * file browser.
 */
package main;

import app.util.Lang;
import app.util.Settings;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ConfigForm extends Form implements CommandListener
{
  ChoiceGroup optionsGroup = new ChoiceGroup("Options",  ChoiceGroup.MULTIPLE);
  /**
   * Holds one numeric digit, so the stored level stays within 0 to 9.
   */
  TextField levelField = new TextField("Zip level",  "",  1,  TextField.NUMERIC);
  TextField extensionsField;
  /**
   * Semicolon-separated suffixes used as the default "filter"; MainMidlet passes the same default
   * to matchesFilter, so matching files open the unzip screen instead of being selected.
   */
  public static final String DEFAULT_EXTENSIONS=".zip;.zip.gif;.jar;.rar";
  
  public ConfigForm()
  {
    super(MainMidlet.strings.get("Config"));   
    
    try
    {
      initForm();
    } 
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void initForm() throws Exception
  {
    setCommandListener(this);
    
    addCommand(new Command("Cancel",  Command.CANCEL,  1));
    addCommand(new Command("OK",  Command.OK,  1));
    
    optionsGroup.setLabel(MainMidlet.strings.get("Options"));
    append(optionsGroup);   
    append(levelField);
    extensionsField = new TextField(Lang.lookup("Archive extensions"), Settings.instance.getString("filter", DEFAULT_EXTENSIONS), 50, TextField.ANY);
    append(extensionsField);

    optionsGroup.append(MainMidlet.strings.get("Zip: Ignore file path"),  null);   
    optionsGroup.append(MainMidlet.strings.get("UnZip: Ignore file path"),  null);  
    optionsGroup.append(MainMidlet.strings.get("Save path on exit"),  null);
    optionsGroup.append(MainMidlet.strings.get("Use locale"),  null);
    // The order must match the append order above and the indexes read in commandAction: 0
    // zipPath, 1 unzipPath, 2 savePath, 3 locale.
    boolean flags[] = {
      MainMidlet.settings.getBoolean("zipPath",  true), 
      MainMidlet.settings.getBoolean("unzipPath",  true),
      MainMidlet.settings.getBoolean("savePath",  true),
      MainMidlet.settings.getBoolean("locale",  true),
    };

    optionsGroup.setSelectedFlags(flags);
    levelField.setString(Integer.toString(MainMidlet.settings.getInt("level",  6)));
  }
  
  public void commandAction(Command command,  Displayable displayable)
  {
    if (command.getCommandType() == Command.CANCEL)
      MainMidlet.fileBrowser.show(false);
    else if (command.getCommandType() == Command.OK)
    {
      // Four slots, one for each option appended in initForm.
      boolean flags[] = new boolean[4];
      optionsGroup.getSelectedFlags(flags);
      MainMidlet.settings.setBoolean("zipPath",  flags[0]);
      MainMidlet.settings.setBoolean("unzipPath",  flags[1]);
      MainMidlet.settings.setBoolean("savePath",  flags[2]);
      MainMidlet.settings.setBoolean("locale",  flags[3]);

      // An empty or "-" field keeps the level stored before.
      try
      {
        MainMidlet.settings.setInt("level",  Integer.parseInt(levelField.getString()));
      } catch (NumberFormatException e)
      {
      }

      MainMidlet.settings.setString("filter", extensionsField.getString());

      MainMidlet.fileBrowser.show(false);
    } 
    
  }
}
