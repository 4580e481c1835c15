/*
 * Shows and hides a blocking loading dialog built from the loader_dialog layout, through one
 * lazily created shared instance. showLoader must run before dismissLoader, which closes only the
 * dialog most recently shown.
 */
package com.example.Ringtone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;

import androidx.cardview.widget.CardView;

public class AdLoaderUtils {

    private static AdLoaderUtils mInstance;
    Dialog dialog;
    public static AdLoaderUtils getInstance() {
        if (mInstance == null){
            mInstance = new AdLoaderUtils();
        }
        return mInstance;
    }
    public void showLoader(Activity activity){

        dialog = new Dialog(activity);
        @SuppressLint("InflateParams") CardView cardView = (CardView) LayoutInflater.from(activity).inflate(R.layout.loader_dialog,null);
        dialog.setContentView(cardView);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        // A transparent window background lets only the inflated card show, without the dialog's
        // default frame behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    public void dismissLoader(){
        dialog.dismiss();
    }

}
