/*
 * Feeds a header/footer list of ranked masters' statistics, sorting the items and binding each one
 * to one of two row layouts. Callers configure it through setters. setRankType picks the rank and
 * whether the "more" statistics are used (detailMode), setListType picks the row layout and label
 * wording, and setSortMode re-sorts the backing list by the chosen key. sortList and the general
 * row binder read the same sortMode, so the field used for ordering is also the figure shown on
 * the right of each row. Rows fire caller-supplied click listeners and carry the item, and
 * sometimes the rank type, as view tags for them; toggleExpand flips whether post details show,
 * and the footer opens one of three screens chosen from online config flags.
 */
package com.drasatro.plw.adapter.mingrenbang;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import androidx.annotation.NonNull;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActDashiCikaInfo;
import com.drasatro.plw.act.ActDashibaoshi;
import com.drasatro.plw.act.dashi.ActMingrenbang;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.HeaderFooterAdapter;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.StatisticsDetail;
import com.drasatro.lottery.bean.StatisticsItem;
import com.drasatro.plw.biz.OnlineConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Item order lives in the base adapter's list returned by getItems, which sortList reorders in
 * place; rows are built by createItemViewHolder and the footer behaviour is set up in
 * onFooterViewInit.
 */
public class MingrenbangAdapter extends HeaderFooterAdapter<StatisticsDetail> {


	/**
	 * Sort keys read both by sortList, where each names the first field compared before the
	 * tie-breakers, and by the general row binder, where each picks the figure and label shown on
	 * the right.
	 */
	public static final int SORT_BY_RETURN_RATE = 1;
	public static final int SORT_BY_HITS = 2;
	public static final int SORT_BY_STREAK = 3;
	public static final int SORT_BY_ZHUGONG_HITS = 4;
	public static final int SORT_BY_ZHONGDIAN_HITS = 5;
	public static final int SORT_BY_ISSUE_AGE = 6;
	public static final int SORT_BY_DASHI_COUNT = 7;
	public static final int SORT_BY_ERRORS = 8;

	/**
	 * May stay null; the binders then skip loading avatars and leave the head image as it is.
	 */
	private ImageLoader imageLoader;
	/**
	 * Starts true, so post details are shown until toggleExpand is first called.
	 */
	private boolean expanded = true;
	/**
	 * Compared against "1", "2", "3", "4" and "6": "1"–"3" allow the hot-master layout and set the
	 * window wording of the hit count, and "4" routes binding to bindExpandedItem.
	 */
	private String listType;
	/**
	 * Defaults to the return-rate key, so setSortMode(SORT_BY_RETURN_RATE) on a fresh adapter does
	 * not sort.
	 */
	private int sortMode = SORT_BY_RETURN_RATE;
	private OnClickListener headClickListener;
	private OnClickListener postInfoClickListener;
	private OnClickListener payInfoClickListener;
	private OnClickListener freeInfoClickListener;
	private OnClickListener unpaidClickListener;
	/**
	 * "-1" selects the hot-master view type and layout and shows the live-count badge; "18" to
	 * "21" turn on detailMode through setRankType; the value is also attached as a second tag on
	 * the pay buttons.
	 */
	public String rankType;
	/**
	 * Inserted between 【】 in the extra line shown for the issue-age and dashi-count sort modes.
	 */
	private String masterTitle;
	/**
	 * Set only by setRankType; when true the comparator uses the "more" hit fields and the row
	 * description is built from the "more" statistics.
	 */
	private boolean detailMode = false;

	/**
	 * Header and footer layout ids go straight to HeaderFooterAdapter, which manages those extra
	 * rows around the data items.
	 */
	public MingrenbangAdapter(int headerResId, int footerResId) {
		super(headerResId, footerResId);
	}

	/**
	 * Uses 0 for the header id and the discount footer layout, whose click behaviour is installed
	 * in onFooterViewInit.
	 */
	public MingrenbangAdapter() {
		super(0, R.layout.adapter_dashi_youhui_footer);
	}

	// Sorts the items in descending order by the fields of the current sort mode
	public final void sortList() {

		List<StatisticsDetail> items = getItems();
		// Nothing to order on a missing or empty list, so no comparator is built.
		if (items == null || items.size() == 0) {
			return;
		}
		// Every key is parsed from a string on each comparison, and each step compares the rhs
		// value against the lhs value, which gives descending order: with lhs returnRate "1.5" and
		// rhs "2.0", lh is 2.0 and rh is 1.5, Float.compare returns 1, and lhs is placed after
		// rhs.
		java.util.Comparator<StatisticsDetail> comparator = new java.util.Comparator<StatisticsDetail>() {
			@Override
			public int compare(StatisticsDetail lhs, StatisticsDetail rhs) {
				// Items without info sort after every item with info and keep their relative
				// order among themselves.
				if (lhs.info == null || rhs.info == null) {
					return lhs.info == null ? (rhs.info == null ? 0 : 1) : -1;
				}
				// sortMode is read on every comparison, so it must not change while the sort is
				// running.
				switch (sortMode) {
					// Order: return rate, then hits (match or moreMatch), then longest streak
					// (continueMatch or moreMaxContinueMatch), then dashiCount as the last
					// tie-breaker.
					case SORT_BY_RETURN_RATE:
						float lh = Float.parseFloat(rhs.info.returnRate);
						float rh = Float.parseFloat(lhs.info.returnRate);
						int ret;
						if (lh != rh) {
							ret = Float.compare(lh, rh);
							return ret;
						} else {
							// In detailMode the tie-breakers come from the "more" fields instead
							// of match and continueMatch; dashiCount stays the final key in both
							// branches.
							if (detailMode) {
								Integer lm = Integer.parseInt(rhs.info.moreMatch);
								Integer rm = Integer.parseInt(lhs.info.moreMatch);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
									rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);

									if (!lm.equals(rm)) {
										ret = Integer.compare(lm, rm);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.dashiCount);
										rm = Integer.parseInt(lhs.info.dashiCount);
										ret = Integer.compare(lm, rm);
										return ret;
									}
								}
							} else {
								Integer lm = Integer.parseInt(rhs.info.match);
								Integer rm = Integer.parseInt(lhs.info.match);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lm = Integer.parseInt(rhs.info.continueMatch);
									rm = Integer.parseInt(lhs.info.continueMatch);

									if (!lm.equals(rm)) {
										ret = Integer.compare(lm, rm);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.dashiCount);
										rm = Integer.parseInt(lhs.info.dashiCount);
										ret = Integer.compare(lm, rm);
										return ret;
									}
								}
							}
						}

					// Order: hits first, then return rate, then longest streak, then dashiCount;
					// every branch returns, so control never falls into the next case.
					case SORT_BY_HITS:
						Integer lm;
						Integer rm;

						if (detailMode) {
							lm = Integer.parseInt(rhs.info.moreMatch);
							rm = Integer.parseInt(lhs.info.moreMatch);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lh = Float.parseFloat(rhs.info.returnRate);
								rh = Float.parseFloat(lhs.info.returnRate);
								if (lh != rh) {
									ret = Float.compare(lh, rh);
									return ret;
								} else {
									lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
									rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);
									if (!lm.equals(rm)) {
										ret = Integer.compare(lm, rm);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.dashiCount);
										rm = Integer.parseInt(lhs.info.dashiCount);
										ret = Integer.compare(lm, rm);
										return ret;
									}
								}
							}
						} else {
							lm = Integer.parseInt(rhs.info.match);
							rm = Integer.parseInt(lhs.info.match);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lh = Float.parseFloat(rhs.info.returnRate);
								rh = Float.parseFloat(lhs.info.returnRate);
								if (lh != rh) {
									ret = Float.compare(lh, rh);
									return ret;
								} else {
									lm = Integer.parseInt(rhs.info.continueMatch);
									rm = Integer.parseInt(lhs.info.continueMatch);
									if (!lm.equals(rm)) {
										ret = Integer.compare(lm, rm);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.dashiCount);
										rm = Integer.parseInt(lhs.info.dashiCount);
										ret = Integer.compare(lm, rm);
										return ret;
									}
								}
							}
						}

					// Order: current streak (recentlyHitCount), then hits, then return rate, then
					// longest streak, then dashiCount.
					case SORT_BY_STREAK:
						if (detailMode) {
							lm = Integer.parseInt(rhs.info.recentlyHitCount);
							rm = Integer.parseInt(lhs.info.recentlyHitCount);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.moreMatch);
								rm = Integer.parseInt(lhs.info.moreMatch);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
										rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						} else {
							lm = Integer.parseInt(rhs.info.recentlyHitCount);
							rm = Integer.parseInt(lhs.info.recentlyHitCount);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.match);
								rm = Integer.parseInt(lhs.info.match);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.continueMatch);
										rm = Integer.parseInt(lhs.info.continueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						}

					// Same chain as the streak mode but led by zhuGongMatch.
					case SORT_BY_ZHUGONG_HITS:
						if (detailMode) {
							lm = Integer.parseInt(rhs.info.zhuGongMatch);
							rm = Integer.parseInt(lhs.info.zhuGongMatch);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.moreMatch);
								rm = Integer.parseInt(lhs.info.moreMatch);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
										rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						} else {
							lm = Integer.parseInt(rhs.info.zhuGongMatch);
							rm = Integer.parseInt(lhs.info.zhuGongMatch);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.match);
								rm = Integer.parseInt(lhs.info.match);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.continueMatch);
										rm = Integer.parseInt(lhs.info.continueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						}

					// Same chain led by zhongDianMatch.
					case SORT_BY_ZHONGDIAN_HITS:
						if (detailMode) {
							lm = Integer.parseInt(rhs.info.zhongDianMatch);
							rm = Integer.parseInt(lhs.info.zhongDianMatch);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.moreMatch);
								rm = Integer.parseInt(lhs.info.moreMatch);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
										rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						} else {
							lm = Integer.parseInt(rhs.info.zhongDianMatch);
							rm = Integer.parseInt(lhs.info.zhongDianMatch);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.match);
								rm = Integer.parseInt(lhs.info.match);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.continueMatch);
										rm = Integer.parseInt(lhs.info.continueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						}

					// Same chain led by issueAge, the value the binder shows as a count of issues.
					case SORT_BY_ISSUE_AGE:
						if (detailMode) {
							lm = Integer.parseInt(rhs.info.issueAge);
							rm = Integer.parseInt(lhs.info.issueAge);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.moreMatch);
								rm = Integer.parseInt(lhs.info.moreMatch);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
										rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						} else {
							lm = Integer.parseInt(rhs.info.issueAge);
							rm = Integer.parseInt(lhs.info.issueAge);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.match);
								rm = Integer.parseInt(lhs.info.match);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.continueMatch);
										rm = Integer.parseInt(lhs.info.continueMatch);
										if (!lm.equals(rm)) {
											ret = Integer.compare(lm, rm);
											return ret;
										} else {
											lm = Integer.parseInt(rhs.info.dashiCount);
											rm = Integer.parseInt(lhs.info.dashiCount);
											ret = Integer.compare(lm, rm);
											return ret;
										}
									}
								}
							}
						}

					// Led by dashiCount, so the final tie-breaker here is the longest-streak field
					// instead of dashiCount.
					case SORT_BY_DASHI_COUNT:
						if (detailMode) {
							lm = Integer.parseInt(rhs.info.dashiCount);
							rm = Integer.parseInt(lhs.info.dashiCount);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.moreMatch);
								rm = Integer.parseInt(lhs.info.moreMatch);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.moreMaxContinueMatch);
										rm = Integer.parseInt(lhs.info.moreMaxContinueMatch);
										ret = Integer.compare(lm, rm);
										return ret;
									}
								}
							}
						} else {
							lm = Integer.parseInt(rhs.info.dashiCount);
							rm = Integer.parseInt(lhs.info.dashiCount);
							if (!lm.equals(rm)) {
								ret = Integer.compare(lm, rm);
								return ret;
							} else {
								lm = Integer.parseInt(rhs.info.match);
								rm = Integer.parseInt(lhs.info.match);
								if (!lm.equals(rm)) {
									ret = Integer.compare(lm, rm);
									return ret;
								} else {
									lh = Float.parseFloat(rhs.info.returnRate);
									rh = Float.parseFloat(lhs.info.returnRate);
									if (lh != rh) {
										ret = Float.compare(lh, rh);
										return ret;
									} else {
										lm = Integer.parseInt(rhs.info.continueMatch);
										rm = Integer.parseInt(lhs.info.continueMatch);
										ret = Integer.compare(lm, rm);
										return ret;
									}
								}
							}
						}

					// Ranks by the number of wrong plus missing results, largest first, and only
					// in detailMode.
					case SORT_BY_ERRORS:
						if (detailMode) {

							// Example: rhs cuo "3" and que "1" give lCount 4; lhs cuo "2" and
							// blank que give rCount 2; Integer.compare(4, 2) is 1, so the item
							// with more errors comes first.
							int lCount = 0;
							int rCount = 0;
							try {
								int rhsCuo = Integer.parseInt(rhs.info.cuo);
								int lhsCuo = Integer.parseInt(lhs.info.cuo);
								lCount = rhsCuo;
								rCount = lhsCuo;
							} catch (Exception e) {
								// both counts stay zero when either value is not a number
							}
							// A blank que adds nothing; a non-numeric que stops the additions at
							// that point and logs the exception, keeping whatever was summed so
							// far.
							try {
								if (!StringUtils.isNullOrTrimmedEmpty(rhs.info.que)) {
									lCount += Integer.parseInt(rhs.info.que);
								}
								if (!StringUtils.isNullOrTrimmedEmpty(lhs.info.que)) {
									rCount += Integer.parseInt(lhs.info.que);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Equal error totals fall back to return rate, higher first.
							if (lCount == rCount) {
								lh = Float.parseFloat(rhs.info.returnRate);
								rh = Float.parseFloat(lhs.info.returnRate);
								ret = Float.compare(lh, rh);
							} else {
								ret = Integer.compare(lCount, rCount);
							}
							return ret;
						}

						// Outside detailMode every pair compares equal, so the list keeps its
						// current order.
						return 0;
				}
				// Any sortMode outside 1–8 also leaves the order unchanged.
				return 0;
			}
		};

		// Collections.sort is stable and reorders the adapter's own list in place; no change
		// notification is sent from here.
		Collections.sort(getItems(), comparator);
	}

	public int getSortMode() {
		return sortMode;
	}

	/**
	 * Only stores the value; existing rows keep their layout and labels until they are bound
	 * again.
	 */
	public void setListType(String type) {
		this.listType = type;
	}

	public void setPayInfoClickListener(OnClickListener listener) {
		this.payInfoClickListener = listener;
	}

	public void setFreeInfoClickListener(OnClickListener listener) {
		this.freeInfoClickListener = listener;
	}

	/**
	 * Stores both values and derives detailMode; the list is not re-sorted, so a following
	 * setSortMode or sortList call is needed for the new comparator fields to take effect.
	 */
	public void setRankType(String rankType, String masterTitle) {
		this.rankType = rankType;
		this.masterTitle = masterTitle;
		// Rank types "18", "19", "20" and "21" are the only ones that switch to the "more"
		// statistics.
		if ("18".equals(rankType) || "19".equals(rankType) || "20".equals(rankType) || "21".equals(rankType)) {
			this.detailMode = true;
		} else {
			this.detailMode = false;
		}
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setHeadClickListener(OnClickListener headClickListener) {
		this.headClickListener = headClickListener;
	}

	/**
	 * A repeated mode is ignored, so setting the current mode never re-sorts; a new mode sorts the
	 * list in place, and redrawing the rows is left to the caller.
	 */
	public void setSortMode(int sortMode) {
		if (this.sortMode != sortMode) {
			this.sortMode = sortMode;
			sortList();
		}
	}

	public void setPostInfoClickListener(OnClickListener listener) {
		this.postInfoClickListener = listener;
	}

	public void setUnpaidClickListener(OnClickListener listener) {
		this.unpaidClickListener = listener;
	}

	/**
	 * Flips the shared expanded flag that both binders read, then updates the toggle's label and
	 * arrow to the next action: collapse text with an up arrow when expanded, expand text with a
	 * down arrow when collapsed.
	 */
	public void toggleExpand(TextView expandText) {
		expanded = !expanded;
		expandText.setText(expanded ? R.string.str_shouqi : R.string.str_zhankai);
		Resources res = expandText.getResources();
		Drawable drawable = ResourcesCompat.getDrawable(res, expanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down, null);
		// setCompoundDrawables needs the bounds to be set
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		expandText.setCompoundDrawables(null, null, drawable, null);

		// Rebinding is what actually shows or hides the post details, because the binders read
		// expanded only while binding.
		notifyChanged();
	}

	@Override
	protected int getDataItemType(int position) {
		// Gives hot-master rows view type 1 under the same listType and rankType condition that
		// createItemViewHolder uses to inflate the hot layout; every other row keeps the base
		// type.
		if ("-1".equals(rankType) && ("1".equals(listType) || "2".equals(listType) || "3".equals(listType))) {
			return 1;
		} else {
			return super.getDataItemType(position);
		}
	}

	@Override
	public int getItemCount() {
		// With no data items the count is 0, so the header and footer are not shown for an empty
		// list either.
		if(getDataItemCount()>0){
			return super.getItemCount();

		}else{
			return 0;
		}
	}

	@Override
	protected BaseListAdapter.ViewHolder<StatisticsDetail> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {


		// Only list types "1"–"3" with rank "-1" get the hot layout; every other combination,
		// including "4" and "6", falls through to the general layout below.
		if ("1".equals(listType) || "2".equals(listType) || "3".equals(listType)) {

			if ("-1".equals(rankType)) {//热门大师
				View view = createInflater(parent.getContext()).inflate(R.layout.mingrengbang_data_hot_item, parent, false);

				return new BaseListAdapter.ViewHolder<StatisticsDetail>(view) {

					TextView sortNoText;
					CircleHeadImageWithVipTag headImage;
					ImageView postedIcon;
					TextView nameText;
					TextView reduText;

					LinearLayout line1Layout;
					TextView type1Text;
					TextView desc1Text;

					LinearLayout line2Layout;
					TextView type2Text;
					TextView desc2Text;

					@Override
					protected void bind(StatisticsDetail item, int pos) {

						// Attaches the item to the row so that dispatchItemClick can pass it on to
						// click handlers.
						setItemTag(item);

						// Positions are zero-based, so the first row reads 1.
						sortNoText.setText(String.valueOf(pos + 1));
						// The first three positions are left unselected, which gives them a
						// separate look from the selected state used by the rest.
						if (pos < 3) {
							sortNoText.setSelected(false);
						} else {
							sortNoText.setSelected(true);
						}

						if (imageLoader != null) {
							// Passes the thumbnail's etag along with its URL, with default_head as
							// the placeholder image.
							imageLoader.display(item.userInfo.ossThumb.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, item.userInfo.ossThumb.etag));
						}
						// The item goes under the keyed tag for the head click listener; the
						// untagged slot is then set to "vip" or "" below, and the two slots do not
						// overwrite each other.
						headImage.setTag(R.id.tag_data_first, item);
						headImage.setOnClickListener(headClickListener);

						nameText.setText(item.userInfo.name);
						if ("1".equals(item.userInfo.isVIP)) {
							headImage.setTag("vip");
							nameText.setSelected(true);
						} else {
							headImage.setTag("");
							nameText.setSelected(false);
						}

						if ("1".equals(item.publishState)) {
							postedIcon.setVisibility(View.VISIBLE);
						} else {
							postedIcon.setVisibility(View.GONE);
						}

						// Heat value is appended as-is after a fixed label.
						reduText.setText("热度 " + item.redRatio);

						ArrayList<StatisticsItem> infoList = item.infoList;
						// Shows up to the first two entries of infoList and hides each line whose
						// entry is missing, so recycled rows never keep stale lines.
						if (infoList != null && infoList.size() >= 1) {
							line1Layout.setVisibility(View.VISIBLE);
							type1Text.setText(item.infoList.get(0).typeDesc);
							desc1Text.setText(item.infoList.get(0).statics + "，" + item.infoList.get(0).max);
						} else {
							line1Layout.setVisibility(View.GONE);
						}

						if (infoList != null && infoList.size() >= 2) {
							line2Layout.setVisibility(View.VISIBLE);
							type2Text.setText(item.infoList.get(1).typeDesc);
							desc2Text.setText(item.infoList.get(1).statics + "，" + item.infoList.get(1).max);

						} else {
							line2Layout.setVisibility(View.GONE);
						}

					}

					@Override
					protected void onChildClick(View v, Object tag) {
						dispatchItemClick(v, tag);
					}

					@Override
					protected void initViews(View view) {
						sortNoText = view.findViewById(R.id.tv_sort_no);
						headImage = view.findViewById(R.id.imgHead);
						postedIcon = view.findViewById(R.id.imgPosted);
						nameText = view.findViewById(R.id.name);
						reduText = view.findViewById(R.id.tv_redu);
						line1Layout = view.findViewById(R.id.layout_line1);
						type1Text = view.findViewById(R.id.tv_type1);
						desc1Text = view.findViewById(R.id.tv_desc1);
						line2Layout = view.findViewById(R.id.layout_line2);
						type2Text = view.findViewById(R.id.tv_type2);
						desc2Text = view.findViewById(R.id.tv_desc2);
					}
				};

			}
		}

		else if("4".equals(listType)) {
		}else if("6".equals(listType)) {
		}
		// General layout, shared by all list types; bind switches to bindExpandedItem for list
		// type "4".
		View view = createInflater(parent.getContext()).inflate(R.layout.mingrengbang_data_item, parent, false);
		return new BaseListAdapter.ViewHolder<StatisticsDetail>(view) {

			TextView sortNoText;
			CircleHeadImageWithVipTag headImage;
			ImageView postedIcon;
			TextView nameText;
			TextView descText;
			TextView huibaolvYuText;
			TextView huibaolvZhengText;
			TextView extraText;
			TextView niuNumText;
			LinearLayout layoutNiu;

			View layoutExpand;
			TextView postInfoText;

			ImageView payedIcon;
			LinearLayout layoutMian;
			TextView mianText;
			LinearLayout layoutPayInfo;
			TextView payInfoText;
			LinearLayout layoutPayFreeInfo;

			@Override
			protected void initViews(View view) {
				sortNoText = view.findViewById(R.id.tv_sort_no);
				headImage = view.findViewById(R.id.imgHead);
				postedIcon = view.findViewById(R.id.imgPosted);
				nameText = view.findViewById(R.id.name);
				descText = view.findViewById(R.id.desc);
				huibaolvYuText = view.findViewById(R.id.huibaolv_yu);
				huibaolvZhengText = view.findViewById(R.id.huibaolv_zheng);
				layoutNiu = view.findViewById(R.id.layout_niu);
				niuNumText = view.findViewById(R.id.tv_niu_num);
				extraText = view.findViewById(R.id.tv_extra);
				layoutExpand = view.findViewById(R.id.layout_expand);
				postInfoText = view.findViewById(R.id.tv_post_info);

				payedIcon = view.findViewById(R.id.iv_payed);
				layoutMian = view.findViewById(R.id.layout_mian);
				mianText = view.findViewById(R.id.tv_mian);
				layoutPayInfo = view.findViewById(R.id.layout_pay_info);
				layoutPayFreeInfo = view.findViewById(R.id.layout_pay_free_info);

				payInfoText = view.findViewById(R.id.tv_pay_info);

			}

			@Override
			protected void bind(StatisticsDetail item, int pos) {

				// List type "4" uses its own description, badge and post text rules, so the
				// general path below is skipped entirely.
				if ("4".equals(listType)) {
					bindExpandedItem(item, pos);
					return;
				}

				setItemTag(item);

				sortNoText.setText(String.valueOf(pos + 1));

				// Same top-three styling as the hot layout: positions 0–2 are unselected.
				if (pos < 3) {
					sortNoText.setSelected(false);
				} else {
					sortNoText.setSelected(true);
				}

				if (imageLoader != null) {
					imageLoader.display(item.userInfo.ossThumb.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, item.userInfo.ossThumb.etag));
				}
				headImage.setTag(R.id.tag_data_first, item);
				headImage.setOnClickListener(headClickListener);

				nameText.setText(item.userInfo.name);
				if ("1".equals(item.userInfo.isVIP)) {
					headImage.setTag("vip");
					nameText.setSelected(true);
				} else {
					headImage.setTag("");
					nameText.setSelected(false);
				}

				if ("1".equals(item.publishState)) {
					postedIcon.setVisibility(View.VISIBLE);
				} else {
					postedIcon.setVisibility(View.GONE);
				}

				// An empty StatisticsItem stands in for a missing info so the field reads below do
				// not dereference null.
				StatisticsItem info = item.info;
				if (info == null) {
					info = new StatisticsItem();
				}
				if (detailMode) {
					// Checks item.info instead of the placeholder so that a missing info clears
					// the text instead of showing the placeholder's fields; the text reads as
					// moreStatics, then the longest and current streaks.
					if (item.info != null) {

						String desc = info.moreStatics + "，最高" + info.moreMaxContinueMatch + "现" + info.recentlyHitCount + "连中";
						descText.setText(desc);

					} else {
						descText.setText("");
					}
				} else {
					descText.setText(info.statics + "，" + info.max);
				}
				// The live-count badge is only shown by bindExpandedItem, so it is hidden for
				// every row bound here.
				layoutNiu.setVisibility(View.GONE);
				// The right-hand figure mirrors the sort key: return rate is split into an integer
				// part and a decimal part, and the other modes show one combined text.
				if (sortMode == SORT_BY_RETURN_RATE) {
					huibaolvYuText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText(info.returnRateInt);
					huibaolvYuText.setText(info.returnRateDecimal);
					extraText.setVisibility(View.GONE);
				} else if (sortMode == SORT_BY_HITS) {
					huibaolvYuText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					// The hit-count label names the window by list type: "1" and "6" are labelled
					// as the last 10, "2" as 20, "3" as 30, and any other type shows only the
					// count.
					if ("1".equals(listType) || "6".equals(listType)) {
						huibaolvZhengText.setText("近10中" + info.match);
					} else if ("2".equals(listType)) {
						huibaolvZhengText.setText("近20中" + info.match);
					} else if ("3".equals(listType)) {
						huibaolvZhengText.setText("近30中" + info.match);
					} else {
						huibaolvZhengText.setText("中" + info.match);
					}
					extraText.setVisibility(View.GONE);
				} else if (sortMode == SORT_BY_STREAK) {
					huibaolvYuText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText("现" + info.recentlyHitCount + "连中");
					extraText.setVisibility(View.GONE);
				} else if (sortMode == SORT_BY_ZHUGONG_HITS) {
					huibaolvYuText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText("主攻中：" + info.zhuGongMatch);
					extraText.setVisibility(View.GONE);
				} else if (sortMode == SORT_BY_ZHONGDIAN_HITS) {
					huibaolvYuText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText("重点中：" + info.zhongDianMatch);
					extraText.setVisibility(View.GONE);
				} else if (sortMode == SORT_BY_ISSUE_AGE) {
					huibaolvYuText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText(info.issueAge + "期");
					// Only the issue-age and dashi-count modes show the extra line; every other
					// branch hides it so recycled rows do not keep it.
					extraText.setVisibility(View.VISIBLE);
					extraText.setText(info.startIssue + "期成为【" + masterTitle + "】大师,至今已连续" + info.issueAge + "期一直保持大师水平");
				} else if (sortMode == SORT_BY_DASHI_COUNT) {
					huibaolvYuText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText(info.dashiCount + "次");
					extraText.setVisibility(View.VISIBLE);
					extraText.setText("一共" + info.dashiCount + "次【" + masterTitle + "】大师榜");
				} else if (sortMode == SORT_BY_ERRORS) {
					huibaolvYuText.setVisibility(View.GONE);
					extraText.setVisibility(View.GONE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					// In error mode the description set earlier is replaced by one built from the
					// hit, wrong and missing counts.
					try {
						int zhong = Integer.parseInt(info.zhong);
						int cuo = Integer.parseInt(info.cuo);
						int que = Integer.parseInt(info.que);
						StringBuilder sb = new StringBuilder();

						// Example: zhong 7, cuo 2, que 1 gives a window of 10, read as 10 with 7
						// hits and 2 wrong, then 1 missing; the missing part is added only when
						// que is above 0.
						sb.append("近").append(zhong + cuo + que).append("中").append(zhong).append("错").append(cuo);
						if (que > 0) {
							sb.append("缺").append(que);
						}
						sb.append("，").append("最高").append(info.moreMaxContinueMatch).append("现").append(info.recentlyHitCount).append("连中");

						descText.setText(sb.toString());

						// Continuing the example, (2 + 1) / 10 is 0.3, shown as 30%; the int cast
						// truncates, so 1 of 3 shows 33%; if all three counts are 0, the float
						// division gives NaN, which casts to 0, so the text reads 0%.
						float errRate = 1.0f * (cuo + que) / (zhong + cuo + que);
						String percentage = "错误率: " + (int) (100 * errRate) + "%";
						huibaolvZhengText.setText(percentage);
					} catch (Exception e) {
						huibaolvZhengText.setText("");
					}

				} else {
					huibaolvYuText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setVisibility(View.VISIBLE);
					huibaolvZhengText.setText(info.returnRateInt);
					huibaolvYuText.setText(info.returnRateDecimal);
					extraText.setVisibility(View.GONE);
				}

				// Selected state and listener are reset on every bind because a recycled row may
				// still carry the unpaid state from its previous item.
				postInfoText.setTag(R.id.tag_data_first, item);
				postInfoText.setSelected(false);
				postInfoText.setOnClickListener(postInfoClickListener);
				// When collapsed, every post-related view is hidden regardless of the post's pay
				// state.
				if (expanded) {
					IssueInfo postInfo = item.postInfo;
					if (postInfo != null) {
						// Default post text is the issue and its description; some pay states
						// below replace it with recordSpan.
						postInfoText.setText(postInfo.countryIssue + " " + postInfo.showDesc);
						layoutExpand.setVisibility(View.VISIBLE);

						String payState = postInfo.payState;
						// Pay state "1" has two forms: with viewBtn "1" a free-view button is
						// shown, otherwise the record span is shown with a savings label.
						if ("1".equals(payState)) {
							if ("1".equals(postInfo.viewBtn)) {

								payedIcon.setVisibility(View.GONE);
								layoutMian.setVisibility(View.GONE);
								layoutPayInfo.setVisibility(View.GONE);
								// The free-view button carries the item and the rank type as tags
								// for freeInfoClickListener; a null listener is set explicitly so
								// that a recycled row drops its old handler.
								layoutPayFreeInfo.setVisibility(View.VISIBLE);
								layoutPayFreeInfo.setTag(R.id.tag_data_first, item);
								layoutPayFreeInfo.setTag(R.id.tag_data_second, rankType);
								if(freeInfoClickListener != null) {
									layoutPayFreeInfo.setOnClickListener(freeInfoClickListener);
								} else {
									layoutPayFreeInfo.setOnClickListener(null);
								}

							} else {
								payedIcon.setVisibility(View.GONE);
								layoutPayFreeInfo.setVisibility(View.GONE);
								postInfoText.setText(postInfo.recordSpan);
								layoutMian.setVisibility(View.VISIBLE);
								layoutPayInfo.setVisibility(View.GONE);

								mianText.setText("省" + postInfo.price);
								// A price of "0" makes the savings label INVISIBLE instead of
								// GONE, so it still keeps its space in the layout.
								if ("0".equals(postInfo.price)) {
									layoutMian.setVisibility(View.INVISIBLE);
								}

							}
						} else if ("2".equals(payState)) {
							// Pay state "2" shows the view-for-price button, tagged the same way
							// as the free-view button.
							layoutPayFreeInfo.setVisibility(View.GONE);

							payedIcon.setVisibility(View.GONE);
							layoutMian.setVisibility(View.GONE);
							layoutPayInfo.setVisibility(View.VISIBLE);

							layoutPayInfo.setTag(R.id.tag_data_first, item);
							layoutPayInfo.setTag(R.id.tag_data_second, rankType);
							if(payInfoClickListener != null) {
								layoutPayInfo.setOnClickListener(payInfoClickListener);
							} else {
								layoutPayInfo.setOnClickListener(null);
							}


							payInfoText.setText("查看" + postInfo.price);
						} else if ("3".equals(payState)) {
							// Pay state "3" shows the paid icon together with the record span.
							layoutPayFreeInfo.setVisibility(View.GONE);

							payedIcon.setVisibility(View.VISIBLE);
							postInfoText.setText(postInfo.recordSpan);
							layoutMian.setVisibility(View.GONE);
							layoutPayInfo.setVisibility(View.GONE);
						} else {
							layoutPayFreeInfo.setVisibility(View.GONE);

							payedIcon.setVisibility(View.GONE);
							layoutMian.setVisibility(View.GONE);
							layoutPayInfo.setVisibility(View.GONE);

							// Any other state hides the pay views; a published post whose pay
							// state is "0" is marked selected and routes clicks to
							// unpaidClickListener instead of postInfoClickListener.
							if ("1".equals(item.publishState) && "0".equals(payState)) {
								postInfoText.setSelected(true);
								postInfoText.setOnClickListener(unpaidClickListener);
							}
						}
					} else {
						// With no post info the pay views are hidden.
						layoutPayFreeInfo.setVisibility(View.GONE);

						payedIcon.setVisibility(View.GONE);
						layoutMian.setVisibility(View.GONE);
						layoutPayInfo.setVisibility(View.GONE);
					}

				} else {
					payedIcon.setVisibility(View.GONE);
					layoutMian.setVisibility(View.GONE);
					layoutPayInfo.setVisibility(View.GONE);
					layoutExpand.setVisibility(View.GONE);
					layoutPayFreeInfo.setVisibility(View.GONE);
				}

			}

			// Binder for list type "4": it shares the header part of bind but shows hitDesc, hides
			// the return-rate figure and the extra line, and can show the live-count badge.
			private void bindExpandedItem(StatisticsDetail item, int pos) {
				setItemTag(item);

				sortNoText.setText(String.valueOf(pos + 1));

				if (pos < 3) {
					sortNoText.setSelected(false);
				} else {
					sortNoText.setSelected(true);
				}

				if (imageLoader != null) {
					imageLoader.display(item.userInfo.ossThumb.url, headImage, imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, item.userInfo.ossThumb.etag));
				}
				headImage.setTag(R.id.tag_data_first, item);
				headImage.setOnClickListener(headClickListener);

				nameText.setText(item.userInfo.name);
				if ("1".equals(item.userInfo.isVIP)) {
					headImage.setTag("vip");
					nameText.setSelected(true);
				} else {
					headImage.setTag("");
					nameText.setSelected(false);
				}

				if ("1".equals(item.publishState)) {
					postedIcon.setVisibility(View.VISIBLE);
				} else {
					postedIcon.setVisibility(View.GONE);
				}
				// The description comes straight from the item's hitDesc; info is not read on this
				// path.
				descText.setText(item.hitDesc);

				huibaolvYuText.setVisibility(View.GONE);
				huibaolvZhengText.setVisibility(View.GONE);

				// Only rank "-1" shows the live-count badge.
				if("-1".equals(rankType)) {
					layoutNiu.setVisibility(View.VISIBLE);

					String liveCount = item.liveCount;
					if(!StringUtils.isNullOrTrimmedEmpty(liveCount)) {
						try {
							// Parsing normalises the text, so "05" is shown with a count of 5; a
							// blank or non-numeric count leaves the badge text empty.
							int v = Integer.parseInt(liveCount);
							niuNumText.setText("x" + v);
						} catch (Exception e) {
							niuNumText.setText("");
						}
					} else {
						niuNumText.setText("");
					}

				} else {
					layoutNiu.setVisibility(View.GONE);
				}


				extraText.setVisibility(View.GONE);

				postInfoText.setTag(R.id.tag_data_first, item);
				postInfoText.setSelected(false);
				postInfoText.setOnClickListener(postInfoClickListener);
				if (expanded) {
					IssueInfo postInfo = item.postInfo;
					if (postInfo != null) {
						// Posts that report items show their record span; the others show the
						// issue and its description.
						if(postInfo.hasItems()) {
							postInfoText.setText(postInfo.recordSpan);
						} else {
							postInfoText.setText(postInfo.countryIssue + " " + postInfo.showDesc);
						}

						layoutExpand.setVisibility(View.VISIBLE);

						String payState = postInfo.payState;
						// Pay states are handled the same way as in bind: "1" gives free view or
						// savings, "2" gives the price button, "3" gives the paid icon, and any
						// other state hides them.
						if ("1".equals(payState)) {
							if ("1".equals(postInfo.viewBtn)) {

								payedIcon.setVisibility(View.GONE);
								layoutMian.setVisibility(View.GONE);
								layoutPayInfo.setVisibility(View.GONE);
								layoutPayFreeInfo.setVisibility(View.VISIBLE);
								layoutPayFreeInfo.setTag(R.id.tag_data_first, item);
								layoutPayFreeInfo.setTag(R.id.tag_data_second, rankType);
								if(freeInfoClickListener != null) {
									layoutPayFreeInfo.setOnClickListener(freeInfoClickListener);
								} else {
									layoutPayFreeInfo.setOnClickListener(null);
								}

							} else {

								payedIcon.setVisibility(View.GONE);
								layoutPayFreeInfo.setVisibility(View.GONE);
								postInfoText.setText(postInfo.recordSpan);
								layoutMian.setVisibility(View.VISIBLE);
								layoutPayInfo.setVisibility(View.GONE);

								mianText.setText("省" + postInfo.price);
								if ("0".equals(postInfo.price)) {
									layoutMian.setVisibility(View.INVISIBLE);
								}

							}
						} else if ("2".equals(payState)) {
							layoutPayFreeInfo.setVisibility(View.GONE);

							payedIcon.setVisibility(View.GONE);
							layoutMian.setVisibility(View.GONE);
							layoutPayInfo.setVisibility(View.VISIBLE);

							layoutPayInfo.setTag(R.id.tag_data_first, item);
							layoutPayInfo.setTag(R.id.tag_data_second, rankType);
							if(payInfoClickListener != null) {
								layoutPayInfo.setOnClickListener(payInfoClickListener);
							} else {
								layoutPayInfo.setOnClickListener(null);
							}


							payInfoText.setText("查看" + postInfo.price);
						} else if ("3".equals(payState)) {
							layoutPayFreeInfo.setVisibility(View.GONE);

							payedIcon.setVisibility(View.VISIBLE);
							postInfoText.setText(postInfo.recordSpan);
							layoutMian.setVisibility(View.GONE);
							layoutPayInfo.setVisibility(View.GONE);
						} else {
							layoutPayFreeInfo.setVisibility(View.GONE);

							payedIcon.setVisibility(View.GONE);
							layoutMian.setVisibility(View.GONE);
							layoutPayInfo.setVisibility(View.GONE);

							// Same unpaid rule as in bind: published and pay state "0".
							if ("0".equals(payState) && "1".equals(item.publishState)) {
								postInfoText.setSelected(true);
								postInfoText.setOnClickListener(unpaidClickListener);
							}
						}
					} else {
						layoutPayFreeInfo.setVisibility(View.GONE);

						payedIcon.setVisibility(View.GONE);
						layoutMian.setVisibility(View.GONE);
						layoutPayInfo.setVisibility(View.GONE);
					}

				} else {
					payedIcon.setVisibility(View.GONE);
					layoutMian.setVisibility(View.GONE);
					layoutPayInfo.setVisibility(View.GONE);
					layoutExpand.setVisibility(View.GONE);
					layoutPayFreeInfo.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onChildClick(View v, Object tag) {
				// Child clicks are passed on with their tag through the base adapter's item-click
				// dispatch.
				dispatchItemClick(v, tag);
			}
		};
	}

	@Override
	protected void onFooterViewInit(View contentView) {
		// The whole footer view acts as one button; each click builds a new Intent from the
		// clicked view's context.
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();


				// The cika flag is checked first; if it is off, the dsby flag chooses between the
				// master-ranking screen (flag off) and the other master screen (flag on).
				if(OnlineConfig.isCikaEnabled()) {
					intent.setClass(v.getContext(), ActDashiCikaInfo.class);

					v.getContext().startActivity(intent);
				} else {
					if (!OnlineConfig.isDsbyEnabled()) {
						intent.setClass(v.getContext(), ActMingrenbang.class);

						v.getContext().startActivity(intent);
					} else {
						intent.setClass(v.getContext(), ActDashibaoshi.class);

						v.getContext().startActivity(intent);
					}
				}

			}
		});

	}
}
