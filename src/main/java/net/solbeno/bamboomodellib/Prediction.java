/*
 * Immutable record of one prediction's sign, date and text, each possibly null; Horoscope holds a
 * list of them.
 */
package net.solbeno.bamboomodellib;

import android.support.annotation.Nullable;

public class Prediction {

    @Nullable
    public final String sign;
    @Nullable
    public final String date;
    @Nullable
    public final String prediction;

    public Prediction(String sign, String date, String prediction) {
        this.sign = sign;
        this.date = date;
        this.prediction = prediction;
    }

}
