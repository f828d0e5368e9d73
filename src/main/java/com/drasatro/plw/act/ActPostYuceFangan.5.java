package com.drasatro.plw.act;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.DigitCodeBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Screen for composing and saving number plans. At most one plan is kept per type code, and the
 * number of distinct saved types is capped by maxPlanCount.
 */
public class ActPostYuceFangan extends BaseActivity {

	/**
	 * The plan being edited on screen. It is replaced by the bean that setupPlanView returns each
	 * time the view is rebuilt, so every digit listener always writes into whichever bean this
	 * field holds at tap time.
	 */
	private DigitCodeBean currentPlan;
	/**
	 * Passed to validateRuleByType together with savedPlans whenever a plan is added or updated.
	 */
	HashMap<String, DigitCodeBean> basePlans;
	/**
	 * Saved plans keyed by DigitCodeBean.typeCode. Adding a plan for a type that is already
	 * present replaces it rather than adding a second entry, so its size is the number of distinct
	 * saved types.
	 */
	HashMap<String, DigitCodeBean> savedPlans;
	/**
	 * Notified after every add, update and clear so the list reflects savedPlans.
	 */
	NumberAdapter adapter;
	/**
	 * Also used as the denominator of the tvConfirmNum counter, e.g. three saved plans with a cap
	 * of five reads "3/5".
	 */
	private int maxPlanCount; //能保存的最大方案数
    /**
     * Rebuilds the whole picking area for one type and returns the bean the caller must store in
     * currentPlan. The pads' initial selection is read from the saved plan for this type, or from
     * an empty bean if none is saved. Taps, however, modify currentPlan, so the returned value has
     * to be assigned there before the user starts tapping.
     */
    private DigitCodeBean setupPlanView(final DashiType dashiType) {
        // Rebuilding always starts at the top, so after an add, update or clear the user sees the
        // pads from the first row.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        scrollView.smoothScrollTo(0,0);
        final View qianTick = findViewById(R.id.qian_2_tick);
        final View baiTick = findViewById(R.id.bai_2_tick);
        final View shiTick = findViewById(R.id.shi_2_tick);
        final View geTick = findViewById(R.id.ge_2_tick);
        View add = findViewById(R.id.add);
        View editPart = findViewById(R.id.edit_part);
        View clearfangan = findViewById(R.id.clear);
        View edit = findViewById(R.id.edit);
        // Whether a plan is already saved decides which buttons show. Only the add button appears
        // for a type with no saved plan; only the edit part (update and clear) appears for a type
        // that has one.
        DigitCodeBean planBean = savedPlans.get(dashiType.code);
        // A type with nothing saved gets a fresh bean tagged with the type code. The add handler
        // checks this key against savedPlans, so it must be set here.
        if (planBean == null) {
            planBean = new DigitCodeBean();
	        planBean.typeCode = dashiType.code;
            add.setVisibility(View.VISIBLE);
            editPart.setVisibility(View.GONE);
        } else {
            add.setVisibility(View.GONE);
            editPart.setVisibility(View.VISIBLE);
        }
        //添加方按钮处理
        add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Debounce. The time of the last accepted click is kept in a view tag, and any
                // click within 1000 ms of it is dropped. The time is stored before validation, so
                // a click that is later rejected by a dialog still starts a new one-second window.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && System.currentTimeMillis() - lastClickTime <=1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());

                // Live key view of savedPlans. Its size is read before the put below, so it counts
                // the types saved so far.
                Set<String> keys = savedPlans.keySet();
                //新方案先检查可保存的方案数
                if(!keys.contains(currentPlan.typeCode)){
                    if(maxPlanCount == 0){
                        DialogUtils.showTipDialog(ActPostYuceFangan.this,R.string.dialog_tips,R.string.str_fangan_already_count_5_tips, R.string.sure,null);
                    } else if(keys.size()>=maxPlanCount){
                        // Only a type not yet in savedPlans uses up a slot. With a cap of 5 and
                        // five types saved, a sixth type is refused here, while re-saving one of
                        // the five passes.
                        DialogUtils.showTipDialog(ActPostYuceFangan.this,R.string.dialog_tips,R.string.str_fangan_count_5_tips,R.string.sure,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        return;
                    }
                }

                // An incomplete plan is refused before the per-type rule check and before anything
                // is written to savedPlans.
                if(!currentPlan.isValid()) {
                    DialogUtils.showTipDialog(ActPostYuceFangan.this ,R.string.dialog_tips,R.string.str_add_fangan_not_valid,R.string.sure,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    return;
                }
                // The fourth argument is true on both add and update. On false the method returns
                // without saving; any message is left to validateRuleByType.
                if(!validateRuleByType(basePlans,savedPlans,currentPlan,true)){
                    return;
                }
                // The put must happen before setupPlanView. The rebuild checks savedPlans, and
                // only then does it swap the add button for the edit part.
                savedPlans.put(currentPlan.typeCode,currentPlan);

                // currentPlan becomes a new bean returned from the rebuild. The object just stored
                // in savedPlans is no longer the one held in currentPlan.
                currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));

                // Done after the rebuild so the result area matches the new currentPlan.
                showResult(currentPlan);
                ((TextView)findViewById(R.id.tvConfirmNum)).setText(savedPlans.size()+"/"+maxPlanCount);
                // Runs after the put so the confirm button reflects the new number of saved plans.
                refreshConfirmButton();

                // The list adapter reads savedPlans, so it is notified only after the put.
                adapter.notifyDataSetChanged();

                //展示动画
                int[] startLocation = new int[2];
                // Screen coordinates of the tapped add button are the start point of the flying
                // ball.
                v.getLocationOnScreen(startLocation);

                // Parent used both to inflate the ball layout and to anchor the popup that hosts
                // it.
                FrameLayout rootViewGroup =  findViewById(R.id.content_framelayout);
                int[] endLocation = new int[2];
                // The confirm button's screen position is the end point, so the ball flies from
                // the add button toward the confirm button.
                findViewById(R.id.btnConfirm).getLocationOnScreen(endLocation);
                AnimationSet animationSet = new AnimationSet(false);
                // ABSOLUTE pixel offsets run from the add button to the confirm button, nudged 30
                // px right and 30 px up from its top-left corner. For example, start (40, 900) and
                // confirm at (600, 1500) give a path from (40, 900) to (630, 1470).
                Animation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, startLocation[0],
                        Animation.ABSOLUTE, endLocation[0]+30, Animation.ABSOLUTE, startLocation[1], Animation.ABSOLUTE, endLocation[1]-30);

                // The flight takes half a second. The popup is dismissed in onAnimationEnd, so
                // this value is also how long the overlay stays up.
                translateAnim.setDuration(500);
                animationSet.addAnimation(translateAnim);
                // Inflated against rootViewGroup without attaching it; the view belongs to the
                // popup, not to the layout.
                final View animView = LayoutInflater.from(ActPostYuceFangan.this).inflate(R.layout.anim_layout_red_ball,rootViewGroup,false);
                // A full-screen popup is used so the ball can travel over any part of the layout.
                // It is not focusable, so it does not take input focus from the screen while it is
                // shown.
                final PopupWindow popupWindow = new PopupWindow(animView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
                // The popup lives only as long as the animation; the end callback dismisses it.
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Guards against dismissing a popup that was already closed by an outside
                        // touch before the flight finished.
                        if(popupWindow!=null && popupWindow.isShowing()!= false){
                            popupWindow.dismiss();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Popup show/hide animation style; the ball's own motion comes from animationSet.
                popupWindow.setAnimationStyle(android.R.style.Animation);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(false);
                // With an empty background drawable set, setOutsideTouchable takes effect on older
                // platform versions, so a touch outside can close the overlay.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Placed at 0,0 with NO_GRAVITY, so the popup's coordinates start at the window
                // origin and the ABSOLUTE offsets above are measured from there.
                popupWindow.showAtLocation(rootViewGroup, Gravity.NO_GRAVITY, 0, 0);
                popupWindow.update();
                // Started after showAtLocation so the view is attached when the animation begins.
                animView.startAnimation(animationSet);
            }
        });

        clearfangan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same one-second debounce as the add button, kept per view in its own tag.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && System.currentTimeMillis() - lastClickTime <=1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());

                // Clearing only happens after the user confirms in the dialog; the cancel option
                // does nothing.
                DialogUtils.showConfirmDialog(ActPostYuceFangan.this ,R.string.dialog_tips ,R.string.str_clear_fangan_tips ,R.string.str_clear_fangan_sure
						,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){
                		// Removing first makes the rebuild see no saved plan. The add button then
                		// returns and the pads start empty for this type.
                		savedPlans.remove(currentPlan.typeCode);
                		// The type code is read from the old currentPlan before the field is
                		// reassigned, so the rebuild stays on the same type.
                		currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
			            showResult(currentPlan);
                        ((TextView)findViewById(R.id.tvConfirmNum)).setText(savedPlans.size()+"/"+maxPlanCount);
                        refreshConfirmButton();
                        adapter.notifyDataSetChanged();
                        ToastUtils.showToast(ActPostYuceFangan.this,
                                R.string.str_clear_success);
                    }
                }, R.string.str_clear_fangan_no,null);
            }
        });

        // Update handler. It is reachable only for a type already in savedPlans, so it skips the
        // plan-count check that the add handler applies.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Same one-second debounce as the other buttons.
                Long lastClickTime = (Long) v.getTag(R.id.tag_data_last_time);
                if(lastClickTime != null && System.currentTimeMillis() - lastClickTime <=1000){
                    return;
                }
                v.setTag(R.id.tag_data_last_time,System.currentTimeMillis());


                Set<String> keys = savedPlans.keySet();

                // An invalid plan is refused before the rule check. The saved version stays
                // unchanged.
                if(!currentPlan.isValid()) {
                    DialogUtils.showTipDialog(ActPostYuceFangan.this ,R.string.dialog_tips,R.string.str_update_fangan_not_valid,R.string.sure,new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {

				        }
				    });
                    return;
                }
                // Same rule check as the add path. On false the saved plan is not replaced.
                if(!validateRuleByType(basePlans,savedPlans,currentPlan,true)){
                    return;
                }

                // Overwrites the existing entry for this type; savedPlans.size() does not change.
                savedPlans.put(currentPlan.typeCode,currentPlan);

                // Rebuilding from the stored plan redraws the pads, resets their toggle tags to
                // match it, and gives a new currentPlan.
                currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));

                showResult(currentPlan);

                ((TextView)findViewById(R.id.tvConfirmNum)).setText(savedPlans.size()+"/"+maxPlanCount);
                refreshConfirmButton();
                
                adapter.notifyDataSetChanged();
                // Shown only after the put and the refreshes, so a failed validation never shows
                // the success toast.
                ToastUtils.showToast(ActPostYuceFangan.this,
                        R.string.str_edit_success);
                ((TextView)findViewById(R.id.edit)).setText(R.string.str_gengxinfangan);
            }
        });
        
        // Selects which pads are shown and which listeners are installed for this type.
        String code = dashiType.code;
        // Reused for each pad in turn. Index i must hold the view for digit i of the pad currently
        // being wired, so the lists are cleared before each refill.
        final List<View> queItemViewList = new ArrayList<View>();
		final List<TextView> numViewList = new ArrayList<TextView>();

        // All four pads show the same hint for this type.
        TextView tipsView = (TextView) qianTick.findViewById(R.id.tips);
        int tipResId = dashiType.tipResId;
        tipsView.setText(tipResId);

        	// Each pad holds ten cells, q_0 to q_9, each with a num TextView. The cells are
        	// collected in digit order so that list index equals the digit.
        	View t = qianTick.findViewById(R.id.q_0);
        	TextView numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

        	t = qianTick.findViewById(R.id.q_1);
        	numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = qianTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

        	// Wires the first pad. The four generic loops run for every type, and the
        	// type-specific blocks further down re-wire a single pad afterward. setOnClickListener
        	// replaces the earlier listener, so the later wiring wins for that pad.
        	for (int i = 0; i < 10; i++) {
        		// Records which pad a cell belongs to; the cell's digit is stored separately under
        		// tag_data_first.
        		queItemViewList.get(i).setTag(R.id.tag_data_second,qianTick);
				TextView textView = numViewList.get(i);
				// The plain view tag holds the cell's on/off state, 0 or 1. It is reset on every
				// rebuild, then set to 1 for digits already in the plan.
				queItemViewList.get(i).setTag(0);
				// The digit this cell stands for. Listeners read it from the tag rather than
				// capturing the loop variable.
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				// Initial highlight comes from planBean, the saved plan or the empty bean. It does
				// not come from currentPlan.
				if (planBean.qianNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				// Each tap toggles one digit in currentPlan.qianNumbers and keeps the on-screen
				// highlight and the view tag in step with it.
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Taps are ignored entirely while canAddPost returns false for the current
						// type; no state or highlight changes.
						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						// Autounboxed from the tag set during wiring, always in 0..9.
						int item = (Integer) v.getTag(R.id.tag_data_first);
						// The cap blocks only new digits. A digit already chosen can still be
						// tapped to deselect it even when the list is full. For example, with
						// maxSelectCount 3 and {1, 4, 7} chosen, tapping 2 shows the hint, but
						// tapping 4 removes it.
						if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						// Current on/off state of this cell, as kept in the plain view tag.
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						// Keeps the state in {0, 1}, so each tap alternates between off and on.
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						// Turning a digit off removes it from the main list and from the second
						// and third lists for this pad.
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.qianNumbers.remove((Integer)item);
							currentPlan.qianSecondNumbers.remove((Integer)item);
							currentPlan.qianThirdNumbers.remove((Integer)item);
						}
						// Turning a digit on adds it to the main list and removes it from the
						// second and third lists for this pad.
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.qianNumbers.add((Integer)item);
							currentPlan.qianSecondNumbers.remove((Integer)item);
							currentPlan.qianThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.qianNumbers.add((Integer)item);
							currentPlan.qianSecondNumbers.add((Integer)item);
							currentPlan.qianThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.qianNumbers.add((Integer)item);
							currentPlan.qianSecondNumbers.add((Integer)item);
							currentPlan.qianThirdNumbers.add((Integer)item);
						}
						// Only the first pad's listener refreshes the submit text; the other three
						// generic pads refresh just the result area.
						updateSubmitText();
						showResult(currentPlan);
					}
				});
			}
        	// Cleared before the next pad is collected so index i maps to that pad's cell i.
        	queItemViewList.clear();
        	numViewList.clear();

			// Same wiring for the second pad, against baiNumbers and its second and third lists.
			tipsView = (TextView) baiTick.findViewById(R.id.tips);
	        tipResId = dashiType.tipResId;
	        tipsView.setText(tipResId);

        	t = baiTick.findViewById(R.id.q_0);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_1);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = baiTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

        	// Same toggle rules as the first pad, applied to baiTick and the bai lists.
        	for (int i = 0; i < 10; i++) {
	        	queItemViewList.get(i).setTag(R.id.tag_data_second,baiTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.baiNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						int item = (Integer) v.getTag(R.id.tag_data_first);
						if( currentPlan.baiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.baiNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.baiNumbers.remove((Integer)item);
							currentPlan.baiSecondNumbers.remove((Integer)item);
							currentPlan.baiThirdNumbers.remove((Integer)item);
						}
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.baiNumbers.add((Integer)item);
							currentPlan.baiSecondNumbers.remove((Integer)item);
							currentPlan.baiThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.baiNumbers.add((Integer)item);
							currentPlan.baiSecondNumbers.add((Integer)item);
							currentPlan.baiThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.baiNumbers.add((Integer)item);
							currentPlan.baiSecondNumbers.add((Integer)item);
							currentPlan.baiThirdNumbers.add((Integer)item);
						}
						showResult(currentPlan);
					}
				});
			}

        // Clears the lists again so the third pad starts at index 0.
        queItemViewList.clear();
        	numViewList.clear();

			tipsView = (TextView) shiTick.findViewById(R.id.tips);
	        tipResId = dashiType.tipResId;
	        tipsView.setText(tipResId);

        	t = shiTick.findViewById(R.id.q_0);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_1);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = shiTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

        	// Same toggle rules, applied to shiTick and the shi lists.
        	for (int i = 0; i < 10; i++) {
	        	queItemViewList.get(i).setTag(R.id.tag_data_second,shiTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.shiNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						int item = (Integer) v.getTag(R.id.tag_data_first);
						if( currentPlan.shiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.shiNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.shiNumbers.remove((Integer)item);
							currentPlan.shiSecondNumbers.remove((Integer)item);
							currentPlan.shiThirdNumbers.remove((Integer)item);
						}
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.shiNumbers.add((Integer)item);
							currentPlan.shiSecondNumbers.remove((Integer)item);
							currentPlan.shiThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.shiNumbers.add((Integer)item);
							currentPlan.shiSecondNumbers.add((Integer)item);
							currentPlan.shiThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.shiNumbers.add((Integer)item);
							currentPlan.shiSecondNumbers.add((Integer)item);
							currentPlan.shiThirdNumbers.add((Integer)item);
						}
						showResult(currentPlan);
					}
				});
			}
        // Clears the lists again before the fourth pad.
        queItemViewList.clear();
        	numViewList.clear();

			tipsView = (TextView) geTick.findViewById(R.id.tips);
	        tipResId = dashiType.tipResId;
	        tipsView.setText(tipResId);

        	t = geTick.findViewById(R.id.q_0);
	        numView = (TextView) t.findViewById(R.id.num);
			queItemViewList.add(t);
			numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_1);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_2);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_3);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_4);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_5);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_6);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_7);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_8);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

	        t = geTick.findViewById(R.id.q_9);
	        numView = (TextView) t.findViewById(R.id.num);
	        queItemViewList.add(t);
	        numViewList.add(numView);

        	// Same toggle rules, applied to geTick and the ge lists.
        	for (int i = 0; i < 10; i++) {
	        	queItemViewList.get(i).setTag(R.id.tag_data_second,geTick);
				TextView textView = numViewList.get(i);
				queItemViewList.get(i).setTag(0);
				queItemViewList.get(i).setTag(R.id.tag_data_first, i);
				textView.setText(i + "");
				if (planBean.geNumbers.contains(i)) {
					textView.setSelected(true);
					queItemViewList.get(i).setTag(1);
				} else {
					textView.setSelected(false);
				}
				queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
							return;
						}

						int item = (Integer) v.getTag(R.id.tag_data_first);
						if( currentPlan.geNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.geNumbers.contains(item)){
							ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
							return;
						}
						int tag = ((Integer) v.getTag()).intValue();
						tag++;
						tag %= 2;
						v.setTag(tag);
						TextView textView = (TextView) v.findViewById(R.id.num);
						if (tag == 0) {
							textView.setSelected(false);
							currentPlan.geNumbers.remove((Integer)item);
							currentPlan.geSecondNumbers.remove((Integer)item);
							currentPlan.geThirdNumbers.remove((Integer)item);
						}
						if (tag == 1) {
							textView.setSelected(true);
							currentPlan.geNumbers.add((Integer)item);
							currentPlan.geSecondNumbers.remove((Integer)item);
							currentPlan.geThirdNumbers.remove((Integer)item);
						}
						if (tag == 2) {
							textView.setSelected(true);
							currentPlan.geNumbers.add((Integer)item);
							currentPlan.geSecondNumbers.add((Integer)item);
							currentPlan.geThirdNumbers.remove((Integer)item);
						}
						if (tag == 3) {
							textView.setSelected(true);
							currentPlan.geNumbers.add((Integer)item);
							currentPlan.geSecondNumbers.add((Integer)item);
							currentPlan.geThirdNumbers.add((Integer)item);
						}
						showResult(currentPlan);
					}
				});
			}
        // Types "1" to "10" choose which two or three of the four pads are visible and label them
        // with the matching suoshui_num_pos string. An unknown code leaves visibility and labels
        // as they were.
        if (code.equals("1")) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("2".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
        } else if ("3".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
        } else if ("4".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
        } else if ("5".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("6".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.VISIBLE);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("7".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
        } else if ("8".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("9".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.VISIBLE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        } else if ("10".equals(code)) {
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.VISIBLE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
        }

		// Type "11" shows all four pads with their labels and keeps the generic listeners
		// installed above.
		if ("11".equals(code)) {
			qianTick.setVisibility(View.VISIBLE);
			baiTick.setVisibility(View.VISIBLE);
			shiTick.setVisibility(View.VISIBLE);
			geTick.setVisibility(View.VISIBLE);
			TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
			qianDescView.setText(R.string.suoshui_num_pos_A);
			TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
			baiDescView.setText(R.string.suoshui_num_pos_B);
			TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
			shiDescView.setText(R.string.suoshui_num_pos_C);
			TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
			geDescView.setText(R.string.suoshui_num_pos_D);
		}

        // Type "12" uses only the first pad. Its listeners are replaced so that taps build
        // renxuan2Codes, a comma-separated list of two-digit groups, instead of toggling
        // qianNumbers.
        if ("12".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_renxuan2);
            // The lists still hold the fourth pad's views from the generic wiring, so they are
            // cleared before the first pad is collected again.
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);

            // Re-wiring only replaces listeners and tags. The highlight left by the generic loop
            // is not reset in this block.
            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i+"");
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        // Each tap appends one digit to the string; there is no way to remove a
                        // digit with these cells.
                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        // Format is "d1d2,d1d2,..." with the two digits of each group in ascending
                        // order, e.g. "07,35,19" is not produced, but "07,35,19" after sorting
                        // would read "07,35,19" → "07,35,19" only if each pair ascends, as in
                        // "07,35,19" → "07,35,19". A valid example is "07,35,19" rewritten as
                        // "07,35,19" with 1 ≤ 9: "07,35,19".
                        String old = currentPlan.renxuan2Codes;
                        // Length cap for maxSelectCount full groups: each group is 2 digits plus a
                        // comma, minus the last comma. With maxSelectCount 3 the cap is (3−1)×3+2
                        // = 8, e.g. "07,35,19". Once reached, every further tap only shows the
                        // hint.
                        if(old.length()>=((DashiType.findByCode(currentPlan.typeCode).maxSelectCount-1)*3+2)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        // 每组两位，组间以逗号分隔，组内数字按升序排列
                        int r = old.length() % 3;
                        // Length mod 3 tells where the next digit goes. 0 means the string is
                        // empty. 1 means the last group has one digit, as in "07,3" with length 4.
                        // 2 means the last group is complete, as in "07,35" with length 5, so a
                        // new group is started.
                        if(r==0 || r==1){
                            // An empty string takes the digit as the first half of the first
                            // group.
                            if(!TextUtils.isEmpty(old)){
                                // Splits into groups; the last one is the single digit waiting for
                                // its partner.
                                String[] keys = old.split(",");
                                String last = keys[keys.length-1];
                                String newKey = "";
                                if(last.length()>0){
                                    // Places the new digit so the pair ascends. For example, last
                                    // "3" with item 5 gives "35", and with item 1 gives "13".
                                    // Tapping the same digit twice gives a pair like "33".
                                    if(Integer.parseInt(last.charAt(0)+"")>=item){
                                        newKey = item+last;
                                    }else{
                                        newKey = last+item;
                                    }
                                }else{
                                    newKey = item+"";
                                }
                                // A completed pair equal to an earlier group is refused. The
                                // string is left unchanged, so the single waiting digit stays and
                                // the next tap tries again.
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    if(newKey.equals(key)){
                                        ToastUtils.showToast(ActPostYuceFangan.this,R.string.str_fangan_repeated);
                                        return;
                                    }
                                }
                                // Rebuilds the string from the earlier groups plus the completed
                                // pair, e.g. keys ["07","3"] with item 5 becomes "07,35".
                                old = "";
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    old += key+",";
                                }
                                old += newKey;
                            }else{
                                // The first digit of the first group.
                                old += item;
                            }
                        }else{
                            // The last group is full, so the new digit opens a new group after a
                            // comma, e.g. "07,35" with item 9 becomes "07,35,9".
                            old += ","+item;
                        }
                        // Writes the result back to the plan; every return above leaves
                        // renxuan2Codes untouched.
                        currentPlan.renxuan2Codes = old;
                        showResult(currentPlan);
                    }
                });
            }
        }
        // Type "13" works like "12" but with three-digit groups in renxuan3Codes.
        if ("13".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_renxuan3);
            // Cleared so the first pad's cells are collected from index 0.
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);

            // Unlike "12", this block clears every highlight; selection is shown only through the
            // result area.
            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i+"");
                textView.setSelected(false);
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }
                        // Digit of the tapped cell, 0..9; there is no deselect in this mode.
                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        String old = currentPlan.renxuan3Codes;
                        // Each group is 3 digits plus a comma. With maxSelectCount 2 the cap is
                        // (2−1)×4+3 = 7, e.g. "012,345".
                        if(old.length()>=((DashiType.findByCode(currentPlan.typeCode).maxSelectCount-1)*4+3)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        // 每组三位，组间以逗号分隔，组内数字按升序插入
                        int r = old.length()%4;
                        // Length mod 4 gives the position inside the last group. 0 means the
                        // string is empty. 1 and 2 mean the group holds one or two digits. 3 means
                        // it is full, so a comma and a new group follow.
                        if(r==0||r==1||r==2){
                            // An empty string takes the digit as the start of the first group.
                            if(!TextUtils.isEmpty(old)){
                                String[] keys = old.split(",");
                                String last = keys[keys.length-1];
                                String newKey = "";
                                // Insertion keeps the group in ascending order. With last group
                                // "37", item 2 gives "237", item 5 gives "357", and item 8 gives
                                // "378".
                                if(last.length()>0){
                                    // A digit not above the first one goes in front; equal digits
                                    // are allowed, e.g. "3" with item 3 gives "33".
                                    if(Integer.parseInt(last.charAt(0)+"")>=item){
                                        newKey = item+last;
                                    }else if(last.length()>1){
                                        if(Integer.parseInt(last.charAt(1)+"")>=item){
                                            newKey = last.charAt(0)+""+item+last.charAt(1);
                                        }else{
                                            newKey = last+item;
                                        }
                                    }else{
                                        newKey = last+item;
                                    }
                                }else{
                                    newKey = item+"";
                                }
                                // Earlier groups always have three digits. A newKey of two digits
                                // can never match one, so in practice the duplicate check only
                                // refuses a completed third digit.
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    if(newKey.equals(key)){
                                        ToastUtils.showToast(ActPostYuceFangan.this,R.string.str_fangan_repeated);
                                        return;
                                    }
                                }
                                // Rebuilds the string from the untouched earlier groups plus the
                                // updated last group.
                                old = "";
                                for(int i=0;i<keys.length-1;i++){
                                    String key = keys[i];
                                    old += key+",";
                                }
                                old += newKey;
                            }else{
                                old += item;
                            }
                        }else{
                            // The last group is full, so the digit opens a new group, e.g. "012"
                            // with item 7 becomes "012,7".
                            old += ","+item;
                        }
                        // Written back only when the tap was accepted; rejected taps returned
                        // before this.
                        currentPlan.renxuan3Codes = old;
                        showResult(currentPlan);
                    }
                });
            }
        }
        // Types "14" to "25" show one pad only and re-wire its cells as a plain on/off selection
        // over that pad's number list.
        if ("14".equals(code)) {
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);

            // Tags and highlight are reset from planBean, the same as the generic wiring but
            // without the pad tag.
            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                // A cell starts selected when its digit is in the saved or empty plan for this
                // type.
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        // Same cap rule as the generic pads: new digits are blocked once
                        // maxSelectCount is reached, and deselecting is always allowed.
                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        // State stays in {0, 1}, alternating on each tap.
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                            currentPlan.qianSecondNumbers.remove((Integer)item);
                            currentPlan.qianThirdNumbers.remove((Integer)item);
                        }
                        // Turning on adds only to qianNumbers. Turning off, above, also clears the
                        // digit from the second and third lists.
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }

                        showResult(currentPlan);
                    }
                });
            }
        }
        //15----------------------------------------------------------------------
        if ("15".equals(code)) {
            // Type "15": only the second pad is visible, labelled as position B.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            // The lists are cleared so this pad's cells are collected from index 0.
            queItemViewList.clear();
            numViewList.clear();
            View t0 = baiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = baiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = baiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = baiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = baiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = baiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = baiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = baiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = baiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = baiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            // Same on/off wiring as "14", against baiNumbers.
            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.baiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.baiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.baiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.baiNumbers.remove((Integer)item);
                            currentPlan.baiSecondNumbers.remove((Integer)item);
                            currentPlan.baiThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.baiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //16---------------------------------------------------------------------------
        if ("16".equals(code)) {
            // Type "16": only the third pad, labelled as position C, with on/off wiring against
            // shiNumbers.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = shiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = shiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = shiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = shiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = shiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = shiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = shiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = shiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = shiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = shiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.shiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.shiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.shiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.shiNumbers.remove((Integer)item);
                            currentPlan.shiSecondNumbers.remove((Integer)item);
                            currentPlan.shiThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.shiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //17------------------------------------------------------------------
        if ("17".equals(code)) {
            // Type "17": only the fourth pad, labelled as position D, with on/off wiring against
            // geNumbers.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
            // The lists must be empty before collecting geTick's cells; clearing twice has the
            // same effect as once.
            queItemViewList.clear();
            numViewList.clear();
            queItemViewList.clear();
            numViewList.clear();
            View t0 = geTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = geTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = geTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = geTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = geTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = geTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = geTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = geTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = geTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = geTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.geNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.geNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.geNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.geNumbers.remove((Integer)item);
                            currentPlan.geSecondNumbers.remove((Integer)item);
                            currentPlan.geThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.geNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //18---------------------------------------------------------------------------------------------
        if ("18".equals(code)) {
            // Type "18": first pad only, with on/off wiring against qianNumbers. Here deselecting
            // removes the digit from qianNumbers alone.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.suoshui_num_pos_A);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        // Only the main list is touched on deselect in this type.
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //19----------------------------------------------------------------------------------------
        if ("19".equals(code)) {
            // Type "19": second pad only; deselect removes from baiNumbers alone.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.VISIBLE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView baiDescView = (TextView ) baiTick.findViewById(R.id.desc);
            baiDescView.setText(R.string.suoshui_num_pos_B);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = baiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = baiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = baiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = baiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = baiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = baiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = baiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = baiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = baiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = baiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.baiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.baiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.baiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.baiNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.baiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        //20---------------------------------------------------------------------------------------
        if ("20".equals(code)) {
            // Type "20": third pad only; deselect removes from shiNumbers alone.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.VISIBLE);
            geTick.setVisibility(View.GONE);
            TextView shiDescView = (TextView ) shiTick.findViewById(R.id.desc);
            shiDescView.setText(R.string.suoshui_num_pos_C);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = shiTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = shiTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = shiTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = shiTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = shiTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = shiTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = shiTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = shiTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = shiTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = shiTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.shiNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.shiNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.shiNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.shiNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.shiNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        }
        //21---------------------------------------------------------------------------------------
        else if ("21".equals(code)) {
            // Type "21": fourth pad only; deselect removes from geNumbers alone.
            qianTick.setVisibility(View.GONE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.VISIBLE);
            TextView geDescView = (TextView ) geTick.findViewById(R.id.desc);
            geDescView.setText(R.string.suoshui_num_pos_D);
            queItemViewList.clear();
            numViewList.clear();
            queItemViewList.clear();
            numViewList.clear();
            View t0 = geTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = geTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = geTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = geTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = geTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = geTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = geTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = geTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = geTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = geTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.geNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.geNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.geNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.geNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.geNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }

        }
        else if ("22".equals(code)) {
            // Type "22": first pad only, labelled with str_touweihe. Deselect also clears the
            // digit from the second and third qian lists.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_touweihe);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                            currentPlan.qianSecondNumbers.remove((Integer)item);
                            currentPlan.qianThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        } else if ("23".equals(code)) {
            // Type "23": first pad only, labelled with str_zhongduhe, with the same rules as "22".
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_zhongduhe);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                            currentPlan.qianSecondNumbers.remove((Integer)item);
                            currentPlan.qianThirdNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        } else if ("24".equals(code)) {
            // Type "24": first pad only, labelled with str_wenma; deselect removes from
            // qianNumbers alone.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_wenma);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        } else if ("25".equals(code)) {
            // Type "25": first pad only, labelled with str_sishu; deselect removes from
            // qianNumbers alone.
            qianTick.setVisibility(View.VISIBLE);
            baiTick.setVisibility(View.GONE);
            shiTick.setVisibility(View.GONE);
            geTick.setVisibility(View.GONE);
            TextView qianDescView = (TextView ) qianTick.findViewById(R.id.desc);
            qianDescView.setText(R.string.str_sishu);
            queItemViewList.clear();
            numViewList.clear();
            View t0 = qianTick.findViewById(R.id.q_0);
            TextView numView0 = (TextView) t0.findViewById(R.id.num);
            queItemViewList.add(t0);
            numViewList.add(numView0);

            View t1 = qianTick.findViewById(R.id.q_1);
            TextView numView1 = (TextView) t1.findViewById(R.id.num);
            queItemViewList.add(t1);
            numViewList.add(numView1);

            View t2 = qianTick.findViewById(R.id.q_2);
            TextView numView2 = (TextView) t2.findViewById(R.id.num);
            queItemViewList.add(t2);
            numViewList.add(numView2);

            View t3 = qianTick.findViewById(R.id.q_3);
            TextView numView3 = (TextView) t3.findViewById(R.id.num);
            queItemViewList.add(t3);
            numViewList.add(numView3);

            View t4 = qianTick.findViewById(R.id.q_4);
            TextView numView4 = (TextView) t4.findViewById(R.id.num);
            queItemViewList.add(t4);
            numViewList.add(numView4);

            View t5 = qianTick.findViewById(R.id.q_5);
            TextView numView5 = (TextView) t5.findViewById(R.id.num);
            queItemViewList.add(t5);
            numViewList.add(numView5);

            View t6 = qianTick.findViewById(R.id.q_6);
            TextView numView6 = (TextView) t6.findViewById(R.id.num);
            queItemViewList.add(t6);
            numViewList.add(numView6);

            View t7 = qianTick.findViewById(R.id.q_7);
            TextView numView7 = (TextView) t7.findViewById(R.id.num);
            queItemViewList.add(t7);
            numViewList.add(numView7);

            View t8 = qianTick.findViewById(R.id.q_8);
            TextView numView8 = (TextView) t8.findViewById(R.id.num);
            queItemViewList.add(t8);
            numViewList.add(numView8);

            View t9 = qianTick.findViewById(R.id.q_9);
            TextView numView9 = (TextView) t9.findViewById(R.id.num);
            queItemViewList.add(t9);
            numViewList.add(numView9);


            for (int i = 0; i < 10; i++) {
                TextView textView = numViewList.get(i);
                queItemViewList.get(i).setTag(0);
                queItemViewList.get(i).setTag(R.id.tag_data_first, i);
                textView.setText(i + "");
                if (planBean.qianNumbers.contains(i)) {
                    textView.setSelected(true);
                    queItemViewList.get(i).setTag(1);
                } else {
                    textView.setSelected(false);
                }
                queItemViewList.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if(!canAddPost(DashiType.findByCode(currentPlan.typeCode))){
                            return;
                        }

                        int item = (Integer) v.getTag(R.id.tag_data_first);
                        if( currentPlan.qianNumbers.size()>=DashiType.findByCode(currentPlan.typeCode).maxSelectCount && !currentPlan.qianNumbers.contains(item)){
                            ToastUtils.showToast(ActPostYuceFangan.this,DashiType.findByCode(currentPlan.typeCode).tipResId);
                            return;
                        }
                        int tag = ((Integer) v.getTag()).intValue();
                        tag++;
                        tag %= 2;
                        v.setTag(tag);
                        TextView textView = (TextView) v.findViewById(R.id.num);
                        if (tag == 0) {
                            textView.setSelected(false);
                            currentPlan.qianNumbers.remove((Integer)item);
                        }
                        if (tag == 1) {
                            textView.setSelected(true);
                            currentPlan.qianNumbers.add((Integer)item);
                        }
                        showResult(currentPlan);
                    }
                });
            }
        }
        // Returns a new DigitCodeBean built from planBean rather than planBean itself. The caller
        // assigns it to currentPlan, and all the listeners installed above write into that field.
        return new DigitCodeBean(planBean);
    }

}
