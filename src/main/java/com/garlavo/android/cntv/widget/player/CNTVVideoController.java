/*
 * Video controller that adds a loading animation view and an action text to the common controller.
 * Every loading display starts the animation, while every message, error, completion or
 * hideLoading stops it. Message and loading displays hide the action text, which setAction shows
 * again. Clicking the action asks the hosting Context, when it implements Callback, to open the
 * purchase page for a logged-in user or the login page otherwise.
 */
package com.garlavo.android.cntv.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.cntv.C;
import com.garlavo.android.cntv.R;
import com.garlavo.android.cntv.bean.CustomData;
import com.garlavo.android.cntv.widget.CNTVLoadingView;
import com.garlavo.media.control.impl.CommonVideoController;

public class CNTVVideoController extends CommonVideoController implements View.OnClickListener
{
    private CNTVLoadingView mCNTVLoadingView;
    private TextView mAction;
    private Callback mCallback;

    public CNTVVideoController( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if ( getContext() instanceof Callback )
        {
            mCallback = (Callback) getContext();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cleared on detach so a click after detaching opens no page and the Context isn't held.
        mCallback = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The inflated layout must contain both ids; the casts and the click-listener call rely on
        // them.
        mCNTVLoadingView = (CNTVLoadingView) findViewById( R.id.waiting_view );
        mAction = (TextView) findViewById( R.id.sign_in );
        mAction.setOnClickListener( this );
    }

    @Override
    public void onClick( View v )
    {
        if (mCallback != null) {
            mCallback.showPage( CustomData.getCurrentInstance().hasLogin() ? C.CNTVPage.ACCOUNT_PURCHASE : C.CNTVPage.ACCOUNT_LOGIN );
        }
    }

    @Override
    protected void onError ( CharSequence errorMessage )
    {
        super.onError( errorMessage );
        mCNTVLoadingView.stop();
    }

    @Override
    protected void onCompletion ()
    {
        super.onCompletion();
        mCNTVLoadingView.stop();
    }

    @Override
    public void showMessage ()
    {
        mCNTVLoadingView.stop();
        // Any earlier action text is hidden before the message replaces the display.
        mAction.setVisibility( GONE );
        super.showMessage();
    }

    @Override
    public void showMessage ( CharSequence messageText )
    {
        mCNTVLoadingView.stop();
        mAction.setVisibility( GONE );
        super.showMessage( messageText );
    }

    @Override
    public void showLoading ()
    {
        mCNTVLoadingView.start();
        mAction.setVisibility( GONE );
        super.showLoading();
    }

    @Override
    public void showLoading ( CharSequence loadingText )
    {
        mCNTVLoadingView.start();
        mAction.setVisibility( GONE );
        super.showLoading( loadingText );
    }

    public void setAction( String action )
    {
        mAction.setText( action );
        // The text stays shown until the next message or loading display hides it.
        mAction.setVisibility( VISIBLE );
    }

    public void hideLoading()
    {
        mCNTVLoadingView.stop();
    }

    /**
     * Implemented by the hosting Context to open a page by its id from C.CNTVPage.
     */
    public interface Callback
    {
        void showPage( String pageId );
    }
}
