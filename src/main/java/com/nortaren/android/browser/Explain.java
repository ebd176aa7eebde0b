/*
 * Shows a sequence of help pictures in a full-screen gallery with back, forward and skip buttons.
 * onCreate first fills the adapter with one bitmap-less placeholder per entry of landscapeImgs and
 * records each page's list index in dataList; loadHelp then decodes each asset and swaps it in at
 * that index, so the two steps must run in that order. The portrait or landscape name set is
 * chosen by comparing display width and height, and the page held in the static mPosition is
 * decoded first. Selection changes drive the button states, and onDestroy stores the selected page
 * back into mPosition and recycles the bitmaps. The two AsyncTask classes repeat the placeholder
 * and decode steps, doing their list changes in onProgressUpdate on the main thread.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Explain extends Activity implements View.OnTouchListener,View.OnClickListener,AdapterView.OnItemSelectedListener{

	/**
	 * Touches on this gallery come back through onTouch and onTouchEvent to gridView.onTouchEvent.
	 */
	private BetterGallery gridView;
	private CustomPictureAdaper pictureAdapter;

	/**
	 * Maps a page's image ID to its index in the adapter's itemList. Loading looks an ID up here
	 * and unboxes the result, so a missing entry throws NullPointerException; placeholders must be
	 * added before any bitmap is placed.
	 */
	private Map<Integer,Integer> dataList=new HashMap<Integer,Integer>();
	private Context context;
	private ImageButton back;	
	private ImageButton forward;
	private ImageButton exit;
	/**
	 * Static, so it outlives this activity: onDestroy writes the selected page here and the next
	 * instance selects and decodes that page first.
	 */
	public static  int mPosition;
	/**
	 * Last position reported by onItemSelected; back and forward step from it.
	 */
	private int mSelectPosition;
    boolean mLoadMtest;
  /**
   * Both arrays are read with the same index, while the loops are bounded by landscapeImgs.length,
   * so portraitImgs needs at least as many entries.
   */
  private String[] landscapeImgs={"help1.jpg","help2.jpg"};
  private String[] portraitImgs={"help1.jpg","help2.jpg"};
	Display display;
	int orientation;
	private Resources mRes;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRes = getResources();
		setContentView(R.layout.explain);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		orientation = display.getOrientation();

		// Sets the window background's alpha to 0, so the decor background is not drawn.
		getWindow().getDecorView().getBackground().setAlpha(0);
		
		context=this;
		gridView=(BetterGallery)findViewById(R.id.battergridView);
		
		back=(ImageButton)findViewById(R.id.back);
		forward=(ImageButton)findViewById(R.id.forward);
		exit=(ImageButton) findViewById(R.id.exit);	
        exit.setVisibility(View.VISIBLE);
        forward.setVisibility(View.VISIBLE);
		
		back.setOnClickListener(this);
		forward.setOnClickListener(this);
		exit.setOnClickListener(this);	

        exit.setImageResource(R.drawable.skip_selector);
		
		pictureAdapter=new CustomPictureAdaper();
		gridView.setAdapter(pictureAdapter);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnTouchListener(this);
		gridView.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(),display.getHeight()));

        // initHelp must come first, since loadHelp finds each page's slot through dataList.
        initHelp();
        loadHelp();
	}

	/**
	 * With two names this adds placeholders with IDs 0 and 1 at indexes 0 and 1, mapping 0→0 and
	 * 1→1. It refreshes the adapter and selects mPosition once, after the last one is added.
	 */
	private void initHelp(){
	    int mCurrent = 0;
        for (int i=0;i<landscapeImgs.length;i++){
            CustomBitmap cb=new CustomBitmap(null,i);
            pictureAdapter.itemList.add(cb);
			dataList.put(cb.getImageID(), pictureAdapter.itemList.size()-1);
            // mCurrent always equals i here, so the condition is met only on the final pass.
            if (mCurrent==(landscapeImgs.length-1)){
                pictureAdapter.notifyDataSetChanged();
                gridView.setSelection(mPosition);
            }
            mCurrent++;
        }
	}
	
	/** Decodes a help picture, closing its asset stream. */
	private Bitmap decodeAsset(String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	private void loadHelp(){
        int mCurrent = 0;
        BitmapFactory.Options opts = new BitmapFactory.Options(); 
        opts.inDensity = mRes.getDisplayMetrics().densityDpi;
        opts.inTargetDensity =  mRes.getDisplayMetrics().densityDpi;
        // Load the currently selected page first
        if (mPosition != 0){
            Bitmap image=null;
            try {
                // Width less than height selects the portrait set; a square display takes the
                // landscape names.
                if (display.getWidth() < display.getHeight()){
                    image=decodeAsset(portraitImgs[mPosition]);
                }else{
                    image=decodeAsset(landscapeImgs[mPosition]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A failed decode leaves the placeholder in place, and getView shows it as an empty
            // image.
            if(image!=null){
                CustomBitmap cb = new CustomBitmap(image, mPosition);
                int realIndex=dataList.get(cb.getImageID());
                pictureAdapter.itemList.set(realIndex, cb);
              // mCurrent is never changed in this method, so each decoded page takes the
              // notifyDataSetChanged branch.
              if(mCurrent==0 || mCurrent==1 || mCurrent==2){
                  pictureAdapter.notifyDataSetChanged();
              }else{
                  gridView.setDataSetChanged(true);
              }
            }
        }
        for (int i=0;i<landscapeImgs.length;i++){
            // Skips the page already decoded above; when mPosition is 0, page 0 is handled here
            // like any other.
            if (mPosition != 0 && i == mPosition){
                continue;
            }
            Bitmap image=null;
            try {
                if (display.getWidth() < display.getHeight()){
                    image=decodeAsset(portraitImgs[i]);
                }else{
                    image=decodeAsset(landscapeImgs[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(image!=null){
                CustomBitmap cb = new CustomBitmap(image, i);
                int realIndex=dataList.get(cb.getImageID());
                pictureAdapter.itemList.set(realIndex, cb);
	            if(mCurrent==0 || mCurrent==1 || mCurrent==2){
	                pictureAdapter.notifyDataSetChanged();
	            }else{
	                gridView.setDataSetChanged(true);
	            }
            }
        }	    
	}
	
	/**
	 * Pairs a bitmap, which is null for a placeholder, with the page index that keys dataList.
	 */
	class CustomBitmap extends GestureDetector.SimpleOnGestureListener{
		private Bitmap bitmap;
		private int imageID;

		private CustomBitmap(Bitmap bitmap, int imageID){
			this.bitmap=bitmap;
			this.imageID=imageID;
		}
		public boolean isExistBitmap() {
			if(bitmap!=null){
				return true;
			}else{
				return false;
			} 
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public int getImageID() {
			return imageID;
		}
		public void setImageID(int imageID) {
			this.imageID = imageID;
		}
	}

	public boolean onDown(MotionEvent e) {
	    
	    return false;
	}
	
	/**
	 * The gallery's touch listener returns this result, so when the gallery consumes an event, its
	 * dispatch does not call its onTouchEvent a second time.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gridView.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return onTouchEvent(event);
	}
	
	/**
	 * itemList is changed directly by the loaders in the outer class, which must then notify the
	 * adapter themselves.
	 */
	class CustomPictureAdaper extends BaseAdapter{
	    private List<CustomBitmap> itemList=new ArrayList<CustomBitmap>();

	    private final int resourceID;
	    private final int ImageID;

	    CustomPictureAdaper() {
	        this.resourceID = R.layout.choose_resource_item_with_checkbox;
	        this.ImageID = R.id.choose_resource_item_imageView;
	    }

	    public int getCount() {
	    	return itemList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	    	return itemList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	    	return position;
	    }

	    /**
	     * A recycled row is reused, and a placeholder gets a null bitmap so that a picture left
	     * over from another position is cleared.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {

	        // First time Init
	        if (convertView == null) {
	            convertView = LayoutInflater.from(context).inflate(resourceID, null);
	        }
	    	       
	        CustomBitmap cb = itemList.get(position);
	        
	        if(cb.isExistBitmap()){
	        	((ImageView)convertView.findViewById(ImageID)).setImageBitmap(cb.getBitmap());
	        }else{
	        	((ImageView)convertView.findViewById(ImageID)).setImageBitmap(null);
	        }

	        return convertView;
	    }
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
		    // Back only moves from a position above 0, for example from 1 to 0.
		    if (mSelectPosition > 0 && mSelectPosition <= pictureAdapter.getCount()){
		        gridView.setSelection(mSelectPosition-1);
		    }
			break;
		case R.id.forward:
		    // Forward stops at count - 1; with two pages it moves from 0 to 1 only.
		    if (mSelectPosition >=0 && mSelectPosition < (pictureAdapter.getCount()-1)){
                gridView.setSelection(mSelectPosition+1);
            }
			break;
		case R.id.exit:
		    mLoadMtest = true;
            finish();
			break;
		default:
			break;
		}
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The selection is saved before the bitmaps are recycled, so reopening the help starts on
        // the same page.
        mPosition = gridView.getSelectedItemPosition();
        for (int i=0; i < pictureAdapter.getCount();i++){
            CustomBitmap cb = (CustomBitmap)pictureAdapter.getItem(i);
            // Placeholders have no bitmap and are skipped. Recycled bitmaps can no longer be
            // drawn.
            if (cb.isExistBitmap()) cb.getBitmap().recycle();
        }
    }
    
	/**
	 * doInBackground only builds placeholders; itemList and dataList are changed in
	 * onProgressUpdate on the main thread. Each publishProgress passes one value, so mCurrent
	 * counts pages and the selection is applied after the last one.
	 */
	class InitAdapterTask extends AsyncTask<Object,CustomBitmap,Object>{
	    private int mCurrent;
		@Override
		protected Object doInBackground(Object... params) {
			// Raises the worker thread to the urgent audio priority while it runs.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Log.e("ZJAA","PPPPPPPPPPPPPPPPPPPPPPPPP0-0");
			for (int i=0;i<landscapeImgs.length;i++){
				CustomBitmap cb=new CustomBitmap(null,i);
				publishProgress(cb);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(CustomBitmap ... values) {
			for(CustomBitmap cb:values){
				pictureAdapter.itemList.add(cb);
				dataList.put(cb.getImageID(), pictureAdapter.itemList.size()-1);
			}
            if (mCurrent==(landscapeImgs.length-1)){
                pictureAdapter.notifyDataSetChanged();
                gridView.setSelection(mPosition);
            }
            mCurrent++;
			super.onProgressUpdate(values);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	    mSelectPosition = position;
	    // The first page hides back and the last hides forward and shows the ok image. With a
	    // single page, position 0 matches the first branch, so forward stays visible.
	    if (position == 0){
            back.setVisibility(View.GONE);
            forward.setVisibility(View.VISIBLE);
            exit.setImageResource(R.drawable.skip_selector);
        }else if(position == (pictureAdapter.getCount()-1)){
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.GONE);
            exit.setImageResource(R.drawable.ok_btn);
        }else{
            back.setVisibility(View.VISIBLE);
            forward.setVisibility(View.VISIBLE);
            exit.setImageResource(R.drawable.skip_selector);
        }
	}   
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	    
	}
    /**
     * Decodes in the background in the same order as loadHelp and publishes each bitmap.
     * onProgressUpdate places it at the index stored in dataList, so the placeholders must already
     * exist.
     */
    class CustomLoadTask extends AsyncTask<Integer,CustomBitmap,Object>{
        public  int id ;
        public String filePath ;

        private int mCurrent;
        @Override
        protected Object doInBackground(Integer... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Log.e("ZJAA","PPPPPPPPPPPPPPPPPPPPPPPPP0-1");
            BitmapFactory.Options opts = new BitmapFactory.Options(); 
            opts.inDensity = mRes.getDisplayMetrics().densityDpi;
            opts.inTargetDensity =  mRes.getDisplayMetrics().densityDpi;
            if (mPosition != 0){
                Bitmap image=null;
                try {
                    if (display.getWidth() < display.getHeight()){
                        image=decodeAsset(portraitImgs[mPosition]);
                    }else{
                        image=decodeAsset(landscapeImgs[mPosition]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(image!=null){
                    publishProgress(new CustomBitmap(image, mPosition));
                }               
            }
            for (int i=0;i<landscapeImgs.length;i++){
                if (mPosition != 0 && i == mPosition){
                    continue;
                }
                Bitmap image=null;
                try {
                    if (display.getWidth() < display.getHeight()){
                        image=decodeAsset(portraitImgs[i]);
                    }else{
                        image=decodeAsset(landscapeImgs[i]);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(image!=null){
                    publishProgress(new CustomBitmap(image, i));
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(CustomBitmap ... values) {
            for(CustomBitmap cb:values){
                int realIndex=dataList.get(cb.getImageID());
                    pictureAdapter.itemList.set(realIndex, cb);

                // mCurrent is never changed in this task, so every update calls
                // notifyDataSetChanged.
                if(mCurrent==0 || mCurrent==1 || mCurrent==2){
                    pictureAdapter.notifyDataSetChanged();
                }else{
                    gridView.setDataSetChanged(true);
                }
            }
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

    }
}
