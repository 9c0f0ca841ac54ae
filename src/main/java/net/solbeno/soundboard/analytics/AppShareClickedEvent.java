/*
 * Carries no fields; only its type tells it apart from other events.
 */
package net.solbeno.soundboard.analytics;

public class AppShareClickedEvent {
}
