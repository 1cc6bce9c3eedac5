/*
 * Draws the reading page and handles touches on it in two ways. In drag mode, handleTouch and
 * computeScroll add finger or Scroller movement into scrollOffset.x, and onDraw slides
 * currentBitmap and adjacentBitmap by that offset. In selecting mode, a tap is mapped through
 * PageRenderer's line layout to a sentence, outlined with highlightRect and, on release, handed
 * with its byte position to a TranslateDialog. Pages are rendered into two alternating buffers
 * from getBitmaps, and setBitmaps chooses which ones to show and resets the offset.
 */
package com.rentebex.dict.ecreader.bookview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.rentebex.dict.ecreader.activity.ReadAvtivity;
import com.rentebex.utils.StringUtils;

import app.reader.page.PageRenderer;

import reader.dialog.TranslateDialog;

public class PageWidget extends View 
{

	private int screenWidth		= 480;			// 手机屏的宽度
	private int screenHeight	= 800;			// 手机屏的高度
	private int halfWidth = screenWidth/2;		// 屏的宽度的一半

	private Bitmap currentBitmap	= null;		// 当前的页
	private Bitmap adjacentBitmap	= null;		// 对面页

	private Paint fillPaint;					// 填充画笔
	private Paint outlinePaint;					// 轮廓画笔

	private Scroller scroller;					// 滚动对象
	private PointF touchPoint	= new PointF();	// 拖拽点
	/**
	 * True when the drag began in the left half (see updateDirection); it decides which way onDraw
	 * slides and animateToEdge finishes.
	 */
	private boolean isForward;					// 是否朝前翻阅
	/**
	 * Only x is used: the sum of (previous x − current x) over every move and scroll step, so
	 * dragging right makes it negative.
	 */
	private Point scrollOffset	= new Point();	// 偏移点
	private final int padding = 5;
	/**
	 * 0 draws one buffer, with no sliding and no drags; 1 slides two pages horizontally.
	 */
	public int pageMode = 1;		// 翻页模式

	// 高亮矩形区域
	private Rect highlightRect = new Rect();
	private PageRenderer pageConfig;
	
	private ReadAvtivity activity;
	/**
	 * Switches handleTouch from page dragging to sentence picking, and makes onDraw outline
	 * highlightRect.
	 */
	public   boolean selecting = false;
	
	public PageWidget(ReadAvtivity activity, int w, int h) 
	{
		super(activity);
		this.activity = activity;

		screenWidth		= w;
		screenHeight	= h;
		halfWidth 		= screenWidth/2;

		// pageBitmaps is declared further down, but its field initializer runs before this body,
		// so the array already exists here.
		pageBitmaps[0] = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		pageBitmaps[1] = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

		currentBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		adjacentBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);

		outlinePaint = new Paint();
		outlinePaint.setColor(0x99990000);
		outlinePaint.setStrokeWidth(2);
		outlinePaint.setStyle(Paint.Style.STROKE);

		scroller = new Scroller(this.getContext());
		
		// 初始化的时候就调出这个对象
		pageConfig = PageRenderer.getInstance();
	}

	@Override	// 计算滚动时的偏移
	public void computeScroll() 
	{
		super.computeScroll();
		// Once the Scroller finishes, no further redraw is posted, so the animation stops here.
		if (scroller.computeScrollOffset() == false)
			return;

		float x = touchPoint.x;
		touchPoint.x = scroller.getCurrX();
		scrollOffset.x += (int) (x - touchPoint.x);

		this.postInvalidate();
	}
	
	/**
	 * 判断点是否处在翻页区域
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isInEdgeZone(float x, float y)
	{
		// The left margin width serves as the edge zone on both sides, and y is ignored; with
		// width 480 and margin 20, x < 20 or x > 460 counts.
		int h = pageConfig.marginLeft;
		
		return (x < h || x > screenWidth - h);
	}

	/**
	 * 滚动到边缘 
	 * @param duration 滚动时长
	 */
	private void animateToEdge(int duration) 
	{
		// dx is chosen so the finished animation leaves scrollOffset.x at −screenWidth going
		// forward and +screenWidth going back. Example, width 480: a forward drag from 100 to 300
		// leaves offset −200 and touchPoint 300, so dx = 280 and the scroll adds −280, ending at
		// −480.
		int dx = 0;
		if (isForward)	dx = screenWidth + scrollOffset.x;
		else			dx = -screenWidth + scrollOffset.x;
		
		scroller.startScroll((int) touchPoint.x, 0, dx, 0, duration);
	}
	
	// 直接翻阅页面
	public void flipPage(boolean isNext)
	{
		highlightRect.set(0, 0, 0, 0);
		
		float x = 0;
		// Starting at x 0 makes updateDirection choose forward, and starting at screenWidth
		// chooses backward.
		if (!isNext)	x = screenWidth;
		updateDirection(x, 0);
		int speed = 1200;
		animateToEdge(speed);

		postInvalidate();
	}
	
	/**
	 * 停止滚动动画
	 */
	public void stopScroll() 
	{
		if (scroller.isFinished()) return;

		scroller.abortAnimation();
	}

	/* 传给翻译对话框的消息处理器 */
	public Handler handler;

	// 处理翻阅事件
	public boolean handleTouch(MotionEvent event)
	{
		if(!selecting)
		{
			// ACTION_DOWN falls to default without setting touchPoint, so updateDirection must
			// have set the drag start before the first move.
			switch (event.getAction()) 
			{
				case MotionEvent.ACTION_MOVE:
	
					// 上下模式不处理移动事件
					if (pageMode == 0) return true;
	
					float x = touchPoint.x;
					touchPoint.x = event.getX();
					scrollOffset.x += (int) (x - touchPoint.x);
					break;
	
				case MotionEvent.ACTION_UP:
	
					// 上下模式不处理移动事件
					if (pageMode == 0) break;
					
					int speed = 1200;
					animateToEdge(speed);
					break;

				default:
					return true;
			}

			postInvalidate();
			return true;
		}
		else
		{
			int action = event.getAction();
			
			// 点击到了翻页区域
			if (action == MotionEvent.ACTION_UP && isInEdgeZone(event.getX(), event.getY()))
			{
				highlightRect.set(0, 0, 0, 0);

				// 上下模式不处理移动事件
				if (pageMode != 0)
				{
					int speed = 1200;
					animateToEdge(speed);
				}
				
				postInvalidate();
				return true;
			}

			// x方向坐标
			float x = event.getX();
			x -= pageConfig.marginLeft;
				
			// y方向坐标
			int y = (int)event.getY();

			// 绝对y坐标
			int h = y - pageConfig.marginTop;
			int lineIdx = h / pageConfig.lineHeight;
			if (h % pageConfig.lineHeight <= 0)
				-- lineIdx;
			
			// 超出行数的取最后一行
			if (lineIdx >= pageConfig.lines.size())
			{
				lineIdx = pageConfig.lines.size() - 1;
			}
			if (lineIdx < 0)
			{
				if (pageConfig.lines.isEmpty())
					return true;
				lineIdx = 0;
			}
				
			// 当前行
			String line = pageConfig.lines.get(lineIdx);

			/* --------------------------------------------- 判断高亮矩形坐标 --------------------------------------------- */
			// 取到字符串起始、结束索引
			float[] arr	= {0};
			// breakText counts how many characters fit in width x, which gives the character index
			// under the finger.
			int count = pageConfig.textPaint.breakText(line, true, x, arr);
			
			int start	= StringUtils.findSentenceStart(line, count);
			int end		= StringUtils.findSentenceEnd(line, count);
			
			if (start < 0) start = 0;
			if (end > line.length()) end = line.length();
			
			// This is the only path that returns false.
			if(start>=end)
			{
				highlightRect.set(0, 0, 0, 0);
				return false;
			}
			String sentenceToTrans = line.substring(start, end).trim();
				
			// 字符串的起始x坐标
			int sentenceStartX = 10;
			// A sentence that starts the line uses a fixed x of 10; otherwise x is the measured
			// prefix width (reported in arr[0]) plus the left margin.
			if (start > 0)
			{
				pageConfig.textPaint.breakText(line.substring(0, start), true, (float)pageConfig.textWidth, arr);
				sentenceStartX = (int)arr[0] + pageConfig.marginLeft;
			}
			
			// 字符串的终止x坐标
			pageConfig.textPaint.breakText(line.substring(0, end), true, (float)pageConfig.textWidth, arr);
			int sentenceStopX	= (int)arr[0] + pageConfig.marginLeft;

			// 字符串的起始、终止y坐标
			int sentenceStartY	= lineIdx * pageConfig.lineHeight + pageConfig.marginTop + pageConfig.baseline + pageConfig.lineSpacing;
			int sentenceStopY	= sentenceStartY + pageConfig.textSize;
			
			// 设置矩形的坐标, 准备高亮显示
			highlightRect.set(sentenceStartX - padding, sentenceStartY - padding, sentenceStopX + padding, sentenceStopY);
			
			postInvalidate();

			/* --------------------------------------------- 抬起时弹出翻译对话框 --------------------------------------------- */
			if (action == MotionEvent.ACTION_UP)
			{
				// 计算句子之前的字节数
				int sentenceLengthBefore = 0;
				// Adds the UTF-8 byte lengths of the earlier lines, then the sentence prefix, then
				// readStart; earlier lines of 30 and 42 bytes, a 6-byte prefix and readStart 1000
				// give 1078.
				for (int i = 0; i < lineIdx; ++i)
				{
					try
					{
						sentenceLengthBefore += pageConfig.lines.get(i).getBytes("utf-8").length;
					}
					catch(Exception e)
					{
					}
				}
				try
				{
					sentenceLengthBefore += line.substring(0, start).getBytes("utf-8").length;
					
					// 加上本页的起始位置
					sentenceLengthBefore += pageConfig.readStart;
				}
				catch(Exception e)
				{
				}

				// 将句子和位置传递给翻译对话框
				TranslateDialog handler = new TranslateDialog(activity);
				
				// The local named handler shadows the field; this.handler is the field that is
				// passed on.
				handler.setSentence(sentenceToTrans);
				handler.setPagePosition(sentenceLengthBefore);
				handler.setHandler(this.handler);
				handler.show();
			}
			
			return true;
		}
	}

	/**
	 * 更新拖拽点 
	 * @return 是否朝前翻阅
	 */
	public boolean updateDirection(float x, float y) 
	{
		touchPoint.x = x;
		// A start at or left of the middle means forward: width 480 gives forward for x 240 and
		// backward for x 241.
		isForward = !(x > halfWidth);
		
		return isForward;
	}
	
	/* 图片的引用 */
	private Bitmap pageBitmaps[] = new Bitmap[2];
	private boolean bitmapIndex = true;
	
	public Bitmap getBitmaps() 
	{
		// Flips first, then returns, so calls alternate 0, 1, 0; bitmapIndex then names the newest
		// buffer, which onDraw and setBitmaps use.
		bitmapIndex = !bitmapIndex;
		int i = bitmapIndex? 1: 0;
		return pageBitmaps[i];
	}

	/* 画图过程 */
	@Override 
	protected void onDraw(Canvas canvas) 
	{
		// 只需要一个页面
		if (pageMode == 0)
		{
			int i = bitmapIndex? 1: 0;
			canvas.drawBitmap(pageBitmaps[i], 0, 0, fillPaint);
		}
		else if (pageMode == 1)
		{	
			// 是否往前翻书
			if (isForward) 
			{
				// Offset −120 on width 480 draws current at 120 and adjacent at −360; a positive
				// offset pins it at 0 and hides the adjacent page.
				int left = scrollOffset.x > 0 ? 0 : -scrollOffset.x;
				if(currentBitmap!=null)	canvas.drawBitmap(currentBitmap, left, 0, fillPaint);
				
				if(adjacentBitmap != null && left!=0)	canvas.drawBitmap(adjacentBitmap, left-screenWidth, 0, fillPaint);
			} 
			else 
			{	
				// Mirror case: offset 120 draws current at −120 and adjacent at 360.
				int left = scrollOffset.x < 0 ? 0 : -scrollOffset.x;
				if(currentBitmap!=null) canvas.drawBitmap(currentBitmap, left, 0, fillPaint);
	
				if(adjacentBitmap != null && left!=0)	canvas.drawBitmap(adjacentBitmap, left+screenWidth, 0, fillPaint);
			}
		}
		
		// 要高亮显示的矩形
		if (selecting)
		{
			canvas.drawRect(this.highlightRect, outlinePaint);
		}
	}

	public void recycleBitmaps() 
	{
		try
		{
			if (pageBitmaps[0] != null)
			{
				pageBitmaps[0].recycle();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (pageBitmaps[1] != null)
			{
				pageBitmaps[1].recycle();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// After this the array is null, so getBitmaps, setBitmaps and single-page drawing would
		// throw; call it last.
		pageBitmaps 	= null;
		currentBitmap	= null;
		adjacentBitmap = null;
	}

	public void setBitmaps(boolean flipPage)
	{
		// 需要切换到另一页
		if (flipPage)
		{
			// The previously shown buffer stays current, and the newest becomes the adjacent page
			// that slides in.
			int i = bitmapIndex? 1: 0;
			
			currentBitmap	= pageBitmaps[i ^ 1];
			adjacentBitmap	= pageBitmaps[i];
		}
		else
		{
			int i = bitmapIndex? 1: 0;
			currentBitmap	= pageBitmaps[i];
			adjacentBitmap	= null;
		}
		
		scrollOffset.x = 0;
	}
}
