/*
 * A scroll view that, on each draw, paints a fixed line of text in bold blue at (30, 40) and a
 * 20-pixel square from (10, 10) to (30, 30).
 */
package com.rentebex.dict.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ScrollView;

public class EtymaTreeView extends ScrollView {
	private Paint paint = new Paint();

	/**
	 * The constructor is protected, so only this package or subclasses can create instances. With
	 * no AttributeSet constructor, the view cannot be inflated from XML.
	 */
	protected EtymaTreeView(Context context) {  
        super(context);  
    }  
      
    @Override
    protected void onDraw(Canvas canvas) {  
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
            paint.setColor(Color.BLUE);  
            canvas.drawText("自定义View,canvas对象已经存在。", 30, 40, paint);  
                  
            canvas.drawRect(10, 10, 30, 30, paint);  
    } 
}
