/*
 * Draws a square grid of image cells, 3 by 3 by default, and tracks a pattern drawn across them.
 * Outside practice mode it shows the stored correctPattern highlighted through a HighlightMode and
 * leaves touches to View; in practice mode touches add cells to pattern, and lifting the finger
 * compares it with correctPattern, marks it as success or error and notifies the PatternListener.
 * Cell images come from colon-separated file paths in the list_image_btns preference, with bundled
 * logos as fallback. Cells exist only after initCells runs, and practice lists only after
 * setPracticeMode(true).
 */
package com.elrorio.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrorio.main.main.MainMenuActivity;
import com.elrorio.pattern.star.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.CellLoadWatcher;
import unnamed.PatternCell;

public class LockPatternView extends View {
	/**
	 * Each of the three modes returns one fixed code for every cell regardless of position:
	 * default 1, error 4, success 3; deactivateCells resets cells to 0.
	 */
	public static class DefaultHighlight implements HighlightMode {

		@Override
		public int computeHighlight(PatternCell cell, int index, int size,
				int x, int y, int gridLength) {
			return 1;
		}
	}

	public static class ErrorHighlight implements HighlightMode {

		@Override
		public int computeHighlight(PatternCell cell, int index, int size,
				int x, int y, int gridLength) {
			return 4;
		}
	}

	public static class SuccessHighlight implements HighlightMode {

		@Override
		public int computeHighlight(PatternCell cell, int index, int size,
				int x, int y, int gridLength) {
			return 3;
		}
	}

	/**
	 * Defines an interface that listens to pattern events.
	 */
	public interface PatternListener {

		void onPatternStart();

		/**
		 * 
		 * @param pattern the pattern points the user has entered.
		 */
		void onPatternDetected(List<Point> pattern);

		/**
		 * Called when the user clears the current pattern.
		 * (For practice mode only)
		 */
		void onPatternCleared();
	}

	/**
	 * Defines an interface that determines how cells should be highlighted. Implementers
	 * define their own highlight implementations in order to apply their own custom highlighting during
	 * practice sessions or completed patterns.
	 */
	public interface HighlightMode {
		/**
		 * Returns the code for the cell at position index of a size-long pattern, at grid column x
		 * and row y; applyHighlight stores it with setHighlight.
		 */
		int computeHighlight(PatternCell cell, int index, int size, int x,
                             int y, int gridLength);
	}

	/**
	 * Turns an iterator of grid coordinates into the pixel centers of the matching cells, so
	 * onDraw can walk a pattern as line endpoints.
	 */
	class PointIterator implements Iterator {

		private Iterator<Point> iterator;
		
		public PointIterator(Iterator<Point> it) {
			this.iterator = it;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public Object next() {
			return nextCell();
		}

		public Point nextCell() {
			Point p = iterator.next();
			return cells[p.x][p.y].getCenter();
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
	Bitmap borderBitmap ;
	Context context ;

	/**
	 * cellSize is viewSize / gridLength in pixels, e.g. 300 / 3 = 100; hitRadius, set in
	 * initCells, is the largest distance from a center at which a touch still selects the cell.
	 */
	protected int cellSize;
	protected int hitRadius;
	int[] logoIds ={R.drawable.logo_1,R.drawable.logo_2,R.drawable.logo_3,
			R.drawable.logo_4,R.drawable.logo_5,R.drawable.logo_6,R.drawable.logo_7,
			R.drawable.logo_8,R.drawable.logo_9};
	Bitmap selectBitmap ;
	protected PatternCell[][] cells;
	protected Point currentPoint;
	protected Point currentCell ;
	protected Paint paint ;
	/**
	 * True between finger down and up in practice mode, so onDraw extends a line from the last
	 * cell to currentPoint.
	 */
	protected boolean pathActive ;
	/**
	 * correctPattern is the stored pattern to show or match; pattern holds the practice path in
	 * touch order; selectedPoints holds the same points so a cell is added at most once.
	 */
	protected List<Point> correctPattern ;
	protected Set<Point> selectedPoints ;
	protected List<Point> pattern ;
	/**
	 * Set when the finger lifts; the next ACTION_DOWN clears the finished pattern before a new one
	 * starts.
	 */
	protected boolean patternComplete ;
	protected boolean practiceMode ;
	protected boolean tactileFeedbackEnabled ;
	protected int gridLength ;
	protected int viewSize ;
	protected HighlightMode successHighlight ;
	protected HighlightMode errorHighlight ;
	protected HighlightMode highlightMode ;
	private PatternListener listener ;
	protected Handler handler ;
	protected Vibrator vibrator ;

	/**
	 * Marks the cell selected and, when a cell precedes it, stores on that previous cell the angle
	 * of the vector from the new center back to it; e.g. previous (50,50) and new (150,50) give
	 * atan2(0, -100) = π. The previous cell is read before the append.
	 */
	private void addCell(List<Point> path, Point p) {
		PatternCell cell = cells[p.x][p.y];
		cell.setHighlight(1);
		if (path.size() > 0) {
			Point previousCoord = path.get(path.size() -1);
			PatternCell previous = cells[previousCoord.x][previousCoord.y];
			Point previousPixelCoord = previous.getCenter();
			Point pixelCoord = cell.getCenter();
			previous.setAngle((float)Math.atan2(previousPixelCoord.y - pixelCoord.y, previousPixelCoord.x - pixelCoord.x));
		}
		path.add(p);
	}

	private void initCells() {
		cells = new PatternCell[gridLength][gridLength];
		// Integer division drops the remainder, e.g. 310 / 3 = 103, leaving a 1 px strip past the
		// last cell.
		cellSize = viewSize/gridLength;
		
		// For 100 px cells the radius is 75, the scaled bitmaps are 150 px square, and hitRadius
		// is (int) 37.5 = 37.
		float radius = 0.75f*cellSize;
		paint.setStrokeWidth(0.2f*radius);
		// The cast binds to radius before doubling, so a fractional radius is truncated first:
		// 37.5 gives 74, not 75.
		int size = (int) radius*2;
		selectBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_select);
		borderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_select_border);

    	selectBitmap = Bitmap.createScaledBitmap(selectBitmap, size, size, true);
    	borderBitmap = Bitmap.createScaledBitmap(borderBitmap, size, size, true);

		hitRadius = (int) (radius/2.0f);
		
		int half = cellSize/2;
		// Once a second has passed, every remaining cell triggers the report again, not only the
		// first.
		long start = System.currentTimeMillis();
		for (int y = 0; y < gridLength; y++) {
			for (int x = 0; x < gridLength; x++) {
				// Reported when building the cells takes a second or more
				if (System.currentTimeMillis() - start >= 1000) {
					CellLoadWatcher.onSlowLoad(getContext());
				}
				// Centers sit in the middle of each cell, e.g. x 2, y 1 with 100 px cells gives
				// (250, 150); the array is indexed column first.
				cells[x][y] = new PatternCell(context, radius, new Point(cellSize*x + half, cellSize*y + half), true,
						selectBitmap, borderBitmap);
                // Row-major index, e.g. x 2, y 1 in a 3-wide grid is 5; logoIds has nine entries,
                // one per 3x3 cell, and larger grids repeat them.
                int index = y*gridLength+x;
                String filepath = "";
                // Any index past the end of imagePaths lands in the catch, leaving the empty path.
                try {
					filepath = imagePaths[index];
				}catch (Exception e){

				}

                // An empty or nonexistent path fails exists(), so the bundled logo for this index
                // is decoded and scaled to the same size instead.
                File f = new File(filepath);
                if(f.exists())
                    cells[x][y].setImagePath(f.getPath());
                else
                {
                    Bitmap iconBmp = BitmapFactory.decodeResource(context.getResources(), logoIds[index % logoIds.length]);
                    iconBmp = Bitmap.createScaledBitmap(iconBmp, size, size, true);
                    cells[x][y].setImage(iconBmp);
                }
			}
		}
		// The cells were just replaced, so the stored pattern's highlights are applied to the new
		// ones unless practice mode is on.
		if (!practiceMode) {
			applyHighlight(correctPattern, highlightMode);
		}
	}

	/**
	 * One file path per cell in row-major order, split from list_image_btns on colons.
	 */
	String[] imagePaths;
	String listImageBtns;


    public LockPatternView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		this.context = context;
		// Defaults used until layout: a 100 px view and a 3x3 grid; cells stays empty until
		// initCells builds it.
		viewSize = 100;
		gridLength = 3;
		cells = new PatternCell[0][0];
		correctPattern = Collections.emptyList();
		highlightMode = new DefaultHighlight();
		currentPoint = new Point(-1, -1);
		currentCell = new Point(-1, -1);
		pathActive = false;
		patternComplete = false;
		errorHighlight = new ErrorHighlight();
		successHighlight = new SuccessHighlight();
		handler = new Handler();
		vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.pattern));
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		SharedPreferences prefs = context.getSharedPreferences(MainMenuActivity.prefsName, MainMenuActivity.prefsMode);
		listImageBtns = prefs.getString("list_image_btns", "");


		Log.d("lockdev01", "list_image_bts: " + listImageBtns);
		// String.split drops trailing empty strings, so nine colons leave imagePaths empty and
		// every cell gets its logo; likewise a saved list like a:b:: yields two paths and the
		// later cells fall back.
		if(listImageBtns.equals(""))
			listImageBtns = ":::::::::";

		imagePaths = listImageBtns.split(":");
	}

	/**
	 * Sets highlight 0 on the listed cells only; other cells keep their codes.
	 */
	private void deactivateCells(List<Point> list) {
		for (Point p : list) {
			cells[p.x][p.y].setHighlight(0);
		}
	}

	/**
	 * Gives each cell its code from the mode, with its index in the pattern, and for every cell
	 * but the last stores the angle of the vector from the next center back to it, as addCell
	 * does; e.g. (50,50) then (50,150) give atan2(-100, 0) = -π/2.
	 */
	private void applyHighlight(List<Point> pattern, HighlightMode highlightMode) {
		for (int i = 0; i < pattern.size(); i++) {
			Point p = pattern.get(i);
			PatternCell cell = cells[p.x][p.y];
			cell.setHighlight(highlightMode.computeHighlight(cell, i, pattern.size(),
                    p.x, p.y, gridLength));

			if (i < pattern.size()-1) {
				Point curPoint = pattern.get(i+1);
				Point curCenter = cells[p.x][p.y].getCenter();
				Point nextCenter = cells[curPoint.x][curPoint.y].getCenter();
				cells[p.x][p.y].setAngle((float)(Math.atan2(curCenter.y - nextCenter.y, curCenter.x - nextCenter.x)));
			}
		}
	}

	/**
	 * List.equals compares element by element in order, so the right cells in another order count
	 * as an error; the listener is called after highlighting.
	 */
	private void completePattern() {
		patternComplete = true;
		HighlightMode hl = errorHighlight;
		if (pattern.equals(correctPattern)) {
			hl = successHighlight;
		}
		applyHighlight(pattern, hl);
		if (listener != null) {
			listener.onPatternDetected(pattern);
		}
	}

	public boolean isPatternComplete() {
		return patternComplete ;
	}

	public int getGridLength() {
		return gridLength;
	}

	public HighlightMode getHighlightMode() {
		return highlightMode;
	}

	/**
	 * Returns the field itself, not a copy; it stays null until setPracticeMode(true) first runs.
	 */
	public List<Point> getPattern() {
		return pattern;
	}

	public boolean getPracticeMode() {
		return practiceMode;
	}

	public boolean getTactileFeedbackEnabled() {
		return tactileFeedbackEnabled;
	}

	/**
	 * Lines are drawn first and cells over them. The in-progress path is drawn in practice mode,
	 * correctPattern otherwise; the line to the finger appears only when the list has at least one
	 * cell.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
		List<Point> list = correctPattern;
		if (practiceMode) {
			list = pattern;
		}

		PointIterator it = new PointIterator(list.iterator());
		if (it.hasNext()) {
			Point p1 = it.nextCell();
			while (it.hasNext()) {
				Point p2 = it.nextCell();
				canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
				p1 = p2;
			}
			if (pathActive) {
				canvas.drawLine(p1.x, p1.y, currentPoint.x, currentPoint.y, paint);
			}
		}
		for (int y = 0; y < gridLength; y++) {
			for (int x = 0; x < gridLength; x++) {
				PatternCell cell = cells[x][y];
				cell.draw(canvas);
			}
		}
	}


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always square: 100 px when both modes are UNSPECIFIED, otherwise the width, the
        // height, or the smaller of both.
        int pref = 100;
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int viewSize = heightSize;
        if (widthMode == View.MeasureSpec.UNSPECIFIED && heightMode == View.MeasureSpec.UNSPECIFIED)
        {
            viewSize = pref;
            setMeasuredDimension(viewSize, viewSize);
        }
        else
        if (widthMode != View.MeasureSpec.UNSPECIFIED)
        {
            if (heightMode == View.MeasureSpec.UNSPECIFIED)
                viewSize = widthSize;
            else
                viewSize = Math.min(widthSize, heightSize);
        }
        setMeasuredDimension(viewSize, viewSize);
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The grid uses the shorter side, e.g. 720x1000 gives viewSize 720 and 240 px cells in the
		// default 3x3 grid.
		viewSize = Math.min(w, h);
		initCells();
		if (!practiceMode) {
			applyHighlight(correctPattern, highlightMode);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Outside practice mode every event goes to View's own handling and the view is not
		// redrawn here.
		boolean touchEventTrigger = true;
		if (!practiceMode) {
			touchEventTrigger = super.onTouchEvent(event);
		} else {
			// Down, move and up build the pattern; anything else goes to View.
			switch (event.getAction()) {
				default:
					return super.onTouchEvent(event);
				// ACTION_DOWN has no break and falls through to ACTION_MOVE, so the cell under the
				// first touch is tested on the same event.
				case MotionEvent.ACTION_DOWN:
					if (patternComplete) {
						clearPattern();
					}
					if (listener != null) {
						listener.onPatternStart();
					}
					pathActive = true;	
				case MotionEvent.ACTION_MOVE:
					float x = event.getX();
					float y = event.getY();
					currentPoint.x = (int) x;
					currentPoint.y = (int) y;
					// The cast binds to the coordinate before dividing: x 250 with 100 px cells
					// gives column 2, and x -50 gives column 0 because integer division truncates
					// toward zero; the hitRadius test then rejects it.
					currentCell.x = (int) x/cellSize;
					currentCell.y = (int) y/cellSize;
					// Outside the grid the point still moves the line to the finger, but no cell
					// is tested.
					if (currentCell.x < 0  || currentCell.x >= gridLength || 
						currentCell.y < 0  || currentCell.y >= gridLength) {
						break;
					}

					Point center = cells[currentCell.x][currentCell.y].getCenter();
					int distance = (int) Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
					// Only touches within hitRadius of the center count, e.g. 37 px with 100 px
					// cells, so a finger passing a cell's edge does not select it.
					if (distance < hitRadius) {
						if (!selectedPoints.contains(currentCell)) {
							if (tactileFeedbackEnabled) {
								// A 35 ms pulse for each newly added cell.
								final int feedbackLength = 35;
								vibrator.vibrate(feedbackLength);
							}
							// currentCell is reused for every event, so a copy goes into both the
							// list and the set.
							Point p = new Point(currentCell);
							addCell(pattern, p);
							selectedPoints.add(p);
						}
					}
					break;
				// Lifting always completes the pattern, even with no cells selected, in which case
				// an empty list is compared and reported.
				case MotionEvent.ACTION_UP:
					pathActive = false;
					completePattern();
					break;
			}
			invalidate();
		}
		return touchEventTrigger ;
	}

	/**
	 * Clears the current pattern.
	 * (For practice mode only)
	 */
	public void clearPattern() {
		// Requires practice mode to have created pattern and selectedPoints; highlights are
		// cleared before the list is emptied because deactivateCells reads it.
		deactivateCells(pattern);
		pattern.clear();
		selectedPoints.clear();
		patternComplete = false;
		if (listener != null) {
			listener.onPatternCleared();
		}
	}

	/**
	 * @param gridLength The length of the side of the grid (in cells).
	 */
	public void setGridLength(int gridLength) {
		this.gridLength = gridLength;
		// The stored pattern is dropped before initCells, so its final applyHighlight marks
		// nothing on the rebuilt grid.
		correctPattern = Collections.emptyList();
		initCells();
	}

	public void setHighlightMode(HighlightMode mode) {
		setHighlightMode(mode, practiceMode);
	}

	/**
	 * localPracticeMode only decides whether the stored pattern is highlighted now; practiceMode
	 * itself is unchanged.
	 */
	public void setHighlightMode(HighlightMode highlightMode,
            boolean localPracticeMode) {
		this.highlightMode = highlightMode;
		if (!localPracticeMode) {
			applyHighlight(correctPattern, this.highlightMode);
		}
	}

	public void setOnPatternListener(PatternListener patternListener) {
		listener = patternListener;
	}
	
	/**
	 * The old pattern loses its highlights before the new list is stored by reference; the new one
	 * is highlighted only outside practice mode, and its coordinates must fall inside the current
	 * cells array.
	 */
	public void setPattern(List<Point> pattern) {
		deactivateCells(correctPattern);
		if (!practiceMode) {
			applyHighlight(pattern, highlightMode);
		}
		correctPattern = pattern;
	}

	/**
	 * Entering practice starts an empty path and set and removes the stored pattern's highlights;
	 * leaving removes the practice path's highlights and shows the stored pattern again.
	 */
	public void setPracticeMode(boolean mode) {
		patternComplete = false;
		practiceMode = mode;
		if (mode) {
			pattern = new ArrayList<Point>();
			selectedPoints = new HashSet<Point>();
			deactivateCells(correctPattern);
		} else {
			if (pattern != null) {
				deactivateCells(pattern);
			}
			applyHighlight(correctPattern, highlightMode);
		}
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactileFeedbackEnabled = enabled;
	}

}
