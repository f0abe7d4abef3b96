/*
 * Stores parsed contacts in a local SQLite database. It defines five tables: Contacts with its own
 * autoincrement ID, Emails, phoneNumbers and address, which hold the owning contact's ID in a
 * plain INTEGER column, and SMS with its own autoincrement ID. onCreate builds each CREATE TABLE
 * statement from a pair of parallel name and type arrays. addContact inserts one contact row and
 * then uses the returned row ID to link its email, phone and address rows, opening a writable
 * database at the start and closing it at the end.
 */
package com.bravolix;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.parseIPD.info.Contact;

public class DatabaseHelper extends SQLiteOpenHelper { 
    
	/**
	 * Name and version are passed to the SQLiteOpenHelper constructor; since onUpgrade is empty,
	 * raising the version leaves the existing tables as they are.
	 */
	private static String DATABASE_NAME = "BBDataSync.db"; 
    private static int DATABASE_VERSION = 1; 
    
    static final String contactsTable = "Contacts";
    /**
     * Must have the same length and order as contactsType, because onCreate pairs the two arrays
     * by index, and a shorter type array would throw while building the statement.
     */
    static final String[]contactsFields = { "ID", "firstName","middleName","lastName","title","company","designation","birthday","anniversary", "webPage", "note"};
    static final String[]contactsType = { "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"};
    
    static final String emailsTable = "Emails";
    /**
     * No primary key here: ID repeats the owning contact's row ID, so one contact can have many
     * email rows; the phone and address tables follow the same pattern.
     */
    static final String[]emailsFields = { "ID", "email"};
    static final String[]emailsType = { "INTEGER", "TEXT"};
    
    static final String phoneNumbersTable = "phoneNumbers";
    static final String[]phoneNumbersFields = { "ID", "type", "number"};
    static final String[]phoneNumbersType = { "INTEGER", "TEXT", "TEXT"};
    
    static final String addressTable = "address";
    static final String[]addressFields = { "ID", "type", "address"};
    static final String[]addressType = { "INTEGER", "TEXT", "TEXT"};
    
    static final String smsTable = "SMS";
    static final String[]smsFields = { "ID", "text", "number", "sentDate", "receivedDate"};
    static final String[]smsType = { "INTEGER PRIMARY KEY AUTOINCREMENT", "TEXT", "TEXT", "TEXT", "TEXT"};
    
    SQLiteDatabase mydb;

    public DatabaseHelper(Context context) { 
        super(context, DATABASE_NAME, null, DATABASE_VERSION); 
    } 
    
    /**
     * SQLiteOpenHelper calls this only when the database file is first created; each table is
     * dropped before it is created so a rebuild always starts empty.
     */
    @Override 
    public void onCreate(SQLiteDatabase db) { 
    	
    	//Create Contacts Table
        db.execSQL("DROP TABLE IF EXISTS " + contactsTable);
        String tableString = "CREATE TABLE " + contactsTable +" (";
        int x=0;
         for(String fieldName: contactsFields){
        	tableString += fieldName +" "+ contactsType[x];
        	// The comma is added only when another field follows, so for Emails the statement
        	// becomes "CREATE TABLE Emails (ID INTEGER, email TEXT) " with no trailing comma.
        	if(x+1<contactsFields.length)
        		tableString += ", ";
        	x++;
        }
        tableString +=") ";
        db.execSQL(tableString);
        //Create Emails Table
        db.execSQL("DROP TABLE IF EXISTS " + emailsTable);
        tableString = "CREATE TABLE " + emailsTable +" (";
        x=0;
         for(String fieldName: emailsFields){
        	tableString += fieldName +" "+ emailsType[x];
        	if(x+1<emailsFields.length)
        		tableString += ", ";
        	x++;
        }
        tableString +=") ";
        db.execSQL(tableString);
        
        //Create Phone Numbers Table
        db.execSQL("DROP TABLE IF EXISTS " + phoneNumbersTable);
        tableString = "CREATE TABLE " + phoneNumbersTable +" (";
        x=0;
         for(String fieldName: phoneNumbersFields){
        	tableString += fieldName +" "+ phoneNumbersType[x];
        	if(x+1<phoneNumbersFields.length)
        		tableString += ", ";
        	x++;
        }
        tableString +=") ";
        db.execSQL(tableString);
        
      //Create Adresses Table
        db.execSQL("DROP TABLE IF EXISTS " + addressTable);
        tableString = "CREATE TABLE " + addressTable +" (";
        x=0;
         for(String fieldName: addressFields){
        	tableString += fieldName +" "+ addressType[x];
        	if(x+1<addressFields.length)
        		tableString += ", ";
        	x++;
        }
        tableString +=") ";
        db.execSQL(tableString);
        
        //Create SMS table
        db.execSQL("DROP TABLE IF EXISTS " + smsTable);
        tableString = "CREATE TABLE " + smsTable +" (";
        x=0;
         for(String fieldName: smsFields){
        	tableString += fieldName +" "+ smsType[x];
        	if(x+1<smsFields.length)
        		tableString += ", ";
        	x++;
        }
        tableString +=") ";
        db.execSQL(tableString);
        
    }
    
    @Override 
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  { 
    	 
    }
    
    /**
     * The contact row is inserted first because its new row ID is needed as the link value for
     * every child row; SQLiteDatabase.insert returns -1 instead when the insert fails.
     */
    public void addContact(Contact newRecord) {
        SQLiteDatabase db = this.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("firstName", newRecord.getFirstName()); 
        values.put("middleName", newRecord.getMiddleName()); 
        values.put("lastName", newRecord.getLastName()); 
        values.put("title", newRecord.getTitle()); 
        values.put("company", newRecord.getCompany()); 
        values.put("designation", newRecord.getDesignation()); 
        values.put("birthday", newRecord.getBirthday()); 
        values.put("anniversary", newRecord.getAnniversary()); 
        // The key "webpage" still reaches the webPage column because SQLite matches column names
        // case-insensitively.
        values.put("webpage", newRecord.getWebPage()); 
        values.put("note", newRecord.getNote()); 
        long id = db.insert(contactsTable, null, values); 
        // An empty list adds no rows, and null entries are skipped, so only real addresses are
        // written.
        if(newRecord.getEmails().size()>0){
	        for(int z=0;z<newRecord.getEmails().size();z++){
	        	if(newRecord.getEmails().get(z)!=null){
	        		ContentValues emailValues = new ContentValues();
	        		emailValues.put("id", id); 
	        		emailValues.put("email", newRecord.getEmails().get(z));  
	        		db.insert(emailsTable, null, emailValues);
	        	}
	        }
        }
        //Add phone numbers, a row each: a number found is inserted before the next one overwrites its values
        values = new ContentValues();
        // hasNumbers means values holds a pending row that has not been inserted yet. For a record
        // with only types 8 and 3, type 8 fills values, type 3 inserts that pending row and then
        // overwrites it, and the final insert after the checks writes the type 3 row.
        boolean hasNumbers =false;
        // Only these ten byte codes are read, in this fixed order, which is also the insert order;
        // numbers stored under any other code are not saved.
        if(newRecord.getPhoneNumbers().get((byte) 8)!=null){
        	hasNumbers =true;
            values.put("id", id); 
            // The byte code goes into the TEXT column type, so SQLite stores it as its text form.
            values.put("type", (byte) 8); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 8)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 19)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 19); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 19)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 6)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 6); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 6)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 16)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 16); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 16)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 7)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 7); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 7)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 17)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 17); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 17)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 9)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 9); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 9)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 3)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 3); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 3)); 
        }
        
        if(newRecord.getPhoneNumbers().get((byte) 20)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 20); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 20)); 
        }
        if(newRecord.getPhoneNumbers().get((byte) 18)!=null){
        	if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        	hasNumbers =true;
        	values.put("id", id); 
    		values.put("type", (byte) 18); 
            values.put("number", newRecord.getPhoneNumbers().get((byte) 18)); 
        }
        
        // Flushes the last pending row; without this the last number found would never be
        // inserted.
        if(hasNumbers)db.insert(phoneNumbersTable, null, values);
        
        //Add addresses to the database, a row each in the same way
        values = new ContentValues();
        boolean hasAddress =false;
        // Only these four address codes are stored, each saved as the toString() of the map value.
        if(newRecord.getAddress().get((byte) 35)!=null){
        	hasAddress =true;
            values.put("id", id); 
            values.put("type", (byte) 35); 
            values.put("address", newRecord.getAddress().get((byte) 35).toString ()); 
        }
        if(newRecord.getAddress().get((byte) 36)!=null){
        	if(hasAddress)db.insert(addressTable, null, values);
        	hasAddress =true;
        	values.put("id", id); 
    		values.put("type", (byte) 36); 
            values.put("address", newRecord.getAddress().get((byte) 36).toString ()); 
        }
        if(newRecord.getAddress().get((byte) 61)!=null){
        	if(hasAddress)db.insert(addressTable, null, values);
        	hasAddress =true;
        	values.put("id", id); 
    		values.put("type", (byte) 61); 
            values.put("address", newRecord.getAddress().get((byte) 61).toString ()); 
        }
        if(newRecord.getAddress().get((byte) 62)!=null){
        	if(hasAddress)db.insert(addressTable, null, values);
        	hasAddress =true;
        	values.put("id", id); 
    		values.put("type", (byte) 62); 
            values.put("address", newRecord.getAddress().get((byte) 62).toString ()); 
        }
        // Writes the last pending address row, as for phone numbers.
        if(hasAddress)db.insert(addressTable, null, values);
        // Closes the handle opened at the top of addContact, so each call opens its own
        // connection.
        db.close(); // Closing database connection 
    } 

}
