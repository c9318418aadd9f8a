/*
 * Runs a form screen where the user creates or edits a business listing and posts it to the server
 * at Splash.siteUrl. onCreate starts two server tasks: one fills the category suggestions, and one
 * fills the form with the user's existing listing. It also wires the address field to a chain of
 * Places web-service lookups, where PlacesTask downloads JSON and ParserTask turns it into
 * suggestions. Each of three buttons picks one gallery image, and onActivityResult stores its
 * preview and file path. On submit, the fields are copied into static strings, checked, and sent
 * by sendrequest as a multipart request with three file parts.
 */
package syon.com.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.FileBody;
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
 * Implements both GoogleApiClient listener interfaces so the activity itself gets the connect,
 * suspend and failure callbacks of the client built in onCreate.
 */
public class FreeBusiness extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    Button btn_img1,btn_img2,btn_img3,btn_sub;
    private ImageView img1, img2,img3;
    /**
     * Two corner points handed to PlaceArrayAdapter in onCreate as its bounds; the suggestions
     * shown in atvPlaces come from the adapter that ParserTask sets.
     */
    private static final LatLngBounds BOUNDS_MOUNTAIN_VIEW = new LatLngBounds(
            new LatLng(37.398160, -122.180831), new LatLng(37.430610, -121.972090));
    private GoogleApiClient mGoogleApiClient;
    private PlaceArrayAdapter mPlaceArrayAdapter;
    private AutoCompleteTextView mAutocompleteTextView;
    private GoogleApiClient googleApiClient;
    private Uri filePath;
    private static final String LOG_TAG = "FreeBusiness";
    private static final int GOOGLE_API_CLIENT_ID = 0;
    AutoCompleteTextView atvPlaces,actv,auto,catelist;
    Context context = this;
    /**
     * Static lists shared by the inner tasks. getcategories fills mylist with category rows, and
     * the submit tasks later replace it with result rows. mylist1 holds the user's existing
     * listing rows from getmainproduct.
     */
    public static ArrayList<HashMap<String, String>> mylist,mylist1;
    String cname;
    /**
     * Filled from the views in the submit click handler and read on a background thread by
     * sendrequest and insertbusiness; being static, they keep their values across instances of the
     * activity.
     */
    public static String str_name="",str_phone="",str_email="",str_cate="",str_address="",str_desc="";
    EditText edt_name,edt_phone,edt_email,edt_des;
    PlacesTask placesTask;
    ParserTask parserTask;
    ProgressBar progressBar;
    private static final String IMAGE_DIRECTORY = "/demonuts";
    /**
     * CAMERA is the request code used by takePhotoFromCamera and has the same value as
     * SELECT_FILE2, so onActivityResult handles a result for either code in the second-image
     * branch.
     */
    private int GALLERY = 1, CAMERA = 2;
    /**
     * "NONE" marks an image slot with no picked file; getPath returns it for a missing path, and
     * the submit check compares against it ignoring case and surrounding spaces.
     */
    String selectedPath1="NONE";
    String selectedPath2="NONE";
    String selectedPath3="NONE";

    /**
     * Request codes passed to startActivityForResult, one per image slot; onActivityResult uses
     * them to choose which preview and path to update.
     */
    private static final int SELECT_FILE1 = 1;
    private static final int SELECT_FILE2 = 2;
    private static final int SELECT_FILE3 = 3;
    /**
     * Recreated on every successful pick, so it only ever holds the URI of the most recent image.
     */
    ArrayList<Uri> mArrayUri;
    String path;

    /**
     * Decoded previews of the three picked images; FixBitmap, the first slot, is also what
     * insertbusiness compresses and encodes.
     */
    Bitmap FixBitmap;
    Bitmap FixBitmap1;
    Bitmap FixBitmap2;
    String ConvertImage;
    /**
     * Created once in onCreate and written to by insertbusiness each time it runs.
     */
    ByteArrayOutputStream byteArrayOutputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_business);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);getSupportActionBar().setDisplayShowHomeEnabled(true);
       // Double.parseDouble throws if either stored preference is not numeric text, so "latit" and
       // "longt" must be saved before this screen opens. The returned address list is discarded;
       // the call only logs.
       setAddress(Double.parseDouble(Globals.loadPreferences(context, "latit")), Double.parseDouble(Globals.loadPreferences(context, "longt")));
        byteArrayOutputStream = new ByteArrayOutputStream();
        // Both tasks show their own progress dialog and fill views when they finish.
        // getmainproduct's result also rebuilds the category adapter from mylist, which
        // getcategories fills.
        new getcategories().execute();
        new getmainproduct().execute();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends unresolved failures to onConnectionFailed under client id 0.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .enableAutoManage(this, GOOGLE_API_CLIENT_ID, this)
                .addConnectionCallbacks(this)
                .build();
        // Retrieve the AutoCompleteTextView that will display Place suggestions.
        atvPlaces = findViewById(R.id.atv_places);
        // A threshold of 1 lets suggestions drop down after the first typed character.
        atvPlaces.setThreshold(1);

        catelist = findViewById(R.id.cate_list);
        progressBar = findViewById(R.id.pross);

        mPlaceArrayAdapter = new PlaceArrayAdapter(this, android.R.layout.simple_list_item_1,
                BOUNDS_MOUNTAIN_VIEW, null);
        atvPlaces.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a fresh PlacesTask, and earlier ones are not cancelled.
                // Whichever ParserTask finishes last sets the adapter, so suggestions can belong
                // to an earlier prefix.
                placesTask = new PlacesTask();
                placesTask.execute(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        edt_name =findViewById(R.id.edt_uname);
        edt_phone =findViewById(R.id.edt_uphone);
        edt_email =findViewById(R.id.edt_uemail);
        edt_des =findViewById(R.id.edt_desc);
        btn_img1 =findViewById(R.id.img1);
        btn_img2 =findViewById(R.id.img2);
        btn_img3 =findViewById(R.id.img3);
        btn_sub =findViewById(R.id.btn_sub);
        img1 =findViewById(R.id.imv1);
        img2 =findViewById(R.id.imv2);
        img3 =findViewById(R.id.imv3);

        // Each image button passes its own slot code as the request code, which is how
        // onActivityResult knows which preview and path to fill.
        btn_img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhotoFromGallary(SELECT_FILE1);
            }
        });

        btn_img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhotoFromGallary(SELECT_FILE2);
            }
        });

        btn_img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhotoFromGallary(SELECT_FILE3);
            }
        });

        btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are copied into the static fields before validation because
                // sendrequest reads those fields, not the views.
                str_name = edt_name.getText().toString();
                str_phone = edt_phone.getText().toString();
                str_email = edt_email.getText().toString();

                str_desc = edt_des.getText().toString();
                str_address = atvPlaces.getText().toString();
                str_cate = catelist.getText().toString();

                // Checks run in order, and only the first failure is flagged. Phone must match
                // Patterns.PHONE, and email is only checked for being non-empty. The image check
                // passes only once all three slots have a picked path, as all three are sent.
                if(edt_name.getText().toString().isEmpty()){
                    edt_name.setError("Enter Name");
                }else if(!Patterns.PHONE.matcher(edt_phone.getText().toString()).matches()){
                    edt_phone.setError("Enter phone");
                }else if(edt_email.getText().toString().isEmpty()){
                    edt_email.setError("Enter Email");
                }else if(catelist.getText().toString().isEmpty()){
                    catelist.setError("Enter Category");
                }
                else if(selectedPath1.trim().equalsIgnoreCase("NONE") || selectedPath2.trim().equalsIgnoreCase("NONE") || selectedPath3.trim().equalsIgnoreCase("NONE")){
                    Toast.makeText(FreeBusiness.this, "Select All Image First!" , Toast.LENGTH_SHORT).show();
                }
                else {
                    // Reached only when the name is non-empty, the phone matches the pattern,
                    // email and category are non-empty, and all three image paths are set.
                    new sendrequest().execute();
                }
            }
        });

    }

    /**
     * Turns a gallery content URI into a file path through the MediaStore DATA column. The path is
     * later wrapped in a File for upload. The cursor is assumed non-empty, since moveToFirst's
     * result is ignored. An empty DATA column gives "NONE", so the slot counts as not picked.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // managedQuery leaves the cursor to the activity's management, so it is not closed here.
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        return path == null ? "NONE" : path;
    }

    /**
     * Builds a dialog with one item whose click listener has an empty body, so choosing the item
     * only dismisses the dialog.
     */
    private void showPictureDialog(final int img){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle("Select Action");
        String[] pictureDialogItems = {
                "Select photo from gallery"
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        pictureDialog.show();
    }

    /**
     * ACTION_PICK on the external images collection returns a content URI in the result Intent's
     * data. The slot code is passed through as the request code.
     */
    public void choosePhotoFromGallary(final int img) {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, img);

    }

    private void takePhotoFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns early, leaving the slot's preview and path as they were.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }
        // Each branch follows the same steps: decode the full bitmap, show a toast and the
        // preview, then resolve the file path. The path is assigned last, so an IOException from
        // getBitmap leaves the slot's previous path in place.
        if (requestCode == SELECT_FILE1) {
            if (data != null) {
                Uri contentURI = data.getData();
            try {
                FixBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                Toast.makeText(FreeBusiness.this, "Image Saved!", Toast.LENGTH_SHORT).show();
                img1.setImageBitmap(FixBitmap);
                mArrayUri = new ArrayList<Uri>();
                mArrayUri.add(contentURI);
                // getPath can return "NONE" even after the preview is shown, and then the submit
                // check still treats this slot as empty.
                selectedPath1 = getPath(contentURI);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(FreeBusiness.this, "Failed!", Toast.LENGTH_SHORT).show();
            }
            }
        }else if (requestCode == SELECT_FILE2) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    FixBitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    Toast.makeText(FreeBusiness.this, "Image Saved!", Toast.LENGTH_SHORT).show();
                    img2.setImageBitmap(FixBitmap1);
                    mArrayUri = new ArrayList<Uri>();
                    mArrayUri.add(contentURI);
                    selectedPath2 = getPath(contentURI);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(FreeBusiness.this, "Failed!", Toast.LENGTH_SHORT).show();
                }

            }
        }else if (requestCode == SELECT_FILE3) {
            if (data != null) {
                Uri contentURI = data.getData();
                try {
                    FixBitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                    Toast.makeText(FreeBusiness.this, "Image Saved!", Toast.LENGTH_SHORT).show();
                    img3.setImageBitmap(FixBitmap2);
                    mArrayUri = new ArrayList<Uri>();
                    mArrayUri.add(contentURI);
                    selectedPath3 = getPath(contentURI);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(FreeBusiness.this, "Failed!", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 and writes it under the external-storage
     * directory plus IMAGE_DIRECTORY, with the current time in milliseconds as the name, for
     * example 1700000000000.jpg. It returns the absolute path, or "" if creating or writing the
     * file throws.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File imageDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);
        // have the object build the directory structure, if needed.
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs();
        }

        try {
            File f = new File(imageDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // Asks the media scanner to index the new JPEG so gallery apps can list it.
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            Log.d("TAG", "File Saved::---&gt;" + f.getAbsolutePath());

            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // The adapter only gets a client while connected; onConnectionSuspended clears it again.
        mPlaceArrayAdapter.setGoogleApiClient(mGoogleApiClient);
        Log.i(LOG_TAG, "Google Places API connected.");
    }
    @Override
    public void onConnectionSuspended(int i) {
        mPlaceArrayAdapter.setGoogleApiClient(null);
        Log.e(LOG_TAG, "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged and shown as a toast, and no resolution is attempted
        // here.
        Log.e(LOG_TAG, "Google Places API connection failed with error code: "
                + result.getErrorCode());

        Toast.makeText(this,
                "Google Places API connection failed with error code:" +
                        result.getErrorCode(),
                Toast.LENGTH_LONG).show();
       }

    /**
     * Performs a blocking GET and returns the whole response body as one string. Exceptions inside
     * the try are logged, and the method then returns whatever data holds, which is "" unless the
     * read finished.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb  = new StringBuffer();

            String line = "";
            // readLine drops line endings, so the lines are joined without separators; this is
            // harmless for JSON.
            while( ( line = br.readLine())  != null){
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        }catch(Exception e){
            Log.d("Exception download url", e.toString());
        }finally{
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Builds the autocomplete query from the typed text and downloads it off the main thread. For
     * "Main St", the encoded input is "input=Main+St", followed by the types, sensor and key
     * parameters, appended to Splash.placesUrl + "json?".
     */
    private class PlacesTask extends AsyncTask<String, Void, String>{

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String key = "key=YOUR_API_KEY";

            String input="";

            try {
                // URLEncoder turns spaces into "+" and escapes other reserved characters, so any
                // typed text forms a valid query value.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // place type to be searched
            String types = "types=geocode";

            // Sensor enabled
            String sensor = "sensor=false";

            // Building the parameters to the web service
            String parameters = input+"&"+types+"&"+sensor+"&"+key;

            // Output format
            String output = "json";

            // Building the url to the web service
            String url = Splash.placesUrl+output+"?"+parameters;


            try{
                // Fetching the data from we service
                data = downloadUrl(url);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Creating ParserTask
            parserTask = new ParserTask();

            // Starting Parsing the JSON string returned by Web Service
            parserTask.execute(result);
        }

    }

    /** A class to parse the Google Places in JSON format */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{

        JSONObject jObject;
        /**
         * Runs on a background thread. Empty or malformed JSON is caught and logged, and the
         * result is an empty list.
         */
        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try{
                // An empty string from a failed download makes this constructor throw, which the
                // catch below turns into an empty suggestion list.
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);

            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            // Shows each place map's "description" value in the single text row of
            // simple_list_item_1; maps without that key show empty rows.
            String[] from = new String[] { "description"};
            int[] to = new int[] { android.R.id.text1 };
            // A new adapter is built for every result and replaces the previous one on atvPlaces.
            SimpleAdapter simpleAdapter = new SimpleAdapter(getBaseContext(), result, android.R.layout.simple_list_item_1, from, to);
            simpleAdapter.notifyDataSetChanged();

            // Setting the adapter
            atvPlaces.setAdapter(simpleAdapter);
            synchronized (simpleAdapter) {
                simpleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reverse-geocodes the coordinates to at most one address and logs its highest address-line
     * index. It returns null if the geocoder throws IOException, or a list that may be empty.
     */
    private List<Address> setAddress(Double lati, Double longi) {
        List<Address> addresses = null;
        try {
            Geocoder geocoder;
            geocoder = new Geocoder(this, Locale.getDefault());


            addresses = geocoder.getFromLocation(lati, longi, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(addresses != null && !addresses.isEmpty()) {
            Log.d("max" , " "+addresses.get(0).getMaxAddressLineIndex());
        }
        return addresses;
    }


    /**
     * Builds the category suggestion list from the "name" value of every row in mylist. Picking a
     * suggestion stores the text in cname, while submit reads the field's text into str_cate.
     */
    public void add_data_to_view(){

        String[] catelist = new String[mylist.size()];

        for(int i = 0;i < mylist.size();i++){
            // Each row from getcategories always has a "name" entry, so get() returns non-null
            // here.
            catelist[i] = mylist.get(i).get("name").toString();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, catelist);

        this.catelist.setThreshold(1);
        this.catelist.setAdapter(adapter);

        this.catelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                cname = "" + parent.getItemAtPosition(pos);
            }
        });}

    /**
     * Fills the form from the first row of mylist1 and stores that row's id under the "fbId"
     * preference. It is only called when mylist1 is non-empty, so index 0 exists.
     */
    public void add_data_to_view1(){

        this.catelist.setText(mylist1.get(0).get("cname").toString());
        edt_name.setText(mylist1.get(0).get("name").toString());
        edt_phone.setText(mylist1.get(0).get("phone").toString());
        edt_email.setText(mylist1.get(0).get("email").toString());
        edt_des.setText(mylist1.get(0).get("description").toString());
        atvPlaces.setText(mylist1.get(0).get("address").toString());
        // Saving the existing listing's id here means "fbId" is set even before the user submits
        // anything.
        Globals.savePreferences(context,"fbId", mylist1.get(0).get("id").toString());

        // Images are shown only as previews. selectedPath1..3 stay "NONE", so all three images
        // must still be picked before submitting.
        Picasso.with(context).load(Splash.imgUrl+mylist1.get(0).get("image").toString()).into(img1);
        Picasso.with(context).load(Splash.imgUrl+mylist1.get(0).get("image1").toString()).into(img2);
        Picasso.with(context).load(Splash.imgUrl+mylist1.get(0).get("image2").toString()).into(img3);



        // Rebuilds the same category adapter as add_data_to_view from the current mylist; if
        // mylist is empty at this point, the dropdown has no entries.
        String[] catelist = new String[mylist.size()];

        for(int i = 0;i < mylist.size();i++){
            catelist[i] = mylist.get(i).get("name").toString();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, catelist);

        this.catelist.setThreshold(1);
        this.catelist.setAdapter(adapter);

        this.catelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos,
                                    long id) {
                cname = "" + parent.getItemAtPosition(pos);
            }
        });}

    /**
     * Posts function=getmaincategory as a multipart form and turns each element of the response's
     * "FeedResult" array into a map. Any exception is logged, and the rows parsed so far are
     * returned, so a bad element partway through gives a partial list.
     */
    class getcategories extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = Globals.createProgressDialog(context);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            // Reassigning the static list at the start of background work discards earlier rows
            // before any are parsed.
            mylist = new ArrayList<HashMap<String, String>>();
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                String url = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(url);

                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("getmaincategory", ContentType.TEXT_PLAIN))
                        .build();

                httpPost.setEntity(multipartEntity);

                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                String responseString;

                // A response with no entity leaves the list empty, and onPostExecute then only
                // dismisses the dialog.
                if (entity != null) {
                    responseString = EntityUtils.toString(entity);
                    Log.i("RESPONSE userIdcheck", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.e("", responseString);
                    // getJSONArray and getString throw JSONException when a key is missing; the
                    // outer catch absorbs it.
                    JSONArray array = jsonObject.getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {

                        HashMap<String, String> mapview = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        mapview.put("id", c.getString("id"));
                        mapview.put("name", c.getString("name"));
                        mapview.put("image", c.getString("image"));
                        mapview.put("created_at", c.getString("created_at"));
                        mapview.put("updated_at", c.getString("updated_at"));
                        mapview.put("status", c.getString("status"));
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

            // The static mylist is checked rather than result; both refer to the same list, which
            // doInBackground returns.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {
                add_data_to_view();
                pd.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }
    }

    /**
     * Sends the listing as function=insertbusiness1 with the form strings, the three picked image
     * files as file parts, and the saved "uId" preference. The response's "FeedResult" rows carry
     * result, id and msg.
     */
    class sendrequest extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(context);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            mylist = new ArrayList<HashMap<String, String>>();

                // The paths come from getPath and have passed the "NONE" check in the click
                // handler; a path that no longer exists on disk fails when the entity is sent, and
                // the exception is logged.
                File mFile1 = new File(selectedPath1);
                File mFile2 = new File(selectedPath2);
                File mFile3 = new File(selectedPath3);
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                String url = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(url);


                FileBody fileBody = new FileBody(mFile1);
                FileBody fileBody1 = new FileBody(mFile2);
                FileBody fileBody2 = new FileBody(mFile3);

                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("insertbusiness1", ContentType.TEXT_PLAIN))
                        .addPart("name", new StringBody(str_name, ContentType.TEXT_PLAIN))
                        .addPart("phone", new StringBody(str_phone, ContentType.TEXT_PLAIN))
                        .addPart("email", new StringBody(str_email, ContentType.TEXT_PLAIN))
                        .addPart("mcategory", new StringBody(str_cate, ContentType.TEXT_PLAIN))
                        .addPart("address", new StringBody(str_address, ContentType.TEXT_PLAIN))
                        .addPart("description", new StringBody(str_desc, ContentType.TEXT_PLAIN))
                        .addPart("images", fileBody)
                        .addPart("images1", fileBody1)
                        .addPart("images2", fileBody2)
                        .addPart("userId", new StringBody(Globals.loadPreferences(context,"uId"), ContentType.TEXT_PLAIN))
                        .build();

                httpPost.setEntity(multipartEntity);

                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                String responseString;

                if (entity != null) {
                    responseString = EntityUtils.toString(entity);
                    Log.i("RESPONSE userIdcheck", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.e("", responseString);
                    // Each element must have result, id and msg. A missing key throws, the catch
                    // logs it, and only the earlier rows are kept.
                    JSONArray array = jsonObject.getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {

                        HashMap<String, String> mapview = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        mapview.put("result", c.getString("result"));
                        mapview.put("id", c.getString("id"));
                        mapview.put("msg", c.getString("msg"));
                        mylist.add(mapview);
                    }

                }

            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return mylist;

        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // An empty list means the request or parsing failed before any row was read. In that
            // case the dialog closes with no message.
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {
                for (int i = 0; i < mylist.size(); i++)
                {
                    String result3 = mylist.get(i).get("result");
                    // The result text is compared ignoring case, so "false" and "FALSE" both keep
                    // the user on this screen with the server's msg. Any other value counts as
                    // success.
                    if(result3.equalsIgnoreCase("false"))
                    {
                        String msg = mylist.get(i).get("msg");
                        Globals.showAlert(context, "User", msg);
                    }
                    else
                    {
                        String msg = mylist.get(i).get("msg");
                        Globals.showAlert(context, "User", msg);
                        // On success, the returned id replaces the "fbId" saved by
                        // add_data_to_view1.
                        Globals.savePreferences(context, "fbId", mylist.get(i).get("id").toString());

                        Intent intent = new Intent(FreeBusiness.this, MainActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the back stack, so MainActivity becomes
                        // the only activity and back does not return to this form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }

                // The dialog is dismissed after the loop, even when a row has already called
                // finish.
                pd.dismiss();
            }
        }
    }

    /**
     * Fetches the current user's existing listing with function=getmainproductbyid and the "uId"
     * preference. Server keys mcategory_id and users_id are stored as "mcategory" and "userId".
     * Each other key keeps its own name.
     */
    class getmainproduct extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = Globals.createProgressDialog(context);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            // Reset before the request, so a failed call leaves the list empty and the form is not
            // pre-filled.
            mylist1 = new ArrayList<HashMap<String, String>>();
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                String url = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(url);

                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("getmainproductbyid", ContentType.TEXT_PLAIN))
                        .addPart("userId", new StringBody(Globals.loadPreferences(context,"uId"), ContentType.TEXT_PLAIN))
                        .build();

                httpPost.setEntity(multipartEntity);

                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                String responseString;

                if (entity != null) {
                    responseString = EntityUtils.toString(entity);
                    Log.i("RESPONSE userIdcheck", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.e("", responseString);
                    JSONArray array = jsonObject.getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {

                        HashMap<String, String> mapview = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        mapview.put("id", c.getString("id"));
                        mapview.put("name", c.getString("name"));
                        mapview.put("image", c.getString("image"));
                        mapview.put("phone", c.getString("phone"));
                        mapview.put("email", c.getString("email"));
                        mapview.put("mcategory", c.getString("mcategory_id"));

                        mapview.put("address", c.getString("address"));
                        mapview.put("description", c.getString("description"));
                        mapview.put("userId", c.getString("users_id"));
                        mapview.put("cname", c.getString("cname"));
                        mapview.put("image1", c.getString("image1"));
                        mapview.put("image2", c.getString("image2"));
                        mylist1.add(mapview);
                    }

                }

            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return mylist1;

        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // Only a non-empty result fills the form; an empty one just closes the dialog.
            if (mylist1.isEmpty()) {
                pd.dismiss();
            } else {
                add_data_to_view1();
                pd.dismiss();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Variant submit that sends the first image as Base64 text under function=insertbusiness
     * instead of file parts. A result of "true", compared ignoring case, shows a success alert
     * that goes back. Any other result shows the server's msg.
     */
    class insertbusiness extends AsyncTask<String, String, ArrayList<HashMap<String, String>>> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(context);
            pd.show();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            mylist = new ArrayList<HashMap<String, String>>();
            try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
                // The first image is re-encoded as JPEG at quality 40. If no first image was
                // picked, FixBitmap is null, and the exception is caught below, so the list comes
                // back empty.
                FixBitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT output contains line breaks, and it is sent as a plain-text part.
                ConvertImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

                String url = Splash.siteUrl;

                HttpPost httpPost = new HttpPost(url);

                HttpEntity multipartEntity = MultipartEntityBuilder.create()
                        .addPart("function", new StringBody("insertbusiness", ContentType.TEXT_PLAIN))
                        .addPart("name", new StringBody(str_name, ContentType.TEXT_PLAIN))
                        .addPart("phone", new StringBody(str_phone, ContentType.TEXT_PLAIN))
                        .addPart("email", new StringBody(str_email, ContentType.TEXT_PLAIN))
                        .addPart("mcategory", new StringBody(str_cate, ContentType.TEXT_PLAIN))
                        .addPart("address", new StringBody(str_address, ContentType.TEXT_PLAIN))
                        .addPart("description", new StringBody(str_desc, ContentType.TEXT_PLAIN))
                        .addPart("images", new StringBody(ConvertImage, ContentType.TEXT_PLAIN))
                        .addPart("userId", new StringBody(Globals.loadPreferences(context,"uId"), ContentType.TEXT_PLAIN))
                        .build();

                httpPost.setEntity(multipartEntity);

                HttpEntity entity = httpClient.execute(httpPost).getEntity();

                String responseString;

                if (entity != null) {

                    responseString = EntityUtils.toString(entity);

                    Log.i("RESPONSE userIdcheck", responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    Log.e("", responseString);
                    // Rows are parsed exactly as in sendrequest: result, id and msg per element,
                    // with a missing key ending the loop through the catch.
                    JSONArray array = jsonObject.getJSONArray("FeedResult");
                    for (int i = 0; i < array.length(); i++) {

                        HashMap<String, String> mapview = new HashMap<String, String>();
                        JSONObject c = array.getJSONObject(i);
                        mapview.put("result", c.getString("result"));
                        mapview.put("id", c.getString("id"));
                        mapview.put("msg", c.getString("msg"));
                        mylist.add(mapview);
                    }

                }

            } catch (Exception e) {
                Log.e("Exception:", e.toString());
            }
            return mylist;

        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            if (mylist.isEmpty()) {
                pd.dismiss();
            } else {
                for (int i = 0; i < mylist.size(); i++)
                {
                    String result3 = mylist.get(i).get("result");
                    // Every row is checked, so a response with several rows shows one alert per
                    // row.
                    if(result3.equalsIgnoreCase("true"))
                    {
                        Globals.showAlertAndGoBack(context,"Matrimony","Register Successfully");
                    }
                    else
                    {
                        String msg = mylist.get(i).get("msg");
                        Globals.showAlert(context, "User", msg);
                    }
                }

            }
        }
    }
}
