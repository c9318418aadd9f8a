/*
 * Robolectric tests of browsing for a signed-in user: the home grid and the saved position, the
 * location permission flow, category listings filtered by locality, business details and votes,
 * calls, bookings, and the Our Services path through Splash's cached categories. Geocoder is
 * shadowed so that every position resolves to the locality Pune. Each test gets a fresh seeded
 * Backend and saved user preferences. The texts and slides helpers read what a screen lists, in
 * the order the views come back.
 */
package syon.com.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Backend;

/**
 * The Config shadow replaces Geocoder's lookup in every test, so MainActivity's locality comes
 * from TownGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowseTest.TownGeocoder.class)
public class BrowseTest {
    Backend backend;
    Context app = RuntimeEnvironment.getApplication();

    /** The device's geocoder: every position lies in Pune. */
    @Implements(Geocoder.class)
    public static class TownGeocoder {
        /**
         * The method must match Geocoder.getFromLocation(double, double, int) for Robolectric to
         * route calls to it.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Pune");
            // A one-element list passes MainActivity's null, empty and null-locality checks, so
            // "Pune" becomes the row locality.
            return Collections.singletonList(address);
        }
    }

    @Before
    public void signedInUser() throws Exception {
        backend = Screens.backend(0);
        // User id "7" is the uid expected in votes and requests. The mobile number is expected
        // inside the text sent when a business is called.
        Globals.savePreferences(app, "uId", "7");
        Globals.savePreferences(app, "mobile", "9876500000");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    Activity home() {
        return Screens.open(MainActivity.class, null);
    }

    /** Home, then the grid's n-th main category. */
    Activity category(int n) {
        // Clicks the n-th grid_image view on the home screen and returns the category screen it
        // started.
        Screens.click(home(), R.id.grid_image, n);
        return Screens.next();
    }

    /**
     * Each view with this id is cast to TextView, so the id must name text views.
     */
    static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (android.view.View view : Screens.views(activity, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    static List<String> slides(Activity activity) {
        SliderLayout slider = activity.findViewById(R.id.slider);
        // The slider keeps its pager under the library's own view id. The pager's adapter wraps
        // the real one in InfinitePagerAdapter, so getRealAdapter is needed to count each slide
        // once.
        ViewPagerEx pager = slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        SliderAdapter adapter = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        List<String> urls = new ArrayList<>();
        // Each slide's image URL is read, so tests can compare them with Splash.imgUrl plus a file
        // name.
        for (int i = 0; i < adapter.getCount(); i++) urls.add(adapter.getSliderView(i).getUrl());
        return urls;
    }

    void deviceIsInPune() {
        // The fix is put on the GPS provider, which is enabled, because MainActivity only reads
        // providers that getProviders(true) returns.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void homeSavesThePositionAndOpensACategoryWithItsLocality() {
        // The fix must exist before home() opens, because saveLocation runs inside
        // MainActivity.onCreate.
        deviceIsInPune();
        Activity home = home();
        // String.valueOf(18.52) gives "18.52", so the saved text matches the fix exactly.
        assertEquals("18.52", Globals.loadPreferences(app, "latit"));
        assertEquals("73.85", Globals.loadPreferences(app, "longt"));
        RecyclerView grid = home.findViewById(R.id.maincate_list);
        assertTrue(grid.getLayoutManager() instanceof AutoFitGridLayoutManager);
        // Four main categories come back from the backend and fill the auto-fit grid in this
        // order.
        assertEquals(List.of("Restaurants", "Hospitals", "Hotels", "Shops"), texts(home, R.id.txttitle));

        Screens.click(home, R.id.grid_image, 0);
        // started() gives the intent without opening it, so its "location" extra can be checked
        // before open() runs the category screen.
        Intent opened = Screens.started();
        assertEquals("Pune", opened.getStringExtra("location"));
        Activity restaurants = Screens.open(opened);
        // With the locality Pune the category lists two restaurants. Without a fix, the next tests
        // show three.
        assertEquals(List.of("Green Leaf Cafe", "Spice Route"), texts(restaurants, R.id.txt_title));
        assertEquals(List.of(Splash.imgUrl + "orange.png", Splash.imgUrl + "green.png"), slides(restaurants));
    }

    @Test
    public void homeAsksForTheLocationPermissionAndUsesTheFixOnceGranted() {
        deviceIsInPune();
        // The denial comes before the activity is built, so saveLocation takes the request branch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller is kept so the permission result can be delivered to this same activity
        // instance.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        // "0" is saved because the request branch left fix null.
        assertEquals("0", Globals.loadPreferences(app, "latit"));
        ShadowActivity.PermissionsRequest request = shadowOf(home.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calling onRequestPermissionsResult with a grant makes MainActivity recreate itself, so
        // saveLocation runs again and now saves the fix.
        home.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Screens.settle();
        assertEquals("18.52", Globals.loadPreferences(app, "latit"));
    }

    @Test
    public void homeWithoutAFixSavesZeroAndShowsTheWholeCategory() {
        // No fix is set up here, so saveLocation stores "0" and the task sends an empty locality.
        Activity home = home();
        assertEquals("0", Globals.loadPreferences(app, "latit"));
        assertEquals("0", Globals.loadPreferences(app, "longt"));
        Screens.click(home, R.id.grid_image, 0);
        Activity restaurants = Screens.next();
        // With an empty locality, the first category lists all three restaurants.
        assertEquals(List.of("Green Leaf Cafe", "Spice Route", "River View Dhaba"), texts(restaurants, R.id.txt_title));
    }

    @Test
    public void detailsShowTheBusinessAndOneVotePerUser() {
        Activity restaurants = category(0);
        // Index 1 is the second listing's details link, which opens that business's details.
        Screens.click(restaurants, R.id.txt_viewdetails, 1);
        Activity details = Screens.next();
        assertEquals("Spice Route", Screens.<TextView>view(details, R.id.itemname).getText().toString());
        assertEquals("FC Road, Pune", Screens.<TextView>view(details, R.id.txt_address).getText().toString());
        // The details slider holds three images, and red.png is first.
        assertEquals(3, slides(details).size());
        assertEquals(Splash.imgUrl + "red.png", slides(details).get(0));

        // A like, then a dislike from the same user: the like count goes back to 0 and the dislike
        // count to 1.
        Screens.click(details, R.id.like);
        assertEquals("1", Screens.<TextView>view(details, R.id.txtlike).getText().toString());
        Screens.click(details, R.id.dislike);
        assertEquals("0", Screens.<TextView>view(details, R.id.txtlike).getText().toString());
        assertEquals("1", Screens.<TextView>view(details, R.id.txtdislike).getText().toString());
        Map<String, String> vote = backend.table("likes").get(0);
        // The backend keeps one row per user and business, and the dislike changed its type to "2"
        // instead of adding a row.
        assertEquals(List.of("2", "7", "2"), List.of(vote.get("pid"), vote.get("uid"), vote.get("type")));
        assertEquals(1, backend.table("likes").size());
    }

    void assertCalled(String phone) {
        // Each call must both open the dialer for the number and send that business a message
        // containing the user's mobile.
        Intent dial = Screens.started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
        List<Map<String, String>> messages = backend.table("messages");
        // Messages are appended per call, so the last row belongs to the call just made.
        Map<String, String> sent = messages.get(messages.size() - 1);
        assertEquals(phone, sent.get("to"));
        assertTrue(sent.get("text").contains("9876500000"));
    }

    @Test
    public void callsNotifyTheBusinessAndOpenTheDialer() {
        Activity restaurants = category(0);
        // Three call paths: the category's own button2, a listing's call button, and btn_call on a
        // details screen. Each path adds one message.
        Screens.click(restaurants, R.id.button2);
        assertCalled("9822222222");
        Screens.click(restaurants, R.id.call, 1);
        assertCalled("9800000002");
        Screens.click(restaurants, R.id.imageView, 0);
        Activity details = Screens.next();
        Screens.click(details, R.id.btn_call);
        assertCalled("9800000001");
        assertEquals(3, backend.table("messages").size());
    }

    @Test
    public void bookingFromACategoryNeedsANameAndStoresTheRequest() {
        Activity restaurants = category(0);
        Screens.click(restaurants, R.id.button3);
        Activity book = Screens.next();
        // An empty name fails on the field, and insertrequest is never posted.
        Screens.click(book, R.id.btn_sub);
        assertEquals("Name is required!", Screens.<EditText>view(book, R.id.edt_name).getError().toString());
        assertFalse(backend.calls.contains("insertrequest"));

        Screens.type(book, R.id.edt_name, "Asha");
        Screens.type(book, R.id.edt_issue, "Table for four");
        Screens.click(book, R.id.btn_sub);
        assertEquals("Request sent successfully", Screens.alert());
        assertEquals(MainActivity.class, Screens.next().getClass());
        Map<String, String> request = backend.table("requests").get(0);
        // A booking from a category sends pid "0" and sid "0" with cid "1", the user's problem
        // text and uid "7".
        assertEquals(List.of("0", "1", "0", "Asha", "Table for four", "7"), List.of(request.get("pid"),
                request.get("cid"), request.get("sid"), request.get("name"), request.get("problem"), request.get("uid")));
    }

    @Test
    public void aRefusedBookingStaysOnTheForm() {
        Screens.click(category(0), R.id.button3);
        Activity book = Screens.next();
        // A name of spaces is not empty, so it passes the client check. The server then refuses
        // it, and the form stays open with no request stored.
        Screens.type(book, R.id.edt_name, "   ");
        Screens.click(book, R.id.btn_sub);
        assertEquals("Name is required", Screens.alert());
        assertNull(Screens.started());
        assertFalse(book.isFinishing());
        assertTrue(backend.table("requests").isEmpty());
    }

    @Test
    public void ourServicesLeadsFromTheCachedCategoriesToBookingAnItem() {
        // Splash first caches the categories in DBController and, because uId is saved, opens
        // MainActivity. Our Services then lists from that cache.
        Screens.open(Splash.class, null);
        Activity home = Screens.next();
        shadowOf(home).clickMenuItem(R.id.action_services);
        Activity services = Screens.next();
        assertEquals(List.of("Plumbing", "Electrical", "Cleaning"), texts(services, R.id.txt_title));
        // Index 1 is Electrical, whose subcategories are Wiring and Fan repair. Index 1 there is
        // Fan repair, which holds one item.
        Screens.click(services, R.id.imageView, 1);
        Activity subcategories = Screens.next();
        assertEquals(List.of("Wiring", "Fan repair"), texts(subcategories, R.id.txt_title));
        Screens.click(subcategories, R.id.imageView, 1);
        Activity items = Screens.next();
        assertEquals(List.of("Ceiling fan service"), texts(items, R.id.txt_title));
        Screens.click(items, R.id.imageView, 0);
        Activity item = Screens.next();
        assertEquals("Cleans and repairs ceiling fans.", Screens.<TextView>view(item, R.id.description).getText().toString());
        Screens.click(item, R.id.btn_book);
        Activity book = Screens.next();
        Screens.type(book, R.id.edt_name, "Asha");
        Screens.click(book, R.id.btn_sub);
        Map<String, String> request = backend.table("requests").get(0);
        // A booking reached through an item carries pid 5, cid 2 and sid 4 from the path taken,
        // instead of the zeros a category booking sends.
        assertEquals(List.of("5", "2", "4"), List.of(request.get("pid"), request.get("cid"), request.get("sid")));
    }

    @Test
    public void aSubcategoryWithoutItemsShowsAnEmptyList() {
        // Removing subcategory 4's items leaves Fan repair with none.
        backend.table("items").removeIf(row -> row.get("subcategory_id").equals("4"));
        Screens.open(Splash.class, null);
        Screens.next();
        // Our Services can be opened directly because Splash has already filled the category
        // cache.
        Activity services = Screens.open(OurServices.class, null);
        Screens.click(services, R.id.imageView, 1);
        Screens.click(Screens.next(), R.id.imageView, 1);
        Activity items = Screens.next();
        // With no items, the list gets no adapter and shows no titles.
        assertNull(Screens.<RecyclerView>view(items, R.id.items_list).getAdapter());
        assertTrue(Screens.views(items, R.id.txt_title).isEmpty());
    }
}
