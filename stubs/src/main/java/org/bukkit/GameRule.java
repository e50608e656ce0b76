// Stand-in for the Paper server API: a typed world game rule with its default.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>(true);

    private final T defaultValue;

    private GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
