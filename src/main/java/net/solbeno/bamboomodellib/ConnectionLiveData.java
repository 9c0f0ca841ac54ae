/*
 * Publishes whether the Firebase client is connected, read from the ".info/connected" path. The
 * listener is registered once, 3000 ms after construction, through a Handler bound to the
 * constructing thread's Looper, independent of whether anything observes this LiveData.
 */
package net.solbeno.bamboomodellib;

import android.arch.lifecycle.LiveData;
import android.os.Handler;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ConnectionLiveData extends LiveData<Boolean> {

    private final DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
    private final Handler handler = new Handler();
    private final Runnable connectionListenerRunnable = new Runnable() {
        @Override
        public void run() {
            // Register listener after a delay
            connectedRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean connected = snapshot.getValue(Boolean.class);
                    setValue(connected);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled listener is reported as disconnected.
                    setValue(false);
                }
            });
        }
    };

    public ConnectionLiveData() {
        // Until the delay passes no value is published, so observers see nothing for the first
        // three seconds.
        handler.postDelayed(connectionListenerRunnable, 3000);
    }

}
