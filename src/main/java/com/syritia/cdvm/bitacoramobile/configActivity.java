/*
 * Lets the driver edit the profile data kept in shared preferences: name, license number, license
 * type, license validity and photo. LoadControls reads those keys into the labels and wires the
 * icons. Each edit icon opens a dialog with one text field whose accept button checks the length,
 * saves the key, updates the label and invalidates home.listnav's views. The photo icon starts the
 * camera; onActivityResult writes the returned image to a PNG file, stores its path and calls
 * setTakingPicture to show it.
 */
package com.syritia.cdvm.bitacoramobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class configActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shows the saved profile photo and starts the camera when tapped.
     */
    CircleImageView addpicture;
    TextView textlicence;
    ImageView edit_user,edit_licenc,edit_tipo, edit_vigen, backconfig;
    Context context;
    SharedPreferences sp;
    TextView txttipo,txtvigen,txtusername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // LoadControls sets sp, which the click handlers and onActivityResult use; context is set
        // after it but is only read by the click handlers.
        LoadControls();
        context = this;

    }

    public void LoadControls()
    {

        addpicture = findViewById(R.id.imgadd);
        addpicture.setOnClickListener(this);

        sp = adminclas.getsharedpref();

        // With no path saved, the default "null" names no image file, decodeFile returns null and
        // the layout's own image stays.
        Bitmap add = BitmapFactory.decodeFile(sp.getString("picturecadena","null"));
        if(add!=null)
        {
            addpicture.setImageBitmap(add);
        }

        edit_user = findViewById(R.id.edit_user);
        edit_user.setOnClickListener(this);
        edit_licenc = findViewById(R.id.edit_licence);
        edit_licenc.setOnClickListener(this);
        edit_tipo = findViewById(R.id.edit_tipo);
        edit_tipo.setOnClickListener(this);
        edit_vigen = findViewById(R.id.edit_vigen);
        edit_vigen.setOnClickListener(this);
        textlicence = findViewById(R.id.txtlicence);

        txttipo = findViewById(R.id.txttipo);
        txtvigen = findViewById(R.id.txtvigen);
        txtusername = findViewById(R.id.txtusername);

        // The second argument of each getString is the placeholder shown until a value is saved.
        txtusername.setText(sp.getString("username","Nombre de conductor"));
        textlicence.setText(sp.getString("nolicencia","No de licencia"));
        txtvigen.setText(sp.getString("vigenlicencia","Vigencia"));
        txttipo.setText(sp.getString("tipolicencia","Tipo de licencia"));


        backconfig = findViewById(R.id.backconfig);
        backconfig.setOnClickListener(this);
    }
    /**
     * Reassigned each time a dialog opens; the accept handlers read this field when clicked, so
     * they see the field of the dialog opened last.
     */
    EditText NameEntry;
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {

            case R.id.imgadd:

                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(takePicture,1);

                break;

            case R.id.edit_licence:

                AlertDialog.Builder mBuilder2 = new AlertDialog.Builder(context);
                // All four dialogs reuse the changevehicle layout and its txtpasschange field.
                final View mView2 = LayoutInflater.from(context).inflate(R.layout.changevehicle,null);
                NameEntry = mView2.findViewById(R.id.txtpasschange);
                NameEntry.setInputType(InputType.TYPE_CLASS_TEXT);

                mBuilder2.setView(mView2).setTitle("INGRESE No DE LICENCIA")
                        .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // License number needs more than 3 characters: "AB12" is saved,
                                // "AB1" only shows the toast and nothing changes.
                                if(NameEntry.getText().toString().length()>3)
                                {
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("nolicencia",NameEntry.getText().toString());
                                    edit.apply();

                                    textlicence.setText(NameEntry.getText().toString());
                                    // home.listnav is a static field used without a null check, so
                                    // it must be set before any dialog is accepted.
                                    home.listnav.invalidateViews();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),"Ingrese datos correctos",Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog; nothing is saved.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                mBuilder2.create().show();

                break;

            case R.id.edit_tipo:

                AlertDialog.Builder mBuilder3 = new AlertDialog.Builder(context);
                final View mView3 = LayoutInflater.from(context).inflate(R.layout.changevehicle,null);
                NameEntry = mView3.findViewById(R.id.txtpasschange);
                NameEntry.setInputType(InputType.TYPE_CLASS_TEXT);
                mBuilder3.setView(mView3).setTitle("INGRESE TIPO DE LICENCIA")
                        .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Type needs only one character, so "B" is accepted here while the
                                // other three fields need at least four.
                                if(NameEntry.getText().toString().length()>=1)
                                {
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("tipolicencia",NameEntry.getText().toString());
                                    edit.apply();

                                    txttipo.setText(NameEntry.getText().toString());
                                    home.listnav.invalidateViews();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),"Ingrese datos correctos",Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                mBuilder3.create().show();

                break;

            case R.id.edit_user:

                AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(context);
                final View mView1 = LayoutInflater.from(context).inflate(R.layout.changevehicle,null);
                NameEntry = mView1.findViewById(R.id.txtpasschange);
                NameEntry.setInputType(InputType.TYPE_CLASS_TEXT);
                mBuilder1.setView(mView1).setTitle("INGRESE CONDUCTOR")
                        .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Same four-character minimum as the license number, with its own
                                // message on failure.
                                if(NameEntry.getText().toString().length()>3)
                                {
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("username",NameEntry.getText().toString());
                                    edit.apply();

                                    txtusername.setText(NameEntry.getText().toString());
                                    home.listnav.invalidateViews();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),"Ingrese un conductor correctamente",Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                mBuilder1.create().show();

                break;

            case R.id.edit_vigen:

                AlertDialog.Builder mBuilder4 = new AlertDialog.Builder(context);
                final View mView4 = LayoutInflater.from(context).inflate(R.layout.changevehicle,null);
                NameEntry = mView4.findViewById(R.id.txtpasschange);
                NameEntry.setInputType(InputType.TYPE_CLASS_TEXT);
                mBuilder4.setView(mView4).setTitle("INGRESE VIGENCIA DE LICENCIA")
                        .setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // Validity also needs at least four characters; shorter input
                                // leaves the stored value as it was.
                                if(NameEntry.getText().toString().length()>3)
                                {
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("vigenlicencia",NameEntry.getText().toString());
                                    edit.apply();

                                    txtvigen.setText(NameEntry.getText().toString());
                                    home.listnav.invalidateViews();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),"Ingrese datos correctos",Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });

                mBuilder4.create().show();

                break;


            case R.id.backconfig:

                // The back icon closes the screen the same way as the system back key.
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();

    }
    /**
     * Reloads the image from the stored path; home.listnav is invalidated only when the file
     * decodes.
     */
    public void setTakingPicture()
    {
        Bitmap add = BitmapFactory.decodeFile(sp.getString("picturecadena","null"));
        if(add!=null)
        {
            addpicture.setImageBitmap(add);
            home.listnav.invalidateViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an accepted capture from request code 1 is handled; a cancelled capture changes
        // nothing.
        if( requestCode==1 && resultCode==RESULT_OK)
        {
            // The camera app returns the photo as a Bitmap under the "data" extra when no output
            // file is given.
            Bitmap picture = (Bitmap) data.getExtras().get("data");
            File storagedir = Environment.getExternalStorageDirectory();
            // mkdirs leaves the folder as it is when it already exists.
            File proffolder = new File(storagedir.getAbsolutePath()+"/ProfilePicture");
            proffolder.mkdirs();

            // The name is fixed, so each new photo overwrites the previous one.
            File proffile = new File(proffolder,"profile.png");

            try{
                // The file is written before its path is stored, so picturecadena is only updated
                // after a write that did not throw.
                OutputStream os = new FileOutputStream(proffile);
                // PNG is lossless, so the quality value of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG,100,os);
                os.flush();
                os.close();

                SharedPreferences.Editor edit = sp.edit();
                edit.putString("picturecadena",proffile.getPath());
                edit.apply();

                setTakingPicture();
            }
            catch (Exception e)
            {
                // Any failure while writing leaves the stored path and the shown picture
                // unchanged.
                Toast.makeText(getApplicationContext(),"NO SE PUDO GUARDAR LA FOTO",Toast.LENGTH_LONG).show();
            }
        }
    }



}
