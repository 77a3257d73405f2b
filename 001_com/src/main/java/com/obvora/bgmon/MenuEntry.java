package com.obvora.bgmon;

public class MenuEntry {
    public String label;
    public int value;
    public int order;
    public boolean enabled;

    public MenuEntry(String label, int value, int order, boolean enabled) {
        this.label = label;
        this.value = value;
        this.order = order;
        this.enabled = enabled;
    }
}
