/*
 * Ad lifecycle callbacks: start, reward, close and click, each tagged with the ad unit's ADType.
 */
package wj.utils;

public interface IAdEventListener {

    enum ADType {
        UNIT_DEFAULT,
        UNIT_BANNER,
        UNIT_ITAD,
        UNIT_VIDEO
    }


    void onStart(ADType type);

    void onRewarded(ADType type);

    void onClosed(ADType type);

    void onClick(ADType type);
}
