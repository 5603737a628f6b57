/*
 * Holds one player's mutable state for a single contract id: progress plus completed and claimed
 * flags, all changed in place by setters.
 */
package me.ralvovel.combatcontracts.model;

public final class PlayerContract {
    private final String id;
    private int progress;
    private boolean completed;
    private boolean claimed;

    /**
     * Defaults claimed to true, the same default storage uses when a saved claimed flag is absent.
     */
    public PlayerContract(String id, int progress, boolean completed) {
        this(id, progress, completed, true);
    }

    public PlayerContract(String id, int progress, boolean completed, boolean claimed) {
        this.id = id;
        this.progress = progress;
        this.completed = completed;
        this.claimed = claimed;
    }

    public String id() {
        return id;
    }

    public int progress() {
        return progress;
    }

    public void progress(int progress) {
        this.progress = progress;
    }

    public boolean completed() {
        return completed;
    }

    public void completed(boolean completed) {
        this.completed = completed;
    }

    public boolean claimed() {
        return claimed;
    }

    public void claimed(boolean claimed) {
        this.claimed = claimed;
    }
}
