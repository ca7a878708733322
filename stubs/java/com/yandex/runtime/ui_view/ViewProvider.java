// Stand-in for the Yandex MapKit library (not served by any registry): keeps state only, draws nothing.
package com.yandex.runtime.ui_view;

import android.view.View;

public class ViewProvider {
    public final View view;

    public ViewProvider(View view) {
        this.view = view;
    }

    // nothing is rendered: the view itself is kept
    public void snapshot() {
    }
}
