package de.gallemex.mobile.footballdroid.base.view.custom;

/**
 * Callbacks around a GamePlay animation, one at its start and one at its end.
 */
public interface OnGamePlayAnimationListener {
    /**
     * Callback for GamePlay animation start.
     */
    void onGamePlayAnimationStarts();

    /**
     * Callback for GamePlay animation end.
     */
    void onGamePlayAnimationFinished();
}
