/*
 * Immutable event holding one sound id in a public final field.
 */
package net.solbeno.soundboard.analytics;

public class PlaySoundEvent {

    public final String id;

    public PlaySoundEvent(String id) {
        this.id = id;
    }

}
