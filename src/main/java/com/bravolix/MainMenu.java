/*
 * Runs the start screen, which has one button that opens the Tutorial activity and another that
 * opens a file picker limited to ipd and bbb files. A successful pick passes the chosen path on to
 * the IPDParser activity. A background thread fetches a one-line banner description and fills the
 * static bannerIMG and bannerURL fields. Parsed records, the database helper, the file path and
 * the finished flag are public static fields, so other code can reach them without holding this
 * activity.
 */
package com.bravolix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lamerman.FileDialog;
import com.parseIPD.IPDParser;
import com.parseIPD.info.Contact;
import com.parseIPD.info.SMS;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MainMenu extends Activity {

	private static final int REQUEST_SAVE = 0;
	Button buttonLoadFile,buttonTutorial;
	TextView display; 
	int counter;
	IPDParser parser;
	public static ListView smsList;
	public static boolean finished = false;
	public static String filePath = "";
	public static String version = null;
	public static String bannerURL  =null;
	/**
	 * Built here without a context and replaced in onCreate with a helper bound to the application
	 * context.
	 */
	public static DatabaseHelper BBDataBase = new DatabaseHelper(null);
	public static Drawable bannerIMG;
    long startTime = 0;
    
    public static ArrayList<Contact> contactRecords = new ArrayList<Contact>();
    public static ArrayList<SMS> smsRecords = new ArrayList<SMS>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BBDataBase = new DatabaseHelper(getApplicationContext());
        counter = 0;
        
        buttonTutorial = (Button)findViewById(R.id.button_tutorial);
        buttonTutorial.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
				Intent intent = new Intent(MainMenu.this, Tutorial.class);
				// Every launch uses the same request code, so onActivityResult cannot tell which
				// activity returned.
				startActivityForResult(intent,REQUEST_SAVE);
        	}
        });
		
        buttonLoadFile = (Button)findViewById(R.id.loadfile);
		display = (TextView)findViewById(R.id.file_loaded);

		buttonLoadFile.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenu.this, FileDialog.class);
				intent.putExtra("CAN_SELECT_DIR", false);
				intent.putExtra("FORMAT_FILTER", new String[] { "ipd", "bbb" });
				
				startActivityForResult(intent,REQUEST_SAVE);
			}
		});
		try {
			// Read before the banner thread starts so the request can include the version; if the
			// lookup fails, version stays null.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// Start lengthy operation in a background thread
		new Thread(new Runnable() {
		     // The network calls run off the main thread, where Android disallows network access,
		     // and any failure is caught and printed.
		     public void run() {
		       try{
					
					URL url = new URL("http://banner.example/android/banner.php?app=bbsync&phone="+getDeviceName()+"&androidversion="+version);
					URLConnection connection = url.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

					String banner = in.readLine();
					in.close();
					// A line such as "a;b" gives the image URL "a" and the stored link "b". With
					// fewer than two parts, indexing throws after bannerIMG is already set, which
					// leaves bannerURL null.
					String[] bannerVars= banner.trim().split(";");
					
					URL imageURL = new URL(bannerVars[0]);
					InputStream image = (InputStream)imageURL.getContent();
					bannerIMG = Drawable.createFromStream(image, "src");
					image.close();
					bannerURL = bannerVars[1];
		       }catch(Exception e){e.printStackTrace();}
		     }
		 }).start();
		
    }//create

 	@Override
	public synchronized void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			
			
			filePath = data.getStringExtra("RESULT_PATH");
			// An empty path starts nothing.
			if(filePath.length() >0 ){
				Intent intent = new Intent(this, IPDParser.class);
				// The path goes under an empty-string key, so the receiving activity must read
				// that same key.
				intent.putExtra("", filePath);
				startActivityForResult(intent,REQUEST_SAVE);
			}
		}
	}
 	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    /**
     * For manufacturer "acme" and model "X1" this gives "Acme X1". For model "acme X1" the model
     * already starts with the manufacturer, so the result is "Acme X1" without repeating it.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Returns "" for null or empty input and uppercases only the first character, leaving the rest
     * unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    } 
    
    @Override
    protected void onResume() {
    	super.onResume();
		// Clears the static flag each time this screen returns to the foreground.
		finished = false;
    }
 
   
}
