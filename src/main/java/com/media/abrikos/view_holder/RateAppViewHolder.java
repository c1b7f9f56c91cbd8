/*
 * A RecyclerView row for a rate-the-app prompt driven by a step stored through RateUtils. At step
 * 0, "no" moves to step 1 and "yes" to step 2. At step 1, "yes" mails feedback; at step 2, "yes"
 * opens rating. Both steps then move to step 3, as does "no". bind shows the texts for steps 0 to
 * 2 and leaves the views untouched for any other step.
 */
package com.media.abrikos.view_holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.utils.RateUtils;
import com.calvotor.common_lib.listener.OnSingleClickListener;

public class RateAppViewHolder extends RecyclerView.ViewHolder {
    private TextView mTitleTextView;
    private TextView mNegativeButton;
    private TextView mPositiveButton;

    public static RateAppViewHolder create(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View v = inflater.inflate(R.layout.item_rate_app, viewGroup, false);
        return new RateAppViewHolder(v);
    }

    private RateAppViewHolder(View itemView) {
        super(itemView);
        mTitleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        mNegativeButton = (TextView)itemView.findViewById(R.id.negative_button);
        mPositiveButton = (TextView)itemView.findViewById(R.id.positive_button);

        mNegativeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                final Context context = v.getContext();

                // The step is read before it changes, so the analytics label records the step that
                // was answered, for example "click_no_0".
                int step = RateUtils.getStep(context);
                switch (step) {
                    case 0:
                        RateUtils.setStep(context, 1);
                        break;
                    case 1:
                    case 2:
                        RateUtils.setStep(context, 3);
                        // Only this path calls bind, and at step 3 bind changes nothing. Every
                        // other transition keeps the old texts until bind runs again.
                        bind();
                        break;
                }
                MainApplication.analyticsUserEvent("rate_us", "click_no_" + step);
            }
        });
        mPositiveButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                final Context context = v.getContext();

                int step = RateUtils.getStep(context);
                switch (step) {
                    case 0:
                        RateUtils.setStep(context, 2);
                        break;
                    case 1:
                        // The step becomes 3 after the action is started, so the prompt is not
                        // offered again.
                        RateUtils.mailFeedback(context);
                        RateUtils.setStep(context, 3);
                        break;
                    case 2:
                        RateUtils.rateUs(context);
                        RateUtils.setStep(context, 3);
                        break;
                }
                MainApplication.analyticsUserEvent("rate_us", "click_yes_" + step);
            }
        });
    }

    public void bind() {
        final Context context = mTitleTextView.getContext();
        int step = RateUtils.getStep(context);
        switch (step) {
            // Each step sets its own title size in sp, shrinking from 28 to 22 to 20 as the titles
            // change.
            case 0:
                mTitleTextView.setText(R.string.rate_title0);
                mTitleTextView.setTextSize(28);
                mNegativeButton.setText(R.string.rate_negative0);
                mPositiveButton.setText(R.string.rate_positive0);
                break;
            case 1:
                mTitleTextView.setText(R.string.rate_title1);
                mTitleTextView.setTextSize(22);
                mNegativeButton.setText(R.string.rate_negative1);
                mPositiveButton.setText(R.string.rate_positive1);
                break;
            case 2:
                mTitleTextView.setText(R.string.rate_title2);
                mTitleTextView.setTextSize(20);
                mNegativeButton.setText(R.string.rate_negative2);
                mPositiveButton.setText(R.string.rate_positive2);
                break;
        }
    }
}
