/*
 * Shows one dropdown menu popup at a time from static methods, keeping the current window in a
 * static field. Each show call dismisses the previous window, builds a new MenuPopupWindow and
 * wires the caller's click listener to its item views. Unless the context is a finishing Activity,
 * it then shows the window under the anchor and sets showing. The array form inflates a caller
 * layout and fills texts from view-id to string-resource pairs. The list form inflates
 * menu_popup_container and fills up to six items found by generated ids.
 */
package me.evtatia.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

public class MenuPopup {
	/**
	 * Holds only the latest window; a new show call replaces it after dismissing the old one.
	 */
	private static MenuPopupWindow menuPopup;
    public static boolean showing = false;
    
    
	public static void showMenuWithArray(Context context, View anchor, int layoutId, 
    		View.OnClickListener clickListener, SparseIntArray textRes, int rows){
    	dismiss();
        
        menuPopup = new MenuPopupWindow(context, layoutId, textRes, rows);
        menuPopup.setItemClickListener(clickListener);
        menuPopup.bindTextResources(textRes);
        // When the Activity is finishing, the new window is built but never shown, and showing
        // stays false from the dismiss call above.
        if(context != null && context instanceof Activity && ((Activity)context).isFinishing()) 
        {
        	return;
        }
        // Offsets by -10 dp on both axes, converted to pixels for the current density.
        menuPopup.showAsDropDown(anchor, DisplayUtils.dpToPx(-10), DisplayUtils.dpToPx(-10));
        
        showing = true;
    }
    
    
    
    public static void showMenuWithList(Context context, View anchor, 
    		View.OnClickListener clickListener, List<String> textList, int rows){
    	dismiss();
        
        menuPopup = new MenuPopupWindow(context, textList, rows);
        menuPopup.setItemClickListenerForTexts(clickListener, textList);
        if(context != null && context instanceof Activity && ((Activity)context).isFinishing()) 
        {
        	return;
        }
        menuPopup.showAsDropDown(anchor, DisplayUtils.dpToPx(0), DisplayUtils.dpToPx(0));
        
        showing = true;
    }
    
    
    /**
     * Clears the flag before checking the window, so showing is false afterwards even when no
     * window exists.
     */
    public static void dismiss(){
        showing = false;
        
        if (menuPopup != null && menuPopup.isShowing())
            menuPopup.dismiss();
    }
    
    public static boolean isShowing() {
        return showing;
    }
    
    static public class MenuPopupWindow extends PopupWindow implements View.OnClickListener {
        private ViewGroup container;
        public View.OnClickListener clickListener;
        private Context context;
        
        /**
         * Attaches the listener to each direct child of the inflated layout, so every top-level
         * item reports its own view on click.
         */
        public void setItemClickListener(View.OnClickListener clickListener){
        	this.clickListener = clickListener;
        	if(container != null)
        	{
        		for(int i = 0; i < container.getChildCount(); i++ )
        		{
        			View v = container.getChildAt(i);
        			v.setOnClickListener(clickListener);
        		}
        	}
        }
        
        public void setItemClickListenerForTexts(View.OnClickListener clickListener, List<String> textList){
        	this.clickListener = clickListener;
        	if(container != null)
        	{
        		for(int i = 0; textList != null && i < textList.size(); i++ )
        		{
        			// Items are found by the ids menu_tv_0, menu_tv_1 and so on; an index with no
        			// matching view is skipped.
        			int resId = context.getResources().getIdentifier("menu_tv_" +i, "id",  context.getPackageName());
        			View textView = container.findViewById(resId);
        			if(textView != null)
        				textView.setOnClickListener(clickListener);
        		}
        	}
        }
        
        public MenuPopupWindow(Context context, int layoutId, SparseIntArray textRes, int rows) {
            super(context);                        
            this.context = context;
            container = (ViewGroup) View.inflate(context, layoutId, null);
            container.setFocusable(true);
            container.setFocusableInTouchMode(true);
            
            setContentView(container);
            setOutsideTouchable(true);
            // The window is menu_width_size wide and half that per row tall; for example, 200 px
            // wide with 3 rows gives a height of 300 px.
            setWidth((int) context.getResources().getDimension(
    				R.dimen.menu_width_size));
    		setHeight((int) (context.getResources().getDimension(
    				R.dimen.menu_width_size) / 2 * rows));
            setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_menu_bg));
        }
        
        public MenuPopupWindow(Context context, List<String> textList, int rows) {
            super(context);                        
            this.context = context;
            container = (ViewGroup) View.inflate(context, R.layout.menu_popup_container, null);
            container.setFocusable(true);
            container.setFocusableInTouchMode(true);
            
            setContentView(container);
            setOutsideTouchable(true);
            setWidth((int) context.getResources().getDimension(
    				R.dimen.menu_width_size));
    		// Uses the same row height as the other constructor plus arrow_height_size, with a
    		// transparent background so only the inflated layout's own drawing shows.
    		setHeight((int) (context.getResources().getDimension(
    				R.dimen.menu_width_size) / 2 * rows + context.getResources().getDimension(
        				R.dimen.arrow_height_size)));
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            
            fillTexts(textList);
        }
        
        public void fillTexts(List<String> textList) {
        	if(!ListUtils.isEmpty(textList))
        	{
        		// At most six slots exist. Slot i is shown with the i-th text when i is below the
        		// list size and hidden otherwise, and texts past the sixth are dropped. A slot
        		// without a menu_container_i view is left as it is.
        		for(int i = 0; i < 6; i++ )
            	{
        			int resId = context.getResources().getIdentifier("menu_tv_" +i, "id",  context.getPackageName());
            		TextView textView = (TextView) container.findViewById(resId);
            		
            		resId = context.getResources().getIdentifier("menu_container_" +i, "id",  context.getPackageName());
            		View container = (View)this.container.findViewById(resId);
            		
            		if(i < textList.size())
            		{
            			if(container != null){
                			container.setVisibility(View.VISIBLE);
                			textView.setText(textList.get(i));
                		}
            		} else{
            			if(container != null){
                			container.setVisibility(View.GONE);
                		}
            		}
            	}
        	}
			
		}



		/**
		 * Each key is a view id inside the container and each value is a string resource id; views
		 * that are not found are skipped.
		 */
		public void bindTextResources(SparseIntArray textRes) {
			if(textRes != null)
        	{
				for(int i = 0; i < textRes.size(); i++ )
            	{
					int key = textRes.keyAt(i);
            		TextView textView = (TextView) container.findViewById(key);
            		if(textView != null){
            			textView.setText(context.getString(textRes.get(key)));
            		}
            	}
        	}
			
		}

		/**
		 * Forwards the click and then closes this window; clickListener must be set before this is
		 * called.
		 */
		public void onClick(View v) {
            clickListener.onClick(v);
            dismiss();
        }
    }
}
