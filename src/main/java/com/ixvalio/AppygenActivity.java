/*
 * Shows the activity_appygen layout and, on creation, gives its image view an ImageClickListener
 * that receives this activity, so clicks are handled outside this class.
 */
package com.ixvalio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class AppygenActivity extends AppCompatActivity {

    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appygen);

        final ImageView img = findViewById(R.id.image);
        img.setOnClickListener(new ImageClickListener(this));
    }


}
