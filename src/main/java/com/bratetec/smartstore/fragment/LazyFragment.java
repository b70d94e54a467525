/*
 * Turns the view lifecycle and the user-visible hint into two subclass callbacks: onVisible each
 * time the fragment is shown with a live view, and onFirstVisible once per instance, right after
 * the first onVisible. Whichever of onViewCreated or setUserVisibleHint supplies the last missing
 * condition fires them.
 */
package com.bratetec.smartstore.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class LazyFragment extends Fragment {
  private boolean createdFlag = false;
  private boolean viewCreated = false;
  /**
   * Never reset, not even in onDestroyView, so onFirstVisible runs only once per instance even
   * when the view is rebuilt.
   */
  private boolean dataLoaded = false;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createdFlag = true;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
    if (getUserVisibleHint()) {
      onVisible();
      if (!dataLoaded) {
        dataLoaded = true;
        onFirstVisible();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A pager destroys an offscreen page's view; onViewCreated fires the callbacks once it is back.
    viewCreated = false;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A hint set before the view exists does nothing here; onViewCreated picks it up later.
    if (getUserVisibleHint() && viewCreated) {
      onVisible();
      if (!dataLoaded) {
        dataLoaded = true;
        onFirstVisible();
      }
    }
  }

  protected abstract void onFirstVisible();

  protected abstract void onVisible();
}
