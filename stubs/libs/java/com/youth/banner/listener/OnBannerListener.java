// Small stand-in for the unserved 1.x banner library (com.youth.banner), written for this app.
package com.youth.banner.listener;

/** Called when a banner page is tapped, with the page's position in the image list. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
