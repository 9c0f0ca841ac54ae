/*
 * Immutable result of one board load: the item list and message strings, or an error, in which
 * case the fields are empty.
 */
package net.solbeno.bamboomodellib;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class Content {

    @NonNull
    public final List<Item> items;
    @NonNull
    public final String infoMessage;
    @NonNull
    public final String tosMessage;
    @NonNull
    public final String rateDialogType;

    @Nullable
    private final Throwable error;

    public Content(List<Item> items,
                   String infoMessage,
                   String tosMessage,
                   String rateDialogType,
                   Throwable error) {
        this.items = (items == null) ? Collections.<Item>emptyList() : items;
        this.infoMessage = (infoMessage == null) ? "" : infoMessage;
        this.tosMessage = (tosMessage == null) ? "" : tosMessage;
        this.rateDialogType = (rateDialogType == null) ? "" : rateDialogType;
        this.error = error;
    }

    /**
     * Validity depends only on the error, not on whether items is empty.
     */
    public boolean isValid() {
        return (this.error == null);
    }

}
