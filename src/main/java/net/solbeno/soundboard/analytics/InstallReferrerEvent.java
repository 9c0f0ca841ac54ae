/*
 * Immutable event pairing a name with a referrer string, both fixed at construction and exposed
 * through getters.
 */
package net.solbeno.soundboard.analytics;

public class InstallReferrerEvent {

    private final String name;
    private final String referrer;

    public InstallReferrerEvent(String name, String referrer) {
        this.name = name;
        this.referrer = referrer;
    }

    public String getName() {
        return name;
    }

    public String getReferrer() {
        return referrer;
    }

}
