/*
 * Exercises the business-listing form, the ads screen and the info screens reached from
 * MainActivity's options menu, against a local Backend started fresh for each test. Setup starts
 * the server on a free port, saves uId "7" so a user counts as signed in, and opens MainActivity
 * as home; teardown stops the server. Each test reaches its screen through fromMenu, drives fields
 * and pickers through Screens, then checks field errors, toasts, alerts and the rows and calls the
 * backend recorded.
 */
package syon.com.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {
    /**
     * Relative path, so it resolves against the working directory the tests run in.
     */
    static final File RED = new File("stubs/server/images/red.png");
    /**
     * A new server each test; its calls list and table(...) rows show what the app sent.
     */
    Backend backend;
    Context app = RuntimeEnvironment.getApplication();
    Activity home;

    /**
     * Screens.backend runs first because it points Splash's URLs at the new server before any
     * screen uses them; port 0 lets it take any free port.
     */
    @Before
    public void signedInUserAtHome() throws Exception {
        backend = Screens.backend(0);
        Globals.savePreferences(app, "uId", "7");
        home = Screens.open(MainActivity.class, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Clicks the item on home, then Screens.next opens the started activity and waits for its
     * background tasks; it fails with AssertionError if the item started nothing.
     */
    Activity fromMenu(int item) {
        shadowOf(home).clickMenuItem(item);
        return Screens.next();
    }

    static String text(Activity activity, int id) {
        return Screens.<TextView>view(activity, id).getText().toString();
    }

    /**
     * Null when the field has no error set, so a test can tell "no error" from an empty message.
     */
    static String error(Activity activity, int id) {
        CharSequence error = Screens.<TextView>view(activity, id).getError();
        return error == null ? null : error.toString();
    }

    void chooseImage(Activity form, int button, File image) {
        chooseImage(form, button, image, true);
    }

    /**
     * Asserts the app asked for ACTION_PICK before answering it; withPath false makes the gallery
     * give no "_data" path for the image.
     */
    void chooseImage(Activity form, int button, File image, boolean withPath) {
        Screens.click(form, button);
        Intent pick = Screens.started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Screens.choose(form, pick, image, withPath);
    }

    @Test
    public void theFormChecksItsFieldsInOrderAndNeedsAllThreeImages() {
        Activity form = fromMenu(R.id.action_business);
        Screens.click(form, R.id.btn_sub);
        assertEquals("Enter Name", error(form, R.id.edt_uname));
        Screens.type(form, R.id.edt_uname, "Asha Foods");
        Screens.type(form, R.id.edt_uphone, "call me");
        Screens.click(form, R.id.btn_sub);
        assertEquals("Enter phone", error(form, R.id.edt_uphone));
        Screens.type(form, R.id.edt_uphone, "9876500000");
        Screens.click(form, R.id.btn_sub);
        assertEquals("Enter Email", error(form, R.id.edt_uemail));
        Screens.type(form, R.id.edt_uemail, "foods@example.com");
        Screens.click(form, R.id.btn_sub);
        assertEquals("Enter Category", error(form, R.id.cate_list));
        Screens.type(form, R.id.cate_list, "Restaurants");
        Screens.click(form, R.id.btn_sub);
        assertEquals("Select All Image First!", ShadowToast.getTextOfLatestToast());

        // Two of three images still fail the check; resetting the toast before each click makes
        // sure the message comes from that click.
        chooseImage(form, R.id.img1, RED);
        chooseImage(form, R.id.img2, RED);
        ShadowToast.reset();
        Screens.click(form, R.id.btn_sub);
        assertEquals("Select All Image First!", ShadowToast.getTextOfLatestToast());
        // The third image comes without a gallery path, and the form still refuses, so such an
        // image does not count as chosen.
        chooseImage(form, R.id.img3, RED, false);
        ShadowToast.reset();
        Screens.click(form, R.id.btn_sub);
        assertEquals("Select All Image First!", ShadowToast.getTextOfLatestToast());
        // No insertbusiness1 call reached the server.
        assertFalse(backend.calls.contains("insertbusiness1"));
    }

    @Test
    public void aNewListingIsSubmittedWithThreeImagesAndAnAddressSuggestion() throws Exception {
        Activity form = fromMenu(R.id.action_business);
        // "Hot" filters the category suggestions; picking the first fills in "Hotels".
        Screens.type(form, R.id.cate_list, "Hot");
        Screens.pick(form, R.id.cate_list, 0);
        assertEquals("Hotels", text(form, R.id.cate_list));
        Screens.type(form, R.id.edt_uname, "Asha Stay");
        Screens.type(form, R.id.edt_uphone, "9876500000");
        Screens.type(form, R.id.edt_uemail, "stay@example.com");
        Screens.type(form, R.id.edt_desc, "Rooms by the river.");

        Splash.placesUrl = Splash.imgUrl; // answers no autocomplete JSON, as when offline
        Screens.type(form, R.id.atv_places, "nash");
        // With no usable answer the field gets no suggestions instead of failing.
        assertEquals(0, Screens.<AutoCompleteTextView>view(form, R.id.atv_places).getAdapter().getCount());
        Splash.placesUrl = backend.url() + "place/autocomplete/";
        Screens.type(form, R.id.atv_places, "nashik");
        ListAdapter suggestions = Screens.<AutoCompleteTextView>view(form, R.id.atv_places).getAdapter();
        List<Object> shown = new ArrayList<>();
        // Each suggestion is a Map; its "description" entry is the text shown and chosen.
        for (int i = 0; i < suggestions.getCount(); i++) shown.add(((Map<?, ?>) suggestions.getItem(i)).get("description"));
        assertEquals(List.of("Nashik, Maharashtra, India", "Nashik Road, Nashik, Maharashtra, India",
                "College Road, Nashik, Maharashtra, India"), shown);
        // Picking index 2 puts that description in the field, which later becomes the stored
        // address.
        Screens.pick(form, R.id.atv_places, 2);
        assertEquals("College Road, Nashik, Maharashtra, India", text(form, R.id.atv_places));

        // Differs from RED so the byte check at the end shows which picked file was stored as
        // image1.
        File blue = new File("stubs/server/images/blue.png");
        chooseImage(form, R.id.img1, RED);
        chooseImage(form, R.id.img2, blue);
        chooseImage(form, R.id.img3, RED);
        Screens.click(form, R.id.btn_sub);
        assertEquals("Business listed successfully", Screens.alert());
        assertEquals(MainActivity.class, Screens.next().getClass());

        // The last row in businesses is the one this submission added.
        Map<String, String> listing = backend.table("businesses").get(backend.table("businesses").size() - 1);
        assertEquals("7", listing.get("users_id"));
        // Expects "Hotels" to be stored as category id 3.
        assertEquals("3", listing.get("mcategory_id"));
        assertEquals("College Road, Nashik, Maharashtra, India", listing.get("address"));
        // The new listing's id is saved as fbId, the preference the ads screen checks.
        assertEquals(listing.get("id"), Globals.loadPreferences(app, "fbId"));
        // Downloads the stored image through imgUrl plus the file name the row holds.
        byte[] uploaded = new java.net.URL(Splash.imgUrl + listing.get("image1")).openStream().readAllBytes();
        assertArrayEquals(Files.readAllBytes(blue.toPath()), uploaded);
    }

    @Test
    public void aCategoryTheServerDoesNotKnowIsRefused() {
        Activity form = fromMenu(R.id.action_business);
        Screens.type(form, R.id.edt_uname, "Asha Stay");
        Screens.type(form, R.id.edt_uphone, "9876500000");
        Screens.type(form, R.id.edt_uemail, "stay@example.com");
        Screens.type(form, R.id.cate_list, "Bakeries");
        for (int button : new int[]{R.id.img1, R.id.img2, R.id.img3}) chooseImage(form, button, RED);
        Screens.click(form, R.id.btn_sub);
        assertEquals("Select a category from the list", Screens.alert());
        // No screen was started, so the form stays open, and fbId stays "".
        assertNull(Screens.started());
        assertEquals("", Globals.loadPreferences(app, "fbId"));
    }

    @Test
    public void theUsersListingIsLoadedIntoTheForm() {
        // Copies the first seeded row so phone, address and category come from it; only id, owner
        // "7" and name are changed.
        Map<String, String> listing = new HashMap<>(backend.table("businesses").get(0));
        listing.putAll(Map.of("id", "20", "users_id", "7", "name", "Asha Foods"));
        backend.table("businesses").add(listing);
        Activity form = fromMenu(R.id.action_business);
        assertEquals("Restaurants", text(form, R.id.cate_list));
        assertEquals("Asha Foods", text(form, R.id.edt_uname));
        assertEquals("9800000001", text(form, R.id.edt_uphone));
        assertEquals("Shivaji Nagar, Pune", text(form, R.id.atv_places));
        // Loading a listing owned by the user also saves its id as fbId.
        assertEquals("20", Globals.loadPreferences(app, "fbId"));
    }

    @Test
    public void adsNeedAListing() {
        Activity ads = fromMenu(R.id.action_ads);
        assertEquals(View.VISIBLE, Screens.<View>view(ads, R.id.txt_title).getVisibility());
        assertNull(shadowOf(Screens.<VideoView>view(ads, R.id.videoView)).getVideoURIString());
    }

    @Test
    public void adsPlayOnceADayAndTheLastOneOffersTheContactButton() {
        // fbId set before opening, as if the user already had a listing.
        Globals.savePreferences(app, "fbId", "20");
        Activity ads = fromMenu(R.id.action_ads);
        VideoView video = Screens.view(ads, R.id.videoView);
        View contact = Screens.view(ads, R.id.btncontact);
        assertEquals(View.GONE, Screens.<View>view(ads, R.id.txt_title).getVisibility());
        assertTrue(shadowOf(video).getVideoURIString().endsWith("BigBuckBunny.mp4"));
        // Ending the first video keeps the contact button hidden; ending the second shows it with
        // the hint.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, contact.getVisibility());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, contact.getVisibility());
        assertEquals(View.VISIBLE, Screens.<View>view(ads, R.id.txt_hint).getVisibility());

        // Clicking contact credits 10 points; reopening the ads screen then shows "Already Done!"
        // and loads no video.
        Screens.click(ads, R.id.btncontact);
        assertEquals("10 Points Added Successfully", ShadowToast.getTextOfLatestToast());
        Activity again = Screens.open(WalletImages.class, null);
        assertEquals("Already Done!", text(again, R.id.txt_title));
        assertNull(shadowOf(Screens.<VideoView>view(again, R.id.videoView)).getVideoURIString());

        shadowOf(again).clickMenuItem(R.id.action_wallet);
        assertEquals(Wallet.class, Screens.next().getClass());
    }

    @Test
    public void theInfoScreensOpenFromTheMenu() {
        Map<Integer, Class<?>> screens = Map.of(R.id.action_about, Aboutus.class,
                R.id.action_history, History.class, R.id.action_orders, Order_page.class);
        for (Map.Entry<Integer, Class<?>> item : screens.entrySet()) {
            Activity screen = fromMenu(item.getKey());
            assertEquals(item.getValue(), screen.getClass());
            // One child under the content root means the screen set a layout.
            assertEquals(1, Screens.<ViewGroup>view(screen, android.R.id.content).getChildCount());
        }
    }
}
