/*
 * Holds one news item and lets it travel between components as a Parcelable, while equality,
 * hashing and ordering all rest on the numeric id.
 */
package obmemex.androidR.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class NewsStory implements Parcelable, Comparable<NewsStory>
{
	public String subject;
	public String body;
	public boolean wasRead;
	public int id;
		
	public NewsStory()
	{
		
	}
	
	private NewsStory(String subject, String body, boolean wasRead, int id)
	{
		this.subject = subject;
		this.body = body;
		this.wasRead = wasRead;
		this.id = id;
	}
	/**
	 * Reads the fields in the order writeToParcel writes them (subject, body, id). wasRead is not
	 * written, so every unparceled story arrives unread. Any exception is logged and leaves the
	 * remaining fields at their defaults.
	 */
	private NewsStory(Parcel parcel) 
	{
		try 
		{
			this.subject = parcel.readString();
			Log.d("Subject is",this.subject);
			this.body = parcel.readString();
			this.wasRead = false;
			this.id = parcel.readInt();
		} catch (Exception e) 
		{
			Log.d("testejsdfsdfisfsdfsdfji",e.getMessage());
		}
		
	}
	
	public static final Creator<NewsStory> CREATOR = new Creator<NewsStory>() {
		public NewsStory createFromParcel(Parcel in) 
		{
			return new NewsStory(in);
		}

		public NewsStory[] newArray(int size) 
		{
			return new NewsStory[size];
		}
	};
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * Two stories are equal when their ids match, so list contains and remove calls find a story
	 * by id even after parceling has produced a new object.
	 */
	@Override
	public boolean equals(Object o)
	{
		NewsStory ns = (NewsStory) o;
		return this.id == ns.id;
	}

	@Override
	public int hashCode() {
		return id;
	}
	
	@Override
	
	public void writeToParcel(Parcel out, int flags) 
	{
		Log.d("writing","writing");
		out.writeString(subject);
		out.writeString(body);
		out.writeInt(this.id);
		Log.d("Finished","Finished");
	}
	
	@Override
	public int compareTo(NewsStory another) 
	{
		// Newest (highest id) first
		return Integer.compare(another.id, this.id);
	}
	
}
