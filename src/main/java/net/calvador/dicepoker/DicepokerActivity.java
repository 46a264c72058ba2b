/*
 * Runs one dice poker game screen with five dice, a combo list, a main action button, a row of
 * remaining-try circles and a score table, and steps each turn through a first roll, optional
 * rethrows of selected dice, and the pick of a combo. Clicks on the button, the dice and the list
 * change the Game and start DiceAnimator animations, and the roll, rethrow and dismiss end
 * listeners carry the turn on, handing control to Intelligence when the current player is AI.
 * mMoveState decides what a main button press means: rolling or rethrowing (STARTED) or committing
 * the picked combo (ENDED). After most changes, autoSaveGame records the game and the visible
 * screen state, and a start without an incoming game restores that record after the first layout.
 * When the game ends, the players are merged into Storage, awards are shown as toasts, and the
 * button opens the new-game and chart screens.
 */
package net.calvador.dicepoker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;

public class DicepokerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
   DialogFragmentListener {

   /**
    * Intent extra holding a serialized Game; a fresh round starts only when this extra is present
    * and there is no saved instance state.
    */
   public static final String EXTRA_GAME_KEY = DicepokerActivity.class.getName() + ".game";

   /**
    * Game model used by every handler; restoreAutoSavedGame replaces it with the saved instance.
    */
   private Game mGame;
   /**
    * STARTED: the main button rolls or rethrows. ENDED: a combo has been picked and the button
    * commits it and moves to the next player.
    */
   private MoveState mMoveState;
   private ListView mComboList;
   private ComboListAdapter mComboListAdapter;
   private List<ImageView> mDice;
   /**
    * Drives the die views inside the playground layout: hiding, showing, rolling, selecting and
    * dismissing them.
    */
   private DiceAnimator mAnimator;
   private Button mButtonMainAction;
   private TextView mTextPlayerName;
   private TextView mTextPlayerScore;
   private FlowLayout mLayoutTries;
   private InterceptingLinearLayout mMainRoot;
   private View mScoreTable;
   /**
    * Fixed set of five rows that updateScoreTable fills in order from the game's score table.
    */
   private TableRow[] mScoreRows;
   /**
    * Set in onPause and cleared in onResume; the roll end listener checks it to finish the screen
    * instead of letting the AI continue.
    */
   private boolean mPaused;
   /**
    * Adapter position of the combo picked this turn, or -1 when none; the ENDED branch reads it
    * and it is auto-saved.
    */
   private int mSelectedCombo = -1;
   /**
    * One MediaPlayer per combo audio resource id, created the first time that sound is needed and
    * released in onDestroy.
    */
   private SparseArray<MediaPlayer> mMediaPlayers = new SparseArray<>();
   /**
    * Sound preference, read again on every resume with a default of true.
    */
   private boolean mSounds;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      setContentView(R.layout.main);
      // Lets the hardware volume keys control the media stream while this screen is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      mComboList = (ListView)findViewById(R.id.list_combos);
      mComboList.setOnItemClickListener(this);
      mComboListAdapter = new ComboListAdapter(this);
      mComboList.setAdapter(mComboListAdapter);

      AbsoluteLayout layout = (AbsoluteLayout)findViewById(R.id.layout_playground);
      ImageView die1 = (ImageView)findViewById(R.id.die1);
      ImageView die2 = (ImageView)findViewById(R.id.die2);
      ImageView die3 = (ImageView)findViewById(R.id.die3);
      ImageView die4 = (ImageView)findViewById(R.id.die4);
      ImageView die5 = (ImageView)findViewById(R.id.die5);
      // The order of this list gives each die its index 0–4, the same index stored in the game's
      // selected and fixed die sets.
      mDice = Arrays.asList(new ImageView[]{
         die1,
         die2,
         die3,
         die4,
         die5
      });
      for (View die : mDice) {
         die.setOnClickListener(this);
      }
      mAnimator = new DiceAnimator(layout, die1, die2, die3, die4, die5);

      mButtonMainAction = (Button)findViewById(R.id.button_game_main_action);
      mButtonMainAction.setOnClickListener(this);
      mTextPlayerName = (TextView)findViewById(R.id.text_player_name);
      mTextPlayerScore = (TextView)findViewById(R.id.text_player_score);
      mLayoutTries = (FlowLayout)findViewById(R.id.layout_tries);
      mMainRoot = (InterceptingLinearLayout)findViewById(R.id.main_root);
      mScoreTable = findViewById(R.id.layout_score_table);
      mScoreRows = new TableRow[]{
         (TableRow)findViewById(R.id.row_player1),
         (TableRow)findViewById(R.id.row_player2),
         (TableRow)findViewById(R.id.row_player3),
         (TableRow)findViewById(R.id.row_player4),
         (TableRow)findViewById(R.id.row_player5)
      };

      Log.v("DicePoker", "Configuration: " + getResources().getConfiguration());

      // A new game is started only on first creation with an incoming game. A recreation or a
      // launch without the extra falls through to restoring the auto-save.
      if (getIntent().hasExtra(EXTRA_GAME_KEY) && savedInstanceState == null) {
         mGame = (Game)getIntent().getSerializableExtra(EXTRA_GAME_KEY);
         // Advances the incoming game into its next round before the first player's combos are
         // loaded into the list.
         mGame.nextRound();
         mMoveState = MoveState.STARTED;
         mComboListAdapter.addAll(mGame.getCombos());
         // The dice stay hidden until the first roll of the turn.
         mAnimator.hide();
         autoSaveGame();
         updateTriesLeft();
         updatePlayerScore();
         updatePlayerName();
         updateScoreTable();

         // When the first player is AI, Intelligence presses the main button for it, which starts
         // the first roll.
         if (mGame.isAI()) {
            Intelligence.pressButton(DicepokerActivity.this, mButtonMainAction);
         }

         mMainRoot.setGame(mGame);
      } else {
         // Restoring waits for the first global layout pass, so the views have been laid out
         // before the saved translations and the button offset are applied.
         layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener is never removed, so this flag limits the restore to the first layout
            // pass; later layouts do nothing.
            private boolean mFirstLayout = true;

            @Override
            public void onGlobalLayout() {
               if (mFirstLayout) {
                  restoreAutoSavedGame();
                  mComboListAdapter.addAll(mGame.getCombos());
                  updateTriesLeft();
                  updatePlayerScore();
                  updatePlayerName();
                  updateScoreTable();

                  mFirstLayout = false;

                  mMainRoot.setGame(mGame);

                  // An AI game that is still running picks up at the decision made after a roll,
                  // using the restored dice values.
                  if (mGame.isAI()) {
                     if (!mGame.isOver()) {
                        Intelligence.decideAfterRoll(DicepokerActivity.this, mComboList, mGame, mDice, mButtonMainAction);
                     }
                  }
               }
            }
         });
      }
   }


   @Override
   public void onClick(View v) {
      if (v == mButtonMainAction) {
         // Once the game is over the button reads game over, and pressing it opens the new-game
         // screen, then the chart screen, and closes this one.
         if (mGame.isOver()) {
            startNewGameActivity();
            startChartActivity();
            finish();
         } else {
            hideScoreTable();
            switch (mMoveState) {
               case STARTED: {
                  // The combo list is locked while dice are rolling; the roll end listener unlocks
                  // it.
                  mComboListAdapter.setClickable(false);

                  // With no dice selected, this press is the first roll of the turn: reset the try
                  // count, clear the fixed dice, move all dice out, show them and roll every die
                  // with fresh values.
                  if (mGame.getSelectedDice().isEmpty()) {
                     mGame.initTryNumber();
                     mGame.getFixedDice().clear();
                     mAnimator.outOfBounds();
                     mAnimator.show();
                     mGame.randomizeValues(false);
                     mAnimator.roll(mRollAnimatorListener, mGame.getValues());
                     hideButton();
                  } else {
                     // On the first try with exactly four dice selected, nothing is rethrown. Each
                     // selected die plays the unmovable animation, and the break skips the try
                     // decrement below. For example, try 1 with dice {0,1,2,3} selected leaves
                     // triesLeft unchanged.
                     if (mGame.getTryNumber() == 1 && mGame.getSelectedDice().size() == 4) {
                        mButtonMainAction.setClickable(false);
                        for (final int die : mGame.getSelectedDice()) {
                           mAnimator.unmovableDie(new AnimatorListenerAdapter() {
                              @Override
                              public void onAnimationEnd(Animator animation) {
                                 // Each die's animation end turns the button and the combo list
                                 // back on, so the turn continues with the same selection.
                                 mButtonMainAction.setClickable(true);
                                 mComboListAdapter.setClickable(true);
                              }

                           }, die);
                        }
                        break;
                     } else {
                        // A real rethrow. When only one try is left before the decrement, all five
                        // dice become fixed; otherwise only the unselected dice are fixed. The
                        // selected dice are then animated out.
                        mGame.increaseTryNumber();
                        fixDice(mGame.getTriesLeft() == 1);
                        mAnimator.rethrow(mRethrowAnimatorListener, mGame.getSelectedDice());
                        hideButton();
                     }
                  }
                  // Runs for both the first roll and a rethrow. For example, 3 tries left becomes
                  // 2, and updateTriesLeft redraws two circles.
                  mGame.setTriesLeft(mGame.getTriesLeft() - 1);
                  updateTriesLeft();
                  break;
               }
               // ENDED commits the picked combo. The dismiss animation's end listener sets up the
               // next player or the game-over screen.
               case ENDED:
                  mComboListAdapter.setClickable(false);
                  hideButton();
                  mAnimator.dismiss(mDismissAnimatorListener);

                  // Achievements earned by the picked combo with the tries still left; each one is
                  // stored and shown once per player.
                  List<Integer> achievements = Achievement.getAchievement(mGame.getCombos().get(mSelectedCombo), mGame.getTriesLeft());
                  for (Integer achievement : achievements) {
                     if (!mGame.hasAchievement(achievement)) {
                        mGame.addAchievement(achievement);
                        notifyAchievementUnlocked(mGame.getPlayerName(), achievement);
                     }
                  }
                  // The pick is cleared before nextPlayer so that the next player starts without a
                  // selected combo.
                  mSelectedCombo = -1;

                  mGame.nextPlayer();
                  // After the final move, every player is checked for statistics-based
                  // achievements, then for the cross-player awards. Each award is added and shown
                  // only if that player lacks it.
                  if (mGame.isOver()) {
                     for (Player player : mGame.getPlayers()) {
                        achievements = Achievement.getAchievementByStatistics(player);
                        for (Integer achievement : achievements) {
                           if (!player.getAchievements().contains(achievement)) {
                              player.getAchievements().add(achievement);
                              notifyAchievementUnlocked(player.getName(), achievement);
                           }
                        }
                     }

                     for (Player purpleHeartNominee : mGame.getPurpleHeartNominee()) {
                        if (!purpleHeartNominee.getAchievements().contains(Achievement.AC_PURPLE_HEART)) {
                           purpleHeartNominee.getAchievements().add(Achievement.AC_PURPLE_HEART);
                           notifyAchievementUnlocked(purpleHeartNominee.getName(), Achievement.AC_PURPLE_HEART);
                        }
                     }

                     // The three breakaway thresholds are checked independently, so one player can
                     // receive several of these awards in one game.
                     Player breakaway100Nominee = mGame.getBreakawayNominee(100);
                     Player breakaway200Nominee = mGame.getBreakawayNominee(200);
                     Player breakaway300Nominee = mGame.getBreakawayNominee(300);

                     if (breakaway100Nominee != null &&
                        !breakaway100Nominee.getAchievements().contains(Achievement.AC_BREAKAWAY_100)) {
                        breakaway100Nominee.getAchievements().add(Achievement.AC_BREAKAWAY_100);
                        notifyAchievementUnlocked(breakaway100Nominee.getName(), Achievement.AC_BREAKAWAY_100);
                     }

                     if (breakaway200Nominee != null &&
                        !breakaway200Nominee.getAchievements().contains(Achievement.AC_BREAKAWAY_200)) {
                        breakaway200Nominee.getAchievements().add(Achievement.AC_BREAKAWAY_200);
                        notifyAchievementUnlocked(breakaway200Nominee.getName(), Achievement.AC_BREAKAWAY_200);
                     }

                     if (breakaway300Nominee != null &&
                        !breakaway300Nominee.getAchievements().contains(Achievement.AC_BREAKAWAY_300)) {
                        breakaway300Nominee.getAchievements().add(Achievement.AC_BREAKAWAY_300);
                        notifyAchievementUnlocked(breakaway300Nominee.getName(), Achievement.AC_BREAKAWAY_300);
                     }

                     for (Player thriftinessNominee : mGame.getThriftinessNominees()) {
                        if (!thriftinessNominee.getAchievements().contains(Achievement.AC_THRIFTINESS)) {
                           thriftinessNominee.getAchievements().add(Achievement.AC_THRIFTINESS);
                           notifyAchievementUnlocked(thriftinessNominee.getName(), Achievement.AC_THRIFTINESS);
                        }
                     }

                     for (Player leaderNominee : mGame.getLeaderNominee()) {
                        if (!leaderNominee.getAchievements().contains(Achievement.AC_LEADER)) {
                           leaderNominee.getAchievements().add(Achievement.AC_LEADER);
                           notifyAchievementUnlocked(leaderNominee.getName(), Achievement.AC_LEADER);
                        }
                     }
                  }
                  break;
               default:
                  break;
            }
         }
      } else if (mDice.contains(v)) {
         final int dieIndex = mDice.indexOf(v);

         // A fixed die cannot be selected; a tap only plays the unmovable animation. If the AI
         // taps such a die, an exception is thrown instead of the tap being ignored.
         if (mGame.getFixedDice().contains(dieIndex)) {
            // The die stays unclickable until its animation ends, so repeated taps cannot overlap
            // animations on the same view.
            v.setClickable(false);
            if (mGame.isAI()) {
               throw new RuntimeException("AI touched wrong die");
            }
            mAnimator.unmovableDie(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animation) {
                  v.setClickable(true);
                  autoSaveGame();
               }
            }, dieIndex);
         } else {
            if (!mGame.getSelectedDice().contains(dieIndex)) {
               v.setClickable(false);
               mAnimator.selectDie(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                     v.setClickable(true);
                     autoSaveGame();
                  }
               }, dieIndex);
               // The selected set changes at once, before the animation ends, so the button text
               // below already counts this die.
               mGame.getSelectedDice().add(dieIndex);
            } else {
               v.setClickable(false);
               mAnimator.unselectDie(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                     v.setClickable(true);
                     autoSaveGame();
                  }
               }, dieIndex);
               mGame.getSelectedDice().remove(dieIndex);
            }
         }

         // The button follows the selection. An empty selection hides it if it is visible;
         // otherwise its text matches the number of selected dice.
         if (mGame.getSelectedDice().isEmpty()) {
            if (mButtonMainAction.getVisibility() == View.VISIBLE) {
               hideButton();
            }
         } else {
            int resourceId = 0;

            switch (mGame.getSelectedDice().size()) {
               case 1:
                  resourceId = R.string.button_rethrow_1;
                  break;
               case 2:
                  resourceId = R.string.button_rethrow_2;
                  break;
               case 3:
                  resourceId = R.string.button_rethrow_3;
                  break;
               case 4:
                  resourceId = R.string.button_rethrow_4;
                  break;
               case 5:
                  resourceId = R.string.button_rethrow_5;
                  break;
            }

            mButtonMainAction.setText(resourceId);
            // Moves the button up by the dice view height, into the position used while dice are
            // selected.
            showButton(true);
         }

         // Any change to the dice cancels a picked combo: its tentative score is reset and the
         // state goes back to STARTED, so the button means rethrow again.
         resetSelectedCombo();
         updatePlayerScore();
         mMoveState = MoveState.STARTED;
      }
   }

   /**
    * Hands the finished game to the new-game screen under that screen's extra key.
    */
   private void startNewGameActivity() {
      Intent intent = new Intent(this, NewGameActivity.class);
      intent.putExtra(NewGameActivity.EXTRA_GAME_KEY, mGame);
      startActivity(intent);
   }

   /**
    * Hands the finished game to the chart screen; it is started after the new-game screen.
    */
   private void startChartActivity() {
      Intent intent = new Intent(this, ChartActivity.class);
      intent.putExtra(ChartActivity.EXTRA_GAME_KEY, mGame);
      startActivity(intent);
   }

   /**
    * Animates translationY from its current value to minus the dice view height when fromTop is
    * set, or to 0 otherwise, while fading alpha to 1 over 500 ms. The button becomes clickable and
    * the state is auto-saved only when the fade ends.
    */
   private void showButton(boolean fromTop) {
      mButtonMainAction.setVisibility(View.VISIBLE);
      ObjectAnimator translateYAnimation = ObjectAnimator.ofFloat(mButtonMainAction, "translationY", fromTop ?
         -mAnimator.getViewHeight() :
         0);
      translateYAnimation.setDuration(500);

      ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mButtonMainAction, "alpha", mButtonMainAction.getAlpha(), 1);
      alphaAnimator.addListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation) {
            mButtonMainAction.setClickable(true);
            autoSaveGame();
         }
      });
      alphaAnimator.setDuration(500);

      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.play(translateYAnimation).with(alphaAnimator);
      animatorSet.start();
   }

   /**
    * Fades the button to alpha 0 over 500 ms and sets it GONE at the end. It is made unclickable
    * at once so it cannot be pressed while fading.
    */
   private void hideButton() {
      ObjectAnimator animator = ObjectAnimator.ofFloat(mButtonMainAction, "alpha", mButtonMainAction.getAlpha(), 0);
      animator.setDuration(500);
      animator.addListener(new AnimatorListenerAdapter() {
         @Override
         public void onAnimationEnd(Animator animation) {
            mButtonMainAction.setVisibility(View.GONE);
            autoSaveGame();
         }
      });
      animator.start();
      mButtonMainAction.setClickable(false);
   }

   @Override
   public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Rows the adapter reports as disabled ignore clicks.
      if (mComboListAdapter.isEnabled(position)) {
         // Any earlier pick is undone first, so at most one combo holds a tentative score.
         resetSelectedCombo();

         // With no dice selected, the tapped combo becomes the pick. Its score is computed from
         // the current values and try number, it is highlighted, and the button turns into
         // continue with the state set to ENDED.
         if (mGame.getSelectedDice().isEmpty()) {
            ICombo combo = mComboListAdapter.getItem(position);
            combo.setScore(combo.getPossibleScore(mGame.getValues(), mGame.getTryNumber()));
            mComboListAdapter.setSelectedHighlight(true, position);

            mButtonMainAction.setText(R.string.button_continue);
            showButton(false);
            mMoveState = MoveState.ENDED;

            mSelectedCombo = position;
            updatePlayerScore();

            // Players are created on first use. If creation returns null, that null is stored and
            // a later click tries to create the player again.
            int audioResId = combo.getAudioResId();
            if (mMediaPlayers.get(audioResId) == null) {
               MediaPlayer mediaPlayer = MediaPlayer.create(this, audioResId);
               mMediaPlayers.put(audioResId, mediaPlayer);
            }
            MediaPlayer mediaPlayer = mMediaPlayers.get(audioResId);
            if (mediaPlayer != null && mSounds) {
               try {
                  mediaPlayer.start();
               } catch (IllegalStateException e) {
                  e.printStackTrace();
                  mediaPlayer.release();
                  mMediaPlayers.remove(audioResId);
               }
            }
            autoSaveGame();
         } else {
            // Unselect all dice first; the click is repeated once the first die is back in place
            boolean first = true;
            // Only the first die's listener repeats the click; the others get empty listeners.
            // Because the selected set is cleared right away, the repeated click finds it empty
            // and takes the pick branch.
            for (final int die : mGame.getSelectedDice()) {
               mAnimator.unselectDie(first ?
                  new AnimatorListenerAdapter() {
                     @Override
                     public void onAnimationEnd(Animator animation) {
                        onItemClick(parent, view, position, id);
                     }
                  }
                  :
                  new AnimatorListenerAdapter(){}
               , die);
               first = false;
            }
            mGame.getSelectedDice().clear();
         }
      }
   }

   /**
    * Shows a custom long toast at the right edge, centred vertically, with the player's name, the
    * achievement's description text and its image.
    */
   private void notifyAchievementUnlocked(String playerName, int achievement) {
      View view = getLayoutInflater().inflate(R.layout.achievement_toast, null);
      TextView text_achievement_unlocked = (TextView)view.findViewById(R.id.text_achievement_unlocked);
      TextView text_achievement_description = (TextView)view.findViewById(R.id.text_achievement_description);
      ImageView image_achievement = (ImageView)view.findViewById(R.id.image_achievement);
      text_achievement_unlocked.setText(String.format(getString(R.string.text_achievement_unlocked), playerName));
      text_achievement_description.setText(Achievement.getDescriptionResourceId(achievement));
      image_achievement.setImageResource(Achievement.getDrawableResourceId(achievement));
      Toast toast = new Toast(DicepokerActivity.this);
      toast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
      toast.setDuration(Toast.LENGTH_LONG);
      toast.setView(view);
      toast.show();
   }

   /**
    * Ends every roll, both first rolls and rethrows: unlocks and highlights the combo list for the
    * new values and try number and clears the selection. If the screen was paused meanwhile, it
    * saves the data and finishes; otherwise an AI player decides next.
    */
   private AnimatorListenerAdapter mRollAnimatorListener = new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
         mComboListAdapter.setClickable(true);
         mComboListAdapter.setHighlight(true, mGame.getValues(), mGame.getTryNumber());
         mGame.getSelectedDice().clear();
         autoSaveGame();
         if (!mPaused) {
            if (mGame.isAI()) {
               Intelligence.decideAfterRoll(DicepokerActivity.this, mComboList, mGame, mDice, mButtonMainAction);
            }
         } else {
            flushAndFinish();
         }
      }
   };

   /**
    * After the selected dice have left, the values are randomized again with the true flag, and
    * only the selected dice are moved out of bounds and rolled. The roll listener then clears the
    * selection.
    */
   private AnimatorListenerAdapter mRethrowAnimatorListener = new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
         mComboListAdapter.setClickable(false);
         mGame.randomizeValues(true);
         mAnimator.outOfBounds(mGame.getSelectedDice());
         mAnimator.roll(mRollAnimatorListener, mGame.getSelectedDice(), mGame.getValues());
         autoSaveGame();
      }
   };

   /**
    * Undoes the tentative score of the picked combo and removes the highlight; does nothing when
    * no combo is picked.
    */
   private void resetSelectedCombo() {
      if (mSelectedCombo != -1) {
         mComboListAdapter.getItem(mSelectedCombo).resetScore();
         mSelectedCombo = -1;
         mComboListAdapter.setSelectedHighlight(false, 0);
      }
   }

   /**
    * Called after a pick and after a reset, so the shown total follows the adapter's current combo
    * scores.
    */
   private void updatePlayerScore() {
      mTextPlayerScore.setText(String.valueOf(mComboListAdapter.getTotalScore()));
   }

   private void updatePlayerName() {
      mTextPlayerName.setText(mGame.getPlayerName());
   }

   /**
    * Rebuilds the try indicator as one padded circle per remaining try; zero tries leaves it
    * empty.
    */
   private void updateTriesLeft() {
      mLayoutTries.removeAllViews();
      int padding = fromDPtoPX(5);
      for (int i = 0; i < mGame.getTriesLeft(); i++) {
         ImageView imageView = new ImageView(this);
         imageView.setImageResource(R.drawable.circle);
         imageView.setPadding(padding, padding, padding, padding);
         mLayoutTries.addView(imageView, FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
      }
   }

   /**
    * Converts density-independent pixels to pixels for this screen. For example, 5 dp at density
    * 2.0 gives 10 px, and the cast truncates any fraction.
    */
   private int fromDPtoPX(int dp) {
      return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
   }

   /**
    * Adds to the fixed set and never removes from it, so fixed dice build up over the rethrows of
    * a turn until the next first roll clears them. For example, with {1,3} selected and fix false,
    * dice 0, 2 and 4 are added.
    */
   private void fixDice(boolean fix) {
      if (fix) {
         Collections.addAll(mGame.getFixedDice(), new Integer[]{
            0,
            1,
            2,
            3,
            4
         });
      } else {
         for (int i = 0; i < 5; i++) {
            if (!mGame.getSelectedDice().contains(i)) {
               mGame.getFixedDice().add(i);
            }
         }
      }
   }

   /**
    * In a running game, a human is asked to confirm quitting, while an AI game only sends the user
    * to the home screen and stays open. Once the game is over, back quits directly.
    */
   @Override
   public void onBackPressed() {
      if (!mGame.isOver()) {
         if (!mGame.isAI()) {
            QuitGameDialog dialog = new QuitGameDialog();
            dialog.show(getFragmentManager(), "QuitGameDialog");
         } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
         }
      }  else {
         quitGame();
      }
   }

   public void quitGame() {
      finish();
   }

   /**
    * Only the quit dialog's positive button closes the game.
    */
   @Override
   public void onPositiveDialogButtonPressed(DialogFragment dialog) {
      if (dialog instanceof QuitGameDialog) {
         quitGame();
      }
   }

   /**
    * Nothing happens, and the game continues.
    */
   @Override
   public void onNegativeDialogButtonPressed(DialogFragment dialog) {

   }

   /**
    * Fills rows in order from the game's score table; rows marked invisible are hidden and a
    * position of 0 is shown blank. The returned list must have no more entries than the five rows.
    */
   private void updateScoreTable() {
      List<Game.ScoreRow> scoreTable = mGame.getScoreTable(5);
      for (int i = 0; i < scoreTable.size(); i++) {
         TableRow tableRow = mScoreRows[i];
         if (scoreTable.get(i).isVisible()) {
            TextView scorePos = (TextView)tableRow.findViewById(R.id.text_score_player_pos);
            TextView scorePlayerName = (TextView)tableRow.findViewById(R.id.text_score_player_name);
            TextView scorePlayerScore = (TextView)tableRow.findViewById(R.id.text_score_player_score);
            if (scoreTable.get(i).getPos() == 0) {
               scorePos.setText(null);
            } else {
               scorePos.setText(String.valueOf(scoreTable.get(i).getPos()));
            }
            scorePlayerName.setText(scoreTable.get(i).getPlayerName());
            scorePlayerScore.setText(String.valueOf(scoreTable.get(i).getScore()));
            tableRow.setVisibility(View.VISIBLE);
         } else {
            tableRow.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Fades the score table in from its current alpha over 500 ms; the alpha is auto-saved and
    * restored.
    */
   private void showScoreTable() {
      ObjectAnimator animator = ObjectAnimator.ofFloat(mScoreTable, "alpha", mScoreTable.getAlpha(), 1);
      animator.setDuration(500);
      animator.start();
   }

   /**
    * Fades the score table out when the main button is pressed in a running game.
    */
   private void hideScoreTable() {
      ObjectAnimator animator = ObjectAnimator.ofFloat(mScoreTable, "alpha", mScoreTable.getAlpha(), 0);
      animator.setDuration(500);
      animator.start();
   }

   /**
    * Runs once the dice are dismissed after a combo is committed. It resets the list highlighting,
    * refreshes and shows the score table, then either ends the game or prepares the next player's
    * turn.
    */
   private AnimatorListenerAdapter mDismissAnimatorListener = new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
         mComboListAdapter.setClickable(false);
         mAnimator.outOfBounds();
         mComboListAdapter.setHighlight(false, null, mGame.getTryNumber());
         mComboListAdapter.setSelectedHighlight(false, 0);

         updateScoreTable();
         showScoreTable();

         if (mGame.isOver()) {
            mButtonMainAction.setText(R.string.button_game_over);
            showButton(false);


            // The auto-save is deleted once the game is over; from then on autoSaveGame writes
            // nothing.
            deleteAutoSavedGame();


            // Merges this game's players into the stored player map by UUID, replacing any older
            // record of the same player, and saves it.
            try {
               Storage storage = Storage.read(DicepokerActivity.this);
               HashMap<UUID, Player> players = storage.getPlayers();
               for (Player player : mGame.getPlayers()) {
                  players.put(player.getUUID(), player);
               }
               storage.save(DicepokerActivity.this);
            } catch (IOException e) {
               e.printStackTrace();
            } catch (InvalidKeyException e) {
               e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
               e.printStackTrace();
            } catch (NoSuchPaddingException e) {
               e.printStackTrace();
            }

            // A second read scans every stored player for the highest best score and the lowest
            // worst score. A candidate whose own score is null is replaced by the next player
            // checked.
            Player bestScorer = null;
            Player worstScorer = null;
            try {
               Storage storage = Storage.read(DicepokerActivity.this);
               Collection<Player> players = storage.getPlayers().values();
               for (Player player : players) {
                  if (bestScorer == null ||
                     bestScorer.getBestScore() == null ||
                     (player.getBestScore() != null && player.getBestScore() > bestScorer.getBestScore())) {
                     bestScorer = player;
                  }

                  if (worstScorer == null ||
                     worstScorer.getWorstScore() == null ||
                     (player.getWorstScore() != null && player.getWorstScore() < worstScorer.getWorstScore())) {
                     worstScorer = player;
                  }
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

            // A player in this game whose score here equals the stored record is shown the best or
            // worst award. It is only shown, not added to the player's achievement list.
            if (bestScorer != null) {
               for (Player player : mGame.getPlayers()) {
                  if (player.getUUID().equals(bestScorer.getUUID())) {
                     if (mGame.getPlayerScore(player).equals(bestScorer.getBestScore())) {
                        notifyAchievementUnlocked(player.getName(), Achievement.AC_BEST);
                     }
                  }
               }
            }

            if (worstScorer != null) {
               for (Player player : mGame.getPlayers()) {
                  if (player.getUUID().equals(worstScorer.getUUID())) {
                     if (mGame.getPlayerScore(player).equals(worstScorer.getWorstScore())) {
                        notifyAchievementUnlocked(player.getName(), Achievement.AC_WORST);
                     }
                  }
               }
            }
         } else {
            // Next turn: the state goes back to STARTED, the button reads first roll, and the list
            // is reloaded with the new current player's combos.
            mMoveState = MoveState.STARTED;
            mButtonMainAction.setText(R.string.button_first_roll);
            mComboListAdapter.clear();
            mComboListAdapter.addAll(mGame.getCombos());
            updatePlayerName();
            updatePlayerScore();
            updateTriesLeft();
            showButton(false);

            // An AI player's turn starts when Intelligence presses the button for it.
            if (mGame.isAI()) {
               Intelligence.pressButton(DicepokerActivity.this, mButtonMainAction);
            }

            autoSaveGame();
         }
      }
   };

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Walks the map by position and releases every non-null player; null entries left by failed
      // creations are skipped.
      for (int key = 0; key < mMediaPlayers.size(); key++) {
         MediaPlayer mediaPlayer = mMediaPlayers.get(mMediaPlayers.keyAt(key));
         if (mediaPlayer != null) {
            mediaPlayer.release();
         }
      }
   }

   /**
    * Captures the game and everything needed to redraw the screen: move state, pick, button,
    * adapter highlighting, die positions, die image levels, dice visibility and score table alpha.
    * Nothing is written once the game is over.
    */
   private void autoSaveGame() {
      if (!mGame.isOver()) {
         AutoSavedGame autoSavedGame = new AutoSavedGame();
         autoSavedGame.game = mGame;
         autoSavedGame.moveState = mMoveState;
         autoSavedGame.selectedCombo = mSelectedCombo;

         autoSavedGame.buttonMainAction.visibility = mButtonMainAction.getVisibility();
         autoSavedGame.buttonMainAction.text = mButtonMainAction.getText().toString();

         autoSavedGame.comboListAdapter.highlightEnabled = mComboListAdapter.isHighlightEnabled();
         autoSavedGame.comboListAdapter.highlightValues = mComboListAdapter.getHighlightValues();
         autoSavedGame.comboListAdapter.clickable = mComboListAdapter.isClickable();
         autoSavedGame.comboListAdapter.highlightTryNumber = mComboListAdapter.getHighlightTryNumber();
         autoSavedGame.comboListAdapter.selectedHighlightEnabled = mComboListAdapter.isSelectedHighlightEnabled();
         autoSavedGame.comboListAdapter.selectedHighlightPosition = mComboListAdapter.getSelectedHighlightPosition();

         // Stores translations as x, y pairs, with die i at indices 2i and 2i+1; for example, die
         // 3 uses 6 and 7.
         autoSavedGame.diceTranslation = new float[]{
            mDice.get(0).getTranslationX(), mDice.get(0).getTranslationY(),
            mDice.get(1).getTranslationX(), mDice.get(1).getTranslationY(),
            mDice.get(2).getTranslationX(), mDice.get(2).getTranslationY(),
            mDice.get(3).getTranslationX(), mDice.get(3).getTranslationY(),
            mDice.get(4).getTranslationX(), mDice.get(4).getTranslationY()
         };

         // Each die's tag must hold its image level as an Integer, because the tag is what is
         // saved here.
         autoSavedGame.diceImageLevel = new int[] {
            (Integer)mDice.get(0).getTag(),
            (Integer)mDice.get(1).getTag(),
            (Integer)mDice.get(2).getTag(),
            (Integer)mDice.get(3).getTag(),
            (Integer)mDice.get(4).getTag()
         };

         autoSavedGame.shown = mAnimator.isShown();

         autoSavedGame.scoreTableAlpha = mScoreTable.getAlpha();

         try {
            Storage.autoSaveGame(autoSavedGame);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
   
   /**
    * Applies a saved record to the screen in the same order it was captured. When no record
    * exists, mGame and the views are left as they are.
    */
   private void restoreAutoSavedGame() {
      try {
         AutoSavedGame autoSavedGame = (AutoSavedGame)Storage.read(this).getAutoSavedGame();
         if (autoSavedGame != null) {
            mGame = autoSavedGame.game;
            mMoveState = autoSavedGame.moveState;
            mSelectedCombo = autoSavedGame.selectedCombo;

            mButtonMainAction.setVisibility(autoSavedGame.buttonMainAction.visibility);
            mButtonMainAction.setText(autoSavedGame.buttonMainAction.text);
            // Mirrors showButton: the button sits raised by the dice view height while dice are
            // selected, and at 0 otherwise.
            mButtonMainAction.setTranslationY(mGame.getSelectedDice().isEmpty() ? 0 : -mAnimator.getViewHeight());

            mComboListAdapter.setClickable(autoSavedGame.comboListAdapter.clickable);
            mComboListAdapter.setHighlight(autoSavedGame.comboListAdapter.highlightEnabled, autoSavedGame.comboListAdapter.highlightValues, autoSavedGame.comboListAdapter.highlightTryNumber);
            mComboListAdapter.setSelectedHighlight(autoSavedGame.comboListAdapter.selectedHighlightEnabled, autoSavedGame.comboListAdapter.selectedHighlightPosition);

            // All dice are first sent out of bounds, and the saved translations below then set
            // each die's exact position.
            mAnimator.outOfBounds();

            mDice.get(0).setTranslationX(autoSavedGame.diceTranslation[0]);
            mDice.get(0).setTranslationY(autoSavedGame.diceTranslation[1]);
            mDice.get(0).setImageLevel(autoSavedGame.diceImageLevel[0]);

            mDice.get(1).setTranslationX(autoSavedGame.diceTranslation[2]);
            mDice.get(1).setTranslationY(autoSavedGame.diceTranslation[3]);
            mDice.get(1).setImageLevel(autoSavedGame.diceImageLevel[1]);

            mDice.get(2).setTranslationX(autoSavedGame.diceTranslation[4]);
            mDice.get(2).setTranslationY(autoSavedGame.diceTranslation[5]);
            mDice.get(2).setImageLevel(autoSavedGame.diceImageLevel[2]);

            mDice.get(3).setTranslationX(autoSavedGame.diceTranslation[6]);
            mDice.get(3).setTranslationY(autoSavedGame.diceTranslation[7]);
            mDice.get(3).setImageLevel(autoSavedGame.diceImageLevel[3]);

            mDice.get(4).setTranslationX(autoSavedGame.diceTranslation[8]);
            mDice.get(4).setTranslationY(autoSavedGame.diceTranslation[9]);
            mDice.get(4).setImageLevel(autoSavedGame.diceImageLevel[4]);

            // The tags get the restored levels again, so the next auto-save reads the same values
            // it wrote.
            for (int i = 0; i < mDice.size(); i++) {
               mDice.get(i).setTag(autoSavedGame.diceImageLevel[i]);
            }

            if (autoSavedGame.shown) {
               mAnimator.show();
            } else {
               mAnimator.hide();
            }

            mScoreTable.setAlpha(autoSavedGame.scoreTableAlpha);

         }
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Clears the saved record and then writes the cached data out. Each failure is only printed.
    */
   private void deleteAutoSavedGame() {
      try {
         Storage.autoSaveGame(null);
         Storage.flushCachedData(DicepokerActivity.this);
      } catch (IOException e) {
         e.printStackTrace();
      } catch (InvalidKeyException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      }
   }

   /**
    * A human game saves its data and closes at once. An AI game keeps running and closes at the
    * end of its next roll, which checks mPaused.
    */
   @Override
   protected void onPause() {
      super.onPause();
      mPaused = true;
      if (!mGame.isAI()) {
         flushAndFinish();
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      mPaused = false;
      // The sound setting is read on every resume, so a change made on another screen applies when
      // returning here.
      mSounds = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_sounds", true);
   }

   /**
    * Saves the cached data and closes the screen, even when the save throws.
    */
   private void flushAndFinish() {
      try {
         Storage.flushCachedData(DicepokerActivity.this);
      } catch (InvalidKeyException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } catch (NoSuchPaddingException e) {
         e.printStackTrace();
      } catch (IOException e) {
         e.printStackTrace();
      }
      finish();
   }
}
