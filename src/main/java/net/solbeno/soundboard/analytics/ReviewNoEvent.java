/*
 * Posted by MainActivity's onReviewNoClicked on the analytics bus; carries no data.
 */
package net.solbeno.soundboard.analytics;

public class ReviewNoEvent {
}
