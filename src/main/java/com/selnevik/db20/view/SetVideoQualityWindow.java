/*
 * A bottom popup with three buttons whose labels come from the night-vision auto, on and off
 * strings. All three buttons share the caller's click listener, so the caller tells them apart by
 * view id and decides when to dismiss after a choice. The index argument marks the current choice
 * by colouring that button blue. Touches on the popup's own view above the button container
 * dismiss it.
 */
package com.selnevik.db20.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.meltazo.h4plus.R;

public class SetVideoQualityWindow extends PopupWindow  { 
    

	private View mMenuView;
	private Button one_btn,two_btn,three_btn;
	 private int mode;
	/**
	 * index 0, 1 and 2 highlight the first, second and third button; any other value, such as -1,
	 * leaves all three black.
	 */
	public SetVideoQualityWindow(Context context,View.OnClickListener itemsOnClick,int index) {  
	        super(context);  
	        LayoutInflater inflater = (LayoutInflater) context  
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        // Inflated with no parent, so the popup's size comes from the setWidth and setHeight
	        // calls below rather than from the layout's root.
	        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);  
	        	  
	        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
	        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
			three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
			one_btn.setText(R.string.db20_night_vision_auto);
			two_btn.setText(R.string.db20_night_vision_open);
			three_btn.setText(R.string.db20_night_vision_off);
	        three_btn.setOnClickListener(itemsOnClick);  
	        two_btn.setOnClickListener(itemsOnClick);  
	        one_btn.setOnClickListener(itemsOnClick);  
	          
	        this.setContentView(mMenuView);  
	        this.setWidth(LayoutParams.FILL_PARENT);  
	        this.setHeight(LayoutParams.WRAP_CONTENT);  
	        this.setFocusable(true);  
	        this.setAnimationStyle(R.style.AnimBottom);  
	        // A fully transparent ColorDrawable gives the window a background without drawing
	        // anything over the area around the buttons.
	        ColorDrawable dw = new ColorDrawable(0x00000000);  
	        this.setBackgroundDrawable(dw);  
	          
	        // Dismiss when the user taps above the button area
	        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
	              
	            public boolean onTouch(View v, MotionEvent event) {  
	                  
	                // getTop is measured in mMenuView's coordinates, the same space as event.getY
	                // here, because the listener sits on mMenuView. For example, with the
	                // container's top at 600px, releasing at y=300 dismisses and releasing at
	                // y=700 does not.
	                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop(); 
	                int y=(int) event.getY();  
	                if(event.getAction()==MotionEvent.ACTION_UP){  
	                    if(y<height){  
	                        dismiss();  
	                    }  
	                }               
	                // Every touch that reaches mMenuView is consumed, including the down and move
	                // events that never dismiss.
	                return true;  
	            }  
	        });  
	        
	        // All three are reset to black first so that the switch below only has to recolour the
	        // selected one.
	        one_btn.setTextColor(context.getResources().getColor(R.color.black));
	        two_btn.setTextColor(context.getResources().getColor(R.color.black));
	        three_btn.setTextColor(context.getResources().getColor(R.color.black));
	        switch (index) {
			case 0:
				one_btn.setTextColor(context.getResources().getColor(R.color.db20_blue));
				break;
			case 1:
				two_btn.setTextColor(context.getResources().getColor(R.color.db20_blue));
				break;
			case 2:
				three_btn.setTextColor(context.getResources().getColor(R.color.db20_blue));
				break;

			default:
				break;
			}
	    }  



		

}
