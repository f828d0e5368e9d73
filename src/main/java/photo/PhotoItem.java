/*
 * Serializable model for one photo entry: an int id, a selected flag and an optional text, each
 * with a getter and a setter.
 */
package photo;

import java.io.Serializable;

/**
 * 	数据模型类
 *
 */
public class PhotoItem implements Serializable{
	private static final long serialVersionUID = 8682674788506891598L;
	private int photoID;
	private boolean select;
	private String text;
	
	public PhotoItem(int photoID,String text) {
		this.photoID = photoID;
		this.select = false;
		this.text = text;
	}
	
	/**
	 * Sets the flag from the argument but leaves text null.
	 */
	public PhotoItem(int photoID,boolean select) {
		this.photoID = photoID;
		this.select = select;
	}
	
	public String getText() {
		return text;
	}
	
	public int getPhotoID() {
		return photoID;
	}
	
	
	public boolean isSelected() {
		return select;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	
	public void setSelected(boolean select) {
		this.select = select;
	}

	@Override
	public String toString() {
		// Leaves out text, so two items that differ only in text print the same.
		return "PhotoItem [photoID=" + photoID + ", select=" + select + "]";
	}
}
