/*
 * Represents one tab's cell in the overview, a RelativeLayout whose tab_title, tab_image and
 * tab_close children come from its layout and are looked up by id on each call. setTab stores the
 * tab and refreshes the title and thumbnail. A tab showing the homepage gets an empty title and a
 * default image instead of its own title and screenshot. Close and add clicks are passed to the
 * listener interfaces, and position is stored for the owner to read back.
 */
package com.nortaren.android.browser.taboverview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortaren.android.browser.R;
import com.nortaren.android.browser.Tab;

public class TOLayoutView extends RelativeLayout {

	private Tab mTab;
	private Context mContext;
	private int position;
	private ImageView close;

	public TOLayoutView(Context context) {
		super(context);
		mContext = context;
	}

	public TOLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public TOLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void setPosition(int mposition) {
		position = mposition;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * updateInfo and updateThumb both read mTab, so a tab must be set here before either is called
	 * on its own.
	 */
	public void setTab(Tab tab) {
		mTab = tab;
		updateInfo();
		updateThumb();
	}

	public void updateInfo() {
		TextView title = (TextView) findViewById(R.id.tab_title);

		if (mTab.getShowHomepage() == false) {
			title.setText(mTab.getTitle());
		} else {
			title.setText("");
		}
	}

	public void updateThumb() {
		ImageView thumb = (ImageView) findViewById(R.id.tab_image);

		if (mTab.getShowHomepage() == false) {
			thumb.setImageBitmap(mTab.getScreenshot());

		} else {
			thumb.setImageResource(R.drawable.default_taboverview);
		}
		// Requests a redraw of the thumb; unlike invalidate, postInvalidate may be called from any
		// thread.
		thumb.postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public Tab getTab() {
		return mTab;
	}

	public View getCloseButton() {
		close = (ImageView) findViewById(R.id.tab_close);
		return close;
	}

	/**
	 * The close view is found by id, so the layout must already be inflated into this view. If
	 * there is no tab_close child, no listener is set. The listener receives this cell, not the
	 * tab.
	 */
	public void setOnTabCloseListener(final OnCloseTabListener listener) {
		close = (ImageView) findViewById(R.id.tab_close);
		if (close != null) {
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onCloseTab(TOLayoutView.this);
				}
			});
		}
	}

	/**
	 * Attaches the add callback to whatever view is passed in, not to a child of this cell. A null
	 * view is ignored.
	 */
	public void setOnAddTabListener(View tlv, final OnAddTabListener listener) {
		if (tlv != null) {
			tlv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onAddTab();
				}
			});
		}
	}
	
	public interface OnAddTabListener {
		public void onAddTab();
	}

	public interface OnCloseTabListener {
		public void onCloseTab(View v);
	}
}
