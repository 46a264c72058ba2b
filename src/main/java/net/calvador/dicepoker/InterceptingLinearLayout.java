/*
 * A LinearLayout that, while an attached Game is running, takes all touch events away from its
 * children whenever the current player is an AI. setGame must be called before any touch arrives.
 */
package net.calvador.dicepoker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class InterceptingLinearLayout extends LinearLayout {

	private Game mGame;
	
	public InterceptingLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public InterceptingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptingLinearLayout(Context context) {
		super(context);
	}

	// Blocks touches while an AI player moves, unless the game is over
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (mGame.isAI() && !mGame.isOver()) {
			return true;
		} else {
			return super.onInterceptTouchEvent(e);
		}
	}

	public Game getGame() {
		return mGame;
	}

	public void setGame(Game game) {
		mGame = game;
	}

}
