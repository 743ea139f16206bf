package de.gallemex.mobile.footballdroid.base.util;

/**
 * Game jokers, which can be used during a game and operate on the
 * {@link de.gallemex.mobile.footballdroid.base.container.GameManagement}.
 */
public enum GameJoker {
  /**
   * The order of constants is kept in case ordinals are relied on when sending messages.
   */
  JUMP_CARD,    // moves the top user card to the bottom of the user list
  CARD_TWICE,   // reuse last-played card
  SNEAKY_LOOK
}
