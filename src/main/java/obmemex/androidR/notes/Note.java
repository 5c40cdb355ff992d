/*
 * Holds one note's product, url, title, body, date, name and numeric id.
 */
package obmemex.androidR.notes;

import obmemex.androidR.ObmemexData;

public class Note extends ObmemexData{
	
	// members
	public int int_id;
	public String prod;
	public String url;
	public String title;
	public String body;
	public String date;
    public String name;
	
	// constructors

	public Note(){
		this.initialize();
	}
		
	/**
	 * This constructor does not call initialize, so int_id keeps the int default of 0.
	 */
	public Note(String prod, String url, String title, String body,String date, String name){
		this.prod = prod;
		this.url = url;
		this.title = title;
		this.body = body;
		this.date = date;
        this.name = name;
	}
		
	// ObmemexData overrides
	
	public void initialize() {
		this.int_id = -1;
		this.prod = "";
		this.url = "";
		this.title = "";
		this.body = "";
	}
	
	/**
	 * Stores nothing and returns true for every field name.
	 */
	public boolean updateField(String srcFieldName, String strValue) {
		return true;
	}
	



}
