/*
 * Builds the home screen in two steps that must run in this order. onCreate first saves the last
 * known position, which also sets the fix field, and then starts getmaincategories, whose
 * background step reads that fix to find a locality. The task then posts getmaincategory to the
 * backend, fills the static mylist and shows the rows in an auto-fitting grid. When the location
 * permission is granted, the activity is recreated, so both steps run again with the fix now
 * available. The options menu opens the other screens, and the password screen gets the saved user
 * id.
 */
package syon.com.orders;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen: the main categories in a grid, each row carrying the locality of the device's last
 * known position, and a menu of the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The list is static, and each run of the task replaces it. onPostExecute builds the adapter
     * from this field rather than from its result parameter, and both point to the same list.
     */
    public static ArrayList<HashMap<String, String>> mylist;
    Context ctx = this;
    /** The device's last known position, or null. */
    Location fix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This must come before execute(), because doInBackground geocodes whatever fix holds at
        // that moment.
        saveLocation();
        new getmaincategories().execute();
    }

    /**
     * Saves the last known position as "latit" and "longt", "0" while no fix is known. Without the
     * location permission it asks for it, and the screen is built again once it is granted.
     */
    private void saveLocation() {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers. The first one with a non-null last
            // fix wins, and if none has one, fix stays null.
            for (String provider : locationManager.getProviders(true)) {
                fix = locationManager.getLastKnownLocation(provider);
                if (fix != null) {
                    break;
                }
            }
        } else {
            // The request code 1 is not checked by onRequestPermissionsResult. The saves below
            // still run on this path with fix null, so "0" is stored until permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // String.valueOf of a latitude of 18.52 stores "18.52", and a missing fix stores "0" for
        // both keys.
        Globals.savePreferences(ctx, "latit", fix != null ? String.valueOf(fix.getLatitude()) : "0");
        Globals.savePreferences(ctx, "longt", fix != null ? String.valueOf(fix.getLongitude()) : "0");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request arrives with empty grantResults and is ignored. A grant recreates
        // the activity, so onCreate reads the position again and fetches the categories again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();
        if (id == R.id.action_services) {
            intent = new Intent(ctx, OurServices.class);
        } else if (id == R.id.action_business) {
            intent = new Intent(ctx, FreeBusiness.class);
        } else if (id == R.id.action_ads) {
            intent = new Intent(ctx, WalletImages.class);
        } else if (id == R.id.action_password) {
            intent = new Intent(ctx, ResetPassword.class);
            // The password screen receives the saved "uId" preference under the extra key "id".
            intent.putExtra("id", Globals.loadPreferences(ctx, "uId"));
        } else if (id == R.id.action_about) {
            intent = new Intent(ctx, Aboutus.class);
        } else if (id == R.id.action_history) {
            intent = new Intent(ctx, History.class);
        } else if (id == R.id.action_orders) {
            intent = new Intent(ctx, Order_page.class);
        } else {
            // Any item not matched above goes to the superclass, and no activity is started for
            // it.
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Finds the locality of the saved position ("" when unknown), posts getmaincategory and puts
     * that locality as "location" in each FeedResult row.
     */
    class getmaincategories extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        /**
         * The dialog is created and shown on the UI thread in onPreExecute, and dismissed in
         * onPostExecute whether or not the fetch succeeded.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            // A new list on each run, so rows from an earlier run never carry over.
            mylist = new ArrayList<HashMap<String, String>>();
            String location = "";
            try {
                if (fix != null) {
                    // The geocoder lookup runs on the background thread and asks for at most 1
                    // address. It has its own try block, so a failed lookup still lets the
                    // category fetch below run, with an empty locality.
                    List<Address> addresses = new Geocoder(ctx, Locale.getDefault()).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    // A missing address or a null locality leaves location as "".
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                        location = addresses.get(0).getLocality();
                    }
                }
            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            // Try-with-resources closes the HTTP client even when the request or the parsing
            // throws.
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String url = Splash.siteUrl;
                HttpPost httpPost = new HttpPost(url);
                // The body is a multipart form whose only part is function=getmaincategory.
                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("getmaincategory", ContentType.TEXT_PLAIN))
                        .build();
                httpPost.setEntity(multipartEntity);
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity != null) {
                    String responseString = EntityUtils.toString(entity);
                    Log.i("RESPONSE userIdcheck", responseString);
                    // A reply without a "FeedResult" array throws here, before any row, so the
                    // list stays empty. A row missing any key throws inside the loop, and the rows
                    // already added are kept.
                    JSONArray array = new JSONObject(responseString).getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> mapview = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        mapview.put("id", c.getString("id"));
                        mapview.put("name", c.getString("name"));
                        mapview.put("image", c.getString("image"));
                        mapview.put("created_at", c.getString("created_at"));
                        mapview.put("updated_at", c.getString("updated_at"));
                        mapview.put("status", c.getString("status"));
                        // Every row gets the same locality string, e.g. "Pune", or "" when the
                        // position or geocoder gave none.
                        mapview.put("location", location);
                        mylist.add(mapview);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return mylist;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // An empty list, from a failure or from no rows, leaves the grid without a layout
            // manager or adapter.
            if (!mylist.isEmpty()) {
                RecyclerView recyclerView = findViewById(R.id.maincate_list);
                // 120 dp converted to pixels. At density 2.0 each column is 240 px wide, and
                // AutoFitGridLayoutManager receives that width.
                int columnWidth = (int) (120 * getResources().getDisplayMetrics().density);
                recyclerView.setLayoutManager(new AutoFitGridLayoutManager(ctx, columnWidth));
                recyclerView.setAdapter(new CategoryMainAdapter(ctx, mylist));
            }
            pd.dismiss();
        }
    }
}
