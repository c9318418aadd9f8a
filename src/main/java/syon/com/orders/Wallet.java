/*
 * Shows the activity_wallet layout, with no data loading or event handling of its own.
 */
package syon.com.orders;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Wallet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
    }
}
