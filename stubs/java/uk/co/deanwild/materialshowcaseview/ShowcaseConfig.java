// Stand-in for the MaterialShowcaseView library, which is not served here: the timing settings of
// a guided tour.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long mDelay;
    long mFadeDuration;

    public void setDelay(long delay) {
        mDelay = delay;
    }

    public void setFadeDuration(long fadeDuration) {
        mFadeDuration = fadeDuration;
    }
}
