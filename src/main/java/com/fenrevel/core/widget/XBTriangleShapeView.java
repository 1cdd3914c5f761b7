/*
 * A RelativeLayout that paints a filled right triangle in its top-left corner, with both legs as
 * long as the view's width, in a color given by resource id.
 */
package com.fenrevel.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.fenrevel.core.R;

public class XBTriangleShapeView extends RelativeLayout{

	private int colorRes =R.color.xb_green;

	public XBTriangleShapeView(Context context) {
		super(context);
		// Layouts skip onDraw by default; clearing this flag lets the triangle be painted.
		setWillNotDraw(false);
	}

	public XBTriangleShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public XBTriangleShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public int getColor() {
		return colorRes;
	}

	public void setColor(int color) {
		this.colorRes = color;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		// 实例化路径
		Path path = new Path();
		path.moveTo(0,0);// 此点为多边形的起点
		path.lineTo(w, 0);
		// Both legs use the width, so a view 100 wide gets the vertices (0,0), (100,0) and
		// (0,100).
		path.lineTo(0,w);
		path.lineTo(0, 0);
		path.close(); // 使这些点构成封闭的多边形
		Paint p = new Paint();
		p.setColor(getResources().getColor(colorRes));// 设置颜色
		canvas.drawPath(path, p);
	}
}
