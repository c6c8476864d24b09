/*
 * Holds one cell's geometry and look and paints it in draw: the picture, then the border, then,
 * while highlighted, the tinted select bitmap and a direction dot. LockPatternView drives it
 * through setHighlight and setAngle, and turning the highlight off clears the angle. Every bitmap
 * is drawn with its top-left corner at center minus radius.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.elrorio.widget.Point;

/**
 * One cell of LockPatternView: its picture, an optional border and, while highlighted (1 selected,
 * 3 success, 4 error), the select bitmap tinted by state with a mark toward the next cell.
 */
public class PatternCell {
	/**
	 * Half the cell's side; pictures are placed and scaled against it.
	 */
	private final float radius;
	private final Point center;
	private final boolean drawBorder;
	private final Bitmap selectBitmap;
	private final Bitmap borderBitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap image;
	private int highlight;
	/**
	 * NaN means no direction dot is drawn.
	 */
	private float angle = Float.NaN;

	public PatternCell(Context context, float radius, Point center, boolean drawBorder,
			Bitmap selectBitmap, Bitmap borderBitmap) {
		this.radius = radius;
		this.center = center;
		this.drawBorder = drawBorder;
		this.selectBitmap = selectBitmap;
		this.borderBitmap = borderBitmap;
	}

	public Point getCenter() {
		return center;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	/** Shows a stored picture scaled to the cell; an unreadable file leaves the picture as it was. */
	public void setImagePath(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			// The cast binds before the multiply, so a radius of 40.7 gives 40 * 2 = 80 pixels.
			int size = (int) radius * 2;
			image = Bitmap.createScaledBitmap(bitmap, size, size, true);
		}
	}

	/** Turning the highlight off also drops the direction mark. */
	public void setHighlight(int highlight) {
		this.highlight = highlight;
		if (highlight == 0) {
			angle = Float.NaN;
		}
	}

	/** The angle from the next cell's center toward this one, as LockPatternView works it out. */
	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void draw(Canvas canvas) {
		float left = center.x - radius;
		float top = center.y - radius;
		if (image != null) {
			canvas.drawBitmap(image, left, top, null);
		}
		if (drawBorder) {
			canvas.drawBitmap(borderBitmap, left, top, null);
		}
		if (highlight == 0) {
			return;
		}
		// Any highlight other than 3 or 4, including 1, is drawn yellow.
		int color = highlight == 3 ? Color.GREEN : highlight == 4 ? Color.RED : Color.YELLOW;
		// SRC_IN keeps the select bitmap's shape but paints it in the state colour, here at alpha
		// 160 of 255.
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		paint.setAlpha(160);
		canvas.drawBitmap(selectBitmap, left, top, paint);
		if (!Float.isNaN(angle)) {
			// The same paint is reused for the dot, so the filter and alpha are reset; the next
			// draw sets both again.
			paint.setColorFilter(null);
			paint.setAlpha(255);
			paint.setColor(color);
			// The stored angle points from the next cell to this one, so adding pi turns the dot
			// toward the next cell. With angle 0 and radius 50, the dot sits 30 px left of center
			// with radius 6.
			double toward = angle + Math.PI;
			canvas.drawCircle(center.x + (float) Math.cos(toward) * radius * 0.6f,
					center.y + (float) Math.sin(toward) * radius * 0.6f, radius * 0.12f, paint);
		}
	}
}
