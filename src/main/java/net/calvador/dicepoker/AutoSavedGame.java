/*
 * Serializable snapshot of a game screen: the game model, its move state and the visible UI
 * settings such as dice image levels and offsets, score table alpha, the selected combo and the
 * main button. The nested holders are created eagerly, so they exist even on an instance that was
 * never filled in.
 */
package net.calvador.dicepoker;

import java.io.Serializable;

public class AutoSavedGame implements Serializable {
	private static final long serialVersionUID = -2089921699184877633L;
	
	public static class ButtonMainAction implements Serializable {
		private static final long serialVersionUID = 4729597419349708632L;
		
		public int visibility;
		public String text;
	}
	
	/**
	 * Its fields match the highlight and clickable state that the list adapter of the same name
	 * exposes through its getters.
	 */
	public static class ComboListAdapter implements Serializable {
		private static final long serialVersionUID = -3623298820872883198L;
		
		public int[] highlightValues;
		public int highlightTryNumber;
		public boolean selectedHighlightEnabled;
		public boolean highlightEnabled;
		public boolean clickable;
		public int selectedHighlightPosition;
	}
	
	public MoveState moveState;
	public Game game;
	public ButtonMainAction buttonMainAction = new ButtonMainAction(); 
	public ComboListAdapter comboListAdapter = new ComboListAdapter();
	public int[] diceImageLevel;
	public float scoreTableAlpha;
	public boolean shown;
	public float[] diceTranslation;
	public int selectedCombo;
}
