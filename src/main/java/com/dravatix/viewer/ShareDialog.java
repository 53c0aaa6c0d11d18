/*
 * Builds a share dialog whose Facebook, Twitter and email icons call listeners registered on the
 * Builder before create(), since create() reads them only at that moment. create() inflates the
 * share layout into a dialog with the ShareDialog style and attaches a click handler to each icon
 * that has a listener. The close icon is always wired and just dismisses the dialog.
 */
package com.dravatix.viewer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShareDialog extends Dialog {
	public ShareDialog(Context context) 
	{
		super(context);
	}

	public ShareDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static class Builder 
	{

		private Context context;
		/**
		 * Package-private and read only inside create(); changing a listener after create() does
		 * not affect a dialog already built.
		 */
		OnClickListener facebookButtonClickListener;
		OnClickListener twitterButtonClickListener;
		OnClickListener emailButtonClickListener;

		public Builder(Context context) 
		{
			this.context = context;
		}

		public void setOnFacebookClickListener(
				OnClickListener facebookButtonClickListener) 
		{
			this.facebookButtonClickListener = facebookButtonClickListener;
		}

		public void setOnTwitterClickListener(
				OnClickListener twitterButtonClickListener) 
		{
			this.twitterButtonClickListener = twitterButtonClickListener;
		}

		public void setOnEmailClickListener(
				OnClickListener emailButtonClickListener) 
		{
			this.emailButtonClickListener = emailButtonClickListener;
		}

		/**
		 * Each call makes a new dialog and a new inflated layout, so handlers from one dialog
		 * never point at another.
		 */
		public ShareDialog create() 
		{
			// 해당 레이아웃을 View로 변환하기 위해 inflater객체를 얻어옴
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Builder알림창에 들어가는 다이얼로그 생성
			final ShareDialog dialog = new ShareDialog(context,
					R.style.ShareDialog);
			// Inflated with a null parent, so the layout params are supplied explicitly when the
			// view is added.
			View layout = inflater.inflate(R.layout.viewer_res_layout_share_dialog, null);
			// dialog에 inflate한 내용물을 담음
			dialog.addContentView(layout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			
			/* ClickListerner Settings */
			
			// Facebook
			if(facebookButtonClickListener !=null)
			{
				// Any icon without a listener gets no click handler and does nothing when tapped.
				layout.findViewById(R.id.iv_facebook).
						setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								// Click하는 View의 ClickListerner를 재정의
								facebookButtonClickListener.onClick(dialog,
									 DialogInterface.BUTTON_POSITIVE);
							}
						});
			}

			// Twitter
			if(twitterButtonClickListener !=null)
			{
				layout.findViewById(R.id.iv_twitter).
				setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						twitterButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			// Email
			if(emailButtonClickListener !=null)
			{
				layout.findViewById(R.id.iv_email).
				setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						emailButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			
			// Wired whether or not any share listener was set.
			layout.findViewById(R.id.iv_close).
				setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

			
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
