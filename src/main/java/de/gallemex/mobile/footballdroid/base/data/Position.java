/*
 * Lists the positions a player card can hold; each constant carries the Android string resource id
 * that getStringResourceId returns for showing its localized name.
 */
package de.gallemex.mobile.footballdroid.base.data;

import de.gallemex.mobile.footballdroid.base.R;

public enum Position {
    midfielder(R.string.player_position_midfielder), keeper(R.string.player_position_keeper), defender(R.string.player_position_defender), forward(R.string.player_position_forward), striker(R.string.player_position_striker), sweeper(R.string.player_position_sweeper);

    private int stringResourceId;

    Position(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getStringResourceId() {
        return stringResourceId;
    }

}
