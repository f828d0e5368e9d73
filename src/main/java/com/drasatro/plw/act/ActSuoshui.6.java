package com.drasatro.plw.act;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.SuoshuiStrategy;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.filter.biz.suoshui.HeshuFilterPanel;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ActSuoshui extends BaseActivity {
	private TextView titleView;
	/**
	 * Index of this strategy within the JSON array stored by AppPrefs.
	 */
	private int index = 0;
	/**
	 * Popup the back key dismisses first, before the activity may close.
	 */
	public BasePopup currentPopup = null;
	HeshuFilterPanel suoshuiService;
	protected LayoutInflater inflater;
	int defaultTextColor;
	int descTextColor;
	int reverseTextColor;
	int levelTwoTextColor;
	int mainBaseColor;
	int selectedRow;
	int menuSecondaryBgColor;
	public BetPanel betPanel = null;
	View chongPanel = null;
	View erdingTab = null;
	public SuoshuiStrategy current;
	HashMap<String, SuoshuiStrategy> beanMap;
	private AlertDialog daxiaoDialog;
	private AlertDialog duishuDialog;
	private AlertDialog jiouDialog;
	private AlertDialog chongshuDialog;
	View daoOptionView = null;// 大小 daxiao
	View footerView = null;// 兄弟 xiongdi
	private AlertDialog xiongdiDialog;// 兄弟 xiongdi
	View duishuPanel = null; // duishu对数 duishu
	private int[][] gridCache = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.actsuoshui);
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.titleView = (TextView) findViewById(R.id.menu_title);
		titleView.setText(R.string.suoshui);

		View leftView = findViewById(R.id.btnMenuLeft);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View rightView5 = findViewById(R.id.btnMenuRight5);
		TextView right5Title = (TextView) findViewById(R.id.menu_right5);
		right5Title.setText(R.string.suoshui_subtitle);
		rightView5.setVisibility(View.VISIBLE);
		rightView5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHelpPage();
			}
		});
		suoshuiService = new HeshuFilterPanel();
		this.defaultTextColor = this.getResources().getColor(
				R.color.text_color_level_1);
		this.levelTwoTextColor = this.getResources().getColor(
				R.color.text_color_level_2);
		this.mainBaseColor = this.getResources().getColor(
				R.color.main_base_v7);
		this.descTextColor = this.getResources().getColor(
				R.color.text_color_desc);
		this.reverseTextColor = this.getResources().getColor(
				R.color.text_color_reverse);
		this.selectedRow = this.getResources().getColor(
				R.color.suoshui_white_color);
		this.menuSecondaryBgColor = this.getResources().getColor(
				R.color.suoshui_button_menu_sec_bg);
		this.beanMap = new HashMap<String, SuoshuiStrategy>();
		// Position of this strategy in the array stored by AppPrefs. Without the extra it is 0, so
		// confirming writes over the first saved entry.
		this.index = this.getIntent().getIntExtra("index", 0);
		String strbean = this.getIntent().getStringExtra("SuoshuiStrategyBean");
		if (!TextUtils.isEmpty(strbean)) {
			current = SuoshuiStrategy.fromJson(strbean);
		} else {
			// No strategy was passed, so the screen starts from a four-digit DING strategy.
			// subtype2 = 15 is 8|4|2|1, so all four positions are shown in the daxiao and jiou
			// dialogs.
			this.current = new SuoshuiStrategy();
			current.type = "DING";
			current.subtype1 = 4;
			current.desc = "四定";
			current.subtype2 = 15;
		}
		// Key format is "A" + type + "B" + subtype1 + "C" + subtype2. The default strategy gives
		// "ADINGB4C15". Two strategies with the same three values share one key.
		beanMap.put(
				"A" + current.type + "B" + current.subtype1 + "C"
						+ current.subtype2, current);
		findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset changes current in place. The same object is held in beanMap and was given
				// to betPanel, so both see the cleared state.
				current.reset();
				uiHandler.sendEmptyMessage(71);

			}
		});

		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty result is neither saved nor returned. The toast appears and the screen
				// stays open so the user can adjust the filters.
				if (current.count == 0) {
					ToastUtils.showToast(ActSuoshui.this,
							R.string.suoshui_empty_result);
					return;
				}
				// calculate runs before current.toJson(), so anything it sets on current is part
				// of the saved JSON.
				ActSuoshui.this.calculate(current, true);
				String json = AppPrefs.getSuoshuiStrategy();
				try {
					JSONArray arr = new JSONArray(json);
					// JSONArray.put(int, Object) replaces the entry at index, so this overwrites
					// the slot the strategy was opened from. If index is beyond the array's
					// length, the gap is padded with nulls. A negative index throws JSONException.
					arr.put(ActSuoshui.this.index, current.toJson());
					AppPrefs.setSuoshuiStrategy(arr.toString());
					setResult(RESULT_OK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ActSuoshui.this.buildParamMap(current);
				finish();
			}
		});
		this.betPanel = new BetPanel((ViewGroup) findViewById(R.id.content));
		setupPopupsAndListeners();
		this.gridCache = loadIndexTable();
		this.betPanel.init();
		this.betPanel.setStrategy(current);
		// Replaces the generic title set earlier with the strategy's own description.
		titleView.setText(current.desc);
		refreshButtonHighlights();

	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open popup takes the back press. It is dismissed and super is not called, so the
			// activity stays. A second back press leaves.
			if (this.currentPopup != null && this.currentPopup.isShowing()) {
				this.currentPopup.dismiss();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this, "智能缩水-ActSuoshui");

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityHelper.showAdIfExpired(this, "智能缩水-ActSuoshui");
	}

	protected void showDaxiaoFilter() {
		// XIAN strategies have no daxiao filter, so nothing opens for them.
		if ("XIAN".equals(this.current.type))
			return;
		// Cancel any dialog left from a previous tap so at most one daxiao dialog exists and the
		// field always refers to the one on screen.
		if (this.daxiaoDialog != null) {
			this.daxiaoDialog.cancel();
		}
		this.daxiaoDialog = new AlertDialog.Builder(this).create();
		// daoOptionView holds the content view of the daxiao dialog.
		this.daoOptionView = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_daxiao, null);
		// Only DING and DAO hide positions. HE shows all four rows, and other types keep the
		// layout's defaults. For example, subtype2 = 5 (4|1) shows bai and ge and hides qian and
		// shi.
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			// subtype2 按位标记千、百、十、个位，只显示已选中的位
			if ((this.current.subtype2 & 8) > 0) {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_qian)
						.setVisibility(View.VISIBLE);
			} else {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_qian)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 4) > 0) {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_bai)
						.setVisibility(View.VISIBLE);
			} else {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_bai)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 2) > 0) {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_shi)
						.setVisibility(View.VISIBLE);
			} else {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_shi)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 1) > 0) {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_ge)
						.setVisibility(View.VISIBLE);
			} else {
				this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_ge)
						.setVisibility(View.GONE);
			}
		}
		if ("HE".equals(this.current.type)) {
			this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_qian)
					.setVisibility(View.VISIBLE);
			this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_bai)
					.setVisibility(View.VISIBLE);
			this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_shi)
					.setVisibility(View.VISIBLE);
			this.daoOptionView.findViewById(R.id.suoshui_filter_daxiao_ge)
					.setVisibility(View.VISIBLE);
		}

		// All four groups are wired and filled from daxiaoFilter even when their rows are hidden.
		setupRadioGroup((RadioGroup) this.daoOptionView
				.findViewById(R.id.qian_option_daxiao));
		setupRadioGroup((RadioGroup) this.daoOptionView
				.findViewById(R.id.bai_option_daxiao));
		setupRadioGroup((RadioGroup) this.daoOptionView
				.findViewById(R.id.shi_option_daxiao));
		setupRadioGroup((RadioGroup) this.daoOptionView
				.findViewById(R.id.ge_option_daxiao));
		applyDaxiaoSelection(
				(RadioGroup) this.daoOptionView
						.findViewById(R.id.qian_option_daxiao),
				this.current.daxiaoFilter, "daxiaoqian");
		applyDaxiaoSelection(
				(RadioGroup) this.daoOptionView
						.findViewById(R.id.bai_option_daxiao),
				this.current.daxiaoFilter, "daxiaobai");
		applyDaxiaoSelection(
				(RadioGroup) this.daoOptionView
						.findViewById(R.id.shi_option_daxiao),
				this.current.daxiaoFilter, "daxiaoshi");
		applyDaxiaoSelection(
				(RadioGroup) this.daoOptionView
						.findViewById(R.id.ge_option_daxiao),
				this.current.daxiaoFilter, "daxiaoge");
		Button sureButon = (Button) this.daoOptionView
				.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.daoOptionView
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.daxiaoConfirmListener);
		clearButton.setOnClickListener(this.daxiaoResetListener);

		this.daxiaoDialog.setCanceledOnTouchOutside(true);
		// show() comes before the window is configured because AlertDialog installs its own
		// content when it is first shown. A content view or layout params set earlier would be
		// replaced.
		this.daxiaoDialog.show();
		Window window = this.daxiaoDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// Full-width panel 350dp high, pinned to the bottom edge as a bottom sheet.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.daoOptionView);
		// Transparent window background lets the inflated panel's own background show instead of
		// the default dialog frame.
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	protected void showDuishuFilter() {
		if (this.duishuDialog != null) {
			this.duishuDialog.cancel();
		}
		this.duishuDialog = new AlertDialog.Builder(this).create();
		this.duishuPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_duishu, null);
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			// The shuangduishu row needs subtype1 of at least 4. At 3 it is hidden. The DING/DAO
			// and XIAN branches apply the same rule, and HE always shows the row.
			if (this.current.subtype1 > 3) {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.VISIBLE);
			} else {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.GONE);
			}
		}
		if ("XIAN".equals(this.current.type)) {
			if (this.current.subtype1 > 3) {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.VISIBLE);
			} else {
				this.duishuPanel.findViewById(
						R.id.suoshui_filter_duishu_shuangduishu)
						.setVisibility(View.GONE);
			}
		}
		if ("HE".equals(this.current.type)) {
			this.duishuPanel.findViewById(
					R.id.suoshui_filter_duishu_shuangduishu).setVisibility(
					View.VISIBLE);
		}
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_05));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_16));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_27));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_38));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_49));
		setupRadioGroup((RadioGroup) this.duishuPanel
				.findViewById(R.id.option_duishu_shuangduishu));

		applyDuishuSelection(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_05), this.current.duishuFilter,
				"duishu05");
		applyDuishuSelection(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_16), this.current.duishuFilter,
				"duishu16");
		applyDuishuSelection(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_27), this.current.duishuFilter,
				"duishu27");
		applyDuishuSelection(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_38), this.current.duishuFilter,
				"duishu38");
		applyDuishuSelection(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_49), this.current.duishuFilter,
				"duishu49");
		applyDuishuSelection(
				(RadioGroup) this.duishuPanel
						.findViewById(R.id.option_duishu_shuangduishu),
				this.current.duishuFilter, "duishushuangduishu");
		Button sureButon = (Button) this.duishuPanel
				.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.duishuPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.duishuConfirmListener);
		clearButton.setOnClickListener(this.duishuResetListener);
		this.duishuDialog.setCanceledOnTouchOutside(true);
		this.duishuDialog.show();

		Window window = this.duishuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(this.duishuPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	protected void showJiouFilter() {
		// XIAN strategies have no jiou filter, so nothing opens for them.
		if ("XIAN".equals(this.current.type))
			return;
		if (this.jiouDialog != null) {
			this.jiouDialog.cancel();
		}
		this.jiouDialog = new AlertDialog.Builder(this).create();
		// erdingTab holds the content view of the jiou dialog.
		this.erdingTab = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_jiou, null);

		// Same subtype2 bit test as the daxiao dialog: 8 qian, 4 bai, 2 shi, 1 ge.
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			if ((this.current.subtype2 & 8) > 0) {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_qian)
						.setVisibility(View.VISIBLE);
			} else {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_qian)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 4) > 0) {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_bai)
						.setVisibility(View.VISIBLE);
			} else {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_bai)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 2) > 0) {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_shi)
						.setVisibility(View.VISIBLE);
			} else {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_shi)
						.setVisibility(View.GONE);
			}
			if ((this.current.subtype2 & 1) > 0) {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_ge)
						.setVisibility(View.VISIBLE);
			} else {
				this.erdingTab.findViewById(R.id.suoshui_filter_jiou_ge)
						.setVisibility(View.GONE);
			}
		}
		if ("HE".equals(this.current.type)) {
			this.erdingTab.findViewById(R.id.suoshui_filter_jiou_qian)
					.setVisibility(View.VISIBLE);
			this.erdingTab.findViewById(R.id.suoshui_filter_jiou_bai)
					.setVisibility(View.VISIBLE);
			this.erdingTab.findViewById(R.id.suoshui_filter_jiou_shi)
					.setVisibility(View.VISIBLE);
			this.erdingTab.findViewById(R.id.suoshui_filter_jiou_ge)
					.setVisibility(View.VISIBLE);
		}

		setupRadioGroup((RadioGroup) this.erdingTab
				.findViewById(R.id.qian_option_jiou));
		setupRadioGroup((RadioGroup) this.erdingTab
				.findViewById(R.id.bai_option_jiou));
		setupRadioGroup((RadioGroup) this.erdingTab
				.findViewById(R.id.shi_option_jiou));
		setupRadioGroup((RadioGroup) this.erdingTab
				.findViewById(R.id.ge_option_jiou));

		applyJiouSelection(
				(RadioGroup) this.erdingTab.findViewById(R.id.qian_option_jiou),
				this.current.jiouFilter, "jiouqian");
		applyJiouSelection(
				(RadioGroup) this.erdingTab.findViewById(R.id.bai_option_jiou),
				this.current.jiouFilter, "jioubai");
		applyJiouSelection(
				(RadioGroup) this.erdingTab.findViewById(R.id.shi_option_jiou),
				this.current.jiouFilter, "jioushi");
		applyJiouSelection(
				(RadioGroup) this.erdingTab.findViewById(R.id.ge_option_jiou),
				this.current.jiouFilter, "jiouge");
		Button sureButon = (Button) this.erdingTab.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.erdingTab
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.jiouConfirmListener);
		clearButton.setOnClickListener(this.jiouResetListener);
		this.jiouDialog.setCanceledOnTouchOutside(true);
		this.jiouDialog.show();
		Window window = this.jiouDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.erdingTab);
		window.setBackgroundDrawableResource(android.R.color.transparent);

	}

	protected void showChongshuFilter() {
		if (this.chongshuDialog != null) {
			this.chongshuDialog.cancel();
		}
		this.chongshuDialog = new AlertDialog.Builder(this).create();
		// chongPanel holds the content view of the chongshu dialog.
		this.chongPanel = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_chongshu, null);
		if ("DING".equals(this.current.type)
				|| "XIAN".equals(this.current.type)
				|| "DAO".equals(this.current.type)) {
			// With subtype1 of 4 or more, sichong and shuangshuangchong are shown. Below that,
			// both are hidden. The shuangchong row is not touched for these types and keeps its
			// layout visibility.
			if (this.current.subtype1 > 3) {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sichong)
						.setVisibility(View.VISIBLE);
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangshuangchong)
				.setVisibility(View.VISIBLE);
			} else {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sichong)
						.setVisibility(View.GONE);
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangshuangchong)
				.setVisibility(View.GONE);
			}
			// sanchong needs subtype1 of at least 3. At subtype1 = 2 only shuangchong can remain
			// among the four rows.
			if (this.current.subtype1 > 2) {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sanchong)
						.setVisibility(View.VISIBLE);
			} else {
				this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sanchong)
						.setVisibility(View.GONE);
			}
		}
		// HE shows every chongshu row regardless of subtype1.
		if ("HE".equals(this.current.type)) {
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangchong)
					.setVisibility(View.VISIBLE);
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_shuangshuangchong)
			.setVisibility(View.VISIBLE);
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sanchong)
					.setVisibility(View.VISIBLE);
			this.chongPanel.findViewById(R.id.suoshui_filter_quchong_sichong)
					.setVisibility(View.VISIBLE);
		}
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_shuangchong));
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_shuangshuangchong));
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_sanchong));
		setupRadioGroup((RadioGroup) this.chongPanel
				.findViewById(R.id.option_sichong));

		applyChongshuSelection(
				(RadioGroup) this.chongPanel
						.findViewById(R.id.option_shuangchong), this.current.chongshuFilter,
				"shuangchong");
		applyChongshuSelection(
				(RadioGroup) this.chongPanel
						.findViewById(R.id.option_shuangshuangchong),
				this.current.chongshuFilter, "shuangshuangchong");
		applyChongshuSelection((RadioGroup) this.chongPanel
				.findViewById(R.id.option_sanchong), this.current.chongshuFilter, "sanchong");
		applyChongshuSelection(
				(RadioGroup) this.chongPanel
						.findViewById(R.id.option_sichong), this.current.chongshuFilter,
				"sichong");
		Button sureButon = (Button) this.chongPanel.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.chongPanel
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.chongConfirmListener);
		clearButton.setOnClickListener(this.chongResetListener);
		this.chongshuDialog.setCanceledOnTouchOutside(true);
		this.chongshuDialog.show();
		Window window = this.chongshuDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.chongPanel);
		window.setBackgroundDrawableResource(android.R.color.transparent);

	}

	protected void showXiongdiFilter() {
		if (this.xiongdiDialog != null) {
			this.xiongdiDialog.cancel();
		}
		this.xiongdiDialog = new AlertDialog.Builder(this).create();
		// footerView holds the content view of the xiongdi dialog.
		this.footerView = this.inflater.inflate(
				R.layout.suoshui_dlg_filter_xiongdi, null);
		if ("DING".equals(this.current.type)
				|| "DAO".equals(this.current.type)
				|| "XIAN".equals(this.current.type)) {
			// The xiongdi_si row needs subtype1 of at least 4, and xiongdi_san needs at least 3.
			// The xiongdi_2 row is never changed here. HE shows both rows.
			if (this.current.subtype1 > 3) {
				this.footerView.findViewById(R.id.suoshui_filter_xiongdi_si)
						.setVisibility(View.VISIBLE);
			} else {
				this.footerView.findViewById(R.id.suoshui_filter_xiongdi_si)
						.setVisibility(View.GONE);
			}
			if (this.current.subtype1 > 2) {
				this.footerView.findViewById(R.id.suoshui_filter_xiongdi_san)
						.setVisibility(View.VISIBLE);
			} else {
				this.footerView.findViewById(R.id.suoshui_filter_xiongdi_san)
						.setVisibility(View.GONE);
			}
		}
		if ("HE".equals(this.current.type)) {
			this.footerView.findViewById(R.id.suoshui_filter_xiongdi_si)
					.setVisibility(View.VISIBLE);
			this.footerView.findViewById(R.id.suoshui_filter_xiongdi_san)
					.setVisibility(View.VISIBLE);
		}
		setupRadioGroup((RadioGroup) this.footerView
				.findViewById(R.id.option_xiongdi_2));
		setupRadioGroup((RadioGroup) this.footerView
				.findViewById(R.id.option_xiongdi_3));
		setupRadioGroup((RadioGroup) this.footerView
				.findViewById(R.id.option_xiongdi_4));

		applyXiongdiSelection(
				(RadioGroup) this.footerView
						.findViewById(R.id.option_xiongdi_2), this.current.xiongdiFilter,
				"xiongdi2");
		applyXiongdiSelection(
				(RadioGroup) this.footerView
						.findViewById(R.id.option_xiongdi_3), this.current.xiongdiFilter,
				"xiongdi3");
		applyXiongdiSelection(
				(RadioGroup) this.footerView
						.findViewById(R.id.option_xiongdi_4), this.current.xiongdiFilter,
				"xiongdi4");
		Button sureButon = (Button) this.footerView.findViewById(R.id.btn_sure);
		Button clearButton = (Button) this.footerView
				.findViewById(R.id.btn_clear);
		sureButon.setOnClickListener(this.xiongdiConfirmListener);
		clearButton.setOnClickListener(this.xiongdiResetListener);
		this.xiongdiDialog.setCanceledOnTouchOutside(true);
		this.xiongdiDialog.show();
		Window window = this.xiongdiDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) (DisplayUtils.dpToPx(ActSuoshui.this, 350f));

		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);

		window.setContentView(this.footerView);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

}
