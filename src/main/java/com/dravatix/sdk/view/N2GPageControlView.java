/*
 * Draws a strip of page-indicator dots that follows the item count and position of a sibling
 * gallery. The setters provide the target index, dot size and two image names, and then
 * startOperation searches the parent's children for an IN2GAdapterView whose getIndex equals
 * target. It builds one Dot per item in a centred LinearLayout and selects the dot for the
 * gallery's current position. select keeps one dot selected at a time, and each Dot draws images
 * loaded from path through a StateListDrawable keyed on the selected state.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravatix.sdk.N2GUtils;

import java.util.ArrayList;

public class N2GPageControlView extends RelativeLayout implements IN2GView{

	/**
	 * Dot size in pixels, used both for each dot's layout params and for Dot.onMeasure.
	 */
	private int 	imageWidth,imageHeight;
	/**
	 * target is matched against sibling getIndex values, and path is the base passed to
	 * N2GUtils.getBitmap for both images.
	 */
	private String 	target,selectImage,normalImage,path;
	/**
	 * Stays null until startOperation finds a target with at least one item, which is why select
	 * checks it first.
	 */
	private ArrayList<Dot> dots;
	
	public N2GPageControlView(Context context,String path) {
		super(context);
		this.path = path;
	}
	/**
	 * Once layout params are set, the measured size is taken directly from their width and height,
	 * replacing what RelativeLayout computed.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ViewGroup.LayoutParams p = getLayoutParams();
		if(p!=null){
			setMeasuredDimension(p.width, p.height);
		}
	}
	@Override
	public void startOperation() {
		int count = 0;
		LinearLayout main = new LinearLayout(getContext());
		RelativeLayout.LayoutParams mainLps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLps.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Only this view's siblings are searched for the gallery.
		ViewGroup parent = (ViewGroup)getParent();
		View targetView = null;
		if(parent!=null){
			// The loop never breaks, so if several siblings share the target index, the last one
			// in child order is used.
			for (int i = 0; i < parent.getChildCount(); i++) {
				if(parent.getChildAt(i) instanceof IN2GAdapterView){
					if(target!=null && target.equals(((IN2GAdapterView)parent.getChildAt(i)).getIndex())){
						targetView = parent.getChildAt(i);
					}
				}
			}
		}
		// Any other adapter view type leaves LinearLayout's default horizontal orientation.
		if(targetView instanceof N2GGallery){
			main.setOrientation(LinearLayout.HORIZONTAL);
		}else if(targetView instanceof N2GVerticalGallery){
			main.setOrientation(LinearLayout.VERTICAL);
		}
		main.setLayoutParams(mainLps);
		if(targetView!=null){
			if(((IN2GAdapterView)targetView).getItemCount()>0){
				count = ((IN2GAdapterView)targetView).getItemCount();
			}
			if(count>0){
				dots = new ArrayList<N2GPageControlView.Dot>();
				for (int i = 0; i < count; i++) {
					// Each dot has its own params, so margins given to a middle dot stay on it.
					LinearLayout.LayoutParams dotLps = new LinearLayout.LayoutParams(imageWidth,imageHeight);
					Dot dot = new Dot(getContext());
					// Only middle dots get margins, so with 3 dots only dot 1 gets 5 px on each
					// side, giving 5 px gaps and flush ends; with 1 or 2 dots no margins are set.
					if(i!=0 && i!=count-1){
						if(targetView instanceof N2GGallery){
							dotLps.leftMargin = 5;
							dotLps.rightMargin = 5;
						}else if(targetView instanceof N2GVerticalGallery){
							dotLps.topMargin = 5;
							dotLps.bottomMargin = 5;
						}						
					}
					dot.setLayoutParams(dotLps);
					// No pressed image is passed, so dots have only normal and selected looks.
					dot.setSelector(normalImage, null, selectImage);
					dots.add(dot);
				}
				for (Dot dot : dots) {
					main.addView(dot);
				}
				addView(main);
			}
			// Syncs the initial selection with the gallery's current position.
			if(targetView instanceof N2GGallery){
				select(((N2GGallery)targetView).getSelectedItemPosition());
			}else if(targetView instanceof N2GVerticalGallery){
				select(((N2GVerticalGallery)targetView).getFirstVisiblePosition());
			}
			
		}
	}

	@Override
	public void stopOperation() {}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public int getImageWidth() {
		return imageWidth;
	}
	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getImageHeight() {
		return imageHeight;
	}
	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	public String getSelectImage() {
		return selectImage;
	}
	public void setSelectImage(String selectImage) {
		this.selectImage = selectImage;
	}
	public String getNormalImage() {
		return normalImage;
	}
	public void setNormalImage(String normalImage) {
		this.normalImage = normalImage;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	@Override
	public boolean isHidden() {
		return false;
	}
	@Override
	public void setHidden(boolean isHidden) {}
	@Override
	public String getIndex() {
		return null;
	}
	@Override
	public void setIndex(String index) {
		
	}
	@Override
	public void requestAllowInterceptTouchEvent() {
		
	}
	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		
	}
	/**
	 * id must be from 0 to dots.size() - 1, or get throws; with 4 dots, select(2) selects dot 2
	 * and clears dots 0, 1 and 3.
	 */
	public void select(int id) {
		if(dots!=null && dots.size()>0){
			dots.get(id).setSelected(true);
			for (int i = 0; i < dots.size(); i++) {
				if(i!=id){
					dots.get(i).setSelected(false);
				}
			}
		}
	}
	private class Dot extends View implements IN2GSeletor{
		public Dot(Context context) {
			super(context);
		}
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// The dot is always measured at the configured image size, whatever spec the
			// LinearLayout passes.
			setMeasuredDimension(N2GPageControlView.this.imageWidth, N2GPageControlView.this.imageHeight);
		}
		@Override
		public void setSelector(String normal, String pressed, String seleted) {
			StateListDrawable drawable = new StateListDrawable();
			// With a null path the background is left untouched, so the dot shows no image.
			if(path!=null){
				if(normal!=null){
					Bitmap normalBitmap = N2GUtils.getBitmap(path, normal);
					drawable.addState(new int[]{-android.R.attr.state_selected}, new BitmapDrawable(getResources(), normalBitmap));
				}
				if(pressed!=null){
					Bitmap pressedBitmap = N2GUtils.getBitmap(path, pressed);
					drawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), pressedBitmap));				
				}
				if(seleted!=null){
					Bitmap seletedBitmap = N2GUtils.getBitmap(path, seleted);
					drawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(getResources(), seletedBitmap));
				}
				setBackgroundDrawable(drawable);
			}
		}
		
	}
}
