package com.bravolix;

public class ContactsListAdapter{
	
}
