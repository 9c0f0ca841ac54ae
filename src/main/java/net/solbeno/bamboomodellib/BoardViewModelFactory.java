/*
 * Lets a ViewModelProvider build BoardViewModel with a database child label, which the default
 * no-argument construction cannot supply.
 */
package net.solbeno.bamboomodellib;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

public final class BoardViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final String firebaseChildLabel;

    public BoardViewModelFactory(String firebaseChildLabel) {
        this.firebaseChildLabel = firebaseChildLabel;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is ignored, so only BoardViewModel should be requested from this factory; any
        // other class fails at the caller's cast.
        return (T) new BoardViewModel(firebaseChildLabel);
    }

}
