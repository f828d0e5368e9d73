/*
 * Shows a six-column grid of number strings under a count title, with a search field driven by an
 * on-screen number keyboard, deletion through a confirm dialog, a dropdown filter menu and a
 * counter of deleted entries. setData fills the adapter and refreshes the title and the counter.
 * Tapping an item opens the delete dialog, and confirming a keyword scrolls to the exact match and
 * plays a short fly animation. Deletions go out through confirmListener as type 3, and the filter
 * popup's choice goes to checkCallback. deleteSource is only read here for its size and is passed
 * as-is to DeletedDialog.
 */
package com.drasatro.plw.component.trend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import binder.OnConfirmListener;
import binder.ViewBinder;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.num.SearchKeyboardPanelGroupView;

import java.util.List;

/**
 * 所有号码的列表布局（包括搜索与删除）
 */
public class GLWViewLayoutView extends LinearLayout {
	private RecyclerView recyclerView;
	private ViewAllAdapter adapter;
	/**
	 * A null list counts as zero deleted entries, which hides compareLabel.
	 */
	private List<String> deleteSource;

	private SearchKeyboardPanelGroupView keyboardPanel;
	private TextView searchText;

	private TextView flyText;
	private TextView titleText;
	private TextView compareLabel;
	private View topLayout;
	private View maskView;
	/**
	 * Created on the first menu tap and reused for every later tap.
	 */
	private FilterNodePopupWindow popupWindow;

	private ViewBinder<String> confirmListener;
	private ResultCallback<Integer> checkCallback;

	/**
	 * When true, updateTitle leaves a title set by the caller in place instead of showing the item
	 * count.
	 */
	private boolean definedTitle = false;

	public GLWViewLayoutView(Context context) {
		super(context);
		initView();
	}

	public GLWViewLayoutView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public GLWViewLayoutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * 弹出删除对话框，
	 *
	 * @param position 列表索引
	 */
	private void showDeleteDialog(final int position) {
		// The name is read before anything changes so that the confirm handler can still report it
		// after removeAt has taken the row out of the adapter.
		final String name = adapter.getItem(position);
		CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi),
				getContext().getString(R.string.glw_detail_label14, name), getContext().getString(R.string.delete),
				getContext().getString(R.string.cancel));
		dialog.setOkCallback(new OnConfirmListener() {
			@SuppressLint("NotifyDataSetChanged")
			@Override
			public void onConfirm() {
				adapter.removeAt(position);
				adapter.notifyDataSetChanged();
				titleText.setText(getContext().getString(R.string.glw_list_label5, adapter.getDataItemCount()));
				if (confirmListener != null) {
					// Type 3 tells the listener that an item was deleted. It passes no view, only
					// the removed string.
					confirmListener.bind(3, null, name);
				}

				// deleteSource is recounted after the listener has run, so any entry the listener
				// added to that list shows in the label. A count of 0 hides the label.
				int size = deleteSource == null ? 0 : deleteSource.size();
				compareLabel.setVisibility(size == 0 ? GONE : VISIBLE);
				compareLabel.setText(getContext().getString(R.string.glw_compare_label7, size));
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_glw_viewer, this, true);
		setBackgroundColor(getContext().getResources().getColor(R.color.b9));
		setOrientation(VERTICAL);

		titleText = findViewById(R.id.tv_title1);
		flyText = findViewById(R.id.tv_fly);
		recyclerView = findViewById(R.id.recyclerView2);
		compareLabel = findViewById(R.id.tv_label0);
		compareLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog gets the same deleteSource list object. After each callback the label
				// is recounted so the listener's changes show, but only when confirmListener is
				// set.
				DeletedDialog deletedDialog = new DeletedDialog(getContext(), deleteSource);
				deletedDialog.setListener(new ViewBinder<String>() {
					@Override
					public void bind(int type, View v, String text) {
						if (confirmListener != null) {
							confirmListener.bind(type, v, text);
							int size = deleteSource == null ? 0 : deleteSource.size();
							compareLabel.setVisibility(size == 0 ? GONE : VISIBLE);
							compareLabel.setText(getContext().getString(R.string.glw_compare_label7, size));
						}
					}
				});
				deletedDialog.setCanceledOnTouchOutside(true);
				deletedDialog.show();
			}
		});
		adapter = new ViewAllAdapter(getContext());
		adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view, Object data) {
				// The click data is cast to the position that getItem and removeAt use. The
				// keyboard panel is hidden whenever a delete dialog opens.
				int position = (int) data;
				showDeleteDialog(position);
				keyboardPanel.setVisibility(GONE);
			}
		});
		GridLayoutManager manager = new GridLayoutManager(getContext(), 6);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int viewType = adapter.getItemViewType(position);
				// 这里需与 Adapter 里面类型保持一致
				return -200 == viewType ? 6 : 1;
			}
		});
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 上下滚动
				if (dy != 0 && keyboardPanel.isShown()) {
					keyboardPanel.setVisibility(GONE);
				}
			}
		});

		findViewById(R.id.view_back1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = FormatUtils.getActivity(getContext());
				if (activity != null) {
					activity.finish();
				}
			}
		});

		// The empty listener makes this layout clickable, so taps on its blank areas are consumed
		// here instead of reaching views underneath.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

			}
		});

		findViewById(R.id.tv_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});

		topLayout = findViewById(R.id.layout_top);
		maskView = findViewById(R.id.view_mask);
		searchText = findViewById(R.id.tv_search);

		findViewById(R.id.tv_action).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPanel.confirm();
				keyboardPanel.setVisibility(GONE);
			}
		});
		findViewById(R.id.layout_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardPanel.setKeyword(searchText.getText().toString());
				keyboardPanel.setVisibility(VISIBLE);
			}
		});
		keyboardPanel = findViewById(R.id.view_board);
		keyboardPanel.setOnConfirmActionListener(new ViewBinder<String>() {
			@Override
			public void bind(int type, View v, final String text) {
				// Every event from the panel updates the search text, but only type 2 runs the
				// search.
				searchText.setText(text);
				if (type == 2) {
					keyboardPanel.setVisibility(GONE);
					List<String> dataSource = adapter.getItems();
					if (dataSource == null || dataSource.isEmpty()) {
						return;
					}

					// An empty keyword clears the highlight instead of searching.
					if (StringUtils.isEmpty(text)) {
						adapter.setSelectedItem("");
					} else {
						int size = dataSource.size();
						// Matching uses exact string equality and stops at the first hit. For
						// example, the keyword "123" selects the item "123" but not "1234".
						for (int i = 0; i < size; i++) {
							if (text.equals(dataSource.get(i))) {
								adapter.setSelectedItem(text);
								recyclerView.scrollToPosition(i);
								final int position = i;
								// The 200 ms delay gives the RecyclerView time to lay out the row
								// it scrolled to, because flyToItem looks for that row among the
								// children that are currently attached.
								recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										flyToItem(text, position);
									}
								}, 200);
								return;
							}
						}
						LogHelper.log("结果中没有" + text);
						// 清理下选中状态
						adapter.setSelectedItem("");
					}
				}
			}
		});
		keyboardPanel.applyMode(15, true, false);
	}

	/**
	 * Moves flyText by the offset between the centre of this view and the matched cell's screen
	 * position, while fading it to 0 and shrinking it to 60% over 2 s. location stays {0,0} when
	 * no attached child shows matchedText.
	 */
	private void flyToItem(String matchedText, int index) {
		flyText.setText(matchedText);

		int[] location = new int[2];
		int childCount = recyclerView.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = recyclerView.getChildAt(i);
			// Only direct TextView children are compared, by their text, and the first match
			// supplies the position.
			if (child instanceof TextView && ((TextView) child).getText().toString().equals(matchedText)) {
				child.getLocationOnScreen(location);
				break;
			}
		}

		// Resetting scale, translation and visibility lets a new search start cleanly even if an
		// earlier animation left the label shrunk or moved.
		flyText.clearAnimation();
		flyText.setScaleX(1f);
		flyText.setScaleY(1f);
		flyText.setTranslationX(0);
		flyText.setTranslationY(0);
		flyText.setVisibility(View.VISIBLE);

		// 目标位置：根容器中心
		int actualWidth = ScreenUtils.dp2px(80);
		// targetX centres an 80dp-wide label in this view. For example, with a 1080px view where
		// 80dp is 240px, targetX is (1080 - 240) / 2 = 420.
		int targetX = (getWidth() - actualWidth) / 2;
		int targetY = getHeight() / 2;

		int dx = targetX - location[0];
		int dy = targetY - location[1];

		flyText.setAlpha(1f);
		flyText.animate()
				.alpha(0f)
				.scaleX(0.6f)
				.scaleY(0.6f)
				.translationX(-dx)
				.translationY(-dy)
				.setDuration(2000)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Alpha 0 alone would leave the label in the layout, so it is set to GONE
						// once the animation ends.
						flyText.setVisibility(View.GONE);
					}
				})
				.start();
	}

	private void showPopup() {
		// The mask's top margin is computed only when the popup is first created. It places the
		// mask just below topLayout in screen coordinates, so a top of 120px plus a height of
		// 150px gives a margin of 270px. The cast requires the mask's parent to be a FrameLayout.
		if (popupWindow == null) {
			popupWindow = new FilterNodePopupWindow(FormatUtils.getActivity(getContext()));
			// checkCallback is captured only at creation, so calling setOnConfirmValueCallback
			// later does not reach a popup that already exists.
			popupWindow.setSelectListener(checkCallback);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					maskView.setVisibility(GONE);
				}
			});

			int[] topLocation = new int[2];
			topLayout.getLocationOnScreen(topLocation);
			android.widget.FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) maskView.getLayoutParams();
			lp.topMargin = topLocation[1] + topLayout.getHeight();
			maskView.setLayoutParams(lp);
		}

		popupWindow.showAsDropDown(topLayout);
		// The mask appears together with the popup and is hidden again by the dismiss listener.
		maskView.setVisibility(VISIBLE);
	}

	public final List<String> getDataSource() {
		return adapter.getItems();
	}

	public final void hide() {
		setVisibility(GONE);
	}

	/**
	 * 隐藏键盘
	 */
	public final boolean hideKeyboard() {
		// Returns true only when it actually hid a visible panel, so the caller can tell whether
		// the event was used.
		if (keyboardPanel.getVisibility() == VISIBLE) {
			keyboardPanel.setVisibility(GONE);
			return true;
		}

		return false;
	}

	public final void clearConfirmCallback() {
		// With the item click listener removed, tapping an item no longer opens the delete dialog.
		adapter.setItemClickListener(null);
	}

	public final void reset() {
		keyboardPanel.setKeyword("");
		searchText.setText("");
		setVisibility(VISIBLE);
	}

	@SuppressLint("NotifyDataSetChanged")
	public final void setData(List<String> dataSource) {
		adapter.setItems(dataSource);
		adapter.notifyDataSetChanged();
		updateTitle();
		// The deleted counter is refreshed here too, so setDeleteSource must be called before
		// setData for the label to be correct.
		int size = deleteSource == null ? 0 : deleteSource.size();
		compareLabel.setVisibility(size == 0 ? GONE : VISIBLE);
		compareLabel.setText(getContext().getString(R.string.glw_compare_label7, size));
	}

	public void setDefinedTitle(boolean flag) {
		this.definedTitle = flag;
	}

	public void setDeleteSource(List<String> deleteSource) {
		this.deleteSource = deleteSource;
	}

	public final void setMaxLength(int length) {
		// The length is capped both on the displayed search text and inside the keyboard panel, so
		// the two limits match.
		searchText.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(length)});
		keyboardPanel.setKeyMaxLength(length);
	}

	public void setOnConfirmActionListener(ViewBinder<String> callback) {
		this.confirmListener = callback;
	}

	public void setOnConfirmValueCallback(ResultCallback<Integer> callback) {
		this.checkCallback = callback;
	}

	public final void setSubType(int tag) {
		// Maps the subtype tag to a keyword length: -2 allows 5 digits, 13 allows 3, 12 allows 2,
		// and any other tag allows 4.
		switch (tag) {
			case -2:
				setMaxLength(5);
				break;
			case 13:
				setMaxLength(3);
				break;
			case 12:
				setMaxLength(2);
				break;

			default:
				setMaxLength(4);
				break;
		}
	}

	public final void setTitle(String title) {
		titleText.setText(title);
	}

	public void updateTitle() {
		// Does nothing while definedTitle is set, so a title from setTitle survives setData and
		// notifyDataChanged.
		if (adapter != null && titleText != null && !definedTitle) {
			titleText.setText(getContext().getString(R.string.glw_list_label5, adapter.getDataItemCount()));
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	public final void notifyDataChanged() {
		adapter.notifyDataSetChanged();
		updateTitle();
	}
}
