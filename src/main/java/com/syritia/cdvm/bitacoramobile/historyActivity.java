/*
 * Screen with two image buttons: one closes this screen through the back handling, and the other
 * opens resumenActivity on top of it. contexto stores the activity itself after the controls are
 * wired.
 */
package com.syritia.cdvm.bitacoramobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class historyActivity extends AppCompatActivity implements View.OnClickListener {


    ImageView backtoinit;
    ImageView gotoresumen;
    Context contexto;
    Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        loadControls();
        contexto=this;
    }

    /**
     * Both buttons route their clicks to this activity's onClick.
     */
    public void loadControls(){
        backtoinit=findViewById(R.id.backtoinit);
        backtoinit.setOnClickListener(this);
        gotoresumen=findViewById(R.id.gotoresumen);
        gotoresumen.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backtoinit:
                // The on-screen back button goes through onBackPressed, so it ends the screen the
                // same way as the system back key.
                onBackPressed();
                break;
            case R.id.gotoresumen:
                // Starting resumenActivity leaves this activity on the back stack.
                startActivity(new Intent(this, resumenActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling so the activity closes.
        super.onBackPressed();
        this.finish();
    }
}
