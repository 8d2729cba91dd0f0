/*
 * Switches a screen between loading, data, empty, error and permissions panels: the view for the
 * current state is made visible and the other panels are set to GONE. Views are held through weak
 * references, and every setViews call resolves them (from a layout or an activity by id) and then
 * reapplies the stored state. The error methods fill the error panel's text and retry button
 * before switching to ERROR. Each setState call stores the new state and then notifies an
 * optional, weakly held listener. A loading view that is a SwipeRefreshLayout is driven through
 * its refreshing flag instead of its visibility.
 */
package fr.zenberel.modules.common.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.utils.StringUtils;

import java.lang.ref.WeakReference;

public class UIStateDelegate
{
	public static enum UIState {LOADING, DATA, EMPTY, ERROR, PERMISSIONS};

	private WeakReference<View> loading;
	private WeakReference<View> data;
	private WeakReference<View> empty;
	private WeakReference<View> error;
	private WeakReference<View> permissions;
	private WeakReference<OnStateChangeListener> listener;
	/**
	 * Starts null, so the first setState(null) from a constructor matches no panel and hides them
	 * all, and also turns off a SwipeRefreshLayout's refreshing.
	 */
	private UIState state;

	public UIStateDelegate()
	{
		setViews(null, null, null, null, null);
	}

	/**
	 * Loading, empty and error are looked up by fixed common ids and only the data view by the
	 * caller's id; permissions stays unset, and a null layout leaves every view unset.
	 */
	public UIStateDelegate(View fullLayout, @IdRes int dataViewId)
	{
		setViews((fullLayout == null ? null : fullLayout.findViewById(R.id.loading)),
		         (fullLayout == null ? null : fullLayout.findViewById(dataViewId)),
		         (fullLayout == null ? null : fullLayout.findViewById(R.id.empty)),
				 (fullLayout == null ? null : fullLayout.findViewById(R.id.error)),
		         null);
	}

	/**
	 * The activity is dereferenced without a check, so it must be non-null.
	 */
	public UIStateDelegate(AppCompatActivity activity, @IdRes int dataViewId)
	{
		setViews(activity.findViewById(R.id.loading),
		         activity.findViewById(dataViewId),
		         activity.findViewById(R.id.empty),
				 activity.findViewById(R.id.error),
		         null);
	}

	public UIStateDelegate(View loading, View data, View empty, View error, View permissions)
	{
		setViews(loading,data,empty,error,permissions);
	}

	public void setViews(View fullLayout, @IdRes int dataViewId)
	{
		setViews((fullLayout == null ? null : fullLayout.findViewById(R.id.loading)),
				 (fullLayout == null ? null : fullLayout.findViewById(dataViewId)),
				 (fullLayout == null ? null : fullLayout.findViewById(R.id.empty)),
				 (fullLayout == null ? null : fullLayout.findViewById(R.id.error)),
				 null);
	}

	public void setViews(View loading, View data, View empty, View error, View permissions)
	{
		// Null arguments leave the existing reference untouched, so this can replace a view but
		// never clear one.
		if(loading!=null) this.loading = new WeakReference<View>(loading);
		if(data!=null) this.data = new WeakReference<View>(data);
		if(empty!=null) this.empty = new WeakReference<View>(empty);
		if(error!=null) this.error = new WeakReference<View>(error);
		if(permissions!=null) this.permissions = new WeakReference<View>(permissions);
		// Reapplying the current state gives newly attached views the right visibility at once.
		setState(this.state);
	}

	public void setListener(OnStateChangeListener l)
	{
		// Only a weak reference is kept, so the caller must hold the listener strongly or it may
		// be collected and stop receiving calls.
		if(l==null) listener = null;
		else listener = new WeakReference<OnStateChangeListener>(l);
	}

	public void error()
	{
		error((String) null, null);
	}

	public void error(Throwable throwable)
	{
        error((String) null, null);
	}

    public void error(String text)
    {
        error(text, null);
    }

	/**
	 * When a text fails StringUtils.hasLength, the generic error or retry string resource is used
	 * instead; if the panel or its children are missing, only the state switch happens.
	 */
	public void error(String errorText, String buttonText)
	{
		if (error != null)
		{
			View errorView = error.get();
			if (errorView != null)
			{
				TextView errorText_ = (TextView) errorView.findViewById(R.id.error_text);
				if (errorText_ != null)
				{
					if (StringUtils.hasLength(errorText))
					{
						errorText_.setText(errorText);
					}
					else
					{
						errorText_.setText(R.string.rest_errorGeneric);
					}
				}
				Button retryBtn = (Button) errorView.findViewById(R.id.retry_button);
				if (retryBtn != null)
				{
					if (StringUtils.hasLength(buttonText))
					{
						retryBtn.setText(buttonText);
					}
					else
					{
						retryBtn.setText(R.string.retry);
					}
				}
			}
		}
		setState(UIState.ERROR);
	}

    public void setState(final UIState state)
	{
		if (loading != null && loading.get() != null)
		{
			if (loading.get() instanceof SwipeRefreshLayout)
			{
				final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) loading.get();
				// The refreshing change is posted to the view's queue, so it takes effect after
				// this call returns rather than synchronously.
				swipeRefreshLayout.post(new Runnable()
				{
					@Override
					public void run()
					{
						swipeRefreshLayout.setRefreshing(state == UIState.LOADING);
					}
				});
			}
			else
			{
				setViewVisibilityForState(loading, state, UIState.LOADING);
			}
		}
		setViewVisibilityForState(data, state, UIState.DATA);
		setViewVisibilityForState(empty, state, UIState.EMPTY);
		setViewVisibilityForState(error, state, UIState.ERROR);
		setViewVisibilityForState(permissions, state, UIState.PERMISSIONS);

		// The listener is read before the field is written, and the state is stored before the
		// callback, so getState() inside onStateChange already returns the new state.
		OnStateChangeListener l = null;
		if(listener!=null) l = listener.get();
		this.state = state;
		if(l!=null) l.onStateChange(state);
	}

	public void setEmptyText(@StringRes int resId)
	{
		if (empty != null)
		{
			View emptyView = empty.get();
			if (emptyView != null)
			{
				TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
				if (emptyText != null)
				{
					emptyText.setText(resId);
				}
			}
		}
	}

	public void setEmptyText(String text)
	{
		if (empty != null)
		{
			View emptyView = empty.get();
			if (emptyView != null)
			{
				TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
				if (emptyText != null)
				{
					emptyText.setText(text);
				}
			}
		}
	}

	public UIState getState()
	{
		return state;
	}

	/**
	 * Shows the view only when the two states match, e.g. state ERROR with s DATA gives GONE; an
	 * absent or collected reference is skipped.
	 */
	private void setViewVisibilityForState(WeakReference<View> ref, UIState state, UIState s)
	{
		if(ref!=null && ref.get()!=null)
		{
			ref.get().setVisibility(state==s ? View.VISIBLE :  View.GONE);
		}
	}

	/**
	 * Static and independent of any delegate; state must be non-null because a switch on a null
	 * enum throws NullPointerException.
	 */
	public static void setUpdateIcon(@Nullable ImageView button, final UIState state)
	{
		if (button != null)
		{
			switch (state)
			{
				case LOADING:
					button.setImageResource(R.drawable.lp_common_synchronization_in_progress);
					Animation anim = AnimationUtils.loadAnimation(button.getContext(), R.anim.lp_common_infinite_rotate);
					button.startAnimation(anim);
					break;
				case DATA:
					button.setImageResource(R.drawable.lp_common_synchronization_success);
					button.clearAnimation();
					break;
				default://empty, error & permissions cases
					button.setImageResource(R.drawable.lp_common_synchronization_error);
					button.clearAnimation();
					break;
			}
		}
	}

	/**
	 * Called synchronously at the end of setState, once per call, even when the state is
	 * unchanged.
	 */
	public static interface OnStateChangeListener
	{
		public void onStateChange(UIState state);
	}
}
