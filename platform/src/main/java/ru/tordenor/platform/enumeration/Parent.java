package ru.tordenor.platform.enumeration;

import ru.tordenor.platform.utils.enumeration.IEnumKey;

/**
 * Source a planner entry of the day was built from.
 * <p>
 * Keys: Planner=Planner, Template=Template.
 */
public enum Parent implements IEnumKey {
    Planner("Planner"),
    Template("Template");

    private final String key;

    Parent(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
