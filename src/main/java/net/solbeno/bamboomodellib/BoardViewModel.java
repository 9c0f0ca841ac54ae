/*
 * Holds one board's LiveData: content read from the database child named by the given label, and
 * horoscope predictions, each created once per ViewModel.
 */
package net.solbeno.bamboomodellib;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;

public class BoardViewModel extends ViewModel {

    public final LiveData<Content> contentLiveData;
    public final LiveData<Horoscope> horoscopeLiveData;

    public BoardViewModel(String firebaseChildLabel) {
        contentLiveData = new ContentLiveData(firebaseChildLabel);
        horoscopeLiveData = new HoroscopeLiveData();
    }

}
