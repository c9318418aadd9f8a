/*
 * Plays a fixed list of videos for a user with a stored fbId at most until the contact button is
 * pressed on a given day. onCreate compares today's date, formatted as day/month/year, with the
 * stored "vdt" value. A match shows "Already Done!"; otherwise the title is hidden and the player
 * is set up. The completion listener walks index through arrayList and starts each next video,
 * revealing the hint and the contact button when the third begins. Pressing that button saves
 * today's date as "vdt", so reopening the screen the same day skips playback.
 */
package syon.com.orders;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class WalletImages extends AppCompatActivity  {
    TextView title,hint;
    String fbid;
    Context context = this;
    Button btnContact;
    private VideoView videoView;
    private MediaController mediaController;

    /**
     * Three entries, so valid positions are 0 to 2.
     */
    ArrayList<String> arrayList = new ArrayList<>(Arrays.asList("https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
    ,"https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4"
    , "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4"));
    /**
     * Position in arrayList of the video loaded in the player.
     */
    int index = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_images);


        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">Business Ads</font>"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fbid = Globals.loadPreferences(context, "fbId");
        title = findViewById(R.id.txt_title);
        hint = findViewById(R.id.txt_hint);
        btnContact =findViewById(R.id.btncontact);

        // With an empty fbId the title is shown and no video is set up.
        if(fbid.equalsIgnoreCase("")){
            title.setVisibility(View.VISIBLE);
        }else{
            // Formatted in the device's default time zone, so "today" follows the local calendar
            // day.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date();
            String dt =  formatter.format(date);
            // A plain string compare with the saved "vdt": the same day matches, and any other day
            // or a missing value plays videos.
            if(dt.equalsIgnoreCase(Globals.loadPreferences(context,"vdt"))){
                title.setVisibility(View.VISIBLE);
                title.setText("Already Done!");
            }else{
                title.setVisibility(View.GONE);
                // Only the first video is loaded here; it waits until the user starts it from the
                // media controller, and later videos are started in code.
                configureVideoView();
            }
        }

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(getApplicationContext(), "10 Points Added Successfully",Toast.LENGTH_SHORT).show();
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

                Date date = new Date();
                String dt =  formatter.format(date);
                // Saving this date makes the check in onCreate match for the rest of the day.
                Globals.savePreferences(context,"vdt", dt);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.wallet,menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The wallet menu item opens Wallet; other items go to the default handling.
        if(item.getItemId() == R.id.action_wallet){
            Intent intent = new Intent(WalletImages.this,Wallet.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    private void configureVideoView() {
        videoView = findViewById(R.id.videoView);

        MediaController mediaController = new
                MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);    // Sets the media controller to the VideoView
        // Loads the video at the current index, which is 0 on first setup.
        videoView.setVideoURI(Uri.parse(arrayList.get(index)));
        videoView.requestFocus();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                Toast.makeText(getApplicationContext(), "Video over",Toast.LENGTH_SHORT).show();
                // Post-increment compares the old index with the size 3. Finishing video 0 moves
                // to 1, finishing 1 moves to 2, and finishing 2 leaves index at 3 with nothing
                // else started.
                if(index++ == arrayList.size()){
                    index = 0;
                    mp.release();
                    Toast.makeText(getApplicationContext(), "Video over",Toast.LENGTH_SHORT).show();
                }else{
                    // Keeps get within positions 0 to 2.
                    if(index <= 2){
                        videoView.setVideoURI(Uri.parse(arrayList.get(index)));
                        videoView.start();
                    }
                    // The hint and the contact button show once the last video starts.
                    if(index == 2){
                        hint.setVisibility(View.VISIBLE);
                        btnContact.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the error unhandled, so the platform's default handling
                // runs and the completion listener is called, which moves index on.
                Log.d("API123", "What " + what +  " extra " + extra);
                return false;
            }
        });
    }
}
