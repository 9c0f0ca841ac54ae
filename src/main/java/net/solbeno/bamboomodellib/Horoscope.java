package net.solbeno.bamboomodellib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class Horoscope {

    @NonNull
    public final List<Prediction> predictions;

    @Nullable
    private final Throwable error;

    public Horoscope(List<Prediction> predictions, Throwable error) {
        // A null list becomes an empty one, as in Content.
        this.predictions = (predictions == null) ? Collections.<Prediction>emptyList() : predictions;
        this.error = error;
    }

    /**
     * Valid only means no error was given; predictions may still be empty.
     */
    public boolean isValid() {
        return (this.error == null);
    }

}
