/*
 * Screen whose only control is a back image. Tapping it runs the same back handling as the system
 * key, which finishes the activity.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class reportespendientesActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backtoo;
    Context contexto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportespendientes);
        loadControls();
        contexto=this;
    }

    /**
     * Only the back image is wired to this activity's onClick.
     */
    public void loadControls(){
        backtoo=findViewById(R.id.backtoo);
        backtoo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backtoo:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling so the screen closes.
        finish();
    }
}
