/*
 * Shows one photo passed in the intent under "selected_image", with its user's name and location,
 * and offers share, favorite, download, preview and set-as-wallpaper actions. Glide loads the
 * photo's regular-size URL once for display and again as a bitmap for each action that needs
 * pixels. Favorites are kept in a list read from PreferenceApp at startup and written back whole
 * after each toggle. The download button opens a dialog whose three entries lead to downloadFile,
 * showPreview or the system wallpaper manager. A download held back for missing storage permission
 * is started again from onRequestPermissionsResult once the permission is granted. Preview mode is
 * tracked by is_preview, which lets a tap on the image call hideLayout.
 */
package com.allelia.wallpaper.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.allelia.wallpaper.R;
import com.allelia.wallpaper.helper.PreferenceApp;
import com.allelia.wallpaper.helper.TransitionHelper;
import com.allelia.wallpaper.helper.Utils;
import com.allelia.wallpaper.model.GetPhotosModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends AppCompatActivity {
    private TextView name;
    private TextView location;
    ImageView wallpaper,iv_download,iv_share,iv_favorite;
    GetPhotosModel mSelectedImage;
    FrameLayout frameLayout;
    String fileName;
    PreferenceApp pref;
    /**
     * Favorites held in memory; onCreate replaces this with the stored list, and every toggle
     * saves the whole list back.
     */
    List<GetPhotosModel> list=new ArrayList<>();
    /**
     * True while the preview bars are shown; the image click handler reads it to decide whether to
     * leave preview.
     */
    boolean is_preview=false;
    /**
     * The top bar and icon bar slide in and out in preview mode; their measured heights set the
     * slide distances.
     */
    ImageView back,topbarlayout,iconlayout;
    ViewAnimator view_animator;
    LinearLayout ll_detail;
    /**
     * Built and shown by onCreateDialog for the progress_bar_type id.
     */
    private ProgressDialog pDialog;
    Utils utils;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().hide();
        // Fullscreen keeps the status bar off the photo; the action bar is already hidden on the
        // line above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        name = findViewById(R.id.tv_name);
        location = findViewById(R.id.tv_location);
        wallpaper = findViewById(R.id.wallpaper);
        iv_download = findViewById(R.id.iv_download);
        iv_share = findViewById(R.id.iv_share);
        iv_favorite = findViewById(R.id.iv_favorite);
        frameLayout = findViewById(R.id.frame);
        back = findViewById(R.id.back);
        topbarlayout = findViewById(R.id.topbarlayout);
        iconlayout = findViewById(R.id.iconlayout);
        view_animator = findViewById(R.id.view_animator);
        ll_detail =findViewById(R.id.ll_detail);
        utils=new Utils(this);

        // The starting intent must carry a GetPhotosModel under this key with user and urls filled
        // in, because the next lines read them without checks.
        mSelectedImage = (GetPhotosModel) getIntent().getSerializableExtra("selected_image");
        pref = new PreferenceApp(getApplicationContext());
        name.setText(mSelectedImage.getUser().getName());
        location.setText(mSelectedImage.getUser().getLocation());
        Glide.with(getApplicationContext())
                .load(mSelectedImage.getUrls().getRegular())
                .into(wallpaper);
        // These set up the shared-element enter transition that pairs with the "imageCover" scene
        // transition started from the photo list.
        TransitionHelper.fixSharedElementTransitionForStatusAndNavigationBar(this);
        TransitionHelper.setSharedElementEnterTransition(this, R.transition.detail_activity_shared_element_enter_transition);

        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // Outside preview mode a tap on the image does nothing; in preview it brings back the
             // details and hides the bars.
             if(is_preview)
                 hideLayout();

            }
        });
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing goes ahead only when the Utils permission check passes; otherwise this
                // tap starts no share.
                if (utils.isPermissionGranted()) {
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(mSelectedImage.getUrls().getRegular())
                            .into(new SimpleTarget<Bitmap>(500, 500) {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/jpeg");
                                    // insertImage stores the bitmap in the media store and returns
                                    // its URI string. The share stream points at that stored copy,
                                    // so each share adds an image to the gallery. When the store
                                    // refuses the image the string is null, and nothing is shared.
                                    String uri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
                                    if (uri == null)
                                        return;
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                                    startActivity(Intent.createChooser(intent, "Select"));
                                }
                            });
                }
            }
        });

        // Nothing may have been saved yet, so a null list becomes empty and the loops and add
        // below can run on it.
        list = pref.getFavoriteList();
        if(list==null)
            list=new ArrayList<>();

        // Favorites are matched by photo id, not by object identity. If this photo is already
        // stored, the icon starts as selected.
        for(int i=0;i<list.size();i++)
        {
            if(mSelectedImage.getId().equals(list.get(i).getId())){
                iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_selected));
                break;
            }
        }

        iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by id on each tap. With stored ids [a, b] and this photo b, exist_index
                // becomes 1, b is removed and [a] is saved. With ids [a] it is appended, giving
                // [a, b], and that list is saved. Each write saves the full list.
                boolean is_exist = false;
                int exist_index = -1;
                for(int i=0;i<list.size();i++)
                {
                    if(mSelectedImage.getId().equals(list.get(i).getId())){
                        is_exist = true;
                        exist_index = i;
                        break;
                    }
                }
                if (!is_exist) {
                    iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_selected));
                    list.add(mSelectedImage);
                    pref.setFavoriteList(list);
                    Toast.makeText(DetailActivity.this, "Added to favorite List", Toast.LENGTH_SHORT).show();
                } else {
                    iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_unselected));
                    list.remove(exist_index);
                    pref.setFavoriteList(list);
                }
            }
        });


        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // Opens the private download dialog below, not Activity.showDialog(int).
              showDialog();

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });
    }

    /*
     * Showing dialog with custom design
     * */
    private void showDialog() {
        // A title-less dialog with three options; it closes on back or an outside tap, and each
        // option dismisses it as described below.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.download_dialog);
        if (dialog != null) {
            // Sized relative to the screen: on a 1080 by 1920 screen the dialog is 972 by 768
            // pixels.
            dialog.getWindow().setLayout((int) (Utils.getScreenWidth(this) * .9), (int) (Utils.getScreenHeight(this) * .4));
        }
        LinearLayout ll_download=dialog.findViewById(R.id.ll_download);
        LinearLayout ll_preview=dialog.findViewById(R.id.ll_preview);
        LinearLayout ll_set_wallpaper=dialog.findViewById(R.id.ll_set_wallpaper);
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This uses the activity's own permission check. When the check returns false, a
                // permission request is already pending, and downloadFile runs later from
                // onRequestPermissionsResult if the permission is granted.
                if(isPermissionGranted()){
                downloadFile();
                }


                fileName = mSelectedImage.getId();


            }
        });
        ll_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showPreview();


            }
        });

        ll_set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The photo is loaded for a 1024 by 1024 target and set as the system wallpaper.
                // The dialog stays open until setBitmap succeeds; on an IOException it remains
                // open and a toast reports the failure.
                final WallpaperManager myWallpaperManager
                        = WallpaperManager.getInstance(getApplicationContext());
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(mSelectedImage.getUrls().getRegular())
                        .into(new SimpleTarget<Bitmap>(1024, 1024) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                try {
                                    myWallpaperManager.setBitmap(bitmap);
                                    dialog.dismiss();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Setting the wallpaper failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });
        dialog.show();
    }

    /*
     * Downloading file into gallery*/

    private void downloadFile() {
        // With no size given, the bitmap is loaded at its original size. The file is named from
        // the photo id. A failure is printed and told in a toast.
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(mSelectedImage.getUrls().getRegular())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try {
                            File file = Utils.createPngFileFromBitmap(mSelectedImage.getId(), bitmap);
                            Utils.addImageToGallery(file.getAbsolutePath(), getApplicationContext());
                            Toast.makeText(getApplicationContext(), "Download completed", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /*Showing preview by hiding the back button and details, sliding in the top bar and icon layout*/
    private void showPreview() {
        // The flag is set before the animations so that a tap on the image during the slide
        // already leaves preview.
        is_preview = true;
        back.setVisibility(View.GONE);
        ll_detail.setVisibility(View.GONE);
        // The top bar starts one bar height above its place and slides down to it over 500 ms.
        // With a 120 px bar, the y offset runs from -120 to 0. A bar that has never been laid out
        // has height 0, so it simply appears without sliding.
        TranslateAnimation topanimate = new TranslateAnimation(0, 0, -topbarlayout.getHeight(), 0);
        topanimate.setDuration(500);
        topanimate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the slide starts, so the bar is drawn during the slide and not
                // only at the end.
                topbarlayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topbarlayout.startAnimation(topanimate);

        // The icon bar mirrors the top bar: it starts one bar height below its place and slides
        // up.
        TranslateAnimation iconanimate = new TranslateAnimation(0, 0, iconlayout.getHeight(), 0);
        iconanimate.setDuration(500);
        iconanimate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iconlayout.setVisibility(View.VISIBLE);
                topbarlayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set again when the slide ends, so both bars stay shown after the
                // animation.
                iconlayout.setVisibility(View.VISIBLE);
                topbarlayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconlayout.startAnimation(iconanimate);

    }
    /*Hiding the details, the top bar and the icon layout*/

    private void showPreview1() {
        // Sets preview mode and hides the details like showPreview, but sets both bars GONE at the
        // start and end of the slides, so neither bar comes into view. The back button's
        // visibility is left unchanged.
        is_preview = true;
        ll_detail.setVisibility(View.GONE);
        TranslateAnimation topanimate = new TranslateAnimation(0, 0, -topbarlayout.getHeight(), 0);
        topanimate.setDuration(500);
        topanimate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topbarlayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topbarlayout.startAnimation(topanimate);

        TranslateAnimation iconanimate = new TranslateAnimation(0, 0, iconlayout.getHeight(), 0);
        iconanimate.setDuration(500);
        iconanimate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iconlayout.setVisibility(View.GONE);
                topbarlayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iconlayout.setVisibility(View.GONE);
                topbarlayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconlayout.startAnimation(iconanimate);

    }


    private void hideLayout()
    {
        // Reverses showPreview: preview mode ends, and the back button and details come back
        // before the bars move out.
        is_preview = false;
        back.setVisibility(View.VISIBLE);
        ll_detail.setVisibility(View.VISIBLE);
        // The top bar slides up by its own height over 500 ms and is set GONE when the slide ends.
        TranslateAnimation animate = new TranslateAnimation(0,0,0,-topbarlayout.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topbarlayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        topbarlayout.startAnimation(animate);

        // The icon bar slides down by its own height over 500 ms.
        TranslateAnimation icon = new TranslateAnimation(0, 0, 0,iconlayout.getHeight());
        icon.setDuration(500);
        icon.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both bars are set GONE as soon as the icon slide starts, which also takes the
                // top bar out of view while its own slide is still running.
                topbarlayout.setVisibility(View.GONE);
                iconlayout.setVisibility(View.GONE);


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topbarlayout.setVisibility(View.GONE);
                iconlayout.setVisibility(View.GONE);



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconlayout.startAnimation(icon);

    }


    /**
     * Below Android M the storage permission is granted at install, so the result is always true
     * there. On M and later a missing permission starts a request with code 2 and returns false,
     * so callers must wait for onRequestPermissionsResult.
     */
    public  boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {

                Log.v("TAG","Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                return false;
            }
        }
        else {
            Log.v("TAG","Permission is granted");
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 matches the request in isPermissionGranted. Only the first result is checked
        // because one permission was asked for. An empty result (a cancelled request) or a denial
        // starts nothing.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            downloadFile();
    }

    /**
     * Showing Dialog
     */
    public static final int progress_bar_type = 0;
    @Override
    protected Dialog onCreateDialog(int id) {
        // Reached through Activity.showDialog(int), not through the private no-argument showDialog
        // above. Id 0 builds a horizontal progress dialog with a maximum of 100 and shows it at
        // once; any other id returns null, so no dialog is created.
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }
}
