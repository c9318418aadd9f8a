package syon.com.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

import server.Backend;

/**
 * The app's start command (see README), not a test: starts the backend stand-in on port 8089 (or
 * -Dport), opens the launcher Splash, follows it to the screen it opens and prints that screen.
 * Then it carries out the steps given in -Dsteps, separated by ";", printing the screen after each:
 * "type ID TEXT", "click ID [N]" (the N-th view with that id, as in a list), "pick ID N" (a
 * suggestion), "choose FILE" (the image picked in the gallery the app opened),
 * "watch ID" (the video plays to its end), "menu ID", "ok" (closes the alert) and "back".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    final Deque<Activity> screens = new ArrayDeque<>();
    /** What the app last asked of another app, such as the gallery. */
    Intent outside;

    @Test
    public void start() throws Exception {
        Backend backend = Screens.backend(Integer.getInteger("port", 8089));
        screens.push(Screens.open(Splash.class, null));
        follow();
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            Activity screen = screens.peek();
            switch (words[0]) {
                case "type":
                    Screens.type(screen, id(words[1]), words.length > 2 ? words[2] : "");
                    break;
                case "click":
                    Screens.click(screen, id(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 0);
                    break;
                case "pick":
                    Screens.pick(screen, id(words[1]), Integer.parseInt(words[2]));
                    break;
                case "choose":
                    Screens.choose(screen, outside, new File(words[1]));
                    break;
                case "watch":
                    VideoView video = Screens.view(screen, id(words[1]));
                    shadowOf(video).getOnCompletionListener().onCompletion(null);
                    break;
                case "menu":
                    shadowOf(screen).clickMenuItem(id(words[1]));
                    break;
                case "ok":
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                    break;
                case "back":
                    screen.onBackPressed();
                    break;
                default:
                    System.out.println("unknown step: " + step);
            }
            Screens.settle();
            follow();
        }
        backend.stop();
    }

    int id(String name) {
        int id = screens.peek().getResources().getIdentifier(name, "id", screens.peek().getPackageName());
        if (id == 0) throw new IllegalArgumentException("no view id " + name);
        return id;
    }

    /** Opens what the app started, drops what it finished, and prints the screen on top. */
    void follow() {
        for (Intent intent; (intent = Screens.started()) != null; ) {
            if (intent.getComponent() == null) {
                outside = intent;
                System.out.println("(the app opened " + intent.getAction() + " " + intent.getDataString() + ")");
            } else {
                int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                if ((intent.getFlags() & newTask) == newTask) screens.clear();
                screens.push(Screens.open(intent));
            }
        }
        while (screens.size() > 1 && screens.peek().isFinishing()) screens.pop();
        Activity screen = screens.peek();
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
        System.out.print(Screens.texts(screen));
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        if (Screens.alert() != null) System.out.println("alert: " + Screens.alert());
    }
}
