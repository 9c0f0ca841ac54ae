/*
 * Event type holding one name string, fixed at construction, exposed read-only.
 */
package net.solbeno.soundboard.analytics;

public class HasSolbenoEvent {

    private final String name;

    public HasSolbenoEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
