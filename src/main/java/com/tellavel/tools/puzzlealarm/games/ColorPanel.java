/*
 * Draws a grid of colored circles, each labelled with a color word, for a tap-to-match puzzle.
 * onSizeChanged supplies the size and calls initGames, which fills the parallel circle and text
 * index arrays; onDraw renders them and onTouchEvent scores taps. A cell matches when its fill
 * index equals its word index. Tapping a match blanks it to -1, and once no matches remain the
 * parent is asked to shut down the snooze alarm; tapping a non-match builds a fresh random grid.
 */
package com.tellavel.tools.puzzlealarm.games;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tellavel.tools.puzzlealarm.R;
import com.tellavel.tools.puzzlealarm.interfaces.PuzzleParent;

import java.util.Random;

public class ColorPanel extends View {

	/**
	 * circle[] holds indices into this array, and the same index picks the label color from
	 * text_colors and is compared with the word index in text[].
	 */
	private int colors[] = { Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.YELLOW,	Color.rgb(150, 0, 150), Color.rgb(101, 49, 0) };
	private int text_colors[] = { Color.GREEN, Color.BLACK, Color.rgb(101, 49, 0), Color.YELLOW, Color.RED, Color.BLUE,	Color.CYAN };
	private String[] text_strings;
	/**
	 * Per-cell fill index into colors, or -1 once a matched cell is cleared; stored row-major as
	 * numCol*row + col.
	 */
	private int circle[];
	/**
	 * Per-cell index into text_strings; it is never set to -1, so a cleared cell can never match
	 * again.
	 */
	private int text[];
	
	private PuzzleParent parent;
	private Context context;
	private int w, h, numCol, numRow;
	private Paint paint;
	/**
	 * Cell chosen by the latest down or move event, or -1 when no tap is pending.
	 */
	private int touchedElement;
	private boolean initialized;
	
	float radius;
	
	public ColorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		w = 0;
		h = 0;
		radius = 0;
		numCol = 0;
		initialized = false;
		
		Resources res = context.getResources(); 
		text_strings = res.getStringArray(R.array.colors);
    	
    	// Enable touch event for this view. 
    	setClickable(true);
    	touchedElement = -1;
    	// The grid stays empty here because w and h are still 0; initGames returns early until
    	// onSizeChanged supplies a size.
    	setNumOfColumn(3);
	}
	
	public void setParent(PuzzleParent p){
		parent = p;
	}

	public void setNumOfColumn(int c) {
		numCol = c;
		initGames();
	}

	private void initGames() {
		// Without a measured size the radius would be zero, so the view stays uninitialized and
		// onDraw draws nothing.
		if(w <= 0 || h <= 0 || numCol <=0)
			return;
		
		// Integer division: w=1080, numCol=3 gives radius 180, so numRow = 1920/360 = 5 on a
		// 1920-high view. A view shorter than one circle still gets one row.
		radius = w/(numCol*2);
		numRow = Math.max(1, (int) (h/(radius*2)));
		int numElement = numCol*numRow;
		circle = new int[numCol*numRow];
		text = new int[numCol*numRow];
		int numMatch = 0;
		Random rand = new Random();
    	// Fill and word are drawn independently from seven values, so about one cell in seven
    	// matches by chance.
    	for(int i = 0; i < numElement; i++) {
    		circle[i] = rand.nextInt(colors.length);
    		text[i] = rand.nextInt(colors.length);
    		if(circle[i] == text[i])
    			numMatch ++;
    	}
    	
    	// It is possible to fill the whole array with random numbers, such
    	// that none of the circle and text color match. If this is the case,
    	// pick given number of items and make them match.
    	if(numMatch < 3) {
    		// Offsets wrap modulo numElement and may land on the same cell, so fewer than three
    		// new matches can result.
    		int i = rand.nextInt(numElement);
    		circle[i] = text[i];
    		i = i + rand.nextInt(numElement);
    		if(i >= numElement)
    			i -= numElement;
    		circle[i] = text[i];
    		i = i + rand.nextInt(numElement);
    		if(i >= numElement)
    			i -= numElement;
    		circle[i] = text[i];
    	}
    	
		initialized = true;
		
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.w = w;
		this.h = h;
		Log.i("Beka", "W: "+w+", H:"+h);
		// Every resize regenerates the grid, so any cleared cells come back.
		initGames();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(!initialized)
			return;

		canvas.drawColor(Color.WHITE);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(radius/3);
		// element walks the arrays in the same row-major order onTouchEvent uses, three cells per
		// row, centred at x = radius, 3*radius and 5*radius.
		int element = 0;
		for (int r = 0; r < numRow; r++) {
			float y = radius * (2*r + 1);
			
			// draw for the first item
			if(circle[element] > -1){
				paint.setColor(colors[circle[element]]);
				canvas.drawCircle(radius, y, radius, paint);
				// The label takes its color from the fill index, not from the word it shows.
				paint.setColor(text_colors[circle[element]]);
				canvas.drawText(text_strings[text[element]], radius, y, paint);
				// While a finger is down, the chosen cell gets a ring in its label color that is
				// radius/6 wide.
				if(element == touchedElement) {
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(radius/6);
					paint.setColor(text_colors[circle[element]]);
					canvas.drawCircle(radius, y, radius, paint);
					paint.setStyle(Style.FILL);
				}
			}
			element++;
			
			// draw item at col 2
			if(circle[element] > -1){
				paint.setColor(colors[circle[element]]);
				canvas.drawCircle(radius * 3, y, radius, paint);
				paint.setColor(text_colors[circle[element]]);
				canvas.drawText(text_strings[text[element]], radius * 3, y, paint);
				if(element == touchedElement) {
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(radius/6);
					paint.setColor(text_colors[circle[element]]);
					canvas.drawCircle(radius * 3, y, radius, paint);
					paint.setStyle(Style.FILL);
				}
			}
			element++;

			// draw item at col 3
			if(circle[element] > -1){
				paint.setColor(colors[circle[element]]);
				canvas.drawCircle(radius * 5, y, radius, paint);
				paint.setColor(text_colors[circle[element]]);
				canvas.drawText(text_strings[text[element]], radius * 5, y, paint);
				if(element == touchedElement) {
					paint.setStyle(Style.STROKE);
					paint.setStrokeWidth(radius/6);
					paint.setColor(text_colors[circle[element]]);
					canvas.drawCircle(radius * 5, y, radius, paint);
					paint.setStyle(Style.FILL);
				}
			}
			element++;
		}

		// fill the area below the last row
		paint.setColor(Color.BLACK);
		// Covers leftover height: with radius 180 and 5 rows, the rectangle starts at y = 1800.
		canvas.drawRect(0, radius*numRow*2, w, h, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int action = event.getAction();
		
		// The cell picked during the earlier down or move events is judged here; the release
		// position itself is not used.
		if(action == MotionEvent.ACTION_UP) {
			Log.i("Beka", "Reset touched event");
			
			// A release with no pending cell, or with an index past the grid, is not consumed.
			if(touchedElement < 0 || touchedElement >= circle.length)
				return false;
			
			if(circle[touchedElement] == text[touchedElement]) {
				circle[touchedElement] = -1;
				
				// check if we are done
				boolean isDone = true;
				// The puzzle ends only when no cell has matching indices; the cells that never
				// matched do not count.
				for(int i = 0; i < circle.length; i++)
					if(circle[i] == text[i])
						isDone = false;
				
				if(isDone) {
					Toast.makeText(context, context.getString(R.string.puzz_color_done), Toast.LENGTH_LONG).show();
					if(parent != null){
						Log.i("Beka", "Shut down alarm.");
						parent.shutDownSnoozeAlarm();
					}
				} else {
					Toast.makeText(context, context.getString(R.string.puzz_color_ok), Toast.LENGTH_SHORT).show();
				}
			} else {
				// you failed the game
				Toast.makeText(context, context.getString(R.string.puzz_color_failed), Toast.LENGTH_LONG).show();
				// A miss builds a new random grid at the current size.
				initGames();
			}
			
			touchedElement = -1;
			invalidate();
		} else {
			Log.i("Beka", "Touch Event "+event.getAction());
			float x = event.getX();
			float y = event.getY();
			// Example: with radius 180, a tap at (500, 700) gives c = 500/360 = 1 and r = 700/360
			// = 1, so the element is 3*1 + 1 = 4.
			int c = (int) (x/(radius*2));
			int r = (int) (y/(radius*2));
			touchedElement = numCol*r + c;
			invalidate();
		}
		
		return true;
	}
}
