/*
 * Shows one SeekBar with a text label below it and maps the bar's progress, in steps of ten, to a
 * rank label from 九品及以上 up to 一品. setData and reset rebuild the content through setView, which
 * also notifies the listener once with a null view and position 0. Each later progress change
 * updates the label and reports progress divided by ten. setItem moves the bar to the progress for
 * a given rank position.
 */
package com.norreza.kubeijie.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.util.DensityUtil;
import com.norreza.kubeijie.android.util.LogUtils;

public class RankLinear extends LinearLayout implements View.OnClickListener {
    private Context context;
    private OnItemSelectListener listener;
    private TextView scoreText;
    private SeekBar seekBar;

    public RankLinear(Context context) {
        this(context, null);
    }

    public RankLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    public RankLinear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * 创建子View
     */
    private void setView(String message) {
        // Clearing first leaves exactly one seek bar column per rebuild; seekBar and scoreText are
        // replaced, so setItem acts on the newest bar.
        removeAllViews();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dip2px(context, 1), 0, DensityUtil.dip2px(context, 1), 0);
        View view = View.inflate(context, R.layout.seekbar, null);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar1);
        scoreText = new TextView(context);
        if(listener!=null){
            // Sent before the bar is shown so the listener starts from position 0, which matches
            // the initial 九品及以上 label.
            listener.onItemSelected(null,0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                LogUtils.logError("seekBar"+i);
                // Each band of ten progress values has its own label: 0 to 9 the first, 25 gives
                // 七品及以上, 80 to 89 gives 一品; at 90 or more no branch matches and the label keeps
                // its previous text.
                if(i<10){
                    scoreText.setText("九品及以上");
                }else if(i<20){
                    scoreText.setText("八品及以上");
                }else if(i<30){
                    scoreText.setText("七品及以上");
                }else if(i<40){
                    scoreText.setText("六品及以上");
                }else if(i<50){
                    scoreText.setText("五品及以上");
                }else if(i<60){
                    scoreText.setText("四品及以上");
                }else if(i<70){
                    scoreText.setText("三品及以上");
                }else if(i<80){
                    scoreText.setText("二品及以上");
                }else if(i<90){
                    scoreText.setText("一品");
                }
                if(listener!=null){
                    // Integer division gives the band: progress 37 reports 3, progress 9 reports
                    // 0.
                    listener.onItemSelected(seekBar,i/10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        scoreText.setText("九品及以上");
        scoreText.setTextColor(getResources().getColor(R.color.text_shenhui_bg));
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.default_mid_text_size));
        linearLayout.addView(seekBar);
        linearLayout.addView(scoreText);
        addView(linearLayout, params);
    }

    /**
     * 重置
     */
    public void reset() {
        removeAllViews();

        setView("");

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * 设置选项，数组参数未使用，只重置视图
     */
    public void setData(String[] array) {
        reset();
    }

    public void setItem(int position){

        // Does nothing until setData or reset has built the bar.
        if (seekBar != null) {
            // Example: position 3 sets progress 29, which the change listener labels 七品及以上 and
            // reports as 2.
            seekBar.setProgress(position * 10-1);
        }
    }


    public void setOnItemClickListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(View view, int position);

    }
}
