/*
 * Plain data record for one saved favorite. TableFavorites fills its fields from the FAVORITES
 * columns, and the no-argument constructor resets them to id -1 and empty strings.
 */
package obmemex.androidR.favorites;

import obmemex.androidR.ObmemexData;

public class Favorite extends ObmemexData {
    public int id;
    public String title;
    public String date;
    public String url;
    public String prod;

    public boolean updateField(String key, String value){
        return true;
    }

    public Favorite() { initialize();}
    public Favorite(String prod, String url, String title, String date){
        this.prod = prod;
        this.url = url;
        this.title = title;
        this.date = date;
    }

    public void initialize(){
        this.id = -1;
        this.prod="";
        this.url="";
        this.title="";
        this.date="";
    }
}
