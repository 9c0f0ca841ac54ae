/*
 * Streams the horoscope predictions stored under v3/horoscope while this LiveData has active
 * observers. onActive attaches a value listener that rebuilds the whole prediction list on each
 * change and publishes it, and a database error publishes a Horoscope carrying the exception
 * instead. onInactive detaches the listener, so updates stop while nothing observes.
 */
package net.solbeno.bamboomodellib;

import android.arch.lifecycle.LiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class HoroscopeLiveData extends LiveData<Horoscope> {

    private final DatabaseReference databaseRef =
            FirebaseDatabase.getInstance().getReference().child("v3").child("horoscope");

    /**
     * Listener added by onActive, kept so onInactive can remove that exact instance.
     */
    private ValueEventListener listener;

    @Override
    protected void onActive() {
        super.onActive();

        listener = databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Prediction> predictions = new ArrayList<>();
                // Each child becomes one Prediction, with a missing field read as null; no
                // children still publishes an empty list.
                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                    String sign = childSnapshot.child("sign").getValue(String.class);
                    String date = childSnapshot.child("date").getValue(String.class);
                    String prediction = childSnapshot.child("prediction").getValue(String.class);
                    predictions.add(new Prediction(sign, date, prediction));
                }

                Horoscope horoscope = new Horoscope(predictions, null);
                setValue(horoscope);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A null DatabaseError still yields a non-null exception, so the error Horoscope
                // always carries one.
                Exception exception = (databaseError != null) ? databaseError.toException() : new Exception("Error loading data");
                setValue(new Horoscope(null, exception));
            }
        });
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // onActive adds a new listener each time, so the one it added last is removed here.
        databaseRef.removeEventListener(listener);
    }
}
