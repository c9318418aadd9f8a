package syon.com.orders;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import server.Backend;

/**
 * Drives the app's own screens under Robolectric, against the backend stand-in: waits for their
 * background tasks, opens the screens they start and reads what a screen shows.
 */
final class Screens {

    private Screens() {
    }

    /**
     * Starts the backend stand-in on a free port (or the given one) and points the app at it; the
     * user has granted the location permission.
     */
    static Backend backend(int port) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Backend backend = new Backend(port);
        Splash.siteUrl = backend.url();
        Splash.imgUrl = backend.url() + "images/";
        Splash.placesUrl = backend.url() + "place/autocomplete/";
        return backend;
    }

    /** Runs the main looper until no AsyncTask is left running or queued. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0, rounds = 0; quiet < 3; rounds++) {
            if (rounds > 1000) throw new AssertionError("background tasks did not finish");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The next activity the app started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app started last, as Android would. */
    static <T extends Activity> T next() {
        Intent intent = started();
        if (intent == null) throw new AssertionError("no screen was started");
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Every visible view with that id, in layout order; lists are laid out whole first. */
    static List<View> views(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
        settle();
    }

    static void click(Activity activity, int id) {
        click(activity, id, 0);
    }

    /** Clicks the n-th visible view with that id, for instance a row's button in a list. */
    static void click(Activity activity, int id, int n) {
        views(activity, id).get(n).performClick();
        settle();
    }

    /** Opens the suggestions of an auto-complete field and picks the n-th, as a tap would. */
    static void pick(Activity activity, int id, int n) {
        AutoCompleteTextView field = view(activity, id);
        field.showDropDown();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(n);
        settle();
    }

    /**
     * The device's gallery: an image's uri holds its file's path, as its "_data" column does, but
     * for an image that a provider keeps no path of (nodata=true in the uri).
     */
    public static class Gallery extends ContentProvider {
        static final String AUTHORITY = "gallery";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getBooleanQueryParameter("nodata", false) ? null : uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Answers the gallery that the app opened with that image file picked. */
    static void choose(Activity activity, Intent pick, File image) {
        choose(activity, pick, image, true);
    }

    /** As above; withPath false: the gallery's "_data" column is empty for the image. */
    static void choose(Activity activity, Intent pick, File image, boolean withPath) {
        Robolectric.buildContentProvider(Gallery.class).create(Gallery.AUTHORITY);
        Uri uri = new Uri.Builder().scheme("content").authority(Gallery.AUTHORITY).path(image.getAbsolutePath())
                .appendQueryParameter("nodata", String.valueOf(!withPath)).build();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    /** The message of the alert shown last, or null. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The visible texts of a screen, one per line: "id: text", or "id: [hint]" for an empty field. */
    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static String name(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                out.append(name(view)).append(shown.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
