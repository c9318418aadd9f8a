package syon.com.orders;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Aboutus extends AppCompatActivity {
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the static layout is shown; no saved state is read.
		setContentView(R.layout.activity_aboutus);
	}

}
