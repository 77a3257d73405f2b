package com.obvora.bgmon;

public final class PlayerTag {
    public static final PlayerTag PLAYER_ONE = new PlayerTag();
    public static final PlayerTag PLAYER_TWO = new PlayerTag();

    // PlayerTag instances must be singletons
    private PlayerTag() {
    }
}
