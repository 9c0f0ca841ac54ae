/*
 * Streams one board's Content from v3/<label> while observed, rebuilding it from the whole node on
 * each change. The listener is attached in onActive and detached in onInactive, so no listener
 * stays registered without observers. A database error becomes a Content carrying the exception,
 * whose isValid() is false.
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

public final class PayloadLiveData extends LiveData<Content> {

    private final DatabaseReference databaseRef;
    private ValueEventListener listener;

    public PayloadLiveData(String firebaseChildLabel) {
        // The label is one path segment below v3, e.g. label "abc" reads v3/abc.
        this.databaseRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("v3")
                .child(firebaseChildLabel);
    }

    @Override
    protected void onActive() {
        super.onActive();

        listener = databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<Item> items = new ArrayList<>();
                // Items follow the snapshot's child order under "content", with Firebase mapping
                // each child onto an Item; an absent "content" node gives an empty list.
                for (DataSnapshot childSnapshot : dataSnapshot.child("content").getChildren()) {
                    Item item = childSnapshot.getValue(Item.class);
                    items.add(item);
                }

                // Absent message fields read as null here and the Content constructor turns them
                // into "".
                String infoMessage = dataSnapshot.child("info_message").getValue(String.class);
                String tosMessage = dataSnapshot.child("tos_message").getValue(String.class);
                String rateDialogType = dataSnapshot.child("rate_dialog_type").getValue(String.class);

                Content content = new Content(items,
                        infoMessage,
                        tosMessage,
                        rateDialogType,
                        null);

                setValue(content);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // As in HoroscopeLiveData, a null error still produces an exception, so the
                // Content is marked invalid.
                Exception exception = (databaseError != null) ? databaseError.toException() : new Exception("Error loading data");
                setValue(new Content(null,
                        null,
                        null,
                        null,
                        exception));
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
