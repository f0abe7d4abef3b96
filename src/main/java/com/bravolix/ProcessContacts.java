/*
 * Builds a checkable, expandable list from the records in MainMenu.contactRecords, with one group
 * per contact and up to three child lines: company details, phone numbers and emails. onCreate
 * turns each record into a Parent, gives the list to a ContactsAdapter, marks every entry checked
 * in the static ContactsAdapter.checked array and writes a selected-count header. The reset button
 * flips every checked flag between all-on and all-off and sets a new adapter, while the continue
 * button starts ProcessSMS. State is shared through static fields on this class, on
 * ContactsAdapter (mParent, checked) and on MainMenu (records, banner, finished flag). onResume
 * closes the screen once MainMenu.finished is true.
 */
package com.bravolix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProcessContacts extends Activity {
	/**
	 * Selection toggle state: 0 means every entry is checked and the button offers a reset, 1
	 * means every entry is cleared and the button offers select-all.
	 */
	private int reset = 0;
	/**
	 * Static, so these are reachable without an instance of the activity; each run of onCreate
	 * overwrites them.
	 */
	public static ExpandableListView mExpandableList;
    static TextView contactsHeader;
    /**
     * Header label fragments loaded in onCreate; the header text in this class reads the resources
     * again rather than using these fields.
     */
    public static String total_contacts;
    public static String selected;
    public static String of;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	//setup window without title bar
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    		
        super.onCreate(savedInstanceState);
        // setContentView must follow requestWindowFeature, since Android rejects window features
        // requested after content is added.
        setContentView(R.layout.process_contacs);
        total_contacts = getResources().getString(R.string.total_contacts);
        selected = getResources().getString(R.string.selected);
        of = getResources().getString(R.string.of);
        //get header text view
        contactsHeader = (TextView) findViewById(R.id.contactsHeader);
        
        //get expandablelistview
        mExpandableList = (ExpandableListView) findViewById(R.id.contactList);
        
        //assign contacts to adapter
        final ArrayList<Parent> arrayParents = new ArrayList<Parent>();
        // Reassigned with a fresh list for each contact, so no two parents share one children
        // list.
        ArrayList<String> arrayChildren;	
        
        //get contacts
        for (int i = 0; i < MainMenu.contactRecords.size(); i++) {
        	//create parent class object
        	Parent parent_view = new Parent();
        	
        	//create title for parent
        	String title = "";
        	 // First and middle names each get a trailing space, but last name and company are
        	 // appended with no separator, so last name Smith and company Acme give "SmithAcme".
        	 if (MainMenu.contactRecords.get(i).getFirstName() != null){
        		 title += MainMenu.contactRecords.get(i).getFirstName();
        		 title += " ";
        	 }
        		
        	 if (MainMenu.contactRecords.get(i).getMiddleName() != null){
        		 title += MainMenu.contactRecords.get(i).getMiddleName();
        		 title += " ";
        	 }
        	 if (MainMenu.contactRecords.get(i).getLastName() != null)
        		 title += MainMenu.contactRecords.get(i).getLastName();
        	 if (MainMenu.contactRecords.get(i).getCompany() != null)
        		 title += MainMenu.contactRecords.get(i).getCompany();
        	 
        	 // Long titles are cut to 20 characters plus "... ", so a 25-character title becomes
        	 // 24 characters; the zero-based index and ") " are then prefixed, giving for example
        	 // "0) " before the first contact's title.
        	 if (title.length() > 20) {
        		 title = title.substring(0, 20);
        		 title += "... ";
        	 }
        	  
             //set parent title
        	 parent_view.setTitle(i + ") " + title);	
        	 
             //put child contents into arrayChildren
             arrayChildren = new ArrayList<String>();
             
             // One buffer is reused for the three child lines; each line is added only when
             // non-empty, so a group can have zero to three children.
             String childContent = "";
             //company, title, webpage 
             if (MainMenu.contactRecords.get(i).getCompany() != null)
        		 childContent += MainMenu.contactRecords.get(i).getCompany();
        	 // The " - " separator goes before the title only when a company was written first.
        	 if (MainMenu.contactRecords.get(i).getTitle() != null){
        		 if (MainMenu.contactRecords.get(i).getCompany() != null)
        			 childContent += " - ";
        		 childContent += MainMenu.contactRecords.get(i).getTitle();
        	 }
        	 // The web page is written after a space and wrapped in parentheses, so company Acme,
        	 // title Manager and a page give "Acme - Manager -  (page)".
        	 if (MainMenu.contactRecords.get(i).getWebPage() != null){
        		 if (MainMenu.contactRecords.get(i).getCompany() != null || MainMenu.contactRecords.get(i).getTitle() != null)
        			 childContent += " - ";
        		 childContent += " (" + MainMenu.contactRecords.get(i).getWebPage() + ")";
        	 }
        	 
        	 //put children into arrays
        	 if (!childContent.equals(""))
        		 arrayChildren.add(getResources().getString(R.string.company) + ": " + childContent);
        	 
        	 // Cleared so phone numbers do not inherit the company text.
        	 childContent = "";
        	 //phone numbers first
        	 if (MainMenu.contactRecords.get(i).getPhoneNumbers().size() > 0){
        		 // startPipe records whether anything has been written yet, so " | " appears only
        		 // between numbers, never before the first; the phone map is read by byte keys in
        		 // the fixed order 8, 19, 6, 16, 7, 17, 9, 3, 20, 18, and a number under any other
        		 // key is not shown.
        		 boolean startPipe = false;
        		 
        		 //start with attribute 8
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 8) != null){
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 8);
        			 startPipe = true;
        		 }
        		 //get attribute 19
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 19) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 19);
        			 startPipe = true;
        		 }
        		 //get attribute 6
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 6) != null){
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 6);
        			 startPipe = true;
        		 }
        		 //get attribute 16
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 16) != null){
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 16);
        			 startPipe = true;
        		 }
        		 //get attribute 7
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 7) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 7);
        			 startPipe = true;
        		 }
        		 //get attribute 17
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 17) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 17);
        			 startPipe = true;
        		 }
        		//get attribute 9
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 9) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 9);
        			 startPipe = true;
        		 }  
        		 //get attribute 3
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 3) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 3);
        			 startPipe = true;
        		 }
        		 //get attribute 20
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 20) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 20);
        			 startPipe = true;
        		 }
        		 //get attribute 18
        		 if (MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 18) != null){        			
        			 if (startPipe)
        				 childContent += " | ";
        			 // The last key does not set startPipe because nothing is appended after it.
        			 childContent += MainMenu.contactRecords.get(i).getPhoneNumbers().get((byte) 18);
        		 }    
        		 
        	 }        	 
        	 //put children into arrays
        	 if (!childContent.equals(""))
        		 arrayChildren.add(getResources().getString(R.string.phone_numbers) + ": " + childContent);
        	 
        	 childContent = "";
        	 //email addresses
        	 if (MainMenu.contactRecords.get(i).getEmails().size() > 0){
        		 // Emails use the same separator rule; null entries are skipped without adding a
        		 // separator.
        		 boolean startPipe = false;
        		 
        		 //go thru emails
        		 for (int z = 0; z < MainMenu.contactRecords.get(i).getEmails().size(); z++){
            		 if (MainMenu.contactRecords.get(i).getEmails().get(z) != null ){
            			 if (startPipe)
            				 childContent += " | ";
            			 childContent += MainMenu.contactRecords.get(i).getEmails().get(z);
            			 startPipe = true;
            		 }
        		 }
        	 }
        	 //put children into arrays
        	 if (!childContent.equals(""))
        		 arrayChildren.add(getResources().getString(R.string.emails) + ": " + childContent);
        	 
             // The parent is added even with no children, so every record gets a group and the
             // group index matches the record index.
             parent_view.setArrayChildren(arrayChildren);
             arrayParents.add(parent_view);
        }
        mExpandableList.setAdapter(new ContactsAdapter(ProcessContacts.this, arrayParents));
        
        //set check all to true
        ContactsAdapter.checked = new boolean[ContactsAdapter.mParent.size()];
        // The checked array is sized from ContactsAdapter.mParent after the adapter is set, and
        // every flag starts true, so all contacts begin selected.
        for (int i = 0; i < ContactsAdapter.mParent.size(); i++) {
        	ContactsAdapter.checked[i] = true;
        }
        // With 12 records the header reads the total_contacts label, 12, the of label, 12, then
        // the selected label.
        contactsHeader.setText(getResources().getString(R.string.total_contacts) + " " + ContactsAdapter.mParent.size() + " " + getResources().getString(R.string.of) + " " +
        			MainMenu.contactRecords.size() + " " + getResources().getString(R.string.selected));

    	//get banner
        ImageView banner = (ImageView) findViewById(R.id.banner);
        // The banner image is whatever MainMenu.bannerIMG holds when this screen is created.
        banner.setImageDrawable(MainMenu.bannerIMG);  

        //banner click event
        banner.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {   
        		//open browser to the banner URL, once the banner has been fetched
        		if (MainMenu.bannerURL == null) return;
                // The null check above makes clicks do nothing until MainMenu.bannerURL is set;
                // the BROWSABLE category limits the view intent to activities that accept
                // browsable links.
                Intent actionview = new Intent();
                actionview.setAction(Intent.ACTION_VIEW);
                actionview.addCategory(Intent.CATEGORY_BROWSABLE);
                actionview.setData(Uri.parse(MainMenu.bannerURL));
                startActivity(actionview);
            }
        });
        
        //button to continue
        final Button buttonContinue = (Button) findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {           	                                                                                   	
            	//start new activity and wait for result
            	Intent intentProcessSMS = new Intent(ProcessContacts.this, ProcessSMS.class);
        		// Request code 0; this class has no onActivityResult, and the return to this
        		// screen is handled in onResume through MainMenu.finished.
        		startActivityForResult(intentProcessSMS, 0);	
            }
        });

        //button to reset selection
        final Button buttonReset = (Button) findViewById(R.id.buttonReset);
        buttonReset.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	
            	// Each press flips between clearing and restoring all flags; a new adapter is then
            	// set on the list so rows are rebuilt from the changed checked array.
            	if (reset == 0){
            		for (int i = 0; i < ContactsAdapter.mParent.size(); i++) {
            			// The loop bound is mParent.size(), which relies on checked having that
            			// length, as sized in onCreate.
            			ContactsAdapter.checked[i] = false;
            		}
	            	reset = 1;
	            	// The count is written as a fixed 0 because every flag has just been cleared.
	            	contactsHeader.setText(getResources().getString(R.string.total_contacts) + " 0 " + getResources().getString(R.string.of) + " " +
    	        			MainMenu.contactRecords.size() + " " + getResources().getString(R.string.selected));
		            
		        	//refresh adapter
		            mExpandableList.setAdapter(new ContactsAdapter(ProcessContacts.this, arrayParents ));
		            //set button text
		            buttonReset.setText(R.string.selectAll);
            	}
            	else {
            		// This local counter shadows the static selected label field; it ends at
            		// mParent.size() because every flag is set.
            		int selected = 0;
            		for (int i = 0; i < ContactsAdapter.mParent.size(); i++) {
            			ContactsAdapter.checked[i] = true;
            			selected++;
            		}
	            	// Returning to 0 makes the next press clear the selection again.
	            	reset = 0;
	            	contactsHeader.setText(getResources().getString(R.string.total_contacts) + " " + selected + " " + getResources().getString(R.string.of) + " " +
    	        			MainMenu.contactRecords.size() + " " + getResources().getString(R.string.selected));
		            
		        	//refresh adapter
		            mExpandableList.setAdapter(new ContactsAdapter(ProcessContacts.this, arrayParents ));
		            //set button text
		            buttonReset.setText(R.string.resetSelection);
           	
            	}
            }
        });
        
    }

    @Override
    protected  void onResume() {
        // finish if the MainMenu.finished flag is
    	//found to be true
    	super.onResume();
    	// onResume also runs when ProcessSMS returns, so once MainMenu.finished is true this
    	// screen closes instead of being shown again.
    	if (MainMenu.finished == true)
        	finish();
    }
}
