package main;

import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MainMidlet in MicroEmulator's headless runner, with the emulated memory card in a new
 * folder, and works its screens through their commands as the emulator does on a key press.
 */
public abstract class EmulatorTest
{
  /** The key code of the phone's select key. */
  static final int SELECT_KEY = -5;

  /** The emulated drive "/e/". */
  static File drive;

  @BeforeClass
  public static void startMidlet() throws Exception
  {
    makeHome();
    start();
  }

  /** Points user.home, and so the emulated memory card and RMS, at a new folder. */
  static void makeHome() throws Exception
  {
    File home = Files.createTempDirectory("jzipman").toFile();
    System.setProperty("user.home", home.getPath());
    drive = new File(home, ".microemulator/filesystem/e");
    drive.mkdirs();
  }

  static void start()
  {
    run("--appclassloader", "system", "main.MainMidlet");
  }

  /** Starts the emulator on a MIDlet class or jar and waits for the file browser. */
  static void run(String... args)
  {
    String[] all = {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem"};
    all = Arrays.copyOf(all, all.length + args.length);
    System.arraycopy(args, 0, all, all.length - args.length, args.length);
    Headless.main(all);
    waitFor(List.class);
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Waits until a screen of that type is current, and gives it. */
  static <T> T waitFor(Class<T> type)
  {
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;)
    {
      Displayable current = display().getCurrent();
      if (type.isInstance(current))
        return type.cast(current);
      sleep(20);
    }
    fail("no " + type.getSimpleName() + " shown, but " + display().getCurrent());
    return null;
  }

  static void waitFor(Displayable screen)
  {
    for (long end = System.currentTimeMillis() + 10000; display().getCurrent() != screen;)
    {
      if (System.currentTimeMillis() > end)
        fail(screen + " not shown, but " + display().getCurrent());
      sleep(20);
    }
  }

  static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
    } catch (InterruptedException e)
    {
      throw new RuntimeException(e);
    }
  }

  /** The command with that label on the current screen, or null. */
  static Command command(String label)
  {
    settle();
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++)
    {
      Command command = ((CommandUI) commands.elementAt(i)).getCommand();
      if (command.getLabel().equals(label))
        return command;
    }
    return null;
  }

  /** Presses the command with that label on the current screen. */
  static void press(String label)
  {
    Command command = command(label);
    if (command == null)
      fail("no command " + label + " on " + display().getCurrent());
    display().commandAction(command, display().getCurrent());
    settle();
  }

  /** Highlights the row with that text in the current list and presses the select key. */
  static void choose(String row)
  {
    highlight(row);
    display().keyPressed(SELECT_KEY);
    display().keyReleased(SELECT_KEY);
    settle();
  }

  /** Waits until the events queued so far have been handled. */
  static void settle()
  {
    CountDownLatch handled = new CountDownLatch(1);
    display().getDisplay().callSerially(handled::countDown);
    try
    {
      handled.await(10, TimeUnit.SECONDS);
    } catch (InterruptedException e)
    {
      throw new RuntimeException(e);
    }
  }

  static void highlight(String row)
  {
    settle();
    List list = (List) display().getCurrent();
    for (int i = 0; i < list.size(); i++)
      if (list.getString(i).equals(row))
      {
        list.setSelectedIndex(i, true);
        return;
      }
    fail("no row " + row + " in " + list.getTitle());
  }

  /** Opens "/e/" + folder in the browser from the drives, going up first. */
  static void browse(String... folders)
  {
    MainMidlet.fileBrowser.currentPath = "/";
    MainMidlet.fileBrowser.show(true);
    choose("e");
    for (String folder : folders)
      choose(folder);
  }

  static File write(String path, String text) throws Exception
  {
    File file = new File(drive, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }
}
