/*
 * Shows a splash screen styled from the application's current skin. A background task then writes
 * a bundled version-info resource and a series of packaged asset files into the app's private
 * files directory, and asks the application object to set up dictionaries, preferences and sound.
 * onCreate draws the screen and starts AssetCopyTask. doInBackground does all the file work and
 * the three init calls in a fixed order, and reports 0 on success or -1 if anything threw.
 * onPostExecute, back on the main thread, either opens MainActivity and closes this screen or
 * shows a dialog offering a help page in Browser or an exit.
 */
package com.rentebex.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.rentebex.dict.activity.Browser;
import com.rentebex.dict.activity.MainActivity;
import com.rentebex.dict.android.application.RootApplication;

import app.dict.StatusBarHelper;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.RawRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Entry screen that stays visible only until the copy task reports back; it never finishes itself
 * before then unless the user picks the exit button.
 */
public class Welcome extends Activity {
    /**
     * Root view of the splash layout, kept so its background can be set from the skin after
     * setContentView has inflated it.
     */
    LinearLayout splashLayout;
    /**
     * Set in onCreate before the task starts; doInBackground calls the init methods through it
     * from the worker thread.
     */
    private MyApplication app;
    /**
     * Used as the owner of the error dialog and the Browser intent inside the task's callbacks,
     * where a bare this would mean the task or the listener.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //obtain the application object and global object
        app = ((MyApplication) this.getApplicationContext());
        context=this;
        // Fills the shared display metrics object with this screen's size and density before the
        // layout is inflated, so code reading RootApplication.displayMetrics later sees real
        // values.
        getWindowManager().getDefaultDisplay().getMetrics(RootApplication.displayMetrics);
        setContentView(LayoutRes.activity_welcome);

        // The translucent-status flag lets the layout draw under the status bar, so the tint set
        // just below is what fills that strip.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        statusBarHelper.setTranslucent(true);
        statusBarHelper.setLightMode(true);
        //调用不同的background
        final MyApplication myApplication = ((MyApplication) getApplicationContext());
        // The same skin background resource is applied three times, to the status bar tint, the
        // splash root and the navigation bar, so all three match whichever skin is active.
        statusBarHelper.setStatusBarTintResource(myApplication.getSkin().getBackgroundRes());
        splashLayout = (LinearLayout) findViewById(IdRes.layoutSplash);
        splashLayout.setBackgroundResource(myApplication.getSkin().getBackgroundRes());
        // ContextCompat.getColor resolves the resource id to a packed colour int, which
        // setNavigationBarColor requires instead of a resource id.
        getWindow().setNavigationBarColor(ContextCompat.getColor(context, myApplication.getSkin().getBackgroundRes()));

        // Started last, after the views are styled, so the splash is on screen while the slow file
        // work runs off the main thread.
        AssetCopyTask task = new AssetCopyTask();
        task.execute();
    }


    /**
     * Raw AsyncTask: it takes no parameters and returns a boxed Integer as Object, where 0 means
     * every step finished and -1 means an exception stopped it.
     */
    class AssetCopyTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            // One try block covers every step, so the first exception skips all later copies and
            // the three init calls, and the task goes straight to returning -1.
            try {
                //get update information
                File fileInfo = new File(Welcome.this.getFilesDir(), "dataversioninfo");
                if (fileInfo.exists()) {
                    FileInputStream infoStream = Welcome.this.openFileInput("dataversioninfo");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(infoStream));
                    reader.read();
                    InputStream rawInfo = Welcome.this.getResources().openRawResource(RawRes.info);
                    rawInfo.read();
                    rawInfo.close();
                    reader.close();
                }
                // MODE_PRIVATE opens the file for overwrite, not append, so after this copy
                // dataversioninfo holds exactly the bytes of the raw info resource, whatever the
                // branch above saw.
                FileOutputStream fileinfoOut = Welcome.this.openFileOutput("dataversioninfo", MODE_PRIVATE);
                InputStream in = Welcome.this.getResources().openRawResource(RawRes.info);
                byte[] b = new byte[8192];
                int count = 0;
                // The loop stops when read returns -1 at end of stream; for example a 20000-byte
                // resource is written as chunks of 8192, 8192 and 3616 bytes.
                while ((count = in.read(b)) > 0) {
                    fileinfoOut.write(b, 0, count);
                }
                in.close();
                fileinfoOut.close();

                //copy from assets to files dir
                File fileUAS = new File(Welcome.this.getFilesDir(), "3A5B2D17-E39A-20AC-E0A5-7DADA2575244");
                // Deleting first makes the exists check below false unless the delete fails, so
                // each launch writes a fresh copy from the packaged asset.
                fileUAS.delete();
                if (!fileUAS.exists()) {
                    // Class.getResourceAsStream reads the entry from the APK through the class
                    // loader and returns null if no entry has that path; the read call then
                    // throws, the catch returns -1 and the user sees the dialog.
                    InputStream uasIn = MyApplication.class.getResourceAsStream("/assets/3A5B2D17-E39A-20AC-E0A5-7DADA2575244");
                    FileOutputStream uasOut = Welcome.this.openFileOutput("3A5B2D17-E39A-20AC-E0A5-7DADA2575244", MODE_PRIVATE);
                    byte[] bufUAS = new byte[1024];
                    int readUAS = 0;
                    // Unlike the version-info loop, this one tests for -1, so a read that returns
                    // 0 bytes does not end the copy early.
                    while ((readUAS = uasIn.read(bufUAS)) != -1) {
                        uasOut.write(bufUAS, 0, readUAS);
                    }
                    // Streams are flushed and closed only on the normal path; if a read or write
                    // throws, control leaves for the catch with them still open.
                    uasOut.flush();
                    uasOut.close();
                    uasIn.close();
                }

                //copy from assets to files dir
                File fileLB = new File(Welcome.this.getFilesDir(), "8F5C2078-E3A7-C47B-4C01-A425C8AD336D");
                fileLB.delete();
                if (!fileLB.exists()) {
                    InputStream lbIn = MyApplication.class.getResourceAsStream("/assets/8F5C2078-E3A7-C47B-4C01-A425C8AD336D");
                    FileOutputStream lbOut = Welcome.this.openFileOutput("8F5C2078-E3A7-C47B-4C01-A425C8AD336D", MODE_PRIVATE);
                    byte[] bufLB = new byte[1024];
                    int lbRead = 0;
                    while ((lbRead = lbIn.read(bufLB)) != -1) {
                        lbOut.write(bufLB, 0, lbRead);
                    }
                    lbOut.flush();
                    lbOut.close();
                    lbIn.close();
                }

                //copy from assets to files dir
                File fileCP = new File(Welcome.this.getFilesDir(), "056454D3-1F43-518A-402E-CBCCBE9701B8");
                fileCP.delete();
                if (!fileCP.exists()) {
                    InputStream cpIn = MyApplication.class.getResourceAsStream("/assets/056454D3-1F43-518A-402E-CBCCBE9701B8");
                    FileOutputStream cpOut = Welcome.this.openFileOutput("056454D3-1F43-518A-402E-CBCCBE9701B8", MODE_PRIVATE);
                    byte[] bufCP = new byte[1024];
                    int cpRead = 0;
                    while ((cpRead = cpIn.read(bufCP)) != -1) {
                        cpOut.write(bufCP, 0, cpRead);
                    }
                    cpOut.flush();
                    cpOut.close();
                    cpIn.close();
                }

                //copy from assets to files dir
                File fileCR = new File(Welcome.this.getFilesDir(), "BF9817EC-94A1-FA78-F9F3-EBF7892E95D1");
                fileCR.delete();
                if (!fileCR.exists()) {
                    InputStream crIn = MyApplication.class.getResourceAsStream("/assets/BF9817EC-94A1-FA78-F9F3-EBF7892E95D1");
                    FileOutputStream crOut = Welcome.this.openFileOutput("BF9817EC-94A1-FA78-F9F3-EBF7892E95D1", MODE_PRIVATE);
                    byte[] bufCR = new byte[1024];
                    int crRead = 0;
                    while ((crRead = crIn.read(bufCR)) != -1) {
                        crOut.write(bufCR, 0, crRead);
                    }
                    crOut.flush();
                    crOut.close();
                    crIn.close();
                }

                //copy from assets to files dir
                File fileDM = new File(Welcome.this.getFilesDir(), "3CC2C276-9346-CDBB-8387-AA355D7B1B3A");
                fileDM.delete();
                if (!fileDM.exists()) {
                    InputStream dmIn = MyApplication.class.getResourceAsStream("/assets/3CC2C276-9346-CDBB-8387-AA355D7B1B3A");
                    FileOutputStream dmOut = Welcome.this.openFileOutput("3CC2C276-9346-CDBB-8387-AA355D7B1B3A", MODE_PRIVATE);
                    byte[] bufDM = new byte[1024];
                    int dmRead = 0;
                    while ((dmRead = dmIn.read(bufDM)) != -1) {
                        dmOut.write(bufDM, 0, dmRead);
                    }
                    dmOut.flush();
                    dmOut.close();
                    dmIn.close();
                }

                //copy from assets to files dir
                File fileGCE = new File(Welcome.this.getFilesDir(), "723AC2FA-8F81-E9DA-0DF5-3BE4C683324C");
                fileGCE.delete();
                if (!fileGCE.exists()) {
                    InputStream gceIn = MyApplication.class.getResourceAsStream("/assets/723AC2FA-8F81-E9DA-0DF5-3BE4C683324C");
                    FileOutputStream gceOut = Welcome.this.openFileOutput("723AC2FA-8F81-E9DA-0DF5-3BE4C683324C", MODE_PRIVATE);
                    byte[] bufGCE = new byte[1024];
                    int gceRead = 0;
                    while ((gceRead = gceIn.read(bufGCE)) != -1) {
                        gceOut.write(bufGCE, 0, gceRead);
                    }
                    gceOut.flush();
                    gceOut.close();
                    gceIn.close();
                }

                //copy from assets to files dir
                File fileEC = new File(Welcome.this.getFilesDir(), "7650CEC5-3175-0BD0-24F1-00EDD24FA7B6");
                fileEC.delete();
                if (!fileEC.exists()) {
                    InputStream ecIn = MyApplication.class.getResourceAsStream("/assets/7650CEC5-3175-0BD0-24F1-00EDD24FA7B6");
                    FileOutputStream ecOut = Welcome.this.openFileOutput("7650CEC5-3175-0BD0-24F1-00EDD24FA7B6", MODE_PRIVATE);
                    byte[] bufEC = new byte[1024];
                    int ecRead = 0;
                    while ((ecRead = ecIn.read(bufEC)) != -1) {
                        ecOut.write(bufEC, 0, ecRead);
                    }
                    ecOut.flush();
                    ecOut.close();
                    ecIn.close();
                }

                //copy from assets to files dir
                File fileECDhC = new File(Welcome.this.getFilesDir(), "2350E4AE-4342-5F5E-3FCE-C785CD81B04F");
                fileECDhC.delete();
                if (!fileECDhC.exists()) {
                    InputStream ecdhcIn = MyApplication.class.getResourceAsStream("/assets/2350E4AE-4342-5F5E-3FCE-C785CD81B04F");
                    FileOutputStream ecdhcOut = Welcome.this.openFileOutput("2350E4AE-4342-5F5E-3FCE-C785CD81B04F", MODE_PRIVATE);
                    byte[] bufECDhC = new byte[1024];
                    int ecdhcRead = 0;
                    while ((ecdhcRead = ecdhcIn.read(bufECDhC)) != -1) {
                        ecdhcOut.write(bufECDhC, 0, ecdhcRead);
                    }
                    ecdhcOut.flush();
                    ecdhcOut.close();
                    ecdhcIn.close();
                }

                //copy from assets to files dir
                File fileB = new File(Welcome.this.getFilesDir(), "dictb");
                fileB.delete();
                if (!fileB.exists()) {
                    InputStream dictbIn = MyApplication.class.getResourceAsStream("/assets/b");
                    FileOutputStream dictbOut = Welcome.this.openFileOutput("dictb", MODE_PRIVATE);
                    byte[] bufDictB = new byte[1024];
                    int dictbRead = 0;
                    while ((dictbRead = dictbIn.read(bufDictB)) != -1) {
                        dictbOut.write(bufDictB, 0, dictbRead);
                    }
                    dictbOut.flush();
                    dictbOut.close();
                    dictbIn.close();
                }

                //copy from assets to files dir
                File fileLongman = new File(Welcome.this.getFilesDir(), "E625532C-82E7-A7CE-FDE6-BE41372DCDC7");
                fileLongman.delete();
                if (!fileLongman.exists()) {
                    // From here the buffer and counter keep the names bufLongman and longmanRead,
                    // but each is declared inside its own if block, so no values carry over
                    // between copies.
                    InputStream Longman = MyApplication.class.getResourceAsStream("/assets/E625532C-82E7-A7CE-FDE6-BE41372DCDC7");
                    FileOutputStream LongmanOut = Welcome.this.openFileOutput("E625532C-82E7-A7CE-FDE6-BE41372DCDC7",
                            MODE_PRIVATE);
                    byte[] bufLongman = new byte[1024];
                    int longmanRead = 0;
                    while ((longmanRead = Longman.read(bufLongman)) != -1) {
                        LongmanOut.write(bufLongman, 0, longmanRead);
                    }
                    LongmanOut.flush();
                    LongmanOut.close();
                    Longman.close();
                }

                //copy from assets to files dir
                File fileNCE = new File(Welcome.this.getFilesDir(), "6EAAA88D-96E6-E0B2-78ED-FEC134270C32");
                fileNCE.delete();
                if (!fileNCE.exists()) {
                    InputStream NCE = MyApplication.class.getResourceAsStream("/assets/6EAAA88D-96E6-E0B2-78ED-FEC134270C32");
                    FileOutputStream NCEOut = Welcome.this.openFileOutput("6EAAA88D-96E6-E0B2-78ED-FEC134270C32",
                            MODE_PRIVATE);
                    byte[] bufLongman = new byte[1024];
                    int longmanRead = 0;
                    while ((longmanRead = NCE.read(bufLongman)) != -1) {
                        NCEOut.write(bufLongman, 0, longmanRead);
                    }
                    NCEOut.flush();
                    NCEOut.close();
                    NCE.close();
                }

                //copy from assets to files dir
                File fileOALD = new File(Welcome.this.getFilesDir(), "CE977FCC-FC3D-22FF-83D0-2E3852F6A777");
                fileOALD.delete();
                if (!fileOALD.exists()) {
                    InputStream OALD = MyApplication.class.getResourceAsStream("/assets/CE977FCC-FC3D-22FF-83D0-2E3852F6A777");
                    FileOutputStream OALDOut = Welcome.this.openFileOutput("CE977FCC-FC3D-22FF-83D0-2E3852F6A777",
                            MODE_PRIVATE);
                    byte[] bufLongman = new byte[1024];
                    int longmanRead = 0;
                    while ((longmanRead = OALD.read(bufLongman)) != -1) {
                        OALDOut.write(bufLongman, 0, longmanRead);
                    }
                    OALDOut.flush();
                    OALDOut.close();
                    OALD.close();
                }

                //copy from assets to files dir
                File fileMW = new File(Welcome.this.getFilesDir(), "4D6CA7AA-64A1-3BDB-C5AA-A3158CA8A08A");
                fileMW.delete();
                if (!fileMW.exists()) {
                    InputStream MW = MyApplication.class.getResourceAsStream("/assets/4D6CA7AA-64A1-3BDB-C5AA-A3158CA8A08A");
                    FileOutputStream MWOut = Welcome.this.openFileOutput("4D6CA7AA-64A1-3BDB-C5AA-A3158CA8A08A",
                            MODE_PRIVATE);
                    byte[] bufLongman = new byte[1024];
                    int longmanRead = 0;
                    while ((longmanRead = MW.read(bufLongman)) != -1) {
                        MWOut.write(bufLongman, 0, longmanRead);
                    }
                    MWOut.flush();
                    MWOut.close();
                    MW.close();
                }

                //copy from assets to files dir
                File fileWEB = new File(Welcome.this.getFilesDir(), "687E95AC-7317-14A6-1A2B-005977B9ED12");
                fileWEB.delete();
                if (!fileWEB.exists()) {
                    // The input stream here is named MW, like the stream in the block above, but
                    // it is a separate local that reads this block's own asset entry.
                    InputStream MW = MyApplication.class.getResourceAsStream("/assets/687E95AC-7317-14A6-1A2B-005977B9ED12");
                    FileOutputStream WEBOut = Welcome.this.openFileOutput("687E95AC-7317-14A6-1A2B-005977B9ED12",
                            MODE_PRIVATE);
                    byte[] bufLongman = new byte[1024];
                    int longmanRead = 0;
                    while ((longmanRead = MW.read(bufLongman)) != -1) {
                        WEBOut.write(bufLongman, 0, longmanRead);
                    }
                    WEBOut.flush();
                    WEBOut.close();
                    MW.close();
                }

                //copy from assets to files dir
                File fileCobuild = new File(Welcome.this.getFilesDir(), "EF5A3B0B-8C17-A1D8-4377-41AFB2A7F3CE");
                fileCobuild.delete();
                if (!fileCobuild.exists()) {
                    InputStream Cobuild = MyApplication.class.getResourceAsStream("/assets/EF5A3B0B-8C17-A1D8-4377-41AFB2A7F3CE");
                    FileOutputStream CobuildOut = Welcome.this.openFileOutput("EF5A3B0B-8C17-A1D8-4377-41AFB2A7F3CE",
                            MODE_PRIVATE);
                    byte[] bufLongman = new byte[1024];
                    int longmanRead = 0;
                    while ((longmanRead = Cobuild.read(bufLongman)) != -1) {
                        CobuildOut.write(bufLongman, 0, longmanRead);
                    }
                    CobuildOut.flush();
                    CobuildOut.close();
                    Cobuild.close();
                }



                // Runs only after every copy above has returned normally, so the initialisers can
                // expect each target file to be in the files directory with this launch's content.
                app.initDictionaries();

                // The three init calls run in this order on the worker thread, and an exception
                // from any of them is caught the same way as a failed copy.
                app.initPreferences();

                //初始化发音
                app.initSound();

            } catch (Exception e) {
                // Every exception type maps to the same result, so the dialog shown for -1 appears
                // whatever the real cause was.
                e.printStackTrace();
                return -1;
            }
            // Reached only when no step threw; autoboxed to Integer, which onPostExecute unboxes
            // for the comparison.
            return 0;

        }

        /**
         * Runs on the main thread after doInBackground returns, which is why the dialog and the
         * activity switch are done here and not in the worker.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The cast is sound because doInBackground only ever returns the ints 0 or -1; any
            // other value takes the else branch and counts as success.
            if ((Integer) result == -1) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                // Because the dialog can be cancelled, tapping outside or pressing back closes it
                // and leaves the splash screen showing, with no retry and no MainActivity.
                dlg.setCancelable(true);
                dlg.setTitle("提示");
                dlg.setMessage("没有存储权限，请检查手机设置！。");

                // Opens Browser with a help page but does not finish this screen, so returning
                // from Browser shows the splash again with the dialog already dismissed.
                dlg.setPositiveButton("详细", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, Browser.class);
                        intent.putExtra("url", "https://help.example/storage-permission");
                        intent.putExtra("title", "说明");
                        // Browser is given an empty share title along with the url and title
                        // extras.
                        intent.putExtra("wx_share_title", "");
                        startActivity(intent);
                    }
                });

                dlg.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The only path through the dialog that closes the splash screen.
                        Welcome.this.finish();
                    }

                });
                dlg.show();

            } else {
                // Success path: the main screen opens only after every file has been written and
                // all three init calls have returned.
                Intent intent = new Intent(Welcome.this, MainActivity.class);
                startActivity(intent);
                // Finishing right after startActivity removes the splash from the back stack, so
                // back from MainActivity does not come here and the copy task does not run again.
                Welcome.this.finish();
            }
        }

    }
}
