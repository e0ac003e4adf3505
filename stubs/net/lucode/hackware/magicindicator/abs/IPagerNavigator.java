// Stand-in for the MagicIndicator library.
package net.lucode.hackware.magicindicator.abs;

/** What MagicIndicator shows, fed the pager's page events. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
