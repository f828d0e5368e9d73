/*
 * Serializable bean for a photo album: a name, a count held as text, an int bitmap value and a
 * list of PhotoItem entries, each read and replaced through plain getters and setters.
 */
package photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String count;
	private int bitmap;
	/**
	 * Starts as an empty ArrayList, so getBitList returns non-null until setBitList replaces it.
	 * The getter hands back this same list, so adding to the returned list changes the album.
	 */
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public PhotoAlbum() {
		super();
	}
	
	public PhotoAlbum(String name,String count,int bitmap) {
		this.name = name;
		this.count = count;
		this.bitmap = bitmap;
	}

	public List<PhotoItem> getBitList() {
		return bitList;
	}
	
	public int getBitmap() {
		return bitmap;
	}
	
	public String getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}
	
	public void setBitList(List<PhotoItem> bitList) {
		this.bitList = bitList;
	}
	
	public void setBitmap(int bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "PhotoAlbum [name=" + name + ", count=" + count + ", bitmap="
				+ bitmap + ", bitList=" + bitList + "]";
	}
	
}
