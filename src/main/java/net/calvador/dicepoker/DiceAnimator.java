/*
 * Places and animates a group of dice image views inside an absolute layout. The placement methods
 * set absolute layout coordinates, while the motion methods animate translationX and translationY
 * relative to those coordinates. Faces change through a Handler that sets each view's image level
 * and mirrors that level into the view's tag. Each animating method attaches the caller's listener
 * to exactly one animator, so the caller gets one set of callbacks per group move. Sizes are read
 * when a method is called, so placement only makes sense after layout, and every die is sized from
 * the first die.
 */
package net.calvador.dicepoker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Provides convenience methods for animating dice.
 */
public class DiceAnimator {

    /**
     * The position of a view in this array is the die index used by every method and by the
     * Handler messages.
     */
    private ImageView[] mDice;
    private boolean mShown;
    private AbsoluteLayout mLayout;

    private Random mAnimationRandom = new Random();

    private static final int MSG_DICE_ROLL_PING = 0;

    public DiceAnimator(AbsoluteLayout layout, ImageView... dice) {
        mLayout = layout;
        mDice = dice;
        for (ImageView imageView : mDice) {
            // Each die starts with an Integer tag of 0, so a tag exists before any roll has stored
            // a face level.
            imageView.setTag(0);
        }
    }

    int getLayoutHeight() {
        return mLayout.getHeight();
    }

    int getLayoutWidth() {
        return mLayout.getWidth();
    }

    /**
     * The first die's size stands in for every die, so at least one die must be supplied.
     */
    int getViewHeight() {
        return mDice[0].getHeight();
    }

    int getViewWidth() {
        return mDice[0].getWidth();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object. Each
     * message's arg1 is a die index and arg2 is a face: faces 1–6 pick one of four image levels in
     * a band starting at (face−1)×4 (face 3 gives a level from 8 to 11), and any other value is
     * negated and used directly.
     */
    private Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DICE_ROLL_PING:
                    int diceImageLevel;
                    switch (msg.arg2) {
                        case 1:
                            diceImageLevel = mAnimationRandom.nextInt(4);
                            break;
                        case 2:
                            diceImageLevel = mAnimationRandom.nextInt(4) + 4;
                            break;
                        case 3:
                            diceImageLevel = mAnimationRandom.nextInt(4) + 8;
                            break;
                        case 4:
                            diceImageLevel = mAnimationRandom.nextInt(4) + 12;
                            break;
                        case 5:
                            diceImageLevel = mAnimationRandom.nextInt(4) + 16;
                            break;
                        case 6:
                            diceImageLevel = mAnimationRandom.nextInt(4) + 20;
                            break;
                        default:
                            // Roll uses negative values for its interim faces, so −24 to −32
                            // become image levels 24 to 32, and 0 gives level 0.
                            diceImageLevel = -msg.arg2;
                            break;
                    }
                    mDice[msg.arg1].setImageLevel(diceImageLevel);
                    mDice[msg.arg1].setTag(diceImageLevel);
                    break;
            }
        }
    };

    /**
     * The x position centres each die horizontally, and y spaces the dice evenly down the layout.
     * With a height of 1000, a die height of 100 and five dice, the step is 900/5 = 180, so die 2
     * lands at 360 + 50 = 410.
     */
    public void center() {
        int layoutHeight = getLayoutHeight();
        int layoutWidth = getLayoutWidth();
        int viewHeight = getViewHeight();
        int viewWidth = getViewWidth();
        for (int i = 0; i < mDice.length; i++) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mDice[i].getLayoutParams();
            params.x = layoutWidth / 2 - viewWidth / 2;
            params.y = (layoutHeight - viewHeight) / mDice.length * i + viewHeight / 2;
            mDice[i].setLayoutParams(params);
        }
    }

    /**
     * Puts every die just past the right edge of the layout.
     */
    public void outOfBounds() {
        outOfBounds(allDice());
    }

    /**
     * Setting x to the layout width puts each die just off-screen. The y spacing keeps a margin of
     * one sixteenth of a die height; with 1000, 100 and five dice, die 2 gets 894/5×2 + 6 = 362.
     * Translations are reset so that later animations start from this off-screen origin.
     */
    public void outOfBounds(Set<Integer> diceIndices) {
        int layoutHeight = getLayoutHeight();
        int layoutWidth = getLayoutWidth();
        int viewHeight = getViewHeight();
        for (int die : diceIndices) {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) mDice[die].getLayoutParams();
            params.x = layoutWidth;
            params.y = (layoutHeight - viewHeight - viewHeight / 16) / mDice.length * die + viewHeight / 16;
            mDice[die].setLayoutParams(params);
            mDice[die].setTranslationX(0.0f);
            mDice[die].setTranslationY(0.0f);
        }
    }

    /**
     * diceRolls is indexed by die index, so it needs one entry per die.
     */
    public void roll(Animator.AnimatorListener animatorListener, int... diceRolls) {
        roll(animatorListener, allDice(), diceRolls);
    }

    /**
     * diceRolls is read by die index rather than by position within the set, so its length must
     * exceed the largest index passed in.
     */
    public void roll(Animator.AnimatorListener animatorListener, Set<Integer> diceIndices, int... diceRolls) {
        // Nine interim faces from −24 to −32 are reshuffled for each die, so dice flicker through
        // different sequences before their real face appears.
        List<Integer> fakeDiceRolls = new ArrayList<Integer>();
        for (int i = 24; i <= 32; i++) {
            fakeDiceRolls.add(-i);
        }
        List<Integer> dicesIndicesList = new ArrayList<Integer>(diceIndices);
        // One random die carries the caller's listener. An empty set makes nextInt(0) throw.
        int diceIndexToListenTo = dicesIndicesList.get(mAnimationRandom.nextInt(dicesIndicesList.size()));
        int layoutWidth = getLayoutWidth();
        for (int die : diceIndices) {
            Collections.shuffle(fakeDiceRolls, mAnimationRandom);
            // The die slides left by 80–100% of the layout width. Starting from x equal to the
            // layout width, it comes to rest within the leftmost fifth of the layout.
            ObjectAnimator animation = ObjectAnimator.ofFloat(mDice[die], "translationX", 0.0f, (-0.8f - 0.2f * mAnimationRandom.nextFloat()) * layoutWidth);
            if (die == diceIndexToListenTo) {
                animation.addListener(animatorListener);
            }
            long animationDuration;
            // The listening die runs 750 ms, longer than the 500–749 ms of every other die, so the
            // listener's end callback comes from the slowest die.
            if (die == diceIndexToListenTo) {
                animationDuration = 750;
            } else {
                animationDuration = 500 + mAnimationRandom.nextInt(250);
            }
            animation.setDuration(animationDuration);
            animation.start();
            // Ten face changes are spaced a tenth of the duration apart, and the real face arrives
            // at the ninth step. For 750 ms the step is 75 ms, so the final face shows at 675 ms.
            long animationStep = animationDuration / 10;
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(0), null), 0);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(1), null), animationStep);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(2), null), animationStep * 2);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(3), null), animationStep * 3);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(4), null), animationStep * 4);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(5), null), animationStep * 5);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(6), null), animationStep * 6);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(7), null), animationStep * 7);
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, fakeDiceRolls.get(8), null), animationStep * 8);
            // The last message carries the real face (1–6 for a band of levels), which the Handler
            // turns into the stored image level.
            mAnimationHandler.sendMessageDelayed(mAnimationHandler.obtainMessage(MSG_DICE_ROLL_PING, die, diceRolls[die], null), animationStep * 9);
        }
    }

    public void hide() {
        for (ImageView imageView : mDice) {
            imageView.setVisibility(View.INVISIBLE);
        }
        // mShown changes only here and in show, so isShown reflects the most recent of these two
        // calls.
        mShown = false;
    }

    public void show() {
        for (ImageView imageView : mDice) {
            imageView.setVisibility(View.VISIBLE);
        }
        mShown = true;
    }

    /**
     * The die first slides left by one die width plus three quarters of a width for each index
     * below 4. With a width of 100, die 0 moves to −400 and die 4 to −100. It then drops until its
     * bottom meets the layout's bottom. The listener sits on the vertical step, which runs second,
     * so it signals the end of the whole move.
     */
    public void selectDie(Animator.AnimatorListener animationListenerAdapter, int die) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translateX = ObjectAnimator.ofFloat(mDice[die], "translationX", -getViewWidth() - ((4 - die) * 3 * getViewWidth() / 4));
        translateX.setDuration(250);
        ObjectAnimator translateY = ObjectAnimator.ofFloat(mDice[die], "translationY", getLayoutHeight() - mDice[die].getTop() - getViewHeight());
        translateY.setDuration(250);
        translateY.addListener(animationListenerAdapter);
        set.play(translateX).before(translateY);
        set.start();
    }

    /**
     * This reverses selectDie. The die rises back to translationY 0 first, then moves to 90% of
     * the layout width left of its origin. The listener is on the horizontal step, which runs
     * last.
     */
    public void unselectDie(Animator.AnimatorListener animationListenerAdapter, int die) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translateY = ObjectAnimator.ofFloat(mDice[die], "translationY", 0);
        translateY.setDuration(250);
        ObjectAnimator translateX = ObjectAnimator.ofFloat(mDice[die], "translationX", -0.9f * getLayoutWidth());
        translateX.setDuration(250);
        translateX.addListener(animationListenerAdapter);
        set.play(translateY).before(translateX);
        set.start();
    }

    public void rethrow(Animator.AnimatorListener animationListenerAdapter, Set<Integer> diceSet) {
        boolean addedListener = false;
        for (int die : diceSet) {
            // Each die moves one layout width further right from wherever it currently sits.
            ObjectAnimator translateX = ObjectAnimator.ofFloat(mDice[die], "translationX", getLayoutWidth() + mDice[die].getTranslationX());
            translateX.setDuration(500);
            // All moves share a 500 ms duration, so only the first die in set iteration order
            // needs the listener. An empty set starts nothing and never calls the listener.
            if (!addedListener) {
                addedListener = true;
                translateX.addListener(animationListenerAdapter);
            }
            translateX.start();
        }
    }

    /**
     * Returns the indices 0 to n−1 for all dice.
     */
    private Set<Integer> allDice() {
        Set<Integer> diceSet = new HashSet<Integer>();
        for (int i = 0; i < mDice.length; i++) {
            diceSet.add(i);
        }
        return diceSet;
    }

    public void dismiss(Animator.AnimatorListener animationListenerAdapter) {
        for (int i = 0; i < mDice.length; i++) {
            // The dice return to translation 0, which is their layout position (off-screen if
            // outOfBounds placed them). They all take 1000 ms, so the listener on die 0 stands for
            // the whole group.
            ObjectAnimator translateX = ObjectAnimator.ofFloat(mDice[i], "translationX", 0.0f);
            if (i == 0) {
                translateX.addListener(animationListenerAdapter);
            }
            translateX.setDuration(1000);
            translateX.start();
        }
    }

    /**
     * Shakes the die about its current translation by −¼, +¼, −⅛ and +1/16 of a die width, then
     * returns it to where it started. The five 100 ms steps run in sequence, and the listener
     * fires after the 500 ms total.
     */
    public void unmovableDie(Animator.AnimatorListener animationListenerAdapter, int die) {
        AnimatorSet set = new AnimatorSet();
        float xPos = mDice[die].getTranslationX();
        ObjectAnimator translateXAnim1 = ObjectAnimator.ofFloat(mDice[die], "translationX", xPos - getViewWidth() / 4);
        translateXAnim1.setDuration(100);
        ObjectAnimator translateXAnim2 = ObjectAnimator.ofFloat(mDice[die], "translationX", xPos + getViewWidth() / 4);
        translateXAnim2.setDuration(100);
        ObjectAnimator translateXAnim3 = ObjectAnimator.ofFloat(mDice[die], "translationX", xPos - getViewWidth() / 8);
        translateXAnim3.setDuration(100);
        ObjectAnimator translateXAnim4 = ObjectAnimator.ofFloat(mDice[die], "translationX", xPos + getViewWidth() / 16);
        translateXAnim4.setDuration(100);
        ObjectAnimator translateXAnim5 = ObjectAnimator.ofFloat(mDice[die], "translationX", xPos);
        translateXAnim5.setDuration(100);
        translateXAnim5.addListener(animationListenerAdapter);
        set.playSequentially(translateXAnim1, translateXAnim2, translateXAnim3, translateXAnim4, translateXAnim5);
        set.start();
    }


    public boolean isShown() {
        return mShown;
    }

}
