/*
 * Main menu form. It shows the logo and offers start, high scores, help, about, sound toggle and
 * exit. A resume command is added by returnToMenu whenever play is interrupted. The command
 * handler switches the display between this form, the game canvas, alerts and the high-score form.
 * When starting play, it either wakes the suspended render thread or first prepares a new game.
 * The sound command only flips Bounds.soundOn, which SoundPlayer checks on each play.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class IntroScreen extends Form implements CommandListener {
  private Game game;
  private Command startCommand;
  private Command resumeCommand;
  private Command highScoresCommand;
  private Command helpCommand;
  private Command aboutCommand;
  private Command exitCommand;
  private Command soundCommand;
  public static Image logo;
  public static Image iconImage;

  public IntroScreen(Game game) {
    super("AxionSpace");
    this.game = game;
    append(logo);
    startCommand = new Command(Strings.getString(Strings.START), Command.SCREEN, 1);
    // Created but not added here; returnToMenu adds it when play is interrupted.
    resumeCommand = new Command(Strings.getString(Strings.RESUME), Command.SCREEN, 2);
    highScoresCommand = new Command(Strings.getString(Strings.HIGH_SCORES), Command.SCREEN,3);
    helpCommand = new Command(Strings.getString(Strings.HELP), Command.SCREEN, 4);
    aboutCommand = new Command(Strings.getString(Strings.ABOUT), Command.SCREEN, 5);
    soundCommand = new Command(Strings.getString(Strings.SOUND), Command.SCREEN, 6);
    exitCommand = new Command(Strings.getString(Strings.EXIT), Command.EXIT, 1);
    addCommand(startCommand);
    addCommand(highScoresCommand);
    addCommand(helpCommand);
    addCommand(aboutCommand);
    addCommand(soundCommand);
    addCommand(exitCommand);
    setCommandListener(this);
  }

  public void returnToMenu() {
    // Adding a command that is already present has no effect, so repeated returns leave a single
    // resume entry.
    addCommand(resumeCommand);
    Game.display.setCurrent(Game.intro);
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command.equals(startCommand)) {
      // The resume entry is removed before play continues. If Bounds.canResume is set, the
      // suspended game is shown and woken; otherwise a new game is prepared first.
      removeCommand(resumeCommand);
      if (Bounds.canResume) {
        Game.display.setCurrent(Game.canvas);
        Game.canvas.resume();
      } else {
        Game.canvas.prepareLevel(true, this);
        Game.display.setCurrent(Game.canvas);
        // Forcing canvasReady true means the render thread's wait for a Graphics object is already
        // satisfied.
        Bounds.canvasReady = true;
        Game.canvas.resume();
      }
    } else if (command.equals(resumeCommand)) {
      // As with Start, a new game is prepared only when there is no interrupted one to continue.
      if (!Bounds.canResume) Game.canvas.prepareLevel(true, this);
      Game.display.setCurrent(Game.canvas);
      Bounds.canvasReady = true;
      Game.canvas.resume();
    } else if (command.equals(highScoresCommand)) {
      // Opens the table in mode 1, while the game-over path uses 0 or 2.
      HighScoreForm highScoreForm = new HighScoreForm(game, this, Strings.getString(Strings.HIGH_SCORES), 1);
      Game.display.setCurrent(highScoreForm);
    } else if (command.equals(helpCommand)) {
      StringBuffer sb = new StringBuffer();
      sb.append(Strings.getString(Strings.HELP_LINE_1)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_2)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_3)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_4)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_5)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_6)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_7)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_8)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_9)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_10)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_11)).append('\n');
      sb.append(Strings.getString(Strings.HELP_LINE_12)).append("\n\n");
      sb.append(Strings.getString(Strings.HELP_FOOTER)).append('\n');
      Alert alert = new Alert(Strings.getString(Strings.HELP),
        sb.toString(), null, AlertType.INFO);
      // The alert stays until dismissed, and the second setCurrent argument returns to this menu
      // afterwards.
      alert.setTimeout(Alert.FOREVER);
      Game.display.setCurrent(alert, this);
    } else if (command.equals(aboutCommand)) {
      StringBuffer sb = new StringBuffer();
      sb.append("AxionSpace\nVersion: 1.04.4\nCopyright (c) 2002 Sample Studio");
      Alert alert = new Alert(Strings.getString(Strings.ABOUT),
        sb.toString(), null, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      Game.display.setCurrent(alert, this);
    } else if (command.equals(soundCommand)) {
      // Takes effect on the next playSound call.
      Bounds.soundOn = !Bounds.soundOn;
    } else if (command.equals(exitCommand)) {
      game.exit();
    }
  }

}
