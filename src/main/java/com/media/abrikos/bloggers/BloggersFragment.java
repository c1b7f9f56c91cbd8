/*
 * Shows a pageable list of bloggers in a recycler view and keeps it in step with the shared
 * blogger listener list in BloggersUtils. Requests start from onRefresh (offset 0) or from the
 * adapter's progress row (offset equal to the rows already held), and answers come back through
 * bloggersChange, bloggerChange or error. A change of login state or of the adapter's combo box
 * reloads from the start. The listeners are registered in onCreateView and removed in
 * onDestroyView, and subclasses switch to favorites by overriding isFavorites.
 */
package com.media.abrikos.bloggers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.media.abrikos.AppActivity;
import com.media.abrikos.AppAdapter;
import com.media.abrikos.ScrollableFragment;
import com.media.abrikos.utils.AuthHelper;
import com.media.abrikos.view_holder.ComboBoxViewHolder;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class BloggersFragment extends ScrollableFragment implements  BloggersUtils.OnBloggerChangeListener{

  protected BloggerAdapter mAdapter;
  /**
   * True while a list request of this fragment runs. List results reach every listener, so only
   * the answer to this fragment's own request is taken.
   */
  protected boolean mIsLoading = false;

  /**
   * Login or logout reloads the list from offset 0.
   */
  private AuthHelper.OnAuthStatusChangeListener mOnAuthChange = new AuthHelper.OnAuthStatusChangeListener() {
    @Override
    public void onChange() {
      onRefresh();
    }
  };

  public static BloggersFragment newInstance() {
    return new BloggersFragment();
  }

  public BloggersFragment() {
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = setRecyclerView(inflater, container);

    mAdapter = new BloggerAdapter();
    // The adapter asks for the next page, using the rows it already holds as the offset, e.g. 20
    // rows loaded gives offset 20.
    mAdapter.setOnProgressShowListener(new AppAdapter.OnProgressShowListener() {
      @Override
      public void onShow() {
        mIsLoading = true;
        BloggersUtils.getBloggers((AppActivity) getActivity(),
            mAdapter.getModelsCount(),
            isFavorites() ? BloggersUtils.GetType.FAVORITES : BloggersUtils.GetType.ALL,
            mAdapter.getComboBoxId());
      }
    });
    mAdapter.setOnComboBoxChangeListener(new ComboBoxViewHolder.OnComboBoxChangeListener() {
      @Override
      public void onChange(int id, String title) {
        onRefresh();
      }
    });

    mRecyclerView.setAdapter(mAdapter);

    // Registration comes before the first onRefresh below, so the answer to that request reaches
    // this fragment.
    BloggersUtils.addBloggerListener(this);

    AuthHelper.addOnAuthStatusChangeListener(mOnAuthChange);

    // After recreation the adapter restores its rows from the bundle instead of making a request.
    if(savedInstanceState == null) {
      onRefresh();
    }else{
      mAdapter.loadFromBundle(getContext(), savedInstanceState);
      stopRefreshing();
    }

    return root;
  }

  @Override
  public void onDestroyView() {
    BloggersUtils.removeBloggerListener(this);
    AuthHelper.removeOnAuthStatusChangeListener(mOnAuthChange);
    super.onDestroyView();
  }

  @Override
  public void onRefresh() {
    mIsLoading = true;
    BloggersUtils.getBloggers((AppActivity) getActivity(),
        0,
        isFavorites() ? BloggersUtils.GetType.FAVORITES : BloggersUtils.GetType.ALL,
        mAdapter.getComboBoxId());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    mAdapter.saveToBundle(outState);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void bloggersChange(ArrayList<BloggerModel> bloggerModels, boolean isEnd) {
    // Every registered listener receives every list result, whatever type or category was
    // requested, so one that this fragment did not ask for is passed over.
    if (!mIsLoading) return;
    mIsLoading = false;
    mAdapter.setData(bloggerModels, isFavorites());
    stopRefreshing();
  }

  /**
   * Single-blogger updates are not filtered by mIsLoading, so favorite or blocked changes made
   * elsewhere also reach this list.
   */
  @Override
  public void bloggerChange(BloggerModel model) {
    ArrayList<BloggerModel> bloggerModels = mAdapter.getBloggers();
    for(int i = 0; i < bloggerModels.size(); i++){
      // Bloggers are matched by getId. Only the first match is overwritten in place, and the list
      // is then reapplied.
      if(Utils.isStringsEquals(model.getId(), bloggerModels.get(i).getId())){
        model.copyTo(bloggerModels.get(i));
        mAdapter.setData(bloggerModels, isFavorites());
        break;
      }
    }
    stopRefreshing();
  }

  /**
   * The current rows are set again unchanged, so the adapter redraws them without its progress
   * state.
   */
  @Override
  public void error() {
    stopRefreshing();
    mAdapter.setData(mAdapter.getBloggers(), isFavorites());
  }

  /**
   * Subclasses return true to request favorites; the value also goes to setData with every update.
   */
  protected boolean isFavorites() {
    return false;
  }
}
