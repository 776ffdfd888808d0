/*
 * Wraps a single loading AlertDialog built from R.layout.web_loading. createLoadDialog must be
 * called first: showDialog, disDialog and cancleDialog each do nothing while the dialog is null.
 * Calling createLoadDialog again replaces the held dialog without closing the old one.
 */
package com.example.policesystem.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.example.policesystem.R;

public class MyDialogUtils {
    private Context context;//上下文
    private AlertDialog dialog;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public MyDialogUtils(Context context) {
        this.context = context;
    }
    
    public void createLoadDialog(){
        // The context is cast to Activity to reach its LayoutInflater, so this utility fails if
        // built with a non-Activity context.
        View view_webLoading=((Activity) context).getLayoutInflater().inflate(R.layout.web_loading,null);
        dialog=new AlertDialog.Builder(context).create();
        // Tapping outside the dialog does not close it, so it closes only through disDialog,
        // cancleDialog or a back press.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setView(view_webLoading);
    }
    
    public void showDialog(){
        if(dialog!=null){
            dialog.show();
        }
    }
    
    public void disDialog(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }
    
    /**
     * Unlike dismiss, cancel also notifies any cancel listener set on the dialog before dismissing
     * it.
     */
    public void cancleDialog(){
        if(dialog!=null){
            dialog.cancel();
        }
    }
}
