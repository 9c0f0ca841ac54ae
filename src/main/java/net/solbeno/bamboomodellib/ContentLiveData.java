/*
 * Merges the board payload with the connection state into one Content stream. Payload values pass
 * straight through, while the connection source only supplies a fallback error when nothing has
 * been published yet.
 */
package net.solbeno.bamboomodellib;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class ContentLiveData extends MediatorLiveData<Content> {

    public ContentLiveData(String firebaseChildLabel) {
        LiveData<Content> payloadLiveData = new PayloadLiveData(firebaseChildLabel);
        addSource(payloadLiveData, new Observer<Content>() {
            @Override
            public void onChanged(@Nullable Content content) {
                setValue(content);
            }
        });

        ConnectionLiveData connectionLiveData = new ConnectionLiveData();
        addSource(connectionLiveData, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean connection) {
                // Any connection value, true or false, reaches here; the "Connection failed"
                // Content is set only when no payload has arrived, and a later payload replaces
                // it.
                if (getValue() == null) {
                    setValue(new Content(null,
                            null,
                            null,
                            null,
                            new Throwable("Connection failed")));
                }
            }
        });
    }

}
