/*
 * Holds the string keys and default identifiers used across the app. Some are default
 * SharedPreferences keys that the application class reads and writes: the sound flag, the offline
 * score, the JSON inventory and the per-item consumable counts. Others are Bundle keys. The two
 * "default" identifiers name the built-in card folder and card pack.
 */
package de.gallemex.mobile.footballdroid.base;

public final class Constants {

    /**
     * The private constructor stops instantiation, so the class is only a namespace for these
     * constants.
     */
    private Constants() {
    }

    public static final String GAME_MANAGEMENT = "game.management";
    public static final String BUNDLE_GAME_START_MODE = "bundle.game.start.mode";
    public static final String BUNDLE_GAME_IS_RESUME = "game.play.is.resume";
    public static final String BUNDLE_GAMEDIFFICULTY = "bundle.game.difficulty";
    public static final String BUNDLE_GAMEMODE = "bundle.game.mode";
    public static final String BUNDLE_GAMEMODE_ROUNDS = "bundle.game.mode.rounds";
    public static final String BUNDLE_DISABLEDATTRIBUTES = "bundle.disabled.attribute";
    public static final String BUNDLE_PLAYEROBJECT = "bundle.player.object";
    public static final String BUNDLE_PLAYEROBJECTS = "bundle.player.objects";
    public static final String BUNDLE_OPPONENT_PLAYER = "bundle.player.opponent";
    public static final String BUNDLE_SHUFFLE_ANIMATION = "bundle.shuffle.animation";
    public static final String BUNDLE_IS_MULTIPLAYER = "bundle.game.multiplayer";
    public static final String DIALOG_VERSION_UPDATE = "dialog.version.update";
    /**
     * isSoundEnabled falls back to true when this key has never been written.
     */
    public static final String PREFERENCES_SOUND = "sound_enabled";
    public static final String OFFLINE_SCORE = "offline_score";
    public static final String PREFERENCE_IAB_INVENTORY = "iab_inventory";
    /**
     * This is a prefix, not a whole key: the shop item's string form is appended to get one count
     * key per consumable.
     */
    public static final String PREFERENCE_IAB_CONSUMABLE = "iab_consumable_";
    public static final String BUNDLE_URL_STRING = "bundle.url.string";
    public static final String BUNDLE_SHOW_TEASER = "bundle.show.teaser";
    public static final String DEFAULT_FOLDER_NAME = "default";
    /**
     * owningPlayerCard treats cards with this pack id as always owned, with no billing check.
     */
    public static final String DEFAULT_CARD_PACK_ID = "default";
}
