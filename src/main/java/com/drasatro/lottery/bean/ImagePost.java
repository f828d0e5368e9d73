/*
 * Serializable post model holding text fields, a like count, selection state and image references;
 * the three-argument constructor builds the two image slots from the given beans.
 */
package com.drasatro.lottery.bean;

import com.drasatro.plw.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ImagePost implements Serializable {
	public static int defaultImageRes = R.drawable.transparent_ball;

	private static final long serialVersionUID = -7060210544600464481L;

	public String title;
	public String summary;
	public String location;
	public String createTime;
	public String authorName;
	public String avatarUrl;
	public String tag;
	public String likeCount = "0";
	public String remark;
	public String postId;
	/** Strip-chart rows: issue key, displayed issue, drawn number ("" before the draw), chart missing. */
	public String issue;
	public String countryIssue;
	public String num;
	public boolean missing;
	/** Combination slots: catalog type key, and how the slot shows ("0" logo, "2" X, "3" unknown position). */
	public String type;
	public String displayType = "0";

	public boolean selected = false;

	public OSSImageAttrBean firstImage;
	public OSSImageAttrBean secondImage;
	public ArrayList<OSSImageAttrBean> images = new ArrayList<>();

	public ImagePost() {
	}

	/**
	 * Each given image is copied into a new bean from its url and etag, and a null argument gives
	 * an empty bean, so firstImage and secondImage are never null after this constructor. Only
	 * second is added to images, as the passed instance rather than its copy.
	 */
	public ImagePost(String postId, OSSImageAttrBean first, OSSImageAttrBean second) {
		this.postId = postId;

		if (first != null) {
			this.firstImage = new OSSImageAttrBean(first.url, first.etag);
		} else {
			this.firstImage = new OSSImageAttrBean();
		}

		if (second != null) {
			this.secondImage = new OSSImageAttrBean(second.url, second.etag);
			images.add(second);
		} else {
			this.secondImage = new OSSImageAttrBean();
		}
	}
}
