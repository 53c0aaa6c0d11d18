/*
 * Shows a dialog for one social network, chosen by kind (0 for Facebook, 1 for Twitter), with
 * cancel, login/logout and share buttons. onCreate sets the layout, fetches the shared handler for
 * the chosen network and labels the login button from its current login state. onClick reads that
 * state again when pressed, so the action follows the state at click time. Sharing takes the first
 * stored issue and opens N2GViewerShareActivity with the cover file, a formatted title and the
 * issue name.
 */
package com.dravatix.library.windowmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;
import com.dravatix.library.dbmanager.Issue;
import com.dravatix.library.dbmanager.IssueHandler;
import com.dravatix.sns.FacebookHandler;
import com.dravatix.sns.TwitterHandler;
import com.dravatix.viewer.N2GViewerShareActivity;

public class SnsDialog extends AlertDialog  implements View.OnClickListener {

    private Context mContext;
    private FacebookHandler mFacebook;
    private TwitterHandler mTwitter;
    /**
     * Only 0 and 1 do anything; any other kind leaves both handlers null, so login/logout just
     * closes the dialog and share does nothing.
     */
    private int mKind;
    private ImageButton btnCancel;
    private ImageButton login_out;
    private ImageButton share;
    private TextView logintxt;

    public static SnsDialog build(final Context context, final int kind) {
    	return new SnsDialog(context, kind);
    }

    /**
     * コンストラクタ.<br>
     * コンテキストを引数に取るコンストラクタ.<br>
     * @param  context コンテキスト
     * @param  kind 種別 (0: Facebook, 1: Twitter)
     */
    protected SnsDialog(final Context context, final int kind) {
        super(context);
        // Login casts this context to Activity, so callers must pass an Activity or the login
        // click throws ClassCastException.
        mContext = context;
        mKind = kind;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findViewById calls below, which return null without this layout.
        setContentView(R.layout.sns_dialog);

        // キャンセル
        btnCancel = (ImageButton)findViewById(R.id.cancel);
        btnCancel.setOnClickListener(this);

        login_out = (ImageButton)findViewById(R.id.login_out);
        login_out.setOnClickListener(this);
        
        logintxt = (TextView)findViewById(R.id.logintxt);
    	if(mKind==0){
    		mFacebook = FacebookHandler.getInstance(mContext);
            if ( ! mFacebook.isLogged() ) {
            	logintxt.setText(R.string.sns_login);
            }else{
            	logintxt.setText(R.string.sns_logout);
            }
    	}else if(mKind==1){
    		mTwitter = TwitterHandler.getInstance(mContext);
            if ( ! mTwitter.isLogged() ) {
            	logintxt.setText(R.string.sns_login);
            }else{
            	logintxt.setText(R.string.sns_logout);
            }
    	}
        
        share = (ImageButton)findViewById(R.id.share);
        share.setOnClickListener(this);

    }

    /**
     * {@inheritDoc}.
     */
	@Override
	public void onClick(final View v) {
		if (v.getId() == btnCancel.getId()) {
			dismiss();
		} else if (v.getId() == login_out.getId()) {
			// The button does what its label says: login when logged out, else logout. Both get a
			// null listener, so no completion callback runs; the dialog closes right after.
			if(mKind==0){
				if ( ! mFacebook.isLogged() )
					mFacebook.login((Activity) mContext, null);
				else
					mFacebook.logout(mContext, null);
			}else if(mKind==1){
				if ( ! mTwitter.isLogged() )
					mTwitter.login((Activity) mContext, null);
				else
					mTwitter.logout(mContext, null);
			}
			dismiss();
		} else if (v.getId() == share.getId()) {
			// Takes the first entry of the issue list, so sharing needs at least one stored issue.
			Issue dbissue = (Issue) IssueHandler.me().getDbList().get(0);
			final String mFilePath = DEFINE.DEF_MAGAZINE_COVER_DIRECTORY
					+ dbissue.getMyLargeCoverPath();

			// The share_title string receives one argument: a newline, then the app name, a space
			// and the issue name.
			final String snsTitle = mContext.getString(com.dravatix.billing.R.string.share_title, "\n" + mContext.getString(com.dravatix.billing.R.string.app_name) + " " + dbissue.getIssueName());
			if(mKind==0){
				// The dialog closes before the share screen starts, so it is not left behind it.
				dismiss();
				Intent facebook = new Intent(mContext, N2GViewerShareActivity.class);
				// The extras here match the Twitter branch except "type", which carries the kind
				// value (0); "page" is always 1.
				facebook.putExtra("type", 0);
				facebook.putExtra("file", mFilePath);
				facebook.putExtra("page", 1);
				facebook.putExtra("title",snsTitle);
				facebook.putExtra("message",dbissue.getIssueName());
				mContext.startActivity(facebook);
			}else if(mKind==1){
				dismiss();
				Intent tweet = new Intent(mContext, N2GViewerShareActivity.class);
				tweet.putExtra("type", 1);
				tweet.putExtra("file", mFilePath);
				tweet.putExtra("page", 1);
				tweet.putExtra("title",snsTitle);
				tweet.putExtra("message",dbissue.getIssueName());
				mContext.startActivity(tweet);
			}
		}
    }
    

}
