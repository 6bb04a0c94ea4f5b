/*
 * Eases with two square-root halves, fast at both ends and slowest at 0.5: 0.125 gives 0.25, 0.875
 * gives 0.75.
 */
package pw.zalvitix.xftec.libs.http;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {
    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        return input < 0.5 ? (float) Math.pow(input * 2.0F, POW) * 0.5F
                : (float) Math.pow((1.0F - input) * 2.0F, POW) * -0.5F + 1.0F;
    }
}
