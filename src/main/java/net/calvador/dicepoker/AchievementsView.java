/*
 * Draws a horizontal row of achievement icons, or a single grey line of text when there are no
 * achievements to show. Callers hand in a collection of achievement ids with setAchievements, and
 * onDraw reads it on each pass, turning each id into a drawable through
 * Achievement.getDrawableResourceId. The view's height is the intrinsic height of one fixed
 * drawable resource, so icons are laid out along the width only.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collection;

public class AchievementsView extends View {
	private String mTextNoAchievements = "No achievements";
	private Collection<Integer> mAchievements;
	private Paint mPaint = new Paint();
	private int mTextSize = 20;

	public AchievementsView(Context context) {
		super(context);
	}

	public AchievementsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AchievementsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAchievements == null || mAchievements.size() <= 0) {
			mPaint.setColor(Color.GRAY);
			mPaint.setTextSize(mTextSize);
			FontMetrics fontMetrics = mPaint.getFontMetrics();
			// The top metric is negative (above the baseline), so with top -20 and bottom 5 this
			// gives -15 and the baseline lands at (height + 15) / 2.
			int textHeight = (int) (fontMetrics.top + fontMetrics.bottom); 
			canvas.drawText(mTextNoAchievements, 0, (getHeight() - textHeight) / 2, mPaint);
			return;
		}
		
		int offset = 0;
		
		for (int achievement : mAchievements) {
			Drawable drawable = getContext().getResources().getDrawable(Achievement.getDrawableResourceId(achievement));
			// The step between icons is the space left after one icon, shared over all of them and
			// capped at the view height. With width 300, height 60, 60-pixel icons and 4
			// achievements, (300 - 60) / 4 = 60; with 8 achievements the step is 30, so icons
			// overlap.
			int slotWidth = Math.min(getHeight(), 
					(getWidth() - drawable.getIntrinsicWidth()) / mAchievements.size());
			
			// Each icon keeps its intrinsic size and is moved to the current offset, anchored at
			// the top edge.
			Rect bounds = drawable.copyBounds();
			bounds.left = offset;
			bounds.top = 0;
			bounds.right = offset + drawable.getIntrinsicWidth(); 
			bounds.bottom = drawable.getIntrinsicHeight(); 
			drawable.setBounds(bounds);
			drawable.draw(canvas);
			offset += slotWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height comes from this one resource whatever the height spec says; the width is the
		// spec size in every mode.
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.ac_6);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), drawable.getIntrinsicHeight());
	}
	
	public void setTextNoAchievements(int resId) {
		mTextNoAchievements = getContext().getString(resId);
	}
	
	public String getTextNoAchievements() {
		return mTextNoAchievements;
	}
	
	public void setAchievements(Collection<Integer> achievements) {
		mAchievements = achievements;
	}
	
	public void setTextNoAchievements(String textNoAchievements) {
		this.mTextNoAchievements = textNoAchievements;
	}
}
