/*
 * Collects the views passed in, in argument order, into a public list and skips null arguments.
 */
package pw.zalvitix.xftec.base;

import android.view.View;

import java.util.ArrayList;

public class TopView {

    public ArrayList<View> mViews = new ArrayList<>();

    public TopView(View... views) {
        for (View v : views) {
            if (v != null)
                mViews.add(v);
        }
    }
}
