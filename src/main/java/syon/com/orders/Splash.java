package syon.com.orders;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.HashMap;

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
 * Launcher screen. While it shows, the service categories are fetched into DBController; then it
 * opens MainActivity when a user id is saved, else Login.
 */
public class Splash extends AppCompatActivity {

    /** Backend address that every screen posts to, and the folder its images are served from. */
    public static String siteUrl = "http://localhost:8089/";
    public static String imgUrl = siteUrl + "images/";
    /** Places autocomplete web service that FreeBusiness's PlacesTask asks for addresses. */
    public static String placesUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/";

    Context ctx = this;
    DBController controller = new DBController(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();
        new getcategories().execute();
    }

    /**
     * Posts function=getcategory and stores each FeedResult row in the local categories table. A
     * failed fetch keeps the categories cached earlier.
     */
    class getcategories extends AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String url = Splash.siteUrl;
                HttpPost httpPost = new HttpPost(url);
                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("getcategory", ContentType.TEXT_PLAIN))
                        .build();
                httpPost.setEntity(multipartEntity);
                HttpEntity entity = httpClient.execute(httpPost).getEntity();
                if (entity != null) {
                    String responseString = EntityUtils.toString(entity);
                    Log.i("RESPONSE userIdcheck", responseString);
                    JSONArray array = new JSONObject(responseString).getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        map.put("id", c.getString("id"));
                        map.put("name", c.getString("name"));
                        map.put("image", c.getString("image"));
                        controller.insertcate(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Class<?> next = Globals.loadPreferences(ctx, "uId").isEmpty() ? Login.class : MainActivity.class;
            startActivity(new Intent(Splash.this, next));
            finish();
        }
    }
}
