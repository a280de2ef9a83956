/* Stand-in for the com.youth.banner click listener (not served for the support library). */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
