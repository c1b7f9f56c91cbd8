/*
 * Shows up to five promoted bloggers in five fixed slots and follows the ones the user checks.
 * onCreate binds the slot views and either fetches bloggers.getWelcome or reuses the answer saved
 * in state. build then fills each slot by its promoPosition and starts the avatar loads.
 * imageLoaded counts the image callbacks plus one for the end of build, and once all have arrived
 * it hides the progress bar and runs ShowAnimation. After that it pre-checks slots 0 and 1 on a
 * first start, or restores the saved checks. A slot counts as checked while its first check view
 * is VISIBLE. OK collects the ids of the checked slots, passes a login check, sends favorite.add
 * for each id in turn, refreshes the blogger and post lists, and closes.
 */
package com.media.abrikos.welcome_page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.media.abrikos.AppActivity;
import com.media.abrikos.MainApplication;
import com.media.abrikos.R;
import com.media.abrikos.bloggers.BloggersUtils;
import com.media.abrikos.login.LoginActivity;
import com.media.abrikos.post.PostType;
import com.media.abrikos.post.PostUtils;
import com.media.abrikos.utils.ApiAsyncTask;
import com.calvotor.common_lib.animation.FloatAnimation;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.runnable.DeferredRunnable;
import com.calvotor.common_lib.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomePageActivity extends AppActivity {

    public static void show(AppActivity activity) {
        Intent intent = new Intent(activity, WelcomePageActivity.class);
        // Started for a result with request code 1.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Every slot array is indexed 0 to 4, and the slot for a blogger is its promoPosition minus 1.
     */
    private View[] mAvatarBlock = new View[5];
    private RoundTextView[] mTextView = new RoundTextView[5];
    private View[] mCheckView = new View[5];
    private View[] mCheckView2 = new View[5];
    private ImageView[] mImageView = new ImageView[5];
    private View mButtonOk;
    private View mProgressBar;
    /**
     * Counts image answers plus the one call made at the end of the first build; compared against
     * mImageCount + 1.
     */
    private int mCallbackCount = 0;
    /**
     * Images asked for so far. The end of the first build counts as one more callback, so the
     * reveal waits for it even when the cache answers at once.
     */
    private int mImageCount = 0;
    /**
     * The raw server answer is kept so it can be saved and rebuilt after recreation without a new
     * request.
     */
    private JSONObject mJson;
    /**
     * Set to null on a first start to request the automatic checks of slots 0 and 1; otherwise it
     * holds the saved check flags.
     */
    private boolean[] mInitChecked = new boolean[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens shorter than 570 dp get the scrolling variant of the layout.
        boolean small = Utils.getDisplayHeightInDp(this) < 570;

        setContentView(small ? R.layout.activity_welcome_page_scroll : R.layout.activity_welcome_page);

        int[] avatarBlocks = new int[] {R.id.avatar_block0, R.id.avatar_block1, R.id.avatar_block2, R.id.avatar_block3, R.id.avatar_block4};
        for (int i = 0; i < 5; i++) {
            mAvatarBlock[i] = findViewById(avatarBlocks[i]);
            // Avatar blocks stay hidden until ShowAnimation makes them visible.
            mAvatarBlock[i].setVisibility(View.GONE);
        }

        int[] textViews = new int[] {R.id.name_text_view0, R.id.name_text_view1, R.id.name_text_view2, R.id.name_text_view3, R.id.name_text_view4};
        for (int i = 0; i < 5; i++) {
            mTextView[i] = (RoundTextView) findViewById(textViews[i]);

            final int finalI = i;
            mTextView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the name toggles the slot: a GONE check view means it is unchecked,
                    // so the tap checks it, and the reverse.
                    setChecked(finalI, mCheckView[finalI].getVisibility() == View.GONE);
                }
            });
        }
        // Only the two outer names get tilted arcs, -120 and 120; the other three keep angle 0, a
        // plain upper half arc.
        mTextView[3].setAngle(-120);
        mTextView[4].setAngle(120);

        int[] checks = new int[] {R.id.check_image0, R.id.check_image1, R.id.check_image2, R.id.check_image3, R.id.check_image4};
        for (int i = 0; i < 5; i++) {
            mCheckView[i] = findViewById(checks[i]);
            mCheckView[i].setVisibility(View.GONE);
        }
        checks = new int[] {R.id.check_image0_2, R.id.check_image1_2, R.id.check_image2_2, R.id.check_image3_2, R.id.check_image4_2};
        for (int i = 0; i < 5; i++) {
            mCheckView2[i] = findViewById(checks[i]);
            mCheckView2[i].setVisibility(View.GONE);
        }

        int[] images = new int[] {R.id.image_view0, R.id.image_view1, R.id.image_view2, R.id.image_view3, R.id.image_view4};
        for (int i = 0; i < 5; i++) {
            mImageView[i] = (ImageView) findViewById(images[i]);
        }

        mButtonOk = findViewById(R.id.button_ok);
        // OK stays disabled until setButtonOkState finds at least one checked slot.
        mButtonOk.setEnabled(false);
        findViewById(R.id.button_ok).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                subscribe();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mProgressBar = findViewById(R.id.progress_bar);

        if (savedInstanceState == null) {
           // A null here later selects the automatic first-start checks in imageLoaded.
           mInitChecked = null;
        } else {
            try {
            // If the saved answer cannot be parsed, the exception skips the flag loop too, so
            // mJson stays null and is fetched again, and no slot is pre-checked because the flags
            // stay false.
            mJson = new JSONObject(savedInstanceState.getString("json"));
            for (int i = 0; i < 5; i++) {
                mInitChecked[i] = savedInstanceState.getBoolean("checked_" + i, false);
            }
            } catch (Exception ex) {
                Utils.printStackTrace(ex);
            }
        }

        if (mJson == null) {
            // Hidden again in imageLoaded once every image callback has arrived.
            mProgressBar.setVisibility(View.VISIBLE);
            // The answer is used even when the request failed; build then hits an exception and
            // falls back to the bundled file.
            new ApiAsyncTask(this, false, "bloggers.getWelcome", new ApiAsyncTask.ApiAnswerListener() {
                @Override
                public void onAnswer(boolean ok, String error, JSONObject answer) {
                    mJson = answer;
                    build(mJson, true);
                }
            });
        } else {
            build(mJson, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The answer is saved only once it has arrived; the check flags are saved every time.
        if (mJson != null) {
            outState.putString("json", mJson.toString());
        }

        for (int i = 0; i < 5; i++) {
           outState.putBoolean("checked_" + i, mCheckView[i].getVisibility() == View.VISIBLE);
        }
    }

    /**
     * root marks the top-level call. Any parsing failure retries once with the bundled
     * welcome_page_answer.json and root false, so the fallback cannot recurse again. Slots and
     * image loads done before the failure remain and stay counted. Only the root call adds the
     * extra imageLoaded count, so it happens once even when the fallback runs.
     */
    private void build(JSONObject json, boolean root) {
        try {
            JSONArray persons = json.getJSONArray("response");
            for (int i = 0; i < persons.length(); i++) {
                Object object = persons.get(i);
                // Entries that are not JSON objects are skipped.
                if (object instanceof JSONObject) {
                    buildBlogger((JSONObject) object);
                }
            }
            setButtonOkState();
        } catch (Exception ex) {
            Utils.printStackTrace(ex);

            // Fall back to the bundled answer once
            try {
                if (root) {
                    build(new JSONObject(Utils.assets2string(WelcomePageActivity.this, "welcome_page_answer.json")), false);
                }
            } catch (Exception ex1) {
                Utils.printStackTrace(ex1);
            }
        }
        // This call stands for the end of build, so the reveal cannot fire before every slot's
        // load has been counted. For example, with three bloggers mImageCount is 3, and the reveal
        // fires on the fourth callback, whichever arrives last.
        if (root) {
            imageLoaded();
        }
    }

    private void buildBlogger(JSONObject object) throws JSONException {
        // promoPosition runs 1 to 5. A value outside that range throws
        // ArrayIndexOutOfBoundsException, which build catches and answers with the bundled-file
        // fallback.
        int position = object.getInt("promoPosition") - 1;
        mTextView[position].setText(object.getString("name"));
        loadImage(mImageView[position], object.getString("avatar"));
        // The blogger's JSON rides on the check view as its tag, so subscribe can read the id from
        // the checked slots later.
        mCheckView[position].setTag(object);
    }

    private void subscribe() {
        // Ids are gathered in slot order. A slot whose id cannot be read is logged and left out.
        final ArrayList<String> bloggers = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            if (mCheckView[i].getVisibility() == View.VISIBLE) {
                try {
                    bloggers.add(Utils.json2string((JSONObject) mCheckView[i].getTag(), "id"));
                } catch (Exception ex) {
                    Utils.printStackTrace(ex);
                }
            }
        }
        // With nothing checked the screen closes without asking for a login.
        if (bloggers.size() == 0) {
            finish();
        } else {
            LoginActivity.check(this, new LoginActivity.OnAuthListener() {
                @Override
                public void onSuccess() {
                    mProgressBar.setVisibility(View.VISIBLE);
                    subscribeInt(bloggers);
                }

                @Override
                public void onError() {
                    finish();
                }
            });
        }
    }

    // Subscribes to the bloggers one by one, then reloads the lists and closes
    private void subscribeInt(final ArrayList<String> bloggers) {
        // Follows one blogger per request. It takes the first id off the list, sends favorite.add,
        // and recurses from the answer with the rest, so requests never overlap. The ok flag is
        // not checked, so a failed follow still moves on. For example, ["7","9"] sends 7, then 9,
        // then with the list empty reloads the lists and finishes.
        if (bloggers.size() == 0) {
            // The top bloggers and the day's and recommended videos are reloaded so they reflect
            // the new follows before the screen closes.
            BloggersUtils.getBloggers(this, 0, BloggersUtils.GetType.TOP);
            PostUtils.getPosts(this, PostType.VIDEO_OF_DAY, 0);
            PostUtils.getPosts(this, PostType.VIDEO_RECOMMENDED, 0);
            finish();
        } else {
            final String id = bloggers.get(0);
            bloggers.remove(0);
            new ApiAsyncTask(this, true, "favorite.add", new ApiAsyncTask.ApiAnswerListener() {
                @Override
                public void onAnswer(boolean ok, String error, JSONObject answer) {
                    MainApplication.analyticsUserEvent("welcome_page_activity_follow", id);
                    subscribeInt(bloggers);
                }
            }) {
                @Override
                protected void fillParams(HashMap<String, String> params) {
                    params.put("blogger_id", id);
                }
            };
        }
    }

    private void setButtonOkState() {
        for (int i = 0; i < 5; i++) {
            if (mCheckView[i].getVisibility() == View.VISIBLE) {
                mButtonOk.setEnabled(true);
                return;
            }
        }
        mButtonOk.setEnabled(false);
    }

    /**
     * Success and error both count as an answer, so a failed avatar never holds back the reveal.
     */
    private com.squareup.picasso.Callback mPicassoCallback = new com.squareup.picasso.Callback() {
        @Override
        public void onSuccess() {
            imageLoaded();
        }

        @Override
        public void onError() {
            imageLoaded();
        }
    };

    private void imageLoaded() {
        mCallbackCount++;
        // Expects one callback per loadImage and one for the end of build, and reveals once.
        if (mCallbackCount == mImageCount + 1) {
            mProgressBar.setVisibility(View.GONE);
            // The image views are passed as the fade group, so their alpha follows ShowAnimation's
            // separately clamped curve.
            new ShowAnimation(mAvatarBlock, mImageView).setOnAnimationEndListener(new FloatAnimation.OnAnimationEndListener() {
                @Override
                public void onEnd() {
                    // On a first start, slot 0 is checked after a delay of 800 and slot 1 after
                    // 1500, so the two checks animate one after the other. After recreation the
                    // saved flags are applied right away.
                    if (mInitChecked == null) {
                        new DeferredRunnable(800) {
                            @Override
                            public void run() {
                                setChecked(0, true);
                            }
                        };
                        new DeferredRunnable(1500) {
                            @Override
                            public void run() {
                                setChecked(1, true);
                            }
                        };
                    } else {
                        for (int i = 0; i < 5; i++) {
                            if (mInitChecked[i]) {
                                setChecked(i, true);
                            }
                        }
                    }
                }
            });
        }
    }

    private void loadImage(ImageView imageView, String imageUrl) {
        // The count rises before the request is made, so a callback arriving at once cannot make
        // mCallbackCount overtake the expected total.
        mImageCount++;
        try {
            RequestCreator requestCreator = Picasso.with(imageView.getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.image_not_loaded)
                    .error(R.drawable.user_dummy);
            // Two requests are made for the same URL. fetch reports to the counter, while into
            // puts the image into the view with its placeholder and error image.
            requestCreator.fetch(mPicassoCallback);
            requestCreator.into(imageView);
        } catch (Exception ex) {
            try {
                Utils.printStackTrace(ex);
            } catch (Exception ex1) {
                Utils.log("IMAGE EXCEPTION", imageUrl);
                Utils.printStackTrace(ex1);
                imageView.setImageResource(R.drawable.image_error);
            }
            // A request that could not be made shows the error image and counts as answered
            imageView.setImageResource(R.drawable.image_error);
            // The matching callback is counted here by hand, because a request that threw will
            // never call mPicassoCallback.
            imageLoaded();
        }
    }

    private void setChecked(int index, boolean checked) {
        // When the slot is already in the wanted state nothing runs. For example, setChecked(0,
        // true) on a visible check returns at once, so no second animation starts.
        if (mCheckView[index].getVisibility() == View.VISIBLE == checked) {
            return;
        }
        new CheckAnimation(mCheckView[index], mCheckView2[index], checked, new FloatAnimation.OnAnimationEndListener() {
            @Override
            public void onEnd() {
                // The OK button is re-evaluated only after the check animation ends, when the
                // hidden views are already GONE.
                setButtonOkState();
            }
        });
    }
}
