/*
 * Drives updating the app either through the store or by downloading an APK from a version server.
 * The update button opens a Dialog_downloads_server sheet: "google_play" launches the store page,
 * while "server" asks for a password and then fetches the version list. parseJsonObjectFromServer
 * turns replies into apkList or apkListOld and opens the Dialog_server_version sheet or
 * Dialog_Apk_List_Old. Each download reports to downloadApkFinish, which hands the file to the
 * package installer. Sheets are shown through the support fragment manager, so mActivity must be
 * an AppCompatActivity.
 */
package il.co.dalvinor.ux.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import il.co.dalvinor.R;
import il.co.dalvinor.objects.Apk;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class responsible for download and install new version of application from google play or from the server.
 */

public class Dialog_updating_information extends Dialog{


    /**
     * Filled from the list fetched after login; index 0 is taken as the newest entry, and index 1
     * supplies the folder for the older list.
     */
    private List<Apk> apkList;
    /**
     * Filled from the folder-specific list and handed to Dialog_Apk_List_Old.
     */
    private List<Apk> apkListOld;
    private Activity mActivity;
    private Button updateBtn;
    private ImageButton closeDialogIB;

    /**
     * Kept so openDialogServerVersion can dismiss this sheet when moving on to the version sheet.
     */
    private Dialog_downloads_server dialogDownloadsServer;
    private Dialog_server_version dialogServerVersion;



    public Dialog_updating_information(Activity activity) {
        super(activity,R.style.CustomDialogStyle);
        this.mActivity = activity;

        // The layout must be set before init looks up its views, or findViewById would return
        // null.
        this.setContentView(R.layout.dialog_updating_information);

        //Set animation to dialog
        getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

        init();

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // A new sheet is created on each tap, and the field holds the latest one.
                 dialogDownloadsServer = new Dialog_downloads_server(value ->
                 {
                     // Keys other than these two are ignored.
                     switch (value){
                         case "google_play" :
                             openGooglePlay();
                             break;
                         case "server" :
                             openDialogLoginToServerVersions(mActivity);
                             break;
                     }

                 });
                dialogDownloadsServer.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), dialogDownloadsServer.getTag());
            }
        });

        closeDialogIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



    }//END_Constructor

    private void init() {
        updateBtn =  findViewById(R.id.update_version_from_google_play_btn);
        updateBtn.setBackgroundTintList(ColorStateList.valueOf(mActivity.getResources().getColor(R.color.primary_dark_sap)));//set color to button
        closeDialogIB = findViewById(R.id.dialog_version_dismiss);

        apkList=new ArrayList<>();
        apkListOld= new ArrayList<>();

    }


    private void openGooglePlay() {
        Uri goToMarket = Uri.parse("market://details?id=il.co.dalvinor");
        Intent goToMarketIntent = new Intent(Intent.ACTION_VIEW, goToMarket);
        try {
            mActivity.startActivity(goToMarketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openDialogServerVersion() {
        // Closes the source-selection sheet so only the version sheet remains.
        if (dialogDownloadsServer!=null){
            dialogDownloadsServer.dismiss();
        }
        dialogServerVersion= new Dialog_server_version(value ->
        {
            switch ((value)) {
                case "last_version":
                    // Null unless the first entry qualifies, in which case nothing is downloaded.
                    Apk lastApk= getLastVersion();
                    if (lastApk!=null){
                        new Task_Download_Apk(mActivity,lastApk,this::downloadApkFinish).execute();
                    }
                    break;

                case "versions_list":
                    // Needs at least two entries because the folder is read from index 1.
                    if (apkList!=null && apkList.size()>1){
                        String folderName = apkList.get(1).getFolderName(); //--> first index is the last version
                        // Passes true as the old-list flag; the reply and its flag go to
                        // parseJsonObjectFromServer, and errors are ignored.
                        new Task_Get_Versions_List(mActivity, folderName,true, new Task_Get_Versions_List.OnFinish() {
                            @Override
                            public void onFinishTaskGetVersionList(String response, boolean isOld) {
                                parseJsonObjectFromServer(response,isOld);
                            }
                            @Override
                            public void onError(String msgErr) {
                            }
                        }).execute();
                    }
                    break;
                    }

        });

        dialogServerVersion.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), dialogServerVersion.getTag());

    }

    private Apk getLastVersion(){
       // Returns apkList[0] only when its folder name equals "-1"; a null or empty list, or any
       // other folder name, gives null.
       if (apkList!=null && (apkList.size() != 0)){
            Apk lastVersion = apkList.get(0);
            if (lastVersion.getFolderName().equals("-1")) {
                return lastVersion;
            }
        }
        return null;
    }

    /**
     * Both branches expect a JSON object whose "List" array holds one Apk per element. Elements
     * for which parcelJSONObject returns false are skipped, and a JSON error keeps whatever was
     * added before it. For example, three elements with one failing yield a two-entry list.
     */
    public void parseJsonObjectFromServer(String response, boolean isOld) {
        if (isOld){
            // A fresh list replaces the previous one, so repeated fetches don't accumulate
            // entries.
            apkListOld= new ArrayList<>();
            try {
                JSONObject mObjectResponse = new JSONObject(response);
                JSONArray jsonArray = mObjectResponse.getJSONArray("List");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Apk apk = new Apk();
                    if (apk.parcelJSONObject(jsonArray.get(i).toString())) {
                        apkListOld.add(apk);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown even after a parse error, with whatever entries were collected.
            openDialogApkListOld(apkListOld);
        }else {
            // The version sheet opens before apkList is rebuilt; its handlers read apkList only
            // when a choice is tapped.
            openDialogServerVersion();

            apkList= new ArrayList<>();
            try {
                JSONObject mObjectResponse = new JSONObject(response);
                JSONArray jsonArray = mObjectResponse.getJSONArray("List");
                for (int i = 0; i < jsonArray.length(); i++) {
                    Apk apk = new Apk();
                    if (apk.parcelJSONObject(jsonArray.get(i).toString())) {
                        apkList.add(apk);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void downloadApkFinish(boolean isFinished) {

        if(isFinished){
            Toast.makeText(mActivity, "ההורדה הסתיימה בהצלחה!", Toast.LENGTH_LONG).show();
            // The downloaded file is handed to the package installer.
            File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Const_Lib.NAME_APK_FILE);
            // The file is looked up in the public Downloads folder under the name in Const_Lib.
            // FileProvider turns it into a content URI under the authority packageName +
            // ".provider", and the read-grant flag lets the installer open it.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", apk),
                    "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }else{
            // A failed download only shows an error toast; nothing is retried.
            Toast.makeText(mActivity, "הייתה שגיאה בהורדה, אנא נסה שוב", Toast.LENGTH_LONG).show();
        }

    }

    public void downloadOldApk(Apk apk) {
        // A null selection is ignored; otherwise the download ends in the same completion path as
        // the newest version.
        if (apk!=null){
            new Task_Download_Apk(mActivity,apk,this::downloadApkFinish).execute();
        }
    }


    private void openDialogApkListOld(List<Apk> apkLisOld) {
        Bundle bundle = new Bundle();
        // The cast relies on the list being an ArrayList, which parseJsonObjectFromServer always
        // creates.
        bundle.putSerializable("apkList",(Serializable) apkLisOld);
        Dialog_Apk_List_Old dialog_apk_list_old=new Dialog_Apk_List_Old(mActivity,(Apk apk) ->{
            downloadOldApk(apk);
        });
        dialog_apk_list_old.setArguments(bundle);
        dialog_apk_list_old.show(((AppCompatActivity) mActivity).getSupportFragmentManager(), Dialog_Apk_List_Old.class.getSimpleName());
    }

    private void openDialogLoginToServerVersions(Activity activity) {
        Dialog dialog =  new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mView = inflater.inflate(R.layout.dialog_login_to_server_versions,null);
        dialog.setContentView(mView);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes so that only the width and height change, to half
        // the screen width and 30% of its height.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.50);
        lp.height= (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.30);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(lp);

        //set data
        MaterialButton cancelButton =  mView.findViewById(R.id.dmtc_cancel_btn);
        MaterialButton okButton = mView.findViewById(R.id.dmtc_ok_btn);
        EditText password = mView.findViewById(R.id.editTextTextPassword);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or missing field gets an error message instead of a request.
                if (password!=null && password.length()>0){
                    if (password.getText().toString().equals(Const_Lib.PASSWORD_SERVER_VERSIONS)){
                        // An empty folder name and the false flag request the main list; the reply
                        // and its flag go to parseJsonObjectFromServer.
                        new Task_Get_Versions_List(activity,"",false, new Task_Get_Versions_List.OnFinish() {
                            @Override
                            public void onFinishTaskGetVersionList(String response, boolean isOld) {
                                parseJsonObjectFromServer(response,isOld);
                            }
                            @Override
                            public void onError(String msgErr) {
                            }
                        }).execute();
                        // The login dialog closes as soon as the request starts, without waiting
                        // for its result.
                        dialog.dismiss();
                    }else {
                        // A wrong password keeps the dialog open and marks the field with an
                        // error.
                        password.setError("סיסמה לא נכונה, אנא נסו שוב");
                    }
                }else{
                    password.setError("אנא הכנס סיסמה");
                }


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


}//END_Class
